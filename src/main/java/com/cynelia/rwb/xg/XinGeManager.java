/*
 * Handles push message payloads for the app. parseXinGePushMsg reads the JSON "type" field and
 * either increments one of two unread counters kept by PreManager or posts a level-up
 * notification. The public clear methods reset those counters to zero.
 */
package com.cynelia.rwb.xg;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.cynelia.rwb.LoadingActivity;
import com.cynelia.rwb.net.mananger.PreManager;

import org.json.JSONObject;

public class XinGeManager {
	private Context mContext = null;
	private PreManager preManager = null;
	protected NotificationManager notificationManager ;
	
	public XinGeManager(Context context) {
		this.mContext = context;
		preManager =new PreManager(mContext);
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); 
	}
	/**
	 * 解析信鸽推送消息
	 */
	public void  parseXinGePushMsg(String content){
		// A null or empty payload, invalid JSON or an unknown type does nothing, and every
		// exception is swallowed.
		boolean empty = TextUtils.isEmpty(content);
		try {
			if (!empty){
				JSONObject obj = new JSONObject(content); 
				
				String type = obj.optString("type");
				//1表示系统消息  2表示畅所欲言  4 等级提升
				if ("1".equals(type)){
					parseSystemMsgManager();
				}else if ("2".equals(type)){
					parseShuDongMsgManager();
				}else if ("4".equals(type)){
					parseDengJiUpdateMsgManager();
				}
			}
		} catch (Exception e) {
		}
	}
	/**
	 * 等级变动
	 */
	private void parseDengJiUpdateMsgManager(){
		 notifyDengJiUpdate();
	}
	
	/**
	 * 处理系统消息
	 */
	private void parseSystemMsgManager(){
		// Read, add one, write back: two pushes handled at the same time could both read the same
		// value and lose one increment.
		int m =preManager.getSystemNewMsgNum();
		m = m+1;
		preManager.setSystemNewMsgNum(m);
	}
	
	/**
	 *清空系统新信息
	 */
	public void clearSystemMsgManager(){
		preManager.setSystemNewMsgNum(0);
	}
	
	/**
	 * 处理畅所欲言消息推送
	 */
	private void parseShuDongMsgManager(){
		int m = preManager.getShuDongNewMsgNum();
		m =m+1;
		preManager.setShuDongNewMsgNum(m);
	}
	
	/**
	 *清空畅所欲言新信息
	 */
	public void clearShuDongMsgManager(){
		preManager.setShuDongNewMsgNum(0);
	}
	
	
	//发送等级进行升级 
	protected void notifyDengJiUpdate() {
		// Auto-cancel removes the notification when the user taps it.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				mContext)
				.setSmallIcon(mContext.getApplicationInfo().icon)
				.setWhen(System.currentTimeMillis()).setAutoCancel(true);

		String ticker = "恭喜您，人气等级升级";

		mBuilder.setTicker(ticker);
		
		Intent intent = new Intent(mContext, LoadingActivity.class);
		// NEW_TASK is needed because the activity is launched from a notification rather than from
		// an existing activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 111 serves as both the PendingIntent request code and the notification ID, so each new
		// level-up replaces the previous one.
		final int actionType = 111;
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext,
				actionType, intent, PendingIntent.FLAG_ONE_SHOT); // 通知栏选择操作（按钮）
		mBuilder.setContentIntent(pendingIntent);
		Notification notification = mBuilder.build();
		notificationManager.notify(actionType, notification);
		// Cancelling with the same ID removes the notification right after it is posted.
		notificationManager.cancel(actionType);
	}
	
	
}
