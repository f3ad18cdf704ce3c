/*
 * Drives the login form. The company spinner is backed by a cursor over the local company table,
 * which is filled from the server only when that table is empty. A shop is picked in
 * SelectShopActivity and comes back as a serialized Shop. login requires company, shop, employee
 * id and password, sends them with the device id and, on a readable answer, stores the session in
 * GlobalValue and SharedPreferences before opening the order list. The adapter's cursor is shared
 * state: the spinner position indexes into it both when a shop is picked and when logging in.
 */
package com.dorsarex.mishistore.ui.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dorsarex.mishistore.GlobalValue;
import com.dorsarex.mishistore.R;
import com.dorsarex.mishistore.WdtApplication;
import com.dorsarex.mishistore.db.ProviderContract;
import com.dorsarex.mishistore.domain.BaseBean;
import com.dorsarex.mishistore.domain.CompanyListBean;
import com.dorsarex.mishistore.domain.LoginResultBean;
import com.dorsarex.mishistore.domain.ShopListBean;
import com.dorsarex.mishistore.network.BaseCallBack;
import com.dorsarex.mishistore.utils.SharePrefUtil;
import com.dorsarex.mishistore.utils.UiUtil;

import java.util.ArrayList;

/**
 * 登录界面：公司取自本地缓存(为空时从服务器获取)，店铺通过SelectShopActivity选择，
 * 登录成功后保存用户信息并进入订单列表
 */
public class LoginActivity extends BaseActivity {
	/**
	 * Request code for SelectShopActivity, matched again in onActivityResult.
	 */
	private static final int REQUEST_SELECT_SHOP = 1;

	@ViewInject(R.id.sp_login_company)
	private Spinner mCompanySpinner;
	@ViewInject(R.id.tv_login_shop)
	private TextView mShopTextView;
	@ViewInject(R.id.et_login_employee_id)
	private EditText mEmployeeIdEditText;
	@ViewInject(R.id.et_login_password)
	private EditText mPasswordEditText;
	@ViewInject(R.id.but_login)
	private Button mLoginButton;

	private SimpleCursorAdapter mCompanyAdapter;
	private ShopListBean.Shop mSelectedShop;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.login_activity);
		initTitleBar(0, getString(R.string.login_title), 0);
		ViewUtils.inject(this);
		// Starts without a cursor; with flags 0 it registers no content observer, so new rows
		// appear only when a fresh cursor is passed to changeCursor.
		mCompanyAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, null,
				new String[]{ProviderContract.Company.COMANY_NAME}, new int[]{android.R.id.text1}, 0);
		mCompanySpinner.setAdapter(mCompanyAdapter);
		mShopTextView.setOnClickListener(this);
		mLoginButton.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		Cursor cursor = queryCompanies();
		if (cursor.getCount() > 0) {
			// The adapter now owns this cursor and closes it when another one replaces it, so it
			// is not closed here.
			mCompanyAdapter.changeCursor(cursor);
			return;
		}
		// Only the empty cursor is closed here, since no adapter holds it.
		cursor.close();
		// 本地没有缓存的公司，从服务器获取后存入缓存
		netService.get_company_list(new BaseCallBack() {
			@Override
			public void onSuccess(BaseBean bean, Object type) {
				// A null bean (error answer or unreadable body) leaves the table and the spinner
				// empty.
				if (bean != null) {
					ArrayList<CompanyListBean.Company> companies = ((CompanyListBean) bean).content;
					// The array size follows the list, so an empty company list makes an empty
					// bulk insert.
					ContentValues[] valuesArray = new ContentValues[companies.size()];
					for (int i = 0; i < valuesArray.length; i++) {
						valuesArray[i] = new ContentValues();
						valuesArray[i].put(ProviderContract.Company.COMPANY_ID, companies.get(i).id);
						valuesArray[i].put(ProviderContract.Company.COMANY_NAME, companies.get(i).company_name);
					}
					getContentResolver().bulkInsert(ProviderContract.Company.CONTENT_URI, valuesArray);
					// A new query is needed to show the inserted rows, because the adapter watches
					// no content changes.
					mCompanyAdapter.changeCursor(queryCompanies());
				}
			}
		});
	}

	private Cursor queryCompanies() {
		return getContentResolver().query(ProviderContract.Company.CONTENT_URI, null, null, null, null);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_login_shop:
			selectShop();
			break;
		case R.id.but_login:
			login();
			break;
		}
	}

	/**
	 * 当前选中的公司行，没有公司时返回null
	 */
	private Cursor getSelectedCompany() {
		Cursor cursor = mCompanyAdapter.getCursor();
		int position = mCompanySpinner.getSelectedItemPosition();
		// The position is INVALID_POSITION (-1) on an empty spinner, and moveToPosition fails for
		// rows past the end.
		if (cursor == null || position < 0 || !cursor.moveToPosition(position)) {
			return null;
		}
		// Returns the adapter's own cursor moved to the selected row; callers read from it but
		// must not close it.
		return cursor;
	}

	private void selectShop() {
		Cursor company = getSelectedCompany();
		if (company == null) {
			return;
		}
		Intent intent = new Intent(getApplicationContext(), SelectShopActivity.class);
		// Both the row id and the company name are passed; the shop list request itself searches
		// by name.
		intent.putExtra("com.dorsarex.mishistore.extra_company_line_id",
				company.getLong(company.getColumnIndex(ProviderContract.Company._ID)));
		intent.putExtra("com.dorsarex.mishistore.extra_company_name",
				company.getString(company.getColumnIndex(ProviderContract.Company.COMANY_NAME)));
		startActivityForResult(intent, REQUEST_SELECT_SHOP);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled selection keeps any shop picked earlier.
		if (requestCode == REQUEST_SELECT_SHOP && resultCode == RESULT_OK) {
			mSelectedShop = (ShopListBean.Shop) data.getSerializableExtra("com.dorsarex.mishistore.extra_shop");
			mShopTextView.setText(mSelectedShop.name);
		}
	}

	private void login() {
		Cursor company = getSelectedCompany();
		// The employee id is trimmed but the password is not, so surrounding spaces in a password
		// are sent as typed.
		final String employeeId = mEmployeeIdEditText.getText().toString().trim();
		String password = mPasswordEditText.getText().toString();
		if (company == null || mSelectedShop == null || TextUtils.isEmpty(employeeId) || TextUtils.isEmpty(password)) {
			UiUtil.showToast(R.string.login_empty);
			return;
		}
		// The company id is read now, before the asynchronous call, while the cursor still sits on
		// the selected row.
		String companyId = company.getString(company.getColumnIndex(ProviderContract.Company.COMPANY_ID));
		netService.login(companyId, mSelectedShop.id, employeeId, password, WdtApplication.getTelephonyDeviceId(), "",
				new BaseCallBack() {
					@Override
					public void onStart() {
						UiUtil.showProgressDialog(LoginActivity.this);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						UiUtil.closeProgressDialog();
					}

					@Override
					public void onSuccess(BaseBean bean, Object type) {
						UiUtil.closeProgressDialog();
						if (bean != null) {
							// The typed employee id is what later shows as the user name on
							// EmployeeInfoActivity.
							loginSuccess(((LoginResultBean) bean).content, employeeId);
						}
					}
				});
	}

	private void loginSuccess(LoginResultBean.LoginResult result, String userName) {
		GlobalValue.employeeId = result.employee_id;
		GlobalValue.sessionId = result.sess_id;
		GlobalValue.companyId = result.company_id;
		GlobalValue.shopId = result.shop_id;
		GlobalValue.employeeName = userName;
		// Stored as employee_session_company_shop, e.g. ids 1001, abc, 1 and 101 give
		// "1001_abc_1_101".
		SharePrefUtil.saveString(getApplicationContext(), "userInfo", result.employee_id + "_"
				+ result.sess_id + "_" + result.company_id + "_" + result.shop_id);
		SharePrefUtil.saveString(getApplicationContext(), "userName", userName);
		startActivity(new Intent(getApplicationContext(), OrderListActivity3.class));
		// Finishing removes the login screen, so Back from the order list does not return to it.
		finish();
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
}
