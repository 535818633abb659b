// Stand-in for the Easemob 2.x chat SDK (com.easemob.chat.EMMessage): one chat message. It travels in Parcels
// and in the local store as the IM service's message JSON.
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EMMessage implements Parcelable {
	/**
	 * This stub has only the text, image and cmd message types, unlike the Easemob 2.x SDK, whose
	 * EMMessage.Type also has voice, video, location and file messages.
	 */
	public enum Type {
		TXT, IMAGE, CMD
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public enum Direct {
		SEND, RECEIVE
	}

	private final Type type;
	public Direct direct;
	private ChatType chatType = ChatType.Chat;
	private MessageBody body;
	private String msgId;
	private String from;
	private String to;
	private long msgTime = System.currentTimeMillis();
	private boolean unread;
	private final Map<String, String> attributes = new HashMap<String, String>();

	private EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
		this.unread = direct == Direct.RECEIVE;
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage m = new EMMessage(type, Direct.SEND);
		m.from = EMChatManager.getInstance().getCurrentUser();
		return m;
	}

	public static EMMessage createReceiveMessage(Type type) {
		return new EMMessage(type, Direct.RECEIVE);
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public Type getType() {
		return type;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	/**
	 * Attributes here are kept only as strings, unlike the SDK, which also has setAttribute
	 * overloads for int, boolean and JSON values.
	 */
	public synchronized void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public synchronized String getStringAttribute(String key, String defaultValue) {
		String v = attributes.get(key);
		return v == null ? defaultValue : v;
	}

	/** The IM service's message form: msg_id, from, to, chat_type, type, text|url+thumb|action, time, attrs. */
	synchronized JSONObject toJson() throws JSONException {
		JSONObject o = new JSONObject().putOpt("msg_id", msgId).putOpt("from", from).putOpt("to", to)
				.put("chat_type", chatType == ChatType.GroupChat ? "group" : "single")
				.put("type", type == Type.IMAGE ? "img" : type == Type.CMD ? "cmd" : "txt").put("time", msgTime)
				.put("direct", direct == Direct.SEND ? "send" : "receive").put("unread", unread)
				.put("attrs", new JSONObject(attributes));
		if (body instanceof TextMessageBody)
			o.putOpt("text", ((TextMessageBody) body).getMessage());
		else if (body instanceof ImageMessageBody)
			o.putOpt("url", ((ImageMessageBody) body).getRemoteUrl()).putOpt("thumb", ((ImageMessageBody) body).getThumbnailUrl());
		else if (body instanceof CmdMessageBody)
			o.putOpt("action", ((CmdMessageBody) body).action);
		return o;
	}

	/** Without "direct" (as the IM service sends it) the message is a received, unread one. */
	static EMMessage fromJson(JSONObject o) {
		String t = o.optString("type");
		Type type = "img".equals(t) ? Type.IMAGE : "cmd".equals(t) ? Type.CMD : Type.TXT;
		EMMessage m = new EMMessage(type, "send".equals(o.optString("direct")) ? Direct.SEND : Direct.RECEIVE);
		if (o.has("unread"))
			m.unread = o.optBoolean("unread");
		m.msgId = str(o, "msg_id");
		m.from = str(o, "from");
		m.to = str(o, "to");
		m.msgTime = o.optLong("time", m.msgTime);
		m.chatType = "group".equals(o.optString("chat_type")) ? ChatType.GroupChat : ChatType.Chat;
		if (type == Type.IMAGE) {
			ImageMessageBody b = new ImageMessageBody();
			b.setRemoteUrl(str(o, "url"));
			b.setThumbnailUrl(str(o, "thumb"));
			m.body = b;
		} else {
			m.body = type == Type.CMD ? new CmdMessageBody(str(o, "action")) : new TextMessageBody(str(o, "text"));
		}
		JSONObject attrs = o.optJSONObject("attrs");
		for (Iterator<String> it = attrs == null ? null : attrs.keys(); it != null && it.hasNext();) {
			String k = it.next();
			m.attributes.put(k, attrs.optString(k));
		}
		return m;
	}

	private static String str(JSONObject o, String key) {
		return o.isNull(key) ? null : o.optString(key);
	}

	@Override
	public String toString() {
		return "msg{from:" + from + ", to:" + to + ", id:" + msgId + ", time:" + msgTime + ", body:" + body + "}";
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		try {
			dest.writeString(toJson().toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static final Parcelable.Creator<EMMessage> CREATOR = new Parcelable.Creator<EMMessage>() {
		public EMMessage createFromParcel(Parcel source) {
			try {
				return fromJson(new JSONObject(source.readString()));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}

		public EMMessage[] newArray(int size) {
			return new EMMessage[size];
		}
	};
}
