/*
 * Fetches the forbidden member list from the server through SettingLogicManager, records in
 * PreManager whether the fetch succeeded, and on success replaces the list kept in RwbDB.
 * managerForbiddenList only starts the request; the outcome arrives later in the response
 * listener.
 */
package com.cynelia.rwb.manager;

import android.content.Context;

import com.cynelia.rwb.bean.ForbiddenBean;
import com.cynelia.rwb.db.RwbDB;
import com.cynelia.rwb.net.McRwbRequestPostTask;
import com.cynelia.rwb.net.mananger.BaseLogic;
import com.cynelia.rwb.net.mananger.PreManager;
import com.cynelia.rwb.net.mananger.SettingLogicManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EasemobCdmaManager {

	private SettingLogicManager settingLogicManager = null;
	private PreManager preManager = null;
	private RwbDB db = null;

	public EasemobCdmaManager(Context context) {
		settingLogicManager = new SettingLogicManager(context);
		preManager = new PreManager(context);
		db = new RwbDB(context);
	}

	/**
	 * 获取禁言名单。
	 * */
	public void managerForbiddenList() {
		settingLogicManager.getForbiddenList(new McRwbRequestPostTask.McRwbRequestTaskListener() {

			@Override
			public void result(String result) {
				settingLogicManager
						.responseResult(
								result,
								new BaseLogic.ParseResponseResultListener() {

									@Override
									public void resultSuccess(JSONObject data) {
										// The state is set true before the body is checked, so a
										// success with null data marks the fetch as succeeded
										// while leaving the stored list unchanged.
										preManager.setForbiddenState(true);

										if (data != null) {
											// A missing member_list counts as an empty one: both
											// clear whatever RwbDB already held.
											JSONArray arr = data.optJSONArray("member_list");
											if (arr != null) {
												int m = arr.length();
												List<ForbiddenBean> listData = new ArrayList<ForbiddenBean>();
												// Null entries are dropped; fields absent from an
												// item are saved as empty strings by optString.
												for (int i = 0; i < m; i++) {
													JSONObject item = arr.optJSONObject(i);
													if (item != null) {
														ForbiddenBean bean = new ForbiddenBean();
														bean.setMember_id(item.optString("member_id"));
														bean.setServer_user_name(item.optString("server_user_name"));
														listData.add(bean);
													}
												}
												db.saveForbiddenList(listData);
											} else {
												db.saveForbiddenList(new ArrayList<ForbiddenBean>());
											}
										}
									}

									@Override
									public void resultPaginatedSuccess(JSONObject data) {

									}

									// Null and failed responses set the state false but keep the
									// previous list in RwbDB, so the flag, not the stored list,
									// shows whether the latest request succeeded.
									@Override
									public void resultNull() {
										preManager.setForbiddenState(false);
									}

									@Override
									public void resultFail(String error_code, String error_desc) {
										preManager.setForbiddenState(false);
									}
								});
			}
		});
	}
}
