/*
 * Lifts a block on a friend identified by mobile number. The header's right button validates the
 * typed number and, if it passes, sends it through the setting logic manager while a loading
 * dialog is shown. The dialog closes when the response arrives, and a success reply shows a
 * confirmation message.
 */
package com.cynelia.rwb.activity.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cynelia.rwb.R;
import com.cynelia.rwb.activity.BaseActivity;
import com.cynelia.rwb.net.McRwbRequestPostTask;
import com.cynelia.rwb.net.mananger.BaseLogic;
import com.cynelia.rwb.net.mananger.SettingLogicManager;
import com.cynelia.rwb.utils.Utils;

import org.json.JSONObject;

/**
 * 账户设置：解除屏蔽
 *
 */
public class RemoveShieldActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Requires a leading 1, at least one digit from 3 to 8, then nine more digits. With the
	 * eleven-character check in removeShieldFriend, "13812345678" passes and "12812345678" fails
	 * on its second digit.
	 */
	private String regEx = "^[1][3-8]+\\d{9}";		//手机号码
	
	private EditText mobileEdit = null;
	private SettingLogicManager settingLogicMananger = null;
	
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
		titleTextView.setText(R.string.activity_removeshield_title_str);
		settingLogicMananger = new SettingLogicManager(this);
		// The dialog is created here so that loadingDialogShow in removeShieldFriend has one to
		// show.
		loadingDialog = new LoadingProgressDialog(this, R.style.MyDialog);
	}

	@Override
	public void initListener() {
		leftImgBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.headerlayout_leftbtn:
					finish();		
				break;
				
			case R.id.headerlayout_rightbtn:			//解除对方的屏蔽设置
					removeShieldFriend();
				break;
			default:
				break;
		}

	}

	private void removeShieldFriend() {
		String mobileStr = mobileEdit.getText().toString();
		if (TextUtils.isEmpty(mobileStr)) {
			Utils.showErrorMsg(this, "请输入解除屏蔽的好友的手机号码");
		} else if (mobileStr.length() == 11 && Utils.patternMatcher(regEx, mobileStr)) {
			loadingDialogShow();
			settingLogicMananger.editFriend(new McRwbRequestPostTask.McRwbRequestTaskListener() {
				
				@Override
				public void result(String result) {
					// Dismissed before parsing, so the dialog closes whatever the reply holds.
					loadingDialogDismiss();
					settingLogicMananger.responseResult(result, new BaseLogic.ParseResponseResultListener() {
						
						@Override
						public void resultSuccess(JSONObject data) {
							Utils.showErrorMsg(RemoveShieldActivity.this, "成功解除屏蔽的好友");
						}
						
						@Override
						public void resultPaginatedSuccess(JSONObject data) {
							
						}
						
						@Override
						public void resultNull() {
							
						}
						
						@Override
						public void resultFail(String error_code, String error_desc) {
							
						}
					});
				}

			}, mobileStr, null, "2");
		} else {
			Utils.showErrorMsg(this, getResources().getString(R.string.activity_login_noinputtel_str));
		}
	}
}
