/*
 * Holds four section values, a through d, as plain strings with a getter and setter each. All
 * start null, and toString prints every one, showing "null" for unset values.
 */
package com.cynelia.rwb.net.bean;

public class SectionInfoBean {
	 
	/**
	 * No setter checks its input, so null and empty strings are stored exactly as given.
	 */
	private String section_a = null;
	private String section_b = null;
	private String section_c = null;
	private String section_d = null;
	
	public String getSection_a() {
		return section_a;
	}
	public void setSection_a(String section_a) {
		this.section_a = section_a;
	}
	public String getSection_b() {
		return section_b;
	}
	public void setSection_b(String section_b) {
		this.section_b = section_b;
	}
	public String getSection_c() {
		return section_c;
	}
	public void setSection_c(String section_c) {
		this.section_c = section_c;
	}
	public String getSection_d() {
		return section_d;
	}
	public void setSection_d(String section_d) {
		this.section_d = section_d;
	}
	@Override
	public String toString() {
		return "SectionInfoBean [section_a=" + section_a + ", section_b="
				+ section_b + ", section_c=" + section_c + ", section_d="
				+ section_d + "]";
	}
	
}
