/*
 * Holds one order's detail response: header fields such as trade number, status, customer and
 * amount, plus a list of goods lines and a list of status history entries.
 */
package com.dorsarex.mishistore.domain;

import java.util.ArrayList;

/**
 * 订单详情的bean
 */
public class OrderInfoBean extends BaseBean {

    public OrderInfo content;

    public static class OrderInfo {
        public int countDownNumber;
        public String trade_no;
        public int cur_status;
        public String customer_name;
        public String adr;
        public String mobile;
        public String total_money;
        public int distance;

        /**
         * Both lists are created empty with the object, so an OrderInfo made with the constructor
         * holds no null lists.
         */
        public ArrayList<Good> goods = new ArrayList<Good>();
        public ArrayList<OrderHistory> order_history = new ArrayList<OrderHistory>();
    }

    public static class OrderHistory {
        public String operate_time;
        public String shop_id;
        public String employee_id;
        public int operate_status;
    }

    public static class Good {
        public String goods_name;
        public String img_url;
        public String goods_count;
        public String price;
        public String spec_name;
    }
}
