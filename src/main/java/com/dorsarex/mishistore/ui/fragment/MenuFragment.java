/*
 * Builds the side menu's list of order-status entries. initView inflates the layout, binds the
 * annotated fields and registers the item listener; initData, run later by the base class, shows
 * the user label and fills the list. The list is the saved "selectTitle" list, or the default
 * eleven-status list when that is empty. MenuListAdapter draws each status code as a label and
 * icon and highlights the row whose code equals selectPosition. A tap marks that code as selected
 * and forwards it to the registered OnMenuItemClickListener.
 */
package com.dorsarex.mishistore.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dorsarex.mishistore.Constant.OrderFlag;
import com.dorsarex.mishistore.GlobalValue;
import com.dorsarex.mishistore.R;
import com.dorsarex.mishistore.WdtApplication;
import com.dorsarex.mishistore.ui.activity.EmployeeInfoActivity;
import com.dorsarex.mishistore.ui.adapter.CustomerBaseAdapter;
import com.dorsarex.mishistore.utils.SharePrefUtil;
import com.dorsarex.mishistore.utils.UiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单抽屉fragment，call主页面orderlistActivity
 * 提供给每一个item相关信息
 *
 */
public class MenuFragment extends BaseFragment implements OnItemClickListener, OnClickListener{

	/**
	 * Created in initData; onItemClick uses it, so taps depend on initData having run.
	 */
	private MenuListAdapter adapter;
	@ViewInject(R.id.lv_order_state)
	private ListView lv_order_state;
	@ViewInject(R.id.ll_employee_info)
	private LinearLayout ll_employee_info;
	@ViewInject(R.id.tv_employee_info)
	private TextView tv_employee_info;
	/**
	 * Must be set through setOnMenuItemClickListener before the first tap, since onItemClick calls
	 * it directly.
	 */
	private OnMenuItemClickListener onMenuItemClickListener;

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Prefers the in-memory name and falls back to the stored "userName", or an empty string
		// if none is stored.
		String userName = GlobalValue.employeeName;
		if(TextUtils.isEmpty(userName)) {
			userName =  SharePrefUtil.getString(getActivity(), "userName", "");
		}
		tv_employee_info.setText("当前用户：" + userName);
		List<Integer> list = SharePrefUtil.getListFromSp("selectTitle");
		// An empty saved list means the user kept no custom menu, so the full default list is
		// shown.
		if (list.size() == 0) {
			list = getMenuList();
		}
		ll_employee_info.setOnClickListener(this);
		adapter = new MenuListAdapter(list, getActivity());
		lv_order_state.setAdapter(adapter);
	}

	@Override
	protected View initView(LayoutInflater li, ViewGroup container,
			Bundle savedInstanceState) {
		View view = li.inflate(R.layout.orderlist_menu, container, false);
		// Fills the @ViewInject fields from the inflated view; this must come before the next
		// line, or lv_order_state would still be null.
		ViewUtils.inject(this, view);
		lv_order_state.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_employee_info:
			Intent intent = new Intent(context, EmployeeInfoActivity.class);
			startActivity(intent);
			// Finishing the host after starting the employee screen keeps this order list out of
			// the back stack.
			getActivity().finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Caches a row's three child views so recycled rows skip findViewById.
	 */
	class ViewHoder {
		LinearLayout menuItemRoot;
		ImageView leftImageView;
		TextView tv_menu_item;
	}

	public class MenuListAdapter extends CustomerBaseAdapter<Integer> {
		/**
		 * Holds an order status code compared against list values, not a list index.
		 */
		private int selectPosition = 0;

		public MenuListAdapter(List<Integer> list, Context context) {
			super(list, context);
			// Resolution order: saved "currentMenuSelect"; if that is 0, the first entry of the
			// saved "selectTitle" list; if still 0, ORDER_STATUS_ALL. Example: nothing saved and
			// selectTitle holding [x, y] gives x. A stored 0 counts as nothing stored.
			selectPosition = SharePrefUtil.getInt(UiUtil.getContext(), "currentMenuSelect", 0);
			if (selectPosition == 0) {
				List<Integer> selectList = SharePrefUtil.getListFromSp("selectTitle");
				if (selectList != null) {
					if (selectList.size() > 0) {
						selectPosition = selectList.get(0);
					}
				}
				if (selectPosition == 0) {
					// 默认选中全部订单
					selectPosition = OrderFlag.ORDER_STATUS_ALL;
				}
			}
		}

		/**
		 * Redraws every row so that only the row with the matching code is highlighted.
		 */
		public void setSelectPosition(int selectPosition) {
			this.selectPosition = selectPosition;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHoder holder = null;
			if (convertView == null) {
				holder = new ViewHoder();
				convertView = View.inflate(getActivity(), R.layout.menu_list_item, null);
				holder.menuItemRoot = (LinearLayout) convertView.findViewById(R.id.menu_item_root);
				holder.leftImageView = (ImageView) convertView.findViewById(R.id.left_image_view);
				holder.tv_menu_item = (TextView) convertView.findViewById(R.id.tv_menu_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHoder) convertView.getTag();
			}
			// Maps the row's status code to its label and icon. A code matching no case leaves
			// whatever text and icon a recycled view last showed.
			switch (list.get(position)) {
			case OrderFlag.ORDER_STATUS_WAIT_SNATCH:
				holder.tv_menu_item.setText(WdtApplication.order_status_wait_snatch);
				holder.leftImageView.setImageDrawable(UiUtil.getDrawable(R.drawable.wait_snatch_menu_image));
				break;
			case OrderFlag.ORDER_STATUS_WAIT_SNATCH_CANCEL:
				holder.tv_menu_item.setText(WdtApplication.order_status_wait_snatch_cancel);
				holder.leftImageView.setImageDrawable(UiUtil.getDrawable(R.drawable.wait_snatch_cancel_menu_image));
				break;
			case OrderFlag.ORDER_STATUS_WAIT_SNATCH_TIMEOUT:
				holder.tv_menu_item.setText(WdtApplication.order_status_wait_snatch_timeout);
				holder.leftImageView.setImageDrawable(UiUtil.getDrawable(R.drawable.wait_snatch_timeout_menu_image));
				break;
			case OrderFlag.ORDER_STATUS_SNATCHED:
				holder.tv_menu_item.setText(WdtApplication.order_status_snatched);
				holder.leftImageView.setImageDrawable(UiUtil.getDrawable(R.drawable.snatched_menu_image_normal));
				break;
			case OrderFlag.ORDER_STATUS_SNATCHED_NO_OK_TIMEOUT:
				holder.tv_menu_item.setText(WdtApplication.order_status_snatched_no_ok_timeout);
				holder.leftImageView.setImageDrawable(UiUtil.getDrawable(R.drawable.snatched_cancel_menu_image));
				break;
			case OrderFlag.ORDER_STATUS_SNATCHED_CANCEL:
				holder.tv_menu_item.setText(WdtApplication.order_status_snatched_cancel);
				holder.leftImageView.setImageDrawable(UiUtil.getDrawable(R.drawable.snatched_cancel_menu_image));
				break;
			case OrderFlag.ORDER_STATUS_GOOD_PREPARE:
				holder.tv_menu_item.setText(WdtApplication.order_status_good_prepare);
				holder.leftImageView.setImageDrawable(UiUtil.getDrawable(R.drawable.goods_prepare_menu_image));
				break;
			case OrderFlag.ORDER_STATUS_GOOD_DELIVERY:
				holder.tv_menu_item.setText(WdtApplication.order_status_good_delivery);
				holder.leftImageView.setImageDrawable(UiUtil.getDrawable(R.drawable.goods_delivery_menu_image));
				break;
			case OrderFlag.ORDER_STATUS_GOOD_SIGNED:
				holder.tv_menu_item.setText(WdtApplication.order_status_good_signed);
				holder.leftImageView.setImageDrawable(UiUtil.getDrawable(R.drawable.goods_signed_menu_image));
				break;
			case OrderFlag.ORDER_STATUS_GOOD_SIGN_REJECT:
				holder.tv_menu_item.setText(WdtApplication.order_status_good_sign_reject);
				holder.leftImageView.setImageDrawable(UiUtil.getDrawable(R.drawable.goods_sign_rejected_menu_image));
				break;
			case OrderFlag.ORDER_STATUS_ALL:
				holder.tv_menu_item.setText(WdtApplication.order_status_all);
				holder.leftImageView.setImageDrawable(UiUtil.getDrawable(R.drawable.all_orders_menu_image));
				break;
			}
			// Both branches set the selected state and the colour, because a recycled row keeps
			// its earlier styling otherwise.
			if (list.get(position) == selectPosition) {
				holder.menuItemRoot.setSelected(true);
				holder.tv_menu_item.setTextColor(UiUtil.getColor(R.color.menu_blue));
			} else {
				holder.menuItemRoot.setSelected(false);
				holder.tv_menu_item.setTextColor(Color.BLACK);
			}
			return convertView;
		}
	}

	/**
	 * Default menu with ORDER_STATUS_ALL first. A new list is built on every call, so changes made
	 * by the adapter do not affect later defaults.
	 */
	private List<Integer> getMenuList() {
		List<Integer> menuList = new ArrayList<Integer>();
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is the Integer status code held in the adapter's list at that row.
		int statusInfo = (Integer) parent.getItemAtPosition(position);
		adapter.setSelectPosition(statusInfo);
		// The status code travels as the listener's last argument, named viewType in the
		// interface.
		onMenuItemClickListener.onMenuItemClick(parent, view, position, statusInfo);
	}

	public interface OnMenuItemClickListener {
		/**
		 * Receivers get the tapped row's position and its order status code.
		 */
		public void onMenuItemClick(AdapterView<?> parent, View view, int position, int viewType);
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}
}
