/*
 * Shows the details of one order. The title bar text is chosen from the order state passed in the
 * starting intent, then the order is fetched over the network with the user's ids and drawn in the
 * detail view. Each network callback first hides the progress bar, error panel and detail view
 * through hiddenAllView, then shows the one it needs. The error panel's button reruns
 * processLogic, which repeats both the title setup and the fetch. Leaving by the back arrow or the
 * back key opens the order list and finishes this screen.
 */
package com.dorsarex.mishistore.ui.activity;

import android.content.Intent;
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
import com.dorsarex.mishistore.network.BaseCallBack;
import com.dorsarex.mishistore.ui.widget.OrderDetailView2;
import com.dorsarex.mishistore.utils.UiUtil;

import java.util.Map;

public class OrderInfoActivity extends BaseActivity {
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
		// The @ViewInject fields are filled from the inflated layout, so this has to follow
		// setContentView; until then they are null.
		ViewUtils.inject(this);
	}

	private int orderState;

	@Override
	protected void processLogic() {
		// 初始化相关数据 比如标题
		Intent intent = getIntent();
		String tradeNo = intent.getStringExtra("trade_no");
		// Without the extra the state defaults to ORDER_STATUS_WAIT_SNATCH, which no case below
		// matches, so initTitleBar is not called for it.
		orderState = intent.getIntExtra("orderState", OrderFlag.ORDER_STATUS_WAIT_SNATCH);
		switch(orderState){
		case OrderFlag.ORDER_STATUS_WAIT_SNATCH_CANCEL:
			 initTitleBar(R.drawable.go_back, WdtApplication.order_status_snatched_cancel, 0); 
			 break;
		case OrderFlag.ORDER_STATUS_WAIT_SNATCH_TIMEOUT:
			 initTitleBar(R.drawable.go_back, WdtApplication.order_status_wait_snatch_timeout, 0); 
			 break;
 		case OrderFlag.ORDER_STATUS_SNATCHED:
			 initTitleBar(R.drawable.go_back, WdtApplication.order_status_snatched, 0); 
			 break;
		case OrderFlag.ORDER_STATUS_SNATCHED_CANCEL:
			 initTitleBar(R.drawable.go_back, WdtApplication.order_status_snatched_cancel, 0); 
			 break;
		case OrderFlag.ORDER_STATUS_GOOD_PREPARE:
			 initTitleBar(R.drawable.go_back, WdtApplication.order_status_good_prepare, 0); 
			 break;
		case OrderFlag.ORDER_STATUS_GOOD_DELIVERY:
			 initTitleBar(R.drawable.go_back, WdtApplication.order_status_good_delivery, 0); 
			 break;
		case OrderFlag.ORDER_STATUS_GOOD_SIGNED:
			 initTitleBar(R.drawable.go_back, WdtApplication.order_status_good_signed, 0); 
			 break;
		case OrderFlag.ORDER_STATUS_GOOD_SIGN_REJECT:
			 initTitleBar(R.drawable.go_back, WdtApplication.order_status_good_sign_reject, 0); 
			 break;
		case OrderFlag.ORDER_STATUS_SNATCHED_NO_OK_TIMEOUT:
			 initTitleBar(R.drawable.go_back, WdtApplication.order_status_snatched_no_ok_timeout, 0); 
			 break;
		}

		// 初始化数据
		initOrderInfoData(tradeNo);

	}

	private void initOrderInfoData(String tradeNo) {
		String companyId = GlobalValue.companyId;
		String shopId = GlobalValue.shopId;
		String employeeId = GlobalValue.employeeId;
		String sessionId = GlobalValue.sessionId;
		// When the check on the in-memory values passes, all four ids are replaced together from
		// the map returned by getUserInfo, read by the keys companyId, shopId, employeeId and
		// sessionId.
		if(checkMemoryUserInfoIsEmp(employeeId,sessionId, companyId, shopId)){
			Map<String, String> userInfoMap = getUserInfo();
			companyId = userInfoMap.get("companyId");
			shopId = userInfoMap.get("shopId");
			employeeId = userInfoMap.get("employeeId");
			sessionId =  userInfoMap.get("sessionId");
		}
		// onStart shows the progress bar; after that either onFailure shows the error panel or
		// onSuccess shows the detail view.
		netService.get_order_info(
				companyId, shopId,
				employeeId,sessionId, tradeNo, new BaseCallBack() {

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

					@Override
					public void onSuccess(BaseBean orderInfoBean, Object msg) {
						// A null bean only raises a toast; no view is changed, so the progress bar
						// shown in onStart stays visible.
						if (orderInfoBean == null) {
							UiUtil.showToast(R.string.no_order_info);
						} else {
							// 成功
							hiddenAllView();
							mOrderDetailView.setVisibility(View.VISIBLE);

							// The cast expects get_order_info to deliver an OrderInfoBean as its
							// result.
							mOrderDetailView.setOrderInfoData((OrderInfoBean) orderInfoBean);
						}
					}
				});

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.but_loading_error:
			// Retry rereads the intent, sets the title again and repeats the whole request.
			processLogic();
			break;
		}
	}

	@Override
	protected void onLeftClick(View v) {
		exitOrderInfoActivity();
	}

	/**
	 * Hides the three views that share the screen, so the caller can then show exactly one of
	 * them.
	 */
	private void hiddenAllView() {
		mOrderDetailView.setVisibility(View.GONE);
		mPbLoading.setVisibility(View.GONE);
		mRlLoadingError.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed() already finishes this activity; exitOrderInfoActivity then opens the
		// list and calls finish() again.
		super.onBackPressed();
		exitOrderInfoActivity();
	}

	private void exitOrderInfoActivity() {
		// Closes any popup the detail view has open before this activity goes away.
		mOrderDetailView.dismissPop();
		Intent intent = new Intent(getApplicationContext(),
				OrderListActivity3.class);
		startActivity(intent);
		finish();
		// Called after finish() so that the list slides in from the left as this screen leaves to
		// the right.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
}
