/*
 * Sends account, feedback, friend, message and sync-setting requests to the server. Every public
 * method follows the same path. It checks connectivity through Utils.checkNet, builds a
 * RequestBean with a route, the stored token and a JSON body of string parameters that always
 * includes member_id, and hands it to the inherited postRequest together with the caller's
 * listener. When there is no network it calls Utils.noNetConn instead, and nothing is sent. Calls
 * do not depend on each other or on any order; the only state they share is the context given to
 * the constructor.
 */
package com.cynelia.rwb.net.mananger;

import android.content.Context;
import android.text.TextUtils;

import com.cynelia.rwb.db.RwbDB;
import com.cynelia.rwb.net.McRwbRequestPostTask;
import com.cynelia.rwb.net.bean.RequestBean;
import com.cynelia.rwb.utils.Utils;

import java.util.HashMap;

/**
 * 设置逻辑类
 */
public class SettingLogicManager extends BaseLogic {

	private RwbDB rwbDb = null;
	private Context mContext = null;

	/**
	 * The context is kept for the connectivity check and for the PreManager that each request
	 * method creates.
	 */
	public SettingLogicManager(Context mContext) {
		this.mContext = mContext;
		this.rwbDb = new RwbDB(this.mContext);
	}

	/**
	 * @param taskListener
	 * @param oldPwd  当前登录用户旧密码
	 * @param newPwd  当前登录用户新密码
	 */
	public void resetPassword(McRwbRequestPostTask.McRwbRequestTaskListener taskListener, String oldPwd, String newPwd) {
		// This check runs before anything is built; on failure this method never passes
		// taskListener to postRequest, so callers should not count on a callback here.
		if (Utils.checkNet(mContext)) {
			RequestBean request = new RequestBean();
			// A fresh PreManager per call means member id and token are read when the request is
			// made, so a login change between calls is picked up.
			PreManager preManager = new PreManager(mContext);

			request.setRoute("member/member/editMemberInfo");
			HashMap<String, String> jsonTextPram = new HashMap<String, String>();
			// Both passwords go into the body unchanged; this method does no emptiness or equality
			// check on them, so a null value is put into the map as is.
			jsonTextPram.put("member_id", preManager.getMemberID());
			jsonTextPram.put("password", newPwd);
			jsonTextPram.put("old_password", oldPwd);

			// The token travels on the RequestBean itself, separate from the JSON body built on
			// the next line.
			request.setToken(preManager.getToken());
			request.setJsonText(Utils.getjsonText(jsonTextPram));
			postRequest(taskListener, request);
		} else {
			Utils.noNetConn(mContext);
		}
	}

	/**
	 * 用户反馈
	 *
	 * @param taskListener
	 * @param content
	 */
	public void userFeedback(McRwbRequestPostTask.McRwbRequestTaskListener taskListener, String content) {
		if (Utils.checkNet(mContext)) {
			RequestBean request = new RequestBean();
			PreManager preManager = new PreManager(mContext);
			request.setRoute("member/message/submitFeedbackMessage");
			HashMap<String, String> jsonTextPram = new HashMap<String, String>();
			jsonTextPram.put("member_id", preManager.getMemberID());
			jsonTextPram.put("feedback_text", content);
			request.setToken(preManager.getToken());
			request.setJsonText(Utils.getjsonText(jsonTextPram));
			postRequest(taskListener, request);
		} else {
			Utils.noNetConn(mContext);
		}
	}

	/**
	 * 修改好友分组;添加和删除禁言
	 *
	 * @param taskListener
	 * @param mobile 移动到(或删除)好友的手机
	 * @param group_id    分组ID
	 * @param type        操作类型,0：移动到该组；1：删除；2：添加禁言；3：解除禁言
	 */
	public void editFriend(McRwbRequestPostTask.McRwbRequestTaskListener taskListener, String mobile,String group_id, String type) {
		if (Utils.checkNet(mContext)) {
			RequestBean request = new RequestBean();
			PreManager preManager = new PreManager(mContext);
			request.setRoute("member/member/editFriend");
			HashMap<String, String> jsonTextPram = new HashMap<String, String>();
			jsonTextPram.put("member_id", preManager.getMemberID());
			// Only member_id is required; a null or empty mobile, group_id or type leaves its key
			// out of the body entirely rather than sending an empty string.
			if (!TextUtils.isEmpty(mobile)) {
				jsonTextPram.put("mobile", mobile);
			}
			if (!TextUtils.isEmpty(group_id)) {
				jsonTextPram.put("group_id", group_id);
			}
			if (!TextUtils.isEmpty(type)) {
				// The type argument goes out under the key operator_type; per the doc above, 0
				// moves the friend to group_id, 1 deletes, 2 adds and 3 removes the mute.
				jsonTextPram.put("operator_type", type);
			}

			request.setToken(preManager.getToken());
			request.setJsonText(Utils.getjsonText(jsonTextPram));
			postRequest(taskListener, request);
		} else {
			Utils.noNetConn(mContext);
		}
	}

	/**
	 * 系统消息列表
	 *
	 * @param taskListener
	 * @param last_message_id
	 * @param page
	 * @param count
	 */
	public void getSystemMessageList(McRwbRequestPostTask.McRwbRequestTaskListener taskListener,
	                                 String last_message_id, String page, String count) {
		if (Utils.checkNet(mContext)) {
			RequestBean request = new RequestBean();
			PreManager preManager = new PreManager(mContext);
			request.setRoute("member/message/getSystemMessageList");
			HashMap<String, String> jsonTextPram = new HashMap<String, String>();
			jsonTextPram.put("member_id", preManager.getMemberID());
			// last_message_id is left out when empty, for example on a first load that has no
			// earlier message to page from.
			if (!TextUtils.isEmpty(last_message_id)) {
				jsonTextPram.put("last_message_id", last_message_id);
			}

			// Paging values go in a second map that getjsonObjText combines with the main
			// parameters; page and count are put even when null or empty.
			HashMap<String, String> paginationMap = new HashMap<String, String>();
			paginationMap.put("page", page);
			paginationMap.put("count", count);
			request.setToken(preManager.getToken());
			request.setJsonText(Utils.getjsonObjText(jsonTextPram, paginationMap));

			postRequest(taskListener, request);
		} else {
			Utils.noNetConn(mContext);
		}
	}

	/**
	 * 删除消息
	 *
	 * @param taskListener
	 * @param group_id
	 * @param message_id
	 * @param operator_type 0:删除单条消息；1删除会话下的消息 2:用户最后读取位置，更新缓存中的readPosition
	 *                      3:用户删除会话(会话列表)
	 */
	public void editMessage(McRwbRequestPostTask.McRwbRequestTaskListener taskListener, String group_id,
	                        String message_id, String operator_type) {
		if (Utils.checkNet(mContext)) {
			RequestBean request = new RequestBean();
			PreManager preManager = new PreManager(mContext);
			request.setRoute("member/message/editMessage");
			HashMap<String, String> jsonTextPram = new HashMap<String, String>();
			jsonTextPram.put("member_id", preManager.getMemberID());
			// Unlike message_id, group_id and operator_type are sent unconditionally, so an empty
			// group_id still appears as a key in the body.
			jsonTextPram.put("group_id", group_id);
			if (!TextUtils.isEmpty(message_id)) {
				jsonTextPram.put("message_id", message_id);
			}
			jsonTextPram.put("operator_type", operator_type);

			request.setToken(preManager.getToken());
			request.setJsonText(Utils.getjsonText(jsonTextPram));
			postRequest(taskListener, request);
		} else {
			Utils.noNetConn(mContext);
		}
	}

	/**
	 * 获取禁言列表
	 *
	 * @param taskListener
	 */
	public void getForbiddenList(McRwbRequestPostTask.McRwbRequestTaskListener taskListener) {
		if (Utils.checkNet(mContext)) {
			RequestBean request = new RequestBean();
			PreManager preManager = new PreManager(mContext);
			request.setRoute("member/member/getForbiddenList");
			HashMap<String, String> jsonTextPram = new HashMap<String, String>();
			jsonTextPram.put("member_id", preManager.getMemberID());
			request.setToken(preManager.getToken());
			request.setJsonText(Utils.getjsonText(jsonTextPram));
			postRequest(taskListener, request);
		} else {
			Utils.noNetConn(mContext);
		}
	}

	/**
	 * 设置系统消息已读: 将所有系统消息已接收，或将单条系统消息已阅读
	 *
	 * @param taskListener
	 * @param system_message_id 用户阅读的列表中的一条系统消息
	 */
	public void editSystemMessage(McRwbRequestPostTask.McRwbRequestTaskListener taskListener, String system_message_id) {
		if (Utils.checkNet(mContext)) {
			RequestBean request = new RequestBean();
			PreManager preManager = new PreManager(mContext);
			request.setRoute("member/message/editSystemMessage");
			HashMap<String, String> jsonTextPram = new HashMap<String, String>();
			jsonTextPram.put("member_id", preManager.getMemberID());
			// Omitting system_message_id asks for all system messages to be marked received;
			// supplying one marks only that message read, as the doc above says.
			if (!TextUtils.isEmpty(system_message_id)) {
				jsonTextPram.put("system_message_id", system_message_id);
			}

			request.setToken(preManager.getToken());
			request.setJsonText(Utils.getjsonText(jsonTextPram));
			postRequest(taskListener, request);
		} else {
			Utils.noNetConn(mContext);
		}
	}


	/**
	 * Builds the same body as getSystemMessageList, with optional last_message_id and a separate
	 * page and count map, but posts it to the local message list route.
	 */
	public void getLocalMessageList(McRwbRequestPostTask.McRwbRequestTaskListener taskListener,
	                                String last_message_id, String page, String count) {
		if (Utils.checkNet(mContext)) {
			RequestBean request = new RequestBean();
			PreManager preManager = new PreManager(mContext);
			request.setRoute("member/message/getLocalMessageList");
			HashMap<String, String> jsonTextPram = new HashMap<String, String>();
			jsonTextPram.put("member_id", preManager.getMemberID());
			if (!TextUtils.isEmpty(last_message_id)) {
				jsonTextPram.put("last_message_id", last_message_id);
			}

			HashMap<String, String> paginationMap = new HashMap<String, String>();
			paginationMap.put("page", page);
			paginationMap.put("count", count);
			request.setToken(preManager.getToken());
			request.setJsonText(Utils.getjsonObjText(jsonTextPram, paginationMap));

			postRequest(taskListener, request);
		} else {
			Utils.noNetConn(mContext);
		}
	}

	/**
	 * 区域微博：获取同步设置
	 *
	 * @param taskListener
	 * @param synchronous_type
	 */
	public void getSynchronousInfo(McRwbRequestPostTask.McRwbRequestTaskListener taskListener, String synchronous_type) {
		if (Utils.checkNet(mContext)) {
			RequestBean request = new RequestBean();
			PreManager preManager = new PreManager(mContext);
			request.setRoute("member/synchronous/getSynchronousInfo");
			HashMap<String, String> jsonTextPram = new HashMap<String, String>();
			jsonTextPram.put("member_id", preManager.getMemberID());
			// message_type is fixed at "1" for every call; only synchronous_type varies, and it is
			// dropped when empty.
			jsonTextPram.put("message_type", "1");
			if (!TextUtils.isEmpty(synchronous_type)) {
				jsonTextPram.put("synchronous_type", synchronous_type);
			}


			request.setToken(preManager.getToken());
			request.setJsonText(Utils.getjsonText(jsonTextPram));

			postRequest(taskListener, request);
		} else {
			Utils.noNetConn(mContext);
		}
	}


}
