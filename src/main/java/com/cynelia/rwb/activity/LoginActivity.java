/*
 * Handles the login screen. It checks the typed phone number and password, sends them through
 * LoginLogic, and parses the JSON reply. On success it saves session values in PreManager and logs
 * into the Easemob chat server with the chat credentials from that reply; the chat callback then
 * opens HomeActivity. The same screen also opens registration for a result and opens the
 * forgot-password screen.
 */
package com.cynelia.rwb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.cynelia.rwb.R;
import com.cynelia.rwb.RwbApplication;
import com.cynelia.rwb.manager.EasemobCdmaManager;
import com.cynelia.rwb.net.McRwbRequestPostTask;
import com.cynelia.rwb.net.mananger.LoginLogic;
import com.cynelia.rwb.net.mananger.PreManager;
import com.cynelia.rwb.utils.LogManager;
import com.cynelia.rwb.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /***注册返回**/
    private final static int REGISTRESULTOK = 1;
    private ImageView img = null;
    private Button loginBtn = null;
    private EditText userNameEdit = null;
    private EditText pwdEdit = null;
    private LinearLayout registerLayout = null;
    private LinearLayout forgetLayout = null;
    private LoginLogic loginLogic = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData and initListener, because both of those use the views
        // it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        initData();
        initListener();
    }

    @Override
    public void initView() {
        img = (ImageView) findViewById(R.id.activity_login_img);
        loginBtn = (Button) findViewById(R.id.activity_login_btn);
        userNameEdit = (EditText) findViewById(R.id.activity_loginname_edit);
        pwdEdit = (EditText) findViewById(R.id.activity_login_password_edit);
        registerLayout = (LinearLayout) findViewById(R.id.activity_login_register_layout);
        forgetLayout = (LinearLayout) findViewById(R.id.activity_login_forgetpwd_layout);

    }

    @Override
    public void initData() {
        loadingDialog = new LoadingProgressDialog(this, R.style.MyDialog);
        loginLogic = new LoginLogic(this);
        img.setImageResource(R.drawable.login_icon);

    }

    @Override
    public void initListener() {
        registerLayout.setOnClickListener(this);
        forgetLayout.setOnClickListener(this);
        loginBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.activity_login_btn:
            String userName = userNameEdit.getText().toString();
            String pwd = pwdEdit.getText().toString();
            // Only the length is checked here, so any entry of 11 or more characters passes; for
            // example, a 10-character entry such as 1381234567 is rejected.
            if (userName.length() < 11) {
                Utils.showErrorMsg(this, getString(R.string.activity_login_noinputtel_str));
            } else if (pwd.length() < 1) {
                Utils.showErrorMsg(this, getString(R.string.activity_login_noinputpwd_str));
            } else {
                // Every failure branch in the callback below dismisses this dialog.
                loadingDialogShow();
                loadingDialog.setLoadingText(R.string.activity_login_logining_hint_str);
                // The listener is passed first, followed by the user name and password captured
                // from the fields.
                loginLogic.requestLogin(new McRwbRequestPostTask.McRwbRequestTaskListener() {

                    @Override
                    public void result(String result) {
                        // the response carries the token and chat password, so its body is not logged
                        LogManager.e(LoginActivity.class.getName(), "result=" + (result == null ? "null" : "received"));
                        if (result != null) {
                            try {
                                JSONObject resultJson = new JSONObject(result);
                                JSONObject statusJson = resultJson.optJSONObject("status");
                                // optString returns an empty string for a missing key, so a reply
                                // without succeed falls through to the final else branch.
                                if (statusJson != null && statusJson.optString("succeed") != null) {
                                    String succeed = statusJson.optString("succeed");
                                    if ("1".equals(succeed)) {
                                        JSONObject dataJson = resultJson.optJSONObject("data");
                                        if (dataJson != null) {
                                            JSONObject serverUserInfo = dataJson.optJSONObject("server_user_info");
                                            JSONObject memberInfo = dataJson.optJSONObject("member_info");
                                            // Session values are stored only when both the chat
                                            // account block and the member block are present.
                                            if (serverUserInfo != null && memberInfo != null) {
                                                PreManager preManager = new PreManager(LoginActivity.this);
                                                preManager.setIsLogin(true);
                                                preManager.setToken(memberInfo.optString("token"));
                                                preManager.setMemberID(memberInfo.optString("member_id"));
                                                preManager.setCurrentMemberInfo(memberInfo.toString());
                                                preManager.setCurrentServerMemberInfo(serverUserInfo.toString());
                                                // The stored mobile number is the typed user name,
                                                // not a value from the reply.
                                                preManager.setCurrentUserMobileNo(userName);
                                                EasemobCdmaManager easemobCdmaManager = new EasemobCdmaManager(LoginActivity.this);
                                                // This call is made before the chat login starts.
                                                easemobCdmaManager.managerForbiddenList();
                                                // The chat login is asynchronous, so the two chat
                                                // credentials below are saved before its callback
                                                // runs.
                                                loginEMChatServer(serverUserInfo.optString("server_user_name"), serverUserInfo.optString("server_password"),
                                                        memberInfo.optString("member_name"));
                                                preManager.setServerMemberName(serverUserInfo.optString("server_user_name"));
                                                preManager.setServerMemberPwd(serverUserInfo.optString("server_password"));
                                            }
                                        }
                                    } else if ("0".equals(succeed)) {
                                        String error_desc = statusJson.optString("error_desc");
                                        Utils.showErrorMsg(LoginActivity.this, error_desc);
                                        loadingDialogDismiss();
                                    } else {
                                        Utils.showErrorMsg(LoginActivity.this, getResources().getString(R.string.Login_failed));
                                        loadingDialogDismiss();
                                    }
                                } else {
                                    loadingDialogDismiss();
                                    Utils.showErrorMsg(LoginActivity.this, getResources().getString(R.string.Login_failed));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                loadingDialogDismiss();
                                Utils.showErrorMsg(LoginActivity.this, getResources().getString(R.string.Login_failed));
                            }

                        } else {
                            loadingDialogDismiss();
                            Utils.showErrorMsg(LoginActivity.this, getResources().getString(R.string.Login_failed));
                        }

                    }
                }, userName, pwd);
            }

            break;
        case R.id.activity_login_register_layout:
            Intent regIntent = new Intent(this, RegisterActivity.class);
            // onActivityResult only calls super, so returning from registration leaves the user on
            // this screen.
            startActivityForResult(regIntent, REGISTRESULTOK);
            break;
        case R.id.activity_login_forgetpwd_layout:
            Intent forgetPwd = new Intent(this, ForgetPwdActivity.class);
            startActivity(forgetPwd);
            // The login activity is finished, so backing out of the forgot-password screen does
            // not return here.
            finish();
            break;

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void loginEMChatServer(String currentUsername, String currentPassword, final String member_name) {

        // On success, this stores the chat credentials in RwbApplication, loads groups and
        // conversations, opens HomeActivity and closes this screen; on error, it dismisses the
        // dialog and shows a toast.
        EMChatManager.getInstance().login(currentUsername, currentPassword, new EMCallBack() {

            @Override
            public void onSuccess() {
                RwbApplication.getInstance().setUserName(currentUsername);
                RwbApplication.getInstance().setPassword(currentPassword);

                // Any exception from loading groups or conversations is swallowed, so HomeActivity
                // still opens after a successful chat login.
                try {
                    EMGroupManager.getInstance().getGroupsFromServer();
                    EMGroupManager.getInstance().loadAllGroups();
                    EMChatManager.getInstance().loadAllConversations();
                } catch (Exception e) {
                }
                startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                LoginActivity.this.finish();

            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, final String message) {
                // The dialog and the toast are handled through runOnUiThread so that they run on
                // the main thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        LoginActivity.this.loadingDialogDismiss();
                        // The chat server's error message is appended to the generic failure text.
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.Login_failed) + message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

}
