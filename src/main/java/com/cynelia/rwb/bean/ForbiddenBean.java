/*
 * Plain holder pairing a member_id with a server_user_name, both null until set; toString prints
 * both, so a missing value shows as "null".
 */
package com.cynelia.rwb.bean;

public class ForbiddenBean {

	private String member_id = null;

	private String server_user_name = null;

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getServer_user_name() {
		return server_user_name;
	}

	public void setServer_user_name(String server_user_name) {
		this.server_user_name = server_user_name;
	}

	@Override
	public String toString() {
		return "ForbiddenBean [member_id=" + member_id + ", server_user_name="
				+ server_user_name + "]";
	}

}
