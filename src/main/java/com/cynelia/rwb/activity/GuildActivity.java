/*
 * Guide screen that pages through five full-screen images in a ViewPager, backed by a fixed list
 * of GuildFragment instances. The header bar is hidden unless the launching intent sets "isGuilde"
 * to false, which shows a back button that closes the screen. Tapping the last page, through its
 * listener or the default branch of onClick, opens LoginActivity and finishes. The isClick flag
 * allows only one such launch until the screen resumes again.
 */
package com.cynelia.rwb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynelia.rwb.R;
import com.cynelia.rwb.fragment.GuildFragment;

import java.util.ArrayList;

/**
 * 引导页 
 */
public class GuildActivity extends   BaseActivity implements View.OnClickListener{
	
	private ViewPager viewPager;
	private ArrayList<Fragment> fragmentList;
	
	
	private RelativeLayout headLayout = null;
	
	private boolean isGuilde = true;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guild);
		initView();
		initData();
		initListener();
	}
	
	@Override
	public void initView() {
		headLayout = (RelativeLayout)findViewById(R.id.activity_guild_head_layout);
		leftImgBtn = (ImageButton)findViewById(R.id.headerlayout_leftbtn);
		titleTextView = (TextView)findViewById(R.id.headerlayout_title);
		rightBtn = (Button)findViewById(R.id.headerlayout_rightbtn);
		viewPager = (ViewPager)findViewById(R.id.activity_guild_viewpage);
	}
	@Override
	public void initData() {
		leftImgBtn.setBackgroundResource(R.drawable.back_btn);
		rightBtn.setText(" ");
		titleTextView.setText(R.string.activity_guild_title_str);
		
		
		fragmentList = new ArrayList<Fragment>();

		GuildFragment one = GuildFragment.newInstance(R.drawable.guild1,R.layout.guildfragment_layout,false,null);
		GuildFragment two = GuildFragment.newInstance(R.drawable.guild2,R.layout.guildfragment_layout,false,null);
		GuildFragment three = GuildFragment.newInstance(R.drawable.guild3,R.layout.guildfragment_layout,false,null);
		// Pages appear in the order they are added below: guild1, guild2, guild3, guild6, then
		// guild5. Only guild5, the last page, gets a click listener.
		GuildFragment six = GuildFragment.newInstance(R.drawable.guild6,R.layout.guildfragment_layout,false,null);
		GuildFragment five  = GuildFragment.newInstance(R.drawable.guild5,R.layout.guildfragment_layout,false,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guards against a double tap starting LoginActivity twice before finish takes
				// effect.
				if(!isClick){
					isClick = true;
					Intent intent = new Intent(GuildActivity.this,LoginActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
		fragmentList.add(one);
		fragmentList.add(two);
		fragmentList.add(three);
		fragmentList.add(six);
		fragmentList.add(five);
		
		// A missing extra defaults to true and hides the header; only an explicit false leaves it
		// visible.
		isGuilde = getIntent().getBooleanExtra("isGuilde", true);
		if(isGuilde)
			headLayout.setVisibility(View.GONE);
		
		
		// The adapter hands back the prebuilt fragments by position, so getCount is the list size,
		// which is five here.
		viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),fragmentList));
		viewPager.setCurrentItem(0);
	}
	
	@Override
	public void initListener() {
		leftImgBtn.setOnClickListener(this);
	}

	
	
	private boolean isClick = false;
	
	/**
	 * viewPager  适配器
	 */
	private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		
		ArrayList<Fragment> list;

		public MyFragmentPagerAdapter(FragmentManager fm,ArrayList<Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

	}
	
	
	
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.headerlayout_leftbtn:
			finish();
			break;
		case R.id.headerlayout_rightimgbtn:
			Intent intent = new Intent(this,ContactlistActivity.class);
			startActivity(intent);
			break;
		default:
			// 系统重建的最后一页：点击进登录页
			if(!isClick){
				isClick = true;
				startActivity(new Intent(this,LoginActivity.class));
				finish();
			}
			break;
		}
	}

	 @Override
     protected void onResume() {
             super.onResume();
             // Resetting the flag lets the last-page tap work again when the user returns to this
             // screen.
             isClick = false;
     }
	
	
	
}
