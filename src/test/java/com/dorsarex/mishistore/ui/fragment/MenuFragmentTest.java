package com.dorsarex.mishistore.ui.fragment;

import static com.dorsarex.mishistore.TestSupport.backend;
import static com.dorsarex.mishistore.TestSupport.login;
import static com.dorsarex.mishistore.TestSupport.startNext;
import static com.dorsarex.mishistore.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsarex.mishistore.R;
import com.dorsarex.mishistore.ui.activity.EmployeeInfoActivity;
import com.dorsarex.mishistore.ui.activity.OrderListActivity3;
import com.dorsarex.mishistore.utils.SharePrefUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MenuFragmentTest {
	private OrderListActivity3 activity;
	private ListView menu;

	@Before
	public void setUp() {
		backend();
		login();
		// the states chosen in the menu editor, in their saved order
		SharePrefUtil.saveListToSp("selectTitle", Arrays.asList(6, 14, 8));
		activity = Robolectric.buildActivity(OrderListActivity3.class).setup().get();
		menu = activity.findViewById(R.id.lv_order_state);
	}

	private String menuText(int position) {
		return ((TextView) menu.getChildAt(position).findViewById(R.id.tv_menu_item)).getText().toString();
	}

	@Test
	public void showsTheSavedStatesAndTheirFirstListFirst() {
		waitUntil(() -> menu.getChildCount() == 3);
		assertEquals("配货中", menuText(0));
		assertEquals("全部订单", menuText(1));
		assertEquals("配送中", menuText(2));
		assertTrue(menu.getChildAt(0).findViewById(R.id.menu_item_root).isSelected());
		assertEquals("当前用户：1001", ((TextView) activity.findViewById(R.id.tv_employee_info)).getText().toString());
		ListView orders = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitUntil(() -> orders.getChildCount() > 1);
		assertEquals("配货中", ((TextView) activity.findViewById(R.id.middle_title)).getText().toString());
	}

	@Test
	public void pickingAStateClosesTheMenuAndReloadsTheListForIt() {
		waitUntil(() -> menu.getChildCount() == 3);
		OrderListContentFragment first = (OrderListContentFragment) activity.getSupportFragmentManager().findFragmentByTag("content");
		waitUntil(() -> first.handler.hasCallbacks(first.runnable));
		activity.findViewById(R.id.left_but).performClick();
		assertTrue(activity.getSlidingMenu().isMenuShowing());
		menu.performItemClick(menu.getChildAt(2), 2, 2);
		assertFalse(activity.getSlidingMenu().isMenuShowing());
		assertEquals(8, SharePrefUtil.getInt(activity, "currentMenuSelect", 0));
		waitUntil(() -> {
			ListView orders = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
			TextView id = orders.getChildCount() > 1 ? orders.getChildAt(1).findViewById(R.id.tv_order_id) : null;
			return id != null && id.getText().toString().endsWith("201806010004");
		});
		assertEquals("配送中", ((TextView) activity.findViewById(R.id.middle_title)).getText().toString());
		assertTrue(menu.getChildAt(2).findViewById(R.id.menu_item_root).isSelected());
		// the replaced list's server clock stopped with it
		assertFalse(first.handler.hasCallbacks(first.runnable));
	}

	@Test
	public void theCurrentUserOpensTheEmployeeScreen() {
		activity.findViewById(R.id.ll_employee_info).performClick();
		startNext(EmployeeInfoActivity.class);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backOnTheListAsksBeforeLeavingTheApp() {
		ShadowProcess.clearKilledProcesses();
		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出示例商城抢单客户端吗?",
				((TextView) dialog.findViewById(R.id.tv_dialog_msg)).getText().toString());
		dialog.findViewById(R.id.but_dialog_cancle).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.but_dialog_sure).performClick();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
