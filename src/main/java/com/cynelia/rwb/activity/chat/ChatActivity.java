/*
 * Shows one Easemob group conversation and sends text messages into it. The group id comes from
 * the intent or, when only a phone number is given, from a server request that also records the
 * group locally. Once the id is known, setGroup requests the group's status if it is missing, and
 * refreshMessages reloads every message from the SDK and marks them read. A priority broadcast
 * receiver, onResume and each successful send call refreshMessages again. After a successful send,
 * SendSMSMessageLogic may notify the other side by SMS.
 */
package com.cynelia.rwb.activity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.cynelia.rwb.R;
import com.cynelia.rwb.RwbApplication;
import com.cynelia.rwb.activity.BaseActivity;
import com.cynelia.rwb.bean.ContactBean;
import com.cynelia.rwb.db.RwbDB;
import com.cynelia.rwb.logic.SendSMSMessageLogic;
import com.cynelia.rwb.net.McRwbRequestPostTask;
import com.cynelia.rwb.net.mananger.BaseLogic;
import com.cynelia.rwb.net.mananger.ChatLogicManager;
import com.cynelia.rwb.net.mananger.PreManager;
import com.cynelia.rwb.utils.AsyncBitmapLoader;
import com.cynelia.rwb.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 群组聊天：显示一个群组的消息，发送文字消息。
 * 从列表打开时带groupId；从手机号码打开时带phone，先向服务器请求与该号码的会话（群组）。
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

	/** 正在聊天的页面，没有时为null；各列表据此跳过当前会话的新消息 */
	public static ChatActivity activityInstance = null;

	private RelativeLayout headerLayout = null;
	private ListView listView = null;
	private EditText sendEdit = null;
	private Button sendBtn = null;

	/** 群组ID */
	private String toChatUsername = null;
	/** 消息属性type，打开时没有传入则为null */
	private String messageType = null;
	/** 对方的头像 */
	private int headres = 0;
	/** 自己的头像 */
	private int headresM = R.drawable.r001;

	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private MessageAdapter adapter = null;
	private NewMessageBroadcastReceiver msgReceiver = null;
	private ChatLogicManager chatLogicManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here and again in onResume, so the chat screen created or resumed most recently is
		// the one other code sees as open.
		activityInstance = this;
		setContentView(R.layout.activity_chat);
		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		leftImgBtn = (ImageButton) findViewById(R.id.headerlayout_leftimgbtn);
		titleTextView = (TextView) findViewById(R.id.headerlayout_img_title);
		headerLayout = (RelativeLayout) findViewById(R.id.top_bar);
		listView = (ListView) findViewById(R.id.list);
		sendEdit = (EditText) findViewById(R.id.et_sendmessage);
		sendBtn = (Button) findViewById(R.id.btn_send);
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		String msgFrom = intent.getStringExtra("msgFrom");
		messageType = intent.getStringExtra("message_type");
		headres = intent.getIntExtra("headres", 0);
		// A missing or zero headres extra falls back to icon_def for the other side's avatar.
		if (headres == 0) {
			headres = R.drawable.icon_def;
		}
		headresM = intent.getIntExtra("headresM", R.drawable.r001);
		leftImgBtn.setBackgroundResource(R.drawable.back_btn);
		// 收到的消息为蓝色标题栏，发出的消息为红色，与打开它的列表一致
		if ("2".equals(msgFrom)) {
			headerLayout.setBackgroundColor(Color.parseColor(getString(R.color.blue_one)));
			titleTextView.setText(R.string.activity_home_receivemsg_str);
		} else {
			headerLayout.setBackgroundColor(Color.parseColor(getString(R.color.red_one)));
			// When the screen is opened by phone, groupId is absent here, and requestGroup
			// replaces this title with the contact name or number.
			titleTextView.setText(new RwbDB(this).getNameFromMemberToGroup(intent.getStringExtra("groupId")));
		}
		loadingDialog = new LoadingProgressDialog(this, R.style.MyDialog);
		chatLogicManager = new ChatLogicManager(this);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);

		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// 高于各列表（3、4），先收到新消息
		intentFilter.setPriority(5);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity.
		registerReceiver(msgReceiver, intentFilter);

		String phone = intent.getStringExtra("phone");
		// A phone extra takes precedence over groupId. Until requestGroup succeeds, toChatUsername
		// stays null and sendText ignores input.
		if (phone != null) {
			requestGroup(phone);
		} else {
			setGroup(intent.getStringExtra("groupId"));
		}
	}

	@Override
	public void initListener() {
		leftImgBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headerlayout_leftimgbtn:
			finish();
			break;
		case R.id.btn_send:
			sendText(sendEdit.getText().toString());
			break;
		}
	}

	public String getToChatUsername() {
		return toChatUsername;
	}

	/**
	 * 向服务器请求与该手机号码的会话，得到群组ID
	 */
	private void requestGroup(final String phone) {
		final RwbDB db = new RwbDB(this);
		ContactBean contact = db.getContactsByMobile(phone);
		// Falls back to the raw number when the contact is not in the local database. This name is
		// used both as the title and as the name sent to the server.
		final String name = contact != null ? contact.getUser_name() : phone;
		titleTextView.setText(name);
		PreManager pm = new PreManager(this);
		loadingDialogShow();
		chatLogicManager.requestSendMsg(new McRwbRequestPostTask.McRwbRequestTaskListener() {

			@Override
			public void result(String result) {
				loadingDialogDismiss();
				chatLogicManager.responseResult(result, new BaseLogic.ParseResponseResultListener() {

					@Override
					public void resultSuccess(JSONObject data) {
						// A success without data leaves the screen open with no group, so sending
						// does nothing.
						if (data == null) {
							return;
						}
						String groupId = data.optString("group_id");
						// Maps the group id to the name and phone in RwbDB, which is where
						// initData reads the title when the screen is later opened by groupId.
						db.saveMemberToGroup(groupId, name, phone);
						// 新群组要在本地可见，列表才能找到它
						new Thread() {
							@Override
							public void run() {
								try {
									// getGroupsFromServer goes to the network, so it runs on its
									// own thread. Failures are only logged and do not stop the
									// setGroup call below.
									EMGroupManager.getInstance().getGroupsFromServer();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}.start();
						setGroup(groupId);
					}

					@Override
					public void resultPaginatedSuccess(JSONObject data) {

					}

					@Override
					public void resultNull() {

					}

					@Override
					public void resultFail(String error_code, String error_desc) {
						Utils.showErrorMsg(ChatActivity.this, error_desc);
						// On failure the screen closes, because it has no group to show.
						finish();
					}
				});
			}
		}, pm.getToken(), pm.getMemberID(), name, phone, messageType == null ? "1" : messageType);
	}

	private void setGroup(String groupId) {
		// Every later send, refresh and broadcast check uses this id.
		toChatUsername = groupId;
		// 短信通知需要该群组对方的状态，首页没有请求过的群组在这里请求
		if (!((RwbApplication) getApplication()).statusMap.containsKey(groupId)) {
			List<String> groupIDs = new ArrayList<String>();
			groupIDs.add(groupId);
			SendSMSMessageLogic.newInstance(this).requestGroupAttributeAndSaveMomery(groupIDs);
		}
		refreshMessages();
	}

	/**
	 * 重新读取会话的消息，并标为已读
	 */
	private void refreshMessages() {
		// Replaces the list with the whole conversation instead of appending, so repeated calls do
		// not duplicate rows. A null conversation leaves the list as it was.
		EMConversation conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		if (conversation != null) {
			// Runs on every refresh, so messages shown here stop counting as unread in the group
			// lists.
			conversation.resetUnreadMsgCount();
			messages.clear();
			messages.addAll(conversation.getAllMessages());
			adapter.notifyDataSetChanged();
			// Scrolls to the newest message, which is the last in the list.
			listView.setSelection(messages.size() - 1);
		}
	}

	private void sendText(String content) {
		// Blank input, or a group id not yet known, sends nothing and leaves the text box as it
		// was.
		if (TextUtils.isEmpty(content) || toChatUsername == null) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.setChatType(EMMessage.ChatType.GroupChat);
		message.addBody(new TextMessageBody(content));
		message.setReceipt(toChatUsername);
		if (messageType != null) {
			message.setAttribute("type", messageType);
		}
		sendEdit.setText("");
		// The message appears before the SDK confirms it. On success, refreshMessages reloads the
		// list from the conversation.
		messages.add(message);
		adapter.notifyDataSetChanged();
		listView.setSelection(messages.size() - 1);
		// Captured now, so the SMS check uses the group the message went to even if toChatUsername
		// changes before the callback runs.
		final String groupId = toChatUsername;
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				// The SDK callback may arrive off the main thread, so the list update and the SMS
				// logic are posted to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshMessages();
						// 对方未注册时发短信通知
						SendSMSMessageLogic.newInstance(ChatActivity.this).sendNewMMS(groupId,
								messageType == null ? "1" : messageType);
					}
				});
			}

			@Override
			public void onError(int code, String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Utils.showErrorMsg(ChatActivity.this, getString(R.string.send_fail));
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reclaimed on resume, because another chat screen may have taken the static field in the
		// meantime.
		activityInstance = this;
		refreshMessages();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only if no newer chat screen has replaced it, so closing an older screen does
		// not hide the open one.
		if (activityInstance == this) {
			activityInstance = null;
		}
		unregisterReceiver(msgReceiver);
	}

	/**
	 * 新消息：当前群组的消息显示在页面上
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast carries only the message id. The message is looked up in the SDK and
			// refreshes the screen only when its recipient is this group.
			EMMessage message = EMChatManager.getInstance().getMessage(intent.getStringExtra("msgid"));
			if (message != null && toChatUsername != null && toChatUsername.equals(message.getTo())) {
				refreshMessages();
			}
		}
	}

	private class MessageAdapter extends BaseAdapter {

		private AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader();
		private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Must cover the four values getItemViewType returns, so ListView recycles a row only
			// into rows with the same layout.
			return 4;
		}

		/**
		 * 0：发出的文字，1：收到的文字，2：发出的图片，3：收到的图片
		 */
		@Override
		public int getItemViewType(int position) {
			EMMessage message = messages.get(position);
			// For example, a received image is 2 + 1 = 3 and a sent text is 0. Odd values are
			// always received messages.
			int type = message.getType() == EMMessage.Type.IMAGE ? 2 : 0;
			return message.direct == EMMessage.Direct.SEND ? type : type + 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = messages.get(position);
			int type = getItemViewType(position);
			if (convertView == null) {
				int layout;
				switch (type) {
				case 0:
					layout = R.layout.row_sent_message;
					break;
				case 1:
					layout = R.layout.row_received_message;
					break;
				case 2:
					layout = R.layout.row_sent_picture;
					break;
				default:
					layout = R.layout.row_received_picture;
					break;
				}
				// ListView passes back only a convertView of the same view type, so a reused row
				// already has the layout this type needs.
				convertView = getLayoutInflater().inflate(layout, null);
			}
			((TextView) convertView.findViewById(R.id.timestamp)).setText(dateFormat.format(new Date(message.getMsgTime())));
			((ImageView) convertView.findViewById(R.id.iv_userhead)).setImageResource(type % 2 == 0 ? headresM : headres);
			if (type < 2) {
				((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(((TextMessageBody) message.getBody()).getMessage());
			} else {
				final String url = ((ImageMessageBody) message.getBody()).getThumbnailUrl();
				ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_sendPicture);
				// The tag records which url this view should show now, and it is checked when the
				// asynchronous load finishes.
				imageView.setTag(url);
				Bitmap bitmap = asyncBitmapLoader.loadBitmap(imageView, url, new AsyncBitmapLoader.ImageCallBack() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						// 行被复用后不再显示这张图片
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
				// Sets the bitmap that loadBitmap returns right away. The callback above may set
				// it again once the load finishes.
				imageView.setImageBitmap(bitmap);
			}
			return convertView;
		}
	}
}
