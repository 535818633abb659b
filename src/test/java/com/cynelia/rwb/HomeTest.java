/*
 * Robolectric tests that run the home screen and its profile, avatar and popularity pages against
 * the test server, which is started once per class. Each test registers a number from mobile() and
 * seeds server state through the TestServer helpers. It then builds activities and polls with
 * waitFor until asynchronous results reach the views. The helpers badge, digit, sheet and press
 * read or operate views for every test. Several fields are often joined into one string so that a
 * single assertEquals checks them together.
 */
package com.cynelia.rwb;

import static com.cynelia.rwb.TestServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cynelia.rwb.activity.ContactlistActivity;
import com.cynelia.rwb.activity.HomeActivity;
import com.cynelia.rwb.activity.moods.MoodsLevelIntroductionActivityy;
import com.cynelia.rwb.activity.moods.MyMoodsActivity;
import com.cynelia.rwb.activity.moods.MyMoodsConstituteActivity;
import com.cynelia.rwb.activity.setting.UserInfoEditActivity;
import com.cynelia.rwb.constants.Constants;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 首页、换头像、编辑资料、我的人气
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Runs once before any test in the class, so every test shares one running server.
	 */
	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	/** 格子上的角标（BadgeView 是格子的兄弟），不显示时为 "" */
	static String badge(Activity a, int tileId) {
		// The badge is taken to be child 1 of the tile's parent. A hidden badge yields "", so
		// callers compare with "" to assert that no badge is shown.
		View badge = ((ViewGroup) a.findViewById(tileId).getParent()).getChildAt(1);
		return badge.getVisibility() == View.VISIBLE ? ((TextView) badge).getText().toString() : "";
	}

	/** 只有一位时，显示这位数字的图片 */
	private static int digit(Activity a, int layoutId) {
		LinearLayout digits = (LinearLayout) a.findViewById(layoutId);
		// Returns -1 unless the layout holds exactly one image, which is the case for single-digit
		// numbers. Otherwise it returns the resource id the drawable was created from. For
		// example, a count of 2 gives R.drawable.num_2_b.
		return digits.getChildCount() != 1 ? -1 : shadowOf(((ImageView) digits.getChildAt(0)).getDrawable()).getCreatedFromResId();
	}

	/** 在头像、昵称处弹出的选项表里点一项 */
	private static void sheet(String item) {
		// clickText reports whether a view with that text was found, so a missing sheet item fails
		// the test here instead of silently doing nothing.
		assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item));
	}

	/** 点对话框的一个按钮（确定或取消），等它关上 */
	private static void press(AlertDialog dialog, int button) throws Exception {
		dialog.getButton(button).performClick();
		// Waiting for the dialog to close makes sure its click handler has finished before the
		// caller reads the field it updates.
		waitFor(() -> !dialog.isShowing());
	}

	private static ActivityController<HomeActivity> home(String mobile) throws Exception {
		// setup() runs create, start and resume. The intent returned by logIn is the one that
		// would open the home screen after login, and the password must match the one given to
		// register.
		return Robolectric.buildActivity(HomeActivity.class, logIn(mobile, "secret1")).setup();
	}

	/** 首页：昵称、签名、树洞数、人气分和角标、好友数、发出/收到/陌生会话数和未读角标；各格子打开各自的页面 */
	@Test
	public void homeShowsCountsAndOpensTiles() throws Exception {
		String me = mobile();
		register(me, "secret1");
		String token = token(me, "secret1");
		// Sets the nickname and signature on the server, so the home screen must load them rather
		// than show defaults.
		api("member/member/editMemberInfo", token, "{\"member_name\":\"小明\",\"signature\":\"你好\",\"sex\":\"1\"}");
		operator(me, "local", "树洞");
		// Two raters give 80 and 90, which the home screen is expected to show as 85. The returned
		// numbers are reused as contacts below.
		String b = rate(me, 80), c = rate(me, 90);
		phoneBook("乙", b, "丙", c, "丁", mobile());
		// Starts a conversation with c and has c reply in the group it returns, so the
		// sent-messages tile gets an unread badge of 1.
		imSend(c, "secret1", api("member/message/addMessage", token, "{\"mobile\":\"" + c + "\"}").getString("group_id"), "回复");
		message(b, me, "你好");
		ActivityController<HomeActivity> controller = home(me);
		HomeActivity home = controller.get();
		// Badges and counts arrive asynchronously, so the test polls instead of asserting right
		// after setup.
		waitFor(() -> "1".equals(badge(home, R.id.activity_home_receivemsg_layout)) && "1".equals(badge(home, R.id.activity_home_sendmsg_layout)));
		waitFor(() -> "85".equals(text(home, R.id.activity_home_moods_txt)) && "2".equals(text(home, R.id.activity_home_myfriendsnum_textview)));
		// The expected string is, in order: nickname, signature, tree-hole count, rating badge and
		// stranger-conversation count.
		assertEquals("小明 你好 1 2 1", text(home, R.id.activity_home_username_textview) + " " + text(home, R.id.activity_home_userdestextview) + " "
				+ text(home, R.id.activity_home_mysdnum_layout) + " " + badge(home, R.id.activity_home_setting_layout) + " "
				+ text(home, R.id.activity_home_msdh_num_textview));
		// The new-friend badge is only checked after a pause and resume, which is when the screen
		// refreshes it.
		controller.pause().resume();
		assertEquals("2", badge(home, R.id.activity_home_myfriends_layout));
		// Opening the contact list is expected to clear the new-friend badge, which shows up only
		// after the next resume.
		Robolectric.buildActivity(ContactlistActivity.class).setup();
		controller.pause().resume();
		assertEquals("", badge(home, R.id.activity_home_myfriends_layout));
		assertEquals(R.drawable.num_2_b, digit(home, R.id.activity_home_setting_num_layout));
		assertEquals(R.drawable.num_01_w, digit(home, R.id.activity_home_sendmsg_num_layout));
		assertEquals(R.drawable.num_01_w, digit(home, R.id.activity_home_receivemsg_num_layout));
		// tiles and screens are parallel arrays: clicking tiles[i] must start screens[i], relative
		// to the activity package.
		int[] tiles = { R.id.activity_home_setting_layout, R.id.activity_home_myfriends_layout, R.id.activity_home_myfriendsnum_layout,
				R.id.activity_home_receivemsg_layout, R.id.activity_home_sendmsg_layout, R.id.activity_home_msdh_layout,
				R.id.activity_home_mysd_layout, R.id.activity_home_newsetting_layout };
		String[] screens = { "moods.MyMoodsActivity", "ContactlistActivity", "ContactlistActivity", "chat.ReceiveMsgChatActivity",
				"chat.SendMsgChatActivity", "chat.ReceiveStrangerMsgChatActivity", "ShuDongActivity", "setting.SettingActivity" };
		for (int i = 0; i < tiles.length; i++) {
			home.findViewById(tiles[i]).performClick();
			assertEquals("com.cynelia.rwb.activity." + screens[i], opened(home));
			// The pause and resume between clicks brings the home screen back to the foreground
			// before the next tile is clicked.
			controller.pause().resume();
		}
	}

	/** 换头像：选图、裁剪（结果如图库和裁剪程序交回的那样）、上传，新头像显示出来 */
	@Test
	public void changeAvatar() throws Exception {
		String me = mobile();
		register(me, "secret1");
		HomeActivity home = home(me).get();
		home.findViewById(R.id.activity_home_userimg_imageview).performClick();
		sheet("修改个人头像");
		// The first started activity-for-result is the image picker. Its intent is needed to route
		// the fake result back.
		IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		File picked = new File(Constants.ROOT_PATH, "picked.png");
		picked.getParentFile().mkdirs();
		// Writes a real 40x30 PNG so that the decoded image's width can later prove which image
		// the avatar shows.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picked);
		// Answers as a gallery would, with the picked file's URI as data. This makes the activity
		// request a crop next.
		shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Constants.INTENT_CROP, crop.requestCode);
		// No crop app runs, so the test writes the crop output itself to the EXTRA_OUTPUT URI the
		// activity asked for.
		Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(picked.toPath(), new File(out.getPath()).toPath());
		shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(out));
		ImageView avatar = (ImageView) home.findViewById(R.id.activity_home_userimg_imageview);
		// The cropped local image is shown at once, so its width is already 40 before any upload
		// finishes.
		Drawable local = avatar.getDrawable();
		assertEquals(40, local.getIntrinsicWidth());
		// Waits until the drawable is replaced by a different one of the same width, which is the
		// avatar as loaded after the upload.
		waitFor(() -> avatar.getDrawable() != local && avatar.getDrawable().getIntrinsicWidth() == 40);
		assertTrue(((String) held(me, "icon")).startsWith("http"));
	}

	/** 编辑资料：昵称、签名、性别、生日转轮、地区转轮（启动时存下的地区树，取消不改地区）；保存后首页、后台和下次登录都是新资料 */
	@Test
	public void editProfile() throws Exception {
		String me = mobile();
		register(me, "secret1");
		logIn(me, "secret1");
		// The profile is opened through LoadingActivity so that it stores the region tree at
		// launch, which the region wheel reads later.
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		waitFor(() -> shadowOf(loading).peekNextStartedActivity() != null);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(loading).getNextStartedActivity()).setup().get();
		home.findViewById(R.id.activity_home_username_textview).performClick();
		sheet("修改个人信息");
		IntentForResult open = shadowOf(home).getNextStartedActivityForResult();
		UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class, open.intent).setup().get();
		// The name field starts with the mobile number, because no nickname has been set for this
		// member.
		assertEquals(me, text(edit, R.id.activity_userinfoedit_name_edit));
		type(edit, R.id.activity_userinfoedit_name_edit, "小红");
		type(edit, R.id.activity_userinfoedit_qianming_edit, "加油");
		edit.findViewById(R.id.activity_userinfoedit_sex_women).performClick();
		edit.findViewById(R.id.activity_userinfoedit_birthday_btn).performClick();
		AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
		((ViewGroup) date.findViewById(R.id.year)).getChildAt(0).performClick();
		press(date, DialogInterface.BUTTON_POSITIVE);
		String birthday = text(edit, R.id.activity_userinfoedit_birthday_btn);
		assertTrue(birthday, birthday.matches((Calendar.getInstance().get(Calendar.YEAR) - 2) + "-\\d\\d-\\d\\d"));
		edit.findViewById(R.id.activity_userinfoedit_address_btn).performClick();
		AlertDialog region = ShadowAlertDialog.getLatestAlertDialog();
		((ViewGroup) region.findViewById(R.id.wheelcity_country)).getChildAt(2).performClick();
		((ViewGroup) region.findViewById(R.id.wheelcity_ccity)).getChildAt(3).performClick();
		press(region, DialogInterface.BUTTON_POSITIVE);
		// Reopening the region dialog and cancelling must leave the address from the first
		// selection unchanged.
		edit.findViewById(R.id.activity_userinfoedit_address_btn).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("广东省 广州市 越秀区", text(edit, R.id.activity_userinfoedit_address_btn));
		edit.findViewById(R.id.headerlayout_rightbtn).performClick();
		waitFor(edit::isFinishing);
		// Hands the edit screen's result back to the home screen as its activity result, so the
		// home screen shows the new nickname and signature.
		shadowOf(home).receiveResult(open.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("小红 加油", text(home, R.id.activity_home_username_textview) + " " + text(home, R.id.activity_home_userdestextview));
		JSONObject held = login(me, "secret1").getJSONObject("member_info");
		// The server's copy is expected to have sex "2" for the women button, the birthday at
		// midnight, and the chosen region's id.
		assertEquals("小红 加油 2 " + birthday + " 00:00:00 8", held.getString("member_name") + " " + held.getString("signature") + " "
				+ held.getString("sex") + " " + held.getString("birthday") + " " + held.getString("region_id"));
		logIn(me, "secret1");
		// Built with no intent after a fresh login, so every field must come from the saved
		// profile, not from the earlier screen.
		UserInfoEditActivity again = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
		assertEquals("小红 " + birthday, text(again, R.id.activity_userinfoedit_name_edit) + " " + text(again, R.id.activity_userinfoedit_birthday_btn));
		assertTrue(((RadioButton) again.findViewById(R.id.activity_userinfoedit_sex_women)).isChecked());
		// Runs of spaces are collapsed so that only the region names are compared, not the padding
		// between them.
		assertEquals("广东省 广州市 越秀区", text(again, R.id.activity_userinfoedit_address_btn).trim().replaceAll(" +", " "));
	}

	/** 资料页拒绝空昵称和空签名，后台不变 */
	@Test
	public void profileRefusesEmptyFields() throws Exception {
		String me = mobile();
		register(me, "secret1");
		logIn(me, "secret1");
		UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
		// An empty nickname must be rejected first. The signature is emptied only after a nickname
		// is typed again, so each toast comes from one check.
		type(edit, R.id.activity_userinfoedit_name_edit, "");
		edit.findViewById(R.id.headerlayout_rightbtn).performClick();
		assertEquals(edit.getString(R.string.userinfo_nickname_not_null_str), ShadowToast.getTextOfLatestToast());
		type(edit, R.id.activity_userinfoedit_name_edit, "小红");
		type(edit, R.id.activity_userinfoedit_qianming_edit, "");
		edit.findViewById(R.id.headerlayout_rightbtn).performClick();
		assertEquals(edit.getString(R.string.userinfo_signature_not_null_str), ShadowToast.getTextOfLatestToast());
		// The server still has the mobile number as the name, which proves that neither rejected
		// save reached it.
		assertEquals(me, login(me, "secret1").getJSONObject("member_info").getString("member_name"));
	}

	/** 在别处登录：毁掉的首页不再收到断线通知，只有开着的首页弹出冲突对话框；首页毁掉时关上这个对话框 */
	@Test
	public void conflictDialogOnlyOnLiveHome() throws Exception {
		String me = mobile();
		register(me, "secret1");
		// The first home screen is fully destroyed before a second one is opened. A conflict
		// dialog from the destroyed one would then show up as a second AlertDialog.
		home(me).pause().stop().destroy();
		ActivityController<HomeActivity> controller = home(me);
		JSONObject im = login(me, "secret1").getJSONObject("server_user_info");
		// Logs in to the IM account again from outside the app with the member's IM credentials,
		// which is what makes the live home screen report a conflict.
		form("/easemob/login", "username", im.getString("server_user_name"), "password", im.getString("server_password"));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog conflict = ShadowAlertDialog.getLatestAlertDialog();
		// The exact-class filter counts only plain AlertDialog instances. A count of 1 means only
		// the live home screen reacted.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.getClass() == AlertDialog.class).count());
		controller.pause().stop().destroy();
		assertFalse(conflict.isShowing());
	}

	/** 我的人气：别人评分后显示 getMemberRateDetail 的分数、等级、百分比、排名和分段；分享写出分享图片 */
	@Test
	public void popularityAndShare() throws Exception {
		String me = mobile();
		register(me, "secret1");
		// Ratings of 80 and 90 make the expected score 85, level V11 and a badge of 2.
		rate(me, 80);
		rate(me, 90);
		ActivityController<HomeActivity> controller = home(me);
		HomeActivity home = controller.get();
		waitFor(() -> "2".equals(badge(home, R.id.activity_home_setting_layout)));
		home.findViewById(R.id.activity_home_setting_layout).performClick();
		MyMoodsActivity moods = Robolectric.buildActivity(MyMoodsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// The percentage and rank are read back from the same API the screen uses, so they are
		// compared rather than hard-coded.
		JSONObject info = api("member/member/getMemberRateDetail", token(me, "secret1"), "{}").getJSONObject("member_rate_info");
		assertEquals("85 人气等级:V11 高于您" + info.getString("rate_percent") + "%的好友 " + info.getString("rank_count"),
				text(moods, R.id.tv_pingJia_fenShu) + " " + text(moods, R.id.tv_dengJi_01) + " " + text(moods, R.id.tv_pingJia_baiFenShu)
						+ " " + text(moods, R.id.activity_mymoods_paiming_txt));
		assertEquals(View.VISIBLE, moods.findViewById(R.id.activity_mymoods_redpaint_img).getVisibility());
		moods.findViewById(R.id.tv_pingJia_fenShu).performClick();
		Activity parts = Robolectric.buildActivity(MyMoodsConstituteActivity.class, shadowOf(moods).getNextStartedActivity()).setup().get();
		// The four band counts are shown zero-padded to three digits. Both ratings fall into the
		// last two bands, one each.
		assertEquals("您共收到了 2 份来自好友和亲人的人气评分 000 000 001 001", text(parts, R.id.haoYouPingFenShu) + " " + text(parts, R.id.textView_1_2)
				+ " " + text(parts, R.id.textView_2_2) + " " + text(parts, R.id.textView_3_2) + " " + text(parts, R.id.textView_4_2));
		assertEquals(View.VISIBLE, parts.findViewById(R.id.img_chastateD).getVisibility());
		assertEquals(View.INVISIBLE, parts.findViewById(R.id.img_chastateA).getVisibility());

		// A second open after the first visit must hide the red dot, so the dot is shown only
		// until the page has been seen.
		MyMoodsActivity again = Robolectric.buildActivity(MyMoodsActivity.class).setup().get();
		assertEquals(View.INVISIBLE, again.findViewById(R.id.activity_mymoods_redpaint_img).getVisibility());
		again.findViewById(R.id.img_daDengJi).performClick();
		assertEquals(MoodsLevelIntroductionActivityy.class.getName(), opened(again));
		File picture = new File(Constants.ROOT_PATH, "share_moods.png");
		// Deleting first makes the later length check prove that this click wrote the share
		// picture.
		picture.delete();
		again.findViewById(R.id.ll_anNiu).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, picker.getListView().getAdapter().getCount());
		// The picture already exists while the picker is showing, before any share target is
		// chosen.
		assertTrue(picture.length() > 0);
		shadowOf(picker).clickOnItem(0);
		controller.pause().resume();
		// After the popularity page has been viewed, the rating badge on the home screen is
		// cleared at the next resume.
		assertEquals("", badge(home, R.id.activity_home_setting_layout));
	}
}
