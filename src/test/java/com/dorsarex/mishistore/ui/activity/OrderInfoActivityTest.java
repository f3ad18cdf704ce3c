/*
 * Tests OrderInfoActivity, which takes trade_no and orderState from its intent, loads that order
 * from the test backend and shows it in OrderDetailView2 as a list with a header and goods rows.
 * open builds the activity as the list screen does and waits until the detail view is visible. The
 * footer buttons and their confirm dialogs change the order's status on the server, which the
 * tests read back with orderStatus. Other tests cover the status history popup, dialling the
 * customer, the reject-reason dialog, swipe-back, and what a failed load shows.
 */
package com.dorsarex.mishistore.ui.activity;

import static com.dorsarex.mishistore.TestSupport.backend;
import static com.dorsarex.mishistore.TestSupport.login;
import static com.dorsarex.mishistore.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorsarex.mishistore.R;
import com.dorsarex.mishistore.ui.widget.OrderDetailView2;
import com.dorsarex.mishistore.utils.UiUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class OrderInfoActivityTest {
	/**
	 * The application's shadow, used to read started activities and the latest popup window.
	 */
	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
	private BackendServer server;

	@Before
	public void setUp() {
		server = backend();
		login();
	}

	@Test
	public void showsTheOrderAndMovesItOnToTheList() {
		ListView list = open("201806010002", 4);
		// Adapter position 0 is the order header; getView with no recycled view builds it fresh.
		View header = list.getAdapter().getView(0, null, list);
		assertEquals("北京市朝阳区工体北路8号", text(header, R.id.tv_order_address));
		assertEquals("订单金额：33.6", text(header, R.id.tv_order_price));
		assertEquals("顾客：李女士", text(header, R.id.tv_order_cutomer));
		assertEquals("电话：13800000002", text(header, R.id.tv_order_phone));
		// Position 1 is the first goods row.
		assertEquals("蒙牛纯牛奶 250ml", text(list.getAdapter().getView(1, null, list), R.id.tv_good_name));

		Activity activity = (Activity) list.getContext();
		activity.findViewById(R.id.but_left).performClick();
		// Nothing is sent until the confirm dialog is accepted.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.but_dialog_sure).performClick();
		waitUntil(activity::isFinishing);
		// The left button at status 4 moves the order to 6.
		assertEquals(6, server.orderStatus("201806010002"));
		assertEquals(UiUtil.getString(R.string.order_info_change_success), ShadowToast.getTextOfLatestToast());
		assertEquals(OrderListActivity3.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void footerButtonsFollowTheStatus() {
		// order, status, button, left text, right text, status the server then holds
		Object[][] rows = {{"201806010002", 4, R.id.but_right, "开始配货", "取消订单", 5},
				{"201806010003", 6, R.id.but_left, "开始配送", "取消订单", 8},
				{"201806010003", 6, R.id.but_right, "开始配送", "取消订单", 5},
				{"201806010004", 8, R.id.but_left, "顾客签收", "顾客拒收", 9}};
		// Each row resets the server and logs in again, so the order starts at its listed status.
		// For example 201806010003 at 6 goes to 8 with the left button and to 5 with the right.
		for (Object[] row : rows) {
			server.reset();
			login();
			// The detail list's parent is the OrderDetailView2, which also holds the footer
			// buttons.
			View odv = (View) open((String) row[0], (Integer) row[1]).getParent();
			assertEquals(row[3], text(odv, R.id.but_left));
			assertEquals(row[4], text(odv, R.id.but_right));
			odv.findViewById((Integer) row[2]).performClick();
			ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.but_dialog_sure).performClick();
			waitUntil(() -> server.orderStatus((String) row[0]) == (Integer) row[5]);
		}
		// status minus 4 gives the trade number's last digit, so 9 opens 201806010005 and 10 opens
		// 201806010006; at both statuses the buttons' container is gone.
		for (int status = 9; status <= 10; status++) {
			View odv = (View) open("20180601000" + (status - 4), status).getParent();
			assertEquals(View.GONE, ((View) odv.findViewById(R.id.but_left).getParent()).getVisibility());
		}
	}

	@Test
	public void rejectSendsTheFirstReasonByDefault() {
		// The detail list's context is the activity itself.
		Activity activity = (Activity) open("201806010004", 8).getContext();
		// a reason dialog left with "other" picked does not carry over to the next one
		activity.findViewById(R.id.but_right).performClick();
		AlertDialog cancelled = ShadowAlertDialog.getLatestAlertDialog();
		((RadioGroup) cancelled.findViewById(R.id.rg_orderdetail_radioGroup)).check(R.id.rg_orderdetail_other);
		// Cancelling sends nothing and leaves the order at 8, so the next dialog opens on the same
		// order.
		cancelled.findViewById(R.id.but_dialog_cancle).performClick();
		activity.findViewById(R.id.but_right).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(R.id.rg_orderdetail_reason1,
				((RadioGroup) dialog.findViewById(R.id.rg_orderdetail_radioGroup)).getCheckedRadioButtonId());
		dialog.findViewById(R.id.but_dialog_sure).performClick();
		waitUntil(activity::isFinishing);
		assertEquals(10, server.orderStatus("201806010004")); // the server refuses 10 without a remark
	}

	@Test
	public void rejectRefusesAnEmptyOtherReason() {
		Activity activity = (Activity) open("201806010004", 8).getContext();
		activity.findViewById(R.id.but_right).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((RadioGroup) dialog.findViewById(R.id.rg_orderdetail_radioGroup)).check(R.id.rg_orderdetail_other);
		EditText other = dialog.findViewById(R.id.et_orderdetail_description);
		// Picking other shows the free-text field.
		assertEquals(View.VISIBLE, other.getVisibility());
		dialog.findViewById(R.id.but_dialog_sure).performClick();
		assertEquals(UiUtil.getString(R.string.orderdetail_reason_isnotnull), ShadowToast.getTextOfLatestToast());
		// With other picked and the text empty, confirm only shows a toast and keeps the dialog
		// open.
		assertTrue(dialog.isShowing());

		other.setText("门店已关门");
		dialog.findViewById(R.id.but_dialog_sure).performClick();
		waitUntil(activity::isFinishing);
		assertEquals(10, server.orderStatus("201806010004"));
		// a sent empty remark would have been refused
		assertFalse(ShadowToast.showedToast(UiUtil.getString(R.string.order_info_change_failed)));
	}

	@Test
	public void headerShowsHistoryAndDials() {
		ListView list = open("201806010003", 6);
		View header = list.getAdapter().getView(0, null, list);
		header.findViewById(R.id.tv_order_history).performClick();
		// Tapping history shows a popup whose content view is a list of past statuses.
		assertTrue(app.getLatestPopupWindow().isShowing());
		ListView rows = (ListView) app.getLatestPopupWindow().getContentView();
		String[] newestFirst = {"配货中", "已抢单", "待抢单"};
		assertEquals(newestFirst.length, rows.getAdapter().getCount());
		// Entries are compared in order, newest first, with the expected labels.
		for (int i = 0; i < newestFirst.length; i++) {
			assertEquals(newestFirst[i], text(rows.getAdapter().getView(i, null, rows), R.id.tv_orderhistory_str));
		}

		header.findViewById(R.id.tv_order_phone).performClick();
		Intent dial = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// Tapping the phone opens the dialer with the customer's number instead of placing a call.
		assertEquals("tel:13800000003", dial.getDataString());
	}

	@Test
	public void onlyAFlatRightSwipeGoesBackToTheList() {
		ListView list = open("201806010002", 4);
		// Every swipe starts 130 px above the bottom edge of the list.
		int y = list.getHeight() - 130;
		// too short, too steep, then just inside both limits
		int[][] swipes = {{150, 0}, {200, 120}, {151, -119}};
		// A swipe 150 across is too short, one 120 down is too steep, and one 151 across and 119
		// up is accepted, so each limit lies between those pairs.
		for (int[] swipe : swipes) {
			// Nothing has been started before each swipe, so neither of the first two swipes went
			// back.
			assertNull(app.getNextStartedActivity());
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
			// The up event comes 50 ms after the down at the swipe's end point.
			list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10 + swipe[0], y + swipe[1], 0));
		}
		assertEquals(OrderListActivity3.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedLoadsSaySoOrOfferARetryThatReloads() {
		// The server does not know this trade number, so the load ends in the no-order toast.
		Intent intent = new Intent().putExtra("trade_no", "209901019999").putExtra("orderState", 4);
		Robolectric.buildActivity(OrderInfoActivity.class, intent).setup();
		waitUntil(() -> ShadowToast.showedToast(UiUtil.getString(R.string.no_order_info)));

		// With the server stopped, the next load fails and shows the retry panel instead of a
		// toast.
		server.stop();
		intent.putExtra("trade_no", "201806010002");
		Activity activity = Robolectric.buildActivity(OrderInfoActivity.class, intent).setup().get();
		waitUntil(() -> activity.findViewById(R.id.rl_loading_error).getVisibility() == View.VISIBLE);
		// A fresh backend and a new login are in place before retrying, so the retry's reload
		// succeeds.
		server = backend();
		login();
		activity.findViewById(R.id.but_loading_error).performClick();
		waitUntil(() -> activity.findViewById(R.id.odv).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.rl_loading_error).getVisibility());
		// The reloaded order is at status 4 and shows the same left label as in the button table.
		assertEquals("开始配货", text(activity.findViewById(R.id.odv), R.id.but_left));
	}

	/** Opens an order as the list does and returns the shown list of its details. */
	private ListView open(String tradeNo, int state) {
		Intent intent = new Intent().putExtra("trade_no", tradeNo).putExtra("orderState", state);
		Activity activity = Robolectric.buildActivity(OrderInfoActivity.class, intent).setup().get();
		OrderDetailView2 odv = activity.findViewById(R.id.odv);
		waitUntil(() -> odv.getVisibility() == View.VISIBLE);
		return (ListView) odv.getChildAt(0);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
