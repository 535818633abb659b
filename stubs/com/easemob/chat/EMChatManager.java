// Stand-in for the Easemob 2.x chat SDK (com.easemob.chat.EMChatManager) and its IM service client: logs in to
// the IM service at System.getProperty("easemob.server") (the /easemob/ endpoints of backend.BackendServer),
// keeps groups and conversations in a local store (one JSON file per user in the app's files dir), sends
// messages, and while logged in polls for new ones and hands them to the app (events or ordered broadcasts,
// on the main thread, held until EMChat.setAppInited).
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.util.EMLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EMChatManager {
	private static final String TAG = "EMChatManager";
	/** pause between two fetches of new messages while logged in */
	static final long POLL_INTERVAL_MS = 300;
	private static final EMChatManager instance = new EMChatManager();

	private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
	private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
	private final Map<EMEventListener, List<EMNotifierEvent.Event>> eventListeners = new Hashtable<EMEventListener, List<EMNotifierEvent.Event>>();
	private final List<Runnable> steps = new ArrayList<Runnable>();
	private volatile String session;
	private volatile String user;
	private String storeUser;
	private long lastSeq;
	private boolean appInited, pumping;

	public static EMChatManager getInstance() {
		return instance;
	}

	/** Asynchronous: cb is called on a worker thread. */
	public void login(final String username, final String password, final EMCallBack cb) {
		new Thread("easemob-login") {
			public void run() {
				JSONObject r;
				try {
					r = post("/login", "username", username, "password", password);
				} catch (Exception e) {
					EMLog.e(TAG, "login: " + e);
					cb.onError(-1001, "无法连接到聊天服务器");
					return;
				}
				if (!"1".equals(r.optString("ok"))) {
					cb.onError(r.optInt("code", -1005), r.optString("error", "用户名或密码错误"));
					return;
				}
				String s = r.optString("session");
				synchronized (EMChatManager.this) {
					session = s;
					user = username.toLowerCase();
					loadStore();
				}
				try {
					EMGroupManager.getInstance().getGroupsFromServer();
				} catch (Exception e) {
					EMLog.e(TAG, "groups: " + e);
				}
				cb.onSuccess();
				for (EMConnectionListener l : connectionListeners)
					l.onConnected();
				poll(s);
			}
		}.start();
	}

	/** Ends the session (the IM service is told in the background) and clears it from memory. */
	public void logout() {
		final String s;
		synchronized (this) {
			s = session;
			session = null;
			user = null;
			storeUser = null;
			conversations.clear();
			EMGroupManager.getInstance().groups.clear();
		}
		if (s != null)
			new Thread("easemob-logout") {
				public void run() {
					try {
						post("/logout", "session", s);
					} catch (Exception e) {
						EMLog.e(TAG, "logout: " + e);
					}
				}
			}.start();
	}

	public String getCurrentUser() {
		return user;
	}

	/** Loads the local conversations of the logged-in user into memory. */
	public void loadAllConversations() {
		loadStore();
	}

	/** A copy of the conversations, keyed by conversation id (the group id for group chats). */
	@SuppressWarnings("unchecked")
	public Hashtable<String, EMConversation> getAllConversations() {
		return (Hashtable<String, EMConversation>) conversations.clone();
	}

	public EMConversation getConversation(String id) {
		return id == null ? null : conversations.get(id);
	}

	public boolean deleteConversation(String id, boolean deleteMessages) {
		boolean had = id != null && conversations.remove(id) != null;
		save();
		return had;
	}

	/** Stores a message locally (not sent), unless one with its id is already in its conversation. */
	public void importMessage(EMMessage msg, boolean addToConversation) {
		if (addToConversation)
			add(msg);
	}

	public EMMessage getMessage(String msgId) {
		for (EMConversation c : getAllConversations().values()) {
			EMMessage m = c.getMessage(msgId);
			if (m != null)
				return m;
		}
		return null;
	}

	/** Asynchronous send to the group msg.getTo(); on success the message carries the service's id and time and
	 * joins its conversation. cb is called on a worker thread. */
	public void sendMessage(final EMMessage msg, final EMCallBack cb) {
		new Thread("easemob-send") {
			public void run() {
				try {
					JSONObject o = msg.toJson();
					JSONObject r = post("/send", "session", session, "group_id", msg.getTo(), "msg_id", o.optString("msg_id"),
							"type", o.optString("type"), "text", o.optString("text"), "url", o.optString("url"),
							"thumb", o.optString("thumb"), "attrs", o.optJSONObject("attrs").toString());
					if (!"1".equals(r.optString("ok"))) {
						if (cb != null)
							cb.onError(r.optInt("code", -1), r.optString("error", "发送失败"));
						return;
					}
					msg.setMsgId(r.optString("msg_id"));
					msg.setMsgTime(r.optLong("time", msg.getMsgTime()));
					msg.setFrom(user);
					msg.direct = EMMessage.Direct.SEND;
					msg.setUnread(false);
					add(msg);
				} catch (Exception e) {
					EMLog.e(TAG, "send: " + e);
					if (cb != null)
						cb.onError(-1001, "无法连接到聊天服务器");
					return;
				}
				if (cb != null)
					cb.onSuccess();
			}
		}.start();
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg." + packageName();
	}

	public String getCmdMessageBroadcastAction() {
		return "easemob.cmdmsg." + packageName();
	}

	/** Connection listeners are called on a worker thread. */
	public void addConnectionListener(EMConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	/** The UI is in front; this stand-in raises no notifications of its own, so there is nothing to do. */
	public void activityResumed() {
	}

	/** While any event listener is registered, new messages go to the listeners instead of the broadcast. */
	public void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
		eventListeners.put(listener, Arrays.asList(events));
	}

	public void unregisterEventListener(EMEventListener listener) {
		eventListeners.remove(listener);
	}

	// ---- the IM service ----

	/** POSTs the form (name, value, ...) to {easemob.server}{path} and returns the JSON answer. */
	static JSONObject post(String path, String... form) throws IOException, JSONException {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < form.length; i += 2)
			b.append(i == 0 ? "" : "&").append(form[i]).append('=')
					.append(URLEncoder.encode(form[i + 1] == null ? "" : form[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("easemob.server", "") + path).openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(15000);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = c.getOutputStream();
		out.write(b.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		try {
			return new JSONObject(read(in));
		} finally {
			in.close();
			c.disconnect();
		}
	}

	String session() {
		return session;
	}

	/** Fetches new messages every POLL_INTERVAL_MS while s is the session; a refusal (-1014: logged in
	 * elsewhere) ends the session and goes to every connection listener. */
	private void poll(final String s) {
		Thread t = new Thread("easemob-poll") {
			public void run() {
				while (s.equals(session)) {
					try {
						JSONObject r = post("/messages", "session", s, "since", String.valueOf(lastSeq));
						if ("1".equals(r.optString("ok"))) {
							received(s, r);
						} else if (s.equals(session)) {
							session = null;
							for (EMConnectionListener l : connectionListeners)
								l.onDisconnected(r.optInt("code", -1));
						}
					} catch (Exception e) {
						EMLog.e(TAG, "messages: " + e);
					}
					try {
						Thread.sleep(POLL_INTERVAL_MS);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	private void received(String s, JSONObject r) throws JSONException {
		JSONArray a = r.optJSONArray("messages");
		List<EMMessage> fresh = new ArrayList<EMMessage>();
		boolean refreshed = false;
		for (int i = 0; a != null && i < a.length(); i++) {
			EMMessage m = EMMessage.fromJson(a.getJSONObject(i));
			if (m.getType() == EMMessage.Type.CMD) {
				fresh.add(m);
				continue;
			}
			if (!refreshed && m.getChatType() == EMMessage.ChatType.GroupChat
					&& EMGroupManager.getInstance().getGroup(m.getTo()) == null) {
				refreshed = true;
				try {
					EMGroupManager.getInstance().getGroupsFromServer();
				} catch (Exception e) {
					EMLog.e(TAG, "groups: " + e);
				}
			}
			synchronized (this) {
				if (s.equals(session) && add(m))
					fresh.add(m);
			}
		}
		synchronized (this) {
			if (!s.equals(session))
				return;
			lastSeq = r.optLong("last", lastSeq);
			save();
		}
		for (EMMessage m : fresh)
			deliver(m);
	}

	/** A cmd message goes to the cmd broadcast; any other to the event listeners, or with none to the
	 * new-message broadcast. Both broadcasts are ordered. */
	private void deliver(final EMMessage m) {
		step(new Runnable() {
			public void run() {
				Context context = EMChat.getInstance().getContext();
				if (m.getType() == EMMessage.Type.CMD) {
					Intent i = new Intent(getCmdMessageBroadcastAction());
					i.putExtra("msgid", m.getMsgId());
					i.putExtra("message", m);
					context.sendOrderedBroadcast(i, null);
					return;
				}
				Map<EMEventListener, List<EMNotifierEvent.Event>> listeners = new Hashtable<EMEventListener, List<EMNotifierEvent.Event>>(eventListeners);
				if (listeners.isEmpty()) {
					Intent i = new Intent(getNewMessageBroadcastAction());
					i.putExtra("from", m.getFrom());
					i.putExtra("msgid", m.getMsgId());
					context.sendOrderedBroadcast(i, null);
				}
				for (final Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> e : listeners.entrySet())
					if (e.getValue().contains(EMNotifierEvent.Event.EventNewMessage))
						step(new Runnable() {
							public void run() {
								e.getKey().onEvent(new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, m));
							}
						});
			}
		});
	}

	/** Runs r on the main thread after the steps before it, one step a turn, held until EMChat.setAppInited. A
	 * step starts at most one ordered broadcast, so a receiver has its broadcasts one after the other. */
	private void step(Runnable r) {
		synchronized (steps) {
			steps.add(r);
			if (!appInited || pumping)
				return;
			pumping = true;
		}
		new Handler(Looper.getMainLooper()).post(pump);
	}

	private final Runnable pump = new Runnable() {
		public void run() {
			Runnable r;
			synchronized (steps) {
				if (steps.isEmpty()) {
					pumping = false;
					return;
				}
				r = steps.remove(0);
			}
			try {
				r.run();
			} finally {
				new Handler(Looper.getMainLooper()).post(this);
			}
		}
	};

	void appInited() {
		synchronized (steps) {
			appInited = true;
			if (pumping)
				return;
			pumping = true;
		}
		new Handler(Looper.getMainLooper()).post(pump);
	}

	/** EMChat.init: a new start of the app. */
	void reset() {
		logout();
		connectionListeners.clear();
		eventListeners.clear();
		synchronized (steps) {
			steps.clear();
			appInited = pumping = false;
		}
	}

	private String packageName() {
		Context context = EMChat.getInstance().getContext();
		return context == null ? "" : context.getPackageName();
	}

	// ---- the local store ----

	/** Adds a message to its conversation (the group id for group chats, else the other user), creating it. */
	private synchronized boolean add(EMMessage m) {
		String id = m.getChatType() == EMMessage.ChatType.GroupChat || m.direct == EMMessage.Direct.SEND ? m.getTo() : m.getFrom();
		EMConversation c = conversations.get(id);
		if (c == null)
			conversations.put(id, c = new EMConversation(id));
		boolean added = c.add(m);
		if (added)
			save();
		return added;
	}

	private File storeFile(String u) {
		Context context = EMChat.getInstance().getContext();
		return context == null || u == null ? null : new File(context.getFilesDir(), "easemob_" + u + ".json");
	}

	/** Loads the logged-in user's groups and conversations once per login. */
	synchronized void loadStore() {
		File f = storeFile(user);
		if (f == null || user.equals(storeUser))
			return;
		storeUser = user;
		conversations.clear();
		EMGroupManager.getInstance().groups.clear();
		lastSeq = 0;
		if (!f.exists())
			return;
		try {
			InputStream in = new FileInputStream(f);
			JSONObject o = new JSONObject(read(in));
			in.close();
			lastSeq = o.optLong("last");
			JSONArray g = o.getJSONArray("groups");
			for (int i = 0; i < g.length(); i++) {
				EMGroup group = new EMGroup(g.getJSONObject(i));
				EMGroupManager.getInstance().groups.put(group.getGroupId(), group);
			}
			JSONObject cs = o.getJSONObject("conversations");
			for (Iterator<String> it = cs.keys(); it.hasNext();) {
				String id = it.next();
				EMConversation c = new EMConversation(id);
				JSONArray ms = cs.getJSONArray(id);
				for (int i = 0; i < ms.length(); i++)
					c.add(EMMessage.fromJson(ms.getJSONObject(i)));
				conversations.put(id, c);
			}
		} catch (Exception e) {
			EMLog.e(TAG, "store: " + e);
		}
	}

	/** Writes groups, conversations and the last seq of the logged-in user to the store. */
	synchronized void save() {
		File f = storeFile(storeUser);
		if (f == null)
			return;
		try {
			JSONArray g = new JSONArray();
			for (EMGroup group : new ArrayList<EMGroup>(EMGroupManager.getInstance().groups.values()))
				g.put(group.toJson());
			JSONObject cs = new JSONObject();
			for (EMConversation c : getAllConversations().values()) {
				JSONArray ms = new JSONArray();
				for (EMMessage m : c.getAllMessages())
					ms.put(m.toJson());
				cs.put(c.getUserName(), ms);
			}
			OutputStream out = new FileOutputStream(f);
			out.write(new JSONObject().put("last", lastSeq).put("groups", g).put("conversations", cs).toString().getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			EMLog.e(TAG, "store: " + e);
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			b.write(buf, 0, n);
		return b.toString("UTF-8");
	}
}
