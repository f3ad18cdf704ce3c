/*
 * Shows the logged-in employee's name, opens the title editor and logs out. The name and session
 * ids come from GlobalValue, with the values kept by BaseActivity and SharedPreferences used when
 * the in-memory ones are empty. Logout clears both stores only after the server answers. A
 * transport failure just closes the dialog and leaves the login in place. Back and the title bar's
 * left button both start OrderListActivity3 again instead of returning to whatever screen lies
 * beneath.
 */
package com.dorsarex.mishistore.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dorsarex.mishistore.GlobalValue;
import com.dorsarex.mishistore.R;
import com.dorsarex.mishistore.domain.BaseBean;
import com.dorsarex.mishistore.network.BaseCallBack;
import com.dorsarex.mishistore.utils.SharePrefUtil;
import com.dorsarex.mishistore.utils.UiUtil;

import java.util.Map;

/**
 * 员工信息界面：显示当前用户，进入菜单编辑，退出登录
 */
public class EmployeeInfoActivity extends BaseActivity {
	@ViewInject(R.id.tv_employee_name)
	private TextView mEmployeeNameTextView;
	@ViewInject(R.id.tv_edit_title)
	private TextView mEditTitleTextView;
	@ViewInject(R.id.but_logout)
	private Button mLogoutButton;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.employee_info_activity);
		initTitleBar(R.drawable.go_back, getString(R.string.employee_info), 0);
		// The annotated fields are filled by looking up ids in the content view, so this must
		// follow setContentView or they stay null.
		ViewUtils.inject(this);
	}

	@Override
	protected void processLogic() {
		String userName = GlobalValue.employeeName;
		// Falls back to the name LoginActivity saved under "userName", and to an empty name if
		// none was saved.
		if (TextUtils.isEmpty(userName)) {
			userName = SharePrefUtil.getString(this, "userName", "");
		}
		mEmployeeNameTextView.setText("当前用户：" + userName);
		mEditTitleTextView.setOnClickListener(this);
		mLogoutButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// BaseActivity sees the click first; only the two ids below are handled here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_edit_title:
			startActivity(new Intent(getApplicationContext(), EditorTitleActivity.class));
			finish();
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.but_logout:
			logout();
			break;
		}
	}

	private void logout() {
		String companyId = GlobalValue.companyId;
		String shopId = GlobalValue.shopId;
		String employeeId = GlobalValue.employeeId;
		String sessionId = GlobalValue.sessionId;
		// When checkMemoryUserInfoIsEmp reports the in-memory values empty, all four ids are
		// replaced by those from getUserInfo.
		if (checkMemoryUserInfoIsEmp(employeeId, sessionId, companyId, shopId)) {
			Map<String, String> userInfoMap = getUserInfo();
			companyId = userInfoMap.get("companyId");
			shopId = userInfoMap.get("shopId");
			employeeId = userInfoMap.get("employeeId");
			sessionId = userInfoMap.get("sessionId");
		}
		netService.logout(companyId, shopId, employeeId, sessionId, new BaseCallBack() {
			@Override
			public void onStart() {
				UiUtil.showProgressDialog(EmployeeInfoActivity.this);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				UiUtil.closeProgressDialog();
			}

			@Override
			public void onSuccess(BaseBean bean, Object type) {
				// Reached even when the bean is null, so the local login is cleared whether or not
				// the answer was readable.
				UiUtil.closeProgressDialog();
				// 服务器上的会话已结束(或已过期)，清除本地的登录信息
				GlobalValue.employeeId = null;
				GlobalValue.sessionId = null;
				GlobalValue.companyId = null;
				GlobalValue.shopId = null;
				GlobalValue.employeeName = null;
				// The saved "userInfo" (employee_session_company_shop) is overwritten with an
				// empty string rather than removed.
				SharePrefUtil.saveString(getApplicationContext(), "userInfo", "");
				startActivity(new Intent(getApplicationContext(), LoginActivity.class));
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
			}
		});
	}

	@Override
	protected void onLeftClick(View v) {
		backToOrderList();
	}

	@Override
	public void onBackPressed() {
		backToOrderList();
	}

	private void backToOrderList() {
		startActivity(new Intent(getApplicationContext(), OrderListActivity3.class));
		// Finishing here keeps this screen off the back stack under the order list.
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
}
