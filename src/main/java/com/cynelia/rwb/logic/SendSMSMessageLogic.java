/*
 * Sends a group message notice through ChatLogicManager only for groups whose recorded member
 * status allows it, and fills the records that decide this from the server's group attribute list.
 * The three maps are the RwbApplication's own map objects, so what is recorded here is visible to
 * any code reading those application fields. requestGroupAttributeAndSaveMomery must have stored a
 * group's status and server user name before sendNewMMS can act for that group; until then
 * sendNewMMS does nothing. A failed send puts the user into noSendMap, which blocks later sends to
 * that user.
 */
package com.cynelia.rwb.logic;

import android.app.Activity;

import com.cynelia.rwb.RwbApplication;
import com.cynelia.rwb.bean.GroupAttribulteBean;
import com.cynelia.rwb.bean.GroupAttribulteItem;
import com.cynelia.rwb.net.McRwbRequestPostTask;
import com.cynelia.rwb.net.mananger.BaseLogic;
import com.cynelia.rwb.net.mananger.ChatLogicManager;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendSMSMessageLogic {
	/**
	 * Kept in a static field, so every later newInstance call reuses the instance built on the
	 * first call.
	 */
	private static SendSMSMessageLogic mSendSMSMessageLogic = null;

	private ChatLogicManager chatLogicManager = null;

	private Map<String, String> statusMap = null;
	private Map<String, String> noSendMap = null;
	private Map<String, String> groupUserMap = null;

	/**
	 * The application is cast to RwbApplication, so any Activity passed in must run inside that
	 * application class.
	 */
	private SendSMSMessageLogic(Activity mContext) {
		chatLogicManager = new ChatLogicManager(mContext);
		RwbApplication application = ((RwbApplication) mContext
				.getApplication());
		statusMap = application.statusMap;
		noSendMap = application.noSendMap;
		groupUserMap = application.groupUserMap;
	}

	/**
	 * Only the first caller's Activity is used; later Activities are ignored and get the same
	 * instance, whose ChatLogicManager was built from the first one.
	 */
	public static SendSMSMessageLogic newInstance(Activity mContext) {
		if (mSendSMSMessageLogic == null) {
			mSendSMSMessageLogic = new SendSMSMessageLogic(mContext);
		}
		return mSendSMSMessageLogic;
	}

	/**
	 * Sends only when both maps have an entry for group_id, that status is "-1" and the mapped
	 * server user name is not in noSendMap; otherwise no request is made. Example: group "g1"
	 * mapped to user "u1" with status "-1" sends on each call until the server reports a failure,
	 * after which "u1" sits in noSendMap and no group mapped to "u1" sends again.
	 */
	public void sendNewMMS(final String group_id, String message_type) {
		if (groupUserMap.containsKey(group_id)
				&& statusMap.containsKey(group_id)) {
			final String server_user_name = groupUserMap.get(group_id);
			String status = statusMap.get(group_id);
			if ("-1".equals(status) && !noSendMap.containsKey(server_user_name)) {// 没有单独发
				chatLogicManager.requestSendSMSMessage(new McRwbRequestPostTask.McRwbRequestTaskListener() {

							@Override
							public void result(String result) {
								chatLogicManager.responseResult(result,
										new BaseLogic.ParseResponseResultListener() {

											@Override
											public void resultSuccess(JSONObject data) {

											}

											@Override
											public void resultPaginatedSuccess(JSONObject data) {

											}

											@Override
											public void resultNull() {

											}

											@Override
											public void resultFail(
													String error_code,
													String error_desc) {
												// The error code is stored under the user name;
												// since addNoSendMap keeps the first value, repeated
												// failures leave the first code in place.
												addNoSendMap(server_user_name,
														error_code);
											}
										});

							}
						}, server_user_name, group_id, message_type);
			}
		}
	}

	/**
	 * These add methods keep the first value stored for a key and ignore later ones, so a newer
	 * value from the server never replaces an existing entry.
	 */
	public void addStatusMap(String key, String value) {
		if (!statusMap.containsKey(key)) {
			statusMap.put(key, value);
		}
	}

	public void addNoSendMap(String key, String value) {
		if (!noSendMap.containsKey(key)) {
			noSendMap.put(key, value);
		}
	}

	public void addGroupUserMap(String key, String value) {
		if (!groupUserMap.containsKey(key)) {
			groupUserMap.put(key, value);
		}
	}

	/**
	 * Posts the group IDs and, on success, walks group_list; each non-null item that has a
	 * dist_info object adds its group_id's member status and server user name through the add
	 * methods. Items without dist_info leave the maps untouched.
	 */
	public void requestGroupAttributeAndSaveMomery(List<String> groupIDs) {
		chatLogicManager.getGroupAttributeList(new McRwbRequestPostTask.McRwbRequestTaskListener() {

					@Override
					public void result(String result) {
						chatLogicManager.responseResult(result,
								new BaseLogic.ParseResponseResultListener() {
									@Override
									public void resultSuccess(JSONObject data) {
										if (data != null) {
											JSONArray arr = data
													.optJSONArray("group_list");
											if (arr != null) {
												int m = arr.length();
												for (int i = 0; i < m; i++) {
													JSONObject item = arr
															.optJSONObject(i);
													if (item != null) {
														GroupAttribulteBean obj = new GroupAttribulteBean();
														obj.setGroup_id(item
																.optString("group_id"));
														JSONObject distJs = item
																.optJSONObject("dist_info");
														if (distJs != null) {
															GroupAttribulteItem dist_info = new GroupAttribulteItem();
															obj.setDist_info(dist_info);
															dist_info.setMobile(distJs
																	.optString("mobile"));
															dist_info
																	.setServer_user_name(distJs
																			.optString("server_user_name"));
															dist_info
																	.setMember_status(distJs
																			.optString("member_status"));
														}

														JSONObject ownerJs = item
																.optJSONObject("owner_info");
														if (ownerJs != null) {
															GroupAttribulteItem owner_info = new GroupAttribulteItem();
															obj.setOwner_info(owner_info);
															owner_info
																	.setMobile(ownerJs
																			.optString("mobile"));
															owner_info
																	.setServer_user_name(ownerJs
																			.optString("server_user_name"));
															owner_info
																	.setMember_status(ownerJs
																			.optString("member_status"));
														}

														// Keys missing from dist_info come back from
														// optString as empty strings, so a group can be
														// stored with an empty status, which sendNewMMS
														// never treats as "-1".
														if (obj.getDist_info() != null) {
															addStatusMap(
																	obj.getGroup_id(),
																	obj.getDist_info()
																			.getMember_status());
															addGroupUserMap(
																	obj.getGroup_id(),
																	obj.getDist_info()
																			.getServer_user_name());
														}
													}
												}
											}
										}
									}

									@Override
									public void resultPaginatedSuccess(JSONObject data) {

									}

									@Override
									public void resultNull() {

									}

									@Override
									public void resultFail(String error_code,
											String error_desc) {

									}
								});

					}
				}, groupIDs);
	}
}
