/*
 * Tests OrderListActivity3, which lists the logged-in shop's orders from the test backend in a
 * pull-to-refresh list. rows collects the shown rows keyed by trade number, read from each row's
 * order-id label with the prefix removed; rows without that label are skipped. The tests check
 * status labels, status colours and the countdown on the waiting order, which screen each row
 * opens, the retry panel while the server is down, and that a refresh shows status changes made on
 * the server. The h2000dp screen gives the list room to lay out all six rows.
 */
package com.dorsarex.mishistore.ui.activity;

import static com.dorsarex.mishistore.TestSupport.WAITING_ORDER;
import static com.dorsarex.mishistore.TestSupport.backend;
import static com.dorsarex.mishistore.TestSupport.login;
import static com.dorsarex.mishistore.TestSupport.startNext;
import static com.dorsarex.mishistore.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsarex.mishistore.R;
import com.dorsarex.mishistore.GlobalValue;
import com.dorsarex.mishistore.network.BaseCallBack;
import com.dorsarex.mishistore.network.NetService;
import com.dorsarex.mishistore.utils.Factory;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class OrderListActivity3Test {
	private BackendServer server;

	@Before
	public void setUp() {
		server = backend();
		login();
	}

	@After
	public void tearDown() {
		backend();
	}

	/** The order rows now shown, by trade number. */
	private static Map<String, View> rows(OrderListActivity3 activity) {
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		Map<String, View> rows = new HashMap<>();
		// Only laid-out children are seen, so every order must fit on screen for the size checks.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView id = list.getChildAt(i).findViewById(R.id.tv_order_id);
			if (id != null) {
				// Removing the label's prefix leaves the bare trade number, such as 201806010002,
				// as the key.
				rows.put(id.getText().toString().replace("订单号：", ""), list.getChildAt(i));
			}
		}
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void showsAllOrdersOfTheShopWithStatusColoursAndTheWaitingCountdown() {
		OrderListActivity3 activity = Robolectric.buildActivity(OrderListActivity3.class).setup().get();
		// Six rows are all the orders the backend holds for the shop.
		waitUntil(() -> rows(activity).size() == 6);
		assertEquals("全部订单", ((TextView) activity.findViewById(R.id.middle_title)).getText().toString());
		View waiting = rows(activity).get(WAITING_ORDER);
		assertEquals("待抢单", text(waiting, R.id.tv_order_state));
		// Each status gets its own background drawable: red for the waiting order, yellow and grey
		// for the other two checked.
		assertEquals(R.drawable.order_status_red,
				shadowOf(waiting.findViewById(R.id.tv_order_state).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.order_status_yellow, shadowOf(rows(activity).get("201806010002")
				.findViewById(R.id.tv_order_state).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.order_status_grey, shadowOf(rows(activity).get("201806010005")
				.findViewById(R.id.tv_order_state).getBackground()).getCreatedFromResId());
		// 300 s to grab it from the push a moment ago: the countdown runs just below 05:00
		waitUntil(() -> text(waiting, R.id.tv_order_countdown).startsWith("04:5"));
		// Only the waiting order counts down; other rows leave the field empty.
		assertEquals("", text(rows(activity).get("201806010002"), R.id.tv_order_countdown));
	}

	@Test
	public void opensTheGrabScreenForAWaitingOrderAndTheDetailForOthers() {
		OrderListActivity3 activity = Robolectric.buildActivity(OrderListActivity3.class).setup().get();
		waitUntil(() -> rows(activity).size() == 6);
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// The position passed is the row's index among the list's children.
		list.performItemClick(rows(activity).get(WAITING_ORDER), list.indexOfChild(rows(activity).get(WAITING_ORDER)), 0);
		RushActivity rush = startNext(RushActivity.class);
		assertEquals(WAITING_ORDER, rush.getIntent().getStringExtra("trade_no"));
		// The expiry reaches RushActivity as the string "300".
		assertEquals("300", rush.getIntent().getStringExtra("expire_time_interval"));

		// A new list screen, because the first one was left for RushActivity.
		OrderListActivity3 again = Robolectric.buildActivity(OrderListActivity3.class).setup().get();
		waitUntil(() -> rows(again).size() == 6);
		ListView list2 = ((PullToRefreshListView) again.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		View delivering = rows(again).get("201806010004");
		list2.performItemClick(delivering, list2.indexOfChild(delivering), 0);
		OrderInfoActivity info = startNext(OrderInfoActivity.class);
		assertEquals("201806010004", info.getIntent().getStringExtra("trade_no"));
		// orderState is passed as an int; for this order it is 8.
		assertEquals(8, info.getIntent().getIntExtra("orderState", 0));
	}

	@Test
	public void showsRetryWhenTheServerIsDownAndReloadsFromIt() {
		// The server is stopped before the activity starts, so its first load fails and shows the
		// retry panel.
		server.stop();
		OrderListActivity3 activity = Robolectric.buildActivity(OrderListActivity3.class).setup().get();
		View error = activity.findViewById(R.id.rl_loading_error);
		waitUntil(() -> error.getVisibility() == View.VISIBLE);
		// A fresh backend and login come first; the retry then reloads all six rows and hides the
		// panel.
		backend();
		login();
		activity.findViewById(R.id.but_loading_error).performClick();
		waitUntil(() -> rows(activity).size() == 6);
		assertNotEquals(View.VISIBLE, error.getVisibility());
	}

	@Test
	public void pullToRefreshShowsTheServersNewState() {
		OrderListActivity3 activity = Robolectric.buildActivity(OrderListActivity3.class).setup().get();
		waitUntil(() -> rows(activity).size() == 6);
		// The running countdown shows the waiting row is on screen before its order is grabbed.
		waitUntil(() -> text(rows(activity).get(WAITING_ORDER), R.id.tv_order_countdown).startsWith("04:"));
		NetService netService = Factory.getFactory().newInstance(NetService.class);
		// Statuses are changed through NetService with the same session rather than through the
		// screen: 201806010002 goes to 6 and the waiting order to 4. The empty callbacks ignore
		// the answers.
		netService.update_order("1", "101", "1001", GlobalValue.sessionId, "201806010002", 6, "", new BaseCallBack() {
		});
		netService.update_order("1", "101", "1001", GlobalValue.sessionId, WAITING_ORDER, 4, "", new BaseCallBack() {
		});
		// The refresh starts only once the server holds both new statuses.
		waitUntil(() -> server.orderStatus("201806010002") == 6 && server.orderStatus(WAITING_ORDER) == 4);
		PullToRefreshListView pull = activity.findViewById(R.id.pull_refresh_list);
		// The fragment tagged "content" is the refresh listener; calling onRefresh on it does what
		// a pull gesture would.
		Fragment content = activity.getSupportFragmentManager().findFragmentByTag("content");
		((PullToRefreshBase.OnRefreshListener<ListView>) content).onRefresh(pull);
		// The first order's new label proves that the refresh has replaced the rows.
		waitUntil(() -> text(rows(activity).get("201806010002"), R.id.tv_order_state).equals("配货中"));
		// the grabbed order's row no longer counts down
		assertEquals("已抢单", text(rows(activity).get(WAITING_ORDER), R.id.tv_order_state));
		assertEquals("", text(rows(activity).get(WAITING_ORDER), R.id.tv_order_countdown));
	}
}
