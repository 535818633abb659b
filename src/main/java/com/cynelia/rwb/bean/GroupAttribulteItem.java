/*
 * Plain holder for one group member's attributes (phone number, server-side user name and member
 * status), with a toString for logging.
 */
package com.cynelia.rwb.bean;

/**
 * 群成员属性
 */
public class GroupAttribulteItem {

	private String mobile = null;

	private String server_user_name = null;

	/**
	 * Kept as the raw string; nothing here parses or checks its value.
	 */
	private String member_status = null;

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

	public String getMember_status() {
		return member_status;
	}

	public void setMember_status(String member_status) {
		this.member_status = member_status;
	}

	@Override
	public String toString() {
		return "GroupAttribulteItem [mobile=" + mobile + ", server_user_name="
				+ server_user_name + ", member_status=" + member_status + "]";
	}

}
