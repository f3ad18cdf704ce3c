/*
 * Formats a countdown of seconds as clock text.
 */
package com.dorsarex.mishistore.utils;

/**
 * 倒计时时间格式化
 */
public class TimerUtil {

	/**
	 * 秒数转成 mm:ss，一小时以上为 HH:mm:ss
	 */
	public static String secToTime(int time) {
		if (time <= 0) {
			return "00:00";
		}
		// For example, 3725 gives 1, 2, 5 and "01:02:05", while 125 gives "02:05"; zero or
		// negative values stop earlier at "00:00".
		int hour = time / 3600;
		int minute = time % 3600 / 60;
		int second = time % 60;
		if (hour > 0) {
			return String.format("%02d:%02d:%02d", hour, minute, second);
		}
		return String.format("%02d:%02d", minute, second);
	}
}
