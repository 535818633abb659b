/*
 * Hosts the settings menu: each row opens its own screen, one row opens the official website in an
 * external viewer, and the logout button ends the session. A red dot beside the system-message row
 * reflects the unread count kept in preferences. It is refreshed on every resume, so it updates
 * after the user returns from the message screen. The dot's margins derive from half the screen
 * width, measured in onCreate before the views are set up. Logout clears stored preferences and
 * reports RESULT_OK to the caller before closing.
 */
package com.cynelia.rwb.activity.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.cynelia.rwb.R;
import com.cynelia.rwb.activity.BaseActivity;
import com.cynelia.rwb.activity.GuildActivity;
import com.cynelia.rwb.net.mananger.LoginLogic;
import com.cynelia.rwb.net.mananger.PreManager;

/**
 * 设置界面
 *
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private TextView pwdSettingTextView = null;
	private TextView msgSettingTextView = null;
	private TextView syncSettingTextView = null;
	private TextView jcpbSettingTextView = null;
	private TextView updateSettingTextView = null;
	private TextView feedbackSettingTextView = null;
	private TextView sysMsgTextView = null;
	private TextView logoutTextView = null;
	private Button logoutBtn = null;
	private ImageView redImageView = null;
	/**
	 * Half the screen width in pixels; 480 is used only until onCreate measures the display, which
	 * happens before initView reads it.
	 */
	private int widthPx = 480;
	/**
	 * Created before setContentView because onResume, which reads the unread count from it, runs
	 * after onCreate.
	 */
	private PreManager pre = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		pre = new PreManager(this);
		
		setContentView(R.layout.activity_setting);
		
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm); 
        int screenWidth = dm.widthPixels;
        // Integer division: a 1080-pixel screen gives 540, and a 721-pixel one gives 360.
        widthPx = screenWidth/2;
        
		initView();
		initData();
		initListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Any positive count shows the dot; zero hides it with INVISIBLE, which keeps its space in
		// the layout.
		if (pre.getSystemNewMsgNum() > 0) {
			redImageView.setVisibility(View.VISIBLE);
		} else {
			redImageView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void initView() {
		leftImgBtn = (ImageButton) findViewById(R.id.headerlayout_leftimgbtn);
		titleTextView = (TextView) findViewById(R.id.headerlayout_img_title);
		rightImgBtn = (ImageButton) findViewById(R.id.headerlayout_rightimgbtn);
		
		pwdSettingTextView = (TextView) findViewById(R.id.activity_setting_pwdsetting);			//密码设置
		msgSettingTextView = (TextView) findViewById(R.id.activity_setting_msgsetting);			//消息设置
		syncSettingTextView = (TextView) findViewById(R.id.activity_setting_syncsetting);		//同步设置
		jcpbSettingTextView = (TextView) findViewById(R.id.activity_setting_jcpbsetting);		//解除屏蔽
		updateSettingTextView = (TextView) findViewById(R.id.activity_setting_updatesetting);	//使用帮助
		feedbackSettingTextView = (TextView) findViewById(R.id.activity_setting_feedbacksetting);	//用户反馈
		sysMsgTextView = (TextView) findViewById(R.id.activity_setting_sysmsgsetting);			//系统消息
		logoutTextView = (TextView) findViewById(R.id.activity_setting_logoutsetting);			//官网
		logoutBtn = (Button) findViewById(R.id.activity_setting_loginout_btn);
		
		redImageView = (ImageView) findViewById(R.id.activity_setting_redpaint_img);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) redImageView.getLayoutParams();
		// The top margin is a tenth and the right margin a quarter of widthPx: on a
		// 1080-pixel-wide screen widthPx is 540, giving 54 and 135 pixels.
		params.setMargins(0, (int) (widthPx * 0.1f), (int) (widthPx * 0.25f), 0);
		redImageView.setLayoutParams(params);
	}

	@Override
	public void initData() {
		leftImgBtn.setBackgroundResource(R.drawable.back_btn);
		// Clears the right header button's image.
		rightImgBtn.setImageBitmap(null);
		titleTextView.setText(R.string.activity_setting_title_str);
	}
	
	@Override
	public void initListener() {
		leftImgBtn.setOnClickListener(this);
		pwdSettingTextView.setOnClickListener(this);
		msgSettingTextView.setOnClickListener(this);
		syncSettingTextView.setOnClickListener(this);
		jcpbSettingTextView.setOnClickListener(this);
		updateSettingTextView.setOnClickListener(this);
		feedbackSettingTextView.setOnClickListener(this);
		sysMsgTextView.setOnClickListener(this);
		logoutTextView.setOnClickListener(this);
		logoutBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.headerlayout_leftimgbtn:									//返回按钮
					finish();
				break;
				
			case R.id.activity_setting_pwdsetting:								//密码设置
					Intent pwdintent = new Intent(this, PassWordEditActivity.class);
					startActivity(pwdintent);
				break;
				
			case R.id.activity_setting_msgsetting:								//消息设置
					Intent msgintent = new Intent(this, MessageSettingActivity.class);
					startActivity(msgintent);
				break;
				
			case R.id.activity_setting_syncsetting:								//同步设置
					Intent syncintent = new Intent(this, SyncMessageActivity.class);
					startActivity(syncintent);
				break;
				
			case R.id.activity_setting_jcpbsetting:								//解除屏蔽
					Intent jcpbintent = new Intent(this, RemoveShieldActivity.class);
					startActivity(jcpbintent);
				break;
				
			case R.id.activity_setting_updatesetting://辅导信息
					Intent usehelp = new Intent(this, UseHelpActivity.class);
					startActivity(usehelp);
				break;
				
			case R.id.activity_setting_feedbacksetting:							//反馈信息
					Intent feedbackintent = new Intent(this, UserFeedBackActivity.class);
					startActivity(feedbackintent);
				break;
				
			case R.id.activity_setting_sysmsgsetting:							//系统消息
					Intent sysmsgintent = new Intent(this, SystemMessageActivity.class);
					startActivity(sysmsgintent);
				break;
				
			case R.id.activity_setting_logoutsetting:							//网页版登录官网
					// Handled by whichever installed app accepts web URIs for ACTION_VIEW.
					Intent siteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.official-site.example"));
					startActivity(siteIntent);
				break;
				
			case R.id.activity_setting_loginout_btn:							//退出当前用户
					logout();
				break;
				
			case R.id.headerlayout_rightimgbtn:								//设指南
				Intent intent = new Intent(this, GuildActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}

	}

	/**
	 * Ends the session in three steps. The server logout request is sent with a null listener, so
	 * no reply is awaited. The chat SDK session is then closed, and all stored preferences are
	 * cleared. Setting RESULT_OK before finish lets a caller that started this screen for a result
	 * react to the logout.
	 */
	private void logout() {
		new LoginLogic(this).requestLogout(null);
	
		EMChatManager.getInstance().logout();		//退出环信中的登录
		
    	PreManager pre = new PreManager(this);
    	pre.clear();
    	
		setResult(RESULT_OK);
		finish();
	}
}
