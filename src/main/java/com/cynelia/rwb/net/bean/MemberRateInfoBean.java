/*
 * Collects a member's rating summary: level, rating count and number, rating percent, rank count
 * and number, all as raw strings, plus a MemberInfoBean kept under the name sectionInfo. Every
 * field starts null, so readers must check before parsing numbers out of the strings.
 */
package com.cynelia.rwb.net.bean;

import com.cynelia.rwb.bean.MemberInfoBean;

public class MemberRateInfoBean {
	
	
	private String member_level = null;
	private String rate_count = null;
	private String rate_num = null;
	/**
	 * Stored as text, so any numeric use needs the caller to parse it.
	 */
	private String rate_percent = null;
	/**
	 * Typed as MemberInfoBean, and the setter accepts only that type.
	 */
	private MemberInfoBean sectionInfo = null;
	private String rank_count = null;
	private String rank_num = null;
	
	
	public String getMember_level() {
		return member_level;
	}
	
	
	public void setMember_level(String member_level) {
		this.member_level = member_level;
	}
	
	
	public String getRate_count() {
		return rate_count;
	}
	
	
	public void setRate_count(String rate_count) {
		this.rate_count = rate_count;
	}
	
	
	public String getRate_num() {
		return rate_num;
	}
	
	
	public void setRate_num(String rate_num) {
		this.rate_num = rate_num;
	}
	
	
	public String getRate_percent() {
		return rate_percent;
	}
	
	
	public void setRate_percent(String rate_percent) {
		this.rate_percent = rate_percent;
	}
	
	
	public MemberInfoBean getSectionInfo() {
		return sectionInfo;
	}

	
	public void setSectionInfo(MemberInfoBean sectionInfo) {
		this.sectionInfo = sectionInfo;
	}
	
	
	public String getRank_count() {
		return rank_count;
	}
	
	
	public void setRank_count(String rank_count) {
		this.rank_count = rank_count;
	}
	
	
	public String getRank_num() {
		return rank_num;
	}
	
	
	public void setRank_num(String rank_num) {
		this.rank_num = rank_num;
	}
	
	
	@Override
	public String toString() {
		// One-line dump of all fields; sectionInfo prints through its own toString, and unset
		// fields show as "null".
		return "MemberRateInfoBean [member_level=" + member_level
				+ ", rate_count=" + rate_count + ", rate_num=" + rate_num
				+ ", rate_percent=" + rate_percent + ", sectionInfo="
				+ sectionInfo + ", rank_count=" + rank_count + ", rank_num="
				+ rank_num + "]";
	}
	
	
}
