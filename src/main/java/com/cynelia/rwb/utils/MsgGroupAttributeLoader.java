/*
 * Looks up a group's attributes in RwbDB and fetches them from the server on a miss.
 * getMessageAttribute returns the stored icon_info and fetches when it is "0"; getGroupAttribute
 * returns a stored name and fetches when it is null. A fetch runs in MessageAttributeLoaderThread,
 * whose type picks parseMessageManager or parseGroupManager to store the reply. The parsed value
 * then goes through the handler to the listener on the thread that built the loader. The method's
 * return value is only what the database held before the fetch.
 */
package com.cynelia.rwb.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cynelia.rwb.bean.ContactBean;
import com.cynelia.rwb.db.RwbDB;
import com.cynelia.rwb.net.HttpService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载消息及群组属性
 * 
 */
public class MsgGroupAttributeLoader {

	private Handler handler = null;
	/**
	 * Overwritten by each public call; every thread keeps the listener current when it was
	 * created.
	 */
	private CallBackLoaderListenr listener;
	private RwbDB db = null;

	/**
	 * 回调接口
	 * 
	 */
	public interface CallBackLoaderListenr {

		public void getResult(String content);
	}

	@SuppressLint("HandlerLeak")
	public MsgGroupAttributeLoader(RwbDB db) {
		this.db = db;
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Object[] result = (Object[]) msg.obj;
				String content = (String) result[1];
				// The caller may pass a null listener, in which case the result is only stored in
				// the database.
				CallBackLoaderListenr listener = (CallBackLoaderListenr) result[0];
				if(listener != null){
					listener.getResult(content);
				}
			}
		};
	}

	public String getMessageAttribute(String groupID,String member_id,String token,
			CallBackLoaderListenr listener) {
		// Set before the thread is created, since the thread copies this field in its initializer.
		this.listener = listener;
		String icon_info = db.getReceiveMsgRelataition(groupID);
		// Only the exact string "0" starts a request; null or any other value is returned as it
		// is.
		if ("0".equals(icon_info)) {
			List<String> groupIDs = new ArrayList<String>();
			groupIDs.add(groupID);
			new MessageAttributeLoaderThread(getMessageNameValuePairList(member_id, token,groupIDs),1).start();
		}
		return icon_info;
	}
	private List<BasicNameValuePair> getMessageNameValuePairList(String member_id, String token,List<String>group){
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route", ConstantsRequestURL.GETMESSAGEATTRIBUTELIST)); 
		params.add(new BasicNameValuePair("token", token));
		HashMap<String, String> jsonTextPram = new HashMap<String, String>();
		jsonTextPram.put("member_id", member_id);
		// jsonText is built by Utils.getjsonObjText from the member_id map and the group ID list;
		// the callers here always pass one ID.
		params.add(new BasicNameValuePair("jsonText", Utils.getjsonObjText(jsonTextPram, group)));
		params.add(new BasicNameValuePair("device_type", "20"));
		return params;
	}
	
	
	public String getGroupAttribute(String groupID,String member_id,String token,
			CallBackLoaderListenr listener) {
		this.listener = listener;
		String icon_info = db.getNameFromMemberToGroup(groupID);
		// Here null means not loaded; the message path uses "0" instead.
		if ( icon_info == null) {
			List<String> groupIDs = new ArrayList<String>();
			groupIDs.add(groupID);
			new MessageAttributeLoaderThread(getGroupNameValuePairList(member_id, token,groupIDs),2).start();
		}
		return icon_info;
	}
	private List<BasicNameValuePair> getGroupNameValuePairList(String member_id, String token,List<String>group){
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route", ConstantsRequestURL.GETGROUPATTRIBUTELIST)); 
		params.add(new BasicNameValuePair("token", token));
		HashMap<String, String> jsonTextPram = new HashMap<String, String>();
		jsonTextPram.put("member_id", member_id);
		params.add(new BasicNameValuePair("jsonText", Utils.getjsonObjText(jsonTextPram, group)));
		params.add(new BasicNameValuePair("device_type", "20"));
		return params;
	}

	private class MessageAttributeLoaderThread extends Thread {

		public List<BasicNameValuePair> pairs = null;
		/**
		 * A type of 1 parses the reply with parseMessageManager; any other value uses
		 * parseGroupManager.
		 */
		public int type = 1;
		// 发起这次请求时给的回调：下一次请求换掉 loader 的 listener 后，这次的结果仍交给它
		private CallBackLoaderListenr listener = MsgGroupAttributeLoader.this.listener;

		public MessageAttributeLoaderThread(List<BasicNameValuePair> pairs,int type) {
			this.pairs = pairs;
			this.type = type;
		}

		@Override
		public void run() {
			super.run();
			// Blocking POST to BASEURL; the route travels inside pairs.
			String response = HttpService.postHttpService1(
					ConstantsRequestURL.BASEURL, pairs);
			String content = "";
					if(type == 1){
						content = parseMessageManager(response);
					}else{
						content = parseGroupManager(response);
					}
			Message msg = handler.obtainMessage();
			msg.obj = new Object[] { listener, content };
			msg.sendToTarget();
		}
	}

	/**
	 * Stores the first listed group's member in the database and returns the name to show, or null
	 * when the reply has no usable data.
	 */
	private String parseGroupManager(String result) {
		String reName = null;
		if (!TextUtils.isEmpty(result)) {
			JSONObject resultJson;
			try {
				resultJson = new JSONObject(result);
				JSONObject statusJson = resultJson.optJSONObject("status");
				// optString returns "" for a missing key, so the "1" comparison below is what
				// rejects a failed reply.
				if (statusJson != null && statusJson.optString("succeed") != null) {
					String succeed = statusJson.optString("succeed");
					if ("1".equals(succeed)) {
						JSONObject dataOBJ = resultJson.optJSONObject("data");
						JSONArray arr = dataOBJ.optJSONArray("group_list");
						if (arr != null && arr.length() > 0) {
							// Only the first group in group_list is used.
							JSONObject obj = arr.optJSONObject(0);
							if (obj != null) {
								String groupID = obj.optString("group_id");
								JSONObject dist_infoOBJ = obj.optJSONObject("dist_info");
								if (dist_infoOBJ != null) {
									String  mobile = dist_infoOBJ.optString("mobile");
									ContactBean bean = db.getContactsByMobile(mobile);
									// With no existing row, the contact's user name is saved when
									// the mobile is in the contacts, and otherwise the mobile
									// itself is saved.
									if(db.checkMemberToGroup(groupID, mobile) == 0){
										if (bean != null) {
											db.saveMemberToGroup(groupID, bean.getUser_name(), mobile);
											reName = bean.getUser_name();
										}else {
											db.saveMemberToGroup(groupID, mobile, mobile);
											reName = mobile;
										}
									}
									// This second check runs after any save above. A result of 1
									// with a known contact saves and returns the contact's name
									// again. Any other result returns the mobile, replacing a name
									// chosen above.
									if(db.checkMemberToGroup(groupID, mobile) == 1){
										if (bean != null) {
											db.saveMemberToGroup(groupID, bean.getUser_name(), mobile);
											reName = bean.getUser_name();
										}
									}else{
										reName = mobile;
									}
								}
								
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return reName;

	}
	private String parseMessageManager(String result) {
		// Defaulting to "0" makes a failed fetch report the same value getMessageAttribute treats
		// as not loaded.
		String reName = "0";
		if (!TextUtils.isEmpty(result)) {
			JSONObject resultJson;
			try {
				resultJson = new JSONObject(result);
				JSONObject statusJson = resultJson.optJSONObject("status");
				if (statusJson != null
						&& statusJson.optString("succeed") != null) {
					String succeed = statusJson.optString("succeed");
					if ("1".equals(succeed)) {
						JSONObject dataOBJ = resultJson.optJSONObject("data");
						JSONArray arr = dataOBJ.optJSONArray("group_list");
						if (arr != null && arr.length() > 0) {
							JSONObject obj = arr.optJSONObject(0);
							if (obj != null) {
								String groupID = obj.optString("group_id");
								String icon_info = obj.optString("icon_info");
								String group_type = obj.optString("group_type");
								// A group_type that is not a number, such as "" when it is
								// missing, makes parseInt throw. The catch then saves a new group
								// with type 1 and leaves an existing row unchanged.
								try {
									if (!db.checkReceiveMsgRelataitionExits(groupID)) {
										db.saveReceiveMsgRelataition(groupID,
												icon_info,
												Integer.parseInt(group_type));
									} else {
										db.upDateReceiveMsgRelataition(groupID,
												icon_info,
												Integer.parseInt(group_type));
									}
								} catch (Exception e) {
									if (!db.checkReceiveMsgRelataitionExits(groupID)) {
										db.saveReceiveMsgRelataition(groupID,
												icon_info, 1);
									} }
								// A missing icon_info comes back as "" from optString.
								reName = icon_info;
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return reName;

	}

}
