/*
 * Shows the help screen. onCreate sets the layout, then runs initView, initData and initListener
 * in that order. This fills a header with a back button and title, and a body with help text from
 * string resources; pressing the back button closes the screen.
 */
package com.cynelia.rwb.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cynelia.rwb.R;
import com.cynelia.rwb.activity.BaseActivity;

/**
 * 使用帮助界面
 */
public class UseHelpActivity extends BaseActivity implements View.OnClickListener {

	private TextView contentTextView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usehelp);
		// Must run first, because initData and initListener dereference the views it looks up;
		// calling them earlier would throw a NullPointerException.
		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		// leftImgBtn and titleTextView are not declared in this class, so they come from
		// BaseActivity; they are assigned here from the header layout.
		leftImgBtn = (ImageButton) findViewById(R.id.headerlayout_leftimgbtn);
		titleTextView = (TextView) findViewById(R.id.headerlayout_img_title);
		contentTextView = (TextView) findViewById(R.id.activity_userhelp_content_textview);
	}

	@Override
	public void initData() {
		leftImgBtn.setBackgroundResource(R.drawable.back_btn);
		titleTextView.setText(R.string.activity_usehelp_title_str);
		contentTextView.setText(R.string.usehelp_content_str);
	}

	@Override
	public void initListener() {
		leftImgBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back button gets a listener in initListener, so any other id falls through to
		// default and does nothing.
		case R.id.headerlayout_leftimgbtn:
			finish();
			break;
		default:
			break;
		}
	}
}
