/*
 * Top-level sync result holding a list of SyncMessageItem entries plus one SyncMessageStatistics
 * object, both null until set.
 */
package com.cynelia.rwb.bean;

import java.util.List;

public class SyncMessageBean {

	/**
	 * The getter hands back the stored list itself, so changes a caller makes to it show up here
	 * too.
	 */
	private List<SyncMessageItem> groudList = null;

	private SyncMessageStatistics statistics = null;

	public List<SyncMessageItem> getGroudList() {
		return groudList;
	}

	public void setGroudList(List<SyncMessageItem> groudList) {
		this.groudList = groudList;
	}

	public SyncMessageStatistics getStatistics() {
		return statistics;
	}

	public void setStatistics(SyncMessageStatistics statistics) {
		this.statistics = statistics;
	}

	@Override
	public String toString() {
		return "SyncMessageBean [groudList=" + groudList + ", statistics="
				+ statistics + "]";
	}

}
