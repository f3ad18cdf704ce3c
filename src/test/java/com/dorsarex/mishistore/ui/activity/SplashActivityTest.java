package com.dorsarex.mishistore.ui.activity;

import static com.dorsarex.mishistore.TestSupport.backend;
import static com.dorsarex.mishistore.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static java.util.stream.Collectors.toList;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.SystemClock;
import android.view.View;

import com.dorsarex.mishistore.db.ProviderContract.Company;
import com.dorsarex.mishistore.db.ProviderContract.Shop;
import com.dorsarex.mishistore.service.DownloadService;
import com.dorsarex.mishistore.utils.SharePrefUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.util.List;
import java.util.Properties;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	private static final String CLEARED = "com.dorsarex.mishistore.last_cache_clear_time";
	private BackendServer server;
	private Application app;

	@Before
	public void setUp() {
		server = backend();
		app = RuntimeEnvironment.getApplication();
		ShadowProcess.clearKilledProcesses();
	}

	@After
	public void restartServer() {
		backend();
	}

	@Test
	public void opensLoginAfterTwoSeconds() {
		long start = SystemClock.elapsedRealtime();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertTrue(SystemClock.elapsedRealtime() - start >= 2000);
		assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void installsTheShortcutOnlyOnce() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		Robolectric.buildActivity(SplashActivity.class).setup();
		List<Intent> shortcuts = shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).collect(toList());
		assertEquals(1, shortcuts.size());
		Intent launch = shortcuts.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
	}

	@Test
	public void clearsTheCompanyAndShopCacheOnlyWhenOlderThanADay() {
		long now = System.currentTimeMillis();
		ContentValues company = new ContentValues();
		company.put(Company.COMPANY_ID, "1");
		company.put(Company.COMANY_NAME, "米石");
		app.getContentResolver().insert(Company.CONTENT_URI, company);
		ContentValues shop = new ContentValues();
		shop.put(Shop.SHOP_ID, "101");
		shop.put(Shop.SHOP_NAME, "朝阳");
		shop.put(Shop.COMPANY_LINE_ID, 1);
		app.getContentResolver().insert(Shop.CONTENT_URI, shop);

		SharePrefUtil.saveLong(app, CLEARED, now - 3600 * 1000L);
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(1, rows(Company.CONTENT_URI));
		assertEquals(1, rows(Shop.CONTENT_URI));

		SharePrefUtil.saveLong(app, CLEARED, now - 25 * 3600 * 1000L);
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(0, rows(Company.CONTENT_URI));
		assertEquals(0, rows(Shop.CONTENT_URI));
		assertTrue(SharePrefUtil.getLong(app, CLEARED, 0) >= now);
	}

	@Test
	public void offersAnOptionalUpdateThatCanBeGivenUp() {
		server.setNewestVersion("1.1", 0);
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getTitle().toString().contains("1.1"));
		assertEquals("更新", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("放弃", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
	}

	@Test
	public void forcedUpdateOnlyOffersTheDownload() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server.setNewestVersion("1.1", 1);
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent[] service = new Intent[1];
		waitUntil(() -> (service[0] = shadowOf(app).getNextStartedService()) != null);
		assertEquals(DownloadService.class.getName(), service[0].getComponent().getClassName());
		assertEquals(1, service[0].getIntExtra("forceCode", -1));
		Properties settings = new Properties();
		settings.load(getClass().getResourceAsStream("/netService.properties"));
		assertEquals(settings.getProperty("serverUrl") + "download/mishistore.apk",
				service[0].getStringExtra("downloadUrl"));
	}

	@Test
	public void withoutNetworkShowsTheDialogWhoseCancelExits() {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("没有网络", shadowOf(dialog).getTitle().toString());

		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void exitsWhenTheCheckFails() {
		server.stop();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitUntil(() -> ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private int rows(Uri uri) {
		try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
			return c.getCount();
		}
	}
}
