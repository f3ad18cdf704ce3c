/*
 * Lets the user choose which order-status tabs are shown and in what order. The eleven status
 * codes come from getAllMenuList. The current selection is loaded from the "selectTitle"
 * preference, falling back to all codes, and the rest form the unselected list. Tapping a selected
 * item moves it to the end of the unselected grid unless it is the last one, tapping an unselected
 * item appends it to the selected grid, and dragging reorders the selected grid. Each move edits
 * both lists and refreshes both adapters. Leaving through back or the title-bar left button saves
 * the selection, resets "currentMenuSelect" to 0 and opens EmployeeInfoActivity.
 */
package com.dorsarex.mishistore.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dorsarex.mishistore.Constant.OrderFlag;
import com.dorsarex.mishistore.R;
import com.dorsarex.mishistore.ui.adapter.CustomerBaseAdapter;
import com.dorsarex.mishistore.ui.adapter.DragGridBaseAdapter;
import com.dorsarex.mishistore.ui.widget.DragGridView;
import com.dorsarex.mishistore.utils.SharePrefUtil;
import com.dorsarex.mishistore.utils.UiUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditorTitleActivity extends BaseActivity implements AdapterView.OnItemClickListener {


	/**
	 * Bound by ViewUtils.inject in loadViewLayout, which BaseActivity runs before processLogic
	 * uses them.
	 */
	@ViewInject(R.id.dgv_select_gridview)
	private DragGridView select_gridView;//已选的title
	@ViewInject(R.id.gv_unselect_gridview)
	private GridView unselect_gridview; // 未选的title


	/**
	 * Fixed list of every code; selectTitle and unSelectTitle are handed to the adapters and
	 * edited in place by the click handlers before notifyDataSetChanged.
	 */
	private List<Integer> allTitleList;

	private List<Integer> selectTitle;

	private List<Integer> unSelectTitle;


	private SelectTitleAdapter selectTitleAdapter;

	private UnSelectTitleAdapter unSelectTitleAdapter;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.edit_title_activity);
		initTitleBar(R.drawable.go_back, UiUtil.getString(R.string.edit_title), 0);
		ViewUtils.inject(this);
	}

	@Override
	protected void onLeftClick(View v) {
		exitActivity();
	}

	@Override
	protected void processLogic() {
		allTitleList = getAllMenuList();
		selectTitle = SharePrefUtil.getListFromSp("selectTitle");
		if (selectTitle == null || selectTitle.size() == 0) {
			// Here selectTitle becomes the same object as allTitleList, so later moves out of the
			// selected list also change allTitleList.
			selectTitle = allTitleList;
		}
		// Must run after selectTitle is settled, because it filters allTitleList against it.
		unSelectTitle = getUnSelectTitle();

		selectTitleAdapter = new SelectTitleAdapter(selectTitle, this);
		unSelectTitleAdapter = new UnSelectTitleAdapter(unSelectTitle, this);

		select_gridView.setAdapter(selectTitleAdapter);
		unselect_gridview.setAdapter(unSelectTitleAdapter);

		// Only the selected grid has an item listener; unselected items handle taps through
		// listeners on each item's TextView.
		select_gridView.setOnItemClickListener(this);
	}



	private List<Integer> getAllMenuList() {
		// This order is the default tab order and the order of the initial unselected list.
		List<Integer> menuList = new ArrayList<>();
		menuList.add(OrderFlag.ORDER_STATUS_ALL);
		menuList.add(OrderFlag.ORDER_STATUS_WAIT_SNATCH);
		menuList.add(OrderFlag.ORDER_STATUS_WAIT_SNATCH_CANCEL);
		menuList.add(OrderFlag.ORDER_STATUS_WAIT_SNATCH_TIMEOUT);
		menuList.add(OrderFlag.ORDER_STATUS_SNATCHED);
		menuList.add(OrderFlag.ORDER_STATUS_SNATCHED_CANCEL);
		menuList.add(OrderFlag.ORDER_STATUS_GOOD_PREPARE);
		menuList.add(OrderFlag.ORDER_STATUS_GOOD_DELIVERY);
		menuList.add(OrderFlag.ORDER_STATUS_GOOD_SIGNED);
		menuList.add(OrderFlag.ORDER_STATUS_GOOD_SIGN_REJECT);
		menuList.add(OrderFlag.ORDER_STATUS_SNATCHED_NO_OK_TIMEOUT);
		return menuList;
	}

	private String orderStatusInt2Str(int orderStatus) {
		// Codes not listed map to an empty label.
		String result = "";
		switch (orderStatus) {
			case OrderFlag.ORDER_STATUS_WAIT_SNATCH:
				result = UiUtil.getString(R.string.order_status_wait_snatch);
				break;
			case OrderFlag.ORDER_STATUS_WAIT_SNATCH_CANCEL:
				result = UiUtil.getString(R.string.order_status_wait_snatch_cancel);
				break;
			case OrderFlag.ORDER_STATUS_WAIT_SNATCH_TIMEOUT:
				result = UiUtil.getString(R.string.order_status_wait_snatch_timeout);
				break;
			case OrderFlag.ORDER_STATUS_SNATCHED:
				result = UiUtil.getString(R.string.order_status_snatched);
				break;
			case OrderFlag.ORDER_STATUS_SNATCHED_CANCEL:
				result = UiUtil.getString(R.string.order_status_snatched_cancel);
				break;
			case OrderFlag.ORDER_STATUS_GOOD_PREPARE:
				result = UiUtil.getString(R.string.order_status_good_prepare);
				break;
			case OrderFlag.ORDER_STATUS_GOOD_DELIVERY:
				result = UiUtil.getString(R.string.order_status_good_delivery);
				break;
			case OrderFlag.ORDER_STATUS_GOOD_SIGNED:
				result = UiUtil.getString(R.string.order_status_good_signed);
				break;
			case OrderFlag.ORDER_STATUS_GOOD_SIGN_REJECT:
				result = UiUtil.getString(R.string.order_status_good_sign_reject);
				break;
			case OrderFlag.ORDER_STATUS_SNATCHED_NO_OK_TIMEOUT:
				result = UiUtil.getString(R.string.order_status_snatched_no_ok_timeout);
				break;
			case OrderFlag.ORDER_STATUS_ALL:
				result = UiUtil.getString(R.string.order_status_all);
				break;
			default:
				break;
		}
		return result;
	}

	private List<Integer> getUnSelectTitle() {
		List<Integer> list = new ArrayList<>();
		for (Integer title : allTitleList) {
			// contains compares Integer values, e.g. selected [ALL, SNATCHED] yields the other
			// nine codes in getAllMenuList order.
			if (!selectTitle.contains(title)) {
				list.add(title);
			}
		}
		return list;
	}

	@Override
	public void onBackPressed() {
		exitActivity();
		super.onBackPressed();
	}

	private void exitActivity() {
		// Saves the current order, including drag reorderings, and then resets the stored tab
		// index to the first tab.
		SharePrefUtil.saveListToSp("selectTitle", selectTitle);
		SharePrefUtil.saveInt(this, "currentMenuSelect", 0);
		Intent intent = new Intent(getApplicationContext(), EmployeeInfoActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.in_from_left,
				R.anim.out_from_right);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// At least one title always stays selected: when only one remains, the tap is ignored.
		if (selectTitle.size() > 1) {
			unSelectTitle.add(selectTitle.get(position));
			selectTitle.remove(position);
			selectTitleAdapter.notifyDataSetChanged();
			unSelectTitleAdapter.notifyDataSetChanged();
		}
	}


	private class SelectTitleAdapter extends CustomerBaseAdapter<Integer> implements DragGridBaseAdapter {

		/**
		 * -1 means no cell is hidden; setHideItem sets it during a drag so the dragged item's slot
		 * draws as empty.
		 */
		private int mHidePosition = -1;

		public SelectTitleAdapter(List<Integer> list, Context context) {
			super(list, context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(context, R.layout.grid_item, null);
			TextView mTextView = (TextView) view.findViewById(R.id.item_text);
			mTextView.setBackgroundResource(R.drawable.edit_title_bg_before);
			mTextView.setTextColor(Color.BLACK);
			mTextView.setText(orderStatusInt2Str(list.get(position)));
			if (position == mHidePosition) {
				view.setVisibility(View.INVISIBLE);
			}
			return view;
		}


		@Override
		public void reorderItems(int oldPosition, int newPosition) {
			// Adjacent swaps shift the items in between by one, e.g. [A,B,C,D] moving 0 to 2 gives
			// [B,A,C,D] then [B,C,A,D], and A is then set at index 2.
			Integer temp = list.get(oldPosition);
			if (oldPosition < newPosition) {
				for (int i = oldPosition; i < newPosition; i++) {
					Collections.swap(list, i, i + 1);
				}
			} else if (oldPosition > newPosition) {
				for (int i = oldPosition; i > newPosition; i--) {
					Collections.swap(list, i, i - 1);
				}
			}
			list.set(newPosition, temp);
		}

		@Override
		public void setHideItem(int hidePosition) {
			this.mHidePosition = hidePosition;
			// Redraws so getView applies or clears the invisible cell.
			notifyDataSetChanged();
		}


	}

	private class UnSelectTitleAdapter extends CustomerBaseAdapter<Integer> {

		public UnSelectTitleAdapter(List<Integer> list, Context context) {
			super(list, context);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = View.inflate(context, R.layout.grid_item, null);
			TextView mTextView = (TextView) view.findViewById(R.id.item_text);
			mTextView.setBackgroundResource(R.drawable.edit_title_bg_after);
			mTextView.setTextColor(Color.WHITE);
			mTextView.setText(orderStatusInt2Str(list.get(position)));
			mTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTitle.add(unSelectTitle.get(position));
					unSelectTitle.remove(position);
					selectTitleAdapter.notifyDataSetChanged();
					unSelectTitleAdapter.notifyDataSetChanged();
				}
			});
			return view;
		}

	}


}
