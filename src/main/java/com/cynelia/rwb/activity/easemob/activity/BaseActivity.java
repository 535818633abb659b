/*
 * Base FragmentActivity that, while on screen, listens for chat manager events and keeps itself on
 * the HXSDKHelper activity stack. onResume pushes the activity and registers it for new-message,
 * offline-message and conversation-list-changed events; onStop unregisters and pops it, so each
 * visible period is bracketed by one push and one pop. onEvent turns each new-message event into
 * an ordered broadcast. Subclasses can call notifyNewMessage, which needs notificationManager set
 * in onCreate first, to give a sound or vibration alert in the foreground according to the stored
 * message settings.
 */
package com.cynelia.rwb.activity.easemob.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.EMNotifierEvent.Event;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.EasyUtils;
import com.cynelia.rwb.LoadingActivity;
import com.cynelia.rwb.activity.setting.MessageSettingActivity;
import com.cynelia.rwb.activity.easemob.controller.HXSDKHelper;
import com.cynelia.rwb.net.mananger.PreManager;

public class BaseActivity extends FragmentActivity implements EMEventListener{
	/**
	 * Both notify and cancel use this one id, so the cancel removes exactly the notification just
	 * posted.
	 */
	private static final int notifiId = 11;
	protected NotificationManager notificationManager;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		EMChatManager.getInstance().activityResumed();
		HXSDKHelper sdkHelper = HXSDKHelper.getInstance();
		// Must stay paired with popActivity in onStop, or the helper's stack keeps a stale or
		// duplicate entry.
		sdkHelper.pushActivity(this);

		// register the event listener when enter the foreground
		EMChatManager.getInstance().registerEventListener(
				this,
				new EMNotifierEvent.Event[] { Event.EventNewMessage,
						Event.EventOfflineMessage,
						Event.EventConversationListChanged });
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unregistering here stops onEvent from firing once the activity is no longer visible.
		EMChatManager.getInstance().unregisterEventListener(this);
		HXSDKHelper sdkHelper = HXSDKHelper.getInstance();
		sdkHelper.popActivity(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Nothing is posted while the app is in the background. Callers get no notification then.
	 * 消息设置里关掉新消息通知时也不发；声音、震动按各自的开关。
	 */
	protected void notifyNewMessage(EMMessage message) {
		PreManager pre = new PreManager(this);
		// Both checks must pass; if the new-message switch is off, no sound or vibration plays
		// even in the foreground.
		if(EasyUtils.isAppRunningForeground(this) && pre.getMsgSetting(MessageSettingActivity.MSGNOTIFICATION)){
			// 在前台运行时发出通知后立即取消
			NotificationCompat.Builder mBuilder=new NotificationCompat.Builder(this)       
		    .setSmallIcon(this.getApplicationInfo().icon)  
		    .setWhen(System.currentTimeMillis())  
		    .setAutoCancel(true); 
			mBuilder.setTicker("收到一条红白蓝消息");
			// Flags are OR-ed from the two settings: sound on and vibrate off gives DEFAULT_SOUND
			// | 0, just sound; both off gives 0, a silent alert.
			mBuilder.setDefaults((pre.getMsgSetting(MessageSettingActivity.MSGSOUND) ? Notification.DEFAULT_SOUND : 0)
					| (pre.getMsgSetting(MessageSettingActivity.MSGVIBRATE) ? Notification.DEFAULT_VIBRATE : 0));
			Intent intent = new Intent(this, LoadingActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// With FLAG_ONE_SHOT the pending intent can be sent only once.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 11, intent, PendingIntent.FLAG_ONE_SHOT);
			mBuilder.setContentIntent(pendingIntent);// 设置点击该通知后跳转到启动页
			Notification notification = mBuilder.build();
			notificationManager.notify(notifiId, notification);  
			// The defaults play when notify runs, and the cancel then takes the entry out of the
			// status bar.
			notificationManager.cancel(notifiId);
		}
	}
	
	/**返回*/
	public void back(View view){
		// Takes a View so layouts can bind it directly as an onClick handler.
		finish();
	}
	
	@Override
	public void onEvent(EMNotifierEvent event) {
		// Only new-message events are acted on; offline-message and conversation-list events fall
		// to default and are ignored here.
		switch (event.getEvent()) {
		case EventNewMessage:
			EMMessage message = (EMMessage) event.getData();
			// The message is re-sent as an ordered broadcast under the chat manager's new-message
			// action, with "from" and "msgid" extras, so the receivers' priorities and abortBroadcast apply.
			Intent broadcastReceive = new Intent(EMChatManager.getInstance().getNewMessageBroadcastAction());
			broadcastReceive.putExtra("from", message.getFrom());
			broadcastReceive.putExtra("msgid", message.getMsgId());
			sendOrderedBroadcast(broadcastReceive, null);
			break;

		default:
			break;
		}
	}


}
