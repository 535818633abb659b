/*
 * Shows the user's ShuDong messages. On open it clears the stored new-message count, then asks the
 * server for the message list once through SettingLogicManager. The reply goes through
 * responseResult, and only the success branch acts: parseJsonData turns each entry of message_list
 * into a LocalMessage, appends it to dataList and refreshes the adapter. Failure, empty and
 * paginated replies are ignored, which leaves the list empty.
 */
package com.cynelia.rwb.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynelia.rwb.R;
import com.cynelia.rwb.bean.LocalMessage;
import com.cynelia.rwb.net.McRwbRequestPostTask;
import com.cynelia.rwb.net.mananger.BaseLogic;
import com.cynelia.rwb.net.mananger.PreManager;
import com.cynelia.rwb.net.mananger.SettingLogicManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的树洞（畅所欲言）消息界面
 */
public class ShuDongActivity extends BaseActivity implements View.OnClickListener {

	private SettingLogicManager settingLogicMananger = null;

	private ListView mListView = null;
	private ShuDongAdapter adapter = null;

	private List<LocalMessage> dataList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_systemmessage);

		initView();
		initData();
		initListener();

		// Runs after initData because the request uses settingLogicMananger and the loading
		// dialog, and its result writes into dataList and adapter, all of which initData creates.
		getLocalMsg();
	}

	@Override
	public void initView() {
		leftImgBtn = (ImageButton) findViewById(R.id.headerlayout_leftimgbtn);
		titleTextView = (TextView) findViewById(R.id.headerlayout_img_title);

		mListView = (ListView) findViewById(R.id.activity_systemmessage_listview);
	}

	@Override
	public void initData() {
		// 打开即清空树洞新消息数
		new PreManager(this).setShuDongNewMsgNum(0);

		leftImgBtn.setBackgroundResource(R.drawable.back_btn);
		titleTextView.setText(R.string.activity_shudong_title_str);
		settingLogicMananger = new SettingLogicManager(this);
		// Created here so getLocalMsg can show it. getLocalMsg dismisses it as soon as any reply
		// arrives, before the reply is parsed.
		loadingDialog = new BaseActivity.LoadingProgressDialog(this, R.style.MyDialog);

		// Starts empty so the adapter can be attached before the server replies.
		dataList = new ArrayList<LocalMessage>();
		adapter = new ShuDongAdapter();
		mListView.setAdapter(adapter);
	}

	@Override
	public void initListener() {
		leftImgBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headerlayout_leftimgbtn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取树洞消息
	 */
	private void getLocalMsg() {
		// Called once, from onCreate. Because parseJsonData only appends, a second call would add
		// the returned messages again instead of replacing them.
		loadingDialogShow();
		settingLogicMananger.getLocalMessageList(new McRwbRequestPostTask.McRwbRequestTaskListener() {
			@Override
			public void result(String result) {
				loadingDialogDismiss();
				settingLogicMananger.responseResult(result, new BaseLogic.ParseResponseResultListener() {
					@Override
					public void resultSuccess(JSONObject data) {
						if (null != data) {
							parseJsonData(data);
						}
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
		}, null, "1", "10");
	}

	/**
	 * 解析json
	 */
	private void parseJsonData(JSONObject data) {
		// A missing or non-array message_list yields null and adds nothing, but the adapter is
		// still notified.
		JSONArray arr = data.optJSONArray("message_list");
		if (arr != null) {
			for (int i = 0; i < arr.length(); i++) {
				// Entries that are not objects are skipped. Missing string fields become ""
				// through optString.
				JSONObject obj = arr.optJSONObject(i);
				if (obj != null) {
					LocalMessage bean = new LocalMessage();
					bean.setMessage_id(obj.optString("message_id"));
					bean.setChat_message(obj.optString("chat_message"));
					bean.setChat_image_thumb(obj.optString("chat_image_thumb"));
					bean.setChat_image_image(obj.optString("chat_image_image"));
					// A missing or non-numeric type defaults to 1.
					bean.setChat_message_type(obj.optInt("chat_message_type", 1));
					bean.setDate_added(obj.optString("date_added"));
					dataList.add(bean);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 树洞消息 adapter
	 */
	private class ShuDongAdapter extends BaseAdapter {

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
				convertView = getLayoutInflater().inflate(R.layout.item_systemmsg, null);
				holderView.icon = (ImageView) convertView.findViewById(R.id.item_systemmsg_imgview);
				holderView.msgContent = (TextView) convertView.findViewById(R.id.item_systemmsg_desc_txt);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			// Every row shows the same notice icon. Only the message text comes from the bean, so
			// the image fields parsed above are not shown on this screen.
			holderView.icon.setBackgroundResource(R.drawable.system_notice);
			holderView.msgContent.setText(dataList.get(position).getChat_message());
			return convertView;
		}

		private class HolderView {
			ImageView icon;
			TextView msgContent;
		}
	}
}
