/*
 * Builds the requests made while loading: client configuration, the advert image and registration
 * of a push token. Each one runs only when Utils.checkNet passes. There is no offline branch here,
 * so when offline nothing is sent, no notice is shown and the listener never fires.
 */
package com.cynelia.rwb.net.mananger;

import android.content.Context;

import com.cynelia.rwb.net.McRwbRequestPostTask;
import com.cynelia.rwb.net.bean.RequestBean;
import com.cynelia.rwb.utils.Utils;

import java.util.HashMap;

public class LoadingLogic extends BaseLogic {

	private Context context = null;

	public LoadingLogic(Context context) {
		this.context = context;
	}

	/**
	 * 请求客户端配置
	 * 
	 * @param listener
	 */
	public void requestConfig(McRwbRequestPostTask.McRwbRequestTaskListener listener) {

		if (Utils.checkNet(context)) {
			RequestBean request = new RequestBean();
			request.setRoute("base/client_config/getClientConfig"); // 获取客户端配置

			HashMap<String, String> jsonTextPram = new HashMap<String, String>();
			// Device type "20" is sent both inside jsonText and as its own form field through
			// setDevice_type.
			jsonTextPram.put("device_type", "20");
			// The version code is turned into text by appending "".
			jsonTextPram.put("version_android", Utils.getVersionCode(context) + "");
			jsonTextPram.put("region", new PreManager(context).getRegionCode());

			// No token is set, so this request goes out without the member's login.
			request.setJsonText(Utils.getjsonText(jsonTextPram));

			request.setDevice_type("20");

			postRequest(listener, request);

		}

	}

	/**
	 * 获取广告
	 * 
	 * @param listener
	 */
	public void requestAd(McRwbRequestPostTask.McRwbRequestTaskListener listener) {

		if (Utils.checkNet(context)) {
			RequestBean request = new RequestBean();

			request.setRoute("base/info/getIndexImage");

			HashMap<String, String> jsonTextPram = new HashMap<String, String>();
			// Asks for image type "3"; like the config request it carries no token.
			jsonTextPram.put("image_type", "3");

			request.setJsonText(Utils.getjsonText(jsonTextPram));

			request.setDevice_type("20");

			postRequest(listener, request);

		}

	}

	// /base/push/editPushDevice

	public void editPushDevice(McRwbRequestPostTask.McRwbRequestTaskListener listener, String mobile_token) {

		if (Utils.checkNet(context)) {
			RequestBean request = new RequestBean();
			PreManager pm = new PreManager(context);

			request.setRoute("base/push/editPushDevice");

			HashMap<String, String> jsonTextPram = new HashMap<String, String>();
			jsonTextPram.put("member_id", pm.getMemberID());
			// The push token is paired with the member id and login token read through PreManager.
			jsonTextPram.put("mobile_token", mobile_token);

			request.setToken(pm.getToken());
			request.setJsonText(Utils.getjsonText(jsonTextPram));

			postRequest(listener, request);
		}
	}

}
