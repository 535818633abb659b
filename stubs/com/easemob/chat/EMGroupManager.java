// Stand-in for the Easemob 2.x chat SDK (com.easemob.chat.EMGroupManager): the groups of the logged-in user,
// fetched from the IM service and kept in the local store (see EMChatManager).
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();
	final Hashtable<String, EMGroup> groups = new Hashtable<String, EMGroup>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/** Loads the local groups of the logged-in user into memory. */
	public void loadAllGroups() {
		EMChatManager.getInstance().loadStore();
	}

	/** Fetches the groups the user is a member of from the IM service, and keeps them. */
	public List<EMGroup> getGroupsFromServer() throws Exception {
		EMChatManager cm = EMChatManager.getInstance();
		JSONObject r = EMChatManager.post("/groups", "session", cm.session());
		if (!"1".equals(r.optString("ok")))
			throw new Exception(r.optInt("code") + " " + r.optString("error"));
		JSONArray a = r.optJSONArray("groups");
		List<EMGroup> list = new ArrayList<EMGroup>();
		for (int i = 0; a != null && i < a.length(); i++)
			list.add(new EMGroup(a.getJSONObject(i)));
		synchronized (cm) {
			groups.clear();
			for (EMGroup g : list)
				groups.put(g.getGroupId(), g);
			cm.save();
		}
		return list;
	}

	/** The group with that id in memory, or null. */
	public EMGroup getGroup(String groupId) {
		return groupId == null ? null : groups.get(groupId);
	}
}
