/*
 * Static helpers for an MD5 hex digest, the app's version name, server time strings and distance
 * text.
 */
package com.dorsarex.mishistore.utils;

import android.content.pm.PackageManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 通用工具类
 */
public class CommonUtil {

	/**
	 * md5摘要，32位小写十六进制
	 */
	public static String md5(String str) {
		try {
			// getBytes uses the platform's default charset, so the digest depends on it for
			// non-ASCII input.
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes());
			// BigInteger(1, …) keeps the value positive and %032x pads with zeros, so a digest
			// starting with byte 0x0f keeps its leading "0f".
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			// Java platforms always provide MD5, so this checked exception is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 获取当前软件的版本名
	 */
	public static String getSaftVersion() {
		try {
			return UiUtil.getContext().getPackageManager()
					.getPackageInfo(UiUtil.getContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 把服务器的时间字符串(yyyy-MM-dd HH:mm:ss)转成Date，格式不对时返回null
	 */
	public static Date str2Date(String str) {
		try {
			// A new formatter each call, in the default time zone, since SimpleDateFormat must not
			// be shared across threads.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 距离(米)转成显示的文字，1000米以上显示公里
	 */
	public static String formatDistance(int distance) {
		if (distance < 1000) {
			return distance + "米";
		}
		// For example 999 gives "999米" and 1234 gives "1.2公里".
		return String.format("%.1f公里", distance / 1000f);
	}
}
