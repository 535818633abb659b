/*
 * Stand-in for the Tencent XG push SDK's background service: a Service that does nothing (pushes
 * arrive here as the broadcast XGPushBaseReceiver.ACTION_PUSH_MESSAGE).
 */
package com.tencent.android.tpush.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XGPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
