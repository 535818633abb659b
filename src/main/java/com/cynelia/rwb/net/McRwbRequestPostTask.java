/*
 * Posts a list of form pairs to one fixed server endpoint off the UI thread and hands the raw
 * response text to a listener. doInBackground sends the first list through
 * HttpService.postHttpService, and onPostExecute then delivers the string on the UI thread.
 */
package com.cynelia.rwb.net;

import android.os.AsyncTask;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class McRwbRequestPostTask extends AsyncTask<List<BasicNameValuePair>, Integer, String>{
	
	private McRwbRequestTaskListener listener = null;
	
	/**
	 * Endpoint for every instance, resolved per task through ConstantsRequestURL.serverUrl from
	 * the literal given.
	 */
	private String url = com.cynelia.rwb.utils.ConstantsRequestURL.serverUrl("http://www.app-server.example/app_interface/index.php"); 
	
	public McRwbRequestPostTask(McRwbRequestTaskListener listener){
		this.listener = listener;
	}
	
	@Override
	protected String doInBackground(List<BasicNameValuePair>... params) {
		
		// Only the first list is sent, so execute must be given at least one argument.
		return HttpService.postHttpService(url, params[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// With no listener set, the result is simply dropped.
		if(listener!=null){
			listener.result(result);
		}
	}
	
	public interface McRwbRequestTaskListener{
		public void result(String result);
	}
}
