/*
 * Holds one region entry (its own id, its parent's id, a sort order, a display name and a level),
 * all kept as strings.
 */
package com.cynelia.rwb.net.bean;

/**
 * 省市区
 */
public class RegionBean {

	private String region_id = null;
	private String parent_id = null;
	/**
	 * Kept as a string, so comparing it directly orders by text, where "10" comes before "9"; any
	 * numeric ordering needs it parsed first.
	 */
	private String sort_order = null;
	private String region_name = null;
	/**
	 * Also a string; nothing here limits which values it may hold.
	 */
	private String level = null;

	public String getRegion_id() {
		return region_id;
	}
	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}
	public String getParent_id() {
		return parent_id;
	}
	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}
	public String getSort_order() {
		return sort_order;
	}
	public void setSort_order(String sort_order) {
		this.sort_order = sort_order;
	}
	public String getRegion_name() {
		return region_name;
	}
	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}

	@Override
	public String toString() {
		return "RegionBean [region_id=" + region_id + ", parent_id="
				+ parent_id + ", sort_order=" + sort_order + ", region_name="
				+ region_name + ", level=" + level + "]";
	}

}
