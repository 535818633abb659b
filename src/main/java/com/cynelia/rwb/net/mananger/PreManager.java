/*
 * Wraps one private SharedPreferences file named Mc_Rwb that holds the signed-in member's
 * identity, token, cached profile text, message counters, rating counters and notification
 * switches. Every PreManager reads and writes that same file, so a value set through one instance
 * is visible to another, which the logic classes rely on when they read the member id and token.
 * Each setter opens an editor, writes one key and commits it before returning; each getter returns
 * a fixed default when the key has never been written.
 */
package com.cynelia.rwb.net.mananger;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PreManager {

	/**
	 * Assigned in the constructor; every accessor assumes it is non-null after that.
	 */
	private SharedPreferences preferences = null;

	public PreManager(Context context) {
		preferences = context.getSharedPreferences("Mc_Rwb", Context.MODE_PRIVATE);
	}

	public String getRegionCode() {
		// Defaults to the text "0", not null, when no region has been stored.
		return preferences.getString("REGIONCODE", "0");
	}

	public void setRegionCode(String regionCode) {
		Editor editor = preferences.edit();
		editor.putString("REGIONCODE", regionCode);
		// commit writes to storage on the calling thread, so the value is on disk when the setter
		// returns.
		editor.commit();
	}

	public boolean getFirstUse() {
		// Reads false until setFirstUse stores a value.
		return preferences.getBoolean("FIRSTUSE", false);
	}

	public void setFirstUse(boolean fristuse) {
		Editor editor = preferences.edit();
		editor.putBoolean("FIRSTUSE", fristuse);
		editor.commit();
	}

	public boolean getIsLogin() {
		// Unlike most flags here, this defaults to true, so a fresh install reports logged in
		// until setIsLogin(false) is called.
		return preferences.getBoolean("islogin", true);
	}

	public void setIsLogin(boolean isLogin) {
		Editor editor = preferences.edit();
		editor.putBoolean("islogin", isLogin);
		editor.commit();
	}

	public String getToken() {
		// Null until a token is stored; LoginLogic and MoodsLogicManager put this value on
		// outgoing requests.
		return preferences.getString("token", null);
	}

	public void setToken(String token) {
		Editor editor = preferences.edit();
		editor.putString("token", token);
		editor.commit();
	}

	public String getAdImg() {
		return preferences.getString("loading_ad_img", null);
	}

	public void setAdImg(String path) {
		Editor editor = preferences.edit();
		editor.putString("loading_ad_img", path);
		editor.commit();
	}

	public String getHeadImg() {
		return preferences.getString("loading_head_img", null);
	}

	public void setHeadImg(String path) {
		Editor editor = preferences.edit();
		editor.putString("loading_head_img", path);
		editor.commit();
	}

	public String getCurrentMemberInfo() {
		// Stores the member profile as a single String; parsing is left to callers.
		return preferences.getString("member_info", null);
	}

	public void setCurrentMemberInfo(String memberInfo) {
		Editor editor = preferences.edit();
		editor.putString("member_info", memberInfo);
		editor.commit();
	}
	
	public String getHomeMemberInfo(){
		return preferences.getString("member_info_home", null);
	}
	
	public void setHomeMemberInfo(String memberInfo){
		Editor editor = preferences.edit();
		editor.putString("member_info_home", memberInfo);
		editor.commit();
	}
	
	
	public String getCurrentServerMemberInfo() {
		return preferences.getString("server_user_info", null);
	}

	public void setCurrentServerMemberInfo(String serverMemberInfo) {
		Editor editor = preferences.edit();
		editor.putString("server_user_info", serverMemberInfo);
		editor.commit();
	}
	//member_id
	public String getMemberID() {
		// Null until set; the logic classes read it for the member_id field of their requests.
		return preferences.getString("member_id", null);
	}
	public void setMemberID(String member_id) {
		Editor editor = preferences.edit();
		editor.putString("member_id", member_id);
		editor.commit();
	}
	// user_name
	public String getServerMemberName() {
		return preferences.getString("server_user_name", null);
	}

	public void setServerMemberName(String memberName) {
		Editor editor = preferences.edit();
		editor.putString("server_user_name", memberName);
		editor.commit();
	}
	
	public int getSystemNewMsgNum() {
		// Counters default to 0 when never written.
		return preferences.getInt("systemnewmsg_num", 0);
	}

	public void setSystemNewMsgNum(int systemNewMsgNum) {
		Editor editor = preferences.edit();
		editor.putInt("systemnewmsg_num", systemNewMsgNum);
		editor.commit();
	}
	public int getShuDongNewMsgNum() {
		return preferences.getInt("shudongnewmsg_num", 0);
	}

	public void setShuDongNewMsgNum(int systemNewMsgNum) {
		Editor editor = preferences.edit();
		editor.putInt("shudongnewmsg_num", systemNewMsgNum);
		editor.commit();
	}
	

	public String getServerMemberPwd() {
		return preferences.getString("server_user_pwd", null);
	}

	public void setServerMemberPwd(String memberPwd) {
		Editor editor = preferences.edit();
		editor.putString("server_user_pwd", memberPwd);
		editor.commit();
	}

	public boolean getForbiddenState() {
		return preferences.getBoolean("forbiddenState", false);
	}

	public void setForbiddenState(boolean state) {
		Editor editor = preferences.edit();
		editor.putBoolean("forbiddenState", state);
		editor.commit();
	}
	
	public String getXgPushMsgType() {
		return preferences.getString("XgPushMsgType", null);
	}

	public void setXgPushMsgType(String type) {
		Editor editor = preferences.edit();
		editor.putString("XgPushMsgType", type);
		editor.commit();
	}
	
	public int getContantsNum() {
		return preferences.getInt("ContantsNum", 0);
	}
	
	public void setContantsNum(int num){
		Editor editor = preferences.edit();
		editor.putInt("ContantsNum", num);
		editor.commit();
	}
	
	public String getLastSyncMsgTime(){
		// This and the current mobile getter default to an empty string rather than null.
		return preferences.getString("LastSyncMsgTime", "");
	}
	
	public void setLastSyncMsgTime(String lastTime){
		Editor editor = preferences.edit();
		editor.putString("LastSyncMsgTime", lastTime);
		editor.commit();
	}
	
	public String getCurrentUserMobileNo(){
		return preferences.getString("CurrentUserMobile", "");
	}
	
	public void setCurrentUserMobileNo(String mobile){
		Editor editor = preferences.edit();
		editor.putString("CurrentUserMobile", mobile);
		editor.commit();
	}
	/**
	 * 获取登录用户的客资列表评分信息
	 * 
	 * **/
	public String getMemberRateInfo(){
		// Defaults to an empty string, so callers parsing it must handle the never-stored case.
		return preferences.getString("member_rate_info", "");
	}
	
	public void setMemberRateInfo(String member_rate_info){
		Editor editor = preferences.edit();
		editor.putString("member_rate_info", member_rate_info);
		editor.commit();
	}
	
	/**
	 * 存储评分数量
	 * 
	 * **/
	public int getMemberRateNumber(){
		return preferences.getInt("member_rate_number", 0);
	}
	
	public void setMemberRateNumber(int number){
		Editor editor = preferences.edit();
		editor.putInt("member_rate_number", number);
		editor.commit();
	}
	
	/**
	 * 存储评分数量
	 * 
	 * **/
	public int getMemberRateNumberOld(){
		// Stored under a key separate from member_rate_number, so writing one never changes the
		// other.
		return preferences.getInt("member_rate_numberold", 0);
	}
	
	public void setMemberRateNumberOld(int number){
		Editor editor = preferences.edit();
		editor.putInt("member_rate_numberold", number);
		editor.commit();
	}
	
	
	
	public int getSectionA(){
		// The four section values each default to 0 and are stored independently.
		return preferences.getInt("SectionA", 0);
	}
	public void setSectionA(int number){
		Editor editor = preferences.edit();
		editor.putInt("SectionA", number);
		editor.commit();
	}
	public int getSectionB(){
		return preferences.getInt("SectionB", 0);
	}
	public void setSectionB(int number){
		Editor editor = preferences.edit();
		editor.putInt("SectionB", number);
		editor.commit();
	}
	public int getSectionC(){
		return preferences.getInt("SectionC", 0);
	}
	public void setSectionC(int number){
		Editor editor = preferences.edit();
		editor.putInt("SectionC", number);
		editor.commit();
	}
	public int getSectionD(){
		return preferences.getInt("SectionD", 0);
	}
	public void setSectionD(int number){
		Editor editor = preferences.edit();
		editor.putInt("SectionD", number);
		editor.commit();
	}
	
	/** 消息设置的开关（新消息通知、声音、震动），默认打开 */
	public boolean getMsgSetting(String key){
		// The caller supplies the key, which shares this file with every fixed key above, so a
		// caller key equal to one of them would read or overwrite that entry.
		return preferences.getBoolean(key, true);
	}

	public void setMsgSetting(String key, boolean open){
		Editor editor = preferences.edit();
		editor.putBoolean(key, open);
		editor.commit();
	}

	public void clear(){
		Editor editor = preferences.edit();
		// Removes every key in the file, including token, member id and the message switches,
		// which then read back as their defaults; getIsLogin() returns true again, for example.
		editor.clear();
		editor.commit();
	}

}
