/*
 * Stand-in for the Tencent XG push SDK's XGPushConfig (a push service; a plain stand-in that lets
 * the app run). Only the debug switch the app calls.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    static boolean debug = false;

    public static void enableDebug(Context context, boolean debug) {
        XGPushConfig.debug = debug;
    }
}
