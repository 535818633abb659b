/*
 * Stand-in for Umeng analytics' MobclickAgent (an analytics service; a plain stand-in that does
 * nothing, so nothing leaves the device).
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
