/*
 * Shows one order's detail screen and lets the merchant move the order to its next status.
 * setOrderInfoData sets the footer buttons from the current status, fills a header and a goods
 * list, and listens for a right swipe. A footer button opens a confirm or reason dialog. The
 * dialog's sure button carries a SparseArray tag with the order, target status, description and
 * dialog, which onClick reads back to call changeOrderStatus. A successful update, like a right
 * swipe, closes the order history popup and returns to the order list activity.
 */
package com.dorsarex.mishistore.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.dorsarex.mishistore.Constant.OrderFlag;
import com.dorsarex.mishistore.GlobalValue;
import com.dorsarex.mishistore.R;
import com.dorsarex.mishistore.WdtApplication;
import com.dorsarex.mishistore.domain.BaseBean;
import com.dorsarex.mishistore.domain.OrderInfoBean;
import com.dorsarex.mishistore.network.NetService;
import com.dorsarex.mishistore.ui.activity.OrderInfoActivity;
import com.dorsarex.mishistore.ui.activity.OrderListActivity3;
import com.dorsarex.mishistore.ui.activity.RushActivity;
import com.dorsarex.mishistore.ui.adapter.CustomerBaseAdapter;
import com.dorsarex.mishistore.utils.CommonUtil;
import com.dorsarex.mishistore.utils.Factory;
import com.dorsarex.mishistore.utils.SharePrefUtil;
import com.dorsarex.mishistore.utils.UiUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for the footer buttons, header views and dialog buttons, dispatching
 * on view id, and as the touch listener of the goods list for the back swipe.
 */
public class OrderDetailView2 extends FrameLayout implements View.OnTouchListener,
		View.OnClickListener {
	private View mFooterView;
	private ListView mOrderListView;
	private Button mLeftButton;
	private Button mRightButton;
	/**
	 * Replaced each time a dialog is shown, so onClick always reads the tag of the most recently
	 * built dialog's buttons.
	 */
	private Button dialogSure;
	private Button dialogCancle;
	/**
	 * Created on the first history click and reused afterwards; dismissPop closes it before the
	 * activity is left.
	 */
	private PopupWindow popupWindow;
	/**
	 * Touch-down coordinates kept until the matching ACTION_UP, where the swipe distance is
	 * measured from them.
	 */
	private int mStartX;
	private int mStartY;

	/**
	 * The other two constructors delegate here, so initView runs once however the view is created.
	 */
	public OrderDetailView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public OrderDetailView2(Context context) {
		this(context, null);
	}

	public OrderDetailView2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Builds the two fixed children: a ListView filling the frame and a footer button bar. The
	 * footer is added after the list, so it is drawn on top of the list's bottom edge.
	 */
	private void initView() {
		setBackgroundResource(R.color.base_activity_bg);
		mOrderListView = new ListView(getContext());
		mOrderListView.setDividerHeight(0);
		mOrderListView.setDrawingCacheBackgroundColor(0);
		LayoutParams listViewParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		addView(mOrderListView, listViewParams);
		//底部文本视图
		mFooterView = View.inflate(getContext(),
				R.layout.order_detail_footer, null);
		// Gravity.BOTTOM with WRAP_CONTENT height pins the footer to the bottom of the frame at
		// its own height.
		LayoutParams footerParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.BOTTOM);
		mLeftButton = (Button) mFooterView.findViewById(R.id.but_left);
		mRightButton = (Button) mFooterView.findViewById(R.id.but_right);
		addView(mFooterView, footerParams);
	}

	/**
	 * 订单状态: 1：抢单待接单, 3: 预接单超时(抢单超时),* 2: 放弃接单， 4: 商家已接单, 5: 商家已拒单, 6: 商家配货中， 8: 配送中, 9:
	 * 正常签收, 10:异常签收, 12: 确认接单超时
	 * */
    private static final int DIALOG_PARAMS_ORDERINFOBEAN= 1;
    /**
     * Together with the key above, these index the SparseArray stored as the sure button's tag;
     * onClick reads values back with the same keys and casts them to the types put in by the
     * dialog builders.
     */
    private static final int DIALOG_PARAMS_WILLCHANGESTATUS = 2;
    private static final int DIALOG_PARAMS_DESCRIPTION = 3;
    private static final int DIALOG_PARAMS_DIALOG = 4;
    private static final int DIALOG_VIEW = 5;

	/**
	 * A null order is ignored, leaving whatever was shown before.
	 */
	public void setOrderInfoData(OrderInfoBean data) {
		if(data!=null){
			setViewData(data);
		}
	}

	/**
	 * Footer first, then the header is added before setAdapter. Older Android versions require
	 * header views to be added before an adapter is set.
	 */
	private void setViewData(OrderInfoBean mData) {
		setFootViewProcess(mData);
		GoogsListAdapter adapter = new GoogsListAdapter(mData.content.goods,
				getContext());
		addListViewHeader(mData);
		mOrderListView.setAdapter(adapter);
		mOrderListView.setOnTouchListener(this);
	}

	/**
	 * Picks button labels and footer visibility from the order's current status. Statuses not
	 * listed leave the footer as it was. Both buttons get the whole bean as tag, which
	 * onLeftButtonClick and onRightButtonClick later read to decide the target status.
	 */
	private void setFootViewProcess(OrderInfoBean mData) {
		OrderInfoBean.OrderInfo orderInfo = mData.content;
		
		switch (orderInfo.cur_status) {
		case OrderFlag.ORDER_STATUS_WAIT_SNATCH:// 抢单
			// The grab-order labels are set, but the footer is hidden and its buttons made
			// non-clickable in this status.
			setFootViewButtonText(
					UiUtil.getString(R.string.orderdetail_snatch),
					UiUtil.getString(R.string.orderdetail_cancel_snatch));
			setFooterViewVisiable(false);
			setFooterViewClickable(false);
			break;
		case OrderFlag.ORDER_STATUS_WAIT_SNATCH_CANCEL:// 已放弃
		case OrderFlag.ORDER_STATUS_WAIT_SNATCH_TIMEOUT: // 抢单超时
		case OrderFlag.ORDER_STATUS_SNATCHED_CANCEL:// 商家拒绝
		case OrderFlag.ORDER_STATUS_GOOD_SIGNED:// 正常签收
		case OrderFlag.ORDER_STATUS_GOOD_SIGN_REJECT:// 异常签收
			setFooterViewVisiable(false);
			break;
		case OrderFlag.ORDER_STATUS_SNATCHED:// 商家已接单
			setFootViewButtonText(
					UiUtil.getString(R.string.orderdetail_good_prepare),
					UiUtil.getString(R.string.orderdetail_cancle));
			setFooterViewVisiable(true);
			break;
		case OrderFlag.ORDER_STATUS_GOOD_PREPARE:// 商品配货
			setFootViewButtonText(
					UiUtil.getString(R.string.orderdetail_good_delivery),
					UiUtil.getString(R.string.orderdetail_cancle));
			setFooterViewVisiable(true);
			break;
		case OrderFlag.ORDER_STATUS_GOOD_DELIVERY:// 商品配送
			setFootViewButtonText(
					UiUtil.getString(R.string.orderdetail_good_signed),
					UiUtil.getString(R.string.orderdetail_good_sign_reject));
			setFooterViewVisiable(true);
			break;
		default:
			break;
		}
		mLeftButton.setTag(mData);
		mRightButton.setTag(mData);
		mLeftButton.setOnClickListener(this);
		mRightButton.setOnClickListener(this);
	}

	/**
	 * Focusable and clickable are switched together so a disabled button can neither be tapped nor
	 * take key focus.
	 */
	public void setFooterViewClickable(boolean clickable) {
		mLeftButton.setFocusable(clickable);
		mLeftButton.setClickable(clickable);
		mRightButton.setFocusable(clickable);
		mRightButton.setClickable(clickable);
	}

	/**
	 * Only switches between VISIBLE and GONE. A footer that is INVISIBLE stays that way in both
	 * directions.
	 */
	public void setFooterViewVisiable(boolean visiable) {
		if (visiable) {
			if (mFooterView.getVisibility() == GONE){
				mFooterView.setVisibility(VISIBLE);
			}
		} else {
			if (mFooterView.getVisibility() == VISIBLE){
				mFooterView.setVisibility(GONE);
			}
		}
	}

	/**
	 * If either label is empty, neither button is changed, so the two labels are always updated as
	 * a pair.
	 */
	public void setFootViewButtonText(String leftTv, String rightTv) {
		if (TextUtils.isEmpty(leftTv) || TextUtils.isEmpty(rightTv)) {
			return;
		}
		mLeftButton.setText(leftTv);
		mRightButton.setText(rightTv);
	}

	/**
	 * Inflates a new header for the given order. The phone view's tag holds the raw mobile string
	 * for dialing. The map and history views hold the whole bean, which onClick reads back.
	 */
	private void addListViewHeader(OrderInfoBean mData) {
		View headerView = View.inflate(getContext(),
				R.layout.order_detail_header, null);
		TextView orderAddressView = (TextView) headerView
				.findViewById(R.id.tv_order_address);
		TextView orderPriceView = (TextView) headerView
				.findViewById(R.id.tv_order_price);
		TextView orderDistanceView = (TextView) headerView
				.findViewById(R.id.tv_order_distance);
		TextView orderCutomerView = (TextView) headerView
				.findViewById(R.id.tv_order_cutomer);
		TextView orderPhoneView = (TextView) headerView
				.findViewById(R.id.tv_order_phone);
		ImageView orderMapView = (ImageView) headerView
				.findViewById(R.id.iv_order_map);
		TextView orderHistoryView = (TextView) headerView
				.findViewById(R.id.tv_order_history);
		orderAddressView.setText(mData.content.adr);
		// total_money must parse as a float or Float.parseFloat throws NumberFormatException. For
		// example "12.50" is shown after the label as "12.5".
		orderPriceView
				.setText(UiUtil.getString(R.string.orderlist_total_money)
						+ Float.parseFloat(mData.content.total_money));
		orderDistanceView
				.setText(UiUtil.getString(R.string.orderdetail_distance)
						+ CommonUtil.formatDistance(mData.content.distance));
		orderCutomerView.setText(UiUtil
				.getString(R.string.orderdetail_name) + mData.content.customer_name);
		orderPhoneView
				.setText(UiUtil.getString(R.string.orderdetail_phone) + mData.content.mobile);
		orderPhoneView.setTag(mData.content.mobile);
		orderPhoneView.setOnClickListener(this);
		orderMapView.setTag(mData);
		orderHistoryView.setTag(mData);
		orderMapView.setOnClickListener(this);
		orderHistoryView.setOnClickListener(this);
		// Passing false for selectable keeps the header from reacting to list item clicks.
		mOrderListView.addHeaderView(headerView,null,false
				);
	}

	/**
	 * Detects a right swipe on the goods list as a back gesture. For example, down at (100, 300)
	 * and up at (280, 350) gives dX = 180 > 150 and |dY| = 50 < 120, so the activity is finished.
	 * A leftward or steep swipe is ignored.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = (int) event.getY();
			mStartX = (int) event.getX();
			break;
		case MotionEvent.ACTION_UP:
			// 向右滑动返回订单列表
			int endX = (int) event.getX();
			int endY = (int) event.getY();
			int dX = endX - mStartX;
			int dY = endY - mStartY;
			int absYResult = Math.abs(dY);
			if (dX > 150 && absYResult < 120) {
				finishCurrentActivity();
			}
			break;

		default:
			break;
		}

		// Returning false leaves the event unconsumed, so the ListView still scrolls normally.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.but_dialog_sure:
			// The tag was set by showCancleWarn or showChangeStatusWarn; the stored status must be
			// an Integer or the unboxing cast fails.
			SparseArray<Object> sparseArray = (SparseArray)dialogSure.getTag();
			OrderInfoBean orderInfoBean = (OrderInfoBean)sparseArray.get(DIALOG_PARAMS_ORDERINFOBEAN);
			int willChangeStatus = (Integer)sparseArray.get(DIALOG_PARAMS_WILLCHANGESTATUS);
			String description =(String) sparseArray.get(DIALOG_PARAMS_DESCRIPTION);
			AlertDialog dialog =(AlertDialog) sparseArray.get(DIALOG_PARAMS_DIALOG);
			View dialogView =(View) sparseArray.get(DIALOG_VIEW);
			// For a rejected sign-off, the reason comes from the dialog: the typed text when the
			// "other" option is checked, otherwise the checked radio button's label.
			if (willChangeStatus == OrderFlag.ORDER_STATUS_GOOD_SIGN_REJECT) {
				if (mCurrentCheckedId == R.id.rg_orderdetail_other) {
					description = mOtherDesriptionTextView.getText().toString();
				} else {
					RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.rg_orderdetail_radioGroup);
					RadioButton radioButton = (RadioButton) radioGroup
							.findViewById(mCurrentCheckedId);
					description = radioButton.getText().toString();
				}
				// An empty reason only shows a toast and returns, so the dialog stays open for
				// another try.
				if (TextUtils.isEmpty(description)) {
					UiUtil.showToast(R.string.orderdetail_reason_isnotnull);
					return;
				}
				changeOrderStatus(orderInfoBean, willChangeStatus,description);
				cancleDialog(dialog);
			} else {
				// Other transitions send the description stored in the tag, which the two footer
				// button handlers pass as an empty string.
				changeOrderStatus(orderInfoBean, willChangeStatus,description);
				cancleDialog(dialog);
			}
			break;
		case R.id.but_dialog_cancle:
			// The cancel button's tag is the dialog itself, set when the dialog was built.
			cancleDialog((AlertDialog) dialogCancle.getTag());
			break;
		case R.id.but_left:
			onLeftButtonClick((OrderInfoBean) v.getTag());
			break;
		case R.id.but_right:
			onRightButtonClick((OrderInfoBean) v.getTag());
			break;
		case R.id.iv_order_map: // 地图按钮
			goToMap((OrderInfoBean) v.getTag());
			break;
		// The dial intent is started only when the hosting context is an OrderInfoActivity or a
		// RushActivity; in any other host the tap does nothing.
		case R.id.tv_order_phone: // 拨打电话
			String strMobile = (String) v.getTag();
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ strMobile));
			if (getContext() instanceof OrderInfoActivity) {
				getContext().startActivity(intent);
			} else if (getContext() instanceof RushActivity) {
				getContext().startActivity(intent);
			}
			break;
		case R.id.tv_order_history: // 订单历史
			showOrderHistory(v, (OrderInfoBean) v.getTag());
			break;
		}
	}

	/**
	 * Cancels only a showing dialog, so a second click on an already closed dialog does nothing.
	 */
	private void cancleDialog(AlertDialog dialog) {
		if (dialog.isShowing()) {
			dialog.cancel();
		}
	}

	/**
	 * Left button confirms the forward step. Grab becomes accepted, accepted becomes preparing,
	 * preparing becomes delivering, and delivering becomes signed, each after a confirm dialog
	 * with an empty description.
	 */
	public void onLeftButtonClick(OrderInfoBean orderInfo) {

		switch (orderInfo.content.cur_status) {
		case OrderFlag.ORDER_STATUS_WAIT_SNATCH:// 抢单
			showChangeStatusWarn(UiUtil.getString(R.string.rush_order), UiUtil
					.getString(R.string.orderdetail_sureto_rushorder),
					orderInfo, OrderFlag.ORDER_STATUS_SNATCHED,"");
			break;
		case OrderFlag.ORDER_STATUS_SNATCHED:// 商家接单
			showChangeStatusWarn(UiUtil
					.getString(R.string.orderdetail_good_prepare), UiUtil
					.getString(R.string.orderdetail_sureto_good_prepare),
					orderInfo, OrderFlag.ORDER_STATUS_GOOD_PREPARE,"");
			break;
		case OrderFlag.ORDER_STATUS_GOOD_PREPARE:// 商品配货
			showChangeStatusWarn(UiUtil
					.getString(R.string.orderdetail_good_delivery), UiUtil
					.getString(R.string.orderdetail_sureto_good_delivery),
					orderInfo, OrderFlag.ORDER_STATUS_GOOD_DELIVERY,"");
			break;
		case OrderFlag.ORDER_STATUS_GOOD_DELIVERY:// 商品配送
			showChangeStatusWarn(UiUtil
					.getString(R.string.orderdetail_good_signed), UiUtil
					.getString(R.string.orderdetail_sureto_good_signed),
					orderInfo, OrderFlag.ORDER_STATUS_GOOD_SIGNED,"");
			break;
		default:
			break;
		}
	}

	/**
	 * Right button gives up or rejects. Grab becomes given up, accepted and preparing both become
	 * merchant-refused, and delivering opens the reason dialog for an abnormal sign-off.
	 */
	public void onRightButtonClick(OrderInfoBean orderInfo) {
		switch (orderInfo.content.cur_status) {
		case OrderFlag.ORDER_STATUS_WAIT_SNATCH:// 抢单
			showChangeStatusWarn(UiUtil.getString(R.string.rush_order), UiUtil
					.getString(R.string.orderdetail_giveup_rushorder),
					orderInfo, OrderFlag.ORDER_STATUS_WAIT_SNATCH_CANCEL,"");
			break;
		case OrderFlag.ORDER_STATUS_SNATCHED:// 商家接单
			showChangeStatusWarn(UiUtil.getString(R.string.orderdetail_snatched), UiUtil
					.getString(R.string.orderdetail_giveup_good_prepare),
					orderInfo, OrderFlag.ORDER_STATUS_SNATCHED_CANCEL,"");
			break;
		case OrderFlag.ORDER_STATUS_GOOD_PREPARE:// 商品配货
			showChangeStatusWarn(UiUtil
					.getString(R.string.orderdetail_good_prepare), UiUtil
					.getString(R.string.orderdetail_giveup_good_delivery),
					orderInfo, OrderFlag.ORDER_STATUS_SNATCHED_CANCEL,"");
			break;
		case OrderFlag.ORDER_STATUS_GOOD_DELIVERY:// 商品配送
				showCancleWarn(UiUtil
						.getString(R.string.orderdetail_sign_reject_reason),
						orderInfo, OrderFlag.ORDER_STATUS_GOOD_SIGN_REJECT);
			break;
		default:
			break;
		}
	}

	private EditText mOtherDesriptionTextView;
	/**
	 * Each reason dialog starts from the reason its layout checks. The listener in
	 * showCancleWarn updates this value whenever the selection changes.
	 */
	private int mCurrentCheckedId = R.id.rg_orderdetail_reason1;
	private String mChanageStatuDiscription;

	/**
	 * Shows the reason-choice dialog for an abnormal sign-off. It seeds mCurrentCheckedId from the
	 * layout's checked button and keeps it in step through the change listener. The "other" text
	 * field is shown only while that option is checked. onClick reads both fields when the sure
	 * button is pressed.
	 */
	private void showCancleWarn(String title,
			OrderInfoBean orderInfoBean, int willChangeStauts) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		AlertDialog dialog = builder.create();
		View view = View.inflate(getContext(), R.layout.dialog_select_layout,
				null);

		RadioGroup rg_reason = (RadioGroup) view
				.findViewById(R.id.rg_orderdetail_radioGroup);
		mCurrentCheckedId = rg_reason.getCheckedRadioButtonId();
		mOtherDesriptionTextView = (EditText) view
				.findViewById(R.id.et_orderdetail_description);
		TextView dialogTitleView = (TextView) view
				.findViewById(R.id.tv_dialog_title);

		dialogSure = (Button) view.findViewById(R.id.but_dialog_sure);
		dialogCancle = (Button) view.findViewById(R.id.but_dialog_cancle);
		dialogTitleView.setText(title);
		rg_reason
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.rg_orderdetail_other) {
							mOtherDesriptionTextView.setVisibility(View.VISIBLE);
						} else {
							mOtherDesriptionTextView.setVisibility(View.GONE);
						}
						mCurrentCheckedId = checkedId;
					}
				});

		// Unlike the plain confirm dialog, this bundle also stores the inflated view, which
		// onClick needs to find the checked radio button.
		SparseArray<Object> dialogSureArray = new SparseArray<Object>();
		dialogSureArray.put(DIALOG_PARAMS_ORDERINFOBEAN, orderInfoBean);
		dialogSureArray.put(DIALOG_PARAMS_WILLCHANGESTATUS, willChangeStauts);
		dialogSureArray.put(DIALOG_PARAMS_DESCRIPTION, mChanageStatuDiscription);
		dialogSureArray.put(DIALOG_PARAMS_DIALOG, dialog);
		dialogSureArray.put(DIALOG_VIEW, view);
		dialogSure.setTag(dialogSureArray);
		dialogSure.setOnClickListener(this);
		dialogCancle.setTag(dialog);
		dialogCancle.setOnClickListener(this);
		// Zero spacing makes the custom layout fill the dialog without the default padding.
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
	}

	/**
	 * Shows a title-and-message confirm dialog. Its sure button's tag bundles the order, target
	 * status, description and dialog for onClick to submit.
	 */
	private void showChangeStatusWarn(String title,String msg, OrderInfoBean orderInfoBean,int willChangeStauts,String description){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		
		AlertDialog dialog = builder.create();
		View view = View.inflate(getContext(), R.layout.dialog_layout,
				null);

		TextView dialogTitleView = (TextView) view.findViewById(R.id.tv_dialog_title);
		TextView dialogMsgView = (TextView) view.findViewById(R.id.tv_dialog_msg);

		dialogSure = (Button) view
				.findViewById(R.id.but_dialog_sure);
		dialogCancle = (Button) view
				.findViewById(R.id.but_dialog_cancle);
		dialogTitleView.setText(title);
		dialogMsgView.setText(msg);
		SparseArray<Object> dialogSureArray = new SparseArray<Object>();
		dialogSureArray.put(DIALOG_PARAMS_ORDERINFOBEAN, orderInfoBean);
		dialogSureArray.put(DIALOG_PARAMS_WILLCHANGESTATUS, willChangeStauts);
		dialogSureArray.put(DIALOG_PARAMS_DESCRIPTION, description);
		dialogSureArray.put(DIALOG_PARAMS_DIALOG, dialog);
		dialogSure.setTag(dialogSureArray);
		dialogSure.setOnClickListener(this);
		dialogCancle.setTag(dialog);
		dialogCancle.setOnClickListener(this);
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
	}
	/**
	 * Sends the status change for this order's trade_no. Credentials come from GlobalValue; if any
	 * one of the four is empty, all four are replaced with the values saved in preferences.
	 */
	private void changeOrderStatus(OrderInfoBean orderInfo,
			int willChangeStauts,String description) {
		NetService instance = Factory.getFactory().newInstance(NetService.class);
		String companyId = GlobalValue.companyId;
		String shopId = GlobalValue.shopId;
		String employeeId = GlobalValue.employeeId;
		String sessionId = GlobalValue.sessionId;
		// 内存中的用户信息为空时从本地存储读取
		if (checkMemoryUserInfoIsEmp(employeeId, sessionId, companyId, shopId)) {
			Map<String,String> userInfoMap = getUserInfo();
			companyId = userInfoMap.get("companyId");
			shopId = userInfoMap.get("shopId");
			employeeId = userInfoMap.get("employeeId");
			sessionId = userInfoMap.get("sessionId");
		}
		// The callback shows a progress dialog on start and closes it on both success and failure.
		// On success, msg is cast to Integer and a value above zero counts as updated, which
		// leaves the screen; zero or less only shows a failure toast.
		instance.update_order(companyId, shopId, employeeId, sessionId, orderInfo.content.trade_no, willChangeStauts, description, new NetService.LoadingCallBack() {
			
			@Override
			public void onSuccess(BaseBean mData, Object msg) {
				UiUtil.closeProgressDialog();
				int updateStatus = (Integer)msg;
				if(updateStatus > 0){
					UiUtil.showToast(R.string.order_info_change_success);
					finishCurrentActivity();
				}else{
					UiUtil.showToast(R.string.order_info_change_failed);
				}
			}
			
			@Override
			public void onStart() {
				// The hosting context must be an Activity for the progress dialog, else this cast
				// throws.
				Activity activity = (Activity) getContext();
				UiUtil.showProgressDialog(activity);
			}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				UiUtil.closeProgressDialog();
				UiUtil.showToast(R.string.order_info_change_failed);
			}
		});
	}
	/**
	 * Returns true if any one of the four values is null or empty, not only when all are.
	 */
	public boolean checkMemoryUserInfoIsEmp(String globalemployeeId,
			String globalsessionId, String globalcompanyId, String globalshopId) {
		boolean result = false;
		if(TextUtils.isEmpty(globalemployeeId)){
			result = true;
		}
		if(TextUtils.isEmpty(globalsessionId)){
			result = true;
		}
		if(TextUtils.isEmpty(globalcompanyId)){
			result = true;
		}
		if(TextUtils.isEmpty(globalshopId)){
			result = true;
		}
		return result;
	}
	/**
	 * Reads the saved "userInfo" preference, an underscore-separated string in the order
	 * employeeId, sessionId, companyId, shopId. For example "e1_s9_c2_p4" maps employeeId to "e1"
	 * and shopId to "p4". With nothing saved the map is empty and every lookup returns null.
	 */
	public Map<String,String> getUserInfo(){
		Map<String,String> result = new HashMap<String,String>();
		String userInfoStr = SharePrefUtil.getString(getContext(),"userInfo",
				null);
		if(!TextUtils.isEmpty(userInfoStr)){
			String[] userInfos = userInfoStr.split("_");
			result.put("employeeId", userInfos[0]);
			result.put("sessionId", userInfos[1]);
			result.put("companyId", userInfos[2]);
			result.put("shopId", userInfos[3]);
			
		}
		return result;
	}
	/**
	 * The popup and its adapter are built from the order passed on the first call and then reused;
	 * later calls only show it again below the clicked view when it is not already showing.
	 */
	private void showOrderHistory(View v, OrderInfoBean orderInfo) {

		if (popupWindow == null) {
			ListView listView = new ListView(getContext());
			listView.setDividerHeight(0);
			listView.setDivider(null);
			listView.setDrawingCacheEnabled(false);

			OrderHistoryAdapter orderHistoryAdatper = new OrderHistoryAdapter(
					orderInfo.content.order_history, UiUtil.getContext());
			listView.setAdapter(orderHistoryAdatper);
			// The size is given in dp and converted to pixels: 216 by 270 dp.
			popupWindow = new PopupWindow(listView,
					UiUtil.dip2px(216), UiUtil.dip2px(270));
			popupWindow
					.setBackgroundDrawable(UiUtil.getDrawable(R.drawable.order_history_bg));
			// With an outside-touchable popup and a background drawable set, a tap outside closes
			// it.
			popupWindow.setOutsideTouchable(true);
		}

		if (popupWindow != null && !popupWindow.isShowing()) {
			popupWindow.setAnimationStyle(R.anim.order_history_pop);
			popupWindow.showAsDropDown(v, 0, 0);
			popupWindow.update();
		}

	}

	private void goToMap(OrderInfoBean orderInfo) {
		UiUtil.showToast("去地图界面");
	}

	/**
	 * Closes the history popup if it is showing; safe to call before it has ever been created.
	 */
	public void dismissPop() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Dismisses the popup before finishing, so it is not left attached to a finished window. Then
	 * opens the order list, finishes this activity and plays the slide-in-from-left transition.
	 */
	private void finishCurrentActivity() {
		dismissPop();
		Activity activity = (Activity) getContext();
		Intent intent = new Intent(getContext(), OrderListActivity3.class);
		getContext().startActivity(intent);
		activity.finish();
		activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	private class OrderHistoryAdapter extends
			CustomerBaseAdapter<OrderInfoBean.OrderHistory> {

		public OrderHistoryAdapter(List<OrderInfoBean.OrderHistory> list, Context context) {
			super(list, context);
		}

		/**
		 * Shows history newest first by reading the list backwards: with 3 entries, position 0
		 * shows index 2 and position 2 shows index 0.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 倒序显示，最新的记录在最上面
			OrderInfoBean.OrderHistory orderHistory = list
					.get(list.size() - position - 1);
			// A status not in the switch leaves the label empty while still showing the time.
			String orderStatusStr = "";
			switch (orderHistory.operate_status) {
			case OrderFlag.ORDER_STATUS_WAIT_SNATCH:
				orderStatusStr = WdtApplication.order_status_wait_snatch;
				break;
			case OrderFlag.ORDER_STATUS_WAIT_SNATCH_CANCEL:
				orderStatusStr = WdtApplication.order_status_wait_snatch_cancel;
				break;
			case OrderFlag.ORDER_STATUS_WAIT_SNATCH_TIMEOUT:
				orderStatusStr = WdtApplication.order_status_wait_snatch_timeout;
				break;
			case OrderFlag.ORDER_STATUS_SNATCHED:
				orderStatusStr = WdtApplication.order_status_snatched;
				break;
			case OrderFlag.ORDER_STATUS_SNATCHED_CANCEL:
				orderStatusStr = WdtApplication.order_status_snatched_cancel;
				break;
			case OrderFlag.ORDER_STATUS_GOOD_PREPARE:
				orderStatusStr = WdtApplication.order_status_good_prepare;
				break;
			case OrderFlag.ORDER_STATUS_GOOD_DELIVERY:
				orderStatusStr = WdtApplication.order_status_good_delivery;
				break;
			case OrderFlag.ORDER_STATUS_GOOD_SIGNED:
				orderStatusStr = WdtApplication.order_status_good_signed;
				break;
			case OrderFlag.ORDER_STATUS_GOOD_SIGN_REJECT:
				orderStatusStr = WdtApplication.order_status_good_sign_reject;
				break;
			case OrderFlag.ORDER_STATUS_SNATCHED_NO_OK_TIMEOUT:
				orderStatusStr = WdtApplication.order_status_snatched_no_ok_timeout;
				break;
			}
			String operateTime = orderHistory.operate_time;
			View view = View.inflate(UiUtil.getContext(),
					R.layout.order_history_item, null);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.iv_orderhistory);
			TextView orderHistoryStrView = (TextView) view
					.findViewById(R.id.tv_orderhistory_str);
			TextView orderTimeView = (TextView) view
					.findViewById(R.id.tv_orderhistory_time);
			// The first row gets the start icon and the last the end icon, drawing a timeline.
			// With a single entry the first branch wins and only the start icon shows.
			if (position == 0) {
				imageView.setImageResource(R.drawable.orderhistory_start);
			} else if (position == list.size() - 1) {
				imageView.setImageResource(R.drawable.orderhistory_end);
			} else {
				imageView.setImageResource(R.drawable.orderhistory_other);
			}
			orderHistoryStrView.setText(orderStatusStr);
			orderTimeView.setText(operateTime);
			return view;
		}

	}

	private class GoogsListAdapter extends
			CustomerBaseAdapter<OrderInfoBean.Good> {

		public GoogsListAdapter(List<OrderInfoBean.Good> list, Context context) {
			super(list, context);
		}

		/**
		 * Reuses the recycled row and its ViewHolder when convertView is non-null, inflating and
		 * tagging a new one only when it is null.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OrderInfoBean.Good good = list.get(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(getContext(),
						R.layout.good_list_item, null);
				viewHolder.iv_good_image = (ImageView) convertView
						.findViewById(R.id.iv_good_image);
				viewHolder.tv_good_name = (TextView) convertView
						.findViewById(R.id.tv_good_name);
				viewHolder.tv_good_number = (TextView) convertView
						.findViewById(R.id.tv_good_number);
				viewHolder.tv_good_price = (TextView) convertView
						.findViewById(R.id.tv_good_price);
				viewHolder.tv_good_specname = (TextView) convertView
						.findViewById(R.id.tv_good_specname);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// 最后一项留出底部按钮的空间
			if(position == list.size()-1){
				convertView.setPadding(UiUtil.dip2px(30), 0, UiUtil.dip2px(30), UiUtil.dip2px(60));
			}else{
				convertView.setPadding(UiUtil.dip2px(30), 0, UiUtil.dip2px(30), 0);
			}
			// The failure and loading placeholders are set before display, so they apply to this
			// image load.
			BitmapUtils bitmapUtils = new BitmapUtils(getContext());
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_load_error);
			bitmapUtils.configDefaultLoadingImage(R.drawable.ic_launcher);
			bitmapUtils.display(viewHolder.iv_good_image,
					good.img_url);
			viewHolder.tv_good_name.setText(good.goods_name);
			viewHolder.tv_good_number
					.setText(UiUtil.getString(R.string.orderdetail_number)
							+ good.goods_count);
			// price must parse as a float; for example "3.00" is shown as "3.0" between the money
			// label and the currency label.
			viewHolder.tv_good_price
					.setText(UiUtil.getString(R.string.orderdetail_goods_money)
							+  Float.parseFloat(good.price)
							+ UiUtil.getString(R.string.orderdetail_money_yuan));
			viewHolder.tv_good_specname
					.setText(UiUtil.getString(R.string.orderdetail_spec_name)
							+ good.spec_name);
			return convertView;
		}

		/**
		 * Every goods row is disabled, so rows do not respond to clicks or show a selection
		 * highlight.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}
	}

	/**
	 * Holds one goods row's child views, stored as the row's tag so a recycled row skips the
	 * findViewById lookups.
	 */
	class ViewHolder {
		ImageView iv_good_image;
		TextView tv_good_name;
		TextView tv_good_number;
		TextView tv_good_price;
		TextView tv_good_specname;

	}
}
