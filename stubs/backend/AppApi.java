/*
 * 替身（stand-in）：本应用自己的 HTTP 后台 POST .../app_interface/index.php（无法获得）。
 * 按 route 处理应用发出的每个请求，参数在 jsonText 里，回答统一的信封
 * {"status":{"succeed","error_code","error_desc"},"data":{..},"paginated":{..}}，数据都在 Store 里。
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

import backend.Store.Group;
import backend.Store.Member;
import backend.Store.Msg;

import static backend.Store.obj;
import static backend.Store.str;

class AppApi {

	/** 失败：succeed "0"，error_code 和中文 error_desc */
	static class Fail extends RuntimeException {
		final String code;

		Fail(String code, String desc) {
			super(desc);
			this.code = code;
		}
	}

	static final String MOBILE = "1[3-8]\\d{9}";

	private final Store st;

	AppApi(Store st) {
		this.st = st;
	}

	static String ok(Object data) {
		return JSON.encode(obj("status", obj("succeed", "1", "error_code", "", "error_desc", ""), "data", data));
	}

	static String fail(String code, String desc) {
		return JSON.encode(obj("status", obj("succeed", "0", "error_code", code, "error_desc", desc), "data", obj()));
	}

	/** 处理一个请求；image 是 editMemberIcon 上传的图片（没有则为 null） */
	String handle(Map<String, String> f, byte[] image, String imageType) {
		try {
			return route(f, image, imageType);
		} catch (Fail e) {
			return fail(e.code, e.getMessage());
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object v) {
		try {
			if (v instanceof String && ((String) v).trim().startsWith("{")) {
				v = JSON.decode((String) v);
			}
		} catch (JSONException e) {
			v = null;
		}
		if (v instanceof Map) {
			return (Map<String, Object>) v;
		}
		throw new Fail("101", "参数格式错误");
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Object v) {
		try {
			if (v instanceof String && ((String) v).trim().startsWith("[")) {
				v = JSON.decode((String) v);
			}
		} catch (JSONException e) {
			v = null;
		}
		return v instanceof List ? (List<Object>) v : null;
	}

	private static String need(Map<String, Object> j, String key) {
		String v = str(j, key);
		if (v.length() == 0) {
			throw new Fail("101", "缺少参数：" + key);
		}
		return v;
	}

	private Member auth(Map<String, String> f, Map<String, Object> j) {
		String id = st.tokens.get(f.get("token"));
		String memberId = str(j, "member_id");
		if (id == null || memberId.length() > 0 && !memberId.equals(id)) {
			throw new Fail("102", "登录已失效，请重新登录");
		}
		return st.members.get(id);
	}

	private Member registered(String mobile) {
		Member m = st.byMobile(mobile);
		if (m == null || !m.registered) {
			throw new Fail("104", "该手机号尚未注册");
		}
		return m;
	}

	private void checkCode(String mobile, String code) {
		String[] c = st.codes.get(mobile);
		if (c == null || !Store.md5(c[1] + "mcrwb").equalsIgnoreCase(code)) {
			throw new Fail("103", "验证码错误");
		}
	}

	private Group group(Member me, String groupId) {
		Group g = st.groups.get(groupId);
		if (g == null || !g.has(me)) {
			throw new Fail("104", "会话不存在");
		}
		return g;
	}

	private Map<String, Object> memberInfo(Member m, String token) {
		Map<String, Object> info = obj("member_id", m.id, "member_name", m.name, "signature", m.signature, "sex", m.sex,
				"birthday", m.birthday, "region_id", m.regionId, "mobile", m.mobile, "icon_image",
				obj("source", m.icon, "thumb", m.icon));
		if (token != null) {
			info.put("token", token);
		}
		return info;
	}

	private String loginAnswer(Member m, String token) {
		return ok(obj("member_info", memberInfo(m, token), "server_user_info",
				obj("server_user_name", m.imName, "server_password", m.imPassword)));
	}

	private String newToken(Member m) {
		String token = st.hex(16);
		st.tokens.put(token, m.id);
		return token;
	}

	@SuppressWarnings("unchecked")
	private String route(Map<String, String> f, byte[] image, String imageType) {
		String route = f.get("route") == null ? "" : f.get("route");
		String text = f.get("jsonText");
		Map<String, Object> j = text == null || text.trim().length() == 0 ? obj() : map(text);
		Member me;
		switch (route) {
		case "base/tools/getVerifyCode": {
			String mobile = need(j, "mobile");
			if (!mobile.matches(MOBILE)) {
				throw new Fail("101", "手机号码格式不正确");
			}
			if (!Store.md5(mobile + "mcrwb").equalsIgnoreCase(str(j, "code"))) {
				throw new Fail("103", "校验码错误");
			}
			String[] c = { String.format("%06d", st.random.nextInt(1000000)), st.hex(8) };
			st.codes.put(mobile, c);
			return ok(obj("verify_code", c[0], "code", c[1]));
		}
		case "member/member/register": {
			String mobile = need(j, "mobile"), password = need(j, "password");
			if (!mobile.matches(MOBILE) || password.length() < 6) {
				throw new Fail("101", "手机号码或密码格式不正确");
			}
			checkCode(mobile, need(j, "code"));
			Member m = st.byMobile(mobile);
			if (m != null && m.registered) {
				throw new Fail("105", "您已经是注册用户，不能重复注册。");
			}
			if (m == null) {
				m = st.newMember(mobile, mobile);
			}
			m.registered = true;
			m.password = password;
			m.name = str(j, "member_name").length() > 0 ? str(j, "member_name") : mobile;
			st.codes.remove(mobile);
			return ok(obj("member_info", memberInfo(m, null)));
		}
		case "member/member/login": {
			String name = need(j, "login_name"), password = need(j, "password");
			if (!Store.md5(name + "mcrwb").equalsIgnoreCase(str(j, "code"))) {
				throw new Fail("103", "校验码错误");
			}
			Member m = registered(name);
			if (!password.equals(m.password)) {
				throw new Fail("103", "密码错误");
			}
			return loginAnswer(m, newToken(m));
		}
		case "member/member/loginWithToken": {
			String token = f.get("token");
			String id = st.tokens.get(token);
			if (id == null || !id.equals(need(j, "member_id"))) {
				throw new Fail("102", "登录已失效，请重新登录");
			}
			return loginAnswer(st.members.get(id), token);
		}
		case "member/member/resetPassword": {
			String mobile = need(j, "login_name"), password = need(j, "new_password");
			Member m = registered(mobile);
			checkCode(mobile, need(j, "code"));
			if (password.length() < 6) {
				throw new Fail("101", "密码至少6位");
			}
			m.password = password;
			st.codes.remove(mobile);
			return loginAnswer(m, newToken(m));
		}
		case "member/member/logout":
			auth(f, j);
			st.tokens.remove(f.get("token"));
			return ok(obj());
		case "base/client_config/getClientConfig": {
			List<Object> regions = new ArrayList<Object>();
			if (!Store.REGION_VERSION.equals(str(j, "region"))) {
				for (int i = 0; i < Store.REGIONS.length; i++) {
					String[] r = Store.REGIONS[i].split(",");
					regions.add(obj("region_id", r[0], "parent_id", r[1], "sort_order", String.valueOf(i), "region_name",
							r[2], "level", String.valueOf(regionLevel(r[0]))));
				}
			}
			return ok(obj("config_list",
					Collections.singletonList(obj("key", "region", "value", Store.REGION_VERSION, "data", regions))));
		}
		case "base/info/getIndexImage":
			return ok(obj("image", st.splashUrl, "link_info", obj()));
		case "member/member/getMemberDetail":
			me = auth(f, j);
			return ok(obj("member_info", memberInfo(me, null), "member_data_info",
					obj("owner", obj("total", String.valueOf(me.local.size())), "system",
							obj("total", String.valueOf(me.system.size())))));
		case "member/member/editMemberInfo":
			me = auth(f, j);
			if (str(j, "password").length() > 0 || str(j, "old_password").length() > 0) {
				String password = need(j, "password");
				if (!need(j, "old_password").equals(me.password)) {
					throw new Fail("103", "原密码错误");
				}
				if (password.length() < 6) {
					throw new Fail("101", "密码至少6位");
				}
				me.password = password;
			} else {
				String name = need(j, "member_name"), signature = need(j, "signature"), sex = need(j, "sex");
				String region = str(j, "region_id");
				if (!sex.equals("1") && !sex.equals("2") || region.length() > 0 && regionLevel(region) == 0) {
					throw new Fail("101", "资料格式不正确");
				}
				me.name = name;
				me.signature = signature;
				me.sex = sex;
				if (str(j, "birthday").length() > 0) {
					me.birthday = str(j, "birthday");
				}
				if (region.length() > 0) {
					me.regionId = region;
				}
			}
			return ok(obj("member_info", memberInfo(me, null)));
		case "member/member/editMemberIcon":
			me = auth(f, j);
			if (image == null || image.length == 0) {
				throw new Fail("101", "请上传头像图片");
			}
			me.icon = st.putImage(image, imageType != null && imageType.contains("png") ? ".png" : ".jpg");
			return ok(obj("member_info", memberInfo(me, null)));
		case "member/member/editMemberRate": {
			me = auth(f, j);
			Map<String, Object> info = map(j.get("server_user_info"));
			Member target = registered(need(info, "mobile"));
			int rate;
			try {
				rate = Integer.parseInt(need(info, "rate_num"));
			} catch (NumberFormatException e) {
				rate = 0;
			}
			if (rate < 60 || rate > 99 || target == me) {
				throw new Fail("101", "评分须在60到99之间，且不能给自己评分");
			}
			if (!st.ratings.containsKey(target.id)) {
				st.ratings.put(target.id, new HashMap<String, Integer>());
			}
			st.ratings.get(target.id).put(me.id, rate);
			return ok(obj("server_user_info", rateBean(target, me)));
		}
		case "member/member/getMemberRateDetail":
			me = auth(f, j);
			return ok(obj("member_rate_info", rateInfo(me)));
		case "member/member/getMemberRateList": {
			me = auth(f, j);
			List<Object> mobiles = list(j.get("server_user_list"));
			if (mobiles == null) {
				throw new Fail("101", "缺少参数：server_user_list");
			}
			// 只回答其中是会员的号码
			List<Object> out = new ArrayList<Object>();
			for (Object o : mobiles) {
				Member t = st.byMobile(o instanceof Map ? str((Map<?, ?>) o, "mobile") : String.valueOf(o));
				if (t != null && t.registered) {
					out.add(rateBean(t, me));
				}
			}
			return ok(obj("server_user_list", out));
		}
		case "member/message/addMessage": {
			me = auth(f, j);
			String mobile = need(j, "mobile");
			if (!mobile.matches(MOBILE) || mobile.equals(me.mobile)) {
				throw new Fail("101", "手机号码不正确");
			}
			String userName = str(j, "user_name");
			Member other = st.byMobile(mobile);
			if (other == null) {
				other = st.newMember(mobile, userName.length() > 0 ? userName : mobile);
			}
			Group g = null;
			for (Group x : st.groups.values()) {
				if (x.owner == me && x.dist == other) {
					g = x;
				}
			}
			if (g == null) {
				g = new Group();
				g.id = st.nextId();
				g.owner = me;
				g.dist = other;
				g.name = userName.length() > 0 ? userName : mobile;
				g.type = str(j, "message_type").length() > 0 ? str(j, "message_type") : "1";
				st.groups.put(g.id, g);
			}
			return ok(groupItem(g, me));
		}
		case "member/message/getGroupAttributeList":
		case "member/message/getMessageAttributeList": {
			me = auth(f, j);
			List<Object> list = list(j.get("group_list"));
			Set<String> ids = new HashSet<String>();
			for (Object o : list == null ? Collections.emptyList() : list) {
				ids.add(o instanceof Map ? str((Map<?, ?>) o, "group_id") : String.valueOf(o));
			}
			List<Object> out = new ArrayList<Object>();
			for (Group g : st.groups.values()) {
				if (g.has(me) && (list == null || ids.contains(g.id))) {
					out.add(groupItem(g, me));
				}
			}
			return ok(obj("group_list", out));
		}
		case "member/message/editMessage": {
			me = auth(f, j);
			Group g = group(me, need(j, "group_id"));
			String op = need(j, "operator_type");
			if (!op.equals("1") && !op.equals("2")) {
				throw new Fail("101", "操作类型不正确");
			}
			g.cleared.put(me.id, st.seq);
			return ok(obj());
		}
		case "member/synchronous/getSynchronousInfo": {
			me = auth(f, j);
			String type = str(j, "synchronous_type");
			int days = type.equals("") || type.equals("1") ? 3 : type.equals("2") ? 10 : type.equals("3") ? 30 : 0;
			if (days == 0) {
				throw new Fail("101", "同步类型不正确");
			}
			long since = System.currentTimeMillis() - days * 86400000L;
			Map<String, Object> out = obj();
			for (Msg msg : st.messages) {
				Group g = "group".equals(msg.chatType) ? st.groups.get(msg.to) : null;
				Long cleared = g == null ? null : g.cleared.get(me.id);
				if (g != null && g.has(me) && msg.time >= since && (cleared == null || msg.seq > cleared)) {
					if (!out.containsKey(g.id)) {
						out.put(g.id, new ArrayList<Object>());
					}
					((List<Object>) out.get(g.id)).add(syncItem(msg, g));
				}
			}
			return ok(obj("group_list", out));
		}
		case "base/message/sendSMSMessage": {
			me = auth(f, j);
			Group g = group(me, need(j, "group_id"));
			Member to = g.other(me);
			if (!to.imName.equals(need(j, "server_user_name"))) {
				throw new Fail("104", "该用户不在此会话中");
			}
			st.sms.add(obj("mobile", to.mobile, "from_mobile", me.mobile, "group_id", g.id, "message_type",
					str(j, "message_type"), "date", Store.now()));
			return ok(obj());
		}
		case "member/member/editFriend": {
			me = auth(f, j);
			String op = need(j, "operator_type");
			if (op.equals("1") || op.equals("4")) {
				Group g = group(me, need(j, "group_id"));
				me.blocked.add(g.other(me).id);
				if (op.equals("4")) {
					st.reports.add(obj("member_id", me.id, "reported_id", g.other(me).id, "group_id", g.id, "date",
							Store.now()));
				}
			} else if (op.equals("2") || op.equals("3")) {
				Member other = st.byMobile(need(j, "mobile"));
				if (other == null || !me.blocked.remove(other.id)) {
					throw new Fail("104", "该号码不在屏蔽名单中");
				}
			} else {
				throw new Fail("101", "操作类型不正确");
			}
			st.postCmd(me, "3");
			return ok(obj());
		}
		case "member/member/getForbiddenList": {
			me = auth(f, j);
			List<Object> out = new ArrayList<Object>();
			for (String id : me.blocked) {
				out.add(obj("member_id", id, "server_user_name", st.members.get(id).imName));
			}
			return ok(obj("member_list", out));
		}
		case "member/message/getSystemMessageList":
			me = auth(f, j);
			return page(me.system, j, "message_list");
		case "member/message/getLocalMessageList":
			me = auth(f, j);
			return page(me.local, j, "message_list");
		case "member/message/editSystemMessage": {
			me = auth(f, j);
			String id = str(j, "system_message_id");
			if (id.length() == 0) {
				me.system.clear();
				return ok(obj());
			}
			for (Map<String, Object> m : me.system) {
				if (id.equals(m.get("message_id"))) {
					m.put("is_open", "1");
					return ok(obj());
				}
			}
			throw new Fail("104", "消息不存在");
		}
		case "member/message/submitFeedbackMessage":
			me = auth(f, j);
			st.feedback.add(obj("member_id", me.id, "feedback_text", need(j, "feedback_text"), "date", Store.now()));
			return ok(obj());
		case "base/push/editPushDevice":
			me = auth(f, j);
			me.pushToken = need(j, "mobile_token");
			return ok(obj());
		default:
			throw new Fail("106", "未知的接口：" + route);
		}
	}

	/** 地区层级（1 省，2 市，3 区）；不存在的 id 为 0 */
	private static int regionLevel(String regionId) {
		for (String r : Store.REGIONS) {
			String[] p = r.split(",");
			if (p[0].equals(regionId)) {
				return p[1].equals("0") ? 1 : 1 + regionLevel(p[1]);
			}
		}
		return 0;
	}

	/** 列表按新到旧分页，pagination{page,count} */
	private String page(List<Map<String, Object>> all, Map<String, Object> j, String key) {
		Map<String, Object> p = j.get("pagination") == null ? j : map(j.get("pagination"));
		int page, count;
		try {
			page = Math.max(1, Integer.parseInt(str(p, "page")));
			count = Math.max(1, Integer.parseInt(str(p, "count")));
		} catch (NumberFormatException e) {
			page = 1;
			count = 10;
		}
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>(all);
		Collections.reverse(items);
		int from = Math.min(items.size(), (page - 1) * count), to = Math.min(items.size(), from + count);
		return JSON.encode(obj("status", obj("succeed", "1", "error_code", "", "error_desc", ""), "data",
				obj(key, items.subList(from, to)), "paginated", obj("total", String.valueOf(items.size()), "count",
						String.valueOf(to - from), "more", to < items.size() ? "1" : "0")));
	}

	private Map<String, Object> userInfo(Member m) {
		return obj("mobile", m.mobile, "server_user_name", m.imName, "user_name", m.name);
	}

	private Map<String, Object> groupItem(Group g, Member me) {
		Map<String, Object> owner = userInfo(g.owner), dist = userInfo(g.dist);
		owner.put("member_status", g.owner.registered ? "1" : "-1");
		dist.put("member_status", g.dist.registered ? "1" : "-1");
		// icon_info "1"：我自己也给对方发起过会话，是熟人；否则对方是陌生人
		String known = "0";
		for (Group x : st.groups.values()) {
			if (x.owner == me && x.dist == g.other(me)) {
				known = "1";
			}
		}
		return obj("group_id", g.id, "group_name", g.name, "owner_info", owner, "dist_info", dist, "icon_info", known,
				"group_type", g.type);
	}

	private Map<String, Object> syncItem(Msg msg, Group g) {
		Member from = st.byIm(msg.from), to = g.other(from);
		Map<String, Object> item = obj("message_id", msg.id, "chat_message", msg.text, "server_chat_message_type",
				"img".equals(msg.type) ? "2" : "1", "server_timestamp", String.valueOf(msg.time / 1000), "owner_info",
				userInfo(from), "send_user_info", userInfo(from), "dist_info", userInfo(to), "recive_user_info",
				userInfo(to));
		if ("img".equals(msg.type)) {
			item.put("chat_image", obj("source", msg.url, "thumb", msg.thumb));
		}
		return item;
	}

	/** 评分汇总：平均分、人数、等级 1..16 */
	private double average(String memberId) {
		Map<String, Integer> got = st.ratings.get(memberId);
		if (got == null || got.isEmpty()) {
			return 0;
		}
		double sum = 0;
		for (int v : got.values()) {
			sum += v;
		}
		return sum / got.size();
	}

	private static String level(double avg) {
		return String.valueOf(avg < 60 ? 1 : Math.min(16, 1 + (int) ((avg - 60) / 2.5)));
	}

	private static String score(double avg) {
		return avg == 0 ? "0" : String.format(Locale.ROOT, "%.2f", avg);
	}

	/** MemberRateBean：对方的平均分和等级，以及我给的分（没评过为 "0"） */
	private Map<String, Object> rateBean(Member t, Member me) {
		Map<String, Integer> got = st.ratings.get(t.id);
		Integer mine = got == null ? null : got.get(me.id);
		double avg = average(t.id);
		return obj("server_user_name", t.imName, "mobile", t.mobile, "rate_num", score(avg), "member_level", level(avg),
				"my_rate_num", mine == null ? "0" : String.valueOf(mine));
	}

	private Map<String, Object> rateInfo(Member me) {
		Map<String, Integer> got = st.ratings.get(me.id);
		int[] section = new int[4];
		Set<String> friends = new HashSet<String>();
		if (got != null) {
			for (Map.Entry<String, Integer> e : got.entrySet()) {
				section[Math.min(3, (e.getValue() - 60) / 10)]++;
				friends.add(e.getKey());
			}
		}
		for (Map.Entry<String, Map<String, Integer>> e : st.ratings.entrySet()) {
			if (e.getValue().containsKey(me.id)) {
				friends.add(e.getKey());
			}
		}
		double avg = average(me.id);
		int lower = 0, rank = 1;
		for (String id : friends) {
			if (average(id) < avg) {
				lower++;
			}
		}
		for (String id : st.ratings.keySet()) {
			if (!id.equals(me.id) && average(id) > avg) {
				rank++;
			}
		}
		return obj("member_level", level(avg), "rate_count", String.valueOf(got == null ? 0 : got.size()), "rate_num",
				score(avg), "rate_percent", String.valueOf(friends.isEmpty() ? 0 : lower * 100 / friends.size()),
				"rank_count", String.valueOf(rank), "section_info",
				obj("section_a", String.valueOf(section[0]), "section_b", String.valueOf(section[1]), "section_c",
						String.valueOf(section[2]), "section_d", String.valueOf(section[3])));
	}
}
