/*
 * Lets a signed-in user change the password. The OK button runs isRight, which checks the three
 * input fields in order and stops at the first problem with a message. Only when every check
 * passes are the old and new passwords sent through the setting logic manager. That manager parses
 * the server reply and calls back success or failure, and either outcome is shown as a message.
 * The header's left button closes the screen.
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
 * 账户设置：修改密码
 *
 */
public class PassWordEditActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText oldPwdEdit = null;			//原密码密码框
	private EditText newPwdEdit = null;
	private EditText confirmPwdEdit = null;
	private Button querenBtn = null;
	private Button spPwdBtn = null;
	
	private SettingLogicManager settingLogic = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passwordedit);
		
		// initView must come first, because initData and initListener use the views it assigns,
		// including the header fields inherited from BaseActivity.
		initView();
		initData();
		initListener();
	}
	
	@Override
	public void initView() {
		leftImgBtn = (ImageButton) findViewById(R.id.headerlayout_leftbtn);
		titleTextView = (TextView) findViewById(R.id.headerlayout_title);
		rightBtn = (Button) findViewById(R.id.headerlayout_rightbtn);
		
		oldPwdEdit = (EditText) findViewById(R.id.activity_passwordedit_oldpwd_edit);
		newPwdEdit = (EditText) findViewById(R.id.activity_passwordedit_newpwd_edit);
		confirmPwdEdit = (EditText) findViewById(R.id.activity_passwordedit_confirmpwd_edit);
		querenBtn = (Button) findViewById(R.id.activity_passwordedit_ok_btn);
		spPwdBtn = (Button) findViewById(R.id.activity_passwordedit_settingsjjs_btn);
		spPwdBtn.setVisibility(View.GONE);
	}

	@Override
	public void initData() {
		leftImgBtn.setBackgroundResource(R.drawable.back_btn);
		// A single space leaves the header's right button blank; no listener is attached to it.
		rightBtn.setText(" ");
		titleTextView.setText(R.string.activity_changepwd_title_str);
		settingLogic = new SettingLogicManager(this);
	}

	@Override
	public void initListener() {
		leftImgBtn.setOnClickListener(this);
		querenBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
			case R.id.headerlayout_leftbtn:
					finish();
				break;
				
			case R.id.activity_passwordedit_ok_btn:
					if (isRight()) {
						// The confirm field is not sent; isRight has already ensured it equals the
						// new password.
						String oldPwd = oldPwdEdit.getText().toString();
						String newPwd = newPwdEdit.getText().toString();
						sumbit(oldPwd, newPwd);
					}
				break;
			default:
				break;
		}
	}

	/**
	 * A successful or refused response shows a message. The screen is not closed afterwards, so the
	 * user returns by the back button.
	 */
	private void sumbit(String oldPwd, String newPwd) {
		// resetPassword runs the request and hands back the raw response string. responseResult
		// then routes it to the callbacks below, and only success and failure show anything here.
		settingLogic.resetPassword(new McRwbRequestPostTask.McRwbRequestTaskListener() {
			@Override
			public void result(String result) {
				settingLogic.responseResult(result, new BaseLogic.ParseResponseResultListener() {
					
					@Override
					public void resultSuccess(JSONObject data) {
						Utils.showErrorMsg(PassWordEditActivity.this, "修改密码成功！");
					}
					
					@Override
					public void resultPaginatedSuccess(JSONObject data) {
						
					}
					
					@Override
					public void resultNull() {
						
					}
					
					@Override
					public void resultFail(String error_code, String error_desc) {
						Utils.showErrorMsg(PassWordEditActivity.this, error_desc);
					}
				});
			}
		}, oldPwd, newPwd);
	}

	/**
	 * Returns true only when the old, new and confirm passwords are each non-empty and at least
	 * six characters long, and the last two are equal. Checks run in field order, so only the
	 * first failing rule is reported. Example: an old password of "abc" yields the too-short
	 * message, and the new fields are never read.
	 */
	private boolean isRight() {
		boolean flag = false;
		String oldPwd = oldPwdEdit.getText().toString();
		if (TextUtils.isEmpty(oldPwd)) {
			Utils.showErrorMsg(this, "没有输入原始密码");
		} else if (oldPwd.length() < 6) {
			Utils.showErrorMsg(this, "密码太短");
		} else {
			
			String newPwd = newPwdEdit.getText().toString();
			if (TextUtils.isEmpty(newPwd)) {
				Utils.showErrorMsg(this, "没有输入新密码");
			} else if (newPwd.length() < 6) {
				Utils.showErrorMsg(this, "新密码太短");
			} else {
				String confirmPwd = confirmPwdEdit.getText().toString();
				if (TextUtils.isEmpty(confirmPwd)) {
					Utils.showErrorMsg(this, "没有输入确认密码");
				} else if (confirmPwd.length() < 6) {
					Utils.showErrorMsg(this, "确认密码太短");
				} else if (!newPwd.equals(confirmPwd)) {
					Utils.showErrorMsg(this, "两次输入的密码不相同");
				} else {
					flag = true;
				}
			}
		}
		return flag;
	}
}
