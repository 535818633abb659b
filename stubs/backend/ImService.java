/*
 * 替身（stand-in）：环信（Easemob）IM 服务器（无法获得），挂在 BackendServer 的 /easemob/ 下，
 * 供 stubs/com/easemob 的客户端使用：登录、会话、群组、发消息、按序号取新消息、透传（cmd）消息。
 * 群组和消息与 AppApi 共用同一个 Store，所以 getSynchronousInfo 返回的就是这里发出的消息。
 */
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

import backend.Store.Group;
import backend.Store.Member;
import backend.Store.Msg;
import backend.Store.Session;

import static backend.Store.obj;

class ImService {

	private final Store st;

	ImService(Store st) {
		this.st = st;
	}

	private static String fail(int code, String error) {
		return JSON.encode(obj("ok", "0", "code", code, "error", error));
	}

	private static String ok(Object... kv) {
		Map<String, Object> m = obj("ok", "1");
		m.putAll(obj(kv));
		return JSON.encode(m);
	}

	private static String get(Map<String, String> f, String key) {
		return f.get(key) == null ? "" : f.get(key).trim();
	}

	String handle(String op, Map<String, String> f) {
		if (op.equals("login")) {
			Member m = st.byIm(get(f, "username").toLowerCase());
			if (m == null || !m.registered || !m.imPassword.equals(get(f, "password"))) {
				return fail(-1005, "用户名或密码错误");
			}
			for (Session s : st.sessions.values()) {
				if (s.member == m) {
					s.conflicted = true;
				}
			}
			Session s = new Session();
			s.member = m;
			String id = st.hex(16);
			st.sessions.put(id, s);
			return ok("session", id);
		}
		Session s = st.sessions.get(get(f, "session"));
		if (s == null) {
			return fail(-1, "未登录");
		}
		if (op.equals("logout")) {
			st.sessions.remove(get(f, "session"));
			return ok();
		}
		if (s.conflicted) {
			return fail(-1014, "账号已在其他设备登录");
		}
		Member me = s.member;
		if (op.equals("groups")) {
			List<Object> out = new ArrayList<Object>();
			for (Group g : st.groups.values()) {
				if (g.has(me)) {
					out.add(obj("group_id", g.id, "group_name", g.name, "owner", g.owner.imName, "members",
							Arrays.asList(g.owner.imName, g.dist.imName)));
				}
			}
			return ok("groups", out);
		}
		if (op.equals("send")) {
			Group g = st.groups.get(get(f, "group_id"));
			String type = get(f, "type");
			if (g == null || !g.has(me)) {
				return fail(-1, "不是该群组的成员");
			}
			if (!type.equals("txt") && !(type.equals("img") && get(f, "url").length() > 0)) {
				return fail(-1, "消息类型不正确");
			}
			Object attrs;
			try {
				attrs = get(f, "attrs").length() == 0 ? obj() : JSON.decode(get(f, "attrs"));
			} catch (JSONException e) {
				attrs = null;
			}
			if (!(attrs instanceof Map)) {
				return fail(-1, "attrs 不是 JSON 对象");
			}
			Msg msg = st.post(me.imName, g.id, "group", type, get(f, "msg_id"));
			msg.text = get(f, "text");
			msg.url = get(f, "url");
			msg.thumb = get(f, "thumb");
			msg.attrs.putAll(castMap(attrs));
			return ok("msg_id", msg.id, "time", msg.time);
		}
		if (op.equals("messages")) {
			long since;
			try {
				since = Long.parseLong(get(f, "since").length() == 0 ? "0" : get(f, "since"));
			} catch (NumberFormatException e) {
				return fail(-1, "since 不正确");
			}
			List<Object> out = new ArrayList<Object>();
			for (Msg m : st.messages) {
				Group g = st.groups.get(m.to);
				boolean mine = m.chatType.equals("group") ? g != null && g.has(me) && !m.from.equals(me.imName)
						: m.to.equals(me.imName);
				if (m.seq > since && mine) {
					out.add(obj("seq", m.seq, "msg_id", m.id, "from", m.from, "to", m.to, "chat_type", m.chatType, "type",
							m.type, "text", m.text, "url", m.url, "thumb", m.thumb, "action", m.action, "time", m.time,
							"attrs", m.attrs));
				}
			}
			return ok("last", st.seq, "messages", out);
		}
		return fail(-1, "未知的请求：" + op);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> castMap(Object o) {
		return (Map<String, Object>) o;
	}
}
