// Stand-in for the Easemob 2.x chat SDK (com.easemob.chat.EMGroup): a chat group of the IM service.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EMGroup {
	private String groupId;
	private String groupName;
	private String owner;
	private List<String> members = new ArrayList<String>();

	/** from the IM service's {"group_id","group_name","owner","members":[..]} (the local store uses the same form) */
	EMGroup(JSONObject o) {
		groupId = o.optString("group_id");
		groupName = o.optString("group_name", null);
		owner = o.optString("owner");
		JSONArray a = o.optJSONArray("members");
		for (int i = 0; a != null && i < a.length(); i++)
			members.add(a.optString(i));
	}

	JSONObject toJson() throws JSONException {
		return new JSONObject().put("group_id", groupId).putOpt("group_name", groupName).put("owner", owner)
				.put("members", new JSONArray(members));
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getOwner() {
		return owner;
	}

	public List<String> getMembers() {
		return new ArrayList<String>(members);
	}
}
