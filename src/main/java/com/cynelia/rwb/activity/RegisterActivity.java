/*
 * Handles new-user registration. The verification button sends the phone number to request a code
 * and keeps the code the server returns. The register button first checks every field locally,
 * including that the typed code matches the stored one, and then sends the register request with a
 * hashed value derived from the server's code. A successful reply sets RESULT_OK and closes the
 * screen. A clickable span in the notice text opens PrivacyPolicyActivity.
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

import com.cynelia.rwb.R;
import com.cynelia.rwb.net.McRwbRequestPostTask;
import com.cynelia.rwb.net.mananger.LoginLogic;
import com.cynelia.rwb.utils.LogManager;
import com.cynelia.rwb.utils.MyCountTimer;
import com.cynelia.rwb.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private Button verificationCodeBtn = null;
	private LoginLogic loginLogic = null;
	private EditText phoneEdit = null;
	private EditText passwordEdit  = null;
	private EditText confirmPasswordEdit = null;
	/**
	 * The pattern is a 1, then one or more digits from 3 to 8, then nine digits; together with the
	 * 11-character check, 13812345678 passes and 12812345678 fails.
	 */
	private String regEx = "^[1][3-8]+\\d{9}";
	private EditText verifyEdit = null;
	/**
	 * Holds the MD5 of the server's code plus a fixed suffix, and is sent with the register
	 * request; it stays null until a code request succeeds.
	 */
	private String code = null;
	/**
	 * Holds the code returned by the server, which verificationData compares with the user's typed
	 * code.
	 */
	private String verify_code = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		leftImgBtn = (ImageButton) findViewById(R.id.headerlayout_leftbtn);
		titleTextView = (TextView) findViewById(R.id.headerlayout_title);
		rightBtn = (Button) findViewById(R.id.headerlayout_rightbtn);
		verificationCodeBtn = (Button) findViewById(R.id.activity_register_getverificationcode_btn);
		phoneEdit = (EditText) findViewById(R.id.activity_register_phone_edit);
		passwordEdit  = (EditText) findViewById(R.id.activity_register_password_edit);
		confirmPasswordEdit = (EditText) findViewById(R.id.activity_register_confirmpassword_edit);
		verifyEdit = (EditText) findViewById(R.id.activity_register_verificationcode_edit);
	}

	@Override
	public void initData() {
		loadingDialog = new LoadingProgressDialog(this, R.style.MyDialog);
		TextView myTextView = (TextView) findViewById(R.id.activity_register_newuserreader_textview);
		SpannableString sp = new SpannableString(getString(R.string.activity_frogetpwd_newuserreader_str));
		// The span covers the last four characters of the string resource, so that string must be
		// at least four characters long.
		sp.setSpan(new MyURLSpan(""), sp.length() - 4,
				sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new ForegroundColorSpan(Color.BLUE), sp.length() - 4,
				sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		myTextView.setText(sp);
		// Without LinkMovementMethod, the ClickableSpan would not receive taps.
		myTextView.setMovementMethod(LinkMovementMethod.getInstance());
		titleTextView.setText(R.string.register);
		rightBtn.setText(R.string.register);
		loginLogic = new LoginLogic(this);
	}

	@Override
	public void initListener() {
		leftImgBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		verificationCodeBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headerlayout_leftbtn:
			finish();
			break;
		case R.id.headerlayout_rightbtn:
			// The register request is sent only after every local check passes.
			if(verificationData()){
				registerLoginc();
			}
			break;
		case R.id.activity_register_getverificationcode_btn:
			getVerificationCode();
			break;
		}

	}
	/**  
	 * 获取验证码
	 */
	private void getVerificationCode(){
		String mobile = phoneEdit.getText().toString().trim();
		// The trimmed number must be exactly 11 characters and match the pattern before any
		// request is sent.
		if(mobile.length() == 11 && Utils.patternMatcher(regEx, mobile)){
			MyCountTimer mc = new MyCountTimer(verificationCodeBtn);
			// The timer is started on the button before the request goes out, whatever the result
			// of the request turns out to be.
			mc.start();
			loginLogic.requestVerificationCode(new McRwbRequestPostTask.McRwbRequestTaskListener(){

				@Override
				public void result(String result) {
					// the response carries the verification code, so its body is not logged
					LogManager.e(LoginActivity.class.getName(), "result="+(result == null ? "null" : "received"));
					if(result != null){
						try {
							JSONObject resultJson = new JSONObject(result);
							JSONObject statusJson = resultJson.optJSONObject("status");
							if(statusJson != null && statusJson.optString("succeed") != null){
								String succeed = statusJson.optString("succeed");
								if("1".equals(succeed)){
									JSONObject dataJson = resultJson.optJSONObject("data");
									if(dataJson != null){
										verify_code = dataJson.optString("verify_code");
										code = dataJson.optString("code");
										// The hashed value replaces the raw code, and it is the
										// value sent later by registerLoginc.
										code = Utils.MD5(code+"mcrwb");
									}
								}else if("0".equals(succeed)){
									Utils.showErrorMsg(RegisterActivity.this, getResources().getString(R.string.activity_register_getverificationcode_fail_str));
								}else{
									Utils.showErrorMsg(RegisterActivity.this, getResources().getString(R.string.activity_register_getverificationcode_fail_str));
								}
							}else {
								Utils.showErrorMsg(RegisterActivity.this, getResources().getString(R.string.activity_register_getverificationcode_fail_str));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Utils.showErrorMsg(RegisterActivity.this, getResources().getString(R.string.activity_register_getverificationcode_fail_str));
						}
					}else{
						Utils.showErrorMsg(RegisterActivity.this, getResources().getString(R.string.activity_register_getverificationcode_fail_str));
					}
					loadingDialogDismiss();
				}
			},mobile);
		}else{
			Utils.showErrorMsg(this, getResources().getString(R.string.activity_login_noinputtel_str));
		}
	}
	/** 
	 * 注册
	 */
	private void  registerLoginc(){
		String mobile = phoneEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString().trim();
		// This re-checks the trimmed number against the pattern, whereas verificationData checks
		// the untrimmed text.
		if(mobile.length() > 1 && Utils.patternMatcher(regEx, mobile)){
			loadingDialogShow();
			loginLogic.requestRegister(new McRwbRequestPostTask.McRwbRequestTaskListener() {
				
				@Override
				public void result(String result) {
					LogManager.e(LoginActivity.class.getName(), "result="+result);
					if(result != null){
						try {
							JSONObject resultJson = new JSONObject(result);
							JSONObject statusJson = resultJson.optJSONObject("status");
							if(statusJson != null && statusJson.optString("succeed") != null){
								String succeed = statusJson.optString("succeed");
								if("1".equals(succeed)){
									JSONObject dataJson = resultJson.optJSONObject("data");
									if(dataJson != null){
										// LoginActivity receives RESULT_OK, and its
										// onActivityResult does nothing beyond calling super.
										setResult(RESULT_OK);
										finish();
									}
								}else if("0".equals(succeed)){
									Utils.showErrorMsg(RegisterActivity.this, "您已经是注册用户，不能重复注册。");
								}else{
									Utils.showErrorMsg(RegisterActivity.this, getResources().getString(R.string.activity_register_requestdata_fail_str));
								}
							}else {
								Utils.showErrorMsg(RegisterActivity.this, getResources().getString(R.string.activity_register_requestdata_fail_str));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Utils.showErrorMsg(RegisterActivity.this, getResources().getString(R.string.activity_register_requestdata_fail_str));
						}
					}else{
						Utils.showErrorMsg(RegisterActivity.this, getResources().getString(R.string.activity_register_requestdata_fail_str));
					}
					// The dialog is dismissed after every outcome, including success.
					loadingDialogDismiss();
				}
			}, mobile, code, password,""+mobile);
		}else{
			Utils.showErrorMsg(this, getResources().getString(R.string.activity_login_noinputtel_str));
		}
		
	}
	
	/**
	 * 本地验证
	 * return true 验证通过
	 * */
	private boolean verificationData(){
		// The checks run in order, and the first one that fails shows its message and leaves
		// passed false; for example, a 5-character password fails at the length check before the
		// two passwords are compared.
		boolean passed = false;
		String mobile = phoneEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		String comfirmPassword = confirmPasswordEdit.getText().toString();
		String verifyCode = verifyEdit.getText().toString();
		if(mobile.length() != 11 || !Utils.patternMatcher(regEx, mobile)){
			Utils.showErrorMsg(this, getResources().getString(R.string.activity_login_noinputtel_str));
		}else if (password.length() < 6) {
			Utils.showErrorMsg(this, getResources().getString(R.string.password_norule_startstr));
		}else if (comfirmPassword.length() < 6) {
			Utils.showErrorMsg(this, getResources().getString(R.string.password_querennorule_startstr));
		}else if (!password.equals(comfirmPassword)) {
			Utils.showErrorMsg(this, getResources().getString(R.string.password_notong_startstr));
		}else if (verifyCode.length() < 1) {
			Utils.showErrorMsg(this, getResources().getString(R.string.verificationcode_noinput_str));
		}else if(!verifyCode.equals(verify_code)){
			Utils.showErrorMsg(this, getResources().getString(R.string.verificationcode_nocorrect_str));
		}else{
			passed = true;
		}
		return passed;
	}
	
	/**
	 * The url argument is ignored, and a tap on the span opens PrivacyPolicyActivity.
	 */
	private class MyURLSpan extends ClickableSpan{
		
		MyURLSpan(String url){
			
		}
		
		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(RegisterActivity.this, PrivacyPolicyActivity.class);
			RegisterActivity.this.startActivity(intent);
			
		}
		
	}
	
	
	

}
