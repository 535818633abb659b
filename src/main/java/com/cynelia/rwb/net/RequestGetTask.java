/*
 * Runs a GET against a caller-chosen URL in the background and reports the JSON reply as text to a
 * listener on the UI thread. The query string is the first execute argument.
 */
package com.cynelia.rwb.net;

import android.os.AsyncTask;

import com.cynelia.rwb.utils.LogManager;

import org.json.JSONObject;

public class RequestGetTask extends AsyncTask<String, Integer, String> {

	private RequestTaskListener listener = null;
	private String url = null;
	
	public RequestGetTask(RequestTaskListener listener,String url) {
		this.listener = listener;
		this.url = url;
	}


	@Override
	protected String doInBackground(String... params) {

		// URL and argument are joined with a '?', so the argument must already be an encoded query
		// without its own leading '?'.
		JSONObject obj = HttpService.httpGetService(this.url + "?" + params[0]);

		// A null JSONObject passes through as a null result, which the listener must handle.
		return obj != null ? obj.toString() : null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (listener != null) {
			// Every delivered result is logged at error level first.
			LogManager.e(RequestGetTask.class.getName(), "result=" + result);
			listener.result(result);
		}
	}

	public interface RequestTaskListener {
		public void result(String result);
	}

}
