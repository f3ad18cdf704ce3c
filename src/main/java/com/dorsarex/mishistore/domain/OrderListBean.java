/*
 * Holds an order list response and turns each order's numeric status into display text.
 * Order.getCurStatus matches cur_status against the OrderFlag constants and returns the label
 * string held in the matching WdtApplication field, so the text shown depends on what
 * WdtApplication has stored there.
 */
package com.dorsarex.mishistore.domain;

import com.dorsarex.mishistore.Constant.OrderFlag;
import com.dorsarex.mishistore.WdtApplication;

import java.util.ArrayList;

/**
 * 订单列表bean
 */
public class OrderListBean extends BaseBean {

	public ArrayList<Order> content;

	public static class Order {
		public String trade_no;
		public int cur_status;
		public String total_money;
		public String update_time;
		public int order_max_wait_snatch_time;
		public int distance;

		/**
		 * Each of the ten cases picks one WdtApplication label; a cur_status equal to none of the
		 * OrderFlag constants, including the int default 0 unless a constant has that value,
		 * reaches the default branch.
		 */
		public String getCurStatus() {
			String status;
			switch (cur_status) {
				case OrderFlag.ORDER_STATUS_WAIT_SNATCH:
					status = WdtApplication.order_status_wait_snatch;
					break;
				case OrderFlag.ORDER_STATUS_WAIT_SNATCH_CANCEL:
					status = WdtApplication.order_status_wait_snatch_cancel;
					break;
				case OrderFlag.ORDER_STATUS_WAIT_SNATCH_TIMEOUT:
					status = WdtApplication.order_status_wait_snatch_timeout;
					break;
				case OrderFlag.ORDER_STATUS_SNATCHED:
					status = WdtApplication.order_status_snatched;
					break;
				case OrderFlag.ORDER_STATUS_SNATCHED_CANCEL:
					status = WdtApplication.order_status_snatched_cancel;
					break;
				case OrderFlag.ORDER_STATUS_GOOD_PREPARE:
					status = WdtApplication.order_status_good_prepare;
					break;
				case OrderFlag.ORDER_STATUS_GOOD_DELIVERY:
					status = WdtApplication.order_status_good_delivery;
					break;
				case OrderFlag.ORDER_STATUS_GOOD_SIGNED:
					status = WdtApplication.order_status_good_signed;
					break;
				case OrderFlag.ORDER_STATUS_GOOD_SIGN_REJECT:
					status = WdtApplication.order_status_good_sign_reject;
					break;
				case OrderFlag.ORDER_STATUS_SNATCHED_NO_OK_TIMEOUT:
					status = WdtApplication.order_status_snatched_no_ok_timeout;
					break;
				default:
					// Unmatched codes get this fixed literal instead of null, so callers can
					// always display the return value.
					status = "无状态";
					break;
			}
			return status;
		}
	}
}
