/*
 * Lets the user pick how far back to pull group-chat history, fetches it from the server and
 * imports each message into the local chat SDK store as sent or received text or image messages.
 * Pressing sync starts a request and a timer thread together. The reply's "group_list" JSON is
 * parsed on a background thread into a SyncMessageBean and passed to syncMessageToDb. The timer
 * fills the progress bar through progressHandler, and when it reaches 100 the handler saves the
 * last-sync time and re-enables the button. The shared counter runs links each timer to one
 * attempt, so a failed request stops only that attempt's timer.
 */
package com.cynelia.rwb.activity.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.cynelia.rwb.R;
import com.cynelia.rwb.activity.BaseActivity;
import com.cynelia.rwb.bean.ImageBean;
import com.cynelia.rwb.bean.SyncMessageBean;
import com.cynelia.rwb.bean.SyncMessageItem;
import com.cynelia.rwb.bean.SyncMessageItemData;
import com.cynelia.rwb.bean.SyncMessageItemUserInfo;
import com.cynelia.rwb.constants.Constants;
import com.cynelia.rwb.db.RwbDB;
import com.cynelia.rwb.net.McRwbRequestPostTask;
import com.cynelia.rwb.net.mananger.BaseLogic;
import com.cynelia.rwb.net.mananger.PreManager;
import com.cynelia.rwb.net.mananger.SettingLogicManager;
import com.cynelia.rwb.ui.view.CustomProgressBar;
import com.cynelia.rwb.utils.LogManager;
import com.cynelia.rwb.utils.MsgGroupAttributeLoaderList;
import com.cynelia.rwb.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 同步消息;
 */
public class SyncMessageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 三天内的消息:
     */
    private RadioButton threeDayMessageRadio = null;
    /**
     * radioGroup;
     */
    private RadioGroup radioGroup = null;
    /**
     * 类型:
     */
    private String type = "1";
    /**
     * 设置逻辑管理;
     */
    private SettingLogicManager settingLogicMananger = null;
    /**
     * 同步按钮 ;
     */
    private Button syncBtn = null;
    /**
     * 自定义进度条;
     */
    private CustomProgressBar progressBar = null;
    /**
     * preManager;
     */
    private PreManager pre = null;
    /**
     * lineView;
     */
    private View lineView = null;
    /**
     * 数据库;
     */
    private RwbDB db = null;

    /**
     * Shows the stored last-sync text; it is filled once in initView and again each time the
     * progress reaches 100.
     */
    private TextView lastSyncMsgTime = null;
    /**
     * 时间格式化;
     */
    private SimpleDateFormat df = null;

    /**
     * Created as a field while the activity is constructed on the main thread, so the no-argument
     * Handler is bound to the main looper and the timer thread can update views only through it.
     */
    @SuppressLint("HandlerLeak") Handler progressHandler = new Handler() {
        @SuppressLint("SimpleDateFormat") public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressBar.setProgress(msg.arg1);
            //表示不继续;
            if (msg.arg1 == 100) {
                Utils.showErrorMsg(SyncMessageActivity.this, "同步完成！");
                //保存时间;
                if (df == null) {
                    // Built lazily on the first completed sync and reused afterwards, producing
                    // text such as "yyyy-MM-dd HH:mm:ss" filled with the current time.
                    df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                }

                // The stored value is the label prefix plus the formatted time, so the label can
                // show it directly and initView can show it again on the next visit.
                pre.setLastSyncMsgTime(getString(R.string.last_sync_msg_time_str) + df.format(new Date()));
                if (!TextUtils.isEmpty(pre.getLastSyncMsgTime()))
                    lastSyncMsgTime.setText(pre.getLastSyncMsgTime());
                // The button was disabled in onClick; this is where a run that reaches 100 enables
                // it again.
                syncBtn.setEnabled(true);
            }
        }
    };
    /**
     * Drives the growing sleep in the timer loop; reset to 0 at the start of each timer thread, so
     * every run starts at 50 ms.
     */
    int index = 0;
    /**
     * Set only by onBackPressed; once true, every running timer loop stops at its next check and
     * sends no more progress.
     */
    boolean inFinsh = false;
    /**
     * 第几次同步;同步失败时加一,让这次的计时线程停下,不报同步完成;
     */
    volatile int runs = 0;

    /**
     * pre must exist before initView, because initView reads the saved last-sync text from it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_syncmessage);
        settingLogicMananger = new SettingLogicManager(this);
        pre = new PreManager(this);
        db = new RwbDB(this);
        initView();
        initData();
        initListener();
    }

    @Override public void initView() {

        leftImgBtn = (ImageButton) findViewById(R.id.headerlayout_leftbtn);
        titleTextView = (TextView) findViewById(R.id.headerlayout_title);
        rightBtn = (Button) findViewById(R.id.headerlayout_rightbtn);
        threeDayMessageRadio = (RadioButton) findViewById(R.id.activity_syncmessage_three_radio);
        radioGroup = (RadioGroup) findViewById(R.id.activity_syncmessage_radio_group);

        syncBtn = (Button) findViewById(R.id.activity_syncmessage_btn);
        progressBar = (CustomProgressBar) findViewById(R.id.progress_view);
        lineView = findViewById(R.id.activity_syncmessage_line);
        lastSyncMsgTime = (TextView) findViewById(R.id.activity_syncmessage_lasttime_txtView);

        // Keeps the layout's default text when nothing has been saved yet.
        if (!TextUtils.isEmpty(pre.getLastSyncMsgTime()))
            lastSyncMsgTime.setText(pre.getLastSyncMsgTime());

        // Any exception from switching the line view to a software layer is printed and ignored,
        // so the screen still opens.
        try {
            lineView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } catch (Exception e) {
        e.printStackTrace();

        }

        // Runs before the change listener is set, so it fires no callback; the field's default "1"
        // already matches this radio.
        threeDayMessageRadio.setChecked(true);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the three radios to "1", "2" and "3"; the value is sent with the next
                // request, and any other id leaves type unchanged.
                switch (checkedId) {
                    case R.id.activity_syncmessage_three_radio:
                        type = "1";
                        break;
                    case R.id.activity_syncmessage_ten_radio:
                        type = "2";
                        break;
                    case R.id.activity_syncmessage_onemethod_radio:
                        type = "3";
                        break;
                }
            }
        });
    }

    @Override public void initData() {

        leftImgBtn.setBackgroundResource(R.drawable.back_btn);

        rightBtn.setText(" ");

        titleTextView.setText(R.string.activity_syncmessage_ok_str);
    }

    @Override public void initListener() {

        leftImgBtn.setOnClickListener(this);
        syncBtn.setOnClickListener(this);

    }

    @Override public void onClick(View v) {

        switch (v.getId()) {
            case R.id.headerlayout_leftbtn:
                this.finish();
                break;
            case R.id.activity_syncmessage_btn:
                // Disabled until the timer reaches 100 or the request fails, which blocks starting a
                // second request and timer meanwhile.
                syncBtn.setEnabled(false);
                // The request and the timer start together; the timer does not wait for the reply.
                startProgressBarRun();
                break;
            default:
                break;
        }

    }

    private void startSyncMessage() {

        //没有网络时请求不发出,计时线程也停下;
        if (!Utils.checkNet(this)) {
            // Bumping runs makes the timer just started by startProgressBarRun see run != runs and
            // stop before sending progress, and the button is usable again at once.
            runs++;
            syncBtn.setEnabled(true);
        }
        // The selected range type is the request parameter; the listener only chooses between
        // parsing on success and stopping the attempt on failure.
        settingLogicMananger.getSynchronousInfo(new McRwbRequestPostTask.McRwbRequestTaskListener() {
            public void result(String result) {
                settingLogicMananger.responseResult(result, new BaseLogic.ParseResponseResultListener() {
                    public void resultSuccess(final JSONObject data) {

                        //同步消息;
                        if (data != null) {
                            // Parsing and importing run off the callback thread; a null data
                            // object starts nothing, and the timer still brings the button back at
                            // 100.
                            Thread t = new Thread() {
                                @Override public void run() {
                                    parseResultMethod(data);
                                }
                            };
                            t.start();
                        }

                    }

                    // Paginated responses do nothing. An empty or failed response stops the timer,
                    // shows the error and re-enables the button; otherwise the timer reaching 100
                    // re-enables it.
                    @Override public void resultPaginatedSuccess(JSONObject data) {

                    }

                    @Override public void resultNull() {
                        // An empty reply is handled exactly like a failure with a fixed
                        // network-error text and no error code.
                        resultFail(null, "网络异常");
                    }

                    @Override public void resultFail(String error_code, String error_desc) {
                        // Changing runs ends the current timer's loop, so it never sends 100 and
                        // the completion text is not shown for this attempt.
                        runs++;
                        Utils.showErrorMsg(SyncMessageActivity.this, error_desc);
                        syncBtn.setEnabled(true);
                    }
                });
            }
        }, type);

    }

    /**
     * 解析数据;
     */
    private void parseResultMethod(JSONObject data) {

        //同步消息;
        SyncMessageBean bean = new SyncMessageBean();
        // Logs the whole reply before parsing.
        LogManager.e(SyncMessageActivity.class.getName(), "data=" + data.toString());
        // Expected shape: an object whose keys are group IDs, each mapping to an array of message
        // objects.
        JSONObject groupListObj = data.optJSONObject("group_list");
        if (groupListObj != null) {
            Iterator<String> iter = groupListObj.keys();
            List<SyncMessageItem> syncMsgItemList = new ArrayList<SyncMessageItem>();
            // The group list is attached only when "group_list" is present; otherwise the bean
            // goes to syncMessageToDb without it.
            bean.setGroudList(syncMsgItemList);
            while (iter.hasNext()) {
                String key = iter.next();
                JSONArray item = groupListObj.optJSONArray(key);
                // A key whose value is not an array is skipped, so no empty group item is created
                // for it.
                if (item != null) {
                    SyncMessageItem itemMsg = new SyncMessageItem();
                    syncMsgItemList.add(itemMsg);
                    //讨论组ID
                    itemMsg.setGroupID(key);
                    //讨论组信息
                    List<SyncMessageItemData> itemDataList = new ArrayList<SyncMessageItemData>();
                    itemMsg.setListSyncMsgItem(itemDataList);

                    // Entries that are not JSON objects are skipped; the rest keep their order
                    // from the array.
                    int m = item.length();
                    for (int i = 0; i < m; i++) {
                        JSONObject obj = item.optJSONObject(i);
                        if (obj != null) {
                            SyncMessageItemData itemData = new SyncMessageItemData();
                            itemDataList.add(itemData);

                            // optString gives "" for missing keys, so these fields are never null;
                            // an empty timestamp later fails the digit check and the message is
                            // skipped.
                            itemData.setChat_message(obj.optString("chat_message"));
                            itemData.setMessage_id(obj.optString("message_id"));
                            itemData.setServer_chat_message_type(obj.optString("server_chat_message_type"));
                            itemData.setServer_timestamp(obj.optString("server_timestamp"));
                            JSONObject chatImageObjJs = obj.optJSONObject("chat_image");
                            if (chatImageObjJs != null) {
                                ImageBean chat_image = new ImageBean();
                                itemData.setChat_image(chat_image);
                                chat_image.setSource(chatImageObjJs.optString("source"));
                                chat_image.setThumb(chatImageObjJs.optString("thumb"));
                            }
                            // Each of the four user blocks becomes null when absent; only
                            // owner_info is required later, for the sender check and the "from"
                            // field.
                            itemData.setDist_info(getSyncMessageItemUserInfo(obj.optJSONObject("dist_info")));
                            itemData.setOwner_info(getSyncMessageItemUserInfo(obj.optJSONObject("owner_info")));
                            itemData.setRecive_user_info(getSyncMessageItemUserInfo(obj.optJSONObject("recive_user_info")));
                            itemData.setSend_user_info(getSyncMessageItemUserInfo(obj.optJSONObject("send_user_info")));
                        }
                    }
                }
            }
        }

        // Runs even when nothing was parsed, so the sync flag and loader are still set up and shut
        // down.
        syncMessageToDb(bean);
    }

    /**
     * Returns null when the block is missing, rather than an object with empty fields.
     */
    private SyncMessageItemUserInfo getSyncMessageItemUserInfo(JSONObject obj) {
        SyncMessageItemUserInfo info = null;
        if (obj != null) {
            info = new SyncMessageItemUserInfo();
            info.setMobile(obj.optString("mobile"));
            info.setServer_user_name(obj.optString("server_user_name"));
            info.setUser_name(obj.optString("user_name"));
        }
        return info;

    }

    @Override public void onBackPressed() {
        // Marks the activity as leaving so any running timer thread stops before its next progress
        // message.
        inFinsh = true;
        super.onBackPressed();
    }

    private void startProgressBarRun() {
        // Each press takes a new attempt number; a later press or a failure changes runs, and this
        // thread's copy no longer matches, so it stops.
        final int run = ++runs;
        startSyncMessage();
        Thread t = new Thread() {
            @Override public void run() {
                index = 0;
                // 101 steps for progress 0 to 100; step i sleeps 50 + 5·i ms, e.g. step 0 sleeps
                // 50 ms and step 100 sleeps 550 ms, about 30.3 s for a full run.
                for (int i = 0; i <= 100; i++) {
                    if (inFinsh || run != runs) {
                        break;
                    }
                    try {
                        // An interrupt only cuts this sleep short; the loop carries on with the
                        // next step.
                        Thread.sleep(50 + (index));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    index += 5;
                    Message mgs = progressHandler.obtainMessage();
                    // arg1 runs 0..100, and 100 is the value the handler treats as "sync
                    // finished". Breaking early on inFinsh means 100 is never sent and the button
                    // stays disabled; after a failed request resultFail has re-enabled it.
                    mgs.arg1 = i;
                    mgs.sendToTarget();
                }
            }
        };
        t.start();
    }

    /**
     * 将同步到的消息导入环信;
     */
    private void syncMessageToDb(SyncMessageBean bean) {
        // Raised for the whole import and lowered at the end, so other code can tell a sync import
        // is in progress.
        Constants.ISSYNCMESSAGE = true;
        // One loader serves every group in this import and is shut down once after the loop.
        MsgGroupAttributeLoaderList loader = new MsgGroupAttributeLoaderList(db);
        if (bean != null) {
            List<SyncMessageItem> groudList = bean.getGroudList();
            if (groudList != null) {
                int m = groudList.size();
                for (int i = 0; i < m; i++) {
                    // For each group the loader is asked for its attributes with the member ID and
                    // token, and then its messages are imported.
                    SyncMessageItem item = groudList.get(i);
                    //第一步遍历所有的讨论组,然后保存到数据库;
                    loader.getGroupAttribute(item.getGroupID(), pre.getMemberID(), pre.getToken());
                    //或者 信息可以把list<SyncMessageItem> 转化成list<EMMessage>,然后保存进环信,
                    //这样,再通过环信SDK保存数据
                    List<SyncMessageItemData> listSyncMsgItem = item.getListSyncMsgItem();
                    if (listSyncMsgItem != null) {
                        int n = listSyncMsgItem.size();
                        for (int j = 0; j < n; j++) {
                            // Messages that pass the check below are split by sender: when the
                            // owner's server user name equals this member's, the message is built
                            // as sent, otherwise as received; type "1" is text, "2" is image, and
                            // any other type is not imported.
                            SyncMessageItemData itemData = listSyncMsgItem.get(j);
                            //没有发送者、时间不是数字或图片消息没有图片的,无法导入,跳过;
                            if (itemData.getOwner_info() == null || !itemData.getServer_timestamp().matches("\\d+")
                                    || ("2".equals(itemData.getServer_chat_message_type()) && itemData.getChat_image() == null)) {
                                // These are exactly the cases the builders cannot handle: no owner
                                // for "from", a timestamp Long.parseLong would reject, or an image
                                // message without URLs.
                                continue;
                            }

                            /** 判断我发出的消息 */
                            if (pre.getServerMemberName().equals(itemData.getOwner_info().getServer_user_name())) {
                                //我自己发出的;
                                if ("1".equals(itemData.getServer_chat_message_type())) {

                                    //创建EMSG消息-文本消息;
                                    EMMessage msg = createSentTextMsg(itemData.getOwner_info().getServer_user_name(), itemData, item.getGroupID(), itemData.getMessage_id());
                                    // Importing only when no message in the group's conversation
                                    // has this ID keeps a repeated sync from adding copies.
                                    boolean isNew = checkMessageExitsByConversation(item.getGroupID(), itemData.getMessage_id());

                                    if (isNew) {
                                        //去重,不存在时导入;
                                        EMChatManager.getInstance().importMessage(msg, true);
                                    }

                                } else if ("2".equals(itemData.getServer_chat_message_type())) {
                                    //创建EMSG消息-图片消息;
                                    EMMessage msg = createSentImgMsg(itemData.getOwner_info().getServer_user_name(), itemData, item.getGroupID(), itemData.getMessage_id());
                                    // Same duplicate check for a sent image message.
                                    boolean isNew = checkMessageExitsByConversation(item.getGroupID(), itemData.getMessage_id());
                                    if (isNew) {
                                        EMChatManager.getInstance().importMessage(msg, true);
                                    }
                                }
                            } else {
                                // Another member's message; it uses the same type split and
                                // duplicate check as the sent branch.
                                if ("1".equals(itemData.getServer_chat_message_type())) {
                                    //创建EMSG消息-文本消息;
                                    EMMessage msg = createReceivedTextMsg(itemData.getOwner_info().getServer_user_name(), itemData, item.getGroupID(), itemData.getMessage_id());
                                    // Checked against the group's conversation by message ID
                                    // before importing the received text.
                                    boolean isNew = checkMessageExitsByConversation(item.getGroupID(), itemData.getMessage_id());
                                    if (isNew) {
                                        EMChatManager.getInstance().importMessage(msg, true);
                                    }

                                } else if ("2".equals(itemData.getServer_chat_message_type())) {

                                    //创建EMSG消息-图片消息;
                                    EMMessage msg = createReceivedImgMsg(itemData.getOwner_info().getServer_user_name(), itemData, item.getGroupID(), itemData.getMessage_id());

                                    // Duplicate check for a received image message, keyed by group
                                    // ID and message ID.
                                    boolean isNew = checkMessageExitsByConversation(item.getGroupID(), itemData.getMessage_id());

                                    if (isNew) {
                                        EMChatManager.getInstance().importMessage(msg, true);
                                    }
                                }
                            }
                        }
                    }
                }

                // Done once after all groups so the SDK's in-memory groups and conversations pick
                // up the imported messages; it runs only when a group list exists.
                EMGroupManager.getInstance().loadAllGroups();
                EMChatManager.getInstance().loadAllConversations();
            }

        }
        // Reached whether or not there was data, so the loader is always shut down and the flag
        // lowered after a normal run.
        loader.shutDown();
        Constants.ISSYNCMESSAGE = false;
    }

    /**
     * 根据 会话判断是否存在.不存在,则进行添加
     */
    private boolean checkMessageExitsByConversation(String groupID, String msgID) {

        // Returns true when the message is new (no matching ID, or no conversation for the group)
        // and false when one with the same ID is already there.
        EMConversation conversation = EMChatManager.getInstance().getConversation(groupID);

        if (conversation != null) {
            List<EMMessage> listMsg = conversation.getAllMessages();
            int m = listMsg.size();
            for (int i = 0; i < m; i++) {
                EMMessage msg = listMsg.get(i);
                if (msgID.equals(msg.getMsgId())) {
                    //表示有重复的;
                    return false;
                }
            }
            // The whole message list was scanned with no ID match, so the caller should import.
            return true;
        }
        // With no conversation for this group there is nothing to collide with, so the message
        // counts as new.
        return true;
    }

    /**
     * 创建发送的文本消息
     */
    private EMMessage createSentTextMsg(String ownid, SyncMessageItemData data, String groupID, String msgID) {
        // A sent-direction text message for the group; the sent and received builders differ only
        // in the factory used.
        EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
        TextMessageBody body = new TextMessageBody(data.getChat_message());
        msg.addBody(body);
        // Callers pass itemData's message_id here, so this and the later setMsgId store the same
        // ID the duplicate check compares.
        msg.setMsgId(msgID);
        msg.setTo(groupID);
        msg.setFrom(ownid);
        // server_timestamp must be numeric seconds. Multiplying by 1000 gives SDK milliseconds,
        // e.g. 1400000000 → 1400000000000. syncMessageToDb skips messages whose timestamp is
        // missing ("" from optString) or not numeric.
        long time = Long.parseLong(data.getServer_timestamp()) * 1000;
        msg.setMsgTime(time);
        // Imported history is marked read so it adds no unread counts.
        msg.setUnread(false);
        msg.setChatType(EMMessage.ChatType.GroupChat);
        msg.setMsgId(data.getMessage_id());
        return msg;
    }

    /**
     * 创建收到的文本消息
     */
    private EMMessage createReceivedTextMsg(String ownid, SyncMessageItemData data, String groupID, String msgID) {
        // Same fields as the sent text builder, but created in the receive direction so it shows
        // as another member's message.
        EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        TextMessageBody body = new TextMessageBody(data.getChat_message());
        msg.addBody(body);
        msg.setMsgId(msgID);
        msg.setTo(groupID);
        msg.setFrom(ownid);
        // Seconds to milliseconds, as in the sent builder.
        long time = Long.parseLong(data.getServer_timestamp()) * 1000;
        msg.setMsgTime(time);
        msg.setUnread(false);
        msg.setChatType(EMMessage.ChatType.GroupChat);
        msg.setMsgId(data.getMessage_id());
        return msg;
    }

    /**
     * 创建发送的图片消息
     */

    private EMMessage createSentImgMsg(String ownid, SyncMessageItemData data, String groupID, String msgID) {
        // A sent image message whose body holds only remote URLs: source as the full image and
        // thumb as the thumbnail.
        EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.IMAGE);

        ImageMessageBody body = new ImageMessageBody();
        // Only called for type "2", and syncMessageToDb skips such messages without chat_image, so
        // getChat_image() is set here.
        body.setRemoteUrl(data.getChat_image().getSource());
        body.setThumbnailUrl(data.getChat_image().getThumb());
        msg.addBody(body);
        msg.setMsgId(msgID);
        msg.setTo(groupID);
        msg.setFrom(ownid);
        long time = Long.parseLong(data.getServer_timestamp()) * 1000;
        msg.setMsgTime(time);
        msg.setUnread(false);
        msg.setChatType(EMMessage.ChatType.GroupChat);
        msg.setMsgId(data.getMessage_id());
        return msg;
    }

    /**
     * 创建收到的图片消息
     */

    private EMMessage createReceivedImgMsg(String ownid, SyncMessageItemData data, String groupID, String msgID) {
        // Receive-direction counterpart of the sent image builder; chat_image is present because
        // syncMessageToDb skips type "2" messages without it.
        EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.IMAGE);

        ImageMessageBody body = new ImageMessageBody();
        body.setRemoteUrl(data.getChat_image().getSource());
        body.setThumbnailUrl(data.getChat_image().getThumb());
        msg.addBody(body);
        msg.setMsgId(msgID);
        msg.setTo(groupID);
        msg.setFrom(ownid);
        long time = Long.parseLong(data.getServer_timestamp()) * 1000;
        msg.setMsgTime(time);
        msg.setUnread(false);
        msg.setChatType(EMMessage.ChatType.GroupChat);
        msg.setMsgId(data.getMessage_id());
        return msg;
    }

}
