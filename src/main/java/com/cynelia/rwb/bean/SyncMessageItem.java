/*
 * Ties a groupID string to the list of SyncMessageItemData entries for that group.
 */
package com.cynelia.rwb.bean;

import java.util.List;

public class SyncMessageItem {

	private String groupID = null;

	/**
	 * Null rather than empty until setListSyncMsgItem runs, so iterating it first needs a null
	 * check.
	 */
	private List<SyncMessageItemData> listSyncMsgItem = null;

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public List<SyncMessageItemData> getListSyncMsgItem() {
		return listSyncMsgItem;
	}

	public void setListSyncMsgItem(List<SyncMessageItemData> listSyncMsgItem) {
		this.listSyncMsgItem = listSyncMsgItem;
	}

	@Override
	public String toString() {
		return "SyncMessageItem [groupID=" + groupID + ", listSyncMsgItem="
				+ listSyncMsgItem + "]";
	}

}
