/*
 * Splash screen logic that runs on launch: processLogic sends a one-time home-screen shortcut
 * request, clears the cached shop and company tables once every 24 hours, and then checks for an
 * app update. The update check reports back through a single Message to handler: NO_NETWORK opens
 * a dialog that leads to the settings screen, FAILED exits the app, and SUCCESS passes the start
 * time and response bean to processSuccess. processSuccess either shows an optional or a mandatory
 * update dialog, or opens LoginActivity once the splash has been up for at least 2 seconds.
 * Accepting an update hands the download URL to DownloadService if external storage is mounted.
 * goToLoginRunnable is shared between the delayed post and onBackPressed, which cancels it.
 */
package com.dorsarex.mishistore.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.util.LogUtils;
import com.dorsarex.mishistore.R;
import com.dorsarex.mishistore.WdtApplication;
import com.dorsarex.mishistore.db.ProviderContract;
import com.dorsarex.mishistore.domain.BaseBean;
import com.dorsarex.mishistore.domain.SoftUpdateBean;
import com.dorsarex.mishistore.network.HttpManager;
import com.dorsarex.mishistore.network.NetService;
import com.dorsarex.mishistore.service.DownloadService;
import com.dorsarex.mishistore.utils.CommonUtil;
import com.dorsarex.mishistore.utils.SharePrefUtil;
import com.dorsarex.mishistore.utils.UiUtil;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends BaseActivity {
    private static final int NO_NETWORK = 1;
    private static final int FAILED = 2;
    protected static final int SUCCESS = 3;
    /**
     * Created as a field initializer on the main thread, so handleMessage runs on the UI thread,
     * where the dialogs and navigation it triggers must run.
     */
    Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NO_NETWORK:
                    noNetWork();
                    break;
                case FAILED:
                    UiUtil.exitApp();
                    break;
                case SUCCESS:
                    // The map keys "startTime" and "bean" are filled in by checkUpdate's
                    // onSuccess, with startTime boxed as a Long.
                    Map<String,Object> obj = (Map<String, Object>) msg.obj;
                    long startTime = (Long) obj.get("startTime");
                    SoftUpdateBean bean = (SoftUpdateBean) obj.get("bean");
                    processSuccess(startTime, bean);
                    break;
            }
        }
    };
    /**
     * Kept as a field so that onBackPressed can remove this exact instance from the handler's
     * queue.
     */
    Runnable goToLoginRunnable = new Runnable() {

        @Override
        public void run() {
            goToLogin();
        }
    };

    private static final String PREFS_KEY_LAST_CACHE_CLEAR_TIME = "com.dorsarex.mishistore.last_cache_clear_time";

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.splash_activity);
    }

    @Override
    protected void processLogic() {
        installShortCut();
        checkCacheExpiration();
        checkUpdate();
    }

    private void processSuccess(long startTime, SoftUpdateBean bean) {
        // A response without content is treated as "no update" and goes straight to login.
        if (bean == null || bean.content == null) {
            goToLogin();
        } else {
            long endTime = SystemClock.elapsedRealtime();
            if (bean.content.has_new_ver) {
                int force_update = bean.content.new_ver_result.force_update;
                // force_update 0 shows a dialog that can be declined, and 1 shows one with only an
                // update button.
                switch (force_update) {
                    case 0:
                        autoUpdate(bean.content.new_ver_result.down_soft_url, bean.content.new_ver_result.soft_desc,
                                bean.content.new_ver_result.soft_version);
                        break;
                    case 1:
                        forceUpdate(bean.content.new_ver_result.down_soft_url, bean.content.new_ver_result.soft_desc,
                                bean.content.new_ver_result.soft_version);
                        break;
                }
            } else {
                // Keep the splash screen visible for at least 2 seconds
                long time = endTime - startTime;
                // elapsedRealtime is unaffected by wall-clock changes; for example, a reply after
                // 500 ms posts the runnable with a 1500 ms delay, while a reply after 2500 ms
                // opens login immediately.
                if (time > 2000) {
                    goToLogin();
                } else {
                    handler.postDelayed(goToLoginRunnable, 2000 - time);
                }
            }
        }
    }

    private void forceUpdate(final String downloadUrl, String softDesc, String soft_version) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable and with only a positive button, so the user cannot dismiss it without
        // starting the download; it calls updateSaft with forceCode 1.
        builder.setTitle("有新版本更新了,版本号" + soft_version);
        builder.setMessage(softDesc);
        builder.setCancelable(false);
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateSaft(1, downloadUrl);
            }
        });
        builder.show();
    }

    private void autoUpdate(final String downloadUrl, String softDesc, String soft_version) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("有新版本更新了,版本号" + soft_version);
        builder.setMessage(softDesc);
        // Same dialog as forceUpdate plus a decline button that continues to login; accepting
        // passes forceCode 0.
        builder.setCancelable(false);
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateSaft(0, downloadUrl);
            }
        });
        builder.setNegativeButton("放弃", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                goToLogin();
            }
        });
        builder.show();
    }

    private void goToLogin() {
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        startActivity(intent);
        // Finishing keeps the splash off the back stack, so pressing back in LoginActivity does
        // not return here.
        finish();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    private void checkUpdate() {
        // One Message is obtained up front and filled in by whichever branch or callback runs, and
        // each path sends it at most once; the null-bean path skips it and calls goToLogin
        // directly.
        final Message message = Message.obtain();
        if (!HttpManager.checkNetWork(getApplicationContext())) {
            message.what = NO_NETWORK;
            handler.sendMessage(message);
        } else {
            // Taken before the request, so the 2-second minimum display time counts network time
            // too.
            final long startTime = SystemClock.elapsedRealtime();
            String currentVersion = CommonUtil.getSaftVersion();
            String systemVersion = String.valueOf(Build.VERSION.SDK_INT);
            int opeSystemType = 1;
            int screenWidth = ((WdtApplication) getApplication()).getScreenWidth();
            int screenHight = ((WdtApplication) getApplication()).getScreenHight();
            String deviceId = WdtApplication.getTelephonyDeviceId();
            int channelid = 1001;
            netService.soft_update(currentVersion, systemVersion, opeSystemType, screenWidth, screenHight, deviceId,
                    channelid,new NetService.LoadingCallBack() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {

                        }

                        @Override
                        public void onSuccess(BaseBean bean, Object msg) {
                            if (bean == null) {
                                LogUtils.e("bean is null");
                                // Goes to login at once, without the minimum display delay that
                                // processSuccess applies.
                                goToLogin();
                            } else {
                                message.what = SUCCESS;
                                Map<String,Object> obj = new HashMap<>();
                                obj.put("startTime",startTime);
                                obj.put("bean",bean);
                                message.obj = obj;
                                handler.sendMessage(message);
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            message.what = FAILED;
                            handler.sendMessage(message);
                        }
                    });

        }
    }

    private void noNetWork() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("没有网络");
        builder.setMessage("请设置网络");
        builder.setCancelable(false);
        builder.setPositiveButton("设置网络", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // SDK_INT above 10 means API 11 or newer, which opens the general settings screen;
                // older versions open the wireless settings screen instead, and in both cases the
                // splash finishes.
                if (Build.VERSION.SDK_INT > 10) {// 当前手机版本为3.0及以上
                    startActivity(new Intent(
                            android.provider.Settings.ACTION_SETTINGS));
                } else {
                    startActivity(new Intent(
                            android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                }
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                UiUtil.exitApp();
            }
        });
        builder.show();
    }

    private void updateSaft(int forceCode, String downloadUrl) {

        String state = Environment.getExternalStorageState();
        // The download is only started when external storage is mounted; otherwise a toast is
        // shown and the app exits. After starting the service, the splash finishes without opening
        // login.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            Intent service = new Intent(getApplicationContext(), DownloadService.class);
            service.putExtra("forceCode", forceCode);
            service.putExtra("downloadUrl", downloadUrl);
            startService(service);
            finish();
        } else {
            UiUtil.showToast("您的SD卡不可用，请检查SD卡状态");
            UiUtil.exitApp();
        }
    }

    private void installShortCut() {
        // The "shortcut" preference makes this run once per app data; the flag is saved right
        // after the broadcast, whether or not the launcher acted on it.
        boolean shortcut = SharePrefUtil.getBoolean(getApplicationContext(),
                "shortcut", false);
        if (!shortcut) {
            Intent intent = new Intent();
            intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "示例应用");
            Parcelable icon = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_launcher);
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
            Intent shortcutIntent = new Intent();
            shortcutIntent.setAction(Intent.ACTION_MAIN);
            shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // The shortcut launches this splash activity, so shortcut starts go through the same
            // update check.
            shortcutIntent.setClassName(getPackageName(),
                    "com.dorsarex.mishistore.ui.activity.SplashActivity");
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            sendBroadcast(intent);
            SharePrefUtil.saveBoolean(getApplicationContext(), "shortcut", true);
        }
    }

    private void checkCacheExpiration() {
        // A default of -1 makes the difference larger than 24 hours, so the very first run clears
        // the cache; currentTime < last_caching_time catches a clock set backwards.
        long last_caching_time = SharePrefUtil.getLong(this, PREFS_KEY_LAST_CACHE_CLEAR_TIME, -1);
        long currentTime = System.currentTimeMillis();
        if (currentTime < last_caching_time
                || currentTime - last_caching_time > 24 * 3600 * 1000) {  // Clear cache every 24 hours
            // With the Shop table empty, SelectShopActivity finds no cached rows and fetches them
            // from the server again.
            getContentResolver().delete(ProviderContract.Shop.CONTENT_URI, null, null);
            getContentResolver().delete(ProviderContract.Company.CONTENT_URI, null, null);

            // The timestamp is saved only when a clear happens, so the 24-hour period counts from
            // the last clear, not from the last launch.
            SharePrefUtil.saveLong(this, PREFS_KEY_LAST_CACHE_CLEAR_TIME, currentTime);
            LogUtils.d("Cache Cleared");
        }
    }

    @Override
    public void onBackPressed() {
        // Cancels any pending delayed login, so LoginActivity does not open after the user has
        // backed out of the splash.
        handler.removeCallbacks(goToLoginRunnable);
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        UiUtil.exitApp();
    }
}
