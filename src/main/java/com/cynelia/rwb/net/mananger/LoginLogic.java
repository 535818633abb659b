/*
 * Builds and posts the account requests: password login, token login, a fetch of index images,
 * verification-code request, registration, logout, mobile validation and password reset. Each
 * public method first checks connectivity with the stored Context; offline, it calls
 * Utils.noNetConn and posts nothing, so the listener is not passed on. Online, it fills a
 * RequestBean with a route and a JSON body built from a String map by Utils.getjsonText, adds a
 * token when needed, and hands both to the inherited postRequest together with the caller's
 * listener.
 */
package com.cynelia.rwb.net.mananger;

import android.content.Context;

import com.cynelia.rwb.net.McRwbRequestPostTask.McRwbRequestTaskListener;
import com.cynelia.rwb.net.bean.RequestBean;
import com.cynelia.rwb.utils.Utils;

import java.util.HashMap;

public class LoginLogic extends BaseLogic{
	/**
	 * Used only for the connectivity check, the no-network notice and, in requestLogout, to open
	 * the shared preferences.
	 */
	private Context context;
	public LoginLogic(Context context){
		this.context = context;
	}
	
	public void requestLogin(McRwbRequestTaskListener listner , String userName , String pwd){
		if(Utils.checkNet(context)){
			RequestBean request = new RequestBean();
			request.setRoute("member/member/login");
			HashMap<String, String> jsonTextPram = new HashMap<String, String>();
			jsonTextPram.put("login_name", userName);
			jsonTextPram.put("password", pwd);
			jsonTextPram.put("type", "1");
			// The code field is the MD5 helper's digest of the login name with a fixed suffix
			// appended, so it changes whenever userName changes; for user "alice" the hashed text
			// is "alicemcrwb".
			jsonTextPram.put("code", Utils.MD5(userName+"mcrwb"));
			
			request.setJsonText(Utils.getjsonText(jsonTextPram));
			postRequest(listner , request);
		}else
			Utils.noNetConn(context);
	}
	
	public void requestLoginWithToken(McRwbRequestTaskListener listner , String token ,String member_id ){
		if(Utils.checkNet(context)){
			RequestBean request = new RequestBean();
			// This route authenticates by the token set on the bean rather than by a password; the
			// body carries only member_id.
			request.setToken(token);
			request.setRoute("member/member/loginWithToken");
			HashMap<String, String> jsonTextPram = new HashMap<String, String>();
			jsonTextPram.put("member_id", member_id);
			request.setJsonText(Utils.getjsonText(jsonTextPram));
			postRequest(listner , request);
		}else
			Utils.noNetConn(context);
	}
	
	public void requestEmobLogin(McRwbRequestTaskListener listner , String userName , String pwd){
		if(Utils.checkNet(context)){
			RequestBean request = new RequestBean();
			request.setRoute("base/info/getIndexImage");
			HashMap<String, String> jsonTextPram = new HashMap<String, String>();
			jsonTextPram.put("image_type", "1");
			request.setJsonText(Utils.getjsonText(jsonTextPram));
			// Unlike the other requests here, this one also sets a device type on the bean, and
			// its body holds only image_type.
			request.setDevice_type("20");
			postRequest(listner , request);
		}else
			Utils.noNetConn(context);
	}
	
	public void requestVerificationCode(McRwbRequestTaskListener listner ,String mobile ){
		if(Utils.checkNet(context)){
			RequestBean request = new RequestBean();
			request.setRoute("base/tools/getVerifyCode");
			HashMap<String, String> jsonTextPram = new HashMap<String, String>();
			jsonTextPram.put("mobile", mobile);
			// Same digest scheme as in requestLogin, applied to the mobile number instead of a
			// login name.
			jsonTextPram.put("code", Utils.MD5(mobile+"mcrwb"));
			request.setJsonText(Utils.getjsonText(jsonTextPram));
			postRequest(listner , request);
		}else
			Utils.noNetConn(context);
	}
	
	public void requestRegister(McRwbRequestTaskListener listner ,String mobile,String code,String password,String member_name){
		if(Utils.checkNet(context)){
			RequestBean request = new RequestBean();
			request.setRoute("member/member/register");
			HashMap<String, String> jsonTextPram = new HashMap<String, String>();
			jsonTextPram.put("mobile", mobile);
			jsonTextPram.put("password", password);
			// A null member_name leaves the key out of the body entirely instead of sending it
			// empty.
			if(member_name != null)
				jsonTextPram.put("member_name", member_name);
			jsonTextPram.put("code", code);
			request.setJsonText(Utils.getjsonText(jsonTextPram));
			postRequest(listner , request);
		}else
			Utils.noNetConn(context);
	}
	public void requestLogout(McRwbRequestTaskListener listner){
		if(Utils.checkNet(context)){
			RequestBean request = new RequestBean();
			// Member id and token come from the stored preferences; if none was saved, PreManager
			// returns null for both.
			PreManager pm = new PreManager(context);
			request.setRoute("member/member/logout");
			HashMap<String, String> jsonTextPram = new HashMap<String, String>();
			jsonTextPram.put("member_id", pm.getMemberID());
			jsonTextPram.put("device_token", pm.getToken());
			request.setJsonText(Utils.getjsonText(jsonTextPram));
			// The stored token is sent twice: in the body as device_token and on the bean as the
			// request token.
			request.setToken(pm.getToken());
			postRequest(listner , request);
		}else
			Utils.noNetConn(context);
	}
	
	public void requestValidateMemberInfo(McRwbRequestTaskListener listner ,String mobile){
		if(Utils.checkNet(context)){
			RequestBean request = new RequestBean();
			request.setRoute("member/member/validateMemberInfo");
			HashMap<String, String> jsonTextPram = new HashMap<String, String>();
			jsonTextPram.put("validate_type", "3");
			jsonTextPram.put("validate_value", mobile);
			request.setJsonText(Utils.getjsonText(jsonTextPram));
			postRequest(listner , request);
		}else
			Utils.noNetConn(context);
	}
	
	public void getforgetPassword(McRwbRequestTaskListener listner ,String mobile,String code,String password,String member_name){
		if(Utils.checkNet(context)){
			RequestBean request = new RequestBean();
			request.setRoute("member/member/resetPassword");
			HashMap<String, String> jsonTextPram = new HashMap<String, String>();
			// The mobile number is sent under login_name, the same field requestLogin uses for the
			// user name.
			jsonTextPram.put("login_name", mobile);
			jsonTextPram.put("new_password", password);
			jsonTextPram.put("code", code);
			jsonTextPram.put("type", "1");
			request.setJsonText(Utils.getjsonText(jsonTextPram));
			postRequest(listner , request);
		}else
			Utils.noNetConn(context);
	}
	
	
	
}
