/*
 * Splash screen that starts push registration and a region config request, then drives a timed
 * sequence through a main-thread Handler. About one second after creation it shows and refreshes
 * an advertising image, two seconds later it tries a stored-token login, and on success it logs
 * into the chat server and opens HomeActivity. Each failure path, and a missing stored login, ends
 * in message 1, which opens GuildActivity on the first exit (when getFirstUse() is false) or
 * LoginActivity otherwise, then finishes. onResume records which kind of push notification
 * launched the screen so it can be passed on to HomeActivity.
 */
package com.cynelia.rwb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.cynelia.rwb.activity.GuildActivity;
import com.cynelia.rwb.activity.HomeActivity;
import com.cynelia.rwb.activity.LoginActivity;
import com.cynelia.rwb.db.RwbDB;
import com.cynelia.rwb.net.McRwbRequestPostTask;
import com.cynelia.rwb.net.bean.AdResult;
import com.cynelia.rwb.net.bean.RegionConfigBean;
import com.cynelia.rwb.net.mananger.LoadingLogic;
import com.cynelia.rwb.net.mananger.LoginLogic;
import com.cynelia.rwb.net.mananger.PreManager;
import com.cynelia.rwb.utils.AdImgLoader;
import com.cynelia.rwb.utils.LogManager;
import com.cynelia.rwb.utils.Utils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;

import java.io.File;

import net.arnx.jsonic.JSON;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目加载界面
 */
public class LoadingActivity extends Activity {
    /**
     * Set true in onCreate and cleared only by message 1; the ad image code checks it, so a
     * download that finishes after the hand-off to the guide or login screen neither updates the
     * image nor the cached path.
     */
    private boolean isShowing = false;
    private LoadingLogic loadingLogic = null;
    private LoginLogic loginLogic = null;
    private ImageView img = null;
    /**
     * Push click category forwarded to HomeActivity: it stays "0" unless onResume finds a
     * notification payload whose type is "1" or "2".
     */
    private String xgClickType = "0";
    /**
     * Preference store for the first-use flag, region code, cached ad path and saved login; it is
     * created in onCreate before the first delayed message is queued, so handler code can rely on
     * it being set.
     */
    private PreManager pre = null;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Clearing this before leaving makes any still-pending ad callback skip storing
                // and showing its image.
                isShowing = false;
                //跳转首页或引导页
                if (!pre.getFirstUse()) {
                    pre.setFirstUse(true);
                    Intent i = new Intent(LoadingActivity.this, GuildActivity.class);
                    LoadingActivity.this.startActivity(i);
                } else {
                    Intent i = new Intent(LoadingActivity.this, LoginActivity.class);
                    LoadingActivity.this.startActivity(i);
                }
                finish();
            } else if (msg.what == 2) {
                managerAd();
                // Waits 2 s off the UI thread and then posts message 3, so the ad has that long on
                // screen before login starts; with the 1 s from onCreate, login begins about 3 s
                // after launch.
                Thread thread = new Thread() {
                    public void run() {
                        Message msg = handler.obtainMessage();
                        msg.what = 3;
                        try {
                            Thread.currentThread().sleep(2000L);// 睡眠2s
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        msg.sendToTarget();
                    }
                };
                thread.start();
            } else if (msg.what == 3) {
                loginLogic();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        img = (ImageView) findViewById(R.id.activity_loading_img);
        loadingLogic = new LoadingLogic(this);
        loginLogic = new LoginLogic(this);
        isShowing = true;
        pre = new PreManager(this);
        //信鸽推送注册
        xinGeRegister();
        //获取配置
        getConfig();

        // Posts message 2 after 1 s from a background thread. The push registration and config
        // request above run alongside, and the sequence does not wait for either of them.
        Thread thread = new Thread() {
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = 2;
                try {
                    Thread.currentThread().sleep(1000L);// 睡眠1s
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                msg.sendToTarget();
            }
        };
        thread.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        /*信鸽推送点击事件获取*/
        XGPushClickedResult click = XGPushManager.onActivityStarted(this);
        if (click != null) {
            String content = click.getCustomContent();
            if (!TextUtils.isEmpty(content)) {
                try {
                    // The custom content must be a JSON object. Only the string values "1" and "2"
                    // match, so a numeric type 1 does not equal "1" and leaves xgClickType
                    // unchanged. A parse error is swallowed so launch continues.
                    JSONObject jsonObject = new JSONObject(content);
                    if ("1".equals(jsonObject.opt("type"))) {
                        xgClickType = "1";
                    } else if ("2".equals(jsonObject.opt("type"))) {
                        xgClickType = "2";
                    }
                } catch (Exception e) {
                }
            }
        }
    }


    /**
     * 配置以及获取地区模块数据
     */
    private void getConfig() {
        // Runs independently of the timed sequence; the response only updates stored region data
        // and never affects navigation.
        loadingLogic.requestConfig(new McRwbRequestPostTask.McRwbRequestTaskListener() {
            @Override
            public void result(String result) {
                try {
                    if (result != null) {
                        //解析第一层
                        JSONObject resultJson = new JSONObject(result);
                        JSONObject statusJson = resultJson.optJSONObject("status");
                        // optString gives an empty string rather than null for a missing key, so a
                        // response without succeed matches neither "1" nor "0" and is ignored.
                        if (statusJson != null && statusJson.optString("succeed") != null) {
                            String succeed = statusJson.optString("succeed");
                            if ("1".equals(succeed)) {
                                //解析data节点
                                JSONObject dataJson = resultJson.optJSONObject("data");
                                if (dataJson != null) {
                                    //解析config_list
                                    JSONArray config_listJson = dataJson.optJSONArray("config_list");
                                    if (config_listJson != null) {
                                        for (int i = 0, num = config_listJson.length(); i < num; i++) {
                                            JSONObject obj = config_listJson.optJSONObject(i);
                                            String key = obj.optString("key");
                                            String value = obj.optString("value");
                                            // Only the entry whose key is region is handled; every
                                            // other entry in config_list is skipped.
                                            if ("region".equals(key)) {
                                                String regionLocal = pre.getRegionCode();
                                                // Example: a stored code "3" and a server value "4"
                                                // store "4" and, when the entry carries a non-empty
                                                // data array, rewrite the region list; a server
                                                // value of "3" only logs that nothing changed.
                                                if (!regionLocal.equals(value)) {
                                                    //取出data字段
                                                    pre.setRegionCode(value);
                                                    // The new code is saved before data is checked. An
                                                    // entry with a changed value but an empty or missing
                                                    // data array therefore updates the code without
                                                    // writing any regions, and the next launch treats
                                                    // that code as current.
                                                    JSONArray data = obj.optJSONArray("data");
                                                    if (data != null && data.length() > 0) {
                                                        // The whole entry is decoded, not just its data
                                                        // array, so RegionConfigBean is mapped from an
                                                        // object that holds key, value and data.
                                                        String dataConfig = obj.toString();
                                                        RegionConfigBean regionConfigData = JSON.decode(dataConfig, RegionConfigBean.class);
                                                        LogManager.e(LoadingActivity.class.getName(), "getConfig is " + regionConfigData.toString());
                                                        //数据持久化
                                                        if (regionConfigData != null && regionConfigData.getData() != null) {
                                                            RwbDB db = new RwbDB(getApplicationContext());
                                                            db.saveRegionList(regionConfigData.getData());
                                                        }
                                                    }
                                                } else {
                                                    LogManager.e(LoadingActivity.class.getName(), "getConfig 没有更新");
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if ("0".equals(succeed)) {
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed, so a config failure never blocks startup.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 信鸽推送注册
     */
    private void xinGeRegister() {
        //信鸽Debug日志开启
        XGPushConfig.enableDebug(this, true);
        final Context context = this.getApplicationContext();
        XGPushManager.registerPush(context, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object arg0, int arg1) {
                // The token is kept in a static field of RwbApplication; a failed registration
                // leaves that field unchanged.
                RwbApplication.pushToken = arg0.toString();
            }

            @Override
            public void onFail(Object arg0, int arg1, String arg2) {
            }
        });
        // Starts the push service explicitly after registration has been requested.
        Intent intent = new Intent(context, XGPushService.class);
        context.startService(intent);
    }

    /**
     * 广告图管理
     */
    private void managerAd() {
        //判断历史图片是否存在，存在就显示
        if (pre.getAdImg() != null) {
            // Shows the previously cached ad at once, if its file still exists, before the request
            // for a new one returns.
            File file = new File(pre.getAdImg());
            if (file.exists()) {
                BitmapDrawable bd = new BitmapDrawable(getResources(), pre.getAdImg());
                img.setBackgroundDrawable(bd.getCurrent());
            }
        }
        loadingLogic.requestAd(new McRwbRequestPostTask.McRwbRequestTaskListener() {
            @Override
            public void result(String result) {
                if (result != null) {
                    AdResult adResult;
                    try {
                        // JSONIC maps the whole response onto AdResult; a decode error abandons
                        // the refresh and the cached image stays on screen.
                        adResult = JSON.decode(result, AdResult.class);
                    } catch (net.arnx.jsonic.JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    LogManager.e(LoadingActivity.class.getName(), adResult.toString());
                    // The image is replaced only when status.succeed is "1" and data.image is
                    // present.
                    if (adResult.getStatus() != null && "1".equals(adResult.getStatus().getSucceed())) {
                        if (adResult.getData() != null && adResult.getData().getImage() != null) {
                            String imgUrl = adResult.getData().getImage();
                            adImgManager(imgUrl);
                        }
                    }
                }
            }
        });
    }


    /**
     * 图片管理
     *
     * @param imgUrl
     */
    private void adImgManager(String imgUrl) {
        //访问imgUrl，判断该图片是否存在。不存在，下载显示，并替换缓存路径。存在直接显示缓存路径。
        AdImgLoader adImg = new AdImgLoader();
        // The loader hands back a path both as a return value and through getResult. The callback
        // branch also saves the path as the cached ad, while the return-value branch below only
        // displays it.
        String imgPath = adImg.getFilePath(imgUrl, new AdImgLoader.FileLoaderListenr() {
            @Override
            public void getResult(String filePath) {
                if (filePath != null && isShowing) {
                    pre.setAdImg(filePath);
                    BitmapDrawable bd = new BitmapDrawable(getResources(), filePath);
                    img.setBackgroundDrawable(bd.getCurrent());
                }
            }
        });

        // If the cached file exists, managerAd has already shown it, so the image is replaced only
        // when imgPath differs from it. With no cached path, or a missing file, any non-null
        // imgPath is shown.
        if (pre.getAdImg() != null) {
            File file = new File(pre.getAdImg());
            if (file.exists()) {
                // Example: if the cache is /a.jpg and imgPath is /a.jpg, nothing changes; if
                // imgPath is /b.jpg it is shown, yet pre still points at /a.jpg.
                if (imgPath != null && isShowing && !imgPath.equals(pre.getAdImg())) {
                    BitmapDrawable bd = new BitmapDrawable(getResources(), imgPath);
                    img.setBackgroundDrawable(bd.getCurrent());
                }
            } else {
                if (imgPath != null && isShowing) {
                    BitmapDrawable bd = new BitmapDrawable(getResources(), imgPath);
                    img.setBackgroundDrawable(bd.getCurrent());
                }
            }
        } else {
            if (imgPath != null && isShowing) {
                BitmapDrawable bd = new BitmapDrawable(getResources(), imgPath);
                img.setBackgroundDrawable(bd.getCurrent());
            }
        }
    }

    private void loginLogic() {
        // A token login is tried only when a previous login was saved with both a token and a
        // member ID; otherwise the screen moves on to message 1 after 3 s.
        if (pre.getIsLogin() && pre.getToken() != null && pre.getMemberID() != null) {
            loginLogic.requestLoginWithToken(new McRwbRequestPostTask.McRwbRequestTaskListener() {
                @Override
                public void result(String result) {
                    // 返回内容含令牌和密码，不写入日志
                    LogManager.e(LoadingActivity.class.getName(), "result=" + (result == null ? "null" : "received"));
                    if (result != null) {
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            JSONObject statusJson = resultJson.optJSONObject("status");
                            // A missing succeed reads as an empty string, so it reaches the last
                            // else and is reported as a failed login.
                            if (statusJson != null && statusJson.optString("succeed") != null) {
                                String succeed = statusJson.optString("succeed");
                                if ("1".equals(succeed)) {
                                    //先取出data节点
                                    JSONObject dataJson = resultJson.optJSONObject("data");
                                    if (dataJson != null) {
                                        //取出服务器信息和用户信息
                                        JSONObject serverUserInfo = dataJson.optJSONObject("server_user_info");
                                        JSONObject memberInfo = dataJson.optJSONObject("member_info");
                                        // Both server_user_info and member_info are required; if
                                        // either is missing, message 1 follows after 3 s with no
                                        // error shown.
                                        if (serverUserInfo != null && memberInfo != null) {
                                            //保存到首选项
                                            pre.setIsLogin(true);
                                            pre.setToken(memberInfo.optString("token"));
                                            pre.setMemberID(memberInfo.optString("member_id"));
                                            pre.setCurrentMemberInfo(memberInfo.toString());
                                            pre.setCurrentServerMemberInfo(serverUserInfo.toString());
                                            //登录服务器获取信息
                                            loginEMChatServer(serverUserInfo.optString("server_user_name"), serverUserInfo.optString("server_password"), memberInfo.optString("member_name"));
                                            pre.setServerMemberName(serverUserInfo.optString("server_user_name"));
                                            pre.setServerMemberPwd(serverUserInfo.optString("server_password"));
                                        } else {
                                            handler.sendEmptyMessageDelayed(1, 3000L);
                                        }
                                    } else {
                                        handler.sendEmptyMessageDelayed(1, 3000L);
                                    }
                                } else if ("0".equals(succeed)) {
                                    // An explicit rejection shows the failure text, then goes to
                                    // the guide or login screen via message 1 after 3 s.
                                    Utils.showErrorMsg(LoadingActivity.this, LoadingActivity.this.getResources().getString(R.string.Login_failed));
                                    // Sleeping 3 s on a new thread and then sending message 1 has
                                    // the same effect as the sendEmptyMessageDelayed call used
                                    // above.
                                    Thread thread = new Thread() {
                                        public void run() {
                                            Message msg = handler.obtainMessage();
                                            msg.what = 1;
                                            try {
                                                Thread.currentThread().sleep(3000L);// 睡眠3s
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            msg.sendToTarget();
                                        }
                                    };
                                    thread.start();
                                } else {
                                    // Any other succeed value, including an empty one, is handled
                                    // the same way as "0".
                                    Utils.showErrorMsg(LoadingActivity.this, LoadingActivity.this.getResources().getString(R.string.Login_failed));
                                    Thread thread = new Thread() {
                                        public void run() {
                                            Message msg = handler.obtainMessage();
                                            msg.what = 1;
                                            try {
                                                Thread.currentThread().sleep(3000L);// 睡眠3s
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            msg.sendToTarget();
                                        }
                                    };
                                    thread.start();
                                }
                            } else {
                                // With no status object no message is shown; only the delayed
                                // hand-off happens.
                                Thread thread = new Thread() {
                                    public void run() {
                                        Message msg = handler.obtainMessage();
                                        msg.what = 1;
                                        try {
                                            Thread.currentThread().sleep(3000L);// 睡眠3s
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        msg.sendToTarget();
                                    }
                                };
                                thread.start();
                            }
                        } catch (JSONException e) {
                            // An unparseable response gets the same silent hand-off after 3 s.
                            Thread thread = new Thread() {
                                public void run() {
                                    Message msg = handler.obtainMessage();
                                    msg.what = 1;
                                    try {
                                        Thread.currentThread().sleep(3000L);// 睡眠3s
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    msg.sendToTarget();
                                }
                            };
                            thread.start();
                        }
                    } else {
                        // A null result is treated as a failed request: a delayed hand-off with no
                        // message.
                        Thread thread = new Thread() {
                            public void run() {
                                Message msg = handler.obtainMessage();
                                msg.what = 1;
                                try {
                                    Thread.currentThread().sleep(3000L);// 睡眠3s
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                msg.sendToTarget();
                            }
                        };
                        thread.start();
                    }
                }
            }, pre.getToken(), pre.getMemberID());
        } else {
            // With no saved login, the screen waits 3 s and then sends message 1; together with
            // the earlier 1 s and 2 s waits, the guide or login screen appears about 6 s after
            // launch.
            Thread thread = new Thread() {
                public void run() {
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    try {
                        Thread.currentThread().sleep(3000L);// 睡眠3s
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    msg.sendToTarget();
                }
            };
            thread.start();
        }
    }

    //登录环信服务器
    private void loginEMChatServer(final String currentUsername, final String currentPassword, String member_name) {
        // The failure paths post their UI work through runOnUiThread, while the success path
        // starts HomeActivity directly from the callback.
        EMChatManager.getInstance().login(currentUsername, currentPassword, new EMCallBack() {

            @Override
            public void onSuccess() {
                // The chat credentials are stored on RwbApplication only after the chat login
                // succeeds.
                RwbApplication.getInstance().setUserName(currentUsername);
                RwbApplication.getInstance().setPassword(currentPassword);

                // ** 加载所有本地群和会话
                try {
                    // Local groups and conversations must load before the home screen opens. If
                    // either throws, the chat session is logged out, a failure toast is shown and
                    // message 1 follows after 2 s, and the return skips HomeActivity.
                    EMGroupManager.getInstance().loadAllGroups();
                    EMChatManager.getInstance().loadAllConversations();
                } catch (Exception e) {
                    e.printStackTrace();
                    // 取好友或者群聊失败，不让进入主页面
                    runOnUiThread(new Runnable() {
                        public void run() {
                            RwbApplication.getInstance().logout(null);
                            Toast.makeText(getApplicationContext(), R.string.login_failure_failed, Toast.LENGTH_LONG).show();
                            handler.sendEmptyMessageDelayed(1, 2000L);
                        }
                    });
                    return;
                }

                // xgClickType is "0", "1" or "2" from onResume, so the extra always carries a push
                // category for HomeActivity.
                Intent homeActivity = new Intent(LoadingActivity.this,HomeActivity.class);
                if (!TextUtils.isEmpty(xgClickType)) {
                    homeActivity.putExtra("xgClickType", xgClickType);
                }
                startActivity(homeActivity);

                // Finishing here removes the splash screen from the back stack; isShowing stays
                // true on this path.
                finish();
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, final String message) {
                // On a chat login error the server's message is shown, then a thread waits 2 s and
                // sends message 1, so the user lands on the guide or login screen.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        Thread thread = new Thread() {
                            public void run() {
                                Message msg = handler.obtainMessage();
                                msg.what = 1;
                                try {
                                    Thread.currentThread().sleep(2000L);// 睡眠2s
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                msg.sendToTarget();
                            }
                        };
                        thread.start();
                    }
                });
            }
        });
    }
}
