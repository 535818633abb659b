/*
 * Shows the member contacts saved locally by ContactLogicManager, each with its popularity score
 * and the score the user gave them. Tapping a row opens ChatActivity by mobile number, and tapping
 * a row's rating text opens MoodsGradeActivity for a result. grade remembers the contact being
 * rated, and onActivityResult parses the returned user info, saves it through MoodsLogicManager
 * and writes it into that same bean, so the list redraws without reloading. The header buttons
 * open the send-number and ShuDong screens.
 */
package com.cynelia.rwb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cynelia.rwb.R;
import com.cynelia.rwb.activity.chat.ChatActivity;
import com.cynelia.rwb.activity.chat.SendPhoneNumberActivity;
import com.cynelia.rwb.activity.moods.MoodsGradeActivity;
import com.cynelia.rwb.bean.ContactBean;
import com.cynelia.rwb.net.bean.MemberRateBean;
import com.cynelia.rwb.net.mananger.ContactLogicManager;
import com.cynelia.rwb.net.mananger.MoodsLogicManager;
import com.cynelia.rwb.net.mananger.PreManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的好友：手机通讯录中是会员的联系人及其人气评分；点一行发消息，点评分给他评分
 */
public class ContactlistActivity extends BaseActivity implements View.OnClickListener {

	/** 好友评分请求码 */
	private final int GRADEREQUESTCODE = 1;

	/**
	 * Used only in onActivityResult, to store a new rating locally.
	 */
	private MoodsLogicManager moodsLogicManager = null;

	private ListView mListView = null;
	private ContactAdapter adapter = null;
	/**
	 * Backs both the adapter and the row click handler, so a ListView position indexes straight
	 * into this list.
	 */
	private List<ContactBean> dataList = null;

	private TextView sendNumTextView = null;
	private TextView myShuDongTextView = null;

	/** 正在评分的联系人 */
	private ContactBean gradeContact = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactlist);
		// initView must run first, because initData and initListener use the views it looks up.
		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		leftImgBtn = (ImageButton) findViewById(R.id.headerlayout_leftimgbtn);
		titleTextView = (TextView) findViewById(R.id.headerlayout_img_title);

		sendNumTextView = (TextView) findViewById(R.id.activity_contact_head_sendnum);
		myShuDongTextView = (TextView) findViewById(R.id.activity_contact_head_myshudong);
		mListView = (ListView) findViewById(R.id.list);
		mListView.setEmptyView(findViewById(android.R.id.empty));
	}

	@Override
	public void initData() {
		leftImgBtn.setBackgroundResource(R.drawable.back_btn);
		titleTextView.setText(R.string.activity_home_myfriends_str);
		moodsLogicManager = new MoodsLogicManager(this);
		// 看过好友列表，首页的新增好友角标清零
		new PreManager(this).setContantsNum(0);

		// 首页读取手机通讯录并向服务器查询后保存的好友（是会员的联系人）及其评分
		dataList = new ContactLogicManager(this).getRwbContactsList();
		// The adapter reads dataList directly, so the list must be loaded before the adapter is
		// attached.
		adapter = new ContactAdapter();
		mListView.setAdapter(adapter);
	}

	@Override
	public void initListener() {
		leftImgBtn.setOnClickListener(this);
		sendNumTextView.setOnClickListener(this);
		myShuDongTextView.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 给好友发消息
				Intent intent = new Intent(ContactlistActivity.this, ChatActivity.class);
				// The chat screen receives only the phone number and asks the server for the group
				// itself.
				intent.putExtra("phone", dataList.get(position).getMobile());
				startActivity(intent);
			}
		});
	}

	/**
	 * 给好友评分（点行里的评分）
	 */
	private void grade(ContactBean contact) {
		// Kept so onActivityResult can update this contact's bean in place once the grading screen
		// returns.
		gradeContact = contact;
		Intent intent = new Intent(this, MoodsGradeActivity.class);
		intent.putExtra("ContactBean", gradeContact);
		startActivityForResult(intent, GRADEREQUESTCODE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headerlayout_leftimgbtn:
			finish();
			break;
		case R.id.activity_contact_head_sendnum:
			startActivity(new Intent(this, SendPhoneNumberActivity.class));
			break;
		case R.id.activity_contact_head_myshudong:
			startActivity(new Intent(this, ShuDongActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful grading result that carries data is handled; a cancelled result, or
		// one with no stored contact, leaves the list unchanged.
		if (requestCode == GRADEREQUESTCODE && resultCode == RESULT_OK && data != null && gradeContact != null) {
			// "data" 为评分接口返回的 data：{"server_user_info":{...}}
			try {
				JSONObject info = new JSONObject(data.getStringExtra("data")).optJSONObject("server_user_info");
				if (info != null) {
					MemberRateBean rateBean = ContactLogicManager.parseRateBean(info);
					// The new rating goes both to local storage and into the bean the row shows;
					// notifyDataSetChanged then redraws every row from the updated beans.
					moodsLogicManager.saveMemberRateByMobile(rateBean);
					gradeContact.setRateBean(rateBean);
					adapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				// A malformed result string is only logged, and the row keeps its old score.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 好友列表 adapter
	 */
	private class ContactAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holderView = null;
			if (convertView == null) {
				holderView = new HolderView();
				convertView = getLayoutInflater().inflate(R.layout.row_contact, null);
				holderView.name = (TextView) convertView.findViewById(R.id.name);
				holderView.rateNum = (TextView) convertView.findViewById(R.id.haoYouPingFenShu);
				holderView.isPingFen = (TextView) convertView.findViewById(R.id.tv_isPingFen);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}

			final ContactBean bean = dataList.get(position);
			holderView.name.setText(bean.getUser_name());
			// 好友的人气指数，和我给他的评分（my_rate_num 为 "0" 或 "" 表示还未评分）
			MemberRateBean rateBean = bean.getRateBean();
			// 人气指数只显示整数部分，与评分页一致
			int rateNum = 0;
			try {
				// The cast truncates toward zero, so "87.6" shows as 87. A null or non-numeric
				// rate_num throws inside the try and is swallowed, leaving 0.
				rateNum = (int) Double.parseDouble(rateBean.getRate_num());
			} catch (Exception e) {
			}
			holderView.rateNum.setText(String.valueOf(rateNum));
			// A score counts as given only if it is neither "0" nor empty or null. For example,
			// "4" shows tv_is_pingfen with 4 filled in, while "0" or "" shows tv_isno_pingfen.
			boolean rated = !"0".equals(rateBean.getMy_rate_num()) && !TextUtils.isEmpty(rateBean.getMy_rate_num());
			holderView.isPingFen.setText(rated ? getString(R.string.tv_is_pingfen, rateBean.getMy_rate_num()) : getString(R.string.tv_isno_pingfen));
			// The listener is set again on every bind because rows are recycled. It captures this
			// position's bean, so a reused row rates the contact it now shows, not the one it
			// showed before.
			holderView.isPingFen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					grade(bean);
				}
			});
			return convertView;
		}

		private class HolderView {
			TextView name;
			TextView rateNum;
			TextView isPingFen;
		}
	}
}
