/*
 * Asks for a mobile number and checks it against an 11-character length and a pattern. If both
 * pass, it opens ChatActivity with the number as the "phone" extra and closes itself; otherwise it
 * shows an error.
 */
package com.cynelia.rwb.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cynelia.rwb.R;
import com.cynelia.rwb.activity.BaseActivity;
import com.cynelia.rwb.utils.Utils;

public class SendPhoneNumberActivity extends BaseActivity implements View.OnClickListener {

	// 手机号码    
    private EditText mobileEdit = null;
    
    /**
     * The pattern is a leading 1, one or more digits from 3 to 8, then nine digits. Combined with
     * the 11-character check, the middle part can only be one digit; for example, "13812345678"
     * passes.
     */
    private String regEx = "^[1][3-8]+\\d{9}";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_removeshield);
		initView();
		initData();
		initListener();
	}
	
	@Override
	public void initView() {
		leftImgBtn = (ImageButton) findViewById(R.id.headerlayout_leftbtn);
		titleTextView = (TextView) findViewById(R.id.headerlayout_title);
		rightBtn = (Button) findViewById(R.id.headerlayout_rightbtn);
		mobileEdit = (EditText) findViewById(R.id.activity_removeshield_mobile_textview);
		
	}

	@Override
	public void initData() {
		leftImgBtn.setBackgroundResource(R.drawable.back_btn);
		rightBtn.setText(R.string.activity_removeshield_ok_str);
		titleTextView.setText(R.string.activity_sendphonenumber_title_str);
		
		loadingDialog = new LoadingProgressDialog(this,R.style.MyDialog);
	}

	@Override
	public void initListener() {
		leftImgBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.headerlayout_leftbtn:
			finish();
			break;
		case R.id.headerlayout_rightbtn:
			//确定按钮
			sendPhoneNumber();
			break;
		}
	}

	/**
	 * An empty field gets its own prompt. A valid number finishes this screen after starting the
	 * chat, so pressing back from the chat skips this screen.
	 */
	private void sendPhoneNumber(){
		String mobileStr = mobileEdit.getText().toString();
		if(TextUtils.isEmpty(mobileStr)){
			Utils.showErrorMsg(this, "请输入手机号码");
		}else{
			if(mobileStr.length()==11&&Utils.patternMatcher(regEx, mobileStr)){
				Intent intent = new Intent(SendPhoneNumberActivity.this, ChatActivity.class);
	            intent.putExtra("phone", mobileStr);
	            startActivity(intent);
	            finish();
			}else{
				Utils.showErrorMsg(this, getResources().getString(
	                    R.string.activity_login_noinputtel_str));
			}
		}
		
	}
	
}
