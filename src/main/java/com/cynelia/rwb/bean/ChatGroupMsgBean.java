/*
 * Mutable holder that pairs an Easemob group and its conversation with display state for one chat
 * entry: icon resource IDs, an unread count, two flags, a friendship marker and a message type. It
 * has only the default constructor, and its setters store values unchecked, so any field never set
 * keeps the initial value declared here.
 */
package com.cynelia.rwb.bean;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.cynelia.rwb.R;

public class ChatGroupMsgBean {

	private boolean isMine = false;

	/**
	 * Kept as a String starting at "0", so tests against it must compare strings rather than
	 * booleans.
	 */
	private String isMyFirends = "0";

	private EMGroup group = null;

	private EMConversation conversation = null;

	private int headIcon = 0;

	private int headRecIcon = 0;

	/**
	 * Starts as a drawable resource ID, unlike the other icon fields, which start at 0, a value
	 * Android never assigns to a resource.
	 */
	private int headIconM = R.drawable.r001;

	private int uReadMsg = 0;

	private boolean isReceive = false;

	private int msgType = 1;

	public void setHeadIconM(int headIconM) {
		this.headIconM = headIconM;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getHeadRecIcon() {
		return headRecIcon;
	}

	public void setHeadRecIcon(int headRecIcon) {
		this.headRecIcon = headRecIcon;
	}

	public boolean isReceive() {
		return isReceive;
	}

	public void setReceive(boolean isReceive) {
		this.isReceive = isReceive;
	}

	public String getIsMyFirends() {
		return isMyFirends;
	}

	public void setIsMyFirends(String isMyFirends) {
		this.isMyFirends = isMyFirends;
	}

	public int getHeadIconM() {
		return headIconM;
	}

	public int getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(int headIcon) {
		this.headIcon = headIcon;
	}

	public int getuReadMsg() {
		return uReadMsg;
	}

	public void setuReadMsg(int uReadMsg) {
		this.uReadMsg = uReadMsg;
	}

	public boolean isMine() {
		return isMine;
	}

	public void setMine(boolean isMine) {
		this.isMine = isMine;
	}

	public EMGroup getGroup() {
		return group;
	}

	public void setGroup(EMGroup group) {
		this.group = group;
	}

	public EMConversation getConversation() {
		return conversation;
	}

	public void setConversation(EMConversation conversation) {
		this.conversation = conversation;
	}

	/**
	 * Reports only group and conversation, so log output shows none of the flags, icons or counts.
	 */
	@Override
	public String toString() {
		return "ChatGroupMsgBean [group=" + group + ", conversation="
				+ conversation + "]";
	}

}
