/*
 * Robolectric tests of the launch flow, starting at LoadingActivity. They check which screen it
 * opens on first use, with a stored login, with a revoked token, with an error page and with a
 * broken splash download, and whether an older database still opens after upgrade. launch() builds
 * LoadingActivity and polls until it starts another activity, then returns that intent. Tests that
 * replace the backend through errorPage() or answer() restore the earlier "rwb.server" property in
 * finally, so later tests reach the normal server again.
 */
package com.cynelia.rwb;

import static com.cynelia.rwb.TestServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.cynelia.rwb.activity.GuildActivity;
import com.cynelia.rwb.activity.HomeActivity;
import com.cynelia.rwb.activity.LoginActivity;
import com.cynelia.rwb.activity.setting.SystemMessageActivity;
import com.cynelia.rwb.constants.Constants;
import com.cynelia.rwb.db.RwbDB;
import com.cynelia.rwb.net.mananger.PreManager;
import com.cynelia.rwb.utils.Utils;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

/**
 * 启动：mvn -B test -Dtest=LaunchTest 在 Robolectric 里打开 LoadingActivity，跟到它打开的页面
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	/** 打开启动页，等它打开下一个页面 */
	private static Intent launch(Intent intent) throws Exception {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
		// A one-slot array lets the lambda keep the intent, because a lambda cannot assign a local
		// variable. getNextStartedActivity also consumes the intent, so it must be captured on the
		// call that finds it.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(loading).getNextStartedActivity()) != null);
		return next[0];
	}

	/** 首次使用：推送注册得到 token，地区树存进 RwbDB，下载并显示启动图，然后打开引导页 */
	@Test
	public void firstUseShowsSplashAndOpensGuide() throws Exception {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// setup() alone must have produced a non-empty push token.
		assertTrue(RwbApplication.pushToken.length() > 0);
		ImageView img = (ImageView) loading.findViewById(R.id.activity_loading_img);
		waitFor(() -> img.getBackground() instanceof BitmapDrawable);
		// The splash is set as the view's background, not its image. A bitmap 90 wide shows that
		// the downloaded picture was decoded and applied.
		assertEquals(90, ((BitmapDrawable) img.getBackground()).getBitmap().getWidth());
		// Three level-1 regions in RwbDB show that the region tree was saved during launch.
		assertEquals(3, new RwbDB(loading).getAllRegionListByLevel("1").size());
		waitFor(() -> shadowOf(loading).peekNextStartedActivity() != null);
		assertEquals(GuildActivity.class.getName(), opened(loading));
	}

	/** 应用更新把数据库版本调高：已有全部的表（含接收消息关系表）的旧版本数据库升级后照常打开 */
	@Test
	public void olderDatabaseUpgradesAndOpens() throws Exception {
		// 第一次关掉上一个测试留下的单例，第二次在本应用里建出当前版本的全部的表
		new RwbDB(RuntimeEnvironment.getApplication()).close();
		new RwbDB(RuntimeEnvironment.getApplication()).close();
		// Opens the same database file directly, bypassing RwbDB, so its stored version can be
		// changed.
		SQLiteDatabase old = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("rwb.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Lowering the version by one makes the next RwbDB see an older database and run its
		// upgrade on tables that already exist.
		old.setVersion(old.getVersion() - 1);
		old.close();
		RwbDB db = new RwbDB(RuntimeEnvironment.getApplication());
		// Writing and reading a receive-message relation after the upgrade shows that this table
		// is usable.
		db.saveReceiveMsgRelataition("g1", "1", 1);
		assertEquals("1", db.getReceiveMsgRelataition("g1"));
	}

	/** 后台回的不是 JSON（错误页）：启动页照样打开引导页 */
	@Test
	public void errorPageStillOpensGuide() throws Exception {
		// errorPage() returns the earlier server setting, which finally puts back.
		String server = errorPage();
		try {
			assertEquals(GuildActivity.class.getName(), launch(new Intent()).getComponent().getClassName());
		} finally {
			System.setProperty("rwb.server", server);
		}
	}

	/** 启动图下载到一半断开：不留下缓存文件（下次启动重新下载），启动页照样打开引导页 */
	@Test
	public void brokenSplashDownloadLeavesNoFile() throws Exception {
		// Port 0 lets the system pick a free port, which is then read back to build the URL.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String url = "http://127.0.0.1:" + s.getAddress().getPort() + "/ad.png";
		s.createContext("/ad.png", ex -> {
			// 分块发出一段就断开连接
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(new byte[100]);
			ex.getResponseBody().flush();
			// Throwing inside the handler ends the exchange after 100 bytes, so the client sees
			// the body break off.
			throw new IOException("cut");
		});
		s.start();
		// The launch API is answered with JSON that points the splash image at the broken local
		// server.
		String server = answer("{\"status\":{\"succeed\":\"1\"},\"data\":{\"image\":\"" + url + "\"}}");
		try {
			assertEquals(GuildActivity.class.getName(), launch(new Intent()).getComponent().getClassName());
			// Waits until the image loader's thread has ended, so the file check below does not
			// run while a download is still in progress.
			waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().endsWith("AdImgLoader$FileLoaderThread")));
			// Cached files are looked up by the MD5 of the URL. None may remain after the failed
			// download.
			assertEquals(0, new File(Constants.AD_IMG_PATH).list((dir, name) -> name.startsWith(Utils.MD5(url))).length);
		} finally {
			System.setProperty("rwb.server", server);
		}
	}

	/** 已登录：loginWithToken 和聊天登录后进首页；点系统消息推送启动的，首页再打开系统消息；首页提交推送 token */
	@Test
	public void storedLoginOpensHome() throws Exception {
		String mobile = mobile();
		register(mobile, "secret1");
		logIn(mobile, "secret1");
		// The push extra of type 1 must lead the home screen on to the system-message screen.
		Intent home = launch(new Intent().putExtra(XGPushManager.EXTRA_CLICK_CUSTOM_CONTENT, "{\"type\":\"1\"}"));
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		assertEquals(SystemMessageActivity.class.getName(), opened(activity));
		// Polls until the server holds the same push token that the app registered.
		waitFor(() -> RwbApplication.pushToken.equals(held(mobile, "pushToken")));
	}

	/** 保存的令牌已失效（别处退出）：loginWithToken 失败，提示登录失败，看过引导的打开登录页 */
	@Test
	public void revokedTokenOpensLogin() throws Exception {
		String mobile = mobile();
		register(mobile, "secret1");
		logIn(mobile, "secret1");
		PreManager pre = new PreManager(RuntimeEnvironment.getApplication());
		// This flag value makes the launch go to the login screen instead of the guide.
		pre.setFirstUse(true);
		// Logging out on the server makes the token saved on the device invalid before the launch.
		api("member/member/logout", pre.getToken(), "{}");
		assertEquals(LoginActivity.class.getName(), launch(new Intent()).getComponent().getClassName());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Login_failed), ShadowToast.getTextOfLatestToast());
	}
}
