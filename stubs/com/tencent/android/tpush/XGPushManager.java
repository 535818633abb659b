/*
 * Stand-in for the Tencent XG push SDK's XGPushManager (a push service; a plain stand-in that lets
 * the app run). registerPush answers a device token made once on this device and kept in
 * SharedPreferences; onActivityStarted reads a notification click from the activity's intent.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class XGPushManager {

    /** Intent extra (String) of an activity opened by a push click: the push's custom content. */
    public static final String EXTRA_CLICK_CUSTOM_CONTENT = "com.tencent.android.tpush.CLICK_CUSTOM_CONTENT";

    private static final String PREFS = "xg_push";
    private static final String KEY_TOKEN = "token";

    public static void registerPush(Context context, XGIOperateCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        if (XGPushConfig.debug) {
            Log.d("XGPushManager", "registerPush token=" + token);
        }
        callback.onSuccess(token, 0);
    }

    public static XGPushClickedResult onActivityStarted(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null || !intent.hasExtra(EXTRA_CLICK_CUSTOM_CONTENT)) {
            return null;
        }
        return new XGPushClickedResult(intent.getStringExtra(EXTRA_CLICK_CUSTOM_CONTENT));
    }
}
