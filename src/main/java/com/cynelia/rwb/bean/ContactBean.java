/*
 * Holds one phone-book contact, its name and number, plus the member rating attached when the
 * number belongs to a member. Being Serializable, it also needs MemberRateBean to be serializable
 * whenever rateBean is set.
 */
package com.cynelia.rwb.bean;

import com.cynelia.rwb.net.bean.MemberRateBean;

import java.io.Serializable;

/**
 * 通讯录联系人
 */
public class ContactBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String user_name = null;

	private String mobile = null;

	/**
	 * Stays null for contacts who are not members; ContactLogicManager.getRwbContactsList fills it
	 * from the stored ratings and keeps only contacts where it is non-null.
	 */
	private MemberRateBean rateBean = null;

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public MemberRateBean getRateBean() {
		return rateBean;
	}

	public void setRateBean(MemberRateBean rateBean) {
		this.rateBean = rateBean;
	}

	@Override
	public String toString() {
		return "ContactBean [user_name=" + user_name + ", mobile=" + mobile
				+ ", rateBean=" + rateBean + "]";
	}

}
