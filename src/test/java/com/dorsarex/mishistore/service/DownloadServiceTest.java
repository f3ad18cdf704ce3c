/*
 * Runs DownloadService against the test backend's update download. setUp makes the server announce
 * the newer version 1.1, and downSoftUrl asks soft_update for the download address the way the app
 * does, so the service receives the server's own link. The first test watches the file reach its
 * full 4096 bytes and then expects the app to remove it, because it is not signed as this app. It
 * also expects no started activity, no notification left and a service that stopped itself. The
 * second test stops the server first and expects a failure toast and a self stop.
 */
package com.dorsarex.mishistore.service;

import static com.dorsarex.mishistore.TestSupport.backend;
import static com.dorsarex.mishistore.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import com.dorsarex.mishistore.domain.BaseBean;
import com.dorsarex.mishistore.domain.SoftUpdateBean;
import com.dorsarex.mishistore.network.BaseCallBack;
import com.dorsarex.mishistore.network.NetService;
import com.dorsarex.mishistore.utils.Factory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
	private Application app;
	private BackendServer server;

	@Before
	public void setUp() {
		server = backend();
		server.setNewestVersion("1.1", 1);
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void downloadsTheUpdateAndDeletesAnApkNotSignedAsThisApp() throws Exception {
		Intent start = new Intent(app, DownloadService.class)
				.putExtra("forceCode", 1).putExtra("downloadUrl", downSoftUrl());
		// called as the system calls it: the controller's startCommand would also run the main looper
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, start).create();
		service.get().onStartCommand(start, 0, 1);

		// the main looper does not run here, so the app has not yet looked at the finished file
		File apk = new File(Environment.getExternalStorageDirectory(), "dorsarex/dorsarex.apk");
		long deadline = System.currentTimeMillis() + 10000;
		// Polls every 5 ms for up to 10 seconds and leaves early once the file is 4096 bytes long;
		// the assert then requires exactly that size.
		while (apk.length() < 4096 && System.currentTimeMillis() < deadline) {
			Thread.sleep(5);
		}
		assertEquals(4096, apk.length());
		assertTrue(new String(Files.readAllBytes(apk.toPath()), "US-ASCII").startsWith("mishistore stand-in apk"));

		// The file disappearing is the app rejecting the downloaded APK. No install screen and no
		// notification may follow.
		waitUntil(() -> !apk.exists());
		assertNull(shadowOf(app).getNextStartedActivity());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(notifications).size());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		// The low-memory toast must not appear, even though the service is destroyed after the
		// download.
		assertFalse(ShadowToast.showedToast("内存不足啦，下载被终止"));
	}

	@Test
	public void aFailedDownloadSaysSoAndStops() {
		Intent start = new Intent(app, DownloadService.class)
				.putExtra("forceCode", 1).putExtra("downloadUrl", downSoftUrl());
		// The address is read before the server stops, so the service gets a valid link whose
		// download then fails.
		server.stop();
		DownloadService service = Robolectric.buildService(DownloadService.class, start).create().get();
		service.onStartCommand(start, 0, 1);
		// The service stops itself on failure, and the latest toast is the download-failed
		// message.
		waitUntil(() -> shadowOf(service).isStoppedBySelf());
		assertEquals("下载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
	}

	/** The update's address as the server gives it in soft_update, the one SplashActivity hands on. */
	private String downSoftUrl() {
		SoftUpdateBean[] answer = new SoftUpdateBean[1];
		NetService netService = Factory.getFactory().newInstance(NetService.class);
		// Only onSuccess is overridden. The one-element array carries the parsed bean out of the
		// callback to the waiting thread.
		netService.soft_update("1.0", String.valueOf(Build.VERSION.SDK_INT), 1, 480, 800, "", 1001, new BaseCallBack() {
			@Override
			public void onSuccess(BaseBean bean, Object type) {
				answer[0] = (SoftUpdateBean) bean;
			}
		});
		waitUntil(() -> answer[0] != null);
		// The download address sits in content.new_ver_result of the parsed answer.
		return answer[0].content.new_ver_result.down_soft_url;
	}
}
