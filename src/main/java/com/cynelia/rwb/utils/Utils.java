/*
 * Static helpers for network checks, toast messages, MD5 hex digests, whole-string regex matching,
 * reading the app's version code, and building JSON request text. The JSON builders all go through
 * notNullMap, which drops null values and keeps the source map's iteration order, then encode the
 * result with JSONIC. Two overloads add a group_list array or a pagination object.
 */
package com.cynelia.rwb.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.arnx.jsonic.JSON;

public class Utils {

	/**
	 * 判断网络是否可用
	 */
	public static boolean checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service or no active network both count as offline.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 无网络提示
	 */
	public static void noNetConn(Context context) {
		showErrorMsg(context, "网络异常，请检查网络连接");
	}

	/**
	 * 提示信息
	 */
	public static void showErrorMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * MD5加密，32位小写
	 */
	public static String MD5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Hashes the UTF-8 bytes of s, which must not be null.
			byte[] bytes = md.digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff turns a signed byte into 0-255 before formatting, so byte -1
				// becomes "ff", and 16 bytes give 32 lowercase hex digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Both checked exceptions are rethrown unchecked, since MD5 and UTF-8 are required on
			// every Java platform.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 正则匹配整个字符串
	 */
	public static boolean patternMatcher(String regEx, String s) {
		// matches() needs the whole string to fit, so patternMatcher("\\d+", "12a") is false; the
		// pattern is compiled on every call.
		return Pattern.compile(regEx).matcher(s).matches();
	}

	/**
	 * 当前版本号
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Returns 0 if the package cannot be found.
			return 0;
		}
	}

	/**
	 * 请求参数转成jsonText，值为null的不传
	 */
	public static String getjsonText(HashMap<String, String> jsonTextPram) {
		// Example: {a="1", b=null} encodes as {"a":"1"}.
		return JSON.encode(notNullMap(jsonTextPram));
	}

	/**
	 * 请求参数加群组列表 "group_list":[{"group_id":".."}]
	 */
	public static String getjsonObjText(HashMap<String, String> jsonTextPram,
			List<String> groupIDs) {
		Map<String, Object> map = notNullMap(jsonTextPram);
		List<Map<String, Object>> groupList = new ArrayList<Map<String, Object>>();
		// Each id becomes its own {"group_id":id} object; an empty list gives "group_list":[].
		for (String groupID : groupIDs) {
			Map<String, Object> group = new LinkedHashMap<String, Object>();
			group.put("group_id", groupID);
			groupList.add(group);
		}
		// Added after the parameters, so a parameter named group_list is replaced.
		map.put("group_list", groupList);
		return JSON.encode(map);
	}

	/**
	 * 请求参数加分页 "pagination":{"page":"..","count":".."}
	 */
	public static String getjsonObjText(HashMap<String, String> jsonTextPram,
			HashMap<String, String> pagination) {
		Map<String, Object> map = notNullMap(jsonTextPram);
		// Null values inside pagination are dropped too, so a missing page or count is simply
		// absent from the JSON.
		map.put("pagination", notNullMap(pagination));
		return JSON.encode(map);
	}

	private static Map<String, Object> notNullMap(Map<String, String> m) {
		// LinkedHashMap keeps the source map's iteration order. For a HashMap source that order is
		// unspecified, so the key order in the JSON is too.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, String> entry : m.entrySet()) {
			if (entry.getValue() != null) {
				map.put(entry.getKey(), entry.getValue());
			}
		}
		return map;
	}
}
