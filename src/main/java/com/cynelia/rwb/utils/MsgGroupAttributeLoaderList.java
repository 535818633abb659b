/*
 * Looks up cached display data for a chat group in RwbDB and, when none is cached, fetches it from
 * the server in the background. getMessageAttribute and getGroupAttribute return whatever the
 * database holds right away. On a miss they build POST parameters and hand them to
 * MessageAttributeLoaderThread. That thread posts the request and passes the response to
 * parseMessageManager or parseGroupManager, which write the result back into the database. The
 * caller therefore gets the fetched value only on a later call, because the value returned by the
 * parse methods is discarded.
 */
package com.cynelia.rwb.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.cynelia.rwb.bean.ContactBean;
import com.cynelia.rwb.db.RwbDB;
import com.cynelia.rwb.net.HttpService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载消息和群组的附加属性的
 */
public class MsgGroupAttributeLoaderList {

	private RwbDB db = null;
	/**
	 * Thread pool used only by group lookups; message lookups always start their own thread.
	 */
	private ExecutorService pool = null;
	@SuppressLint("HandlerLeak")
	public MsgGroupAttributeLoaderList(RwbDB db) {
		this.db = db;
		
		// Five fixed workers, so at most five group requests run at once and any further ones
		// queue.
		pool = Executors.newFixedThreadPool(5);
	}

	/**
	 * 获得群消息属性
	 */
	public String getMessageAttribute(String groupID ,String member_id,String token){
		// The database reports a miss here as the string "0", not null.
		String icon_info = db.getReceiveMsgRelataition(groupID);
		//如果没有找打对应的消息
		if ("0".equals(icon_info)){
			List<String> groupIDs= new ArrayList<String>();
			groupIDs.add(groupID);
			List<BasicNameValuePair> pairs = getMessageNameValuePairList(member_id, token,groupIDs);
			MessageAttributeLoaderThread loaderThread = new MessageAttributeLoaderThread(pairs,1);
			// The request runs asynchronously, so this call still returns "0"; the fetched
			// icon_info appears only on a later call, after parseMessageManager has stored it.
			loaderThread.start();
		}	
		return icon_info;
	}
	
	/**
	 * 消息属性访问参数
	 */
	private List<BasicNameValuePair> getMessageNameValuePairList(String member_id,String token,List<String> groupIDs) {
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		BasicNameValuePair pair1 = new BasicNameValuePair("route", "member/message/getMessageAttributeList");
		pairs.add(pair1);
		
		BasicNameValuePair pair2 = new BasicNameValuePair("token", token);
		pairs.add(pair2);
		
		HashMap<String,String> jsonTextPram =new HashMap<String,String>();
		jsonTextPram.put("member_id", member_id);
		
		// Utils.getjsonObjText combines the member_id map and the group ID list into the jsonText
		// value; here the list always holds exactly one group.
		BasicNameValuePair pair3 = new BasicNameValuePair("jsonText", Utils.getjsonObjText(jsonTextPram, groupIDs));
		pairs.add(pair3);
		
		BasicNameValuePair pair4 = new BasicNameValuePair("device_type", "20");
		pairs.add(pair4);

		return pairs;
	}
	
	/**
	 * 获得群属性
	 */
	public String getGroupAttribute(String groupID ,String member_id,String token){
	//先找到群有群主的那个显示
		String icon_info = db.getNameFromMemberToGroup(groupID);
		// Unlike the message lookup, a miss here is signalled by null.
		if (icon_info == null){
			List<String> groupIDs= new ArrayList<String>();
			groupIDs.add(groupID);
			List<BasicNameValuePair> pairs = getGroupNameValuePairList(member_id, token,groupIDs);
			// The pool is created in the constructor, so the fallback of a dedicated thread runs
			// only if pool is null.
			if (pool != null){
				pool.execute(new MessageAttributeLoaderThread(pairs,2));
				
			}else {
				MessageAttributeLoaderThread loaderThread = new MessageAttributeLoaderThread(pairs,2);
				loaderThread.start();
			}
			
		}
		
		return icon_info;
	}
	
	/**
	 * Stops the pool from accepting new lookups; tasks already queued still run.
	 */
	public void shutDown(){
		if (pool != null){
			pool.shutdown();
		}
	}
	
	private List<BasicNameValuePair> getGroupNameValuePairList(String member_id,String token,List<String> groupIDs) {
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		BasicNameValuePair pair1 = new BasicNameValuePair("route", "member/message/getGroupAttributeList");
		pairs.add(pair1);
		
		BasicNameValuePair pair2 = new BasicNameValuePair("token", token);
		pairs.add(pair2);
		
		HashMap<String,String> jsonTextPram =new HashMap<String,String>();
		jsonTextPram.put("member_id", member_id);
		
		BasicNameValuePair pair3 = new BasicNameValuePair("jsonText", Utils.getjsonObjText(jsonTextPram, groupIDs));
		pairs.add(pair3);
		
		BasicNameValuePair pair4 = new BasicNameValuePair("device_type", "20");
		pairs.add(pair4);

		return pairs;
	}
	
	/**
	 * 解析群组属性
	 */
	private String parseGroupManager(String result){
		// Stays null when the response is empty, fails to parse, is not successful or has no
		// dist_info.
		String reName =null;
		// 解析结果
		 if (!TextUtils.isEmpty(result)) {
			 try {
				JSONObject resultJson = new JSONObject(result);
				JSONObject statusJson = resultJson.optJSONObject("status");

				if (statusJson != null && statusJson.optString("succeed") != null) {
					String succeed = statusJson.optString("succeed");
					if ("1".equals(succeed)) {
						JSONArray arr = resultJson.optJSONObject("data").optJSONArray("group_list");
						if (arr != null && arr.length() >0){
							// Only the first group_list entry is read, because each request
							// carries a single group ID.
							JSONObject obj = arr.optJSONObject(0);
							if (obj !=null){
								String groupID = obj.optString("group_id");
								JSONObject dist_infoOBJ = obj.optJSONObject("dist_info");
								if (dist_infoOBJ != null){
									String mobile = dist_infoOBJ.optString("mobile");
									
									
									// A phone contact with this mobile number supplies a readable
									// name; without one the mobile number itself is used as the
									// name.
									ContactBean bean= db.getContactsByMobile(mobile);
									// A result of 0 means no row exists yet for this group and
									// mobile pair, so one is inserted.
									if(db.checkMemberToGroup(groupID, mobile) == 0){
										if (bean != null){
											db.saveMemberToGroup(groupID, bean.getUser_name(), mobile);
											reName =bean.getUser_name();
										}else {
											db.saveMemberToGroup(groupID, mobile, mobile);
											reName = mobile;
										}
									}
								
									// When the check returns 1 and a matching contact exists, the
									// row is saved again with the contact's name. Any other result
									// leaves the mobile number as the return value.
									if(db.checkMemberToGroup(groupID, mobile) == 1){
										if (bean != null){
											db.saveMemberToGroup(groupID, bean.getUser_name(), mobile);
											reName = bean.getUser_name();
										}
									}else {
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
		// "0" matches the miss marker that getMessageAttribute tests for.
		String reName = "0";
		// 解析结果
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject resultJson = new JSONObject(result);
				JSONObject statusJson = resultJson.optJSONObject("status");

				if (statusJson != null
						&& statusJson.optString("succeed") != null) {
					String succeed = statusJson.optString("succeed");
					if ("1".equals(succeed)) {
						JSONArray arr = resultJson.optJSONObject("data")
								.optJSONArray("group_list");
						if (arr != null && arr.length() > 0) {
							JSONObject obj = arr.optJSONObject(0);
							if (obj != null) {
								String groupID = obj.optString("group_id");
								String icon_info = obj.optString("icon_info");
								String group_type = obj.optString("group_type");
								// group_type arrives as a string; if Integer.parseInt fails, the
								// catch below still inserts a row with type 1, but only if none
								// exists yet.
								try {
									//通过有没有 来判断
									if (!db.checkReceiveMsgRelataitionExits(groupID)) {
										db.saveReceiveMsgRelataition(groupID,icon_info, Integer.parseInt(group_type));
									}else {
										db.upDateReceiveMsgRelataition(groupID,icon_info, Integer.parseInt(group_type));
									}
								} catch (Exception e) {
									if (!db.checkReceiveMsgRelataitionExits(groupID)) {
										db.saveReceiveMsgRelataition(groupID,icon_info, 1);
									}
								}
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
	
	
	/**
	 * Used both as a started Thread and as a Runnable for the pool; in both cases run() executes
	 * off the caller's thread.
	 */
	private class MessageAttributeLoaderThread extends Thread{
		
		public  List<BasicNameValuePair> pairs = null;
		public int type = 1;
		public MessageAttributeLoaderThread(List<BasicNameValuePair> pairs,int type) {
			this.pairs = pairs;
			this.type = type;
		}
		
		@Override
		public void run() {
			super.run();
			String obj = HttpService.postHttpService1(ConstantsRequestURL.serverUrl("http://www.app.example/app_interface/index.php"),pairs);
			
			// type 1 selects message parsing; any other value, as 2 from getGroupAttribute,
			// selects group parsing.
			if (type == 1){
				parseMessageManager(obj);
			}else {
				parseGroupManager(obj);
			}
		}
	}
	
}
