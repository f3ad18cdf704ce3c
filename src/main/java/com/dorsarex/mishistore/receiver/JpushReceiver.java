/*
 * Turns JPush broadcasts into in-app order alerts. Registration-ID and custom-message broadcasts
 * are ignored. When a notification arrives, the trade number and expire interval are read from its
 * extra JSON and re-broadcast under the "com.dorsarex.mishistore.PushReceiver" action, which
 * BaseActivity's inner receiver listens for. When the user taps the notification, the same two
 * fields start RushActivity instead. If the bundle is missing or the JSON cannot be parsed, a
 * toast is shown and nothing else happens.
 */
package com.dorsarex.mishistore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.util.LogUtils;
import com.dorsarex.mishistore.R;
import com.dorsarex.mishistore.ui.activity.RushActivity;
import com.dorsarex.mishistore.utils.UiUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushReceiver extends BroadcastReceiver {


    /**
     * The same key names are used to read the pushed JSON and to write the extras of the outgoing
     * intents, so receivers of those intents read them with these strings.
     */
    private static final String TRADE_NO = "trade_no";
    private static final String  EXPIRE_TIME_INTERVAL = "expire_time_interval";

    @Override
    public void onReceive(Context context, Intent intent) {
        // 自定义消息或者通知栏通知会走这里，极光推送给自己的消息(JPushInterface.ACTION_REGISTRATION_ID)
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction()) ||
                JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            // 注册ID和自定义消息不做处理
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            // 通知栏收到消息走这里
            if (bundle != null) {
                // EXTRA_EXTRA carries the custom JSON attached to the push, which is the whole
                // order payload parsed below.
                String orderJson = bundle.getString(JPushInterface.EXTRA_EXTRA);
                sendReceiveJpshReceiver(context, orderJson);
            } else {
                UiUtil.showToast(R.string.rush_order_null);
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            // 用户点击通知栏的通知
            if (bundle != null) {
                String notificationExtras = bundle.getString(JPushInterface.EXTRA_EXTRA);
                openReceiver(context, notificationExtras);
            } else {
                UiUtil.showToast(R.string.rush_order_null);
            }
        } else {
            LogUtils.d("其他操作");
        }
    }

    /**
     *
     * 点击通知栏通知,启动抢单界面,该界面为普通的Activity
     */
    private void openReceiver(Context context, String orderJson) {
        try {
            JSONObject orderObj = new JSONObject(orderJson);
            // getString throws JSONException when a key is absent, so both fields must be present;
            // on Android a non-string value is converted, e.g. a numeric 60 comes back as "60".
            String tradeNo = orderObj.getString(TRADE_NO);
            String expireInterval = orderObj.getString(EXPIRE_TIME_INTERVAL);
            Intent rushIntent = new Intent(context, RushActivity.class);
            rushIntent.putExtra(TRADE_NO, tradeNo);
            rushIntent.putExtra(EXPIRE_TIME_INTERVAL, expireInterval);
            // The Context given to a receiver is not an Activity, so NEW_TASK is needed for
            // startActivity to be allowed from here.
            rushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(rushIntent);
        } catch (JSONException e) {
            UiUtil.showToast(R.string.rush_order_parse_error);
            e.printStackTrace();
        }
    }

    /**
     * 接受推送过来的通知过后,发出自定义的广播通知activity,在activity中显示一个悬浮框显示
     * @param json 推送过来的json 全部内容
     */
    private void sendReceiveJpshReceiver(Context context, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String tradeNo = jsonObject.getString(TRADE_NO);
            String expire_time_interval = jsonObject.getString(EXPIRE_TIME_INTERVAL);

            Intent jpshIntent = new Intent();
            // This action string must match the IntentFilter that BaseActivity registers in
            // onStart; only activities between onStart and onStop receive it.
            jpshIntent.setAction("com.dorsarex.mishistore.PushReceiver");
            jpshIntent.putExtra(TRADE_NO, tradeNo);
            jpshIntent.putExtra(EXPIRE_TIME_INTERVAL, expire_time_interval);
            context.sendBroadcast(jpshIntent);
        } catch (JSONException e) {
            // A parse failure stops the broadcast entirely, so no overlay appears for a malformed
            // push.
            UiUtil.showToast(R.string.rush_order_parse_error);
            e.printStackTrace();
        }
    }
}
