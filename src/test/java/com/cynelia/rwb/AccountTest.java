/*
 * Robolectric tests for the guide, registration, login and password-reset screens, run against
 * TestServer, which each class starts once. Each test builds its activities with Robolectric,
 * types into their fields with type and clicks buttons. It then checks toasts, the started intent
 * (through opened), or the server's replies (through login and api). Verification codes are read
 * back from the server's held "codes" map, so getCode needs the phone field filled first. Tests
 * that call answer or errorPage write the value it returned back into the rwb.server system
 * property in a finally block.
 */
package com.cynelia.rwb;

import static com.cynelia.rwb.TestServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cynelia.rwb.activity.ForgetPwdActivity;
import com.cynelia.rwb.activity.GuildActivity;
import com.cynelia.rwb.activity.HomeActivity;
import com.cynelia.rwb.activity.LoginActivity;
import com.cynelia.rwb.activity.PrivacyPolicyActivity;
import com.cynelia.rwb.activity.RegisterActivity;
import com.cynelia.rwb.db.RwbDB;
import com.cynelia.rwb.manager.EasemobCdmaManager;
import com.easemob.chat.EMChatManager;

import java.util.Map;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 引导、注册、登录、找回密码
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	/** 短信里的验证码：后台给这个号码发出的那个 */
	@SuppressWarnings("unchecked")
	private static String sms(String mobile) throws Exception {
		// held gives the server's "codes" map, keyed by mobile number. Only the first element of a
		// number's array is used as the code, and null means no code has been sent to that number
		// yet.
		String[] code = ((Map<String, String[]>) held(null, "codes")).get(mobile);
		return code == null ? null : code[0];
	}

	/** 点验证码按钮，等短信到达、页面收到回答 */
	private static String getCode(Activity a, int buttonId, String mobile) throws Exception {
		a.findViewById(buttonId).performClick();
		// The click only starts the request. Polling sms until it is non-null lets the code
		// arrive, and settle then lets the screen handle the reply before the code is returned.
		waitFor(() -> sms(mobile) != null);
		settle();
		return sms(mobile);
	}

	private static void waitToast(String text) throws Exception {
		// Only the newest toast is compared, so an earlier toast with the same text still counts
		// as long as nothing newer has been shown.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** 引导页逐页翻过，只有最后一页点了进登录页 */
	@Test
	public void guidePagesThroughToLogin() throws Exception {
		GuildActivity guide = Robolectric.buildActivity(GuildActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.activity_guild_viewpage);
		FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
		// The expected background resource for each page, in page order; the fourth page uses
		// guild6 before guild5.
		int[] images = { R.drawable.guild1, R.drawable.guild2, R.drawable.guild3, R.drawable.guild6, R.drawable.guild5 };
		assertEquals(images.length, pages.getCount());
		for (int i = 0; i < images.length; i++) {
			// Page i is made current and waitFor is called before the fragment view for that page
			// is read.
			pager.setCurrentItem(i);
			waitFor(() -> true);
			View image = pages.getItem(i).getView().findViewById(R.id.guildfragment_img_view);
			// shadowOf on the background drawable reports the resource id it was built from, which
			// ties page i to images[i].
			assertEquals(images[i], shadowOf(image.getBackground()).getCreatedFromResId());
			((View) image.getParent()).performClick();
			// peekNextStartedActivity does not consume the intent, so once any page starts an
			// activity every later check sees it. The check must be null after the clicks on pages
			// 0 to 3 and non-null only after the click on page 4, the last index.
			assertEquals(i < 4, shadowOf(guide).peekNextStartedActivity() == null);
		}
		// opened reads the activity started by the click on the last page, and only LoginActivity
		// is accepted.
		assertEquals(LoginActivity.class.getName(), opened(guide));
	}

	/** 转屏重建后，引导页最后一页点了仍进登录页 */
	@Test
	public void guideAfterRecreate() throws Exception {
		ActivityController<GuildActivity> controller = Robolectric.buildActivity(GuildActivity.class).setup();
		((ViewPager) controller.get().findViewById(R.id.activity_guild_viewpage)).setCurrentItem(4);
		waitFor(() -> true);
		// recreate destroys and rebuilds the activity, as a rotation does. Page 4 is then found
		// under the tag FragmentPagerAdapter gives position 4, so the click goes to the restored
		// fragment.
		GuildActivity guide = controller.recreate().get();
		View page = guide.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.activity_guild_viewpage + ":4").getView();
		((View) page.findViewById(R.id.guildfragment_img_view).getParent()).performClick();
		assertEquals(LoginActivity.class.getName(), opened(guide));
	}

	/** 从登录页进注册：验证码按钮倒计时，填好提交后注册成功；隐私链接打开隐私政策 */
	@Test
	public void registerFromLogin() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.activity_login_register_layout).performClick();
		// The register screen is built from the intent the login screen started, so any extras it
		// carries reach RegisterActivity.
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		String mobile = mobile();
		type(reg, R.id.activity_register_phone_edit, mobile);
		String code = getCode(reg, R.id.activity_register_getverificationcode_btn, mobile);
		Button button = (Button) reg.findViewById(R.id.activity_register_getverificationcode_btn);
		// After a code is requested, the button shows a countdown ending in 秒 and stays disabled.
		assertTrue(button.getText().toString().endsWith("秒") && !button.isEnabled());
		type(reg, R.id.activity_register_password_edit, "secret1");
		type(reg, R.id.activity_register_confirmpassword_edit, "secret1");
		type(reg, R.id.activity_register_verificationcode_edit, code);
		reg.findViewById(R.id.headerlayout_rightbtn).performClick();
		// Submission is asynchronous, so the test waits for the screen to finish. RESULT_OK and a
		// member_info field from a real login then confirm that the account exists.
		waitFor(reg::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		assertTrue(login(mobile, "secret1").has("member_info"));

		// The reader text carries a clickable span, and clicking the first one must open the
		// privacy policy.
		TextView reader = (TextView) reg.findViewById(R.id.activity_register_newuserreader_textview);
		((Spanned) reader.getText()).getSpans(0, reader.length(), ClickableSpan.class)[0].onClick(reader);
		assertEquals(PrivacyPolicyActivity.class.getName(), opened(reg));
	}

	/** 注册页的每项检查显示各自的提示；12 位号码不去取验证码；已注册的号码再注册被拒 */
	@Test
	public void registerChecks() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		String mobile = mobile();
		// The number is registered through the server up front, so the final, fully valid
		// submission meets the duplicate-number rejection.
		register(mobile, "secret1");
		// 133312345678 has 12 digits, so the code button refuses it and shows the phone-number
		// toast.
		type(reg, R.id.activity_register_phone_edit, "133312345678");
		reg.findViewById(R.id.activity_register_getverificationcode_btn).performClick();
		waitToast(reg.getString(R.string.activity_login_noinputtel_str));
		// Each row breaks one rule, in this order: phone length, password, confirm password,
		// password match, empty code, wrong code. The fifth column is the string resource name of
		// the expected toast. For example, row 2 has the 5-character password "12345", so the
		// toast must be password_norule_startstr.
		String[][] steps = { { "1234567890", "secret1", "secret1", "1", "activity_login_noinputtel_str" },
				{ mobile, "12345", "secret1", "1", "password_norule_startstr" },
				{ mobile, "secret1", "12345", "1", "password_querennorule_startstr" },
				{ mobile, "secret1", "secret2", "1", "password_notong_startstr" },
				{ mobile, "secret1", "secret1", "", "verificationcode_noinput_str" },
				{ mobile, "secret1", "secret1", "1", "verificationcode_nocorrect_str" } };
		for (String[] s : steps) {
			type(reg, R.id.activity_register_phone_edit, s[0]);
			type(reg, R.id.activity_register_password_edit, s[1]);
			type(reg, R.id.activity_register_confirmpassword_edit, s[2]);
			type(reg, R.id.activity_register_verificationcode_edit, s[3]);
			reg.findViewById(R.id.headerlayout_rightbtn).performClick();
			// The toast is read right after the click with no waiting, so the screen must show
			// each of these toasts synchronously. The resource name is resolved to the shown text
			// through getIdentifier.
			assertEquals(reg.getString(reg.getResources().getIdentifier(s[4], "string", reg.getPackageName())), ShadowToast.getTextOfLatestToast());
		}
		// The fields still hold the last row's valid values, so putting in a real code leaves only
		// the server's duplicate check to fail.
		type(reg, R.id.activity_register_verificationcode_edit, getCode(reg, R.id.activity_register_getverificationcode_btn, mobile));
		reg.findViewById(R.id.headerlayout_rightbtn).performClick();
		waitToast("您已经是注册用户，不能重复注册。");
		assertFalse(reg.isFinishing());
	}

	/** 登录：聊天服务登录，屏蔽名单存进 RwbDB，打开首页；之后回的名单里没有 member_list 时本地名单清空 */
	@Test
	public void loginOpensHome() throws Exception {
		String mobile = mobile();
		register(mobile, "secret1");
		String token = token(mobile, "secret1");
		// addMessage opens a group with another fresh number, and editFriend with operator_type 1
		// acts on that group. The test then expects that group's dist_info member to be the single
		// forbidden-list entry in RwbDB after login.
		JSONObject group = api("member/message/addMessage", token, "{\"mobile\":\"" + mobile() + "\"}");
		api("member/member/editFriend", token, "{\"operator_type\":\"1\",\"group_id\":\"" + group.getString("group_id") + "\"}");
		assertEquals(HomeActivity.class.getName(), logIn(mobile, "secret1").getComponent().getClassName());
		// The chat SDK's current user must equal the server_user_name that the login API returns
		// for this member.
		assertEquals(login(mobile, "secret1").getJSONObject("server_user_info").getString("server_user_name"), EMChatManager.getInstance().getCurrentUser());
		RwbDB db = new RwbDB(RwbApplication.getInstance());
		// The forbidden list is filled in the background after login, so its size is polled.
		waitFor(() -> db.getAllForbiddenList().size() == 1);
		assertEquals(group.getJSONObject("dist_info").getString("server_user_name"), db.getAllForbiddenList().get(0).getServer_user_name());
		// answer is given a success reply whose data has no member_list, and managerForbiddenList
		// must then empty the local list.
		String server = answer("{\"status\":{\"succeed\":\"1\",\"error_code\":\"\",\"error_desc\":\"\"},\"data\":{}}");
		try {
			new EasemobCdmaManager(RwbApplication.getInstance()).managerForbiddenList();
			waitFor(() -> db.getAllForbiddenList().isEmpty());
		} finally {
			// The value answer returned goes back into rwb.server even if the wait fails, so later
			// tests in the class do not see this reply.
			System.setProperty("rwb.server", server);
		}
	}

	/** 登录页的检查；密码错误时显示后台的 error_desc，留在登录页 */
	@Test
	public void loginChecksAndWrongPassword() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String mobile = mobile();
		register(mobile, "secret1");
		// 1390000 is too short to pass the phone check, so the toast is shown at once.
		type(login, R.id.activity_loginname_edit, "1390000");
		login.findViewById(R.id.activity_login_btn).performClick();
		assertEquals(login.getString(R.string.activity_login_noinputtel_str), ShadowToast.getTextOfLatestToast());
		type(login, R.id.activity_loginname_edit, mobile);
		login.findViewById(R.id.activity_login_btn).performClick();
		assertEquals(login.getString(R.string.activity_login_noinputpwd_str), ShadowToast.getTextOfLatestToast());
		// A registered number with a wrong password reaches the server, the server's error_desc
		// text becomes the toast, and the login screen stays open.
		type(login, R.id.activity_login_password_edit, "wrong12");
		login.findViewById(R.id.activity_login_btn).performClick();
		waitToast("密码错误");
		assertFalse(login.isFinishing());
		// After errorPage, the login button must show the generic Login_failed toast, and the
		// latest dialog must no longer be showing.
		String server = errorPage();
		try {
			login.findViewById(R.id.activity_login_btn).performClick();
			waitToast(login.getString(R.string.Login_failed));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			System.setProperty("rwb.server", server);
		}
	}

	/** 在找回密码页给 mobile 取验证码、填新密码两遍并提交 */
	private static ForgetPwdActivity reset(Intent open, String mobile) throws Exception {
		// Builds the screen from the given intent, so the same intent can be reused for a second
		// attempt.
		ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class, open).setup().get();
		type(forget, R.id.activity_frogetpwd_phone_edit, mobile);
		type(forget, R.id.activity_frogetpwd_verificationcode_edit, getCode(forget, R.id.activity_frogetpwd_getverificationcode_btn, mobile));
		type(forget, R.id.activity_frogetpwd_password_edit, "secret2");
		type(forget, R.id.activity_frogetpwd_confirmpassword_edit, "secret2");
		forget.findViewById(R.id.headerlayout_rightbtn).performClick();
		return forget;
	}

	/** 找回密码：提交后直接进首页，旧密码不再能登录；未注册的号码显示后台的 error_desc */
	@Test
	public void forgetPassword() throws Exception {
		String mobile = mobile();
		register(mobile, "secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.activity_login_forgetpwd_layout).performClick();
		Intent open = shadowOf(login).getNextStartedActivity();
		// A fresh unregistered number is tried first with the same intent, and the server's
		// error_desc appears as a toast.
		reset(open, mobile());
		waitToast("该手机号尚未注册");
		ForgetPwdActivity forget = reset(open, mobile);
		// Success opens HomeActivity directly. Afterwards the server rejects the old password with
		// its error_desc and accepts the new one.
		waitFor(() -> shadowOf(forget).peekNextStartedActivity() != null);
		assertEquals(HomeActivity.class.getName(), opened(forget));
		assertEquals("密码错误", login(mobile, "secret1").getString("error_desc"));
		assertTrue(login(mobile, "secret2").has("member_info"));
	}
}
