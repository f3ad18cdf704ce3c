/*
 * Static UI helpers that work through WdtApplication's context. The only shared state is a single
 * progress dialog: showProgressDialog replaces it and closeProgressDialog dismisses it. Each show
 * therefore needs a matching close, as the activities' network callbacks do, opening it in onStart
 * and closing it in onSuccess or onFailure.
 */
package com.dorsarex.mishistore.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.dorsarex.mishistore.WdtApplication;
import com.dorsarex.mishistore.ui.activity.BaseActivity;

/**
 * 界面相关的工具类
 */
public class UiUtil {
	private static ProgressDialog progressDialog;

	public static Context getContext() {
		return WdtApplication.getContext();
	}

	public static String getString(int resId) {
		return getContext().getResources().getString(resId);
	}

	public static Drawable getDrawable(int resId) {
		return getContext().getResources().getDrawable(resId);
	}

	public static int getColor(int resId) {
		return getContext().getResources().getColor(resId);
	}

	public static int dip2px(int dip) {
		float density = getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest, e.g. 3 dip at density 1.5 gives 4.5 + 0.5 = 5 px.
		return (int) (dip * density + 0.5f);
	}

	public static void showToast(int resId) {
		showToast(getString(resId));
	}

	/**
	 * 可在任意线程调用，非主线程时转到主线程显示
	 */
	public static void showToast(final String text) {
		if (Thread.currentThread() == WdtApplication.getMainThread()) {
			Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
		} else {
			// Toasts must be shown on the main thread, so other threads post the work to its
			// handler.
			WdtApplication.getMainThreadHandle().post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * 显示进度对话框，同一时间只有一个
	 */
	public static void showProgressDialog(Activity activity) {
		// Closing first keeps at most one dialog referenced, so an earlier one is never left on
		// screen.
		closeProgressDialog();
		progressDialog = new ProgressDialog(activity);
		// The dialog cannot be dismissed with Back; only closeProgressDialog removes it.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public static void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so a later close does nothing.
		progressDialog = null;
	}

	/**
	 * 退出程序：关闭当前界面并结束进程
	 */
	public static void exitApp() {
		Activity activity = BaseActivity.getForegroundActivity();
		if (activity != null) {
			activity.finish();
		}
		// Finishing alone would leave other activities and the process alive, so the process is
		// killed as well.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
