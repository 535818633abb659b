/*
 * Robolectric tests for the friends list, rating a friend, messaging a friend, the tree-hole list,
 * message settings and the help screen. Members, phone-book entries, ratings and pushes are set up
 * through TestServer, and then HomeActivity is built from the intent logIn returns. home waits
 * until the home screen shows the expected friend count. The helpers then open each screen from
 * the intent the previous screen started. The TestServer.Notices shadow records posted
 * notifications, so messageSettings can count them.
 */
package com.cynelia.rwb;

import static com.cynelia.rwb.TestServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.cynelia.rwb.activity.ContactlistActivity;
import com.cynelia.rwb.activity.HomeActivity;
import com.cynelia.rwb.activity.ShuDongActivity;
import com.cynelia.rwb.activity.chat.ChatActivity;
import com.cynelia.rwb.activity.chat.SendPhoneNumberActivity;
import com.cynelia.rwb.activity.moods.MoodsGradeActivity;
import com.cynelia.rwb.activity.setting.MessageSettingActivity;
import com.cynelia.rwb.activity.setting.SettingActivity;
import com.cynelia.rwb.activity.setting.UseHelpActivity;
import com.cynelia.rwb.net.mananger.PreManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * 我的好友（通讯录里的会员）、给好友评分、给好友发消息、我的树洞、消息设置、使用帮助
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestServer.Notices.class)
public class ContactTest {

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	/** 登录进首页，等它读完通讯录、数出好友 */
	private static ActivityController<HomeActivity> home(String me, String friends) throws Exception {
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, logIn(me, "secret1")).setup();
		waitFor(() -> friends.equals(text(controller.get(), R.id.activity_home_myfriendsnum_textview)));
		return controller;
	}

	/** 首页的“我的好友”打开好友列表 */
	private static ContactlistActivity friends(HomeActivity home) {
		home.findViewById(R.id.activity_home_myfriends_layout).performClick();
		// Only the started intent is taken from the home screen; the list itself is built as a
		// separate Robolectric activity.
		return Robolectric.buildActivity(ContactlistActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	/** 好友列表的行：姓名 人气指数 我的评分 */
	private static List<String> rows(ContactlistActivity list) {
		ListView view = (ListView) list.findViewById(R.id.list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			View row = view.getAdapter().getView(i, null, view);
			rows.add(text(row, R.id.name) + " " + text(row, R.id.haoYouPingFenShu) + " " + text(row, R.id.tv_isPingFen));
		}
		return rows;
	}

	/** 点第 position 行里的评分，打开评分页 */
	private static MoodsGradeActivity grade(ContactlistActivity list, int position) {
		ListView view = (ListView) list.findViewById(R.id.list);
		view.getAdapter().getView(position, null, view).findViewById(R.id.tv_isPingFen).performClick();
		// peekNextStartedActivityForResult leaves the request in place, so rateFriend can still
		// take it with getNextStartedActivityForResult and deliver the result.
		return Robolectric.buildActivity(MoodsGradeActivity.class, shadowOf(list).peekNextStartedActivityForResult().intent).setup().get();
	}

	/** 1 我的好友：通讯录里的会员（号码带横线的也算）是好友，非会员不列出；首页显示好友数；表头两项打开发消息和树洞 */
	@Test
	public void friendsList() throws Exception {
		String me = member(), a = member(), b = member();
		rate(a, 80);
		// b is entered with dashes in a 3-4-4 split and must still match a member. 丙 is an
		// unregistered number and is left out, which gives a count of 2.
		phoneBook("甲", a, "乙", b.substring(0, 3) + "-" + b.substring(3, 7) + "-" + b.substring(7), "丙", mobile());
		ContactlistActivity list = friends(home(me, "2").get());
		assertEquals(Arrays.asList("甲 80 未评分", "乙 0 未评分"), rows(list));
		list.findViewById(R.id.activity_contact_head_sendnum).performClick();
		assertEquals(SendPhoneNumberActivity.class.getName(), opened(list));
		list.findViewById(R.id.activity_contact_head_myshudong).performClick();
		assertEquals(ShuDongActivity.class.getName(), opened(list));
	}

	/** 2 给好友评分：转轮选 82 分提交，后台里好友的人气变了，行里显示我的评分；再打开评分页，转轮停在我的评分上 */
	@Test
	public void rateFriend() throws Exception {
		String me = member(), a = member();
		rate(a, 80);
		phoneBook("甲", a);
		ContactlistActivity list = friends(home(me, "1").get());
		MoodsGradeActivity grade = grade(list, 0);
		// The request is kept so the grade screen's result can be handed back to the list, as the
		// system would do.
		Intent request = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals("甲 您目前还未对该用户评分", text(grade, R.id.name) + " " + text(grade, R.id.tv_isPingFen));
		// clickText selects the wheel entry that shows 82.
		assertTrue(clickText(grade.findViewById(R.id.renQi_pingfen), "82"));
		grade.findViewById(R.id.my_queDingPingFen_btn).performClick();
		waitFor(grade::isFinishing);
		// Delivering the result refreshes the row: popularity 81, between the earlier 80 and my
		// 82, and my score 82.
		shadowOf(list).receiveResult(request, shadowOf(grade).getResultCode(),
				shadowOf(grade).getResultIntent());
		assertEquals(Arrays.asList("甲 81 我的评分 82"), rows(list));
		assertEquals("81.00", api("member/member/getMemberRateDetail", token(a, "secret1"), "{}").getJSONObject("member_rate_info").getString("rate_num"));
		// A fresh list is built so its row comes from the server. The reopened grade screen must
		// show my stored score, with the wheel on the matching item.
		MoodsGradeActivity again = grade(Robolectric.buildActivity(ContactlistActivity.class).setup().get(), 0);
		assertEquals("您对此人的人气印象是 82 此人人气指数为81分，人气级别为", text(again, R.id.tv_isPingFen) + " "
				+ text(again, R.id.tv_pingFengShu) + " " + text(again, R.id.tv_renQiZhiShu));
		assertEquals(22, ((com.gghl.view.wheelview.WheelView) again.findViewById(R.id.renQi_pingfen)).getCurrentItem());
	}

	/** 3 给好友发消息：点一行打开和他的会话 */
	@Test
	public void messageFriend() throws Exception {
		String me = member(), a = member();
		phoneBook("甲", a);
		ContactlistActivity list = friends(home(me, "1").get());
		ListView view = (ListView) list.findViewById(R.id.list);
		view.performItemClick(view.getAdapter().getView(0, null, view), 0, 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		// The row click passes the friend's number as phone; the chat then gets its group from the
		// server.
		assertEquals(a, open.getStringExtra("phone"));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		waitFor(() -> chat.getToChatUsername() != null);
		assertEquals("甲", text(chat, R.id.headerlayout_img_title));
		// addMessage for the same pair must return the group the chat already uses.
		assertEquals(api("member/message/addMessage", token(me, "secret1"), "{\"mobile\":\"" + a + "\"}").getString("group_id"),
				chat.getToChatUsername());
	}

	/** 好友角标只数新增的好友：再进首页时，已数过的好友不再计，新注册的联系人计一个 */
	@Test
	public void newFriendsCountedOnce() throws Exception {
		String me = member(), a = member(), later = mobile();
		// later is in the phone book but not yet registered, so only a is a friend at first.
		phoneBook("甲", a, "乙", later);
		HomeActivity first = home(me, "1").get();
		// One new friend is counted, since none had been counted before.
		assertEquals(1, new PreManager(first).getContantsNum());
		// Opening the friends list marks the current friends as counted, so the next home screen
		// shows 0 new.
		friends(first);
		home(me, "1");
		assertEquals(0, new PreManager(first).getContantsNum());
		register(later, "secret1");
		ActivityController<HomeActivity> again = home(me, "2");
		// Pausing and resuming lets the home screen update its badge after the count changed.
		again.pause().resume();
		assertEquals("1", HomeTest.badge(again.get(), R.id.activity_home_myfriends_layout));
	}

	/** 4 我的树洞：首页打开，列出发给我的树洞消息，推送计的新消息数清零 */
	@Test
	public void treeHole() throws Exception {
		String me = member();
		operator(me, "local", "说出来就好了");
		HomeActivity home = home(me, "0").get();
		// A push of type "2" must raise the tree-hole new-message count to 1.
		push("{\"type\":\"2\"}");
		assertEquals(1, new PreManager(home).getShuDongNewMsgNum());
		home.findViewById(R.id.activity_home_mysd_layout).performClick();
		ShuDongActivity hole = Robolectric.buildActivity(ShuDongActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals(hole.getString(R.string.activity_shudong_title_str), text(hole, R.id.headerlayout_img_title));
		ListView list = (ListView) hole.findViewById(R.id.activity_systemmessage_listview);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("说出来就好了", text(list.getAdapter().getView(0, null, list), R.id.item_systemmsg_desc_txt));
		// Opening the tree hole must reset the count to 0.
		assertEquals(0, new PreManager(home).getShuDongNewMsgNum());
	}

	/** 5 消息设置：开关默认打开，切换后保存；新消息通知按开关带声音、震动，关掉通知就不发 */
	@Test
	public void messageSettings() throws Exception {
		String me = member(), b = member(), c = member();
		ActivityController<HomeActivity> home = home(me, "0");
		ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class).setup();
		// The home screen is stopped but not destroyed; its message counter is checked later in
		// the test.
		home.pause().stop();
		setting.get().findViewById(R.id.activity_setting_msgsetting).performClick();
		ActivityController<MessageSettingActivity> settings = Robolectric.buildActivity(MessageSettingActivity.class,
				shadowOf(setting.get()).getNextStartedActivity()).setup();
		setting.pause().stop();
		MessageSettingActivity screen = settings.get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_switch_open_vibrate).getVisibility());
		screen.findViewById(R.id.rl_switch_vibrate).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_switch_close_vibrate).getVisibility());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.iv_switch_open_vibrate).getVisibility());
		// Earlier notices are cleared, so the size checks count only the ones posted in this test.
		Notices.posted.clear();
		message(b, me, "一");
		waitFor(() -> Notices.posted.size() == 1);
		// With vibrate off, the notice carries sound as its only default.
		assertEquals(Notification.DEFAULT_SOUND, Notices.posted.get(0).defaults);
		settings.pause().stop().destroy();
		// A new instance still shows vibrate off, which proves the choice was saved.
		MessageSettingActivity again = Robolectric.buildActivity(MessageSettingActivity.class).setup().get();
		assertEquals(View.VISIBLE, again.findViewById(R.id.iv_switch_close_vibrate).getVisibility());
		again.findViewById(R.id.rl_switch_notification).performClick();
		message(c, me, "二");
		// Waiting for the home counter to reach 2 proves the second message arrived before the
		// test checks that no further notice was posted.
		waitFor(() -> "2".equals(text(home.get(), R.id.activity_home_msdh_num_textview)));
		assertEquals(1, Notices.posted.size());
	}

	/** 6 使用帮助：设置页打开，显示帮助内容，返回关上 */
	@Test
	public void useHelp() throws Exception {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.activity_setting_updatesetting).performClick();
		UseHelpActivity help = Robolectric.buildActivity(UseHelpActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
		assertEquals(help.getString(R.string.usehelp_content_str), text(help, R.id.activity_userhelp_content_textview));
		assertEquals(help.getString(R.string.activity_usehelp_title_str), text(help, R.id.headerlayout_img_title));
		// The header's left button must finish the help screen.
		help.findViewById(R.id.headerlayout_leftimgbtn).performClick();
		assertTrue(help.isFinishing());
	}
}
