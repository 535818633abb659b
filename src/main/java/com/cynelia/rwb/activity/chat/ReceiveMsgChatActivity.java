/*
 * Lists the chat SDK's group conversations whose group owner is not the current user, with the
 * newest last message first, and opens ChatActivity for a tapped row. Each onResume and each
 * qualifying new-message broadcast rebuild the rows on a worker thread. The result is then swapped
 * into dataList on the UI thread, where the adapter reads it. A broadcast receiver and a
 * connection listener are attached in initData and removed in onDestroy. A disconnect with a
 * removal or conflict code logs out and shows a non-cancelable dialog that leads to LoginActivity,
 * and a long-press menu deletes or blocks the pressed group.
 */
package com.cynelia.rwb.activity.chat;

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
 * Implements View.OnClickListener so the back and right header buttons share the single onClick
 * switch below.
 */
public class ReceiveMsgChatActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Log tag used by the context-menu handlers.
     */
    private static final String TAG = ReceiveMsgChatActivity.class.getName();

    private RelativeLayout headerLayout = null;

    private ListView listView = null;

    private ChatGroupAdapter adapter = null;

    /**
     * Kept as a field so onDestroy can unregister the same instance that initData registered.
     */
    private NewMessageBroadcastReceiver msgReceiver;
    /**
     * Reused across conflict dialogs and set back to null when the user presses OK or the activity
     * is destroyed.
     */
    private android.app.AlertDialog.Builder conflictBuilder;
    /**
     * Kept so onDestroy can dismiss a conflict dialog that is still on screen while
     * conflictBuilder is non-null.
     */
    private android.app.AlertDialog conflictDialog;
    /**
     * Kept so onDestroy removes the exact listener instance added in initData.
     */
    private MyConnectionListener connectionListener;
    private android.app.AlertDialog.Builder accountRemovedBuilder;
    /**
     * Set at the start of the matching show method, before the isFinishing check, so it is true
     * even when no dialog appears.
     */
    private boolean isConflictDialogShow;
    private boolean isAccountRemovedDialogShow;
    /**
     * This same list instance is handed to the adapter. It is only changed on the UI thread, by
     * the refresh runnable and by editMessage, and its indices match the list rows.
     */
    private List<ChatGroupMsgBean> dataList = null;
    /**
     * Becomes true only after the conflict dialog's show() call returns without throwing.
     */
    public boolean isConflict = false;
    /** 账号已被移除 */
    private boolean isCurrentAccountRemoved = false;
    /**
     * Created in initData and used by editFriend and editMessage to send requests and parse their
     * responses.
     */
    private SettingLogicManager mSettingLogicMananger = null;

    /**
     * Returns true once showAccountRemovedDialog has shown its dialog without an exception.
     */
    public boolean getCurrentAccountRemoved() {
        return isCurrentAccountRemoved;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is rebuilt from a bundle with either flag set to true, it goes
        // straight to LoginActivity without inflating the layout or registering anything. Only the
        // removal branch also logs out.
        if (savedInstanceState != null
                && savedInstanceState.getBoolean("account_removed", false)) {
            // 防止被移除后，没点确定按钮然后按了home键，长期在后台又进app导致的crash
            RwbApplication.getInstance().logout(null);
            finish();
            startActivity(new Intent(this, LoginActivity.class));
            return;
        } else if (savedInstanceState != null
                && savedInstanceState.getBoolean("isConflict", false)) {
            // 防止被T后，没点确定按钮然后按了home键，长期在后台又进app导致的crash
            finish();
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        // The order matters: the layout must exist before initView's findViewById calls, and
        // initData and initListener both use the views that initView stores.
        setContentView(R.layout.activity_receivemsgchat);
        initView();
        initData();
        initListener();
    }

    @Override
    public void initView() {
        // leftImgBtn, titleTextView and rightImgBtn are fields inherited from BaseActivity.
        this.leftImgBtn = (ImageButton) findViewById(R.id.headerlayout_leftimgbtn);
        this.titleTextView = (TextView) findViewById(R.id.headerlayout_img_title);
        this.rightImgBtn = (ImageButton) findViewById(R.id.headerlayout_rightimgbtn);
        this.headerLayout = (RelativeLayout) findViewById(R.id.activity_receivemsgchat_head_layout);
        // getString on a color resource yields its hex text, which parseColor turns back into a
        // color int.
        this.headerLayout.setBackgroundColor(Color
                .parseColor(getString(R.color.blue_one)));
        this.listView = (ListView) findViewById(R.id.activity_receivemsgchat_listview);
    }

    @Override
    public void initData() {
        this.leftImgBtn.setBackgroundResource(R.drawable.back_btn);
        this.rightImgBtn.setImageResource(R.drawable.icon_msr_msg);
        this.titleTextView.setText(R.string.activity_all_receivemsg_str);
        mSettingLogicMananger = new SettingLogicManager(this);
        /** 消息广播接收者 */
        msgReceiver = new NewMessageBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
                .getNewMessageBroadcastAction());
        // The new-message broadcast is ordered, so receivers with a higher priority see it first.
        // This receiver's abortBroadcast stops it from reaching lower ones.
        intentFilter.setPriority(4);
        registerReceiver(msgReceiver, intentFilter);
        // 添加链接的监听
        EMChatManager.getInstance().addConnectionListener(
                connectionListener = new MyConnectionListener());
        EMChat.getInstance().setAppInited();
        dataList = new ArrayList<ChatGroupMsgBean>();
        // The adapter wraps dataList itself, so changes made to that list show up after
        // notifyDataSetChanged.
        adapter = new ChatGroupAdapter(this, dataList, false, false);
        this.listView.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        this.leftImgBtn.setOnClickListener(this);
        this.rightImgBtn.setOnClickListener(this);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Reads the last message's "type" attribute. "1" maps to "2", and anything else
                // maps to "1", including a missing attribute (default ""). If the lookup throws,
                // for example when there is no last message, the default "1" is kept.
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
                } catch (Exception error) {

                }

                // The extras describe the tapped group to ChatActivity. frominterface and msgFrom
                // are fixed at "2" for this screen.
                Intent intent = new Intent(ReceiveMsgChatActivity.this,
                        ChatActivity.class);
                intent.putExtra("frominterface", "2");
                intent.putExtra("message_type", message_type);
                intent.putExtra("msgFrom", "2");
                // getGroup() is non-null here because setAdapterData only adds beans whose group
                // lookup succeeded.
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
            finish();
            break;
        case R.id.headerlayout_rightimgbtn:
            // Opens the stranger-message screen and finishes this one, so Back from there does not
            // return here.
            Intent msdhIntent = new Intent(this,
                    ReceiveStrangerMsgChatActivity.class);
            startActivity(msdhIntent);
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the list every time the activity comes back to the foreground, so unread counts
        // and ordering reflect chats read elsewhere in the meantime.
        setAdapterData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The try covers the early-return paths of onCreate, where initData never ran, no receiver
        // was registered, and unregisterReceiver would throw IllegalArgumentException.
        try {
            unregisterReceiver(msgReceiver);
        } catch (Exception e) {
        }
        // A non-null builder means the user never pressed OK, so a conflict dialog may still be
        // showing and is dismissed before the window goes away.
        if (conflictBuilder != null) {
            if (conflictDialog != null)
                conflictDialog.dismiss();
            conflictBuilder = null;
        }
        EMChatManager.getInstance().removeConnectionListener(connectionListener);

    }

    private void setAdapterData() {
        // Hooks long-press on the list rows to onCreateContextMenu. Repeating the call on each
        // refresh only registers the same list again.
        registerForContextMenu(listView);
        // Gathering conversations runs off the UI thread. Refilling the list and the adapter
        // notification are posted back to it.
        Thread thread = new Thread() {
            @Override
            public void run() {
                Hashtable<String, EMConversation> emConversations = EMChatManager
                        .getInstance().getAllConversations();
                Set<String> s = emConversations.keySet();
                Iterator<String> it = s.iterator();
                PreManager preManager = new PreManager(
                        ReceiveMsgChatActivity.this);
                new RwbDB(ReceiveMsgChatActivity.this);
                List<ChatGroupMsgBean> myListData = new ArrayList<ChatGroupMsgBean>();
                while (it.hasNext()) {
                    String key = it.next();
                    LogManager.e(HomeActivity.class.getName(), "key=" + key);
                    EMConversation emC = emConversations.get(key);
                    // The conversation's user name is looked up as a group id. Names that match no
                    // known group yield null and are left out.
                    EMGroup emGroup = EMGroupManager.getInstance().getGroup(
                            emC.getUserName());
                    if (null != emGroup) {
                        // Groups owned by the current user are skipped. For example, a member name
                        // "Alice01" lowercases to "alice01", which matches an owner of "alice01",
                        // so that group is not listed.
                        if (!preManager.getServerMemberName().toLowerCase().equals(emGroup.getOwner())) {
                            ChatGroupMsgBean bean = new ChatGroupMsgBean();
                            bean.setGroup(emGroup);
                            bean.setConversation(emC);
                            bean.setReceive(true);
                            // The unread count is captured now and is not refreshed until the next
                            // rebuild.
                            bean.setuReadMsg(emC.getUnreadMsgCount());
                            emGroup.setGroupName(null);
                            myListData.add(bean);
                        }
                    }
                }
                // Sorting happens on this thread, into a local list, so only the finished result
                // ever touches dataList.
                final List<ChatGroupMsgBean> sorted = loadConversationsWithRecentChat(myListData);
                // The adapter reads dataList on the UI thread, so the list is refilled there and
                // notifyDataSetChanged() follows.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // dataList is cleared and refilled in place rather than replaced, because
                        // the adapter keeps a reference to this instance.
                        dataList.clear();
                        dataList.addAll(sorted);
                        adapter.notifyDataSetChanged();

                    }
                });

            }
        };
        thread.start();

    }

    /**
     * Logs out before any dialog logic, so the session ends even if the activity is finishing and
     * no dialog is shown.
     */
    private void showConflictDialog() {
        isConflictDialogShow = true;
        RwbApplication.getInstance().logout(null);
        String title = getResources().getString(R.string.Logoff_notification);
        if (!ReceiveMsgChatActivity.this.isFinishing()) {
            try {
                if (conflictBuilder == null)
                    conflictBuilder = new android.app.AlertDialog.Builder(
                            ReceiveMsgChatActivity.this);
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
                                        ReceiveMsgChatActivity.this,
                                        LoginActivity.class));
                            }
                        });
                // The dialog cannot be cancelled, so Back cannot close it. Only OK, which finishes
                // this activity and opens LoginActivity, leaves it.
                conflictBuilder.setCancelable(false);
                // The shown dialog is kept so onDestroy can dismiss it.
                conflictDialog = conflictBuilder.show();
                isConflict = true;
            } catch (Exception e) {
                EMLog.e(HomeActivity.class.getName(),
                        "---------color conflictBuilder error"
                                + e.getMessage());
            }
        }
    }

    /** 账号被移除提示 */
    private void showAccountRemovedDialog() {
        // Mirrors showConflictDialog: it logs out first, shows the dialog only when the activity
        // is not finishing, and the OK button is the only way out to LoginActivity.
        isAccountRemovedDialogShow = true;
        RwbApplication.getInstance().logout(null);
        String title = getResources().getString(R.string.Remove_the_notification);
        if (!ReceiveMsgChatActivity.this.isFinishing()) {
            try {
                if (accountRemovedBuilder == null)
                    accountRemovedBuilder = new android.app.AlertDialog.Builder(
                            ReceiveMsgChatActivity.this);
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
                                        ReceiveMsgChatActivity.this,
                                        LoginActivity.class));
                            }
                        });
                accountRemovedBuilder.setCancelable(false);
                // The created dialog is not stored, and isCurrentAccountRemoved becomes true only
                // if show() did not throw.
                accountRemovedBuilder.create().show();
                isCurrentAccountRemoved = true;
            } catch (Exception e) {
                EMLog.e(HomeActivity.class.getName(),
                        "---------color userRemovedBuilder error"
                                + e.getMessage());
            }
        }
    }

    /**
     * onConnected does nothing. onDisconnected posts its dialog work to the UI thread, because
     * both dialogs must be built and shown from that thread.
     */
    private class MyConnectionListener implements EMConnectionListener {
        @Override
        public void onConnected() {

        }

        @Override
        public void onDisconnected(final int error) {
            getResources().getString(
                    R.string.Less_than_chat_server_connection);
            getResources().getString(R.string.the_current_network);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // -1023: 账号被移除, -1014: 账号在其他设备登录
                    if (error == -1023) {
                        // Disconnect codes other than these two cause no action.
                        showAccountRemovedDialog();
                    } else if (error == -1014) {
                        showConflictDialog();
                    }
                }
            });
        }
    }

    /**
     * 消息广播接收者
     * 
     */
    private class NewMessageBroadcastReceiver extends BroadcastReceiver {
        /**
         * Looks up the message by the broadcast's msgid. If no message is found, the broadcast is
         * neither consumed nor acted on.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String from = intent.getStringExtra("from");
            // 消息id
            String msgId = intent.getStringExtra("msgid");
            EMMessage message = EMChatManager.getInstance().getMessage(msgId);
            LogManager.e(HomeActivity.class.getName(),
                    "NewMessageBroadcastReceiver from is " + from + ",msgId is "
                            + msgId);
            if (message != null) {
                // Acts only when no ChatActivity is open, or when the open chat is for another
                // conversation. Group messages compare their getTo() value and other messages
                // compare the sender. For example, with a chat open on "g1", a group message to
                // "g2" refreshes this list, while one to "g1" is left for lower-priority
                // receivers.
                if (ChatActivity.activityInstance == null
                        || (message.getChatType() == EMMessage.ChatType.GroupChat ? !message
                                .getTo().equals(
                                        ChatActivity.activityInstance
                                                .getToChatUsername())
                                : !from.equals(
                                        ChatActivity.activityInstance
                                                .getToChatUsername()))) {
                    setAdapterData();
                    // Consumes the ordered broadcast so receivers below this one's priority do not
                    // also handle the message.
                    abortBroadcast();
                    // notifyNewMessage is not defined in this class and comes from the
                    // BaseActivity chain.
                    notifyNewMessage(message);
                }
            }

        }
    }

    /**
     * The four item ids, 1 to 4, are the ones onContextItemSelected switches on, under one shared
     * group id.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("操作");
        menu.add(0, 1, 0, "删除所有消息");
        menu.add(0, 2, 0, "删除并粉碎所有消息");
        menu.add(0, 3, 0, "屏蔽联系人");
        menu.add(0, 4, 0, "屏蔽并举报联系人");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        LogManager.e(TAG, String.valueOf(info.id));
        // info.id is used directly as the row index into dataList.
        ChatGroupMsgBean bean = dataList.get((int) info.id);
        switch (item.getItemId()) {
        // Items 1 and 2 delete the conversation, passing operator_type "1" or "2" and an empty
        // message id.
        case 1:
            LogManager.e(TAG, "1");
            editMessage(bean.getGroup().getGroupId(), "", "1", (int) info.id);
            break;
        case 2:
            LogManager.e(TAG, "2");
            editMessage(bean.getGroup().getGroupId(), "", "2", (int) info.id);
            break;
        // Items 3 and 4 send a block request, passing type "1" or "4" and an empty mobile.
        case 3:
            LogManager.e(TAG, "3");
            editFriend("", bean.getGroup().getGroupId(), "1");
            break;
        case 4:
            LogManager.e(TAG, "4");
            editFriend("", bean.getGroup().getGroupId(), "4");
            break;
        default:
            break;
        }
        // Returns true for every item, including unknown ids, which marks the selection as
        // handled.
        return true;
    }

    /**
     * Sends the request through the settings manager and parses the reply with responseResult. On
     * success it shows a fixed toast, on failure it toasts the server's error_desc, and the
     * paginated and null outcomes do nothing.
     */
    private void editFriend(String mobile, String group_id, String type) {
        mSettingLogicMananger.editFriend(
                new McRwbRequestPostTask.McRwbRequestTaskListener() {

                    @Override
                    public void result(String result) {
                        mSettingLogicMananger.responseResult(result,
                                new BaseLogic.ParseResponseResultListener() {

                                    @Override
                                    public void resultSuccess(JSONObject data) {
                                        Toast.makeText(ReceiveMsgChatActivity.this,
                                                "屏蔽好友成功！", Toast.LENGTH_LONG)
                                                .show();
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
                                        Toast.makeText(ReceiveMsgChatActivity.this,
                                                error_desc, Toast.LENGTH_LONG)
                                                .show();
                                    }
                                }
                        );
                    }
                },
                mobile, group_id, type
        );
    }

    /**
     * The local conversation and its row are removed before the server call. Any exception in that
     * step is swallowed, and the server request is sent either way.
     */
    private void editMessage(String group_id, String message_id,
            String operator_type, int index) {
        try {
            EMChatManager.getInstance().deleteConversation(group_id, true);
            dataList.remove(index);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
        mSettingLogicMananger.editMessage(
                new McRwbRequestPostTask.McRwbRequestTaskListener() {

                    @Override
                    public void result(String result) {
                        mSettingLogicMananger.responseResult(result,
                                new BaseLogic.ParseResponseResultListener() {

                                    @Override
                                    public void resultSuccess(JSONObject data) {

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
                                        Toast.makeText(ReceiveMsgChatActivity.this,
                                                error_desc, Toast.LENGTH_LONG)
                                                .show();
                                    }
                                }
                        );
                    }
                },
                group_id, message_id, operator_type
        );
    }

    /**
     * 根据最后一条消息的时间排序
     */
    private List<ChatGroupMsgBean> loadConversationsWithRecentChat(
            List<ChatGroupMsgBean> listData) {
        List<Pair<Long, ChatGroupMsgBean>> sortList = new ArrayList<Pair<Long, ChatGroupMsgBean>>();
        synchronized (listData) {
            for (ChatGroupMsgBean conversation : listData) {
                if (conversation.getConversation().getAllMessages().size() != 0) {
                    sortList.add(new Pair<Long, ChatGroupMsgBean>(conversation
                            .getConversation().getLastMessage().getMsgTime(),
                            conversation));
                }
            }
        }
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
     */
    private void sortConversationByLastChatTime(
            List<Pair<Long, ChatGroupMsgBean>> conversationList) {
        // Sorts by descending time, so newer comes first. With times 1000 and 2000, con2 being
        // larger returns 1 and 2000 goes first. Equal times return 0, and because Collections.sort
        // is stable they keep their collected order.
        Collections.sort(conversationList,
                new Comparator<Pair<Long, ChatGroupMsgBean>>() {

                    @Override
                    public int compare(Pair<Long, ChatGroupMsgBean> con1,
                            Pair<Long, ChatGroupMsgBean> con2) {

                        if (con1.first.equals(con2.first)) {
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
