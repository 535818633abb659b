/*
 * Groups a group_id string with two GroupAttribulteItem records, owner_info and dist_info, each
 * null until its setter runs.
 */
package com.cynelia.rwb.bean;

public class GroupAttribulteBean {

	private String group_id = null;

	private GroupAttribulteItem owner_info = null;

	private GroupAttribulteItem dist_info = null;

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public GroupAttribulteItem getOwner_info() {
		return owner_info;
	}

	public void setOwner_info(GroupAttribulteItem owner_info) {
		this.owner_info = owner_info;
	}

	public GroupAttribulteItem getDist_info() {
		return dist_info;
	}

	public void setDist_info(GroupAttribulteItem dist_info) {
		this.dist_info = dist_info;
	}

	/**
	 * Builds its text from the two items' own toString output, so an item that was never set
	 * appears as "null".
	 */
	@Override
	public String toString() {
		return "GroupAttribulteBean [group_id=" + group_id + ", owner_info="
				+ owner_info + ", dist_info=" + dist_info + "]";
	}

}
