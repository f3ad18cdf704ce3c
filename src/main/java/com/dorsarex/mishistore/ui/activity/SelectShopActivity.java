/*
 * Lets the user pick one shop of a company line and hands it back to the calling screen as an
 * activity result. processLogic reads the company line id and name from the intent, then
 * queryShopList reads that line's shops from the content provider; if none are cached, it fetches
 * them from the server, bulk inserts them tagged with the id and queries again. A
 * SimpleCursorAdapter lists shop names, and each keystroke in the filter box reruns the provider
 * query through the FilterQueryProvider with a LIKE clause. Tapping a row builds a Shop from the
 * current cursor row and finishes with RESULT_OK, while back and the title bar's left button
 * finish with RESULT_CANCELED.
 */
package com.dorsarex.mishistore.ui.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dorsarex.mishistore.R;
import com.dorsarex.mishistore.db.ProviderContract;
import com.dorsarex.mishistore.domain.BaseBean;
import com.dorsarex.mishistore.domain.ShopListBean;
import com.dorsarex.mishistore.network.BaseCallBack;
import com.dorsarex.mishistore.utils.UiUtil;

import java.util.ArrayList;

public class SelectShopActivity extends BaseActivity
{
    @ViewInject(R.id.shop_name_filter_edit_text)
    private EditText mShopNameFilterEditText;

    @ViewInject(R.id.shops_list_view)
    private ListView mShopsListView;

    @ViewInject(R.id.progress_bar)
    private ProgressBar mProgressBar;

    @ViewInject(R.id.rl_loading_error)
    private RelativeLayout mLoadingErrorLayout;

    @ViewInject(R.id.but_loading_error)
    private Button mReloadButton;

    private SimpleCursorAdapter mAdapter;
    private ShopListBean.Shop mSelectedShop;

    private long mCompanyLineId;
    private String mCompanyName;

    /**
     * Fixed selection that limits rows to one company line; mSelectionArgs holds that id as a
     * string once processLogic has a valid id, and stays null otherwise.
     */
    private String mSelection = "company_line_id=?";
    private String[] mSelectionArgs;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_select_shop);
        initTitleBar(R.drawable.go_back, getString(R.string.select_shop), 0);
        ViewUtils.inject(this);

        String[] from = new String[]{"shop_name"};
        int[] to = new int[] {android.R.id.text1};
        // The adapter starts with no cursor; queryShopList later supplies one through
        // changeCursor, which also closes whatever cursor the adapter held before.
        mAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null, from, to, 0);
        mAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                String selection;
                String[] selectionArgs;

                // Empty filter text falls back to the plain company-line selection, so clearing
                // the box brings back the full list.
                if (TextUtils.isEmpty(constraint)) {
                    selection = mSelection;
                    selectionArgs = mSelectionArgs;
                } else {
                    String constraintStr = constraint.toString();
                    selection = "company_line_id=? AND shop_name LIKE ?";
                    // The typed text is wrapped in wildcards and passed as an argument rather than
                    // spliced into the SQL, so typing "ab" becomes "%ab%" and matches any shop
                    // name containing "ab".
                    selectionArgs = new String[] {
                            String.valueOf(mCompanyLineId),
                            "%" + constraintStr + "%"
                    };
                }

                // The adapter's filter puts the returned cursor in place of its current one, so
                // getCursor in the click listener then refers to the filtered rows.
                return getContentResolver().query
                        (ProviderContract.Shop.CONTENT_URI,
                        null,
                        selection,
                        selectionArgs,
                        null);
            }
        });
        mShopsListView.setAdapter(mAdapter);
        mShopsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the adapter's current cursor, which after filtering is the
                // filtered one, so the row read here is the row that was tapped; shop_id and
                // shop_name are the columns that insertShops writes.
                Cursor adapterCursor = mAdapter.getCursor();
                adapterCursor.moveToPosition(position);
                String shopId = adapterCursor.getString(adapterCursor.getColumnIndex("shop_id"));
                String shopName = adapterCursor.getString(adapterCursor.getColumnIndex("shop_name"));
                LogUtils.v("Shop ID: " + shopId + ", Shop Name: " + shopName);

                mSelectedShop = new ShopListBean.Shop(shopId, shopName);
                returnValue();
            }
        });
        mShopNameFilterEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The reload button sits in the error layout that showError reveals; retrying checks the
        // local cache again before going to the network.
        mReloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryShopList();
            }
        });
    }

    @Override
    protected void processLogic() {
        // -1 is returned when the extra is missing; in that case only a log line and a toast
        // appear, no query runs and mSelectionArgs stays null.
        mCompanyLineId = getIntent().getLongExtra("com.dorsarex.mishistore.extra_company_line_id", -1);
        if (mCompanyLineId == -1) {
            LogUtils.e("Company Line ID = " + mCompanyLineId);
            UiUtil.showToast("Company Line ID = " + mCompanyLineId);
        } else {
            mSelectionArgs = new String[] {String.valueOf(mCompanyLineId)};
            mCompanyName = getIntent().getStringExtra("com.dorsarex.mishistore.extra_company_name");
            queryShopList();
        }
    }

    @Override
    protected void onLeftClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    private void queryShopList() {
        showLoading();
        final Cursor shopsCursor = getContentResolver().query(
                ProviderContract.Shop.CONTENT_URI,
                null,
                mSelection,
                mSelectionArgs,
                null);
        // Nothing cached locally: fetch the shops from the server and store them
        if (shopsCursor.getCount() == 0) {
            // The empty cursor is closed here because it is never handed to the adapter; in the
            // other branch the adapter takes ownership of it.
            shopsCursor.close();
            netService.get_shop_list(mCompanyName, new BaseCallBack() {
                @Override
                public void onStart() {

                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {

                }

                @Override
                public void onSuccess(BaseBean bean, Object msg) {
                    // A null bean is treated like a network failure, showing the error layout and
                    // its reload button.
                    if (bean == null) {
                        showError();
                    } else {
                        ShopListBean shopListBean = (ShopListBean) bean;
                        // The list is not built from the response itself: the rows are inserted
                        // and then read back, so the list and later filter queries both draw on
                        // the same cached rows.
                        int rowsInserted = insertShops(shopListBean.content);
                        LogUtils.v("Rows inserted: " + rowsInserted);

                        Cursor cursorAfterInserting = getContentResolver().query(
                                ProviderContract.Shop.CONTENT_URI,
                                null,
                                mSelection,
                                mSelectionArgs,
                                null);
                        mAdapter.changeCursor(cursorAfterInserting);
                        mAdapter.notifyDataSetChanged();
                        showContent();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    showError();
                }
            });
        } else {
            mAdapter.changeCursor(shopsCursor);
            mAdapter.notifyDataSetChanged();
            showContent();
        }
    }

    private int insertShops(ArrayList<ShopListBean.Shop> shops) {
        // One ContentValues per shop; tagging each row with company_line_id is what lets
        // mSelection and the filter query find it again.
        ContentValues[] valuesArray = new ContentValues[shops.size()];
        for (int i = 0; i < valuesArray.length; ++i) {
            valuesArray[i] = new ContentValues();
            valuesArray[i].put("shop_id", shops.get(i).id);
            valuesArray[i].put("shop_name", shops.get(i).name);
            valuesArray[i].put("company_line_id", mCompanyLineId);
        }

        return getContentResolver().bulkInsert(ProviderContract.Shop.CONTENT_URI, valuesArray);
    }

    private void returnValue() {
        Intent data = new Intent();
        data.putExtra("com.dorsarex.mishistore.extra_shop", mSelectedShop);
        setResult(RESULT_OK, data);

        // Detaching the cursor closes it before the activity finishes.
        mAdapter.changeCursor(null);

        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    /**
     * showLoading, showError and showContent each make exactly one of the progress bar, error
     * layout and list visible.
     */
    private void showLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
        mLoadingErrorLayout.setVisibility(View.GONE);
        mShopsListView.setVisibility(View.GONE);
    }

    private void showError() {
        mProgressBar.setVisibility(View.GONE);
        mLoadingErrorLayout.setVisibility(View.VISIBLE);
        mShopsListView.setVisibility(View.GONE);
    }

    private void showContent() {
        mProgressBar.setVisibility(View.GONE);
        mLoadingErrorLayout.setVisibility(View.GONE);
        mShopsListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }
}
