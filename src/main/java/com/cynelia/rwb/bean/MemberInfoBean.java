package com.cynelia.rwb.bean;

/**
 * 会员资料，与 member_info 的字段同名
 */
public class MemberInfoBean {

	/**
	 * The string fields start null, while sex starts at 0 and birthday at "". A new bean therefore
	 * already reads as having sex and birthday unset, but its name, signature and region print as
	 * null.
	 */
	private String member_name = null;

	private String signature = null;

	/** 1 男, 2 女, 0 未设置 */
	private int sex = 0;

	/** yyyy-MM-dd HH:mm:ss，未设置时为 "" */
	private String birthday = "";

	private String region_id = null;

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getRegion_id() {
		return region_id;
	}

	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}

	@Override
	public String toString() {
		return "MemberInfoBean [member_name=" + member_name + ", signature="
				+ signature + ", sex=" + sex + ", birthday=" + birthday
				+ ", region_id=" + region_id + "]";
	}

}
