/*
 * Broadcast receiver whose onReceive is empty, so every broadcast delivered to it is ignored.
 */
package com.cynelia.rwb.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 消息中心管理类
 */
public class MsgCenterManager extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
