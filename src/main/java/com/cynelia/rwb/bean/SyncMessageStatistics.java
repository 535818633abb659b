/*
 * Carries a single private groupID field, initially null.
 */
package com.cynelia.rwb.bean;

public class SyncMessageStatistics {

	private String groupID = null;

}
