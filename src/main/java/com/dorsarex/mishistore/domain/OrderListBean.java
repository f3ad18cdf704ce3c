package com.dorsarex.mishistore.domain;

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
		/**
		 * order_max_wait_snatch_time is used as a countdown limit in the list; its unit is not set
		 * here.
		 */
		public int order_max_wait_snatch_time;
		public int distance;

		/**
		 * Maps the numeric cur_status to a display string; codes 7 and 11 and any unknown value
		 * fall to the default.
		 */
		public String getCurStatus() {
			String status;
			switch (cur_status) {
				case 1:
					status = WdtApplication.order_status_wait_snatch;
					break;
				case 2:
					status = WdtApplication.order_status_wait_snatch_cancel;
					break;
				case 3:
					status = WdtApplication.order_status_wait_snatch_timeout;
					break;
				case 4:
					status = WdtApplication.order_status_snatched;
					break;
				case 5:
					status = WdtApplication.order_status_snatched_cancel;
					break;
				case 6:
					status = WdtApplication.order_status_good_prepare;
					break;
				case 8:
					status = WdtApplication.order_status_good_delivery;
					break;
				case 9:
					status = WdtApplication.order_status_good_signed;
					break;
				case 10:
					status = WdtApplication.order_status_good_sign_reject;
					break;
				case 12:
					status = WdtApplication.order_status_snatched_no_ok_timeout;
					break;
				default:
					// Default label for any status code not listed above, so the method never
					// returns null from its own branches.
					status = "无状态";
					break;
			}
			return status;
		}
	}
}
