/*
 * Uploads one file, given by a Uri, together with form pairs to a caller-chosen URL in the
 * background, then passes the JSON reply as text to a listener on the UI thread. URL and Uri are
 * fixed at construction, while the form pairs come from the first execute argument.
 */
package com.cynelia.rwb.net;

import android.net.Uri;
import android.os.AsyncTask;

import com.cynelia.rwb.utils.LogManager;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RequestPostUpLoadFileTask extends AsyncTask<List<BasicNameValuePair>,Integer,String> {
	
	private RequestTaskListener listener = null;
	private String url = null;
	/**
	 * File to send, held from construction and passed unchanged to httpServiceUpLoadFile.
	 */
	private Uri fileUri = null; 
	
	public RequestPostUpLoadFileTask(RequestTaskListener listener,String url,Uri fileUri){
		this.listener = listener;
		this.url = url;
		this.fileUri = fileUri;
	}

	@Override
	protected String doInBackground(List<BasicNameValuePair>... params) {
		
		// Only the first list of pairs goes with the file; execute needs at least one.
		JSONObject obj = HttpService.httpServiceUpLoadFile(this.url,params[0],fileUri);
		
		// A null reply from the service becomes a null result for the listener.
		return obj!=null?obj.toString():null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(listener!=null){
			LogManager.e(RequestPostUpLoadFileTask.class.getName(), "RequestPostTask-->onPostExecute-->result="+result);
			listener.result(result);
		}
	}
	
	public interface RequestTaskListener{
		public void result(String result);
	}
	
}
