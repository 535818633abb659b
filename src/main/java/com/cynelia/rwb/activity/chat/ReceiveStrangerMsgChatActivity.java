/*
 * Shows a list of group conversations held by the chat library and lets the user open, clear or
 * block them. Each time the screen resumes, a worker thread picks conversations whose group owner
 * is not the current member and whose locally stored relation is not "1". It drops empty ones,
 * sorts the rest newest first, and posts the result into the list that backs the adapter. A
 * connection listener registered in initData and removed in onDestroy turns two disconnect codes
 * into blocking dialogs that log out and send the user to login. Context-menu actions delete a
 * conversation locally or send requests through SettingLogicManager.
 */
package com.cynelia.rwb.activity.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.util.EMLog;
import com.cynelia.rwb.R;
import com.cynelia.rwb.RwbApplication;
import com.cynelia.rwb.activity.BaseActivity;
import com.cynelia.rwb.activity.HomeActivity;
import com.cynelia.rwb.activity.LoginActivity;
import com.cynelia.rwb.activity.adapter.ChatGroupAdapter;
import com.cynelia.rwb.bean.ChatGroupMsgBean;
import com.cynelia.rwb.db.RwbDB;
import com.cynelia.rwb.net.McRwbRequestPostTask;
import com.cynelia.rwb.net.mananger.BaseLogic;
import com.cynelia.rwb.net.mananger.PreManager;
import com.cynelia.rwb.net.mananger.SettingLogicManager;
import com.cynelia.rwb.utils.LogManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Screen built on BaseActivity, whose initView, initData and initListener hooks onCreate calls in
 * that order; it also handles its own header button clicks.
 */
public class ReceiveStrangerMsgChatActivity extends
		BaseActivity implements View.OnClickListener {

	private static final String TAG = ReceiveStrangerMsgChatActivity.class
			.getName();

	private RelativeLayout headerLayout = null;// 标题
	private ListView listView = null;// ListView
	private ChatGroupAdapter adapter = null;// 聊天群组Adapter
	private List<ChatGroupMsgBean> dataList = null;// 聊天群组bean

	/**
	 * Kept across calls so the conflict dialog can be shown again and dismissed in onDestroy; the
	 * OK button sets it back to null.
	 */
	private android.app.AlertDialog.Builder conflictBuilder;
	private android.app.AlertDialog conflictDialog;
	private MyConnectionListener connectionListener;

	private boolean isConflictDialogShow;

	private android.app.AlertDialog.Builder accountRemovedBuilder;

	private boolean isAccountRemovedDialogShow;

	/**
	 * Set only after the conflict dialog has been shown without an exception.
	 */
	public boolean isConflict = false;

	/**
	 * Set only after the account-removed dialog has been shown without an exception; readable
	 * through getCurrentAccountRemoved.
	 */
	private boolean isCurrentAccountRemoved = false;

	public boolean getCurrentAccountRemoved() {
		return isCurrentAccountRemoved;
	}

	private SettingLogicManager mSettingLogicMananger = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the restored state carries either flag, the screen finishes and opens login instead
		// of building its views; the return keeps the init methods from running. Only the
		// account_removed case logs out first.
		if (savedInstanceState != null && savedInstanceState.getBoolean("account_removed", false)) {
			RwbApplication.getInstance().logout(null);
			finish();
			startActivity(new Intent(ReceiveStrangerMsgChatActivity.this,
					LoginActivity.class));
			return;
		} else if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false)) {
			finish();
			startActivity(new Intent(ReceiveStrangerMsgChatActivity.this,
					LoginActivity.class));
			return;
		}
		// The order matters: initData uses the buttons that initView looks up, and initListener
		// needs the list view and adapter to exist.
		setContentView(R.layout.activity_receivemsgchat);
		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		leftImgBtn = (ImageButton) findViewById(R.id.headerlayout_leftimgbtn);
		titleTextView = (TextView) findViewById(R.id.headerlayout_img_title);
		rightImgBtn = (ImageButton) findViewById(R.id.headerlayout_rightimgbtn);
		headerLayout = (RelativeLayout) findViewById(R.id.activity_receivemsgchat_head_layout);
		// The color resource is read as a string and parsed, so it must hold a form that
		// Color.parseColor accepts.
		headerLayout.setBackgroundColor(Color
				.parseColor(getString(R.color.blue_one)));
		listView = (ListView) findViewById(R.id.activity_receivemsgchat_listview);
	}

	@Override
	public void initData() {

		leftImgBtn.setBackgroundResource(R.drawable.back_btn);
		rightImgBtn.setImageResource(R.drawable.icon_all_msg);
		titleTextView.setText(R.string.activity_stranger_receivemsg_str);

		// Used later by editFriend and editMessage to send requests and parse their responses.
		mSettingLogicMananger = new SettingLogicManager(this);
		// A new connection listener is added each time initData runs, which is once per onCreate,
		// and removed in onDestroy.
		EMChatManager.getInstance().addConnectionListener(
				connectionListener = new MyConnectionListener());
		EMChat.getInstance().setAppInited();
		dataList = new ArrayList<ChatGroupMsgBean>();
		// The adapter shares dataList, so setAdapterData and editMessage change what is shown by
		// changing this same list and calling notifyDataSetChanged.
		adapter = new ChatGroupAdapter(this, dataList, false, true);
		listView.setAdapter(adapter);

	}

	@Override
	public void initListener() {
		leftImgBtn.setOnClickListener(this);
		rightImgBtn.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Starts as "1". It becomes "2" only when the last message's "type" attribute
				// equals "1", and it stays "1" otherwise. If reading the last message throws, for
				// example because there is none, the exception is swallowed and "1" is kept.
				String message_type = "1";
				ChatGroupMsgBean bean = (ChatGroupMsgBean) parent
						.getItemAtPosition(position);
				try {
					String type = bean.getConversation().getLastMessage()
							.getStringAttribute("type", "");
					if ("1".equals(type)) {
						message_type = "2";
					} else {
						message_type = "1";
					}
				} catch (Exception e) {
				}
				Intent intent = new Intent(ReceiveStrangerMsgChatActivity.this,
						ChatActivity.class);
				intent.putExtra("frominterface", "2");
				intent.putExtra("message_type", message_type);
				intent.putExtra("msgFrom", "2");
				// bean.getGroup() is not null here, because setAdapterData only builds beans for
				// conversations that resolved to a group.
				intent.putExtra("groupId", bean.getGroup().getGroupId());
				intent.putExtra("headres", bean.getHeadIcon());
				intent.putExtra("headresM", bean.getHeadIconM());
				intent.putExtra("isFriends", bean.getIsMyFirends());
				intent.putExtra("msg_type", bean.getMsgType());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headerlayout_leftimgbtn:
			// The back button only closes this screen; the right button swaps it for
			// ReceiveMsgChatActivity and then closes it.
			finish();
			break;
		case R.id.headerlayout_rightimgbtn:// 切换到所有人的消息的页面
			Intent receiveIntent = new Intent(
					ReceiveStrangerMsgChatActivity.this, ReceiveMsgChatActivity.class);
			startActivity(receiveIntent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is rebuilt every time the screen comes to the front, so conversations deleted
		// or changed elsewhere show up after returning.
		setAdapterData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// conflictDialog is dismissed only while the builder is still set. Once the OK button has
		// run, the builder is null and this step is skipped.
		if (conflictBuilder != null) {
			if (conflictDialog != null)
				conflictDialog.dismiss();
			conflictBuilder = null;
		}
		EMChatManager.getInstance().removeConnectionListener(connectionListener);
	}

	private void setAdapterData() {

		// 这里进行了本地会话的判断时候存在，以及聊天记录时间的排序
		registerForContextMenu(listView);
		// Loading runs off the UI thread. Refilling the list and the adapter refresh are posted back
		// to it.
		Thread thread = new Thread() {
			@Override
			public void run() {

				// The table holds every conversation the chat library keeps. Each one is looked up
				// as a group by its user name, and only group conversations can pass the filter.
				Hashtable<String, EMConversation> emConversations = EMChatManager
						.getInstance().getAllConversations();
				Set<String> s = emConversations.keySet();
				Iterator<String> it = s.iterator();
				PreManager preManager = new PreManager(
						ReceiveStrangerMsgChatActivity.this);
				RwbDB db = new RwbDB(ReceiveStrangerMsgChatActivity.this);
				List<ChatGroupMsgBean> myListData = new ArrayList<ChatGroupMsgBean>();
				while (it.hasNext()) {
					String key = it.next();
					LogManager.e(HomeActivity.class.getName(), "key=" + key);
					EMConversation emC = emConversations.get(key);
					EMGroup emGroup = EMGroupManager.getInstance().getGroup(
							emC.getUserName());
					String relation = db.getReceiveMsgRelataition(emC.getUserName());
					// A conversation is kept when three things hold: its group exists, the
					// lowercased server member name differs from the group owner, and the local
					// relation is anything other than "1", including null. For example, relation
					// "0" is kept and relation "1" is skipped.
					if ((emGroup != null)
							&& (!preManager.getServerMemberName()
									.toLowerCase().equals(emGroup.getOwner()))) {

						if (!"1".equals(relation)) {
							ChatGroupMsgBean bean = new ChatGroupMsgBean();
							bean.setGroup(emGroup);
							bean.setConversation(emC);
							bean.setReceive(true);
							// The unread count is captured at load time, so it stays fixed until
							// the next resume rebuilds the list.
							bean.setuReadMsg(emC.getUnreadMsgCount());
							// 设置群组的名称为空
							emGroup.setGroupName(null);
							myListData.add(bean);
						}
					}
				}

				// Sorting runs on the worker thread. Only the clear, refill and refresh of the
				// shared list are posted to the UI thread, where the adapter's data must change.
				final List<ChatGroupMsgBean> sorted = loadConversationsWithRecentChat(myListData);
				ReceiveStrangerMsgChatActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dataList.clear();
						dataList.addAll(sorted);
						adapter.notifyDataSetChanged();
					}
				});
			}
		};
		thread.start();
	}

	private void showConflictDialog() {
		// Logout happens before the finishing check, so the session ends even when no dialog can
		// be shown.
		isConflictDialogShow = true;
		RwbApplication.getInstance().logout(null);
		String title = getResources()
				.getString(R.string.Logoff_notification);
		if (!ReceiveStrangerMsgChatActivity.this.isFinishing()) {
			try {
				if (conflictBuilder == null)
					conflictBuilder = new android.app.AlertDialog.Builder(
							ReceiveStrangerMsgChatActivity.this);
				conflictBuilder.setTitle(title);
				conflictBuilder.setMessage(R.string.connect_conflict);
				conflictBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								conflictBuilder = null;
								finish();
								startActivity(new Intent(
										ReceiveStrangerMsgChatActivity.this,
										LoginActivity.class));
							}
						});
				conflictBuilder.setCancelable(false);
				// The shown dialog is kept so onDestroy can dismiss it. The OK button finishes
				// this screen and opens login, and with setCancelable(false) the user cannot
				// dismiss it any other way.
				conflictDialog = conflictBuilder.show();
				isConflict = true;
			} catch (Exception e) {
				EMLog.e(HomeActivity.class.getName(),
						"---------color conflictBuilder error" + e.getMessage());
			}

		}

	}

	private void showAccountRemovedDialog() {
		// Works like showConflictDialog, but only the builder is kept. The dialog from
		// create().show() is not stored, so onDestroy cannot dismiss it.
		isAccountRemovedDialogShow = true;
		RwbApplication.getInstance().logout(null);
		String title = getResources().getString(
				R.string.Remove_the_notification);
		if (!ReceiveStrangerMsgChatActivity.this.isFinishing()) {
			try {
				if (accountRemovedBuilder == null)
					accountRemovedBuilder = new android.app.AlertDialog.Builder(
							ReceiveStrangerMsgChatActivity.this);
				accountRemovedBuilder.setTitle(title);
				accountRemovedBuilder.setMessage(R.string.em_user_remove);
				accountRemovedBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								accountRemovedBuilder = null;
								finish();
								startActivity(new Intent(
										ReceiveStrangerMsgChatActivity.this,
										LoginActivity.class));
							}
						});
				accountRemovedBuilder.setCancelable(false);
				accountRemovedBuilder.create().show();
				isCurrentAccountRemoved = true;

			} catch (Exception e) {
				EMLog.e(HomeActivity.class.getName(),
						"---------color userRemovedBuilder error"
								+ e.getMessage());
			}

		}

	}

	private class MyConnectionListener implements EMConnectionListener {

		@Override
		public void onConnected() {

		}

		@Override
		public void onDisconnected(final int error) {
			String st1 = getResources().getString(
					R.string.Less_than_chat_server_connection);
			String st2 = getResources().getString(
					R.string.the_current_network);
			// The dialogs touch views, so they are shown on the UI thread; this callback may
			// arrive on another thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// -1023: 帐号被移除，-1014: 帐号在其他设备登陆
					if (error == -1023) {
						// 显示帐号已经被移除
						showAccountRemovedDialog();
					} else if (error == -1014) {
						// 显示帐号在其他设备登陆dialog
						showConflictDialog();
					}
				}

			});
		}

	}

	/**
	 * These are menu item ids; onContextItemSelected switches on them to pick an action.
	 */
	private static final int UPDATEMESSAGE = 1;// 删除所有消息
	private static final int DELETEMSGANDRECORD = 2;// 删除并粉碎所有消息
	private static final int SHIELDINGFRIEND = 3;// 屏蔽联系人
	private static final int SHIELDINGANDREPORTFRIEND = 4;// 屏蔽并举报联系人
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("操作");
		menu.add(0, UPDATEMESSAGE, 0, "删除所有消息");
		menu.add(0, DELETEMSGANDRECORD, 0, "删除并粉碎所有消息");
		menu.add(0, SHIELDINGFRIEND, 0, "屏蔽联系人");
		menu.add(0, SHIELDINGANDREPORTFRIEND, 0, "屏蔽并举报联系人");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The adapter item id from the menu info is used as the index into dataList, so this
		// relies on item ids matching list positions.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		LogManager.e(TAG, String.valueOf(info.id));
		ChatGroupMsgBean bean = dataList.get((int) info.id);       
		switch (item.getItemId()) {
		case UPDATEMESSAGE:
			LogManager.e(TAG, "1");
			// Both delete entries send an empty message id; only the operator type differs, "1"
			// for delete and "2" for delete-and-shred.
			editMessage(bean.getGroup().getGroupId(),"","1",(int)info.id);
			break;
		case DELETEMSGANDRECORD:
			LogManager.e(TAG, "2");
			editMessage(bean.getGroup().getGroupId(),"","2",(int)info.id);
			break;
		case SHIELDINGFRIEND:
			LogManager.e(TAG, "3");
			// Both block entries send an empty mobile and the group id; only the type differs, "1"
			// for block and "4" for block-and-report.
			editFriend("", bean.getGroup().getGroupId(), "1");
			break;
		case SHIELDINGANDREPORTFRIEND:
			LogManager.e(TAG, "4");
			editFriend("", bean.getGroup().getGroupId(), "4");
			break;
		default:
			break;
		}
		return true;
	}

	
	/**
	 * 屏蔽好友
	 * 
	 * @param mobile
	 * @param group_id
	 * @param type
	 */
	private void editFriend(String mobile, String group_id, String type) {
		// Only a success or failure response gives feedback, as a toast. Paginated and null
		// results are ignored, and the list on screen is not changed.
		mSettingLogicMananger.editFriend(
				new McRwbRequestPostTask.McRwbRequestTaskListener() {

					@Override
					public void result(String result) {
						mSettingLogicMananger.responseResult(result,
								new BaseLogic.ParseResponseResultListener() {

									@Override
									public void resultSuccess(JSONObject data) {
										Toast.makeText(ReceiveStrangerMsgChatActivity.this, "屏蔽好友成功！", Toast.LENGTH_LONG).show();
									}

									@Override
									public void resultPaginatedSuccess(
											JSONObject data) {

									}

									@Override
									public void resultNull() {

									}

									@Override
									public void resultFail(String error_code,
											String error_desc) {
										Toast.makeText(ReceiveStrangerMsgChatActivity.this, error_desc, Toast.LENGTH_LONG).show();
									}
								});
					}
				}, mobile, group_id, type);
	}
	
	/**
	 * 修改消息
	 * 
	 * @param group_id
	 * @param message_id
	 * @param operator_type
	 */
	private void editMessage(String group_id, String message_id,
			String operator_type,final int index) {
		
		// The local conversation and its row are removed before the server request is sent,
		// whatever the server later answers. If the delete throws, the list is left untouched, the
		// error is swallowed, and the request is still sent.
		try {
			EMChatManager.getInstance().deleteConversation(group_id, true);
			dataList.remove(index);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
		// A server failure only shows the error text; the deletion already done locally is not
		// undone.
		mSettingLogicMananger.editMessage(new McRwbRequestPostTask.McRwbRequestTaskListener() {

			@Override
			public void result(String result) {

				mSettingLogicMananger.responseResult(result,
						new BaseLogic.ParseResponseResultListener() {

							@Override
							public void resultSuccess(JSONObject data) {
								
							}

							@Override
							public void resultPaginatedSuccess(JSONObject data) {

							}

							@Override
							public void resultNull() {

							}

							@Override
							public void resultFail(String error_code,
									String error_desc) {
								Toast.makeText(ReceiveStrangerMsgChatActivity.this,
										error_desc, Toast.LENGTH_LONG).show();
							}
						});
			}
		}, group_id, message_id, operator_type);
	}

	private List<ChatGroupMsgBean> loadConversationsWithRecentChat(
			List<ChatGroupMsgBean> listData) {
		// 过滤掉messages seize为0的conversation
		List<Pair<Long, ChatGroupMsgBean>> sortList = new ArrayList<Pair<Long, ChatGroupMsgBean>>();
		// listData is a fresh list owned by the worker thread. Each conversation with at least one
		// message is paired with its last message's time, and empty conversations are dropped.
		synchronized (listData) {
			for (ChatGroupMsgBean conversation : listData) {
				if (conversation.getConversation().getAllMessages().size() != 0) {
					sortList.add(new Pair<Long, ChatGroupMsgBean>(
							conversation.getConversation().getLastMessage()
									.getMsgTime(), conversation));
				}
			}
		}
		// If sorting throws, the trace is printed and the list is still returned in the order it
		// was gathered.
		try {
			sortConversationByLastChatTime(sortList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<ChatGroupMsgBean> list = new ArrayList<ChatGroupMsgBean>();
		for (Pair<Long, ChatGroupMsgBean> sortItem : sortList) {
			list.add(sortItem.second);
		}
		return list;
	}

	/**
	 * 根据最后一条消息的时间排序
	 * 
	 */
	private void sortConversationByLastChatTime(
			List<Pair<Long, ChatGroupMsgBean>> conversationList) {
		// Orders newest first. For times 100 and 200, compare(100, 200) returns 1, so 200 goes
		// first. Equal times return 0, and Collections.sort is stable, so ties keep the order in
		// which they were gathered.
		Collections.sort(conversationList,
				new Comparator<Pair<Long, ChatGroupMsgBean>>() {
					@Override
					public int compare(final Pair<Long, ChatGroupMsgBean> con1,
							final Pair<Long, ChatGroupMsgBean> con2) {

						if (con1.first.longValue() == con2.first.longValue()) {
							return 0;
						} else if (con2.first > con1.first) {
							return 1;
						} else {
							return -1;
						}
					}

				});
	}
}
