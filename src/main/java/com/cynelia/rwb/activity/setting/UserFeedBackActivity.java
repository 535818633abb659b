/*
 * Lets the user send feedback text. Pressing submit with an empty box shows an error and sends
 * nothing; otherwise the loading dialog shows while userFeedback posts the text. The reply goes
 * through responseResult: success thanks the user and closes the screen, while a null or failed
 * reply shows a busy message and keeps the screen open with the text intact.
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
 * 用户反馈界面
 */
public class UserFeedBackActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText feedBackEdit = null;
	private Button submitBtn = null;

	private SettingLogicManager setLogicManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userfeedback);

		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {

		leftImgBtn = (ImageButton) findViewById(R.id.headerlayout_leftbtn);
		titleTextView = (TextView) findViewById(R.id.headerlayout_title);
		rightBtn = (Button) findViewById(R.id.headerlayout_rightbtn);

		feedBackEdit = (EditText) findViewById(R.id.activity_userfeedback_content_edit);
		submitBtn = (Button) findViewById(R.id.activity_userfeedback_ok_btn);

	}

	@Override
	public void initData() {

		leftImgBtn.setBackgroundResource(R.drawable.back_btn);
		// The right header button gets blank text and no listener in initListener, so clicking it
		// does nothing.
		rightBtn.setText(" ");
		titleTextView.setText(R.string.activity_userfeedback_title_str);

		setLogicManager = new SettingLogicManager(this);

		// Must exist before submit calls loadingDialogShow.
		loadingDialog = new BaseActivity.LoadingProgressDialog(this,
				R.style.MyDialog);

	}

	@Override
	public void initListener() {
		leftImgBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.headerlayout_leftbtn:
			finish();
			break;
		case R.id.activity_userfeedback_ok_btn:
			submit();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交反馈
	 */
	private void submit() {

		String content = feedBackEdit.getText().toString();
		// TextUtils.isEmpty is true only for an empty string, so text made of spaces, such as "
		// ", passes and is sent.
		if (TextUtils.isEmpty(content)) {
			Utils.showErrorMsg(this, "反馈问题不能为空！！");
		} else {

			loadingDialogShow();
			setLogicManager.userFeedback(new McRwbRequestPostTask.McRwbRequestTaskListener() {

				@Override
				public void result(String result) {

					// Dismissed before parsing so the dialog closes on every outcome.
					loadingDialogDismiss();
					setLogicManager.responseResult(result,
							new BaseLogic.ParseResponseResultListener() {

								@Override
								public void resultSuccess(JSONObject data) {

									Utils.showErrorMsg(
											UserFeedBackActivity.this, "谢谢您的反馈");
									// Closes the screen right after the thank-you message, so the
									// sent text is not kept.
									finish();

								}

								@Override
								public void resultPaginatedSuccess(JSONObject data) {

								}

								@Override
								public void resultNull() {
									// The text box keeps its contents, so pressing submit again
									// resends the same text.
									Utils.showErrorMsg(
											UserFeedBackActivity.this,
											"抱歉，服务器繁忙，请稍后重试...");
								}

								@Override
								public void resultFail(String error_code,
										String error_desc) {
									// The error code and description are not shown; the user sees
									// the same busy message as for a null reply.
									Utils.showErrorMsg(
											UserFeedBackActivity.this,
											"抱歉，服务器繁忙，请稍后重试...");

								}
							});
				}
			}, content);

		}

	}

}
