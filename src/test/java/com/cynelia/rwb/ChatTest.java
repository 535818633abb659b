/*
 * Robolectric tests for the chat features, run against TestServer: starting a chat by phone
 * number, the sent, received and stranger conversation lists with their long-press menus, message
 * sync, live updates for new messages, and the logout on a login conflict. Each test creates
 * members, then seeds groups and messages through the server's API and IM endpoints before logging
 * in through LoginActivity. The screens deque works as a back stack. show pauses and stops the top
 * screen before pushing a new one, follow turns the top screen's next started intent into a live
 * activity, and back pops the top screen and restarts the one below.
 */
package com.cynelia.rwb;

import static com.cynelia.rwb.TestServer.member;
import static com.cynelia.rwb.TestServer.message;
import static com.cynelia.rwb.TestServer.phoneBook;
import static com.cynelia.rwb.TestServer.text;
import static com.cynelia.rwb.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynelia.rwb.activity.ContactlistActivity;
import com.cynelia.rwb.activity.HomeActivity;
import com.cynelia.rwb.activity.LoginActivity;
import com.cynelia.rwb.activity.chat.ChatActivity;
import com.cynelia.rwb.activity.chat.ReceiveMsgChatActivity;
import com.cynelia.rwb.activity.chat.ReceiveStrangerMsgChatActivity;
import com.cynelia.rwb.activity.chat.SendMsgChatActivity;
import com.cynelia.rwb.activity.chat.SendPhoneNumberActivity;
import com.cynelia.rwb.activity.setting.SyncMessageActivity;
import com.cynelia.rwb.db.RwbDB;
import com.cynelia.rwb.logic.SendSMSMessageLogic;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 会话：给手机号发消息，发出的、收到的、陌生人的会话列表和长按菜单，同步消息，新消息和被挤下线
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/** 打开着的页面，最上面的在前 */
	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<ActivityController<? extends Activity>>();

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	/** 短信逻辑的单例和 statusRun 是静态的，会从同一沙箱的上一个测试留下来 */
	@Before
	public void reset() throws Exception {
		// Setting the static singleton field to null by reflection means the next use builds a
		// fresh logic object; statusRun also goes back to false.
		Field logic = SendSMSMessageLogic.class.getDeclaredField("mSendSMSMessageLogic");
		logic.setAccessible(true);
		logic.set(null, null);
		RwbApplication.statusRun = false;
	}

	/** 会员在别处登录聊天服务，返回会话 */
	private static String session(String mobile) throws Exception {
		// Logs in through the app API to get this member's IM name and password, then opens a
		// second IM session with them. The tests use it to read a member's messages and to cause
		// the login conflict.
		JSONObject im = TestServer.login(mobile, "secret1").getJSONObject("server_user_info");
		return TestServer.form("/easemob/login", "username", im.getString("server_user_name"), "password",
				im.getString("server_password")).getString("session");
	}

	/** 会员在聊天服务上收到的消息 */
	private static JSONArray received(String mobile) throws Exception {
		// Returns every message the member has received since time 0, read through a new session
		// from session.
		return TestServer.form("/easemob/messages", "session", session(mobile), "since", "0").getJSONArray("messages");
	}

	/** 打开一个页面，上一个页面退到后台（它已 finish 时就销毁） */
	private <T extends Activity> T show(Class<T> c, Intent intent) {
		// Only the top screen is paused. A finishing screen is destroyed and popped here because
		// nothing returns to it, which keeps back from resuming it.
		ActivityController<? extends Activity> top = screens.peek();
		if (top != null) {
			top.pause().stop();
			if (top.get().isFinishing()) {
				top.destroy();
				screens.pop();
			}
		}
		// setup takes the new activity through create, start and resume before it becomes the new
		// top.
		ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
		screens.push(controller);
		return controller.get();
	}

	/** 最上面的页面打开的下一个页面 */
	private Activity follow() throws Exception {
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it read. getNextStartedActivity
		// removes the intent, so it is read once and then passed to show.
		waitFor(() -> (next[0] = shadowOf(screens.peek().get()).getNextStartedActivity()) != null);
		// The class named by the intent's component is loaded and checked to be an Activity
		// subclass.
		return show(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]);
	}

	/** 在登录页登录，进入首页 */
	private HomeActivity home(String mobile) throws Exception {
		LoginActivity login = show(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.activity_loginname_edit)).setText(mobile);
		((EditText) login.findViewById(R.id.activity_login_password_edit)).setText("secret1");
		login.findViewById(R.id.activity_login_btn).performClick();
		// A successful login starts HomeActivity, which follow waits for and shows.
		return (HomeActivity) follow();
	}

	/** 会话列表的行：名称:最后一条消息:未读数（不显示时为空） */
	private static List<String> rows(Activity list, int listId) {
		ListView view = (ListView) list.findViewById(listId);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			View row = view.getAdapter().getView(i, null, view);
			// Each row is built fresh from the adapter with no recycled view, so the result
			// follows the adapter's current data. For example, c's group with last message 晚 and
			// one unread gives "c:晚:1", and a hidden count leaves a trailing colon.
			rows.add(text(row, R.id.item_chatgroup_name_txt) + ":" + text(row, R.id.item_chatgroup_msg_des_txt) + ":"
					+ (row.findViewById(R.id.item_chatgroup_count_txt).getVisibility() == View.VISIBLE
							? text(row, R.id.item_chatgroup_count_txt) : ""));
		}
		return rows;
	}

	/** 返回：最上面的页面关掉，下面的页面回到前台 */
	private void back() {
		// Needs at least two screens: the top one is destroyed, and the one below gets restart and
		// resume, the calls made when returning to it.
		screens.pop().pause().stop().destroy();
		screens.peek().restart().resume();
	}

	private static void click(ListView list, int position) {
		// The row view is built through the adapter, and the adapter's item id is passed, as a
		// real click would do.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	/** 长按列表的一行，在弹出的菜单里选第 item 项（1..4） */
	private static void longPress(ListView list, int position, int item) throws Exception {
		// getChildAt only sees rows the list has created, so the test waits for a child at this
		// position. Menu item 1 maps to index 0 of the dialog's list.
		waitFor(() -> list.getChildCount() > position);
		assertTrue(list.getChildAt(position).performLongClick());
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		menu.getListView().performItemClick(null, item - 1, item - 1);
	}

	/** 1 给手机号发消息：空号和错号不放行；注册了的号码收到消息，未注册的号码后台记下通知短信 */
	@Test
	public void messagePhoneNumber() throws Exception {
		// stranger comes from mobile() and is not registered, unlike the two member() numbers.
		String me = member(), friend = member(), stranger = TestServer.mobile();
		home(me);
		for (String mobile : new String[] { "", "12345678901", friend, stranger }) {
			SendPhoneNumberActivity send = show(SendPhoneNumberActivity.class, null);
			((EditText) send.findViewById(R.id.activity_removeshield_mobile_textview)).setText(mobile);
			send.findViewById(R.id.headerlayout_rightbtn).performClick();
			// Matches the screen's rules for the four inputs. The empty string and the 11-digit
			// number starting with 12 get toasts and start nothing; the two real numbers open a
			// chat.
			if (mobile.length() < 11 || mobile.startsWith("12")) {
				assertEquals(mobile.isEmpty() ? "请输入手机号码" : send.getString(R.string.activity_login_noinputtel_str),
						ShadowToast.getTextOfLatestToast());
				assertNull(shadowOf(send).getNextStartedActivity());
				continue;
			}
			ChatActivity chat = (ChatActivity) follow();
			// Waits until the chat has a username and until the application's statusMap holds that
			// username, before typing and sending.
			waitFor(() -> chat.getToChatUsername() != null
					&& ((RwbApplication) chat.getApplication()).statusMap.containsKey(chat.getToChatUsername()));
			((EditText) chat.findViewById(R.id.et_sendmessage)).setText("你好" + mobile);
			chat.findViewById(R.id.btn_send).performClick();
			ListView rows = (ListView) chat.findViewById(R.id.list);
			// The sent message must become the single row of the chat's list.
			waitFor(() -> rows.getAdapter().getCount() == 1);
			assertEquals("你好" + mobile, text(rows.getAdapter().getView(0, null, rows), R.id.tv_chatcontent));
		}
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> sms = (List<Map<String, Object>>) TestServer.held(null, "sms");
		waitFor(() -> sms.toString().contains(stranger));
		assertFalse(sms.toString().contains(friend));
		assertEquals("你好" + friend, received(friend).getJSONObject(0).getString("text"));
	}

	/** 2 发出的会话：我发起的、有消息的群组，新的在前，名字向后台取（通讯录里的姓名，不在通讯录的显示号码）；点一行打开聊天，"+" 打开通讯录 */
	@Test
	public void sentConversations() throws Exception {
		String me = member(), b = member(), c = member();
		// Only b is in the phone book, so b's row shows 乙 and c's row shows the bare number.
		phoneBook("乙", b);
		String token = TestServer.token(me, "secret1");
		String first = TestServer.api("member/message/addMessage", token, "{\"mobile\":\"" + b + "\"}").getString("group_id");
		String second = TestServer.api("member/message/addMessage", token, "{\"mobile\":\"" + c + "\"}").getString("group_id");
		TestServer.imSend(b, "secret1", first, "早");
		// The 5 ms pause gives the two messages different times, so 晚 is newer and its row comes
		// first.
		Thread.sleep(5);
		TestServer.imSend(c, "secret1", second, "晚");
		// This group is started by b, not by me, so it counts among the three conversations but
		// must not appear in the sent list.
		message(b, me, "不是我发起的");
		HomeActivity home = home(me);
		waitFor(() -> EMChatManager.getInstance().getAllConversations().size() == 3
				&& "1".equals(text(home, R.id.activity_home_myfriendsnum_textview)));
		// 一个单聊会话（不是群）：列表里不出现
		EMMessage single = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		single.setFrom("someone");
		single.addBody(new TextMessageBody("单聊"));
		EMChatManager.getInstance().importMessage(single, true);
		home.findViewById(R.id.activity_home_sendmsg_layout).performClick();
		SendMsgChatActivity list = (SendMsgChatActivity) follow();
		// Rows are expected newest first, each with one unread message.
		waitFor(() -> rows(list, R.id.activity_sendmsgchat_listview).equals(Arrays.asList(c + ":晚:1", "乙:早:1")));
		click((ListView) list.findViewById(R.id.activity_sendmsgchat_listview), 0);
		Intent chat = shadowOf(list).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// Row 0 is c's group, so the intent carries second as its groupId.
		assertEquals(second, chat.getStringExtra("groupId"));
		list.findViewById(R.id.headerlayout_rightimgbtn).performClick();
		assertEquals(ContactlistActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	/** 三个会话列表关掉后不再收聊天连接的通知 */
	@Test
	public void closedListsStopListening() throws Exception {
		home(member());
		// Reads the chat manager's private listener list by reflection. Each list screen is taken
		// from create to destroy, and the list must end at the size it had before.
		Field field = EMChatManager.class.getDeclaredField("connectionListeners");
		field.setAccessible(true);
		List<?> listeners = (List<?>) field.get(EMChatManager.getInstance());
		int before = listeners.size();
		for (Class<? extends Activity> c : Arrays.asList(SendMsgChatActivity.class, ReceiveMsgChatActivity.class, ReceiveStrangerMsgChatActivity.class)) {
			Robolectric.buildActivity(c).setup().pause().stop().destroy();
		}
		assertEquals(before, listeners.size());
	}

	/** 3 收到的会话和陌生人的会话（RwbDB 里关系不是 "1" 的）；点一行打开聊天 */
	@Test
	public void receivedConversations() throws Exception {
		String me = member(), friend = member(), stranger = member();
		// friend's message is sent first and stranger's 5 ms later, so 生人 is expected above 熟人.
		String known = message(friend, me, "熟人");
		Thread.sleep(5);
		String unknown = message(stranger, me, "生人");
		TestServer.api("member/message/addMessage", TestServer.token(me, "secret1"), "{\"mobile\":\"" + friend + "\"}");
		HomeActivity home = home(me);
		waitFor(() -> EMChatManager.getInstance().getAllConversations().size() == 2);
		home.findViewById(R.id.activity_home_receivemsg_layout).performClick();
		ReceiveMsgChatActivity all = (ReceiveMsgChatActivity) follow();
		String name = all.getString(R.string.default_member_name);
		waitFor(() -> rows(all, R.id.activity_receivemsgchat_listview).equals(Arrays.asList(name + ":生人:1", name + ":熟人:1")));
		waitFor(() -> "1".equals(new RwbDB(all).getReceiveMsgRelataition(known)));
		click((ListView) all.findViewById(R.id.activity_receivemsgchat_listview), 1);
		Intent chat = shadowOf(all).getNextStartedActivity();
		assertEquals(known, chat.getStringExtra("groupId"));
		// A chat opened from the received list carries msgFrom "2".
		assertEquals("2", chat.getStringExtra("msgFrom"));
		all.findViewById(R.id.headerlayout_rightimgbtn).performClick();
		// The header image button closes the received list and opens the stranger list, which
		// shows only the group whose relation is not "1".
		assertTrue(all.isFinishing());
		ReceiveStrangerMsgChatActivity strangers = (ReceiveStrangerMsgChatActivity) follow();
		waitFor(() -> rows(strangers, R.id.activity_receivemsgchat_listview).equals(Arrays.asList(name + ":生人:1")));
		click((ListView) strangers.findViewById(R.id.activity_receivemsgchat_listview), 0);
		ChatActivity open = (ChatActivity) follow();
		assertEquals(unknown, open.getToChatUsername());
		// The chat opened from the stranger list shows the stranger's single message.
		assertEquals(1, ((ListView) open.findViewById(R.id.list)).getAdapter().getCount());
	}

	/** 4 长按菜单：删除、删除并粉碎（行没了，后台不再同步这些消息），屏蔽、屏蔽并举报（后台记下） */
	@Test
	public void longPressMenu() throws Exception {
		String me = member(), b = member(), c = member(), d = member(), e = member();
		String token = TestServer.token(me, "secret1");
		String mine = TestServer.api("member/message/addMessage", token, "{\"mobile\":\"" + b + "\"}").getString("group_id");
		TestServer.imSend(b, "secret1", mine, "回复");
		String fromC = message(c, me, "丙");
		Thread.sleep(5);
		String fromD = message(d, me, "丁");
		message(e, me, "戊");
		home(me);
		waitFor(() -> EMChatManager.getInstance().getAllConversations().size() == 4);
		RwbDB db = new RwbDB(RwbApplication.getInstance());
		// Marking fromC and fromD as relation "1" leaves e's group as the only stranger.
		db.saveReceiveMsgRelataition(fromC, "1", 1);
		db.saveReceiveMsgRelataition(fromD, "1", 1);
		ListView sent = (ListView) show(SendMsgChatActivity.class, null).findViewById(R.id.activity_sendmsgchat_listview);
		waitFor(() -> sent.getAdapter().getCount() == 1);
		// Option 1 (delete) on the only sent row empties that list.
		longPress(sent, 0, 1);
		assertEquals(0, sent.getAdapter().getCount());
		ListView all = (ListView) show(ReceiveMsgChatActivity.class, null).findViewById(R.id.activity_receivemsgchat_listview);
		waitFor(() -> all.getAdapter().getCount() == 3);
		// Option 2 (delete and shred) on row 1. The later checks show this row is fromD, whose
		// group the server no longer returns for sync.
		longPress(all, 1, 2);
		assertEquals(2, all.getAdapter().getCount());
		// With fromD gone, row 1 holds fromC. Option 4 blocks and reports it, so the server's
		// reports contain its group id.
		longPress(all, 1, 4);
		waitFor(() -> "屏蔽好友成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Clearing toasts means the next wait needs a new success toast, not the one just shown.
		ShadowToast.reset();
		ListView strangers = (ListView) show(ReceiveStrangerMsgChatActivity.class, null).findViewById(R.id.activity_receivemsgchat_listview);
		waitFor(() -> strangers.getAdapter().getCount() == 1);
		// Option 3 blocks e, the only stranger, without a report.
		longPress(strangers, 0, 3);
		waitFor(() -> "屏蔽好友成功！".equals(ShadowToast.getTextOfLatestToast()));
		// synchronous_type 1 returns the groups the server syncs: the deleted sent group and the
		// shredded group must be gone, and the reported one must stay.
		JSONObject groups = TestServer.api("member/synchronous/getSynchronousInfo", token, "{\"synchronous_type\":\"1\"}").getJSONObject("group_list");
		assertFalse(groups.has(mine) || groups.has(fromD));
		assertTrue(groups.has(fromC));
		String blocked = TestServer.api("member/member/getForbiddenList", token, "{}").getJSONArray("member_list").toString();
		// The block list must hold c and e by IM name; d was shredded but never blocked.
		assertTrue(blocked.contains(imName(c)) && blocked.contains(imName(e)) && !blocked.contains(imName(d)));
		assertTrue(TestServer.held(null, "reports").toString().contains("group_id=" + fromC));
	}

	private static String imName(String mobile) throws Exception {
		return TestServer.login(mobile, "secret1").getJSONObject("server_user_info").getString("server_user_name");
	}

	/** 同步页的进度条由约 30 秒的计时线程推动：打断它每一步的 sleep，让它照样一步步走到 100 */
	private static void runTimer(SyncMessageActivity sync) throws Exception {
		View button = sync.findViewById(R.id.activity_syncmessage_btn);
		// Whatever is printed to System.err while threads are interrupted goes to a discarded
		// buffer, and System.err is restored in finally.
		java.io.PrintStream err = System.err;
		System.setErr(new java.io.PrintStream(new java.io.ByteArrayOutputStream()));
		try {
			waitFor(() -> {
				// Each poll scans all threads for ones whose class name starts with
				// SyncMessageActivity's name, which covers its nested and anonymous classes. It
				// interrupts those currently inside Thread.sleep, and the wait ends when the sync
				// button is enabled again.
				for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
					if (t.getKey().getClass().getName().startsWith(SyncMessageActivity.class.getName())
							&& Arrays.toString(t.getValue()).contains("java.lang.Thread.sleep")) {
						t.getKey().interrupt();
					}
				}
				return button.isEnabled();
			});
		} finally {
			System.setErr(err);
		}
	}

	private static int count(String group) {
		// A group with no conversation counts as 0 messages.
		return EMChatManager.getInstance().getConversation(group) == null ? 0
				: EMChatManager.getInstance().getConversation(group).getAllMessages().size();
	}

	/** 5 同步消息：三个范围各同步一次；后台的消息每条只导入一次，带着群组名出现在列表里；进度条走到头 */
	@Test
	public void syncMessages() throws Exception {
		String me = member(), b = member();
		String mine = TestServer.api("member/message/addMessage", TestServer.token(me, "secret1"), "{\"mobile\":\"" + b + "\"}")
				.getString("group_id");
		String image = TestServer.api("base/info/getIndexImage", null, "{}").getString("image");
		TestServer.form("/easemob/send", "session", session(me), "group_id", mine, "type", "img", "url", image, "thumb", image);
		String theirs = message(b, me, "他发的");
		home(me);
		// b's message is imported at login, and this count of 1 must hold after all three syncs.
		waitFor(() -> count(theirs) == 1);
		SyncMessageActivity sync = show(SyncMessageActivity.class, null);
		for (int range : new int[] { R.id.activity_syncmessage_three_radio, R.id.activity_syncmessage_ten_radio,
				R.id.activity_syncmessage_onemethod_radio }) {
			sync.findViewById(range).performClick();
			sync.findViewById(R.id.activity_syncmessage_btn).performClick();
			// The button stays disabled while a sync runs and is enabled again when the timer
			// finishes.
			assertFalse(sync.findViewById(R.id.activity_syncmessage_btn).isEnabled());
			runTimer(sync);
			assertEquals("同步完成！", ShadowToast.getTextOfLatestToast());
			assertEquals(100, ((android.widget.ProgressBar) sync.findViewById(R.id.progress_view)).getProgress());
			// The image message in mine must be imported exactly once, even after the second and
			// third sync.
			waitFor(() -> count(mine) == 1);
		}
		assertTrue(text(sync.getWindow().getDecorView(), R.id.activity_syncmessage_lasttime_txtView)
				.startsWith(sync.getString(R.string.last_sync_msg_time_str)));
		assertEquals(1, count(theirs));
		Activity sent = show(SendMsgChatActivity.class, null);
		// b is not in the phone book, so the row shows b's number, the picture label as the last
		// message, and no unread count.
		waitFor(() -> rows(sent, R.id.activity_sendmsgchat_listview).equals(Arrays.asList(b + ":" + sent.getString(R.string.picture) + ":")));
		click((ListView) sent.findViewById(R.id.activity_sendmsgchat_listview), 0);
		ListView messages = (ListView) follow().findViewById(R.id.list);
		// The first message row must use the sent-picture layout.
		assertTrue(messages.getAdapter().getView(0, null, messages).findViewById(R.id.iv_sendPicture) != null);
	}

	/** 6 新消息：首页开着时计数变，列表开着时多一行；同一账号在别处登录，弹出冲突对话框，确定后回到登录页 */
	@Test
	public void newMessagesAndForcedLogout() throws Exception {
		String me = member(), b = member(), c = member();
		HomeActivity home = home(me);
		TextView strangers = (TextView) home.findViewById(R.id.activity_home_msdh_num_textview);
		// The home counter starts at 0 and must reach 1 when b's message arrives.
		waitFor(() -> "0".equals(strangers.getText().toString()));
		message(b, me, "一");
		waitFor(() -> "1".equals(strangers.getText().toString()));
		home.findViewById(R.id.activity_home_receivemsg_layout).performClick();
		// With the received list in front, c's message must add a second row while it is open.
		ListView rows = (ListView) follow().findViewById(R.id.activity_receivemsgchat_listview);
		waitFor(() -> rows.getAdapter().getCount() == 1);
		message(c, me, "二");
		waitFor(() -> rows.getAdapter().getCount() == 2);
		// Opening another IM session for me must bring up the conflict dialog in the app.
		session(me);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog conflict = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.connect_conflict), shadowOf(conflict).getMessage().toString());
		conflict.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the dialog opens LoginActivity, and the chat SDK is left with no current
		// user.
		assertEquals(LoginActivity.class, follow().getClass());
		assertNull(EMChatManager.getInstance().getCurrentUser());
	}

	/** 聊天页的号码后台不接受（自己的号码）：显示后台的错误，聊天页关掉 */
	@Test
	public void chatWithRefusedNumber() throws Exception {
		String me = member();
		home(me);
		// The server refuses my own number, so the chat shows the server's error, finishes, and
		// never sets a chat username.
		Intent intent = new Intent().putExtra("phone", me);
		ChatActivity chat = show(ChatActivity.class, intent);
		waitFor(() -> chat.isFinishing());
		assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());
		assertNull(chat.getToChatUsername());
	}

	/** 从收到的会话打开聊天：本群的新消息显示出来并标为已读，回复带上消息类型；别的群的新消息在列表里记为未读 */
	@Test
	public void chatOpenedFromReceivedList() throws Exception {
		String me = member(), b = member(), c = member();
		String fromB = TestServer.api("member/message/addMessage", TestServer.token(b, "secret1"), "{\"mobile\":\"" + me + "\"}")
				.getString("group_id");
		// b opens a group to me and sends 一 with attrs type "1".
		TestServer.form("/easemob/send", "session", session(b), "group_id", fromB, "type", "txt", "text", "一", "attrs", "{\"type\":\"1\"}");
		home(me);
		waitFor(() -> count(fromB) == 1);
		ReceiveMsgChatActivity list = show(ReceiveMsgChatActivity.class, null);
		waitFor(() -> rows(list, R.id.activity_receivemsgchat_listview).size() == 1);
		click((ListView) list.findViewById(R.id.activity_receivemsgchat_listview), 0);
		ChatActivity chat = (ChatActivity) follow();
		ListView messages = (ListView) chat.findViewById(R.id.list);
		// A message that arrives while the chat is open must be added to its list.
		TestServer.imSend(b, "secret1", fromB, "二");
		waitFor(() -> messages.getAdapter().getCount() == 2);
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("三");
		chat.findViewById(R.id.btn_send).performClick();
		// My reply 三 joins both the list and the conversation, giving fromB three messages.
		waitFor(() -> messages.getAdapter().getCount() == 3 && count(fromB) == 3);
		String fromC = message(c, me, "四");
		waitFor(() -> count(fromC) == 1);
		back();
		String name = list.getString(R.string.default_member_name);
		// Back on the list, c's group is newest with one unread. b's group shows my reply 三 and no
		// count, because the chat was open while those messages arrived.
		waitFor(() -> rows(list, R.id.activity_receivemsgchat_listview).equals(Arrays.asList(name + ":四:1", name + ":三:")));
		JSONArray toB = received(b);
		// The last message b received is my reply, whose attrs type must be "2".
		assertEquals("2", toB.getJSONObject(toB.length() - 1).getJSONObject("attrs").getString("type"));
	}
}
