/*
 * Shows the popularity-level explanation screen, and a tap on its image closes it. All setup
 * happens in onCreate; the base class's init hooks are left empty.
 */
package com.cynelia.rwb.activity.moods;

import android.os.Bundle;
import android.view.View;

import com.cynelia.rwb.R;
import com.cynelia.rwb.activity.BaseActivity;

/***
 *人气等级说明
 */
public class MoodsLevelIntroductionActivityy extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moodslevelintroduction);
		findViewById(R.id.activity_moodslevel_img).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	@Override
	public void initView() {
	}

	@Override
	public void initData() {
	}

	@Override
	public void initListener() {
	}
}
