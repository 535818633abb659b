/*
 * Starts one in-process backend per JVM, points the app's server properties at it, and gives tests
 * helpers that call that backend over HTTP, read its memory by reflection and drive Robolectric
 * activities. Every HTTP helper goes through form, which takes its base URL from the current
 * rwb.server property, so after answer or errorPage has replaced that property, later helper calls
 * reach the canned server too. held only works after start, because it reads the backend object
 * that start keeps in the system properties. waitFor runs the main looper until a condition holds,
 * and push, logIn and settle are built on it.
 */
package com.cynelia.rwb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cynelia.rwb.activity.LoginActivity;
import com.cynelia.rwb.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;

import backend.BackendServer;

import com.sun.net.httpserver.HttpServer;

/**
 * 测试共用：每个 JVM 一个进程内的后台替身（端口 0），rwb.server 和 easemob.server 指向它；
 * 直接调后台（接口、运营端、IM 服务）、查看它内存里的数据，等待主线程和后台任务，以及几个界面小工具。
 */
public class TestServer {

	/**
	 * Seeded from the clock so that separate JVM runs begin at different numbers, and incremented
	 * for each call, so numbers stay distinct within one run.
	 */
	private static final AtomicInteger next = new AtomicInteger((int) (System.nanoTime() % 1000000));

	/** 启动后台（每个 JVM 一次），在应用的类加载前设置两个系统属性 */
	public static synchronized void start() throws Exception {
		// The stored backend object doubles as the once-per-JVM flag, and the method is
		// synchronized so that two callers cannot both pass this check.
		if (System.getProperties().get("rwb.backend") != null) {
			return;
		}
		// Port 0 lets the OS pick a free port, and the URLs below are built from server.getUrl().
		BackendServer server = new BackendServer(0);
		server.start();
		// put stores the object itself rather than a string, which setProperty cannot hold, so
		// held can fetch it back later.
		System.getProperties().put("rwb.backend", server);
		System.setProperty("rwb.server", server.getUrl() + "/app_interface/index.php");
		System.setProperty("easemob.server", server.getUrl() + "/easemob");
	}

	/** 换上一个对每个请求都回 200 和一张 HTML 错误页（不是 JSON）的服务器，返回原来的 rwb.server */
	public static String errorPage() throws Exception {
		return answer("<html><body>502 Bad Gateway</body></html>");
	}

	/** 换上一个对每个请求都回 200 和 body 的服务器，返回原来的 rwb.server */
	public static String answer(String body) throws Exception {
		// Binds to loopback on an OS-chosen port; a backlog of 0 means the system default.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The context "/" matches every path, so each request gets the same body, whatever its
		// route.
		s.createContext("/", ex -> {
			byte[] b = body.getBytes("UTF-8");
			// The length is the byte count of the UTF-8 body, not its character count.
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		s.start();
		// setProperty returns the previous value, so a caller can restore the real backend
		// afterwards; easemob.server is left unchanged.
		return System.setProperty("rwb.server", "http://127.0.0.1:" + s.getAddress().getPort() + "/app_interface/index.php");
	}

	/** 手机通讯录：phoneBook 给出的姓名和号码 */
	public static class Contacts extends ContentProvider {
		/**
		 * Alternates name and number, and a later phoneBook call replaces it. An odd length makes
		 * query throw ArrayIndexOutOfBoundsException on the last name.
		 */
		static String[] book = {};

		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the uri, selection and sort order, so every query gets every contact. Each row
		 * has two values, so the caller must ask for exactly two columns or MatrixCursor.addRow
		 * throws.
		 */
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			for (int i = 0; i < book.length; i += 2) {
				c.addRow(new Object[] { book[i], book[i + 1] });
			}
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		/**
		 * The write methods change nothing, so the contacts stay what phoneBook set.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	/** 记下发出的每条通知（新消息和等级提升的通知发出后立刻取消，通知栏里留不下） */
	@Implements(NotificationManager.class)
	public static class Notices extends ShadowNotificationManager {
		/**
		 * Static and never cleared here, so it builds up across tests in one JVM unless a test
		 * clears it.
		 */
		static final List<Notification> posted = new ArrayList<Notification>();

		/**
		 * Records the notification before the shadow's own notify runs, so the entry remains even
		 * after the app cancels the notification.
		 */
		@Implementation
		protected void notify(int id, Notification notification) {
			posted.add(notification);
			super.notify(id, notification);
		}
	}

	/** 把手机通讯录换成这些联系人（姓名, 号码, 姓名, 号码…） */
	public static void phoneBook(String... nameMobile) {
		// Assigned before the provider is registered, so the first query already sees the new
		// list.
		Contacts.book = nameMobile;
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	/** 本次运行里没用过的手机号 */
	public static String mobile() {
		// Example: if next becomes 123457, the result is "13900123457"; the modulo keeps the
		// suffix at 8 digits.
		return String.format("139%08d", next.incrementAndGet() % 100000000);
	}

	/** 注册一个新会员（密码 secret1），返回手机号 */
	public static String member() throws Exception {
		// The fixed password "secret1" is what message and rate assume when they log a member in.
		String mobile = mobile();
		register(mobile, "secret1");
		return mobile;
	}

	/** from 向 to 发起会话并发一条消息，返回群组ID */
	public static String message(String from, String to, String text) throws Exception {
		// from must have been registered with "secret1", because both the token and imSend log in
		// with it. The group id from the addMessage data is the target for the IM message.
		String group = api("member/message/addMessage", token(from, "secret1"), "{\"mobile\":\"" + to + "\"}").getString("group_id");
		imSend(from, "secret1", group, text);
		return group;
	}

	/** 一个新会员给 mobile 评分 */
	public static String rate(String mobile, int score) throws Exception {
		// Each call registers a fresh rater, so repeated calls add separate ratings instead of
		// replacing one.
		String rater = member();
		api("member/member/editMemberRate", token(rater, "secret1"), "{\"server_user_info\":{\"mobile\":\"" + mobile + "\",\"rate_num\":\"" + score + "\"}}");
		return rater;
	}

	/** 信鸽推送到达：XG 的广播，custom_content 是推送内容 */
	public static void push(String customContent) throws Exception {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.android.tpush.PUSH").putExtra("custom_content", customContent));
		// A condition that is already true idles the main looper once, so the broadcast's
		// receivers run before this returns.
		waitFor(() -> true);
	}

	/** POST 表单到后台的 path（如 /easemob/send），返回回答 */
	public static JSONObject form(String path, String... nameValue) throws Exception {
		StringBuilder b = new StringBuilder();
		// Names are sent as they are and only values are URL-encoded; for example, form(p, "a", "b
		// c") sends "a=b+c".
		for (int i = 0; i < nameValue.length; i += 2) {
			b.append(i == 0 ? "" : "&").append(nameValue[i]).append('=').append(URLEncoder.encode(nameValue[i + 1], "UTF-8"));
		}
		String api = System.getProperty("rwb.server");
		HttpURLConnection c = (HttpURLConnection) new URL(api.substring(0, api.indexOf("/app_interface")) + path).openConnection();
		// Enabling output makes HttpURLConnection send a POST.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = c.getOutputStream();
		out.write(b.toString().getBytes("UTF-8"));
		out.close();
		// getInputStream throws IOException for HTTP error statuses, so those fail the test
		// instead of being parsed.
		InputStream in = c.getInputStream();
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		// Collects all bytes before decoding, so a multi-byte UTF-8 character is never split.
		for (int n; (n = in.read()) >= 0;) {
			all.write(n);
		}
		in.close();
		// A body that is not a JSON object, such as the errorPage HTML, throws JSONException here.
		return new JSONObject(all.toString("UTF-8"));
	}

	/** 应用接口：成功时返回 data，失败时返回 status（含 error_desc） */
	public static JSONObject api(String route, String token, String jsonText) throws Exception {
		// A null token is sent as an empty string.
		JSONObject r = form("/app_interface/index.php", "route", route, "token", token == null ? "" : token, "jsonText", jsonText);
		// Failures do not throw: the caller gets the status object and has to check it.
		return "1".equals(r.getJSONObject("status").getString("succeed")) ? r.getJSONObject("data") : r.getJSONObject("status");
	}

	/** 运营端：给会员加一条系统消息（kind system）或树洞消息（kind local） */
	public static void operator(String mobile, String kind, String content) throws Exception {
		form("/operator/addMessage", "mobile", mobile, "kind", kind, "title", "通知", "content", content);
	}

	/** 用验证码注册一个会员 */
	public static void register(String mobile, String password) throws Exception {
		// Takes two steps: first request a code, proving the number with MD5(mobile + "mcrwb"),
		// then register with MD5 of the returned "code" plus the same suffix.
		JSONObject code = api("base/tools/getVerifyCode", null, "{\"mobile\":\"" + mobile + "\",\"code\":\"" + Utils.MD5(mobile + "mcrwb") + "\"}");
		api("member/member/register", null, "{\"mobile\":\"" + mobile + "\",\"password\":\"" + password
				+ "\",\"code\":\"" + Utils.MD5(code.getString("code") + "mcrwb") + "\"}");
	}

	/** 登录接口：成功时 data 有 member_info（token、member_id）和 server_user_info（聊天账号） */
	public static JSONObject login(String mobile, String password) throws Exception {
		return api("member/member/login", null, "{\"login_name\":\"" + mobile + "\",\"password\":\"" + password
				+ "\",\"type\":\"1\",\"code\":\"" + Utils.MD5(mobile + "mcrwb") + "\"}");
	}

	public static String token(String mobile, String password) throws Exception {
		// When login fails, api returns the status object, so this getJSONObject throws unless
		// that object has member_info.
		return login(mobile, password).getJSONObject("member_info").getString("token");
	}

	/** 一个会员用注册时得到的聊天账号登录 IM 服务，在群里发一条文字消息 */
	public static void imSend(String mobile, String password, String groupId, String text) throws Exception {
		// Logs in again only to read the member's IM account name and password.
		JSONObject im = login(mobile, password).getJSONObject("server_user_info");
		String session = form("/easemob/login", "username", im.getString("server_user_name"), "password", im.getString("server_password")).getString("session");
		// The /easemob paths are resolved against rwb.server's base, not easemob.server, so after
		// answer they also go to the canned server.
		form("/easemob/send", "session", session, "group_id", groupId, "type", "txt", "text", text);
	}

	/** 后台内存里没有接口可读的数据：Store 的字段，或手机号为 mobile 的会员的字段 */
	public static Object held(String mobile, String field) throws Exception {
		// Throws NullPointerException if start has not run, because the property is then absent.
		Object store = get(System.getProperties().get("rwb.backend"), "st");
		Object owner = store;
		if (mobile != null) {
			Method byMobile = store.getClass().getDeclaredMethod("byMobile", String.class);
			byMobile.setAccessible(true);
			// For an unknown mobile, owner can come back null, and get then throws
			// NullPointerException.
			owner = byMobile.invoke(store, mobile);
		}
		// The read is made under the store's monitor, which pairs with any backend code that locks
		// the same store. The value returned is the live field object, so a collection seen here
		// keeps changing afterwards.
		synchronized (store) {
			return get(owner, field);
		}
	}

	/**
	 * getDeclaredField only searches the object's own class, not its superclasses, and throws
	 * NoSuchFieldException otherwise.
	 */
	private static Object get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** 在登录页输入手机号和密码登录，返回它打开的页面（HomeActivity） */
	public static Intent logIn(String mobile, String password) throws Exception {
		// setup() takes the activity through create, start and resume, so its views exist for
		// typing.
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = controller.get();
		type(login, R.id.activity_loginname_edit, mobile);
		type(login, R.id.activity_login_password_edit, password);
		login.findViewById(R.id.activity_login_btn).performClick();
		// The one-element array lets the lambda store its result, since captured locals must be
		// effectively final.
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the loop keeps the first one
		// started and a later call would not see it again.
		waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		// 登录页退到后台，不再转发新消息
		controller.pause().stop();
		return next[0];
	}

	/** 让主线程跑完已到的消息，直到条件成立（最多 10 秒） */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is 10 seconds from the first call; the condition is checked at least once.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// idle runs every task now queued on the main looper, including ones that background
			// threads posted while this loop slept.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// Fails the test with "timed out" once the deadline has passed; exceptions thrown by
			// the condition propagate unchanged.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The short sleep gives background threads time to post more work before the next
			// idle.
			Thread.sleep(20);
		}
	}

	/** 等已开始的后台任务（AsyncTask）跑完，并把结果交给主线程 */
	public static void settle() throws Exception {
		// The cast holds only while AsyncTask's pool is a ThreadPoolExecutor.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// getActiveCount counts only running tasks, so a task still queued does not hold this wait
		// open.
		waitFor(() -> pool.getActiveCount() == 0);
		// A final idle delivers the results that the last task posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 页面打开的下一个页面的类名 */
	public static String opened(Activity a) {
		// Consumes the recorded intent, and throws NullPointerException if the activity started
		// nothing.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Throws ClassCastException if the view is not an EditText, and NullPointerException if the id
	 * is not in the layout.
	 */
	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** 点 root 下写着 text 的那个视图（对话框、选项表里没有 id 的行） */
	public static boolean clickText(View root, String text) {
		// Buttons are TextViews, so they match by label too. The result is performClick's: a match
		// with no click listener returns false, and the parent's loop then keeps searching, so a
		// later view with the same text can also be clicked.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root.performClick();
		}
		// The instanceof test inside the loop condition makes a leaf view end the search at once;
		// children are tried in index order, depth first.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			if (clickText(((ViewGroup) root).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}
}
