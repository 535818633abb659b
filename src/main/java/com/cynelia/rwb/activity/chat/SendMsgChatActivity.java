/*
 * Lists the Easemob group conversations owned by the logged-in member, newest first, and lets the
 * user open, clear or block them. On each resume a background thread gathers the SDK's
 * conversations, keeps the member's own groups, names them from the local database, sorts them by
 * last message time and swaps them into dataList on the UI thread; dataList is the list handed to
 * the adapter. A prioritised new-message receiver and a connection listener are registered in
 * initData and removed in onDestroy. On account removal or a login conflict they log out and route
 * to the login screen. Context-menu actions index dataList and call the server through
 * SettingLogicManager.
 */
package com.cynelia.rwb.activity.chat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.easemob.chat.EMMessage;
import com.easemob.util.EMLog;
import com.cynelia.rwb.R;
import com.cynelia.rwb.RwbApplication;
import com.cynelia.rwb.activity.BaseActivity;
import com.cynelia.rwb.activity.ContactlistActivity;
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

public class SendMsgChatActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG=SendMsgChatActivity.class.getName();
    private RelativeLayout headerLayout = null;
    private ListView listView = null;
    private NewMessageBroadcastReceiver msgReceiver;
    private ChatGroupAdapter adapter = null;
    private List<ChatGroupMsgBean> dataList = null;
    /**
     * Set to true only after the conflict dialog has been shown; it is public, so code outside
     * this class can read it.
     */
    public boolean isConflict = false;
    /**
     * Set to true only after the account-removed dialog has been shown; read through
     * getCurrentAccountRemoved.
     */
    private boolean isCurrentAccountRemoved = false;
    public boolean getCurrentAccountRemoved(){
    	return isCurrentAccountRemoved;
    }
    private SettingLogicManager mSettingLogicMananger = null;
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // When recreated from saved state flagged as removed or conflicting, the activity goes
        // straight to login. Only the removal case logs out. Returning early skips the layout and
        // all registration.
        if (icicle != null && icicle.getBoolean("account_removed", false)) {
            RwbApplication.getInstance().logout(null);
            finish();
            startActivity(new Intent(this, LoginActivity.class));
            return;
        } else if (icicle != null && icicle.getBoolean("isConflict", false)) {
            finish();
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        // Order matters: initData uses the header views that initView looks up, and initListener
        // attaches to those views.
        setContentView(R.layout.activity_sendmsgchat);
        initView();
        initData();
        initListener();
    }
    @Override
	public void initView() {
    	leftImgBtn = (ImageButton) findViewById(R.id.headerlayout_leftimgbtn);
        titleTextView = (TextView) findViewById(R.id.headerlayout_img_title);
        rightImgBtn = (ImageButton) findViewById(R.id.headerlayout_rightimgbtn);
        headerLayout = (RelativeLayout) findViewById(R.id.activity_sendmsgchat_head_layout);
        // getString on a colour resource yields its text form, which parseColor turns back into an
        // int.
        headerLayout.setBackgroundColor(Color.parseColor(getString(R.color.red_one)));
        listView = (ListView) findViewById(R.id.activity_sendmsgchat_listview);
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void initData() {
		leftImgBtn.setBackgroundResource(R.drawable.back_btn);
        rightImgBtn.setBackgroundResource(R.drawable.add_img);
        titleTextView.setText(R.string.activity_home_sendmsg_str);
        mSettingLogicMananger = new SettingLogicManager(this);
        msgReceiver = new NewMessageBroadcastReceiver();
        // Priority 4 lets this receiver run ahead of lower-priority receivers of the ordered
        // broadcast, so its abortBroadcast in onReceive can stop them.
        IntentFilter intentFilter = new IntentFilter(EMChatManager
                .getInstance().getNewMessageBroadcastAction());
        intentFilter.setPriority(4);
        registerReceiver(msgReceiver, intentFilter);
        // The listener is kept in a field so onDestroy can remove the same instance.
        EMChatManager.getInstance().addConnectionListener(
                connectionListener = new MyConnectionListener());
        EMChat.getInstance().setAppInited();
        // Starts empty; rows appear only once setAdapterData's thread finishes.
        dataList = new ArrayList<ChatGroupMsgBean>();
        adapter = new ChatGroupAdapter(this, dataList, true,false);
        listView.setAdapter(adapter);
	}
	/**
	 * Called from onResume, so the list is rebuilt every time the screen comes back to the front.
	 */
	private void setAdapterData(){
		registerForContextMenu(listView);
        // Conversations are gathered into a local list off the UI thread; dataList is only touched
        // inside the runOnUiThread block.
        Thread thread = new Thread(){
        	public void run(){
        		Hashtable<String, EMConversation> emConversations = EMChatManager.getInstance().getAllConversations();
                Set<String> keys = emConversations.keySet();
                Iterator<String> it = keys.iterator();
                PreManager preManager = new PreManager(SendMsgChatActivity.this);
                RwbDB db = new RwbDB(SendMsgChatActivity.this);
                List<ChatGroupMsgBean> myListData = new ArrayList<ChatGroupMsgBean>();
                while (it.hasNext()) {
                    String key = it.next();
                    LogManager.e(HomeActivity.class.getName(), "key="+key);
                    EMConversation emC = emConversations.get(key);
                    // The conversation's user name is used as the group id; conversations with no
                    // matching group fail the null check and are skipped.
                    EMGroup emGroup = EMGroupManager.getInstance().getGroup(emC.getUserName());
                    // Only groups owned by this member are kept. The stored member name is
                    // lower-cased first, so a member "Alice01" matches owner "alice01".
                    if(emGroup != null && emGroup.getOwner().equals(preManager.getServerMemberName().toLowerCase())){
                    	ChatGroupMsgBean bean = new ChatGroupMsgBean();
                    	bean.setGroup(emGroup);
                    	bean.setConversation(emC);
                    	bean.setuReadMsg(emC.getUnreadMsgCount());
                    	// The name from the local database overwrites the group object's own name
                    	// in place.
                    	String cName = db.getNameFromMemberToGroup(emGroup.getGroupId());
                    	emGroup.setGroupName(cName);
                        myListData.add(bean);
                    }
                }
                // Cleared and refilled rather than replaced, because the adapter keeps a reference
                // to dataList. Both happen on the UI thread, with the refresh.
                final List<ChatGroupMsgBean> sorted = loadConversationsWithRecentChat(myListData);
                runOnUiThread(new Runnable() {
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

	@Override
	public void initListener() {
		leftImgBtn.setOnClickListener(this);
        rightImgBtn.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the chat for the tapped group, passing its id and head icon plus fixed
				// markers frominterface "2" and msgFrom "1".
				ChatGroupMsgBean bean=(ChatGroupMsgBean) listView.getItemAtPosition(position);
				Intent intent = new Intent(SendMsgChatActivity.this, ChatActivity.class);
	            intent.putExtra("frominterface","2");
	            intent.putExtra("msgFrom","1");
	            intent.putExtra("groupId",bean.getGroup().getGroupId());
	            intent.putExtra("headres",bean.getHeadIcon());
	            startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch(v.getId()){
		case R.id.headerlayout_leftimgbtn:
			finish();
			break;
		case R.id.headerlayout_rightimgbtn:
			// The right header button opens the contact list.
			intent = new Intent(SendMsgChatActivity.this, ContactlistActivity.class);
			startActivity(intent);
			break;
		}
	}
    @Override
    protected void onResume() {
        super.onResume();
        setAdapterData();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any unregister failure is swallowed, for example when onCreate returned early and no
        // receiver was ever registered.
        try {
            unregisterReceiver(msgReceiver);
        } catch (Exception e) {
        }
        // Dismisses a conflict dialog that is still showing before the activity goes away.
        if (conflictBuilder != null) {
            if (conflictDialog != null)
                conflictDialog.dismiss();
            conflictBuilder = null;
        }
        EMChatManager.getInstance().removeConnectionListener(connectionListener);
    }
    private class NewMessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sender and message id come from the broadcast extras, and the message itself is
            // fetched from the SDK by id.
            String from = intent.getStringExtra("from");
            String msgId = intent.getStringExtra("msgid");
            EMMessage message = EMChatManager.getInstance().getMessage(msgId);
            LogManager.e(HomeActivity.class.getName(), "NewMessageBroadcastReceiver from is " + from+",msgId is "+msgId);
            if (message != null) {
                // With no chat screen open, every message falls through to the refresh and
                // notification.
                if (ChatActivity.activityInstance == null) {
                } else {
                    // the open chat screen handles messages for its own conversation
                    if (message.getChatType() == EMMessage.ChatType.GroupChat) {
                        if (message.getTo().equals(ChatActivity.activityInstance.getToChatUsername()))
                            return;
                    } else {
                        if (from.equals(ChatActivity.activityInstance
                                .getToChatUsername()))
                            return;
                    }
                }
                // Redraws the current rows only; the list itself is rebuilt from the SDK only in
                // setAdapterData.
                adapter.notifyDataSetChanged();
                // Stops lower-priority receivers from also handling this message before this
                // screen raises its own notification.
                abortBroadcast();
                notifyNewMessage(message);
            }
        }
    }
    private AlertDialog.Builder conflictBuilder;
    private AlertDialog conflictDialog;
    private MyConnectionListener connectionListener;
    private AlertDialog.Builder accountRemovedBuilder;
    private boolean isConflictDialogShow;
    private boolean isAccountRemovedDialogShow;
    private class MyConnectionListener implements EMConnectionListener {

        @Override
        public void onConnected() {
        }
        @Override
        public void onDisconnected(final int error) {
        	getResources().getString(R.string.Less_than_chat_server_connection);
            getResources().getString(R.string.the_current_network);
            // The dialogs are shown through runOnUiThread so they are built on the UI thread,
            // whichever thread calls the listener.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // -1023 leads to the account-removed dialog and -1014 to the conflict dialog.
                    // Any other code is ignored here.
                    if (error == -1023) {
                        showAccountRemovedDialog();
                    } else if (error == -1014) {
                        showConflictDialog();
                    }
                }

            });
        }

    }
    /**
     * Logout happens first, even when the activity is already finishing and no dialog is shown.
     * The builder is reused if present. The dialog cannot be cancelled, so its OK button, which
     * finishes and opens login, is the only way out.
     */
    private void showConflictDialog() {
        isConflictDialogShow = true;
        RwbApplication.getInstance().logout(null);
        String title = getResources().getString(R.string.Logoff_notification);
        if (!isFinishing()) {
            try {
                if (conflictBuilder == null)
                    conflictBuilder = new AlertDialog.Builder(this);
                conflictBuilder.setTitle(title);
                conflictBuilder.setMessage(R.string.connect_conflict);
                conflictBuilder.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                conflictBuilder = null;
                                finish();
                                startActivity(new Intent(SendMsgChatActivity.this, LoginActivity.class));
                            }
                        });
                conflictBuilder.setCancelable(false);
                // The shown dialog is kept so onDestroy can dismiss it.
                conflictDialog = conflictBuilder.show();
                isConflict = true;
            } catch (Exception e) {
                EMLog.e(HomeActivity.class.getName(), "---------color conflictBuilder error" + e.getMessage());
            }
        }

    }
    /**
     * Mirrors showConflictDialog for a removed account: it logs out, shows a non-cancellable
     * notice whose OK button goes to login, and sets isCurrentAccountRemoved once the dialog is
     * shown.
     */
    private void showAccountRemovedDialog() {
        isAccountRemovedDialogShow = true;
        RwbApplication.getInstance().logout(null);
        String title = getResources().getString(R.string.Remove_the_notification);
        if (!isFinishing()) {
            try {
                if (accountRemovedBuilder == null)
                    accountRemovedBuilder = new AlertDialog.Builder(this);
                accountRemovedBuilder.setTitle(title);
                accountRemovedBuilder.setMessage(R.string.em_user_remove);
                accountRemovedBuilder.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                accountRemovedBuilder = null;
                                finish();
                                startActivity(new Intent(SendMsgChatActivity.this, LoginActivity.class));
                            }
                        });
                accountRemovedBuilder.setCancelable(false);
                accountRemovedBuilder.create().show();
                isCurrentAccountRemoved = true;
            } catch (Exception e) {
                EMLog.e(HomeActivity.class.getName(), "---------color userRemovedBuilder error" + e.getMessage());
            }

        }

    }
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
    	// Item ids 1 to 4 match the cases in onContextItemSelected.
    	menu.setHeaderTitle("操作");
		menu.add(0, 1, 0, "删除所有消息");
		menu.add(0, 2, 0, "删除并粉碎所有消息");
		menu.add(0, 3, 0, "屏蔽联系人");
		menu.add(0, 4, 0, "屏蔽并举报联系人");
	}
    @Override
	public boolean onContextItemSelected(MenuItem item) {
    	AdapterView.AdapterContextMenuInfo menuInfo=(AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    	LogManager.e(TAG, String.valueOf(menuInfo.id));
    	// The menu's row id is used directly as the index into dataList, and the same index is
    	// later passed to editMessage for removal.
    	ChatGroupMsgBean bean=dataList.get((int) menuInfo.id);
    	switch(item.getItemId()){
		case 1://删除所有消息
			LogManager.e(TAG, "1");
			// Ids 1 and 2 clear the group's messages with operator types "1" and "2" and an empty
			// message id. Ids 3 and 4 block with types "1" and "4" and an empty mobile.
			editMessage(bean.getGroup().getGroupId(),"","1",(int)menuInfo.id);
			break;
		case 2://删除并粉碎所有消息
			LogManager.e(TAG, "2");
			editMessage(bean.getGroup().getGroupId(),"", "2",(int)menuInfo.id);
			break;
		case 3://屏蔽联系人
			LogManager.e(TAG, "3");
			editFriend("", bean.getGroup().getGroupId(), "1");
			break;
		case 4://屏蔽并举报联系人
			LogManager.e(TAG, "4");
			editFriend("", bean.getGroup().getGroupId(), "4");
			break;
		}
    	return true;
	}
    /**
     * Sends the block request and reports the parsed outcome by toast. A success shows a fixed
     * message and a failure shows the server's description. Paginated and empty results are
     * ignored.
     */
    private void editFriend(final String mobile,final String group_id,final String type){
        mSettingLogicMananger.editFriend(new McRwbRequestPostTask.McRwbRequestTaskListener(){

			@Override
			public void result(String result) {
				mSettingLogicMananger.responseResult(result, new BaseLogic.ParseResponseResultListener() {
					
					@Override
					public void resultSuccess(JSONObject data) {
						Toast.makeText(SendMsgChatActivity.this, "屏蔽好友成功！", Toast.LENGTH_LONG).show();
					}
					
					@Override
					public void resultPaginatedSuccess(JSONObject data) {
						
					}
					
					@Override
					public void resultNull() {
						
					}
					
					@Override
					public void resultFail(String error_code, String error_desc) {
						Toast.makeText(SendMsgChatActivity.this, error_desc, Toast.LENGTH_LONG).show();
					}
				});
			}
		}, mobile, group_id, type);
    }
    private void editMessage(final String group_id,final String message_id,final String operator_type,int index){
    	try{
	        // The local conversation and its row are removed before the server replies. A local
	        // failure is swallowed and the server request is still sent.
	        EMChatManager.getInstance().deleteConversation(group_id, true);
	        dataList.remove(index);
	        adapter.notifyDataSetChanged();
	        }catch(Exception e){
	        }
        mSettingLogicMananger.editMessage(new McRwbRequestPostTask.McRwbRequestTaskListener(){

			@Override
			public void result(String result) {
				mSettingLogicMananger.responseResult(result, new BaseLogic.ParseResponseResultListener() {
					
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
					public void resultFail(String error_code, String error_desc) {
						// A server failure shows a toast only; the removed row is not put back.
						Toast.makeText(SendMsgChatActivity.this, error_desc, Toast.LENGTH_LONG).show();
					}
				});
			}
		}, group_id, message_id, operator_type);
    }
	/**
	 * Keeps only conversations that hold at least one message, each paired with its last message's
	 * time for sorting.
	 */
	private List<ChatGroupMsgBean> loadConversationsWithRecentChat(List<ChatGroupMsgBean> listData) {
        List<Pair<Long, ChatGroupMsgBean>> sortList = new ArrayList<Pair<Long, ChatGroupMsgBean>>();
        synchronized (listData) {
            for (ChatGroupMsgBean conversation : listData) {
                if (conversation.getConversation().getAllMessages().size() != 0) {
                	sortList.add(new Pair<Long, ChatGroupMsgBean>(conversation.getConversation().getLastMessage().getMsgTime(), conversation));
                }
            }
        }
        try {
            // If sorting throws, the error is printed and the list is returned in its collected
            // order.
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
    private void sortConversationByLastChatTime(List<Pair<Long, ChatGroupMsgBean>> conversationList) {
        // The comparator sorts newest first. With times 200 and 100, comparing (100, 200) returns
        // 1, so 100 moves after 200. Equal times return 0, and Collections.sort keeps ties in
        // their collected order.
        Collections.sort(conversationList,new Comparator<Pair<Long, ChatGroupMsgBean>>() {
            @Override
            public int compare(final Pair<Long, ChatGroupMsgBean> con1,final Pair<Long, ChatGroupMsgBean> con2) {
                if (con1.first.equals(con2.first))
                    return 0;
                else if (con2.first > con1.first)
                    return 1;
                else
                    return -1;
            }
        });
    }
}
