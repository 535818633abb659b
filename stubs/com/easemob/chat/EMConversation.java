// Stand-in for the Easemob 2.x chat SDK (com.easemob.chat.EMConversation): the local messages of one chat,
// keyed by the group id for group chats, oldest first.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final String userName;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	/** Adds the message in time order; false when one with its id is already there. */
	synchronized boolean add(EMMessage m) {
		if (getMessage(m.getMsgId()) != null)
			return false;
		int i = messages.size();
		while (i > 0 && messages.get(i - 1).getMsgTime() > m.getMsgTime())
			i--;
		messages.add(i, m);
		return true;
	}

	public synchronized int getUnreadMsgCount() {
		int n = 0;
		for (EMMessage m : messages)
			if (m.isUnread())
				n++;
		return n;
	}

	public void resetUnreadMsgCount() {
		synchronized (this) {
			for (EMMessage m : messages)
				m.setUnread(false);
		}
		EMChatManager.getInstance().save();
	}

	public void markAllMessagesAsRead() {
		resetUnreadMsgCount();
	}

	/** A copy of the messages, oldest first. */
	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	/** The newest message, or null when there is none. */
	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	synchronized EMMessage getMessage(String msgId) {
		for (EMMessage m : messages)
			if (msgId != null && msgId.equals(m.getMsgId()))
				return m;
		return null;
	}
}
