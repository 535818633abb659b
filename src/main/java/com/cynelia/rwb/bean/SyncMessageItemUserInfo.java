/*
 * Holds the user fields carried in a sync message item (phone number, server-side user name and
 * display name), all as strings that start null.
 */
package com.cynelia.rwb.bean;

/**
 * 同步消息中的用户信息
 */
public class SyncMessageItemUserInfo {

	private String mobile = null;

	private String server_user_name = null;

	private String user_name = null;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getServer_user_name() {
		return server_user_name;
	}

	public void setServer_user_name(String server_user_name) {
		this.server_user_name = server_user_name;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	@Override
	public String toString() {
		// Lists all three fields, printing null ones as "null".
		return "SyncMessageItemUserInfo [mobile=" + mobile
				+ ", server_user_name=" + server_user_name + ", user_name="
				+ user_name + "]";
	}

}
