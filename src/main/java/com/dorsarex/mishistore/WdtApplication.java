/*
 * Application subclass that sets up process-wide state once at startup. It stores the app context,
 * resources, telephony service and main-thread handles in static fields behind static getters, and
 * keeps the screen size in instance fields. It copies the order-status display strings from
 * resources into public static fields and starts the push library. Last, it installs a default
 * uncaught-exception handler. That handler appends the crash trace with version and device details
 * to error.log on external storage, sends the same report through NetService, and then kills the
 * process. The static getters return null or zero until onCreate has run.
 */
package com.dorsarex.mishistore;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.exception.HttpException;
import com.dorsarex.mishistore.domain.BaseBean;
import com.dorsarex.mishistore.network.NetService;
import com.dorsarex.mishistore.utils.CommonUtil;
import com.dorsarex.mishistore.utils.Factory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Description: application
 */

public class WdtApplication extends Application {


    /**
     * Instance fields, not static, so other code must go through the Application instance to read
     * them; the inner crash handler reads them directly for its report.
     */
    private int screenWidth;
    private int screenHight;
    private static Context context;
    private static int mMainThreadId;
    private static Thread mMainThread;
    private static Handler mMainHandle;
    private static Looper mMainLooper;
    private static Application application;
    //cookie值
    private static String cookieValue;
    /**
     * These are assigned once by getResString in onCreate and stay null before that; they hold the
     * localized text for each order status.
     */
    public static String order_status_wait_snatch;//    待抢单标记代表的转义字符
    public static String order_status_wait_snatch_cancel;//    抢单失败
    public static String order_status_wait_snatch_timeout;//    抢单超时
    public static String order_status_snatched;//    已抢单标记代表的转义字符
    public static String order_status_snatched_cancel;//    商户取消标记
    public static String order_status_good_prepare;//    配货中标记代表的转义字符
    public static String order_status_good_prepare_cancel;//    取消配送标记代表的转义字符
    public static String order_status_good_delivery;//    配送中标记代表的转义字符
    public static String order_status_good_signed;//    已签收标记代表的转义字符
    public static String order_status_good_sign_reject;//    拒收标记代表的转义字符
    public static String order_status_snatched_no_ok_timeout;//    已抢单后多少分钟未开始配货的超时提醒
    public static String order_status_all;

    private static Resources resources;
    private static TelephonyManager telephonyManager;

    @Override
    public void onCreate() {
        super.onCreate();
        //获取上下文
        context = this.getApplicationContext();
        // context must already be set, because resources come from it and getResString reads them
        // on the next line.
        resources = context.getResources();
        getResString(resources);
        // Kept so that getTelephonyDeviceId can query it later; before onCreate it is null, and
        // that call would throw NullPointerException.
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        JPushInterface.setDebugMode(true);// 设置开启日志
        JPushInterface.init(this);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHight = display.getHeight();
        // Application.onCreate runs on the main thread, so this thread id, the Thread object and
        // the Handler built with no Looper argument all belong to the main thread.
        mMainThreadId = android.os.Process.myTid();
        mMainThread = Thread.currentThread();
        mMainHandle = new Handler();
        mMainLooper = getMainLooper();
        application = this;
        // Installed last, so any exception thrown earlier in onCreate still goes to the platform's
        // default handler.
        Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler());
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHight() {
        return screenHight;
    }

    /**
     * Reads each order-status string resource into its static field; it must run after resources
     * is assigned.
     */
    private void getResString(Resources resources) {
        order_status_wait_snatch = resources.getString(R.string.order_status_wait_snatch);//    待抢单标记代表的转义字符
        order_status_wait_snatch_cancel = resources.getString(R.string.order_status_wait_snatch_cancel);//    抢单失败
        order_status_wait_snatch_timeout = resources.getString(R.string.order_status_wait_snatch_timeout);//    抢单超时
        order_status_snatched = resources.getString(R.string.order_status_snatched);//    已抢单标记代表的转义字符
        order_status_snatched_cancel = resources.getString(R.string.order_status_snatched_cancel);//    商户取消标记
        order_status_good_prepare = resources.getString(R.string.order_status_good_prepare);//    配货中标记代表的转义字符
        order_status_good_prepare_cancel = resources.getString(R.string.order_status_good_prepare_cancel);//    取消配送标记代表的转义字符
        order_status_good_delivery = resources.getString(R.string.order_status_good_delivery);//    配送中标记代表的转义字符
        order_status_good_signed = resources.getString(R.string.order_status_good_signed);//    已签收标记代表的转义字符
        order_status_good_sign_reject = resources.getString(R.string.order_status_good_sign_reject);//    拒收标记代表的转义字符
        order_status_snatched_no_ok_timeout = resources.getString(R.string.order_status_snatched_no_ok_timeout);//    已抢单后多少分钟未开始配货的超时提醒
        order_status_all = resources.getString(R.string.order_status_all);
    }
    public static String getTelephonyDeviceId() {
       return  telephonyManager.getDeviceId();
    }
    public static Context getContext() {
        return context;
    }

    /**
     * Plain static field with no synchronization; it returns whatever was last set, or null if
     * nothing has been set.
     */
    public static String getCookieValue() {
        return cookieValue;
    }

    public static void setCookieValue(String cookieValue) {
        WdtApplication.cookieValue = cookieValue;
    }

    public static int getMainThreadId() {
        return mMainThreadId;
    }

    public static Thread getMainThread() {
        return mMainThread;
    }

    public static Handler getMainThreadHandle() {
        return mMainHandle;
    }

    public static Looper getMainThreadLooper() {
        return mMainLooper;
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * Declared as a non-static inner class so the report can read the enclosing instance's
     * screenWidth and screenHight.
     */
    private class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
        private static final String TAG = "WdtApplication";

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            // The trace is rendered into a string once and then reused for both the log file and
            // the network report.
            StringWriter wr = new StringWriter();
            PrintWriter err = new PrintWriter(wr);
            e.printStackTrace(err);
            try {
                //写入本地日志并发送到服务器，之后结束进程
                NetService netService = Factory.getFactory().newInstance(NetService.class);
                String currentVersion = CommonUtil.getSaftVersion();
                String systemVersion = String.valueOf(Build.VERSION.SDK_INT);
                int opeSystemType = 1;
                String mobileModel = Build.MODEL + "," + Build.MANUFACTURER;
                // The second constructor argument, true, opens the file in append mode, so each
                // crash adds to error.log at the root of external storage instead of replacing it.
                File file = new File(Environment.getExternalStorageDirectory(), "error.log");
                FileOutputStream fos = new FileOutputStream(file, true);
                try {
                    // Each record is a line break, then a
                    // currentVersion=…,systemVersion=…,mobileModel=… line, then the stack trace.
                    fos.write(("\r\n" + "currentVersion=" + currentVersion + "," + "systemVersion=" + systemVersion + "," + "mobileModel=" + mobileModel + "\r\n" + wr.toString()).getBytes());
                } finally {
                    fos.close();
                }
                // The uncaught-exception handler runs on the thread that is dying, so
                // currentThread names the crashing thread.
                String err_msg = "Exception in thread \"" + Thread.currentThread().getName() + "\" " + wr.toString();
                Log.e(TAG, err_msg);
                // Both onSuccess and onFailure kill the process, so the process ends once the
                // upload finishes, whatever the result.
                netService.report_log(
                        currentVersion,
                        systemVersion,
                        opeSystemType,
                        screenWidth,
                        screenHight,
                        mobileModel, err_msg,
                        new NetService.LoadingCallBack() {
                            @Override
                            public void onSuccess(BaseBean bean, Object msg) {
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onLoading(long total, long current, boolean isUploading) {

                            }

                            @Override
                            public void onFailure(HttpException e, String msg) {
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }
                );

                // Backstop: if the report has not finished within one second, this thread kills
                // the process anyway, so shutdown never waits on the network.
                new Thread() {
                    @Override
                    public void run() {
                        SystemClock.sleep(1000);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }.start();
            } catch (Exception e1) {
                // If logging or reporting throws, the stack trace is printed and the process is
                // killed at once.
                e1.printStackTrace();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }


}
