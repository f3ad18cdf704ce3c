/*
 * Shows an order pushed to the user for grabbing, with a countdown in the title. processLogic
 * first asks the server for a software update; the result goes through the Handler, which either
 * blocks the screen with a forced-update dialog or goes on to fetch the order. Once the order
 * arrives, its history supplies the push time, the server's current time is fetched, and the
 * seconds left are stored on the order bean and counted down once a second by a Runnable posted on
 * the same Handler. At zero the title shows a timeout text and the detail view's footer is hidden
 * and made unclickable.
 */
package com.dorsarex.mishistore.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dorsarex.mishistore.Constant.OrderFlag;
import com.dorsarex.mishistore.GlobalValue;
import com.dorsarex.mishistore.R;
import com.dorsarex.mishistore.WdtApplication;
import com.dorsarex.mishistore.domain.BaseBean;
import com.dorsarex.mishistore.domain.OrderInfoBean;
import com.dorsarex.mishistore.domain.SoftUpdateBean;
import com.dorsarex.mishistore.network.BaseCallBack;
import com.dorsarex.mishistore.network.NetService;
import com.dorsarex.mishistore.service.DownloadService;
import com.dorsarex.mishistore.ui.widget.OrderDetailView2;
import com.dorsarex.mishistore.utils.CommonUtil;
import com.dorsarex.mishistore.utils.TimerUtil;
import com.dorsarex.mishistore.utils.UiUtil;

import java.util.ArrayList;
import java.util.Map;

public class RushActivity extends BaseActivity {
	/**
	 * Intent extra keys: the order number and the time the order may be grabbed within, read as a
	 * string of whole seconds.
	 */
	private static final String TRADE_NO = "trade_no";
	private static final String EXPIRE_TIME_INTERVAL = "expire_time_interval";
	@ViewInject(R.id.but_loading_error)
	private Button mButRefrsh;
	@ViewInject(R.id.odv)
	private OrderDetailView2 mOrderDetailView;
	@ViewInject(R.id.pb_loading)
	private ProgressBar mPbLoading;
	@ViewInject(R.id.rl_loading_error)
	private RelativeLayout mRlLoadingError;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.orderinfo_activity);
		// This title is shown only until the countdown starts writing the remaining time into the
		// middle of the title bar.
		initTitleBar(R.drawable.go_back, UiUtil.getString(R.string.rush_order),
				0);
		ViewUtils.inject(this);
	}

	@Override
	protected void onLeftClick(View v) {
		exitRushActivity();
	}

	@Override
	protected void processLogic() {
		checkUpdate();// 检查版本信息
	}

	protected static final int CHECKUPDATE = 5;
	protected static final int GETORDERINFO = 6;

	/**
	 * Created when the activity is constructed, so it handles messages on that thread's Looper; it
	 * both receives the update result and runs the countdown Runnable.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CHECKUPDATE: // 检查版本
				final SoftUpdateBean bean = (SoftUpdateBean) msg.obj;
				// Only a new version with force_update equal to 1 blocks the screen; a null bean,
				// no new version or an optional update all go straight on to the order fetch.
				if (bean != null && bean.content.has_new_ver
						&& bean.content.new_ver_result.force_update == 1) {
					// 有更新版本 强制升级 弹出对话框强制升级
					hiddenAllView();
					AlertDialog.Builder builder = new AlertDialog.Builder(
							RushActivity.this);
					builder.setTitle("有新版本更新了,版本号"
							+ bean.content.new_ver_result.soft_version);
					builder.setMessage(bean.content.new_ver_result.soft_desc);
					// The dialog cannot be dismissed, so the update button is the only way out of
					// it.
					builder.setCancelable(false);
					builder.setPositiveButton("更新",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									updateSaft(1,
											bean.content.new_ver_result.down_soft_url);
								}
							});
					builder.show();
				} else {
					// 没有新版本更新
					processOrderInfo();

				}
				break;

			}
		}

	};

	private void checkUpdate() {
		String version = CommonUtil.getSaftVersion();
		String system_version = Build.VERSION.SDK_INT + "";
		int ope_system_type = 1;
		int screenWidth = ((WdtApplication) getApplication()).getScreenWidth();
		int screenHeight = ((WdtApplication) getApplication()).getScreenHight();
		String deviceId = WdtApplication.getTelephonyDeviceId();
		int cid = 1001;// 渠道ID

		netService.soft_update(version, system_version, ope_system_type,
				screenWidth, screenHeight, deviceId, cid,
				new NetService.LoadingCallBack() {

					@Override
					public void onSuccess(BaseBean softBean, Object msg) {
						// 成功回调
						Message message = Message.obtain();
						message.what = CHECKUPDATE;
						message.obj = softBean;
						// The update result goes through the Handler, so the dialog or the order
						// fetch starts from handleMessage.
						handler.sendMessage(message);
					}

					@Override
					public void onStart() {
						hiddenAllView();
						mPbLoading.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// 下载用到的回调
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						hiddenAllView();
						mRlLoadingError.setVisibility(View.VISIBLE);
					}
				});

	}

	/**
	 * Downloading needs mounted external storage: then DownloadService is started with the force
	 * code and URL, and this screen finishes. Otherwise the app exits after a toast, because a
	 * forced update leaves no way to go on.
	 */
	private void updateSaft(int forceCode, String downloadUrl) {
		boolean isExist = Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
		if (isExist) {
			// 启动下载服务
			Intent service = new Intent(getApplicationContext(),
					DownloadService.class);
			service.putExtra("forceCode", forceCode);
			service.putExtra("downloadUrl", downloadUrl);
			startService(service);
			finish();
		} else {
			UiUtil.showToast("您的SD卡不可用，请检查SD卡状态");
			UiUtil.exitApp();
		}
	}

	/**
	 * 获取订单详情
	 */
	private void processOrderInfo() {
		Intent intent = getIntent();
		String tradeNo = intent.getStringExtra(TRADE_NO);
		// Later parsed with Integer.parseInt, so it must hold a whole number of seconds.
		final String expireTime = intent.getStringExtra(EXPIRE_TIME_INTERVAL);
		String companyId = GlobalValue.companyId;
		String shopId = GlobalValue.shopId;
		String employeeId = GlobalValue.employeeId;
		String sessionId = GlobalValue.sessionId;
		if(checkMemoryUserInfoIsEmp(employeeId,sessionId, companyId, shopId)){
			Map<String, String> userInfoMap = getUserInfo();
			companyId = userInfoMap.get("companyId");
			shopId = userInfoMap.get("shopId");
			employeeId = userInfoMap.get("employeeId");
			sessionId =  userInfoMap.get("sessionId");
		}
		netService.get_order_info(
				companyId, shopId,
				employeeId, sessionId,tradeNo, new BaseCallBack() {

					// Nothing is done here, so the progress bar shown by the update check stays
					// visible until this request ends.
					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						hiddenAllView();
						mRlLoadingError.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(BaseBean orderInfoBean, Object msg) {
						processOrder(orderInfoBean, expireTime);
					}
				});
	}

	/**
	 * Shows the order, takes its push time from the history and starts the countdown; a null
	 * result shows the error panel instead.
	 */
	private void processOrder(BaseBean orderInfoBean, String expireTime) {
		if (orderInfoBean != null) {
			// 成功
			hiddenAllView();
			mOrderDetailView.setVisibility(View.VISIBLE);

			OrderInfoBean bean = (OrderInfoBean) orderInfoBean;
			this.orderInfoBean = bean;
			mOrderDetailView.setOrderInfoData(bean);
			// 设置倒计时
			ArrayList<OrderInfoBean.OrderHistory> orderHistorys = this.orderInfoBean.content.order_history;
			OrderInfoBean.OrderHistory orderHistory = null;
			// The last history entry with operate_status 1 is used as the push time; without one
			// there is nothing to count down from, and the error view is shown.
			for (OrderInfoBean.OrderHistory history : orderHistorys) {
				if (OrderFlag.ORDER_STATUS_WAIT_SNATCH == history.operate_status) {
					orderHistory = history;
				}
			}
			if (orderHistory == null) {
				hiddenAllView();
				mRlLoadingError.setVisibility(View.VISIBLE);
				return;
			}

			// Converted from milliseconds to seconds, the unit the countdown is worked out in.
			long date = CommonUtil.str2Date(orderHistory.operate_time)
					.getTime() / 1000;

			setTitleCountDown(expireTime, date);

		} else {
			// 获取订单信息失败
			hiddenAllView();
			mRlLoadingError.setVisibility(View.VISIBLE);
		}
	}

	Runnable runnable = new Runnable() {
		public void run() {
			// Each tick decrements and then shows the count, and the check runs first. From 3 the
			// title shows 2, then 1, then 0, and on the next tick, with the count at 0, the
			// timeout text appears.
			if (orderInfoBean.content.countDownNumber <= 0) {
				/**
				 * 停止计时 并更改标题栏 更改按钮状态
				 */
				handler.removeCallbacks(this);
				titleBarManager.setMiddleTitleContent(UiUtil
						.getString(R.string.sorry_out_time));
				mOrderDetailView.setFooterViewClickable(false);
				mOrderDetailView.setFooterViewVisiable(false);
			} else {
				// 倒计时
				mOrderDetailView.setFooterViewClickable(true);
				mOrderDetailView.setFooterViewVisiable(true);
				orderInfoBean.content.countDownNumber--;
				String time = TimerUtil
						.secToTime(orderInfoBean.content.countDownNumber);
				titleBarManager.setMiddleTitleContent(time);
				// Reposts itself for one second later, which keeps the countdown going until the
				// count reaches zero or the callbacks are removed.
				handler.postDelayed(this, 1000);
			}
		}
	};
	/**
	 * 订单详情
	 */
	private OrderInfoBean orderInfoBean;

	/**
	 * 设置标题倒计时
	 * 
	 * @param expireTime
	 *            过期时间间隔
	 * @param pushDate
	 *            推送接收时间
	 */
	private void setTitleCountDown(final String expireTime, final long pushDate) {
		// 校准时间

		netService.get_server_time(new BaseCallBack() {
			@Override
			public void onSuccess(BaseBean bean, Object msg) {
				super.onSuccess(bean, msg);
				String serverTimeStr = (String) msg;

				if (!TextUtils.isEmpty(serverTimeStr)) {
					long serverTime = Long.parseLong(serverTimeStr);
					// Time left equals the allowed interval minus the seconds since the push. For
					// example, an interval of "300" with a server time 100 seconds after the push
					// gives 200. If more time has passed than the interval allows, the result is
					// negative and the first tick shows the timeout text at once.
					orderInfoBean.content.countDownNumber = Integer
							.parseInt(expireTime)
							- (int) (serverTime - pushDate);
					// Running it once shows the first tick; after that it keeps going by posting
					// itself to the Handler.
					runnable.run();
				} else {
					UiUtil.showToast("Server Time error");
					UiUtil.closeProgressDialog();
				}
			}

			@Override
			public void onStart() {
			}

		});

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Retrying starts again from the update check, not from the order fetch.
		case R.id.but_loading_error:
			processLogic();
			break;
		}
	}

	private void hiddenAllView() {
		mOrderDetailView.setVisibility(View.GONE);
		mPbLoading.setVisibility(View.GONE);
		mRlLoadingError.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		exitRushActivity();
	}

	@Override
	protected void onDestroy() {
		// Removes any pending tick so that the countdown stops with the activity.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	private void exitRushActivity() {
		mOrderDetailView.dismissPop();
		// Stops the countdown before leaving so that no tick updates this screen after it
		// finishes.
		handler.removeCallbacks(runnable);
		Intent intent = new Intent(getApplicationContext(),
				OrderListActivity3.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
}
