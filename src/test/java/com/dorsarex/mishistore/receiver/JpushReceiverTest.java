/*
 * Sends JPush broadcasts to the app and checks its response. A received new-order notification
 * shows a bar over the current screen, and an opened one starts RushActivity with the order's
 * trade number and expiry. push puts the order JSON into JPushInterface.EXTRA_EXTRA and sends it
 * as an ordinary broadcast. bar and bars find bars by scanning the views that Robolectric's
 * window-manager shadow holds for any view containing tv_base_jpsh, so counting them shows whether
 * bars pile up or expire. A payload that cannot be parsed, received or opened, only shows the
 * parse-error toast.
 */
package com.dorsarex.mishistore.receiver;

import static com.dorsarex.mishistore.TestSupport.backend;
import static com.dorsarex.mishistore.TestSupport.login;
import static com.dorsarex.mishistore.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dorsarex.mishistore.R;
import com.dorsarex.mishistore.ui.activity.EmployeeInfoActivity;
import com.dorsarex.mishistore.ui.activity.LoginActivity;
import com.dorsarex.mishistore.ui.activity.OrderListActivity3;
import com.dorsarex.mishistore.ui.activity.RushActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class JpushReceiverTest {
	/**
	 * Both fields are JSON strings, so they come back unchanged as string extras in the
	 * opened-notification test.
	 */
	private static final String ORDER = "{\"trade_no\":\"201806010001\",\"expire_time_interval\":\"300\"}";
	private Application app;

	@Before
	public void setUp() {
		// Only called here; none of these tests needs the server it returns.
		backend();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void aNewOrderShowsTheBarThatLeadsToTheOrderList() {
		login();
		Activity screen = Robolectric.buildActivity(EmployeeInfoActivity.class).setup().get();
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, ORDER);
		waitUntil(() -> bars(screen) == 1);
		TextView bar = bar(screen);
		// The bar text carries the trade number from the received payload.
		assertEquals("来新单了,订单号:201806010001,请点击查看", bar.getText().toString());

		// Clicking the bar opens the order list and finishes the screen it was shown over.
		bar.performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(OrderListActivity3.class.getName(), next.getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void showsOneBarAtATimeForTwentySeconds() {
		Activity screen = Robolectric.buildActivity(EmployeeInfoActivity.class).setup().get();
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, ORDER);
		// replace changes the trade number ending 0001 to 0002; the checks after show that only
		// the newer order's bar is kept.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, ORDER.replace("0001", "0002"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, bars(screen));
		assertTrue(bar(screen).getText().toString().contains("201806010002"));

		// At 19 seconds the bar is still shown and by 21 it is gone, which places its lifetime
		// between the two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
		assertEquals(1, bars(screen));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, bars(screen));
	}

	@Test
	public void showsNoBarOverTheLoginScreen() {
		// LoginActivity is the current screen here and nobody is logged in; the received push must
		// add no bar over it.
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, ORDER);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, bars(login));
	}

	@Test
	public void anOpenedNotificationStartsTheGrab() {
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, ORDER);
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it read, because
		// getNextStartedActivity removes that intent from the queue.
		waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(RushActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("201806010001", next[0].getStringExtra("trade_no"));
		assertEquals("300", next[0].getStringExtra("expire_time_interval"));
	}

	@Test
	public void anUnreadablePushOnlyToasts() {
		// A truncated JSON object for the received action, then plain text for the opened action;
		// each gives the same toast.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"trade_no\":");
		waitUntil(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(app.getString(R.string.rush_order_parse_error), ShadowToast.getTextOfLatestToast());
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "not json");
		waitUntil(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(app.getString(R.string.rush_order_parse_error), ShadowToast.getTextOfLatestToast());
		// null here shows that neither unreadable push started an activity.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private void push(String action, String extra) {
		app.sendBroadcast(new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, extra));
	}

	private TextView bar(Activity screen) {
		// Shadow.extract gives Robolectric's ShadowWindowManagerImpl, whose getViews lists the
		// views added through the window manager, where the bar is placed.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(screen.getWindowManager())).getViews()) {
			if (view.findViewById(R.id.tv_base_jpsh) != null) {
				return view.findViewById(R.id.tv_base_jpsh);
			}
		}
		return null;
	}

	private int bars(Activity screen) {
		int n = 0;
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(screen.getWindowManager())).getViews()) {
			// Each added view containing the bar's text view counts once.
			n += view.findViewById(R.id.tv_base_jpsh) != null ? 1 : 0;
		}
		return n;
	}
}
