/*
 * Downloads an update APK from the URL in the start intent to dorsarex/dorsarex.apk on external
 * storage and shows progress in a custom notification. The HttpManager callbacks store byte counts
 * in fields and post messages to a main-thread Handler. That Handler either redraws the
 * RemoteViews progress or, after success, installs the file. Before installing, the APK's package
 * name and signing certificates are checked against the installed app; a mismatching file is
 * deleted. Success and failure both cancel the notification and stop the service, and
 * downloadEnded tells onDestroy whether the service was killed mid-download.
 */
package com.dorsarex.mishistore.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorsarex.mishistore.R;
import com.dorsarex.mishistore.network.HttpManager;
import com.dorsarex.mishistore.utils.UiUtil;

import java.io.File;
import java.util.Arrays;

/**
 * 升级过程中的service
 */
public class DownloadService extends Service {

	protected static final int NOTIFICATION_ID = 0;


	/**
	 * Handler message codes: DOWLOADING redraws progress, DOWNLOADED starts installation.
	 */
	protected static final int DOWLOADING = 4;

	protected static final int DOWNLOADED = 5;

	private NotificationManager manager;

	private RemoteViews contentRemoteViews;

	private Notification notification;


	/**
	 * Bytes received so far and total size from the latest onLoading call; the callback writes
	 * them and the Handler reads them.
	 */
	private long currentTotal;

	private long downloadTotal;

	/** 下载已成功或失败结束 */
	private boolean downloadEnded;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int forceCode = intent.getIntExtra("forceCode", 0);
		String downloadUrl = intent.getStringExtra("downloadUrl");

		download(forceCode, downloadUrl);
		// NOT_STICKY means a killed process is not restarted, so an interrupted download is not
		// resumed.
		return START_NOT_STICKY;
	}

	private void download(int forceCode, String downloadUrl) {

		final String appName = "dorsarex.apk";
		String targetDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/dorsarex/";
		// The DOWNLOADED branch rebuilds this same path, so the two must be kept identical.
		final String targetPath = targetDir + appName;

		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The third argument is the notification's "when" timestamp in milliseconds.
		notification = new Notification(R.drawable.ic_launcher,
				"正在下载。。。", 1000);
		notification.icon = R.drawable.ic_launcher;

		contentRemoteViews = new RemoteViews(getPackageName(),
				R.layout.download_notification_layout);

		HttpManager.down(downloadUrl, targetPath , new RequestCallBack<File>() {
			@Override
			public void onSuccess(final ResponseInfo<File> responseInfo) {
				downloadEnded = true;
				handler.sendEmptyMessage(DOWNLOADED);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				downloadEnded = true;
				// Dropping queued progress messages keeps a pending DOWLOADING update from
				// re-posting the notification after it is cancelled.
				handler.removeMessages(DOWLOADING);
				manager.cancel(NOTIFICATION_ID);
				UiUtil.showToast("下载失败，请稍后重试");
				stopSelf();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				downloadTotal = total;
				currentTotal = current;
				// Each callback queues one message, but the Handler reads the fields when it runs,
				// so several queued messages may show the same latest value.
				handler.sendEmptyMessage(DOWLOADING);
			}
		});

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case DOWLOADING:
				// The product is computed in long before the int cast, e.g. 2,500,000 of
				// 10,000,000 bytes gives 250,000,000 / 10,000,000 = 25%.
				contentRemoteViews.setTextViewText(R.id.tv_saft_update, "当前下载："
						+ (int) (currentTotal * 100 / downloadTotal) + "%");
				contentRemoteViews.setProgressBar(R.id.pb_saft_update,
						(int) downloadTotal, (int) currentTotal, false);
				// The RemoteViews are reattached on every update so notify() posts the new text
				// and progress.
				notification.contentView = contentRemoteViews;

				manager.notify(NOTIFICATION_ID, notification);
				break;

			case DOWNLOADED:// 当前下载完成
				String targetPath = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ "/dorsarex/" + "dorsarex.apk";

				File desFile = new File(targetPath);
				// Installation is launched before the notification is cancelled and the service
				// stops.
				installAPK(desFile);
				manager.cancel(NOTIFICATION_ID);
				stopSelf();
				break;

			default:
				break;
			}

		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		manager.cancel(NOTIFICATION_ID);
		// Reaching onDestroy without either callback having run means the system ended the service
		// during the download.
		if (!downloadEnded) {
			UiUtil.showToast("内存不足啦，下载被终止");
		}
	}
	private void installAPK(File t) {
		if (!hasSameSignature(t)) {
			// A file failing the signature check is removed and no installer is started; the
			// DOWNLOADED branch still stops the service.
			t.delete();
			return;
		}
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.setDataAndType(Uri.fromFile(t),
				"application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private boolean hasSameSignature(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		// Rejects archives that cannot be parsed, carry no signatures, or belong to a different
		// package.
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares element by element, so the same certificates in the same
			// order are required.
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
