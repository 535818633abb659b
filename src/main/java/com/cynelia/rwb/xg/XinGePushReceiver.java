/*
 * Receives text push messages and passes each one's custom content to a new XinGeManager for that
 * context.
 */
package com.cynelia.rwb.xg;

import android.content.Context;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushTextMessage;

/**
 * 信鸽推送消息接收，交给XinGeManager处理
 */
public class XinGePushReceiver extends XGPushBaseReceiver {

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		new XinGeManager(context).parseXinGePushMsg(message.getCustomContent());
	}
}
