package com.cynelia.rwb.activity.easemob.domain;

/**
 * Plain data holder. The units of size and duration are not set here.
 */
public class VideoEntity{
	public int ID;// 视频的ID
	public String title; // 视频名称
	public  int size; 	// 视频文件大小
	public String filePath; // 文件路径
	public int duration; // 视频时长
}
