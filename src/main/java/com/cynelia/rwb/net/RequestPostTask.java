/*
 * Posts form pairs to a caller-chosen URL in the background, then passes the JSON reply, as text,
 * to a listener on the UI thread. The URL is fixed per instance at construction, and the pairs
 * come from the first execute argument.
 */
package com.cynelia.rwb.net;

import android.os.AsyncTask;

import com.cynelia.rwb.utils.LogManager;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RequestPostTask extends AsyncTask<List<BasicNameValuePair>,Integer,String> {
	
	private RequestTaskListener listener = null;
	private String url = null; 
	
	public RequestPostTask(RequestTaskListener listener,String url){
		this.listener = listener;
		this.url = url;
	}

	@Override
	protected String doInBackground(List<BasicNameValuePair>... params) {
		
		// Only params[0] is posted, so execute needs at least one list.
		JSONObject obj = HttpService.httpService(this.url,params[0]);
		
		// A null reply from the service becomes a null result string rather than an error.
		return obj!=null?obj.toString():null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(listener!=null){
			// The result is logged before the callback; both are skipped when no listener is set.
			LogManager.e(RequestPostTask.class.getName(), "RequestPostTask-->onPostExecute-->result="+result);
			listener.result(result);
		}
	}
	
	public interface RequestTaskListener{
		public void result(String result);
	}
	
}
