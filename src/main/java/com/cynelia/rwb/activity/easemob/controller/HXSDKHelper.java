/*
 * A lazily created singleton that keeps a list of activities, newest first and without duplicates,
 * added by pushActivity and removed by popActivity.
 */
package com.cynelia.rwb.activity.easemob.controller;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存当前打开的界面
 */
public class HXSDKHelper {

	private static HXSDKHelper instance = null;

	private List<Activity> activityList = new ArrayList<Activity>();

	public static synchronized HXSDKHelper getInstance() {
		if (instance == null) {
			instance = new HXSDKHelper();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(0, activity);
		}
	}

	public void popActivity(Activity activity) {
		activityList.remove(activity);
	}
}
