/*
 * Checks a server JSON reply for a nonzero "error" code, logging a message and dropping the reply,
 * before handing good replies to GsonTools for conversion into a bean.
 */
package com.dorsarex.mishistore.utils;

import android.text.TextUtils;

import com.lidroid.xutils.util.LogUtils;
import com.dorsarex.mishistore.Constant.ERRORCODE;
import com.dorsarex.mishistore.R;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	// 解析实体类
	public static <T> T parseJson(String rspStr, Class<T> clazz) {
		// Null input returns null with no toast; an error reply or an empty string shows the
		// service-error toast and returns null.
		if (rspStr != null) {
			rspStr = beforeParse(rspStr);
			if (!TextUtils.isEmpty(rspStr)) {
				return GsonTools.changeGsonToBean(rspStr, clazz);
			}
			UiUtil.showToast(R.string.service_error);
		}
		return null;
	}

	public static String beforeParse(String rspStr) {
		String result = rspStr;
		int errorCode = 0;
		// A reply that is not JSON keeps errorCode at 0 and is passed through unchanged, e.g. ""
		// stays "".
		try {
			JSONObject json = new JSONObject(rspStr);
			errorCode = json.getInt("error");
			String msg = json.getString("message");
			// Unknown nonzero codes keep the server's message and are still rejected below.
			switch (errorCode) {
			case ERRORCODE.ERR_CODE_URL_NOT_VALID:
				msg = "ERR_CODE_URL_NOT_VALID：URL路径不正确";
				break;
			case ERRORCODE.ERR_CODE_EXEC_FAILED:
				msg = "ERR_CODE_EXEC_FAILED：执行失败";
				break;
			case ERRORCODE.ERR_CODE_QUERY_FAILED:
				msg = "ERR_CODE_QUERY_FAILED：数据库查询失败";
				break;
			case ERRORCODE.ERR_CODE_USER_NOT_FOUND:
				msg = "ERR_CODE_USER_NOT_FOUND：用户没有被发现";
				break;
			case ERRORCODE.ERR_CODE_LOGIN_FAILED:
				msg = "ERR_CODE_LOGIN_FAILED：登陆失败";
				UiUtil.showToast(R.string.failed_login);
				break;
			case ERRORCODE.ERR_CODE_SESS_TIMEOUT:
				msg = "ERR_CODE_SESS_TIMEOUT：Session超时了";
				break;
			}
			LogUtils.e(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (errorCode != 0) {
			result = null;
		}
		return result;
	}

}
