/*
 * Base for the request managers: postRequest turns a RequestBean into form pairs and starts a
 * McRwbRequestPostTask, and responseResult decodes a reply string into listener callbacks.
 * Subclasses build the bean and call postRequest; callers can later pass the raw reply text to
 * responseResult. No state is kept between calls.
 */
package com.cynelia.rwb.net.mananger;

import com.cynelia.rwb.net.McRwbRequestPostTask;
import com.cynelia.rwb.net.bean.RequestBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseLogic {

	public void postRequest(McRwbRequestPostTask.McRwbRequestTaskListener listener, RequestBean request) {

		// Route is always sent first; token, jsonText, image and device_type follow in that order,
		// each only when non-null and non-empty. For example, a bean with a route, an empty token
		// and some jsonText yields two pairs: route and jsonText.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route", request.getRoute()));
		if (request.getToken() != null && request.getToken().length() > 0) {
			params.add(new BasicNameValuePair("token", request.getToken()));
		}
		if (request.getJsonText() != null && request.getJsonText().length() > 0) {
			params.add(new BasicNameValuePair("jsonText", request.getJsonText()));
		}
		if (request.getImage() != null && request.getImage().length() > 0) {
			params.add(new BasicNameValuePair("image", request.getImage()));
		}
		if (request.getDevice_type() != null && request.getDevice_type().length() > 0) {
			params.add(new BasicNameValuePair("device_type", request.getDevice_type()));
		}

		// A new task per call, because an AsyncTask instance can run only once.
		McRwbRequestPostTask task = new McRwbRequestPostTask(listener);
		task.execute(params);
	}

	public void responseResult(String result, ParseResponseResultListener parseResultListener) {
		// status.succeed picks the branch: "1" is success, "0" is a server failure, and any other
		// value or a missing status counts as an empty reply.
		if (result != null) {

			try {
				JSONObject resultJson = new JSONObject(result);
				JSONObject statusJson = resultJson.optJSONObject("status");
				if (statusJson != null && statusJson.optString("succeed") != null) {
					String succeed = statusJson.optString("succeed");
					if ("1".equals(succeed)) {
						// data may be absent, in which case resultSuccess receives null.
						JSONObject dataJson = resultJson.optJSONObject("data");
						if (parseResultListener != null) {
							parseResultListener.resultSuccess(dataJson);
						}
						// On success, resultPaginatedSuccess always follows resultSuccess, and
						// gets null when no paginated object is present.
						JSONObject paginatedJson = resultJson.optJSONObject("paginated");
						if (parseResultListener != null) {
							parseResultListener.resultPaginatedSuccess(paginatedJson);
						}
					} else if ("0".equals(succeed)) {
						if (parseResultListener != null) {
							// optString gives "" for a missing key, so a reply whose status is
							// succeed "0" with error_code "x" and no error_desc calls
							// resultFail("x", "").
							String errorCode = statusJson.optString("error_code");
							String errorDes = statusJson.optString("error_desc");
							parseResultListener.resultFail(errorCode, errorDes);
						}
					} else {
						if (parseResultListener != null) {
							parseResultListener.resultNull();
						}
					}
				} else {
					if (parseResultListener != null) {
						parseResultListener.resultNull();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// 回的不是 JSON（错误页、截断的回复）：和空回复一样告诉调用方
				if (parseResultListener != null) {
					parseResultListener.resultNull();
				}
			}
		} else {
			if (parseResultListener != null) {
				parseResultListener.resultNull();
			}
		}
	}

	// 请求数据 结果解析接口
	public interface ParseResponseResultListener {
		public void resultSuccess(JSONObject resultJson);

		public void resultPaginatedSuccess(JSONObject paginatedJson);

		public void resultFail(String errorCode, String errorDes);

		public void resultNull();
	}

}
