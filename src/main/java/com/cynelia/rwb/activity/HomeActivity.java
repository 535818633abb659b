/*
 * Drives the home screen. It sizes four tiles from half the screen width and fills them with
 * profile data, mood-rate counts, and contact and conversation counts, shown as digit images and
 * badges. It also routes taps to other screens. onCreate first sends the user to the login screen
 * when the saved state flags a removed or conflicting account. Otherwise it runs initView,
 * initData and initListener in that order, because the badges and listeners need the views and
 * widthPx already in place. initData starts network requests and a contact-count thread, and
 * registers two broadcast receivers and a connection listener, which onDestroy removes. onResume
 * recounts conversations on a worker thread and posts the results back with runOnUiThread.
 */
package com.cynelia.rwb.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.EMConnectionListener;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.EMLog;
import com.jauker.widget.BadgeView;
import com.cynelia.rwb.R;
import com.cynelia.rwb.RwbApplication;
import com.cynelia.rwb.activity.chat.ChatActivity;
import com.cynelia.rwb.activity.chat.ReceiveMsgChatActivity;
import com.cynelia.rwb.activity.chat.ReceiveStrangerMsgChatActivity;
import com.cynelia.rwb.activity.chat.SendMsgChatActivity;
import com.cynelia.rwb.activity.moods.MyMoodsActivity;
import com.cynelia.rwb.activity.setting.SettingActivity;
import com.cynelia.rwb.activity.setting.SystemMessageActivity;
import com.cynelia.rwb.activity.setting.UserInfoEditActivity;
import com.cynelia.rwb.constants.Constants;
import com.cynelia.rwb.db.RwbDB;
import com.cynelia.rwb.logic.SendSMSMessageLogic;
import com.cynelia.rwb.manager.EasemobCdmaManager;
import com.cynelia.rwb.net.McRwbRequestPostTask;
import com.cynelia.rwb.net.RequestPostUpLoadFileTask;
import com.cynelia.rwb.net.mananger.BaseLogic;
import com.cynelia.rwb.net.mananger.ContactLogicManager;
import com.cynelia.rwb.net.mananger.HomeLogicManager;
import com.cynelia.rwb.net.mananger.LoadingLogic;
import com.cynelia.rwb.net.mananger.MoodsLogicManager;
import com.cynelia.rwb.net.mananger.PreManager;
import com.cynelia.rwb.utils.AsyncBitmapLoader;
import com.cynelia.rwb.utils.ImageCropUtils;
import com.cynelia.rwb.utils.LogManager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zf.iosdialog.widget.ActionSheetDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint warning for case conversion without an explicit locale, which
 * updateChatGroupNum does with toLowerCase() when it compares the stored member name against a
 * group owner.
 */
@SuppressLint("DefaultLocale")
public class HomeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tag used for the logging in the command-message receiver.
     */
    private final String TAG = HomeActivity.class.getName();

    /**
     * Created lazily the first time the conflict dialog is needed and set back to null by its OK
     * handler, so the next conflict dialog starts from a fresh builder.
     */
    private AlertDialog.Builder conflictBuilder;
    /**
     * Same lazy life cycle as conflictBuilder, but for the removed-account dialog.
     */
    private AlertDialog.Builder accountRemovedBuilder;
    /**
     * Set to true at the start of showConflictDialog, before the finishing check, so it is true
     * even when no dialog could be shown.
     */
    private boolean isConflictDialogShow;
    /**
     * Set to true at the start of showAccountRemovedDialog, before the finishing check.
     */
    private boolean isAccountRemovedDialogShow;
    /**
     * 显示着的帐号被移除或在别处登录的dialog;
     */
    private AlertDialog shownDialog;
    /**
     * Registered in initData and unregistered in onDestroy; it stays null if onCreate returned
     * early to the login screen.
     */
    private NewMessageBroadcastReceiver msgReceiver;

    /**
     * Output file for the cropped avatar. It is set when the user chooses to change the avatar,
     * passed to the crop step as its target, and read back when the INTENT_CROP result arrives.
     * While it is null, a crop result is ignored.
     */
    private Uri imgCropUri = null;

    /**
     * Created in initData, before getMemberDetail uses it to send its request.
     */
    private HomeLogicManager homeLogic = null;

    /**
     * 修改个人信息请求码
     */
    private final int EDITUSERINFO = 1111;
    /**
     * Request code for SettingActivity; an OK result under this code sends the user to the login
     * screen and finishes home.
     */
    private final int LOGOUTREQUESTCODE = 1122;

    private LinearLayout settingLayout = null;

    /**
     * Receives the black digit images for rate_count from getMemberRateDetail.
     */
    private LinearLayout settingNumLayout = null;

    private LinearLayout myFriendLayout = null;

    private LinearLayout receiveMsgLayout = null;

    /**
     * Receives the white digit images for the number of group conversations that the user does not
     * own.
     */
    private LinearLayout receiveMsgNumLayout = null;

    private LinearLayout sendMsgLayout = null;

    /**
     * Receives the white digit images for the number of group conversations that the user owns.
     */
    private LinearLayout sendMsgNumLayout = null;

    private RoundedImageView userHeadImageView = null;

    private TextView userNameTextView = null;

    private TextView userDesTextView = null;

    private LinearLayout myFriendNumLayout = null;

    /**
     * Receives the black digit images for the friend count worked out in updateContacts.
     */
    private LinearLayout myFriendNumNumLayout = null;

    private LinearLayout msdhLayout = null;

    private LinearLayout mysdLayout = null;

    /**
     * Set to true only after the conflict dialog has been created and shown without an exception.
     */
    public boolean isConflict = false;

    /**
     * Set to true only after the removed-account dialog has been shown without an exception;
     * getCurrentAccountRemoved exposes it.
     */
    private boolean isCurrentAccountRemoved = false;

    /**
     * Shows the total field of member_data_info.owner from the member-detail response.
     */
    private TextView shuDongTextView = null;

    private TextView friendNumTextView = null;

    /**
     * Shows the count of received group conversations whose relation value in the local database
     * is not "1".
     */
    private TextView moshengTextView = null;

    /**
     * Guard against double navigation. The first accepted tap sets it, every guarded tap is
     * ignored while it is set, and onResume clears it. If the avatar sheet's picker is used, the
     * flag stays set until the activity resumes again.
     */
    private boolean isClick = false;

    /**
     * Half the screen width in pixels, measured in onCreate before initView runs. Tile sizes and
     * badge margins are derived from it; 480 is only the value before that measurement.
     */
    private int widthPx = 480;

    /**
     * Total number of conversations, written from the worker thread in updateChatGroupNum.
     */
    private int sumChatterGroup = 0;

    /**
     * Unread-message badge on the send tile, filled with the unread total of owned groups.
     */
    private BadgeView badgeSendView = null;

    /**
     * Unread-message badge on the receive tile, filled with the unread total of groups owned by
     * others.
     */
    private BadgeView badgeReceiveView = null;

    private BadgeView badgeFriendsView = null;

    private BadgeView badgeSettingView = null;

    /**
     * Preference store created in onCreate and read in onResume. getMemberRateDetail replaces it
     * with a new instance when a rate response arrives.
     */
    private PreManager pre = null;

    /**
     * 新设置布局
     */
    private RelativeLayout newSettingLayout = null;

    /**
     * 新设置红点
     */
    private ImageView newSettingRedPaint = null;

    private MoodsLogicManager moodsLogicManager = null;

    /**
     * 我的心情评分
     */
    private TextView myMoodsPF = null;

    /**
     * Lets other code learn whether the removed-account dialog has been shown successfully.
     */
    public boolean getCurrentAccountRemoved() {
        return this.isCurrentAccountRemoved;
    }

    /**
     * Runs super.onCreate first, then checks the restored state. On a normal start it opens a
     * notification target if the launch intent carries one, measures the screen, and builds the
     * view, the data and the listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the restored state carries account_removed, the session is logged out and the user
        // is sent to the login screen. Returning before setContentView means no receivers or
        // listeners are registered, which is why onDestroy wraps its unregister calls.
        if (savedInstanceState != null && savedInstanceState.getBoolean("account_removed", false)) {
            RwbApplication.getInstance().logout(null);
            finish();
            startActivity(new Intent(this, LoginActivity.class));
            return;
        } else if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false)) {
            finish();
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        // Must exist before onResume, which reads badge counts and the unread system-message count
        // from it.
        pre = new PreManager(this);
        // Extra set by a notification click: "1" opens SystemMessageActivity and "2" opens
        // ShuDongActivity on top of home. Any other value, or no extra, opens nothing, and home is
        // still built underneath either way.
        String xgClickType = getIntent().getStringExtra("xgClickType");
        if (!TextUtils.isEmpty(xgClickType)) {
            if ("1".equals(xgClickType)) {
                Intent sysmsgintent = new Intent(this, SystemMessageActivity.class);
                startActivity(sysmsgintent);
            } else if ("2".equals(xgClickType)) {
                Intent mysdIntent = new Intent(this, ShuDongActivity.class);
                startActivity(mysdIntent);
            }
        }

        // Example: a display 1080 px wide gives widthPx = 540. The tiles and badges then use 540
        // as their base width.
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        this.widthPx = screenWidth / 2;
        LogManager.e(HomeActivity.class.getName(), "screenWidth=" + screenWidth + ",widthPx=" + widthPx);
        // The layout has to be set before initView can find any of its views.
        setContentView(R.layout.activity_home);
        initView();
        initData();
        initListener();
    }

    /**
     * Looks up every view from the layout, then sizes the four main tiles and attaches their
     * badges. managerView and badgeViewManager both depend on widthPx, which onCreate has already
     * measured.
     */
    @Override
    public void initView() {
        settingLayout = (LinearLayout) findViewById(R.id.activity_home_setting_layout);
        myFriendLayout = (LinearLayout) findViewById(R.id.activity_home_myfriends_layout);
        receiveMsgLayout = (LinearLayout) findViewById(R.id.activity_home_receivemsg_layout);
        sendMsgLayout = (LinearLayout) findViewById(R.id.activity_home_sendmsg_layout);
        userHeadImageView = (RoundedImageView) findViewById(R.id.activity_home_userimg_imageview);
        userNameTextView = (TextView) findViewById(R.id.activity_home_username_textview);
        userDesTextView = (TextView) findViewById(R.id.activity_home_userdestextview);
        myFriendNumLayout = (LinearLayout) findViewById(R.id.activity_home_myfriendsnum_layout);
        msdhLayout = (LinearLayout) findViewById(R.id.activity_home_msdh_layout);
        mysdLayout = (LinearLayout) findViewById(R.id.activity_home_mysd_layout);
        sendMsgNumLayout = (LinearLayout) findViewById(R.id.activity_home_sendmsg_num_layout);
        myFriendNumNumLayout = (LinearLayout) findViewById(R.id.activity_home_myfriends_num_layout);
        receiveMsgNumLayout = (LinearLayout) findViewById(R.id.activity_home_receivemsg_num_layout);
        settingNumLayout = (LinearLayout) findViewById(R.id.activity_home_setting_num_layout);
        shuDongTextView = (TextView) findViewById(R.id.activity_home_mysdnum_layout);
        moshengTextView = (TextView) findViewById(R.id.activity_home_msdh_num_textview);
        friendNumTextView = (TextView) findViewById(R.id.activity_home_myfriendsnum_textview);
        // Each tile gets width widthPx and a height chosen by managerView from the width band.
        managerView(receiveMsgLayout);
        managerView(sendMsgLayout);
        managerView(settingLayout);
        managerView(myFriendLayout);
        // Runs after the four tile layouts are found, because each badge is attached to one of
        // them.
        badgeViewManager();
        newSettingLayout = (RelativeLayout) findViewById(R.id.activity_home_newsetting_layout);
        newSettingRedPaint = (ImageView) findViewById(R.id.activity_home_new_setting_redpaint_img);
        // The red dot for new system messages starts hidden; onResume shows it when the stored
        // count is above zero.
        newSettingRedPaint.setVisibility(View.INVISIBLE);

        myMoodsPF = (TextView) findViewById(R.id.activity_home_moods_txt);
    }

    /**
     * Starts all loading for the screen: member details, mood-rate details and the contact count.
     * It then registers the new-message and command-message receivers and the connection listener,
     * and finally reports the app as initialised and submits the push token.
     */
    @Override
    public void initData() {
        homeLogic = new HomeLogicManager(this);
        moodsLogicManager = new MoodsLogicManager(this);
        getMemberDetail();
        getMemberRateDetail();
        updateContacts();
        // Both filters use priority 3, which makes these ordered broadcasts reach this receiver
        // ahead of lower-priority ones. That ordering is what lets abortBroadcast in the receivers
        // stop delivery to later receivers.
        msgReceiver = new NewMessageBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
        intentFilter.setPriority(3);
        registerReceiver(msgReceiver, intentFilter);
        IntentFilter cmdMessageIntentFilter = new IntentFilter(EMChatManager.getInstance().getCmdMessageBroadcastAction());
        cmdMessageIntentFilter.setPriority(3);
        registerReceiver(cmdMessageReceiver, cmdMessageIntentFilter);

        // The same listener instance is removed in onDestroy, so the field has to keep this
        // reference.
        EMChatManager.getInstance().addConnectionListener(connectionListener);

        // Placed after both receivers and the listener are registered, so they are in place when
        // the chat SDK is marked as initialised.
        EMChat.getInstance().setAppInited();
        pushTokenSubmit();
    }

    /**
     * 连接监听,onDestroy 时移除;
     */
    private final MyConnectionListener connectionListener = new MyConnectionListener();

    /**
     * 监听聊天服务器连接状态
     */
    private class MyConnectionListener implements EMConnectionListener {

        /**
         * A restored connection needs no action on this screen.
         */
        @Override
        public void onConnected() {
        }

        /**
         * May be called off the UI thread, so the dialogs are shown inside runOnUiThread. Error
         * -1023 leads to the removed-account dialog and -1014 to the conflict dialog; any other
         * code shows nothing.
         */
        @Override
        public void onDisconnected(final int error) {
            final String st1 = getResources().getString(R.string.Less_than_chat_server_connection);
            final String st2 = getResources().getString(R.string.the_current_network);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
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
     * 显示帐号已经被移除的dialog
     */
    private void showAccountRemovedDialog() {
        // The flag is set and logout runs before the finishing check, so the session ends even
        // when the activity is already closing and no dialog can be shown.
        isAccountRemovedDialogShow = true;
        RwbApplication.getInstance().logout(null);
        String title = getResources().getString(R.string.Remove_the_notification);
        // A finishing activity cannot host a new dialog window, so the dialog is skipped in that
        // case.
        if (!this.isFinishing()) {
            try {
                // The builder is reused while it exists; the OK handler drops it, so a later call
                // creates a new one.
                if (accountRemovedBuilder == null)
                    accountRemovedBuilder = new AlertDialog.Builder(this);
                accountRemovedBuilder.setTitle(title);
                accountRemovedBuilder.setMessage(R.string.em_user_remove);
                // Pressing OK closes the dialog, drops the builder, finishes home and opens the
                // login screen; this is the only way out because the dialog is not cancellable.
                accountRemovedBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        accountRemovedBuilder = null;
                        finish();
                        startActivity(new Intent(HomeActivity.this, LoginActivity.class));
                    }
                });
                accountRemovedBuilder.setCancelable(false);
                (shownDialog = accountRemovedBuilder.create()).show();
                // The dialog is kept in shownDialog so onDestroy can dismiss it. The removed flag
                // is set only after create and show succeed; if either throws, the error is logged
                // and the flag stays false.
                isCurrentAccountRemoved = true;
            } catch (Exception e) {
                EMLog.e(HomeActivity.class.getName(), "---------color userRemovedBuilder error" + e.getMessage());
            }

        }

    }

    /**
     * 显示帐号在别处登录dialog
     */
    private void showConflictDialog() {
        // Mirrors showAccountRemovedDialog: it logs out first, shows a non-cancellable dialog only
        // when the activity is not finishing, and sends the user to the login screen on OK.
        isConflictDialogShow = true;
        RwbApplication.getInstance().logout(null);
        String title = getResources().getString(R.string.Logoff_notification);
        if (!this.isFinishing()) {
            try {
                if (conflictBuilder == null)
                    conflictBuilder = new AlertDialog.Builder(this);
                conflictBuilder.setTitle(title);
                conflictBuilder.setMessage(R.string.connect_conflict);
                conflictBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        conflictBuilder = null;
                        finish();
                        startActivity(new Intent(HomeActivity.this, LoginActivity.class));
                    }
                });
                conflictBuilder.setCancelable(false);
                (shownDialog = conflictBuilder.create()).show();
                // Set only after the dialog has been shown without an exception.
                isConflict = true;
            } catch (Exception e) {
                EMLog.e(HomeActivity.class.getName(), "---------color conflictBuilder error" + e.getMessage());
            }
        }
    }

    @Override
    public void initListener() {
        // All listeners go to this activity's onClick. The avatar, name and signature views all
        // open the same edit action sheet.
        settingLayout.setOnClickListener(this);
        myFriendLayout.setOnClickListener(this);
        receiveMsgLayout.setOnClickListener(this);
        sendMsgLayout.setOnClickListener(this);
        userHeadImageView.setOnClickListener(this);
        userNameTextView.setOnClickListener(this);
        userDesTextView.setOnClickListener(this);
        myFriendNumLayout.setOnClickListener(this);
        msdhLayout.setOnClickListener(this);
        mysdLayout.setOnClickListener(this);
        newSettingLayout.setOnClickListener(this);
    }

    /**
     * Dispatches on the view ID. Each navigation case checks and sets isClick, so two quick taps
     * start only one activity. For example, tapping the friends tile twice opens
     * ContactlistActivity once, and the next tap works only after onResume clears the flag.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The tile with this ID opens MyMoodsActivity; its badge holds the change in
            // rate_count.
            case R.id.activity_home_setting_layout:
                if (!isClick) {
                    isClick = true;
                    Intent myMoodsIntent = new Intent(HomeActivity.this, MyMoodsActivity.class);
                    startActivity(myMoodsIntent);
                }
                break;
            case R.id.activity_home_myfriends_layout:
                if (!isClick) {
                    isClick = true;
                    Intent contactIntent = new Intent(HomeActivity.this, ContactlistActivity.class);
                    startActivity(contactIntent);
                }
                break;
          case R.id.activity_home_receivemsg_layout:
              if (!isClick) {
                  isClick = true;
                  Intent receiveIntent = new Intent(HomeActivity.this, ReceiveMsgChatActivity.class);
                  startActivity(receiveIntent);
              }
              break;
            case R.id.activity_home_sendmsg_layout:
                if (!isClick) {
                    isClick = true;
                    Intent sendIntent = new Intent(HomeActivity.this, SendMsgChatActivity.class);
                    startActivity(sendIntent);
                }
                break;
            // The avatar, name and signature cases do not check isClick here; instead, each item
            // in the action sheet checks it.
            case R.id.activity_home_userimg_imageview:
                editHeadImgInfoMethod();
                break;
            case R.id.activity_home_username_textview:
            case R.id.activity_home_userdestextview:
                editHeadImgInfoMethod();
                break;
            // The friend-number tile leads to the same contact list as the friends tile.
            case R.id.activity_home_myfriendsnum_layout:
                if (!isClick) {
                    isClick = true;
                    Intent myFriendsNumIntent = new Intent(HomeActivity.this, ContactlistActivity.class);
                    startActivity(myFriendsNumIntent);
                }
                break;
            case R.id.activity_home_msdh_layout:
                if (!isClick) {
                    isClick = true;
                    Intent msdhIntent = new Intent(HomeActivity.this, ReceiveStrangerMsgChatActivity.class);
                    startActivity(msdhIntent);
                }
                break;
            case R.id.activity_home_mysd_layout:
                if (!isClick) {
                    isClick = true;
                    Intent mysdIntent = new Intent(HomeActivity.this, ShuDongActivity.class);
                    startActivity(mysdIntent);
                }
                break;
            // Started for a result so that an OK result from settings can return the user to the
            // login screen through onActivityResult.
            case R.id.activity_home_newsetting_layout:
                if (!isClick) {
                    isClick = true;
                    Intent newsettingIntent = new Intent(HomeActivity.this, SettingActivity.class);
                    startActivityForResult(newsettingIntent, LOGOUTREQUESTCODE);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Runs on every return to home. It recounts conversations in the background, re-enables taps,
     * and refreshes the rate badge, the system-message dot and the friend badge from stored
     * preference values.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateChatGroupNum();
        isClick = false;
        // The stored value is the difference between the latest rate_count and the one before it,
        // as computed in getMemberRateDetail.
        badgeSettingView.setBadgeCount(pre.getMemberRateNumber());
        if (pre.getSystemNewMsgNum() > 0) {
            newSettingRedPaint.setVisibility(View.VISIBLE);
        } else {
            newSettingRedPaint.setVisibility(View.INVISIBLE);
        }
        // Shows the friend badge count read from preferences.
        badgeFriendsView.setBadgeCount(pre.getContantsNum());
    }

    /**
     * Loads the contact list on a worker thread because contactManager may block, then posts the
     * size to the UI thread. For example, 12 contacts become the black digit images 1 and 2, plus
     * the text "12".
     */
    private void updateContacts() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                ContactLogicManager contactLoginc = new ContactLogicManager(HomeActivity.this);
                contactLoginc.contactManager();
                final int myFriendsNum = contactLoginc.getRwbContactsList().size();
                HomeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Style 2 selects the black digit set.
                        layoutNumShow(myFriendNumNumLayout, myFriendsNum, 2);
                        friendNumTextView.setText(myFriendsNum + "");
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * 更新群组数量
     */
    private void updateChatGroupNum() {
        // Walks every conversation on a worker thread and keeps only those whose name matches a
        // known group. When the group owner equals the lower-cased member name, the conversation
        // counts as sent and its group ID is kept; otherwise it counts as received. Example: an
        // owned group with 2 unread, plus two other groups with 1 and 4 unread of which one has
        // relation "1", gives send 1, sumSend 2, receive 2, sumReceive 5 and strangers 1.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    int sendNum = 0;
                    int receiveNum = 0;
                    int receiverStrangerNum = 0;
                    Hashtable<String, EMConversation> emConversations = EMChatManager.getInstance().getAllConversations();
                    sumChatterGroup = emConversations.size();
                    LogManager.e(HomeActivity.class.getName(), "emConversations size=" + sumChatterGroup);
                    Set<String> s = emConversations.keySet();
                    Iterator<String> it = s.iterator();
                    String key;
                    int sumSend = 0;
                    int sumReceive = 0;
                    PreManager preManager = new PreManager(HomeActivity.this);
                    RwbDB db = new RwbDB(HomeActivity.this);
                    while (it.hasNext()) {
                        key = it.next();
                        LogManager.e(HomeActivity.class.getName(), "key=" + key);
                        EMConversation emC = emConversations.get(key);
                        // getGroup returns null for conversations that do not match a known group,
                        // such as one-to-one chats, and those are skipped.
                        final EMGroup emGroup = EMGroupManager.getInstance().getGroup(emC.getUserName());
                        if (emGroup != null) {
                            if (!preManager.getServerMemberName().toLowerCase().equals(emGroup.getOwner())) {
                                String groupName = db.getNameFromMemberToGroup(emGroup.getGroupId());

                                receiveNum++;
                                // Any relation value other than "1", including null, counts the
                                // group as a stranger conversation.
                                if (!"1".equals(db.getReceiveMsgRelataition(emGroup.getGroupId())))
                                    receiverStrangerNum++;
                                sumReceive += emC.getUnreadMsgCount();
                            } else if (preManager.getServerMemberName().toLowerCase().equals(emGroup.getOwner())) {
                                String groupName = db.getNameFromMemberToGroup(emGroup.getGroupId());
                                // Collected for setStatusMap. The list is copy-on-write because it
                                // is filled here on a worker thread and read on the UI thread.
                                groupIDs.add(emGroup.getGroupId());
                                sendNum++;
                                sumSend += emC.getUnreadMsgCount();
                            }
                        }
                    }
                    // Local copies give the UI runnable a fixed snapshot of the counts.
                    int sendNumF = sendNum;
                    int receiverNumF = receiveNum;
                    int receiverStrangerNumF = receiverStrangerNum;
                    int sumReceiveF = sumReceive;
                    int sumSendF = sumSend;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Style 1 selects the white digit set for the send and receive tiles.
                            layoutNumShow(sendMsgNumLayout, sendNumF, 1);
                            layoutNumShow(receiveMsgNumLayout, receiverNumF, 1);
                            moshengTextView.setText(receiverStrangerNumF + "");
                            badgeSendView.setBadgeCount(sumSendF);
                            badgeReceiveView.setBadgeCount(sumReceiveF);
                            // Runs after groupIDs has been filled by the loop above.
                            setStatusMap();
                        }
                    });
                } catch (Exception e) {
                    // Any exception during the walk is printed, and the tiles keep their previous
                    // values.
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Sends the member-detail request and parses the reply through homeLogic. On success it shows
     * the nickname and signature, caches the member_info JSON and the avatar thumb URL in
     * preferences, loads the avatar, and shows owner.total. Null and failure results change
     * nothing on screen.
     */
    private void getMemberDetail() {
        homeLogic.getMemberDetail(new McRwbRequestPostTask.McRwbRequestTaskListener() {
            @Override
            public void result(String result) {
                LogManager.e(HomeActivity.class.getName(), "result=" + result);
                homeLogic.responseResult(result, new BaseLogic.ParseResponseResultListener() {
                    @Override
                    public void resultSuccess(JSONObject data) {
                        if (data != null) {
                            JSONObject memberInfoObj = data.optJSONObject("member_info");
                            if (memberInfoObj != null) {
                                // optString gives an empty string for a missing field, so the text
                                // views never receive null.
                                String nickName = memberInfoObj.optString("member_name");
                                userNameTextView.setText(nickName + "");
                                String signature = memberInfoObj.optString("signature");
                                userDesTextView.setText(signature + "");
                                PreManager pre = new PreManager(HomeActivity.this);
                                pre.setHomeMemberInfo(memberInfoObj.toString());
                                // The avatar is reloaded and its thumb URL cached only when
                                // icon_image is present.
                                JSONObject headImgObj = memberInfoObj.optJSONObject("icon_image");
                                if (headImgObj != null) {
                                    String thumbImg = headImgObj.optString("thumb");
                                    headImgManager(thumbImg);
                                    pre.setHeadImg(thumbImg);
                                }
                            }
                            // Read only when member_data_info is present in the response.
                            JSONObject memberdatainfoObj = data.optJSONObject("member_data_info");
                            if (memberdatainfoObj != null) {
                                JSONObject ownerObj = memberdatainfoObj.optJSONObject("owner");
                                JSONObject systemObj = memberdatainfoObj.optJSONObject("system");
                                String sdNumStr = ownerObj.optString("total");
                                if (sdNumStr != null) {
                                    shuDongTextView.setText(sdNumStr);
                                } else {
                                    shuDongTextView.setText("0");
                                }
                            }
                        }
                    }

                    @Override
                    public void resultNull() {
                    }

                    @Override
                    public void resultFail(String error_code, String error_desc) {
                    }

                    @Override
                    public void resultPaginatedSuccess(JSONObject data) {

                    }
                });
            }
        });
    }

    /**
     * Ignores any result other than RESULT_OK. An OK result is handled in this order: a
     * profile-edit result, a logout result, then the avatar flow. The avatar flow runs in three
     * steps: a picker result starts cropping into imgCropUri, and the crop result decodes, shows
     * and uploads the image.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogManager.d("tag", "onActivityResult data is null");

        if (resultCode == RESULT_OK) {
            if (RESULT_OK == resultCode && requestCode == EDITUSERINFO) {
                // UserInfoEditActivity is expected to return the nickname and signature extras;
                // both are shown as they are.
                String nickname = data.getStringExtra("nickname");
                String signature = data.getStringExtra("signature");
                userNameTextView.setText(nickname);
                userDesTextView.setText(signature);
            } else if (RESULT_OK == resultCode && requestCode == LOGOUTREQUESTCODE) {
                Intent logoutintent = new Intent(HomeActivity.this, LoginActivity.class);
                // CLEAR_TOP together with finish removes home, so the login screen is not stacked
                // above it.
                logoutintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(logoutintent);
                finish();
            } else {
                // Every image result, the crop result included, needs a non-null data intent to
                // get past this point.
                if (data == null) {
                    LogManager.d("tag", "onActivityResult data is null");
                    return;
                }
                Uri uri;
                // 0: KITKAT以下选图, 1: KITKAT及以上选图, 2: 裁剪完成
                if (requestCode == Constants.KITKAT_LESS) {
                    // Below KITKAT the picked content URI is passed straight to the crop step,
                    // which writes its result to imgCropUri.
                    uri = data.getData();
                    LogManager.d("tag", "onActivityResult KITKAT_LESS uri=" + uri);
                    ImageCropUtils.getInstance().cropPicture(this, uri, imgCropUri);
                } else if (requestCode == Constants.KITKAT_ABOVE) {
                    // From KITKAT on, the picked URI is first resolved to a file path by getPath
                    // and then turned into a file URI for the crop step.
                    uri = data.getData();
                    LogManager.d("tag", "onActivityResult KITKAT_ABOVE uri=" + uri);
                    String thePath = ImageCropUtils.getInstance().getPath(this, uri);
                    ImageCropUtils.getInstance().cropPicture(this, Uri.fromFile(new File(thePath)), imgCropUri);
                } else if (requestCode == Constants.INTENT_CROP) {
                    // The crop result itself carries no image; the cropped file is read back from
                    // imgCropUri.
                    LogManager.d("tag", " onActivityResult INTENT_CROP is run");
                    if (imgCropUri != null) {
                        // The bitmap is shown right away, before the upload finishes; it is null
                        // if the file cannot be opened or decoded.
                        final Bitmap bitmap = decodeUriAsBitmap(imgCropUri);
                        userHeadImageView.setImageBitmap(bitmap);

                        // The form carries the route, the token, a JSON text holding member_id,
                        // and the device type value "20", plus the cropped file from imgCropUri.
                        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                        params.add(new BasicNameValuePair("route", "member/member/editMemberIcon"));
                        PreManager pre = new PreManager(this);
                        params.add(new BasicNameValuePair("token", pre.getToken()));
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("member_id", pre.getMemberID());
                        JSONObject js = new JSONObject(map);
                        params.add(new BasicNameValuePair("jsonText", js.toString()));
                        params.add(new BasicNameValuePair("device_type", "20"));
                        // A non-null response is parsed the same way as member detail. Its
                        // data.member_info is cached, and its thumb URL both reloads the avatar
                        // and is saved. A JSON error is printed and nothing is stored.
                        RequestPostUpLoadFileTask uploadFIleTask = new RequestPostUpLoadFileTask(new RequestPostUpLoadFileTask.RequestTaskListener() {
                            @Override
                            public void result(String result) {
                                // 上传成功后保存新的个人信息并刷新头像
                                if (result != null) {
                                    try {
                                        JSONObject data = new JSONObject(result).optJSONObject("data");
                                        if (data != null) {
                                            JSONObject memberInfoObj = data.optJSONObject("member_info");
                                            if (memberInfoObj != null) {
                                                PreManager pre = new PreManager(HomeActivity.this);
                                                pre.setHomeMemberInfo(memberInfoObj.toString());
                                                JSONObject headImgObj = memberInfoObj.optJSONObject("icon_image");
                                                if (headImgObj != null) {
                                                    String thumbImg = headImgObj.optString("thumb");
                                                    headImgManager(thumbImg);
                                                    pre.setHeadImg(thumbImg);
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, com.cynelia.rwb.utils.ConstantsRequestURL.serverUrl("https://app.example/app_interface/index.php"), imgCropUri);
                        uploadFIleTask.execute(params);
                    }
                }
            }

        } else {
            LogManager.d("tag", "Activity.RESULT_OK data is not resultCode ");
        }
    }

    /**
     * 用数字图片显示数值
     *
     * @param layout 显示数字的布局
     * @param num    数值
     * @param style  1为白色数字, 其他为黑色数字
     */
    private void layoutNumShow(LinearLayout layout, int num, int style) {
        // Replaces the layout's content with one ImageView per decimal digit of num. For example,
        // 305 with style 1 gives num_03_w, num_00_w and num_05_w. Every character must be a digit,
        // so a minus sign would make parseInt throw.
        LogManager.e(HomeActivity.class.getName(), "num is " + num);
        layout.removeAllViews();
        String str = String.valueOf(num);
        int l = str.length();
        for (int i = 0; i < l; i++) {
            ImageView img = new ImageView(this);
            int m = Integer.parseInt(str.subSequence(i, i + 1).toString());
            int resID;
            // Style 1 uses the white set; every other style value uses the black set.
            if (style == 1) {
                switch (m) {
                    case 0:
                        resID = R.drawable.num_00_w;
                        break;
                    case 1:
                        resID = R.drawable.num_01_w;
                        break;
                    case 2:
                        resID = R.drawable.num_02_w;
                        break;
                    case 3:
                        resID = R.drawable.num_03_w;
                        break;
                    case 4:
                        resID = R.drawable.num_04_w;
                        break;
                    case 5:
                        resID = R.drawable.num_05_w;
                        break;
                    case 6:
                        resID = R.drawable.num_06_w;
                        break;
                    case 7:
                        resID = R.drawable.num_07_w;
                        break;
                    case 8:
                        resID = R.drawable.num_08_w;
                        break;
                    case 9:
                        resID = R.drawable.num_09_w;
                        break;
                    default:
                        resID = R.drawable.num_00_w;
                        break;
                }
            } else {
                switch (m) {
                    case 0:
                        resID = R.drawable.num_0_b;
                        break;
                    case 1:
                        resID = R.drawable.num_1_b;
                        break;
                    case 2:
                        resID = R.drawable.num_2_b;
                        break;
                    case 3:
                        resID = R.drawable.num_3_b;
                        break;
                    case 4:
                        resID = R.drawable.num_4_b;
                        break;
                    case 5:
                        resID = R.drawable.num_5_b;
                        break;
                    case 6:
                        resID = R.drawable.num_6_b;
                        break;
                    case 7:
                        resID = R.drawable.num_7_b;
                        break;
                    case 8:
                        resID = R.drawable.num_8_b;
                        break;
                    case 9:
                        resID = R.drawable.num_9_b;
                        break;
                    default:
                        resID = R.drawable.num_0_b;
                        break;
                }
            }
            // Each ImageView is added with the layout's default parameters, so the digits line up
            // in the layout's own orientation.
            img.setImageResource(resID);

            layout.addView(img);
        }
    }

    /**
     * 加载头像
     */
    private void headImgManager(String imgUrl) {
        // Asks AsyncBitmapLoader for the image at imgUrl. A non-null return is shown at once, and
        // a null return shows the default icon. If the callback later delivers a bitmap, it sets
        // that bitmap on the image view.
        AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader();
        Bitmap bitmap = asyncBitmapLoader.loadBitmap(userHeadImageView, imgUrl,
                new AsyncBitmapLoader.ImageCallBack() {
                    @Override
                    public void imageLoad(ImageView imageView,
                                          Bitmap bitmap) {
                        imageView.setImageBitmap(bitmap);
                    }
                });
        if (bitmap == null) {
            userHeadImageView.setImageResource(R.drawable.icon_def);
        } else {
            userHeadImageView.setImageBitmap(bitmap);
        }
    }


    /**
     * 自定义广播接收器
     */
    private class NewMessageBroadcastReceiver extends BroadcastReceiver {
        /**
         * Looks up the new message by its ID and, when the message is found, recounts the tiles
         * unless ISSYNCMESSAGE is set. If no ChatActivity is open, or the open chat is for a
         * different conversation, it aborts the broadcast and posts a notification. Group messages
         * are matched on getTo and single messages on from.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String from = intent.getStringExtra("from");
            String msgId = intent.getStringExtra("msgid");
            EMMessage message = EMChatManager.getInstance().getMessage(msgId);
            LogManager.e(HomeActivity.class.getName(), "NewMessageBroadcastReceiver from is " + from + ",msgId is " +
                    "" + msgId);
            if (message != null) {
                if (!Constants.ISSYNCMESSAGE) {
                    updateChatGroupNum();
                }
                //如果消息不是和当前聊天ID的消息
                if (ChatActivity.activityInstance == null || (message.getChatType() == EMMessage.ChatType.GroupChat ? !message
                        .getTo().equals(ChatActivity.activityInstance.getToChatUsername()) : !from
                        .equals(ChatActivity.activityInstance.getToChatUsername()))) {
                    // 通知栏显示
                    abortBroadcast();
                    // notifyNewMessage is inherited from BaseActivity. When the matching chat is
                    // open, this branch is skipped and the broadcast goes on to lower-priority
                    // receivers.
                    notifyNewMessage(message);

                }
            }

        }
    }

    /**
     * 透传消息BroadcastReceiver
     */
    private BroadcastReceiver cmdMessageReceiver = new BroadcastReceiver() {

        // Aborts first, so no lower-priority receiver gets the command message. Action "3" calls
        // managerForbiddenList; every other action is only logged. The message extra is cast to
        // CmdMessageBody, so it must carry a command body.
        @Override
        public void onReceive(Context context, Intent intent) {
            abortBroadcast();
            EMLog.d(TAG, "收到透传消息");
            String msgid = intent.getStringExtra("msgid");
            EMMessage message = intent.getParcelableExtra("message");
            CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();
            String action = cmdMsgBody.action;
            LogManager.e(TAG, String.format("透传消息：action:%s,message:%s", action, message.toString()));
            if ("3".equals(action)) {
                EasemobCdmaManager easemobCdmaManager = new EasemobCdmaManager(context);
                easemobCdmaManager.managerForbiddenList();
            }
        }
    };

    /**
     * 解析group管理
     *
     * @param result
     */
    private void parseGroupManager(String result) {

    }

    private void parseMessageManager(String result) {

    }


    /**
     * Get decode uri as bitmap bitmap.
     *
     * @param uri the uri
     * @return the bitmap
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        // Opens the URI through the content resolver with try-with-resources, which closes the
        // stream on every path. It returns null on an IOException, and also when decodeStream
        // cannot decode the data.
        Bitmap bitmap = null;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * Attaches a badge to the top-right of each of the four tiles, with margins scaled from
     * widthPx. For example, widthPx 540 gives a top margin of 81 px and a right margin of 162 px.
     * The send and receive badges have white backgrounds with red or blue text; the friends and
     * settings badges have red backgrounds.
     */
    private void badgeViewManager() {
        badgeSendView = new BadgeView(this);
        badgeSendView.setTargetView(sendMsgLayout);
        badgeSendView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
        // Casting to FrameLayout.LayoutParams depends on setTargetView having placed the badge
        // inside a FrameLayout around the target.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) badgeSendView.getLayoutParams();
        params.setMargins(0, (int) (widthPx * 0.15F), (int) (widthPx * 0.3F), 0);
        badgeSendView.setLayoutParams(params);
        //指定大小与样式
        badgeSendView.setBackground(20, Color.WHITE);
        badgeSendView.setTextColor(Color.parseColor(getString(R.color.red_one)));

        badgeReceiveView = new BadgeView(this);
        badgeReceiveView.setTargetView(receiveMsgLayout);
        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) badgeReceiveView.getLayoutParams();
        params1.setMargins(0, (int) (widthPx * 0.15F), (int) (widthPx * 0.3F), 0);
        badgeReceiveView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
        badgeReceiveView.setLayoutParams(params1);
        //指定大小与样式
        badgeReceiveView.setBackground(20, Color.WHITE);
        badgeReceiveView.setTextColor(Color.parseColor(getString(R.color.blue_one)));

        badgeFriendsView = new BadgeView(this);
        badgeFriendsView.setTargetView(myFriendLayout);
        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) badgeFriendsView.getLayoutParams();
        params2.setMargins(0, (int) (widthPx * 0.15F), (int) (widthPx * 0.3F), 0);
        badgeFriendsView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
        badgeFriendsView.setLayoutParams(params2);
        //指定大小与样式
        badgeFriendsView.setBackground(20, Color.parseColor(getString(R.color.red_one)));
        badgeFriendsView.setTextColor(Color.parseColor(getString(R.color.write_one)));

        badgeSettingView = new BadgeView(this);
        badgeSettingView.setTargetView(settingLayout);
        FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) badgeSettingView.getLayoutParams();
        params3.setMargins(0, (int) (widthPx * 0.15F), (int) (widthPx * 0.3F), 0);
        badgeSettingView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
        badgeSettingView.setLayoutParams(params3);
        //指定大小与样式
        badgeSettingView.setBackground(20, Color.parseColor(getString(R.color.red_one)));
        badgeSettingView.setTextColor(Color.parseColor(getString(R.color.write_one)));
    }


    /**
     * Uses the static RwbApplication.statusRun flag so this block runs at most once while the flag
     * stays set. It requests the attributes of the groups the user owns only when at least one was
     * found.
     */
    private void setStatusMap() {
        if (!RwbApplication.statusRun) {
            RwbApplication.statusRun = true;
            if (groupIDs.size() > 0) {
                SendSMSMessageLogic.newInstance(this).requestGroupAttributeAndSaveMomery(groupIDs);
            }
        }
    }

    /**
     * IDs of the groups owned by the user, added by updateChatGroupNum and passed on by
     * setStatusMap.
     */
    private List<String> groupIDs = new CopyOnWriteArrayList<String>();

    /**
     * Shows a two-item action sheet. The avatar item prepares a new output file in the temp
     * directory and opens the image picker; the info item opens the profile editor for a result.
     * Both items check and set isClick.
     */
    private void editHeadImgInfoMethod() {
        new ActionSheetDialog(this).builder()
                .setCancelable(true).setCanceledOnTouchOutside(true)
                .addSheetItem("修改个人头像", ActionSheetDialog.SheetItemColor.Red,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                if (!isClick) {
                                    isClick = true;
                                    // The temp directory is created on demand, because the crop
                                    // output file is placed inside it.
                                    File dir = new File(Constants.TEMP_FILE_PATH);
                                    if (!dir.exists())
                                        dir.mkdirs();
                                    File bitmapFile = new File(Constants.TEMP_FILE_PATH +
                                            Calendar.getInstance().getTimeInMillis() + ".jpg");
                                    // The file is named after the current time in milliseconds, so
                                    // each pick writes a new file; onActivityResult later reads
                                    // and uploads it.
                                    imgCropUri = Uri.fromFile(bitmapFile);
                                    // The picker's result comes back to onActivityResult under
                                    // either KITKAT_LESS or KITKAT_ABOVE.
                                    ImageCropUtils.getInstance().selectPicture(HomeActivity.this);
                                }
                            }
                        }).addSheetItem("修改个人信息", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (!isClick) {
                            isClick = true;
                            Intent userinfoIntent = new Intent(HomeActivity.this, UserInfoEditActivity.class);
                            // Returns under EDITUSERINFO, where the nickname and signature extras
                            // update the header.
                            startActivityForResult(userinfoIntent, EDITUSERINFO);
                        }
                    }
                }).show();
    }

    /**
     * Sets the tile width to widthPx and picks the height from width bands. Above 384 up to 720
     * the factor is 0.94, so 540 gives 507. At 384 or below it is 0.84, so 360 gives 302. Above
     * 720 the tile is square, so 800 gives 800.
     */
    private void managerView(LinearLayout layout) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
        params.width = widthPx;
        if (widthPx > 384 && widthPx <= 720) {
            params.height = (int) (widthPx * 0.94);
        } else if (widthPx > 300 && widthPx <= 384) {
            params.height = (int) (widthPx * 0.84);
        } else if (widthPx <= 300) {
            params.height = (int) (widthPx * 0.84);
        } else {
            params.height = widthPx;
        }
        layout.setLayoutParams(params);
        LogManager.e(HomeActivity.class.getName(), "width=" + widthPx);
    }

    /**
     * 获取心情评分数据
     */
    private void getMemberRateDetail() {
        // Sends the mood-rate request and parses the reply through moodsLogicManager. On success
        // it caches member_rate_info, updates the rate badge and digits, and shows the score.
        moodsLogicManager.getMemberRateDetail(new McRwbRequestPostTask.McRwbRequestTaskListener() {
            @Override
            public void result(String result) {
                LogManager.e(HomeActivity.class.getName(), "result=" + result);
                moodsLogicManager.responseResult(result, new BaseLogic.ParseResponseResultListener() {
                    @Override
                    public void resultSuccess(JSONObject data) {
                        if (data != null) {
                            JSONObject memberInfoObj = data.optJSONObject("member_rate_info");
                            if (memberInfoObj != null) {
                                // Replaces the field instance; onResume reads the rate number
                                // through this new instance.
                                pre = new PreManager(HomeActivity.this);
                                pre.setMemberRateInfo(memberInfoObj.toString());
                                String settingNum = memberInfoObj.optString("rate_count");
                                if (settingNum != null) {
                                    try {
                                        // The badge shows the growth since the last response. For
                                        // example, a stored old value of 10 and a new rate_count
                                        // of 13 store 3 as the badge number and 13 as the new old
                                        // value. A non-numeric count skips the whole block
                                        // silently.
                                        int num = Integer.parseInt(settingNum);
                                        int m = pre.getMemberRateNumberOld();
                                        pre.setMemberRateNumber(num - m);
                                        pre.setMemberRateNumberOld(num);
                                        badgeSettingView.setBadgeCount(pre.getMemberRateNumber());
                                        layoutNumShow(settingNumLayout, num, 2);
                                    } catch (Exception e) {
                                    }

                                }
                                // The score is parsed as a double and truncated, so "4.7" shows as
                                // 4; anything unparseable, including a missing field, shows "0".
                                String pfStr = memberInfoObj.optString("rate_num");
                                try {
                                    int num = (int) Double.parseDouble(pfStr);
                                    myMoodsPF.setText(num + "");
                                } catch (Exception e) {
                                    myMoodsPF.setText("0");
                                }
                            }
                        }
                    }

                    @Override
                    public void resultFail(String error_code, String error_desc) {
                    }

                    @Override
                    public void resultNull() {
                    }

                    @Override
                    public void resultPaginatedSuccess(JSONObject data) {

                    }

                });
            }
        });
    }


    /**
     * Unregistering is wrapped because unregisterReceiver throws for a receiver that was never
     * registered, which happens when onCreate returned early. Dismissing shownDialog keeps the
     * destroyed activity from leaking its dialog window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(msgReceiver);
            unregisterReceiver(cmdMessageReceiver);
        } catch (Exception e) {
        }
        EMChatManager.getInstance().removeConnectionListener(connectionListener);
        if (shownDialog != null) {
            shownDialog.dismiss();
            conflictBuilder = null;
        }

    }

    /**
     * 推送token提交
     */
    private void pushTokenSubmit() {
        // The token is submitted only when it is non-null and non-empty, and the server reply is
        // ignored.
        if (RwbApplication.pushToken != null && RwbApplication.pushToken.length() > 0) {
            LoadingLogic loadingLogic = new LoadingLogic(this);
            loadingLogic.editPushDevice(new McRwbRequestPostTask.McRwbRequestTaskListener() {
                @Override
                public void result(String result) {

                }
            }, RwbApplication.pushToken);
        }
    }
}
