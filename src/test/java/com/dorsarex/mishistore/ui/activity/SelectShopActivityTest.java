package com.dorsarex.mishistore.ui.activity;

import static com.dorsarex.mishistore.TestSupport.backend;
import static com.dorsarex.mishistore.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dorsarex.mishistore.R;
import com.dorsarex.mishistore.db.ProviderContract;
import com.dorsarex.mishistore.domain.ShopListBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectShopActivityTest {

	@Before
	public void setUp() {
		backend();
	}

	private static SelectShopActivity open(long lineId, String companyName) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectShopActivity.class)
				.putExtra("com.dorsarex.mishistore.extra_company_line_id", lineId)
				.putExtra("com.dorsarex.mishistore.extra_company_name", companyName);
		return Robolectric.buildActivity(SelectShopActivity.class, intent).setup().get();
	}

	private static int cachedShops(long lineId) {
		try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(ProviderContract.Shop.CONTENT_URI,
				null, "company_line_id=?", new String[]{String.valueOf(lineId)}, null)) {
			return cursor.getCount();
		}
	}

	@Test
	public void fetchesTheCompanysShopsIntoTheCacheFiltersAndReturnsThePick() {
		SelectShopActivity activity = open(7, "米石生活超市（上海）");
		ListView shops = activity.findViewById(R.id.shops_list_view);
		waitUntil(() -> shops.getCount() == 2);
		assertEquals(2, cachedShops(7));

		((EditText) activity.findViewById(R.id.shop_name_filter_edit_text)).setText("徐汇");
		waitUntil(() -> shops.getCount() == 1);
		shops.performItemClick(shops.getChildAt(0), 0, 0);
		ShopListBean.Shop shop = (ShopListBean.Shop) shadowOf(activity).getResultIntent()
				.getSerializableExtra("com.dorsarex.mishistore.extra_shop");
		assertEquals("202", shop.id);
		assertEquals("徐汇门店", shop.name);
	}

	@Test
	public void usesTheCacheOfItsCompanyLineWithoutTheServer() {
		ContentValues values = new ContentValues();
		values.put("shop_id", "901");
		values.put("shop_name", "缓存门店");
		values.put("company_line_id", 3);
		RuntimeEnvironment.getApplication().getContentResolver().insert(ProviderContract.Shop.CONTENT_URI, values);
		SelectShopActivity activity = open(3, "没有这个公司");
		ListView shops = activity.findViewById(R.id.shops_list_view);
		assertEquals(1, shops.getCount());
		assertEquals(View.VISIBLE, shops.getVisibility());
	}

	@Test
	public void anUnknownCompanyShowsTheRetryPanel() {
		SelectShopActivity activity = open(4, "没有这个公司");
		View error = activity.findViewById(R.id.rl_loading_error);
		waitUntil(() -> error.getVisibility() == View.VISIBLE);
		assertEquals(0, cachedShops(4));
	}
}
