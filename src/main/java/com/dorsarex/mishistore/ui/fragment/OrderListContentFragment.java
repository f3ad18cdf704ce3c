/*
 * Shows one tab of a store's order list, for the order status passed in the fragment arguments or
 * for all orders, with pull-to-refresh and a retry button. Every load first fetches the server's
 * current time and starts a one-second tick that advances that time locally. Only after that does
 * it request the orders, so row countdowns are measured against server time instead of the device
 * clock. The adapter caches one row view per trade number and registers each waiting order's
 * countdown view in a shared map, which a second once-per-second Handler message decrements and
 * redraws. Tapping an order stops both timers, opens the grab or detail screen and finishes the
 * host activity.
 */
package com.dorsarex.mishistore.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dorsarex.mishistore.Constant.OrderFlag;
import com.dorsarex.mishistore.GlobalValue;
import com.dorsarex.mishistore.R;
import com.dorsarex.mishistore.WdtApplication;
import com.dorsarex.mishistore.domain.BaseBean;
import com.dorsarex.mishistore.domain.OrderListBean;
import com.dorsarex.mishistore.domain.OrderListCountDownBean;
import com.dorsarex.mishistore.network.BaseCallBack;
import com.dorsarex.mishistore.ui.activity.OrderInfoActivity;
import com.dorsarex.mishistore.ui.activity.OrderListActivity3;
import com.dorsarex.mishistore.ui.activity.RushActivity;
import com.dorsarex.mishistore.ui.manager.TitleBarManager;
import com.dorsarex.mishistore.utils.CommonUtil;
import com.dorsarex.mishistore.utils.SharePrefUtil;
import com.dorsarex.mishistore.utils.TimerUtil;
import com.dorsarex.mishistore.utils.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own row-click, pull-to-refresh and retry-button listener, so all three paths
 * come back into this class.
 */
public class OrderListContentFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener {
	
	/**
	 * Bundle key for the trade number, used in the extras for both target activities.
	 */
	private static final String TRADE_NO = "trade_no";
	private static final String EXPIRE_TIME_INTERVAL = "expire_time_interval";
	/**
	 * The Handler message code that drives the row countdowns; it is separate from the clock
	 * runnable on the same Handler, so removeMessages(COUNTDOWNMSG) leaves the clock running.
	 */
	private static final int COUNTDOWNMSG = 1;
	
	@ViewInject(R.id.pull_refresh_list)
	private PullToRefreshListView mPullToRefreshListView;
	@ViewInject(R.id.pb_loading)
	private ProgressBar mPbLoading;
	@ViewInject(R.id.rl_loading_error)
	private RelativeLayout mRlLoadingError;
	@ViewInject(R.id.but_loading_error)
	private Button mButLoadingError;
	private TitleBarManager mTitleBarManager;
	private ListView mOrderListView;
	/**
	 * Used both as the argument key read in initData and as the status extra sent to the detail
	 * screen.
	 */
	private static final String ORDERSTATE = "orderState";
	private int orderState;
	private ArrayList<OrderListBean.Order> orderList;
	/**
	 * 服务器当前时间(时间戳)
	 */
	private long mServerTime = 0;
	/**
	 * 有倒计时的订单集合
	 */
	private Map<String, OrderListCountDownBean> mCountDownOrderMap = new HashMap<String, OrderListCountDownBean>();
	/**
	 * 系统时间线程，每秒触发一次
	 */
	Runnable runnable = new Runnable(){
		@Override
		public void run() {
			// Advances the server clock by one; the value is in seconds, since getView subtracts
			// an update time converted from milliseconds by dividing by 1000.
			mServerTime ++;
			// Reposts itself, so only one chain may exist at a time; getServerTime removes any
			// earlier chain before starting a new one.
			handler.postDelayed(this, 1000);
		}
	};

	/**
	 * 存放初始化过的订单条目的Map，如果已含有，则直接取出，减少new的次数
	 */
	private HashMap<String, View> mOrderContentViewMap = new HashMap<String, View>();

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(context, R.layout.orderlist_content, null);
		// Fills the @ViewInject fields from the inflated layout; they are null until this runs.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

		// getInt returns 0 when the key is absent, so the caller must put the status into the
		// arguments.
		orderState = getArguments().getInt(ORDERSTATE);
		
		// The host must be OrderListActivity3; any other activity makes this cast throw.
		mTitleBarManager = ((OrderListActivity3)getActivity()).getmTitleBarManager();
		setTitle(orderState);
		mButLoadingError.setOnClickListener(this);
		
		// Every load, refresh and retry begins here, never with the order request.
		getServerTime();
	}
	
	/**
	 * 获取服务器当前时间
	 */
	private void getServerTime() {
		netService.get_server_time(new BaseCallBack() {

			@Override
			public void onSuccess(BaseBean bean, Object msg) {
				String serverTimeStr = (String)msg;
				if (!TextUtils.isEmpty(serverTimeStr)) {
					// Drops the previous tick chain so that a refresh does not leave two chains,
					// which would advance the clock two seconds per second.
					handler.removeCallbacks(runnable);
					mServerTime = Long.parseLong(serverTimeStr);
					// Calling run directly adds one at once and schedules the next tick; a reply
					// of "1000" therefore sets the clock to 1001 straight away.
					runnable.run();
					// Orders load only once the clock is set, so getView sees a non-zero
					// mServerTime and can register countdowns.
					loadDataFromNet();
				}else {
					// An empty time reply is treated like a failure and ends on the error view.
					UiUtil.showToast(R.string.service_error);
					UiUtil.closeProgressDialog();
					hiddenAllView();
					mRlLoadingError.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onStart() {
				hiddenAllView();
				mPbLoading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				hiddenAllView();
				mRlLoadingError.setVisibility(View.VISIBLE);
			}
		});
	}

	private void loadDataFromNet() {
		String companyId = GlobalValue.companyId;
		String shopId = GlobalValue.shopId;
		String employeeId = GlobalValue.employeeId;
		String sessionId = GlobalValue.sessionId;
		// If any one of the four in-memory values is empty, all four are replaced with the stored
		// copies from getUserInfo.
		if (checkMemoryUserInfoIsEmp(employeeId, sessionId, companyId, shopId)) {
			Map<String, String> userInfoMap = getUserInfo();
			companyId = userInfoMap.get("companyId");
			shopId = userInfoMap.get("shopId");
			employeeId = userInfoMap.get("employeeId");
			sessionId = userInfoMap.get("sessionId");
		}

		// The all-orders request uses the overload without a status; its onStart does nothing, so
		// the spinner shown by getServerTime's onStart stays visible.
		if (orderState == OrderFlag.ORDER_STATUS_ALL) {
			netService.get_order_list(companyId, shopId, employeeId, sessionId,
					new BaseCallBack() {

						@Override
						public void onSuccess(BaseBean bean, Object msg) {
							// Ends the pull indicator on every success, whether the load came from
							// the first open, a refresh or a retry.
							if (mPullToRefreshListView != null) {
								mPullToRefreshListView.onRefreshComplete();
							}
							processData((OrderListBean) bean);
						}

						@Override
						public void onStart() {

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							hiddenAllView();
							mRlLoadingError.setVisibility(View.VISIBLE);
						}

					});
		}else {
		netService.get_order_list(companyId, shopId, employeeId, sessionId,
				orderState, new BaseCallBack() {

					@Override
					public void onSuccess(BaseBean bean, Object msg) {
						if (mPullToRefreshListView != null) {
							mPullToRefreshListView.onRefreshComplete();
						}
						processData((OrderListBean) bean);
					}

					@Override
					public void onStart() {
						hiddenAllView();
						mPbLoading.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						hiddenAllView();
						mRlLoadingError.setVisibility(View.VISIBLE);
					}

				});
		}
	}

	/**
	 * Callers hide all three views and then show exactly one of them.
	 */
	private void hiddenAllView() {
		mPullToRefreshListView.setVisibility(View.GONE);
		mPbLoading.setVisibility(View.GONE);
		mRlLoadingError.setVisibility(View.GONE);
	}

	private void processData(OrderListBean orderListBean) {
		// A null bean leaves the screen in whatever state it was, usually the spinner.
		if (orderListBean != null) {
			hiddenAllView();
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			orderList = orderListBean.content;
			mOrderListView = mPullToRefreshListView.getRefreshableView();
			// A new adapter is built on every load, and its constructor resets the countdown map
			// and the tick; the cached row views in mOrderContentViewMap are kept across loads.
			OrderListAdapter mAdapter = new OrderListAdapter(orderList, context);
			mOrderListView.setAdapter(mAdapter);
			mOrderListView.setOnItemClickListener(this);
			mPullToRefreshListView.setOnRefreshListener(this);
		}
	}
	
	/**
	 * Shows the orders, or one placeholder row when there are none, and registers waiting orders
	 * for the countdown.
	 */
	private class OrderListAdapter extends BaseAdapter{
		
		private List<OrderListBean.Order> content = null;
		
		public OrderListAdapter(List<OrderListBean.Order> content, Context context) {
			super();
			this.content = content;
			// Clears old registrations so that the new rows register again, recalculated from the
			// fresh update times.
			mCountDownOrderMap.clear();
			handler.removeMessages(COUNTDOWNMSG);
			if (!handler.hasMessages(COUNTDOWNMSG)) {
				Message message = Message.obtain();
				message.what = COUNTDOWNMSG;
				// Starts the countdown at once; handleMessage only reposts while some registered
				// order still has time left.
				handler.sendMessage(message);
			}
		}

		@Override
		public Object getItem(int position) {
			return content.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			int count = 0;
			if (content == null || content.size() <= 0) {
				// An empty or null list still reports one row, so the no-order placeholder can be
				// shown.
				count = 1;
			} else {
				count = content.size();
			}
			return count;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			View view = null;

			if (content == null || content.size() <= 0) {
				view = View.inflate(UiUtil.getContext(), R.layout.orderlist_no_order,
						null);
			} else {
				final OrderListBean.Order order = content.get(position);
				ViewHolder viewHolder = null;
				// Rows are cached by trade number instead of reusing the convertView, so a
				// countdown view kept in the map stays tied to its own order while the list
				// scrolls.
				if (mOrderContentViewMap.containsKey(order.trade_no)) {
					view = mOrderContentViewMap.get(order.trade_no);
					viewHolder = (ViewHolder) view.getTag();
				} else {
					viewHolder = new ViewHolder();
					view = View.inflate(context,
							R.layout.orderlist_content_item, null);
					viewHolder.tv_order_id = (TextView) view.findViewById(R.id.tv_order_id);
					viewHolder.tv_order_money = (TextView) view.findViewById(R.id.tv_order_money);
					viewHolder.tv_order_state = (TextView) view.findViewById(R.id.tv_order_state);
					viewHolder.tv_order_countdown = (TextView) view.findViewById(R.id.tv_order_countdown);
					viewHolder.tv_order_distance = (TextView) view.findViewById(R.id.tv_order_distance);
					viewHolder.tv_order_time = (TextView) view.findViewById(R.id.tv_order_time);
					view.setTag(viewHolder);
					mOrderContentViewMap.put(order.trade_no, view);
				}
				// Statuses not listed here keep whatever background the cached view had before. Only
				// a waiting order shows a countdown; a cached row of any other status drops its old one.
				if (order.cur_status != OrderFlag.ORDER_STATUS_WAIT_SNATCH) {
					viewHolder.tv_order_countdown.setText("");
				}
				switch (order.cur_status) {
				case OrderFlag.ORDER_STATUS_WAIT_SNATCH:// 等待抢单（有抢单过期时间）
					viewHolder.tv_order_state.setBackgroundResource(R.drawable.order_status_red);
					// 收集有倒计时的订单
					if (mServerTime != 0&&!mCountDownOrderMap.containsKey(order.trade_no)) {
						OrderListCountDownBean orderListCountDownBean = new OrderListCountDownBean();
						orderListCountDownBean.countDownTextView = viewHolder.tv_order_countdown;
						long pashTime = CommonUtil.str2Date(order.update_time).getTime() / 1000;
						// Remaining seconds are the maximum wait minus the time since the last
						// update; for example, a maximum of 600, server time 1000 and update time
						// 900 give 500.
						orderListCountDownBean.currentCountDownTime = order.order_max_wait_snatch_time - (int)(mServerTime - pashTime);
						mCountDownOrderMap.put(order.trade_no,orderListCountDownBean);
					}
					break;
				case OrderFlag.ORDER_STATUS_SNATCHED:// 已抢单
				case OrderFlag.ORDER_STATUS_GOOD_PREPARE:// 备货中
				case OrderFlag.ORDER_STATUS_GOOD_DELIVERY:// 配送中
					viewHolder.tv_order_state.setBackgroundResource(R.drawable.order_status_yellow);
					break;
				case OrderFlag.ORDER_STATUS_WAIT_SNATCH_CANCEL:// 抢单取消
				case OrderFlag.ORDER_STATUS_WAIT_SNATCH_TIMEOUT:// 未抢单超时
				case OrderFlag.ORDER_STATUS_SNATCHED_CANCEL:// 已抢单取消
				case OrderFlag.ORDER_STATUS_GOOD_SIGNED:// 已签收
				case OrderFlag.ORDER_STATUS_GOOD_SIGN_REJECT:// 已签收拒收
				case OrderFlag.ORDER_STATUS_SNATCHED_NO_OK_TIMEOUT:// 已抢单超时未确认
					viewHolder.tv_order_state.setBackgroundResource(R.drawable.order_status_grey);
					break;
				}
				viewHolder.tv_order_id.setText(UiUtil.getString(R.string.orderlist_orderid)+ order.trade_no);
				// Parsing removes trailing zeros, so "12.50" is shown as 12.5.
				viewHolder.tv_order_money.setText(UiUtil.getString(R.string.orderlist_total_money)+ Float.parseFloat(order.total_money));
				viewHolder.tv_order_state.setText(order.getCurStatus());
				viewHolder.tv_order_time.setText(UiUtil.getString(R.string.orderlist_time)+ order.update_time);
				viewHolder.tv_order_distance.setText(UiUtil.getString(R.string.orderlist_distance)+ CommonUtil.formatDistance(order.distance));
			}
			return view;
		}

		@Override
		public boolean isEnabled(int position) {
			// The placeholder row is not clickable, so onItemClick only receives real orders.
			if (content == null || content.size() <= 0) {
				return false;
			}
			return super.isEnabled(position);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The last-updated label uses the device clock, not the server time.
		String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | 
				 DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// A pull repeats the whole sequence: fetch the server time, restart the clock, then reload
		// the list.
		getServerTime();
	}


	/**
	 * Reads the stored string as underscore-separated employee, session, company and shop ids in
	 * that order; with nothing stored the map is empty and every lookup returns null.
	 */
	public Map<String, String> getUserInfo() {
		Map<String, String> result = new HashMap<String, String>();
		String userInfoStr = SharePrefUtil.getString(UiUtil.getContext(),
				"userInfo", null);
		if (!TextUtils.isEmpty(userInfoStr)) {
			String[] userInfos = userInfoStr.split("_");
			result.put("employeeId", userInfos[0]);
			result.put("sessionId", userInfos[1]);
			result.put("companyId", userInfos[2]);
			result.put("shopId", userInfos[3]);
		}
		return result;
	}

	/**
	 * Returns true as soon as any one of the four values is null or empty.
	 */
	public boolean checkMemoryUserInfoIsEmp(String employeeId,
			String sessionId, String companyId, String shopId) {
		boolean flag = false;
		if (TextUtils.isEmpty(employeeId)) {
			flag = true;
		}
		if (TextUtils.isEmpty(sessionId)) {
			flag = true;
		}
		if (TextUtils.isEmpty(companyId)) {
			flag = true;
		}
		if (TextUtils.isEmpty(shopId)) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 根据订单状态码设置标题内容
	 * @param orderState
	 */
	private void setTitle(int orderState) {
		// An unknown status leaves the title as it was.
		switch (orderState) {
		case OrderFlag.ORDER_STATUS_WAIT_SNATCH:
			mTitleBarManager.setMiddleTitleContent(WdtApplication.order_status_wait_snatch);
			break;
		case OrderFlag.ORDER_STATUS_WAIT_SNATCH_CANCEL:
			mTitleBarManager.setMiddleTitleContent(WdtApplication.order_status_wait_snatch_cancel);
			break;
		case OrderFlag.ORDER_STATUS_WAIT_SNATCH_TIMEOUT:
			mTitleBarManager.setMiddleTitleContent(WdtApplication.order_status_wait_snatch_timeout);
			break;
		case OrderFlag.ORDER_STATUS_SNATCHED:
			mTitleBarManager.setMiddleTitleContent(WdtApplication.order_status_snatched);
			break;
		case OrderFlag.ORDER_STATUS_SNATCHED_CANCEL:
			mTitleBarManager.setMiddleTitleContent(WdtApplication.order_status_snatched_cancel);
			break;
		case OrderFlag.ORDER_STATUS_GOOD_PREPARE:
			mTitleBarManager.setMiddleTitleContent(WdtApplication.order_status_good_prepare);
			break;
		case OrderFlag.ORDER_STATUS_GOOD_DELIVERY:
			mTitleBarManager.setMiddleTitleContent(WdtApplication.order_status_good_delivery);
			break;
		case OrderFlag.ORDER_STATUS_GOOD_SIGNED:
			mTitleBarManager.setMiddleTitleContent(WdtApplication.order_status_good_signed);
			break;
		case OrderFlag.ORDER_STATUS_GOOD_SIGN_REJECT:
			mTitleBarManager.setMiddleTitleContent(WdtApplication.order_status_good_sign_reject);
			break;
		case OrderFlag.ORDER_STATUS_SNATCHED_NO_OK_TIMEOUT:
			mTitleBarManager.setMiddleTitleContent(WdtApplication.order_status_snatched_no_ok_timeout);
			break;
		case OrderFlag.ORDER_STATUS_ALL:
			mTitleBarManager.setMiddleTitleContent(WdtApplication.order_status_all);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list position is one higher than the index in orderList; position 1 maps to the
		// first order.
		int curStatus = orderList.get(position-1).cur_status;
		String tradeNo = orderList.get(position-1).trade_no;
		int order_max_wait_snatch_time = orderList.get(position-1).order_max_wait_snatch_time;
		// A waiting order opens the grab screen with its maximum wait in seconds, passed as a
		// string.
		if (curStatus == OrderFlag.ORDER_STATUS_WAIT_SNATCH) {
			Intent i = new Intent(context,RushActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(TRADE_NO, tradeNo);
			bundle.putString(EXPIRE_TIME_INTERVAL, String.valueOf(order_max_wait_snatch_time));
			i.putExtras(bundle);
			context.startActivity(i);
			// Stops the server-time tick and the row countdowns before this screen finishes.
			stopCountDown();
			getActivity().finish();
		}else {
			// Any other status opens the detail screen with the trade number and the status.
			Intent intent = new Intent(context, OrderInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(TRADE_NO, tradeNo);
			bundle.putInt(ORDERSTATE, curStatus);
			intent.putExtras(bundle);
			context.startActivity(intent);
			stopCountDown();
			getActivity().finish();
		}
	}
	
	/**
	 * Stored as each cached row's tag, so a row taken from the cache gets its text views back
	 * without new lookups.
	 */
	private class ViewHolder{
		TextView tv_order_id;
		TextView tv_order_money;
		TextView tv_order_state;
		TextView tv_order_countdown;
		TextView tv_order_distance;
		TextView tv_order_time;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.but_loading_error:
			// Retry starts again from the server time, the same as a pull-to-refresh.
			getServerTime();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs on the thread that created the fragment and carries both the clock runnable and the
	 * COUNTDOWNMSG ticks.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COUNTDOWNMSG:
				boolean canCountDown = false;
				Iterator iter = mCountDownOrderMap.entrySet().iterator();
				OrderListCountDownBean orderListCountDownBean = null;
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					orderListCountDownBean = mCountDownOrderMap.get(entry.getKey());
					int miao = orderListCountDownBean.currentCountDownTime;
					// An expired entry shows the timeout text and is not decremented, so it keeps
					// that text on later ticks.
					if (miao < 1) {
						orderListCountDownBean.countDownTextView.setText("订单超时");
					}else {
						canCountDown = true;
						// Decrements before drawing, so an entry with 3 seconds left shows 2 on
						// this tick and shows the timeout text two ticks later.
						mCountDownOrderMap.get(entry.getKey()).currentCountDownTime --;
						miao = orderListCountDownBean.currentCountDownTime;
						orderListCountDownBean.countDownTextView.setText(TimerUtil.secToTime(miao));
						mCountDownOrderMap.put((String)entry.getKey(), orderListCountDownBean);
					}
				}
				// Reposts only while at least one entry is still above zero; with an empty map or
				// all entries expired, the ticking stops until the next adapter is built.
				if (canCountDown) {
					Message message = Message.obtain();
					message.what = COUNTDOWNMSG;
					handler.sendMessageDelayed(message, 1000);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 停止订单倒计时
	 */
	private void stopCountDown() {
		// Cancels both the clock chain and any pending countdown tick, since both are queued on
		// the same Handler.
		handler.removeCallbacks(runnable);
		handler.removeMessages(COUNTDOWNMSG);
	}

	@Override
	public void onDestroy() {
		// Stops both timers before the fragment goes away, so that no queued tick updates its
		// views afterwards.
		stopCountDown();
		super.onDestroy();
	}

}
