/*
 * Pairs an order list row's TextView with the seconds left on its countdown.
 */
package com.dorsarex.mishistore.domain;

import android.widget.TextView;

/**
 * 订单列表界面显示的倒计时时间
 */
public class OrderListCountDownBean {

	public TextView countDownTextView;

	//倒计时的秒数
	public int currentCountDownTime;
}
