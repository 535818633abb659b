/*
 * Shows the privacy policy screen, setting the shared header's title and leaving its right button
 * blank. Only the left header button has a click listener, and tapping it closes the screen.
 * RegisterActivity opens this screen from the clickable span in its notice text.
 */
package com.cynelia.rwb.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cynelia.rwb.R;

public class PrivacyPolicyActivity extends BaseActivity implements View.OnClickListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacypolicy);
		initView();
		initData();
		initListener();
	}
	
	@Override
	public void initView() {
		leftImgBtn = (ImageButton) findViewById(R.id.headerlayout_leftbtn);
		titleTextView = (TextView) findViewById(R.id.headerlayout_title);
		rightBtn = (Button) findViewById(R.id.headerlayout_rightbtn);
	}

	@Override
	public void initData() {
		titleTextView.setText(R.string.activity_privacypolicy_title_str);
		// The right button gets a single space so that it shows no visible label, and no listener
		// is attached to it.
		rightBtn.setText(" ");
	}

	@Override
	public void initListener() {
		leftImgBtn.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headerlayout_leftbtn:
			finish();
			break;
		}

	}

	

}
