/*
 * Holds shared string constants: fixed item and status identifiers, plus the message attribute
 * keys that mark voice-call and video-call messages.
 */
package com.cynelia.rwb.activity.easemob.utils;

public class Constant {

	public static final String GROUP_USERNAME = "item_groups";
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	public static final String ACCOUNT_REMOVED = "account_removed";
	
	// 语音电话
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	// 视频电话
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
	
}
