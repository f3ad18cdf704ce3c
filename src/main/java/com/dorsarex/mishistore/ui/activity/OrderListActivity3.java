/*
 * Hosts the order list screen: a sliding left menu of order-state filters and a content frame
 * holding an OrderListContentFragment for the chosen state. onCreate builds the sliding menu and
 * layouts, then the title bar, then the first list fragment, then the menu fragment. Choosing a
 * menu item stores its state under currentMenuSelect in shared preferences and swaps in a new list
 * fragment, so a later launch reopens the same filter. The back key does not leave directly; it
 * shows a custom confirm dialog whose two buttons are handled in onClick, and the title bar's left
 * button opens and closes the menu.
 */
package com.dorsarex.mishistore.ui.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.dorsarex.mishistore.Constant.OrderFlag;
import com.dorsarex.mishistore.R;
import com.dorsarex.mishistore.ui.fragment.MenuFragment;
import com.dorsarex.mishistore.ui.fragment.OrderListContentFragment;
import com.dorsarex.mishistore.ui.manager.TitleBarManager;
import com.dorsarex.mishistore.utils.SharePrefUtil;
import com.dorsarex.mishistore.utils.UiUtil;

import java.util.List;

/**
 * Acts as its own listener for menu item clicks, the exit dialog's buttons and title bar clicks.
 */
public class OrderListActivity3 extends SlidingFragmentActivity implements
		MenuFragment.OnMenuItemClickListener, View.OnClickListener,
		TitleBarManager.OnTitleBarClickListener {

	// -------------------------成员变量----------------------------

	private SlidingMenu sm;// 滑动Menu
	private TitleBarManager mTitleBarManager;

	// ----------------------生命周期-----------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView runs inside initSlidingMenu, so it must come before the fragment
		// transactions that target orderlist_content_frame and orderlist_menu_frame.
		initSlidingMenu();
		setTitleBar();
		setDefaultOrderList();// 加载布局
		setMenuList();
	}

	private void initSlidingMenu() {
		// 设置SlidingMenu的布局文件（侧边栏）
		setBehindContentView(R.layout.orderlist_menu_frame);
		// 设置slidingmenu的布局文件(主界面)

		setContentView(R.layout.orderlist_content_frame);
		// The menu sits on the left, the offset keeps part of the content visible while it is
		// open, and full-screen touch mode lets a swipe anywhere on the content open it.
		sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
	}

	/**
	 * 设置侧边栏
	 */
	private void setMenuList() {
		MenuFragment menuFragment = new MenuFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.orderlist_menu_frame, menuFragment, "menu")
				.commit();
		// commit() runs the transaction later, so the listener is set on the fragment before its
		// lifecycle starts.
		menuFragment.setOnMenuItemClickListener(this);
	}

	/**
	 * 初始化标题栏
	 */
	private void setTitleBar() {
		mTitleBarManager = new TitleBarManager();
		// The title text is fixed here and does not follow the filter that setDefaultOrderList
		// restores.
		mTitleBarManager.initTitleBar(this, R.drawable.img_menu, "全部订单", 0);
		mTitleBarManager.setOnTitleBarClickListener(this);
	}

	/**
	 * 设置订单列表
	 */
	private void setDefaultOrderList() {
		int currentTitle = OrderFlag.ORDER_STATUS_ALL;
		// A stored selection wins; with 0 (also the value when nothing was saved) the first entry
		// of the stored selectTitle list is used, and with no list or an empty one
		// ORDER_STATUS_ALL stays. For example, a stored 0 with a list of 3 and 5 opens state 3.
		int currentSelect = SharePrefUtil.getInt(this, "currentMenuSelect", 0);
		if(currentSelect!=0){
			currentTitle = currentSelect;
		}else{
			List<Integer> titleList = SharePrefUtil.getListFromSp("selectTitle");
			if(titleList!=null&&titleList.size()>0){
				currentTitle=titleList.get(0);
			}
		}
		
		OrderListContentFragment orderListContentFragment = new OrderListContentFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("orderState", currentTitle);
		orderListContentFragment.setArguments(bundle);
		// The first list fragment is added under the tag "content"; fragments swapped in later by
		// onMenuItemClick carry no tag.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.orderlist_content_frame, orderListContentFragment,
						"content").commit();
	}

	// ---------------------事件监听---------------------------
	@Override
	public void onMenuItemClick(AdapterView<?> parent, View view, int position,
			int menuState) {
		// 创建订单列表Fragment 参数为
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		OrderListContentFragment contentFragment = new OrderListContentFragment();
		// 保存定单状态
		Bundle bundle = new Bundle();
		// Each case writes the same state to the fragment's arguments and to shared preferences. A
		// menuState that no case matches leaves the bundle empty and the saved selection
		// unchanged, but a fragment is still swapped in.
		switch (menuState) {
		case OrderFlag.ORDER_STATUS_WAIT_SNATCH:
			bundle.putInt("orderState", OrderFlag.ORDER_STATUS_WAIT_SNATCH);
			SharePrefUtil.saveInt(this, "currentMenuSelect", OrderFlag.ORDER_STATUS_WAIT_SNATCH);
			break;
		case OrderFlag.ORDER_STATUS_WAIT_SNATCH_CANCEL:
			bundle.putInt("orderState", OrderFlag.ORDER_STATUS_WAIT_SNATCH_CANCEL);
			SharePrefUtil.saveInt(this, "currentMenuSelect", OrderFlag.ORDER_STATUS_WAIT_SNATCH_CANCEL);
			break;
		case OrderFlag.ORDER_STATUS_WAIT_SNATCH_TIMEOUT:
			bundle.putInt("orderState", OrderFlag.ORDER_STATUS_WAIT_SNATCH_TIMEOUT);
			SharePrefUtil.saveInt(this, "currentMenuSelect", OrderFlag.ORDER_STATUS_WAIT_SNATCH_TIMEOUT);
			break;
		case OrderFlag.ORDER_STATUS_SNATCHED:
			bundle.putInt("orderState", OrderFlag.ORDER_STATUS_SNATCHED);
			SharePrefUtil.saveInt(this, "currentMenuSelect", OrderFlag.ORDER_STATUS_SNATCHED);
			break;
		case OrderFlag.ORDER_STATUS_SNATCHED_CANCEL:
			bundle.putInt("orderState", OrderFlag.ORDER_STATUS_SNATCHED_CANCEL);
			SharePrefUtil.saveInt(this, "currentMenuSelect", OrderFlag.ORDER_STATUS_SNATCHED_CANCEL);
			break;
		case OrderFlag.ORDER_STATUS_GOOD_PREPARE:
			bundle.putInt("orderState", OrderFlag.ORDER_STATUS_GOOD_PREPARE);
			SharePrefUtil.saveInt(this, "currentMenuSelect", OrderFlag.ORDER_STATUS_GOOD_PREPARE);
			break;
		case OrderFlag.ORDER_STATUS_GOOD_DELIVERY:
			bundle.putInt("orderState", OrderFlag.ORDER_STATUS_GOOD_DELIVERY);
			SharePrefUtil.saveInt(this, "currentMenuSelect", OrderFlag.ORDER_STATUS_GOOD_DELIVERY);
			break;
		case OrderFlag.ORDER_STATUS_GOOD_SIGNED:
			bundle.putInt("orderState", OrderFlag.ORDER_STATUS_GOOD_SIGNED);
			SharePrefUtil.saveInt(this, "currentMenuSelect", OrderFlag.ORDER_STATUS_GOOD_SIGNED);
			break;
		case OrderFlag.ORDER_STATUS_GOOD_SIGN_REJECT:
			bundle.putInt("orderState", OrderFlag.ORDER_STATUS_GOOD_SIGN_REJECT);
			SharePrefUtil.saveInt(this, "currentMenuSelect", OrderFlag.ORDER_STATUS_GOOD_SIGN_REJECT);
			break;
		case OrderFlag.ORDER_STATUS_SNATCHED_NO_OK_TIMEOUT:
			bundle.putInt("orderState", OrderFlag.ORDER_STATUS_SNATCHED_NO_OK_TIMEOUT);
			SharePrefUtil.saveInt(this, "currentMenuSelect", OrderFlag.ORDER_STATUS_SNATCHED_NO_OK_TIMEOUT);
			break;
		case OrderFlag.ORDER_STATUS_ALL:
			bundle.putInt("orderState", OrderFlag.ORDER_STATUS_ALL);
			SharePrefUtil.saveInt(this, "currentMenuSelect", OrderFlag.ORDER_STATUS_ALL);
			break;
		}
		contentFragment.setArguments(bundle);
		// 替换Fragment
		transaction.replace(R.id.orderlist_content_frame, contentFragment)
				.commit();
		// 自动隐藏
		sm.toggle();

	}

	// ----------------------get/set方法---------------------------------
	public TitleBarManager getmTitleBarManager() {
		// Returns the title bar manager created in setTitleBar; it is null before onCreate has
		// run.
		return mTitleBarManager;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// JPush's onResume and onPause are called from the matching lifecycle methods, so each
		// resume is paired with a pause.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		// Sets the animation for the screen change that paused this activity: the next screen
		// slides in from the right and this one out to the left.
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * super.onBackPressed() is not called, so the back key alone never finishes this screen; only
	 * the dialog's confirm button leaves, through UiUtil.exitApp().
	 */
	@Override
	public void onBackPressed() {
		// 退出系统
		exitAppSystem();
	}

	/**
	 * A fresh dialog is built on each back press from a custom layout. The dialog is stored as the
	 * tag of both buttons so that onClick can reach and cancel it, and setView with zero spacing
	 * keeps the layout flush to the dialog's edges.
	 */
	private void exitAppSystem() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog ad = builder.create();
		View dialogLayout = View.inflate(UiUtil.getContext(),
				R.layout.dialog_layout, null);
		TextView tvDialogTitle = (TextView) dialogLayout
				.findViewById(R.id.tv_dialog_title);
		TextView tvDialogMsg = (TextView) dialogLayout
				.findViewById(R.id.tv_dialog_msg);
		dialogSure = (Button) dialogLayout.findViewById(R.id.but_dialog_sure);
		dialogCancle = (Button) dialogLayout
				.findViewById(R.id.but_dialog_cancle);
		tvDialogTitle.setText("示例商城抢单中心");
		tvDialogMsg.setText("确定退出示例商城抢单客户端吗?");
		dialogSure.setTag(ad);
		dialogSure.setOnClickListener(this);
		dialogCancle.setTag(ad);
		dialogCancle.setOnClickListener(this);
		ad.setView(dialogLayout, 0, 0, 0, 0);
		ad.show();
	}

	/**
	 * Reassigned each time the exit dialog is built, so they point to the buttons of the most
	 * recent dialog.
	 */
	private Button dialogSure;
	private Button dialogCancle;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.but_dialog_sure:
			((AlertDialog) v.getTag()).cancel();
			UiUtil.exitApp();
			break;
		case R.id.but_dialog_cancle:
			((AlertDialog) v.getTag()).cancel();
			break;
		}
	}

	@Override
	public void onTitleBarClick(View v) {
		switch (v.getId()) {
		// The left title button is the menu icon, so it opens or closes the sliding menu.
		case R.id.left_but: // 显示侧边栏
			sm.toggle();
			break;
		}
	}
}
