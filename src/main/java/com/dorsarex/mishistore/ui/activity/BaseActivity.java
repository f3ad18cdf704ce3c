/*
 * Base class for the app's activities. onCreate runs the subclass's loadViewLayout and then
 * processLogic. Between onStart and onStop, each activity registers a receiver for the new-order
 * broadcast sent by the push receiver. On receipt, it adds a full-width banner window with the
 * trade number just below the title bar. The banner is removed after 20 seconds, when a newer one
 * replaces it, or in onDestroy, and tapping it opens OrderListActivity3. The class also keeps a
 * static foreground-activity reference, parses stored user info, and routes title-bar button
 * clicks to onLeftClick and onRightClick.
 */
package com.dorsarex.mishistore.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dorsarex.mishistore.R;
import com.dorsarex.mishistore.WdtApplication;
import com.dorsarex.mishistore.network.NetService;
import com.dorsarex.mishistore.ui.manager.TitleBarManager;
import com.dorsarex.mishistore.utils.Factory;
import com.dorsarex.mishistore.utils.SharePrefUtil;
import com.dorsarex.mishistore.utils.UiUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 所有 Activity 基类
 */
public abstract class BaseActivity extends Activity implements
        TitleBarManager.OnTitleBarClickListener, View.OnClickListener {
	/**
	 * Null until initTitleBar is called; showCustomToast reads its height, so an activity that can
	 * show the banner must have set up its title bar.
	 */
	protected TitleBarManager titleBarManager;//标题栏管理
	private JpushReceiver receiver;
	private WindowManager wm;
	
	/**
	 * Set in onStart and cleared in onPause only while it still points to this activity, so one
	 * activity pausing never clears another's entry.
	 */
	private static Activity mForegroundActivity;//当前显示的Activity
	
	public NetService netService = Factory.getFactory().newInstance(NetService.class);//网络服务类
	protected WdtApplication application;
	/**
	 * The banner currently added to the WindowManager, or null; every removal path nulls it so
	 * removeView is not called twice for the same view.
	 */
	private View mToastView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is loaded before processLogic, so subclasses can use views bound in
		// loadViewLayout.
		initView();
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		loadViewLayout();
		processLogic();
	}

	/**
	 * 加载界面
	 */
	protected abstract void loadViewLayout();

	/**
	 * 业务逻辑
	 */
	protected abstract void processLogic();
	
	
	@Override
	protected void onStart() {
		//注册广播
		receiver = new JpushReceiver();
		IntentFilter receiverFilter = new IntentFilter("com.dorsarex.mishistore.PushReceiver");
		registerReceiver(receiver, receiverFilter);
		
		mForegroundActivity = this;
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
	
	@Override
	protected void onPause() {
		if (mForegroundActivity == this) {
			mForegroundActivity = null;
		}
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onStop() {
		//反注册广播
		unregisterReceiver(receiver);
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		if(mToastView!=null){
			// The banner is added directly to the WindowManager rather than the activity layout,
			// so it is removed here to keep it from remaining after the activity is gone.
			wm.removeView(mToastView);
			mToastView=null;
		}
		super.onDestroy();
	}


	/**
	 * @Methods Name getUserInfo
	 * @Description : 获取本地保存的用户信息<br>
	 * @return 用户信息的集合
	 */
	public Map<String,String> getUserInfo() {
		// Returns an empty map when nothing is stored, so callers get null for every key.
		Map<String, String> result = new HashMap<String, String>();
		String userInfoStr = SharePrefUtil.getString(
				getApplicationContext(), "userInfo", null);
		if (!TextUtils.isEmpty(userInfoStr)) {
			// The stored value is four underscore-joined fields, e.g. "12_abc_3_7" gives
			// employeeId 12, sessionId abc, companyId 3, shopId 7; it must have at least four
			// parts or indexing throws.
			String[] userInfos = userInfoStr.split("_");
			result.put("employeeId", userInfos[0]);
			result.put("sessionId", userInfos[1]);
			result.put("companyId", userInfos[2]);
			result.put("shopId", userInfos[3]);
		}
		return result;
	}
	
	/**
	 * @Methods Name checkMemoryUserInfoIsEmp
	 * @Description : 检查用户信息是否为空，有为空就当做全部为空处理<br>
	 * @param employeeId
	 * @param sessionId
	 * @param companyId
	 * @param ShopId
	 * @return 信息有为空返回true，否则返回false
	 */
	public boolean checkMemoryUserInfoIsEmp(String employeeId, String sessionId, String companyId, String ShopId) {
		// Every check runs, and any single null or empty value makes the result true.
		boolean result = false;
		if (TextUtils.isEmpty(employeeId)) {
			result = true;
		}
		if (TextUtils.isEmpty(sessionId)) {
			result = true;
		}
		if (TextUtils.isEmpty(companyId)) {
			result = true;
		}
		if (TextUtils.isEmpty(ShopId)) {
			result = true;
		}
		return result;
	}

	
	/**
	 * 获取当前显示的Activity
	 */
	public static Activity getForegroundActivity() {
		return mForegroundActivity;
	}
	
	/**
	 * 初始化标题栏
	 * @param leftImgId  左侧图标id(或者不设置 0 )
	 * @param centerTvStr 中间文字id(或者不设置 null )
	 * @param rightImgId 右侧图标id(或者不设置 0)
	 */
	public void initTitleBar(int leftImgId, String centerTvStr, int rightImgId) {
		// 初始化标题栏
		titleBarManager = new TitleBarManager();
		titleBarManager.initTitleBar(BaseActivity.this, leftImgId, centerTvStr, rightImgId);
		// Registering this activity lets title-bar clicks reach onTitleBarClick, which subclasses
		// customize by overriding onLeftClick and onRightClick.
		titleBarManager.setOnTitleBarClickListener(this);
	}

	
	/**
	 * 标题栏按钮监听
	 */
	@Override
	public void onTitleBarClick(View v) {
		switch (v.getId()) {
		case R.id.left_but:
			onLeftClick(v);
			break;
		case R.id.right_but:
			onRightClick(v);
			break;
		default:
			break;
		}
	}

	/**
	 * 中部区域的左边图片的监听事件
	 * @param v
	 */
	protected void onLeftClick(View v) {
		
	}
	
	/**
	 * 中部区域的右边图片的监听事件
	 * @param v
	 */
	protected void onRightClick(View v) {
		
	}
	
	/**
	 * 实现OnClickListener 接口的方法
	 * @param v 点击的控件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_base_jpsh://来新单啦
			Intent intent = new Intent(getApplicationContext(), OrderListActivity3.class);
			// With CLEAR_TOP, an existing OrderListActivity3 in the task has the activities above
			// it finished, and this activity also finishes itself.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//跳到最上层的activity 也就是说回到了list界面
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 显示极光推送来新单的Toast
	 * @param tradeNo 
	 */
	public void showCustomToast(String tradeNo) {
		//登录页面不进行显示
		if (this instanceof LoginActivity) {
			return;
		}
		
		// Only one banner is shown at a time; an earlier one is removed before the new one is
		// added.
		if(mToastView!=null){
			wm.removeView(mToastView);
			mToastView=null;
		}
		
		// The window's y offset is set to the title-bar height so the 28dp banner sits right below
		// the title bar.
		int hight = titleBarManager.getTitleBarHight(this);
		//创建WindowManager.LayoutParams实例对象
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
         //设置高度
		params.height = UiUtil.dip2px(28);
		 //设置宽度
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		//不获取焦点
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				//保持屏幕常亮
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		//设置透明背景
		params.format = PixelFormat.TRANSLUCENT;
		//设置顶部对齐
		params.gravity = android.view.Gravity.TOP;
		//设置Y方向的偏移
		params.y = hight;
		//设置窗口类型
		params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
	
		mToastView = View.inflate(this,R.layout.base_push_item, null);
		TextView tv_base_jpsh = (TextView) mToastView.findViewById(R.id.tv_base_jpsh);
		tv_base_jpsh.setFocusable(true);
		tv_base_jpsh.setText("来新单了,订单号:"+tradeNo+",请点击查看");
		// Taps on the text go to onClick, whose tv_base_jpsh case opens the order list.
		tv_base_jpsh.setOnClickListener(this);
		//将window添加到窗体上
		wm.addView(mToastView, params);
		timer.start();
	}
	
	
	/**
	 * Runs 20,000 ms with 1,000 ms ticks; onTick does nothing and only onFinish removes the
	 * banner. Each activity instance has its own timer.
	 */
	CountDownTimer timer = new CountDownTimer(20*1000, 1000){

		@Override
		public void onFinish() {
			if(mToastView!=null){
				wm.removeView(mToastView);
				mToastView=null;
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			
		}
	};
	
	/**
	 * 接收新单广播并显示悬浮提示
	 */
	private class JpushReceiver extends BroadcastReceiver {

		/**
		 * Same key the push receiver writes into the broadcast.
		 */
		private static final String TRADE_NO = "trade_no";

		@Override
		public void onReceive(Context context, Intent intent) {
			//获取推送的订单号
			String tradeNo = intent.getStringExtra(TRADE_NO);
			// registerReceiver without a Handler delivers onReceive on the main thread, so the
			// window can be added directly here.
			showCustomToast(tradeNo);
		}
	}
	
}
