/*
 * Wraps the private SharedPreferences file "config" with typed get and save pairs. Each save uses
 * commit, which writes synchronously, so the value is stored when the call returns. The list
 * helpers keep integers as one comma-joined string and use the application context.
 */
package com.dorsarex.mishistore.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * SharedPreferences工具类，所有值存在同一个文件里
 */
public class SharePrefUtil {
	private static final String SP_NAME = "config";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return getSp(context).getString(key, defValue);
	}

	public static void saveString(Context context, String key, String value) {
		getSp(context).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getSp(context).getBoolean(key, defValue);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		getSp(context).edit().putBoolean(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		return getSp(context).getInt(key, defValue);
	}

	public static void saveInt(Context context, String key, int value) {
		getSp(context).edit().putInt(key, value).commit();
	}

	public static long getLong(Context context, String key, long defValue) {
		return getSp(context).getLong(key, defValue);
	}

	public static void saveLong(Context context, String key, long value) {
		getSp(context).edit().putLong(key, value).commit();
	}

	/**
	 * 读取保存的整数列表，没有保存时返回空列表(不返回null)
	 */
	public static List<Integer> getListFromSp(String key) {
		List<Integer> list = new ArrayList<Integer>();
		// A key that was never saved reads as "", which gives an empty list.
		String value = getString(UiUtil.getContext(), key, "");
		if (!TextUtils.isEmpty(value)) {
			for (String item : value.split(",")) {
				// "3,1,2" reads back as [3, 1, 2]; a non-numeric item throws
				// NumberFormatException.
				list.add(Integer.valueOf(item));
			}
		}
		return list;
	}

	/**
	 * 以逗号分隔保存整数列表
	 */
	public static void saveListToSp(String key, List<Integer> list) {
		// An empty list is saved as "", which reads back as an empty list.
		saveString(UiUtil.getContext(), key, TextUtils.join(",", list));
	}
}
