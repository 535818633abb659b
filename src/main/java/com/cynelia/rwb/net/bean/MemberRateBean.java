/*
 * Serializable holder for one member's rating entry: server user name, mobile, rating count,
 * member level and the member's own rating, all as strings. Every field has a non-null default, so
 * a fresh instance has no nulls until a setter stores one.
 */
package com.cynelia.rwb.net.bean;

import java.io.Serializable;

public class MemberRateBean implements Serializable{ 
	
	/**
	 * A fixed version id keeps serialized instances readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;
	

	private String server_user_name = "";
	private String mobile = "";
	/**
	 * Unset rating count reads as "0" and unset level as "1", rather than empty.
	 */
	private String rate_num = "0";//"1",
	private String member_level = "1";//"1",
	/**
	 * Empty by default, unlike the two fields above.
	 */
	private String my_rate_num = "";//"1"
	
	
	public String getServer_user_name() {
		return server_user_name;
	}
	
	
	public void setServer_user_name(String server_user_name) {
		this.server_user_name = server_user_name;
	}
	
	
	public String getMobile() {
		return mobile;
	}
	
	
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	
	
	public String getRate_num() {
		return rate_num;
	}
	
	
	public void setRate_num(String rate_num) {
		this.rate_num = rate_num;
	}
	
	
	public String getMember_level() {
		return member_level;
	}
	
	
	public void setMember_level(String member_level) {
		this.member_level = member_level;
	}
	
	
	public String getMy_rate_num() {
		return my_rate_num;
	}
	
	
	public void setMy_rate_num(String my_rate_num) {
		this.my_rate_num = my_rate_num;
	}
	
	
	@Override
	public String toString() {
		return "MemberRateBean [server_user_name=" + server_user_name
				+ ", mobile=" + mobile + ", rate_num=" + rate_num
				+ ", member_level=" + member_level + ", my_rate_num="
				+ my_rate_num + "]";
	}
	
}
