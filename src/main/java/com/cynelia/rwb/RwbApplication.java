/*
 * Application subclass that starts the Easemob chat SDK when the process starts and holds state
 * shared by the whole app. That state is a static self-reference, the push token and status flag,
 * and three maps keyed by group id that screens read and fill. logout ends the chat session and
 * clears the stored user name and password.
 */
package com.cynelia.rwb;

import android.app.Application;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用入口：初始化环信，保存全局状态
 */
public class RwbApplication extends Application {

	/**
	 * Set in onCreate, so getInstance returns null until the Application has been created.
	 */
	private static RwbApplication instance = null;

	/** 信鸽推送token */
	public static String pushToken = null;

	/** 群属性是否已经请求过 */
	public static boolean statusRun = false;

	/** 群ID -> 对方状态 */
	public Map<String, String> statusMap = new HashMap<String, String>();
	/** 发送短信失败的群 */
	public Map<String, String> noSendMap = new HashMap<String, String>();
	/** 群ID -> 对方环信用户名 */
	public Map<String, String> groupUserMap = new HashMap<String, String>();

	private String userName = null;
	private String password = null;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		EMChat.getInstance().init(this);
	}

	public static RwbApplication getInstance() {
		return instance;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * 退出环信登录
	 */
	public void logout(EMCallBack callback) {
		// The callback's onSuccess runs right after the chat logout call returns, on the caller's
		// thread; this method never calls onError.
		EMChatManager.getInstance().logout();
		setUserName(null);
		setPassword(null);
		if (callback != null) {
			callback.onSuccess();
		}
	}
}
