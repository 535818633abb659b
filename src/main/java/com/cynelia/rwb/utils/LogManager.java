/*
 * Forwards error and debug messages to Android's Log only while Config.isDebug is true, and drops
 * them otherwise.
 */
package com.cynelia.rwb.utils;

import android.util.Log;

import com.cynelia.rwb.constants.Config;

/**
 * 日志输出，只在调试模式下输出
 */
public class LogManager {

	public static void e(String tag, String msg) {
		if (Config.isDebug) {
			Log.e(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (Config.isDebug) {
			Log.d(tag, msg);
		}
	}
}
