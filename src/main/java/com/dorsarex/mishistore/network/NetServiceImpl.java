/*
 * Turns each NetService call into a form POST whose body holds only the non-null arguments, and
 * sends it through HttpManager. Start and progress events go straight to the caller's callback. On
 * an HTTP answer the body is parsed into the bean class that each method names. A parse failure is
 * logged and still delivered as onSuccess with a null bean, not as onFailure. The second onSuccess
 * argument is the method code, except for get_server_time and update_order, which take it from the
 * answer's content field; transport errors reach onFailure unchanged.
 */
package com.dorsarex.mishistore.network;

import com.dorsarex.mishistore.Constant.METHODCODE;
import com.dorsarex.mishistore.domain.BaseBean;
import com.dorsarex.mishistore.domain.CompanyListBean;
import com.dorsarex.mishistore.domain.LoginResultBean;
import com.dorsarex.mishistore.domain.OrderInfoBean;
import com.dorsarex.mishistore.domain.OrderListBean;
import com.dorsarex.mishistore.domain.ShopListBean;
import com.dorsarex.mishistore.domain.SoftUpdateBean;
import com.dorsarex.mishistore.utils.JsonParser;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Properties;

/**
 * 网络接口的实现：每个调用以表单 POST 到 serverUrl + 方法名，应答由 JsonParser 解析后交给回调
 */
public class NetServiceImpl implements NetService {

	/**
	 * 服务器地址，取自 netService.properties 的 serverUrl，以 "/" 结尾
	 */
	private static final String SERVER_URL = readServerUrl();

	@Override
	public void get_company_list(LoadingCallBack callBack) {
		// With no arguments, params() yields an empty form, so the request carries no body fields.
		post("get_company_list", params(), CompanyListBean.class, METHODCODE.GET_COMPANY_LIST, callBack);
	}

	/**
	 * SelectShopActivity 传入的是公司名称，服务器按名称查找公司
	 */
	@Override
	public void get_shop_list(String companyName, LoadingCallBack callBack) {
		// A null companyName is dropped by params, so the request then goes out with no
		// company_name field at all.
		post("get_shop_list", params("company_name", companyName), ShopListBean.class,
				METHODCODE.GET_SHOP_LIST, callBack);
	}

	@Override
	public void get_order_list(String companyId, String shopId, String employeeId, String sessId,
							   LoadingCallBack callBack) {
		post("get_order_list", params("company_id", companyId, "shop_id", shopId, "employee_id", employeeId,
				"sess_id", sessId), OrderListBean.class, METHODCODE.GET_ORDER_LIST, callBack);
	}

	@Override
	public void get_order_list(String companyId, String shopId, String employeeId, String sessId,
							   int orderStatus, LoadingCallBack callBack) {
		// order_status is sent as decimal text, for example 3 becomes "3"; the overload above
		// simply omits this field.
		post("get_order_list", params("company_id", companyId, "shop_id", shopId, "employee_id", employeeId,
				"sess_id", sessId, "order_status", String.valueOf(orderStatus)), OrderListBean.class,
				METHODCODE.GET_ORDER_LIST, callBack);
	}

	/**
	 * 调用方（WdtApplication）传入的是版本、系统版本、系统类型、屏幕宽高、机型和异常信息
	 */
	@Override
	public void report_log(String version, String systemVersion, int osType, int screenWidth, int screenHeight,
						   String model, String message, LoadingCallBack callBack) {
		// The int arguments are turned into text here, while a null model or message leaves that
		// field out of the request.
		post("report_log", params("version", version, "system_version", systemVersion,
				"os_type", String.valueOf(osType), "screen_width", String.valueOf(screenWidth),
				"screen_height", String.valueOf(screenHeight), "model", model, "message", message),
				BaseBean.class, METHODCODE.REPORT_LOG, callBack);
	}

	/**
	 * 调用方（SplashActivity、RushActivity）传入的是版本、系统版本、系统类型、屏幕宽高、设备号和渠道号
	 */
	@Override
	public void soft_update(String version, String systemVersion, int osType, int screenWidth, int screenHeight,
							String deviceId, int channelId, LoadingCallBack callBack) {
		post("soft_update", params("version", version, "system_version", systemVersion,
				"os_type", String.valueOf(osType), "screen_width", String.valueOf(screenWidth),
				"screen_height", String.valueOf(screenHeight), "device_id", deviceId,
				"channel_id", String.valueOf(channelId)), SoftUpdateBean.class, METHODCODE.SOFT_UPDATE, callBack);
	}

	/**
	 * onSuccess 的 type 为服务器时间（秒）字符串，应答出错时为 null
	 */
	@Override
	public void get_server_time(LoadingCallBack callBack) {
		// The answer is read only as a plain BaseBean; the time itself is pulled out of the raw
		// text in type().
		post("get_server_time", params(), BaseBean.class, METHODCODE.GET_SERVER_TIME, callBack);
	}

	@Override
	public void get_order_info(String companyId, String shopId, String employeeId, String sessId,
							   String tradeNo, LoadingCallBack callBack) {
		post("get_order_info", params("company_id", companyId, "shop_id", shopId, "employee_id", employeeId,
				"sess_id", sessId, "trade_no", tradeNo), OrderInfoBean.class, METHODCODE.GET_ORDER_INFO, callBack);
	}

	/**
	 * onSuccess 的 type 为应答 content 中的 Integer（更新条数或 Constant.updateOrderStatus 的负值），出错时为 0
	 */
	@Override
	public void update_order(String companyId, String shopId, String employeeId, String sessId,
							 String tradeNo, int curStatus, String remark, LoadingCallBack callBack) {
		// A null remark is left out of the form rather than sent empty.
		post("update_order", params("company_id", companyId, "shop_id", shopId, "employee_id", employeeId,
				"sess_id", sessId, "trade_no", tradeNo, "cur_status", String.valueOf(curStatus), "remark", remark),
				BaseBean.class, METHODCODE.UPDATE_ORDER, callBack);
	}

	@Override
	public void login(String companyId, String shopId, String employeeId, String password, String imei,
					  String imsi, LoadingCallBack callBack) {
		// An empty imsi, as LoginActivity passes, is still sent as an empty field; only null
		// values are skipped.
		post("login", params("company_id", companyId, "shop_id", shopId, "employee_id", employeeId,
				"password", password, "imei", imei, "imsi", imsi), LoginResultBean.class, METHODCODE.LOGIN, callBack);
	}

	@Override
	public void logout(String companyId, String shopId, String employeeId, String sessId, LoadingCallBack callBack) {
		post("logout", params("company_id", companyId, "shop_id", shopId, "employee_id", employeeId,
				"sess_id", sessId), BaseBean.class, METHODCODE.LOGOUT, callBack);
	}

	/**
	 * 按 名称, 值, 名称, 值 … 建立请求参数，值为 null 的字段不发送
	 */
	private static RequestParams params(String... namesAndValues) {
		// The form is encoded as UTF-8, so non-ASCII values such as company names reach the server
		// intact.
		RequestParams params = new RequestParams("utf-8");
		// Reads the varargs as name, value pairs; with an odd count the last name has no value and
		// is ignored, e.g. ("a", "1", "b") sends only a=1.
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			if (namesAndValues[i + 1] != null) {
				params.addBodyParameter(namesAndValues[i], namesAndValues[i + 1]);
			}
		}
		return params;
	}

	/**
	 * 发送请求，把应答解析成 clazz 后连同 type 交给回调
	 */
	private void post(String method, RequestParams params, final Class<? extends BaseBean> clazz,
					  final int methodCode, final LoadingCallBack callBack) {
		// SERVER_URL already ends in "/", so the method name is appended directly as the last path
		// segment.
		HttpManager.post(params, SERVER_URL + method, new BaseSimpleRequestCallBack<String>() {

			@Override
			public void onStart() {
				callBack.onStart();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				callBack.onLoading(total, current, isUploading);
			}

			@Override
			protected void successLoading(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				BaseBean bean = null;
				try {
					// The bean may come back null for an answer that carries an error, which
					// type() relies on to skip re-reading the body.
					bean = JsonParser.parseJson(result, clazz);
				} catch (RuntimeException e) {
					// 应答不是预期的 JSON 时按读取失败处理
					LogUtils.e("unreadable answer: " + result);
				}
				// onSuccess fires even when bean is null, so every caller must check the bean
				// before casting it, as LoginActivity does.
				callBack.onSuccess(bean, type(methodCode, bean, result));
			}

			@Override
			protected void falilureLoading(HttpException error, String msg) {
				callBack.onFailure(error, msg);
			}
		});
	}

	/**
	 * onSuccess 的 type：方法码，服务器时间与更新订单除外（见上）；bean 为 null 说明应答带错误或无法读取
	 */
	private static Object type(int methodCode, BaseBean bean, String result) {
		// For the server time, the content is returned as a string, e.g. {"content":12345} gives
		// "12345". A missing or JSON null content, or a null bean, gives null.
		if (methodCode == METHODCODE.GET_SERVER_TIME) {
			JSONObject json = bean == null ? null : toJson(result);
			return json == null || json.isNull("content") ? null : json.optString("content");
		}
		if (methodCode == METHODCODE.UPDATE_ORDER) {
			JSONObject json = bean == null ? null : toJson(result);
			// optInt falls back to 0 when content is missing or not a number, e.g. {"content":1}
			// gives 1; the result is boxed to Integer.
			return json == null ? 0 : json.optInt("content", 0);
		}
		// All other methods get their own code back, so one callback can tell which call answered.
		return methodCode;
	}

	private static JSONObject toJson(String result) {
		try {
			// Returns null instead of throwing when the text is not a JSON object.
			return new JSONObject(result);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Runs once, while the class is being initialized, because SERVER_URL is a static final field.
	 */
	private static String readServerUrl() {
		Properties properties = new Properties();
		InputStream in = NetServiceImpl.class.getResourceAsStream("/netService.properties");
		try {
			// If the resource is missing, getResourceAsStream gives null and load throws; the
			// error is logged and the URL falls back to empty.
			properties.load(in);
			in.close();
		} catch (Exception e) {
			LogUtils.e("netService.properties not readable: " + e);
		}
		String url = properties.getProperty("serverUrl", "");
		// Guarantees the trailing slash, e.g. "api" becomes "api/" and an empty value becomes "/".
		return url.endsWith("/") ? url : url + "/";
	}
}
