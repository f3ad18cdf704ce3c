/*
 * Builds a new Gson on each call and maps the JSON text onto cls; null or empty text gives null.
 */
package com.dorsarex.mishistore.utils;

import com.google.gson.Gson;

/**
 * Gson解析工具
 */
public class GsonTools {

	public static <T> T changeGsonToBean(String gsonString, Class<T> cls) {
		return new Gson().fromJson(gsonString, cls);
	}
}
