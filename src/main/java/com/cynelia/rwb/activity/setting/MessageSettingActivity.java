/*
 * Settings screen for three message switches: notification, sound and vibrate. Each switch is a
 * row with an open image and a close image, and the boolean stored for its key in PreManager
 * decides which one is visible. On load all three are drawn from storage. Tapping a row flips its
 * stored value and redraws that row from storage again.
 */
package com.cynelia.rwb.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynelia.rwb.R;
import com.cynelia.rwb.activity.BaseActivity;
import com.cynelia.rwb.net.mananger.PreManager;

/**
 * 消息设置界面：新消息通知、声音、震动开关
 */
public class MessageSettingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * These keys go to PreManager and name the stored settings, so changing one makes the screen
	 * read and write a different stored value.
	 */
	public static final String MSGNOTIFICATION = "msg_notification";
	public static final String MSGSOUND = "msg_sound";
	public static final String MSGVIBRATE = "msg_vibrate";

	private PreManager preManager = null;

	private RelativeLayout notificationLayout = null;
	private RelativeLayout soundLayout = null;
	private RelativeLayout vibrateLayout = null;

	private ImageView notificationOpenImg = null;
	private ImageView notificationCloseImg = null;
	private ImageView soundOpenImg = null;
	private ImageView soundCloseImg = null;
	private ImageView vibrateOpenImg = null;
	private ImageView vibrateCloseImg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagesetting);
		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		leftImgBtn = (ImageButton) findViewById(R.id.headerlayout_leftimgbtn);
		titleTextView = (TextView) findViewById(R.id.headerlayout_img_title);

		notificationLayout = (RelativeLayout) findViewById(R.id.rl_switch_notification);
		soundLayout = (RelativeLayout) findViewById(R.id.rl_switch_sound);
		vibrateLayout = (RelativeLayout) findViewById(R.id.rl_switch_vibrate);

		notificationOpenImg = (ImageView) findViewById(R.id.iv_switch_open_notification);
		notificationCloseImg = (ImageView) findViewById(R.id.iv_switch_close_notification);
		soundOpenImg = (ImageView) findViewById(R.id.iv_switch_open_sound);
		soundCloseImg = (ImageView) findViewById(R.id.iv_switch_close_sound);
		vibrateOpenImg = (ImageView) findViewById(R.id.iv_switch_open_vibrate);
		vibrateCloseImg = (ImageView) findViewById(R.id.iv_switch_close_vibrate);
	}

	@Override
	public void initData() {
		leftImgBtn.setBackgroundResource(R.drawable.back_btn);
		titleTextView.setText(R.string.activity_messagesetting_ok_str);

		// Must exist before the showSwitch calls below, each of which reads its switch from it.
		preManager = new PreManager(this);
		showSwitch(MSGNOTIFICATION, notificationOpenImg, notificationCloseImg);
		showSwitch(MSGSOUND, soundOpenImg, soundCloseImg);
		showSwitch(MSGVIBRATE, vibrateOpenImg, vibrateCloseImg);
	}

	@Override
	public void initListener() {
		leftImgBtn.setOnClickListener(this);
		notificationLayout.setOnClickListener(this);
		soundLayout.setOnClickListener(this);
		vibrateLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headerlayout_leftimgbtn:
			finish();
			break;
		case R.id.rl_switch_notification:
			changeSwitch(MSGNOTIFICATION, notificationOpenImg, notificationCloseImg);
			break;
		case R.id.rl_switch_sound:
			changeSwitch(MSGSOUND, soundOpenImg, soundCloseImg);
			break;
		case R.id.rl_switch_vibrate:
			changeSwitch(MSGVIBRATE, vibrateOpenImg, vibrateCloseImg);
			break;
		default:
			break;
		}
	}

	/**
	 * 切换开关并保存
	 */
	private void changeSwitch(String key, ImageView openImg, ImageView closeImg) {
		// Reads the current value and stores its opposite, then redraws from storage, so the image
		// shows what was saved rather than a local flag.
		preManager.setMsgSetting(key, !preManager.getMsgSetting(key));
		showSwitch(key, openImg, closeImg);
	}

	/**
	 * Used both at load and after each toggle, so the images on this screen are always drawn from
	 * the value in PreManager.
	 */
	private void showSwitch(String key, ImageView openImg, ImageView closeImg) {
		boolean open = preManager.getMsgSetting(key);
		// Exactly one of the two images is visible. INVISIBLE keeps each image's space, so the row
		// layout does not shift when the switch is toggled.
		openImg.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
		closeImg.setVisibility(open ? View.INVISIBLE : View.VISIBLE);
	}
}
