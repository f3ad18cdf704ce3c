package com.dorsarex.mishistore.ui.activity;

import static com.dorsarex.mishistore.TestSupport.WAITING_ORDER;
import static com.dorsarex.mishistore.TestSupport.backend;
import static com.dorsarex.mishistore.TestSupport.login;
import static com.dorsarex.mishistore.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dorsarex.mishistore.R;
import com.dorsarex.mishistore.service.DownloadService;
import com.dorsarex.mishistore.utils.UiUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.Instant;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class RushActivityTest {
	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
	private BackendServer server;
	private long seeded;

	@Before
	public void setUp() {
		seeded = Instant.now().getEpochSecond(); // the waiting order's push time is set to "now" by the seeding
		server = backend();
		login();
	}

	@Test
	public void countsDownAndGrabsTheOrder() throws InterruptedException {
		Thread.sleep(1100); // the push gets at least a second old
		Activity activity = open("300");
		int left = countdown(activity);
		long sincePush = Instant.now().getEpochSecond() - seeded;
		assertTrue(left + " s is not 300 s less the time since the push", left <= 298 && left >= 299 - sincePush);
		assertEquals("抢单", ((TextView) activity.findViewById(R.id.but_left)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertEquals(left - 3, countdown(activity));

		activity.findViewById(R.id.but_left).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.but_dialog_sure).performClick();
		waitUntil(activity::isFinishing);
		assertEquals(4, server.orderStatus(WAITING_ORDER));
		assertEquals(UiUtil.getString(R.string.order_info_change_success), ShadowToast.getTextOfLatestToast());
		assertEquals(OrderListActivity3.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPassedCountdownClosesTheOrder() {
		Activity activity = open("3");
		TextView title = activity.findViewById(R.id.middle_title);
		waitUntil(() -> !title.getText().toString().equals(UiUtil.getString(R.string.rush_order)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(UiUtil.getString(R.string.sorry_out_time), title.getText().toString());
		assertEquals(View.GONE, ((View) activity.findViewById(R.id.but_left).getParent()).getVisibility());
	}

	@Test
	public void anOptionalUpdateStillShowsTheOrderToGiveUp() {
		server.setNewestVersion("1.1", 0);
		Activity activity = open("300");
		countdown(activity);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		activity.findViewById(R.id.but_right).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.but_dialog_sure).performClick();
		waitUntil(activity::isFinishing);
		assertEquals(2, server.orderStatus(WAITING_ORDER));
	}

	@Test
	public void aForcedUpdateOnlyOffersTheDownload() {
		server.setNewestVersion("1.1", 1);
		Activity activity = open("300");
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有新版本更新了,版本号1.1", shadowOf(dialog).getTitle().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.odv).getVisibility());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through its handler
		Intent download = app.getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		assertTrue(download.getStringExtra("downloadUrl").endsWith("/download/mishistore.apk"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void failedCheckOffersARetryThatLoadsTheOrder() {
		server.stop();
		Activity activity = open("300");
		View error = activity.findViewById(R.id.rl_loading_error);
		waitUntil(() -> error.getVisibility() == View.VISIBLE);

		server = backend();
		login();
		activity.findViewById(R.id.but_loading_error).performClick();
		countdown(activity);
		assertEquals(View.GONE, error.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.odv).getVisibility());
	}

	@Test
	public void anOrderWithoutItsPushTimeShowsTheErrorView() {
		server.dropHistory(WAITING_ORDER, 1);
		Activity activity = open("300");
		waitUntil(() -> activity.findViewById(R.id.rl_loading_error).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.odv).getVisibility());
	}

	/** Starts the screen as an opened push notification does. */
	private static Activity open(String expireSeconds) {
		Intent intent = new Intent().putExtra("trade_no", WAITING_ORDER).putExtra("expire_time_interval", expireSeconds);
		return Robolectric.buildActivity(RushActivity.class, intent).setup().get();
	}

	/** Waits for the countdown in the title and returns its seconds. */
	private static int countdown(Activity activity) {
		TextView title = activity.findViewById(R.id.middle_title);
		waitUntil(() -> title.getText().toString().matches("\\d\\d:\\d\\d"));
		String[] minSec = title.getText().toString().split(":");
		return Integer.parseInt(minSec[0]) * 60 + Integer.parseInt(minSec[1]);
	}
}
