/*
 * Shared constants: request codes for picking and cropping photos, string names for stored values,
 * directories under external storage and a flag marking a message sync in progress. The final
 * String and int values are compile-time constants copied into the classes that use them, so
 * changing one means recompiling those classes. The paths are computed from Environment once, when
 * this class is first initialized. INTENT_CROP, KITKAT_LESS and KITKAT_ABOVE are octal literals
 * equal to 2, 0 and 1. ISSYNCMESSAGE is not final, so every class reads and writes the same shared
 * value at run time.
 */
package com.cynelia.rwb.constants;

import android.os.Environment;

public class Constants {

	// ///////////////////////////////////////////////////////// 相册相机返回值
	// //////////////////////////////////////////////////////////////////////
	/** 从相册获取照片 */
	public static final int START_MEDIA = 111;
	/** 从相机获取照片 */
	public static final int START_CAMERA = 222;
	/** 裁剪照片 WITH 结果 */
	public static final int INTENT_CROP = 002;
	/** 小于4.4的版本 */
	public static final int KITKAT_LESS = 000;
	/** 大于4.4的版本 */
	public static final int KITKAT_ABOVE = 001;

	/**
	 * Each string from here to SERVERMEMEBERPWD is distinct, so no two of these names collide when
	 * used in one store.
	 */
	public static final String MEMEBERINFO = "member_info";

	public static final String SERVERMEMEBERINFO = "server_user_info";

	public static final String MEMEBERINFOHOME = "member_info_home";

	public static final String MEMEBERID = "member_id";

	public static final String TOKEN = "token";

	public static final String CONTANTSNUM = "ContantsNum";

	public static final String MEMBER_RATE_NUMBER = "member_rate_number";

	public static final String MEMBER_RATE_NUMBER_OLD = "member_rate_numberold";

	public static final String LOADINGHEADIMG = "loading_head_img";

	public static final String LOADINGADIMG = "loading_ad_img";

	public static final String MEMBER_RATE_INFO = "member_rate_info";

	public static final String SECTIONA = "SectionA";

	public static final String SECTIONB = "SectionB";

	public static final String SECTIONC = "SectionC";

	public static final String SECTIOND = "SectionD";

	public static final String REGIONCODE = "REGIONCODE";

	public static final String MYSHUDONGWMSGNUM = "shudongnewmsg_num";

	public static final String SYSTEMNEWMSGNUM = "systemnewmsg_num";

	public static final String ISLOGIN = "islogin";

	public static final String FIRSTUSE = "FIRSTUSE";

	public static final String CURRENTUSERMOBILE = "CurrentUserMobile";

	public static final String LASTSYNCMSGTIME = "LastSyncMsgTime";

	public static final String XGPUSHMSGTYPE = "XgPushMsgType";

	public static final String FORBIDDENSTATE = "forbiddenState";

	public static final String SERVERMEMEBERNAME = "server_user_name";

	public static final String SERVERMEMEBERPWD = "server_user_pwd";

	/**
	 * SD卡路径
	 */
	public static final String ROOT_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/RWB/";

	/**
	 * ROOT_PATH ends in "/RWB/", so this resolves to the external storage path followed by
	 * "/RWB/tmp/"; LOG_PATH gives "/RWB/log/" the same way, while AD_IMG_PATH ends in "img" with
	 * no trailing slash.
	 */
	public static final String TEMP_FILE_PATH = ROOT_PATH + "tmp/";

	/**
	 * 广告图片路径
	 */
	public static final String AD_IMG_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/RWB/ad/img";

	/**
	 * 本地文件的有效期日志系统
	 */
	public static final int LOG_EXPIRED_TIME = 10;
	/**
	 * 日志保存目录
	 */
	final public static String LOG_PATH = String.format("%slog/", ROOT_PATH);
	/**
	 * 共享文件名
	 */
	public static final String SHAREDPREFERENCES = "Mc_Rwb";

	/** 消息同步中标记 */
	public static boolean ISSYNCMESSAGE = false;

}
