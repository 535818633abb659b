/*
 * Builds chat requests: sending a message, fetching group attributes and sending an SMS notice.
 * Each method checks the network through Utils first; when connected it fills a RequestBean with a
 * route, token and JSON text and hands it to postRequest, otherwise it calls Utils.noNetConn and
 * the listener is never called.
 */
package com.cynelia.rwb.net.mananger;

import android.content.Context;

import com.cynelia.rwb.net.McRwbRequestPostTask;
import com.cynelia.rwb.net.bean.RequestBean;
import com.cynelia.rwb.utils.Utils;

import java.util.HashMap;
import java.util.List;

public class ChatLogicManager extends BaseLogic {

	/**
	 * Used for the network check, the offline notice and PreManager lookups.
	 */
	private Context context = null;

	public ChatLogicManager(Context context) {
		this.context = context;
	}

	public void requestSendMsg(McRwbRequestPostTask.McRwbRequestTaskListener listener, String token, String member_id, String userName,
			String mobile, String message_type) {

		if (Utils.checkNet(context)) {
			RequestBean request = new RequestBean();
			request.setRoute("member/message/addMessage");

			HashMap<String, String> jsonTextPram = new HashMap<String, String>();
			jsonTextPram.put("member_id", member_id);
			jsonTextPram.put("mobile", mobile);
			jsonTextPram.put("message_type", message_type);
			jsonTextPram.put("user_name", userName);

			request.setToken(token);

			request.setJsonText(Utils.getjsonText(jsonTextPram));

			postRequest(listener, request);
		} else {
			Utils.noNetConn(context);
		}

	}

	public void getGroupAttributeList(McRwbRequestPostTask.McRwbRequestTaskListener listener, List<String> groupIDs) {
		if (Utils.checkNet(context)) {
			RequestBean request = new RequestBean();

			// Member id and token are read through PreManager at call time, not cached in the
			// manager.
			PreManager pm = new PreManager(context);
			request.setRoute("member/message/getGroupAttributeList");

			HashMap<String, String> jsonTextPram = new HashMap<String, String>();
			jsonTextPram.put("member_id", pm.getMemberID());

			request.setToken(pm.getToken());

			// getjsonObjText merges the member id map with the group id list into one JSON text.
			request.setJsonText(Utils.getjsonObjText(jsonTextPram, groupIDs));

			postRequest(listener, request);
		} else {
			Utils.noNetConn(context);
		}

	}

	public void requestSendSMSMessage(McRwbRequestPostTask.McRwbRequestTaskListener listener, String server_user_name, String group_id,
			String message_type) {

		if (Utils.checkNet(context)) {
			RequestBean request = new RequestBean();
			PreManager pm = new PreManager(context);

			// This route sits under base rather than member but still carries the member's token.
			request.setRoute("base/message/sendSMSMessage");

			HashMap<String, String> jsonTextPram = new HashMap<String, String>();
			jsonTextPram.put("member_id", pm.getMemberID());
			jsonTextPram.put("group_id", group_id);
			jsonTextPram.put("message_type", message_type);
			jsonTextPram.put("server_user_name", server_user_name);

			request.setToken(pm.getToken());
			request.setJsonText(Utils.getjsonText(jsonTextPram));

			postRequest(listener, request);
		} else {
			Utils.noNetConn(context);
		}
	}
}
