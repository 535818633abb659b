/*
 * Password-reset screen. The user types a phone number, requests an SMS code, enters the new
 * password twice and the code, then presses the header's right button. getVerificationCode stores
 * the server's verify_code and a hashed code. verificationData checks the input locally against
 * verify_code, and getForgetPwdLoginc then sends the phone, hashed code and password. On success
 * forgetPwdMethod saves the session through PreManager and logs into the chat server, whose
 * success callback opens HomeActivity.
 */
package com.cynelia.rwb.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.cynelia.rwb.R;
import com.cynelia.rwb.RwbApplication;
import com.cynelia.rwb.net.McRwbRequestPostTask;
import com.cynelia.rwb.net.mananger.LoginLogic;
import com.cynelia.rwb.net.mananger.PreManager;
import com.cynelia.rwb.utils.LogManager;
import com.cynelia.rwb.utils.MyCountTimer;
import com.cynelia.rwb.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends  BaseActivity implements View.OnClickListener{
	
	/**
	 * 获取验证码
	 */
	private Button  verificationCodeBtn = null;
	
	
	/**
	 * 登录Logic
	 */
	private LoginLogic loginLogic = null;
	
	
	/**
	 * 电话号码
	 */
	private EditText phoneEdit = null;
	
	
	/**
	 * 密码
	 */
	private EditText passwordEdit = null;
	
	
	/**
	 * 确认密码
	 */
	private EditText confirmPasswordEdit = null;
	
	
	/**
	 * 电话号码格式
	 */
	private String  regEx = "^[1][3-8]+\\d{9}";
	
	
	/**
	 * Holds the code the user types; verificationData compares it with verify_code from the last
	 * code request.
	 */
	private EditText verifyEdit = null;
	
	
	/**
	 * 验证码code
	 */
	private String code = null;
	
	
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpwd);
		// The order matters: initData writes to titleTextView and rightBtn, and initListener
		// attaches to buttons, all of which initView must have looked up first.
		initView();
		initData();
		initListener();
	}
	
	@Override
	public void initView() {
		leftImgBtn = (ImageButton)findViewById(R.id.headerlayout_leftbtn);
		titleTextView = (TextView)findViewById(R.id.headerlayout_title);
		rightBtn = (Button)findViewById(R.id.headerlayout_rightbtn);
		verificationCodeBtn = (Button)findViewById(R.id.activity_frogetpwd_getverificationcode_btn);
		phoneEdit =  (EditText)findViewById(R.id.activity_frogetpwd_phone_edit);
		passwordEdit = (EditText)findViewById(R.id.activity_frogetpwd_password_edit);
		confirmPasswordEdit = (EditText)findViewById(R.id.activity_frogetpwd_confirmpassword_edit);
		verifyEdit = (EditText)findViewById(R.id.activity_frogetpwd_verificationcode_edit);
	}
	
	
	@Override
	public void initData() {
		// Assigned here so the base class's show and dismiss helpers have a dialog to act on.
		loadingDialog = new LoadingProgressDialog(this, R.style.MyDialog);
		
		
		TextView myTextView = (TextView)findViewById(R.id.activity_frogetpwd_newuserreader_textview);
		SpannableString sp = new SpannableString(getString(R.string.activity_frogetpwd_newuserreader_str));
		// The last four characters of the string resource become the link, so the resource needs
		// at least four characters or setSpan throws.
		sp.setSpan(new MyURLSpan(""),sp.length() - 4,sp.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(
				new ForegroundColorSpan(Color.BLUE),
				sp.length() - 4,
				sp.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		myTextView.setText(sp);
		// Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
		myTextView.setMovementMethod(LinkMovementMethod.getInstance());
		
		
		
		titleTextView.setText(R.string.activity_login_forgetpwd_str);
		rightBtn.setText(R.string.activity_forgetpwd_ok_str);
		loginLogic = new LoginLogic(this);
	}
	
	
	  /**
     * 点击链接文字时打开隐私政策页面
     */
    private  class MyURLSpan extends ClickableSpan{
        MyURLSpan(String url){
        }
        @Override
        public void onClick(View widget) {
        	Intent intent = new Intent(ForgetPwdActivity.this,PrivacyPolicyActivity.class);
			startActivity(intent);
        }
        
    }
	
	@Override
	public void initListener() {
		leftImgBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		verificationCodeBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.headerlayout_leftbtn:
			Intent intent = new Intent(ForgetPwdActivity.this,LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.headerlayout_rightbtn:
			// The reset request is sent only when every local check in verificationData passes.
			if(verificationData())
				getForgetPwdLoginc();
			break;
		case R.id.activity_frogetpwd_getverificationcode_btn:
			getVerificationCode();
			break;
		}
	}
	
	/**
	 * 验证码内容
	 */
	private String verify_code = null;
	/**
	 * 获取验证码
	 */
	private void getVerificationCode(){
		String mobile = phoneEdit.getText().toString().trim();
		// The trimmed number must be 11 characters and match regEx. Since the pattern is "1", one
		// or more of 3 to 8, then nine digits, an 11-character match leaves room for exactly one
		// digit from 3 to 8, as in 13800000000.
		if(mobile.length() == 11){
			if(Utils.patternMatcher(regEx, mobile)){
				// The button countdown starts as soon as the request is sent, before any response
				// arrives.
				MyCountTimer mc = new MyCountTimer(verificationCodeBtn);
				mc.start();
				loginLogic.requestVerificationCode(new McRwbRequestPostTask.McRwbRequestTaskListener() {
					@Override
					public void result(String result) {
						LogManager.e(LoginActivity.class.getName(), "result="+(result != null ? "received" : "null"));
						if(result != null){
							try {
								JSONObject resultJson = new JSONObject(result);
								JSONObject statusJson = resultJson.optJSONObject("status");
								if(statusJson != null && statusJson.optString("succeed") != null){
									String succeed = statusJson.optString("succeed");
									// 验证码发送成功
									if("1".equals(succeed)){
										JSONObject dataJson = resultJson.optJSONObject("data");
										if(dataJson != null){
											// verify_code is kept as sent for the local
											// comparison. code is replaced by the MD5 of itself
											// plus a fixed suffix, and that hash is what
											// getForgetPwdLoginc sends.
											verify_code = dataJson.optString("verify_code");
											code = dataJson.optString("code");
											code = Utils.MD5(code+"mcrwb");
										}
									}
									// 验证码发送失败
									else if("0".equals(succeed)){
										Utils.showErrorMsg(ForgetPwdActivity.this, getResources().getString(R.string.activity_register_getverificationcode_fail_str));
									}else{
										Utils.showErrorMsg(ForgetPwdActivity.this, getResources().getString(R.string.activity_register_getverificationcode_fail_str));
									}
								}else{
									Utils.showErrorMsg(ForgetPwdActivity.this,getResources().getString(R.string.activity_register_getverificationcode_fail_str));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Utils.showErrorMsg(ForgetPwdActivity.this,getResources().getString(R.string.activity_register_getverificationcode_fail_str));
							}
						}else{
							Utils.showErrorMsg(ForgetPwdActivity.this,getResources().getString(R.string.activity_register_getverificationcode_fail_str));
						}	
						// Runs on every path, including failures; it does nothing if the dialog is
						// not showing.
						loadingDialogDismiss();
					}
				}, mobile);
			}else{
				Utils.showErrorMsg(this, getResources().getString(R.string.activity_login_noinputtel_str));
			}
		}else{
			Utils.showErrorMsg(this, getResources().getString(R.string.activity_login_noinputtel_str));
		}
	}
	
	/**
	 * 获取忘记密码
	 */
	private void getForgetPwdLoginc(){
		String mobile = phoneEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString().trim();
		// Only reached after verificationData, which already required exactly 11 untrimmed
		// characters matching regEx.
		if(mobile.length() > 1){
			if(Utils.patternMatcher(regEx, mobile)){
				loadingDialogShow();   
				loginLogic.getforgetPassword(new McRwbRequestPostTask.McRwbRequestTaskListener() {
					@Override
					public void result(String result) {
						LogManager.e(LoginActivity.class.getName(), "result="+(result != null ? "received" : "null"));
						if(result != null){
							try {
								JSONObject resultJson = new JSONObject(result);
								JSONObject statusJson = resultJson.optJSONObject("status");
								if(statusJson != null && statusJson.optString("succeed") != null){
									String succeed = statusJson.optString("succeed");
									if("1".equals(succeed)){
										forgetPwdMethod(resultJson);
									}else if("0".equals(succeed)){
										// getString throws if error_desc is missing, which sends
										// control to the catch block and its generic failure
										// message.
										String error_desc = statusJson.getString("error_desc");
										Utils.showErrorMsg(ForgetPwdActivity.this, error_desc);
									}else{
										Utils.showErrorMsg(ForgetPwdActivity.this,getResources().getString(R.string.activity_register_requestdata_fail_str));
									}
								}else{
									Utils.showErrorMsg(ForgetPwdActivity.this,getResources().getString(R.string.activity_register_requestdata_fail_str));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Utils.showErrorMsg(ForgetPwdActivity.this,getResources().getString(R.string.activity_register_requestdata_fail_str));
							}
						}else{
							Utils.showErrorMsg(ForgetPwdActivity.this,getResources().getString(R.string.activity_register_requestdata_fail_str));
						}	
						// Dismissed once the response has been handled, whatever the outcome; the
						// chat login started by forgetPwdMethod reports on its own.
						loadingDialogDismiss();
					}
				},mobile,code,password,""+mobile);
			}else{
				Utils.showErrorMsg(this, getResources().getString(R.string.activity_login_noinputtel_str));
			}
		}else{
			Utils.showErrorMsg(this, getResources().getString(R.string.activity_login_noinputtel_str));
		}
	}
	
	/**
	 * 验证数据
	 */
	private boolean verificationData(){
		String mobile = phoneEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		String comfirmPassword = confirmPasswordEdit.getText().toString();
		String verifyCode = verifyEdit.getText().toString();
		// Checks run in order and only the first failure is reported. For example, a 5-character
		// password gives the password-rule message. If no code was ever requested, verify_code is
		// null, so any typed code gets the not-correct message.
		if(mobile.length() == 11 && Utils.patternMatcher(regEx, mobile)){
			if(password.length() < 6 ){
				Utils.showErrorMsg(this, getResources().getString(R.string.password_norule_startstr));
			}else if(comfirmPassword.length() < 6){
				Utils.showErrorMsg(this, getResources().getString(R.string.password_querennorule_startstr));
			}else if(!password.equals(comfirmPassword)){
				Utils.showErrorMsg(this, getResources().getString(R.string.password_notong_startstr));
			}else if(verifyCode.length() < 1){
				Utils.showErrorMsg(this, getResources().getString(R.string.verificationcode_noinput_str));
			}else if(!verifyCode.equals(verify_code)){
				Utils.showErrorMsg(this, getResources().getString(R.string.verificationcode_nocorrect_str));
			}else{
				return true;
			}
		}else{
			Utils.showErrorMsg(this, getResources().getString(R.string.activity_login_noinputtel_str));
		}
		return false;
	}
	
	
	/**
	 * 忘记密码处理返回结果
	 */
	private void forgetPwdMethod(JSONObject resultJson){
		// If data, server_user_info or member_info is missing, nothing is saved and the user stays
		// on this screen.
		JSONObject dataJson = resultJson.optJSONObject("data");
		if(dataJson != null){
			JSONObject serverUserInfo = dataJson.optJSONObject("server_user_info");
			JSONObject memberInfo = dataJson.optJSONObject("member_info");
			 if(serverUserInfo != null && memberInfo != null){
				 PreManager preManager = new PreManager(this);
				 preManager.setIsLogin(true);
				 preManager.setToken(memberInfo.optString("token"));
				 preManager.setMemberID(memberInfo.optString("member_id"));
				 preManager.setCurrentMemberInfo(memberInfo.toString());
				 preManager.setCurrentServerMemberInfo(serverUserInfo.toString());
				 loginEMChatServer(serverUserInfo.optString("server_user_name"), 
						 serverUserInfo.optString("server_password"),
						 memberInfo.optString("member_name")
						 );
				 // The chat credentials are stored after the login call is made, using the same
				 // values passed to it.
				 preManager.setServerMemberName(serverUserInfo.optString("server_user_name"));
				 preManager.setServerMemberPwd(serverUserInfo.optString("server_password"));
			 }
		}	
	}
	
	
	/**
	 * 登陆环信服务器
	 */
	private void loginEMChatServer(final String currentUsername,final String currentPassword,final String member_name){
		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(currentUsername, currentPassword, new EMCallBack() {

			@Override
			public void onSuccess() {
				// 登陆成功，保存用户名密码
				RwbApplication.getInstance().setUserName(currentUsername);
				RwbApplication.getInstance().setPassword(currentPassword);
				try {
					// 加载所有本地会话
					EMChatManager.getInstance().loadAllConversations();
				} catch (Exception e) {
				}

				// 进入主页面
				startActivity(new Intent(ForgetPwdActivity.this, HomeActivity.class));
				// Finishing removes the reset screen, so Back from HomeActivity does not return to
				// it.
				finish();
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(final int code, final String message) {
				// Posts to the UI thread so the dialog and Toast are handled there, whichever
				// thread the SDK calls back on.
				runOnUiThread(new Runnable() {
					public void run() {
						loadingDialogDismiss();
						Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message,Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}
	
	
	
	  /**
     * 返回  关闭Activity
     */
    @Override
    public void onBackPressed() {
    	// Back leads to LoginActivity instead of just closing this screen, matching the header's
    	// left button.
    	Intent intent = new Intent(this,LoginActivity.class);
		startActivity(intent);
        	finish();
    }
}
