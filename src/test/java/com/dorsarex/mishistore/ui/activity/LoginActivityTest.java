/*
 * Drives LoginActivity against the test backend. The full login waits for the company spinner to
 * fill, picks the first shop in SelectShopActivity and hands that result back to the login screen
 * by hand, because Robolectric does not deliver results between activities. It then submits
 * employee 1001 with a password and checks the server session and the saved user info. The second
 * test leaves the password empty and expects a toast and no next screen.
 */
package com.dorsarex.mishistore.ui.activity;

import static com.dorsarex.mishistore.TestSupport.backend;
import static com.dorsarex.mishistore.TestSupport.startNext;
import static com.dorsarex.mishistore.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorsarex.mishistore.GlobalValue;
import com.dorsarex.mishistore.R;
import com.dorsarex.mishistore.utils.SharePrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private BackendServer server;

	@Before
	public void setUp() {
		server = backend();
	}

	@Test
	public void fillsTheSessionAndOpensTheOrderList() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Spinner companies = login.findViewById(R.id.sp_login_company);
		// The backend offers two companies; the shop picker is only opened once they have loaded.
		waitUntil(() -> companies.getCount() == 2);
		login.findViewById(R.id.tv_login_shop).performClick();
		SelectShopActivity select = startNext(SelectShopActivity.class);
		ListView shops = select.findViewById(R.id.shops_list_view);
		waitUntil(() -> shops.getCount() == 3);
		shops.performItemClick(shops.getChildAt(0), 0, 0);
		// receiveResult pairs the request intent that the login screen started with the select
		// screen's result intent, and calls onActivityResult on the login screen as the system
		// would.
		shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(select).getResultIntent());
		((EditText) login.findViewById(R.id.et_login_employee_id)).setText("1001");
		((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
		login.findViewById(R.id.but_login).performClick();

		startNext(OrderListActivity3.class);
		assertTrue(server.hasSession(GlobalValue.sessionId));
		// userInfo is the employee id, the session id, then 1 and 101, joined by underscores; a
		// session id abc would give 1001_abc_1_101.
		assertEquals("1001_" + GlobalValue.sessionId + "_1_101",
				SharePrefUtil.getString(RuntimeEnvironment.getApplication(), "userInfo", null));
		assertEquals("1001", SharePrefUtil.getString(RuntimeEnvironment.getApplication(), "userName", null));
	}

	@Test
	public void refusesAnEmptyField() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_login_employee_id)).setText("1001");
		login.findViewById(R.id.but_login).performClick();
		assertEquals("请填写完整的登录信息", ShadowToast.getTextOfLatestToast());
		// null means no activity was started after the refusal.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
