/*
 * Robolectric tests of the settings screens, push payload handling and the shield list against the
 * test server. @Config registers TestServer.Notices so that posted notifications are recorded.
 * member() registers and logs in a number and returns the intent for the home screen. Tests poll
 * with waitFor for asynchronous server results and toasts, and endTimers stops the sync screen's
 * timer threads so that their outcome can be checked.
 */
package com.cynelia.rwb;

import static com.cynelia.rwb.TestServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cynelia.rwb.activity.HomeActivity;
import com.cynelia.rwb.activity.LoginActivity;
import com.cynelia.rwb.activity.setting.PassWordEditActivity;
import com.cynelia.rwb.activity.setting.RemoveShieldActivity;
import com.cynelia.rwb.activity.setting.SettingActivity;
import com.cynelia.rwb.activity.setting.SyncMessageActivity;
import com.cynelia.rwb.activity.setting.SystemMessageActivity;
import com.cynelia.rwb.activity.setting.UserFeedBackActivity;
import com.cynelia.rwb.db.RwbDB;
import com.cynelia.rwb.net.mananger.PreManager;
import com.easemob.chat.EMChatManager;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 设置（改密码、解除屏蔽、反馈、系统消息、官网、退出）、信鸽推送内容、屏蔽名单
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestServer.Notices.class)
public class SettingTest {

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** 注册并在登录页登录，返回首页的 intent */
	private static Intent member(String mobile) throws Exception {
		register(mobile, "secret1");
		return logIn(mobile, "secret1");
	}

	/** 设置页的各项打开各自的页面，官网在浏览器打开；退出后回到登录页，旧令牌的 loginWithToken 失败 */
	@Test
	public void settingsOpenScreensAndLogOut() throws Exception {
		String me = mobile();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, member(me)).setup().get();
		click(home, R.id.activity_home_newsetting_layout);
		// The intent is kept so that the settings screen's result can be delivered back to the
		// home screen after logout.
		Intent open = shadowOf(home).getNextStartedActivity();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
		// items and screens are parallel arrays. Each click must start screens[i] in the settings
		// package.
		int[] items = { R.id.activity_setting_pwdsetting, R.id.activity_setting_jcpbsetting, R.id.activity_setting_feedbacksetting,
				R.id.activity_setting_syncsetting, R.id.activity_setting_sysmsgsetting, R.id.activity_setting_msgsetting,
				R.id.activity_setting_updatesetting };
		String[] screens = { "PassWordEditActivity", "RemoveShieldActivity", "UserFeedBackActivity", "SyncMessageActivity",
				"SystemMessageActivity", "MessageSettingActivity", "UseHelpActivity" };
		for (int i = 0; i < items.length; i++) {
			click(setting, items[i]);
			assertEquals("com.cynelia.rwb.activity.setting." + screens[i], opened(setting));
		}
		// Going by the assertion below, this item opens the website in the browser with
		// ACTION_VIEW.
		click(setting, R.id.activity_setting_logoutsetting);
		Intent site = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://www.official-site.example", site.getAction() + " " + site.getDataString());
		// The token is read before logout so that the server can be asked later whether it still
		// accepts it.
		String token = new PreManager(setting).getToken();
		click(setting, R.id.activity_setting_loginout_btn);
		assertTrue(setting.isFinishing());
		assertNull(new PreManager(setting).getToken());
		// Passing the settings result to the home screen is what makes it start the login screen
		// with FLAG_ACTIVITY_CLEAR_TOP.
		shadowOf(home).receiveResult(open, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
		Intent login = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		String id = login(me, "secret1").getJSONObject("member_info").getString("member_id");
		// Polls until loginWithToken with the old token is rejected with the invalid-login
		// message.
		waitFor(() -> "登录已失效，请重新登录".equals(api("member/member/loginWithToken", token, "{\"member_id\":\"" + id + "\"}").optString("error_desc")));
	}

	/** 系统消息：类型 1 的推送让设置页出红点；列表显示消息内容，打开后红点消失；删除所有消息清空列表和后台 */
	@Test
	public void systemMessages() throws Exception {
		String me = mobile();
		member(me);
		operator(me, "system", "欢迎使用");
		operator(me, "system", "版本更新");
		// A type 1 push is what raises the red dot. The two messages above only give the list its
		// content.
		push("{\"type\":\"1\"}");
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity setting = controller.get();
		assertEquals(View.VISIBLE, setting.findViewById(R.id.activity_setting_redpaint_img).getVisibility());
		click(setting, R.id.activity_setting_sysmsgsetting);
		SystemMessageActivity messages = Robolectric.buildActivity(SystemMessageActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
		ListView list = (ListView) messages.findViewById(R.id.activity_systemmessage_listview);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// populateItems lays out the list's rows so that getChildAt can read them.
		shadowOf(list).populateItems();
		// "版本更新" was added second, yet it is expected in the first row.
		assertEquals("版本更新", ((TextView) list.getChildAt(0).findViewById(R.id.item_systemmsg_desc_txt)).getText().toString());
		controller.pause().resume();
		// After the message screen has been opened, the red dot is hidden at the settings screen's
		// next resume.
		assertEquals(View.INVISIBLE, setting.findViewById(R.id.activity_setting_redpaint_img).getVisibility());
		click(messages, R.id.headerlayout_rightimgbtn);
		assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除所有消息"));
		waitFor(() -> list.getAdapter().getCount() == 0);
		// Deleting all messages must also empty the server's list, not only the local one.
		assertEquals(0, ((List<?>) held(me, "system")).size());
	}

	/** 改密码：检查通过后提交，后台换成新密码 */
	@Test
	public void changePassword() throws Exception {
		String me = mobile();
		member(me);
		PassWordEditActivity edit = Robolectric.buildActivity(PassWordEditActivity.class).setup().get();
		type(edit, R.id.activity_passwordedit_oldpwd_edit, "secret1");
		type(edit, R.id.activity_passwordedit_newpwd_edit, "secret2");
		type(edit, R.id.activity_passwordedit_confirmpwd_edit, "secret2");
		click(edit, R.id.activity_passwordedit_ok_btn);
		waitFor(() -> "修改密码成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Logging in with the new password shows that the server stored it.
		assertTrue(login(me, "secret2").has("member_info"));
	}

	/** 改密码页的检查，各自的提示；原密码不对时显示后台的错误；密码不变 */
	@Test
	public void passwordChecks() throws Exception {
		String me = mobile();
		member(me);
		PassWordEditActivity edit = Robolectric.buildActivity(PassWordEditActivity.class).setup().get();
		// Each row holds the old, new and confirm values and the expected toast. Each row breaks
		// one field, and earlier fields are valid, so every check is reached in turn.
		String[][] steps = { { "", "secret2", "secret2", "没有输入原始密码" }, { "12345", "secret2", "secret2", "密码太短" },
				{ "secret1", "", "secret2", "没有输入新密码" }, { "secret1", "12345", "secret2", "新密码太短" },
				{ "secret1", "secret2", "", "没有输入确认密码" }, { "secret1", "secret2", "12345", "确认密码太短" },
				{ "secret1", "secret2", "secret3", "两次输入的密码不相同" } };
		for (String[] s : steps) {
			type(edit, R.id.activity_passwordedit_oldpwd_edit, s[0]);
			type(edit, R.id.activity_passwordedit_newpwd_edit, s[1]);
			type(edit, R.id.activity_passwordedit_confirmpwd_edit, s[2]);
			click(edit, R.id.activity_passwordedit_ok_btn);
			assertEquals(s[3], ShadowToast.getTextOfLatestToast());
		}
		// The new password keeps "secret2" from the last row. Only the wrong old password is left
		// to fail, and only the server can detect that.
		type(edit, R.id.activity_passwordedit_oldpwd_edit, "secret9");
		type(edit, R.id.activity_passwordedit_confirmpwd_edit, "secret2");
		click(edit, R.id.activity_passwordedit_ok_btn);
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The old password still works, so the rejected change left the server unchanged.
		assertTrue(login(me, "secret1").has("member_info"));
	}

	/** 同步页的计时线程：打断它们每一步的 sleep，直到都结束 */
	private static void endTimers() throws Exception {
		waitFor(() -> {
			boolean alive = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				// The sync screen's timers run as threads of its inner classes, so they are
				// matched by the "$" class-name prefix.
				if (t.getClass().getName().startsWith(SyncMessageActivity.class.getName() + "$")) {
					// Each pass interrupts a sleeping timer. The loop ends when a pass finds no
					// such thread left.
					t.interrupt();
					alive = true;
				}
			}
			return !alive;
		});
	}

	/** 同步消息：缺发送者、时间不是数字、图片消息没有图片的跳过，其余照样导入；请求失败（令牌失效、没有网络）时显示错误，按钮可再按，不报同步完成，不记同步时间 */
	@Test
	public void syncSkipsBadMessagesAndReportsFailure() throws Exception {
		String me = mobile(), group = mobile();
		member(me);
		SyncMessageActivity sync = Robolectric.buildActivity(SyncMessageActivity.class).setup().get();
		// Message a has no owner_info, b has no timestamp, c is type 2 with no image, and d has
		// every field. Only d should be imported.
		String owner = ",\"owner_info\":{\"server_user_name\":\"x\"}", one = "\"server_chat_message_type\":\"1\",\"message_id\":\"";
		JSONObject data = new JSONObject("{\"group_list\":{\"" + group + "\":[{" + one + "a\",\"server_timestamp\":\"1400000000\"}, {" + one
				+ "b\"" + owner + "}, {\"server_chat_message_type\":\"2\",\"message_id\":\"c\",\"server_timestamp\":\"1400000000\"" + owner
				+ "}, {" + one + "d\",\"server_timestamp\":\"1400000000\"" + owner + "}]}}");
		// parseResultMethod is private, so it is called by reflection with this crafted data
		// instead of through a network sync.
		Method parse = SyncMessageActivity.class.getDeclaredMethod("parseResultMethod", JSONObject.class);
		parse.setAccessible(true);
		parse.invoke(sync, data);
		assertEquals("d", EMChatManager.getInstance().getConversation(group).getAllMessages().get(0).getMsgId());
		assertEquals(1, EMChatManager.getInstance().getConversation(group).getAllMessages().size());
		View button = sync.findViewById(R.id.activity_syncmessage_btn);
		// Invalidating the token makes the next sync request fail on the server.
		api("member/member/logout", new PreManager(sync).getToken(), "{}");
		button.performClick();
		// The button is disabled while the request runs. Waiting until it is enabled again means
		// the failure has been handled.
		waitFor(button::isEnabled);
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		// With no active network, the request fails before it is sent and the button stays
		// enabled.
		shadowOf((ConnectivityManager) sync.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		button.performClick();
		assertTrue(button.isEnabled());
		// The network error is reported only once the timer threads end, so they are forced to
		// finish before the toast is checked.
		endTimers();
		assertEquals("网络异常，请检查网络连接", ShadowToast.getTextOfLatestToast());
		// Neither failure may record a sync time, so the stored value stays empty.
		assertEquals("", new PreManager(sync).getLastSyncMsgTime());
	}

	/** 反馈：空的被拒；后台回的不是 JSON（错误页）时提示服务器繁忙、留在本页；提交后致谢并关闭，后台收到 */
	@SuppressWarnings("unchecked")
	@Test
	public void feedback() throws Exception {
		String me = mobile();
		member(me);
		UserFeedBackActivity feedback = Robolectric.buildActivity(UserFeedBackActivity.class).setup().get();
		click(feedback, R.id.activity_userfeedback_ok_btn);
		assertEquals("反馈问题不能为空！！", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.activity_userfeedback_content_edit, "希望加个夜间模式 " + me);
		// While the error page is served, the reply cannot be parsed as JSON. The screen must show
		// the server-busy toast and stay open.
		String server = errorPage();
		try {
			click(feedback, R.id.activity_userfeedback_ok_btn);
			waitFor(() -> "抱歉，服务器繁忙，请稍后重试...".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(feedback.isFinishing());
		} finally {
			System.setProperty("rwb.server", server);
		}
		// Resubmitting the same text after the real server is restored must succeed and close the
		// screen.
		click(feedback, R.id.activity_userfeedback_ok_btn);
		waitFor(feedback::isFinishing);
		assertEquals("谢谢您的反馈", ShadowToast.getTextOfLatestToast());
		// held(null, "feedback") returns every stored feedback. The last entry must be this
		// member's text, which includes the mobile number.
		List<Map<String, Object>> all = (List<Map<String, Object>>) held(null, "feedback");
		assertEquals("希望加个夜间模式 " + me, all.get(all.size() - 1).get("feedback_text"));
	}

	/** 信鸽推送：类型 1 计一条系统消息，类型 2 计一条树洞消息，类型 4 发出等级提升通知（只是提示，发出即取消，通知栏里不留） */
	@Test
	public void pushPayloads() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		push("{\"type\":\"1\"}");
		push("{\"type\":\"1\"}");
		push("{\"type\":\"2\"}");
		PreManager pre = new PreManager(app);
		// Two type 1 pushes and one type 2 push add to separate counters: 2 system messages and 1
		// tree-hole message.
		assertEquals(2, pre.getSystemNewMsgNum());
		assertEquals(1, pre.getShuDongNewMsgNum());
		// Cleared so that the type 4 notification is the only one recorded.
		Notices.posted.clear();
		push("{\"type\":\"4\"}");
		assertEquals("恭喜您，人气等级升级", Notices.posted.get(0).tickerText.toString());
		// The level-up notice is cancelled as soon as it is posted, so the notification manager
		// holds none.
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	/** 屏蔽名单：登录后每收到 action 为 3 的透传消息就重取；按手机号解除屏蔽（先过号码检查）后本地名单也空了 */
	@Test
	public void forbiddenListFollowsCmdMessages() throws Exception {
		String me = mobile(), other = mobile();
		register(other, "secret1");
		// The home screen is launched after login so that the app receives the IM messages that
		// trigger refetching the shield list.
		Robolectric.buildActivity(HomeActivity.class, member(me)).setup();
		RwbDB db = new RwbDB(RuntimeEnvironment.getApplication());
		String token = token(me, "secret1");
		JSONObject group = api("member/message/addMessage", token, "{\"mobile\":\"" + other + "\"}");
		// operator_type 1 on the conversation's group shields the other member. The local list is
		// expected to follow asynchronously.
		api("member/member/editFriend", token, "{\"operator_type\":\"1\",\"group_id\":\"" + group.getString("group_id") + "\"}");
		waitFor(() -> db.getAllForbiddenList().size() == 1);
		RemoveShieldActivity remove = Robolectric.buildActivity(RemoveShieldActivity.class).setup().get();
		click(remove, R.id.headerlayout_rightbtn);
		assertEquals("请输入解除屏蔽的好友的手机号码", ShadowToast.getTextOfLatestToast());
		// A seven-digit number fails the local number check, so no request is sent.
		type(remove, R.id.activity_removeshield_mobile_textview, "1390000");
		click(remove, R.id.headerlayout_rightbtn);
		assertEquals(remove.getString(R.string.activity_login_noinputtel_str), ShadowToast.getTextOfLatestToast());
		type(remove, R.id.activity_removeshield_mobile_textview, other);
		click(remove, R.id.headerlayout_rightbtn);
		waitFor(() -> "成功解除屏蔽的好友".equals(ShadowToast.getTextOfLatestToast()));
		// After unshielding on the server, the local shield list must become empty as well.
		waitFor(() -> db.getAllForbiddenList().isEmpty());
	}
}
