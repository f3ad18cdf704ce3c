/*
 * Checks EmployeeInfoActivity after logging in as employee 1001. Logout ends the server session,
 * clears GlobalValue.sessionId and the saved user info, and returns to login. Its links open the
 * title editor and, through the left button, the order list.
 */
package com.dorsarex.mishistore.ui.activity;

import static com.dorsarex.mishistore.TestSupport.backend;
import static com.dorsarex.mishistore.TestSupport.login;
import static com.dorsarex.mishistore.TestSupport.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class EmployeeInfoActivityTest {
	private BackendServer server;
	private EmployeeInfoActivity activity;

	@Before
	public void setUp() {
		server = backend();
		login();
		activity = Robolectric.buildActivity(EmployeeInfoActivity.class).setup().get();
	}

	@Test
	public void logoutEndsTheSessionAndReturnsToLogin() {
		assertEquals("当前用户：1001", ((TextView) activity.findViewById(R.id.tv_employee_name)).getText().toString());
		// The session id is kept before logout, so the server can be asked afterwards whether it
		// still holds it.
		String session = GlobalValue.sessionId;
		activity.findViewById(R.id.but_logout).performClick();
		startNext(LoginActivity.class);
		assertFalse(server.hasSession(session));
		assertNull(GlobalValue.sessionId);
		assertTrue(activity.getUserInfo().isEmpty());
	}

	@Test
	public void leadsToTheMenuEditorAndBackToTheList() {
		activity.findViewById(R.id.tv_edit_title).performClick();
		startNext(EditorTitleActivity.class);
		// A new instance, because the first screen was left for the editor; its left button
		// finishes it and opens OrderListActivity3.
		EmployeeInfoActivity again = Robolectric.buildActivity(EmployeeInfoActivity.class).setup().get();
		again.findViewById(R.id.left_but).performClick();
		assertTrue(again.isFinishing());
		startNext(OrderListActivity3.class);
		// userInfo holds underscore-joined fields that begin with the employee id, so its first
		// field is still 1001 here.
		assertEquals("1001", SharePrefUtil.getString(RuntimeEnvironment.getApplication(), "userInfo", "").split("_")[0]);
	}
}
