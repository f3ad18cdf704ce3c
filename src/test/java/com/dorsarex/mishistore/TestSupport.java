package com.dorsarex.mishistore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dorsarex.mishistore.domain.BaseBean;
import com.dorsarex.mishistore.domain.LoginResultBean;
import com.dorsarex.mishistore.network.BaseCallBack;
import com.dorsarex.mishistore.network.NetService;
import com.dorsarex.mishistore.utils.Factory;
import com.dorsarex.mishistore.utils.SharePrefUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Helpers of the tests: the in-process backend, the main looper, started activities, a login. */
public class TestSupport {
	public static final String WAITING_ORDER = "201806010001";

	/** Starts (or re-seeds) the stand-in backend and forgets any earlier login. */
	public static BackendServer backend() {
		// Only the in-memory login is cleared. The userInfo saved in preferences is left as it is.
		GlobalValue.employeeId = GlobalValue.sessionId = GlobalValue.companyId = GlobalValue.shopId = null;
		GlobalValue.employeeName = null;
		return BackendServer.start();
	}

	/** Runs the main looper, 10 ms of its clock a step, until the condition holds (real answers come from other threads). */
	public static void waitUntil(BooleanSupplier condition) {
		// The limit is 10 s of wall time, not looper time, before the test fails.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				fail("condition not reached");
			}
			// Advances the looper clock so posted callbacks and delayed messages run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the app to start an activity, checks its class and starts it as the system would. */
	public static <T extends Activity> T startNext(Class<T> type) {
		Intent[] next = new Intent[1];
		// The array lets the lambda keep the intent it found.
		waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		// Fails if the app started a different screen first. That intent is consumed either way.
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, next[0]).setup().get();
	}

	/** Logs employee 1001 in to shop 101 through the app's NetService and keeps the session as LoginActivity does. */
	public static void login() {
		NetService netService = Factory.getFactory().newInstance(NetService.class);
		LoginResultBean[] result = new LoginResultBean[1];
		netService.login("1", "101", "1001", "123456", "", "", new BaseCallBack() {
			@Override
			public void onSuccess(BaseBean bean, Object type) {
				result[0] = (LoginResultBean) bean;
			}
		});
		// An error answer gives a null bean, so the wait ends in fail after 10 s.
		waitUntil(() -> result[0] != null);
		LoginResultBean.LoginResult r = result[0].content;
		assertNotNull(r.sess_id);
		GlobalValue.employeeId = r.employee_id;
		GlobalValue.sessionId = r.sess_id;
		GlobalValue.companyId = r.company_id;
		GlobalValue.shopId = r.shop_id;
		// The employee id is used as the display name, matching LoginActivity, which stores the
		// typed id.
		GlobalValue.employeeName = r.employee_id;
		// Same employee_sess_company_shop layout as LoginActivity.loginSuccess.
		SharePrefUtil.saveString(RuntimeEnvironment.getApplication(), "userInfo",
				r.employee_id + "_" + r.sess_id + "_" + r.company_id + "_" + r.shop_id);
	}
}
