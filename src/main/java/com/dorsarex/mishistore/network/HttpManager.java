/*
 * Sends HTTP requests through one shared xUtils HttpUtils, configured once in the static block.
 * Every get and post overload funnels into requestAction, which stamps the request with a
 * timestamp and a sig hashed from NativeUtils.keyValue() plus that timestamp, then sends it only
 * when Wi-Fi or mobile data is connected. When neither is connected it calls the NoNetworkListener
 * if one was given, otherwise it shows the no-network toast. The upLoad and down methods call
 * HttpUtils directly, so they carry no sig or timestamp and skip the connectivity check.
 */
package com.dorsarex.mishistore.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.dorsarex.mishistore.R;
import com.dorsarex.mishistore.WdtApplication;
import com.dorsarex.mishistore.utils.CommonUtil;
import com.dorsarex.mishistore.utils.NativeUtils;
import com.dorsarex.mishistore.utils.UiUtil;

import java.io.File;

public class HttpManager {

	private static final int HTTPCACHESIZE = 5;
	/**
	 * 10 * 1000 = 10000, given to the HttpUtils constructor as its connection timeout.
	 */
	private static final int CONNTIMEOUT = 10 * 1000;
	private static final int THREADPOOLSIZE = 5;
	/**
	 * All requests share this instance, and so share its request thread pool of THREADPOOLSIZE
	 * threads; the static block below finishes configuring it before any method can be called.
	 */
	private static HttpUtils httpUtils = new HttpUtils(CONNTIMEOUT);

	static {
		httpUtils.configHttpCacheSize(HTTPCACHESIZE);
		httpUtils.configRequestThreadPoolSize(THREADPOOLSIZE);
	}

	/**
	 * Caller-supplied params are changed in place: sig, timestamp and the two headers are added to
	 * the same object that was passed in.
	 */
	public static void requestAction(HttpMethod method, RequestParams params, String url,
									 RequestCallBack<String> callBack, NoNetworkListener listener) {
		// The timestamp and sig are built before the network check, so they are computed even when
		// nothing is sent.
		String timestamp = String.valueOf(System.currentTimeMillis());
		// Example: if the timestamp string is "123456", the hash input is keyValue() followed by
		// "123456", and that same "123456" is also sent as the timestamp parameter.
		String sig = CommonUtil.md5(NativeUtils.keyValue() + timestamp);
		if (checkNetWork(WdtApplication.getContext())) {
			if (null == params) {
				// A null params becomes a fresh UTF-8 RequestParams, so the sig fields below
				// always have an object to go into.
				params = new RequestParams("utf-8");
			}

			// Both values go in as body parameters for GET as well as POST.
			params.addBodyParameter("sig", sig);
			params.addBodyParameter("timestamp", timestamp);
			params.addHeader("Sourceid", "");
			params.addHeader("Ver", "");

			// Only GET and POST are dispatched; any other HttpMethod passes the network check yet
			// sends nothing and never calls callBack.
			switch (method) {
				case GET:
					httpUtils.send(HttpMethod.GET, url, params, callBack);
					break;
				case POST:
					httpUtils.send(HttpMethod.POST, url, params, callBack);
					break;
			}
		} else {
			// A listener replaces the default toast rather than adding to it.
			if (listener != null) {
				listener.noNetwork();
			} else {
				UiUtil.showToast(R.string.no_network);
			}
		}
	}

	/**
	 * get方式请求
	 *
	 * @param params
	 * @param url
	 * @param callBack
	 */
	public static void get(RequestParams params, String url,
						   RequestCallBack<String> callBack, NoNetworkListener listener) {
		requestAction(HttpMethod.GET, params, url, callBack, listener);
	}

	/**
	 * get方式请求
	 *
	 * @param url
	 * @param callBack
	 */
	public static void get(String url, RequestCallBack<String> callBack,
						   NoNetworkListener listener) {
		requestAction(HttpMethod.GET, null, url, callBack, listener);
	}

	/**
	 * get方式请求
	 *
	 * @param params
	 * @param url
	 * @param callBack
	 */
	public static void get(RequestParams params, String url,
						   RequestCallBack<String> callBack) {
		// The overloads without a listener pass null, which makes requestAction fall back to the
		// toast when offline.
		requestAction(HttpMethod.GET, params, url, callBack, null);
	}

	/**
	 * get方式请求
	 *
	 * @param url
	 * @param callBack
	 */
	public static void get(String url, RequestCallBack<String> callBack) {
		requestAction(HttpMethod.GET, null, url, callBack, null);
	}

	/**
	 * post方式请求
	 *
	 * @param params
	 * @param url
	 * @param callBack
	 */
	public static void post(RequestParams params, String url,
							RequestCallBack<String> callBack) {
		// Same null-listener rule as the get overloads: the toast is shown when there is no
		// network.
		requestAction(HttpMethod.POST, params, url, callBack, null);
	}

	/**
	 * post方式请求
	 *
	 * @param url
	 * @param callBack
	 */
	public static void post(String url, RequestCallBack<String> callBack) {
		requestAction(HttpMethod.POST, null, url, callBack, null);
	}

	/**
	 * post方式请求
	 *
	 * @param params
	 * @param url
	 * @param callBack
	 */
	public static void post(RequestParams params, String url,
							RequestCallBack<String> callBack, NoNetworkListener listener) {
		requestAction(HttpMethod.POST, params, url, callBack, listener);
	}

	/**
	 * post方式请求
	 *
	 * @param url
	 * @param callBack
	 */
	public static void post(String url, RequestCallBack<String> callBack,
							NoNetworkListener listener) {
		requestAction(HttpMethod.POST, null, url, callBack, listener);
	}

	/**
	 * 上传文件
	 *
	 * @param url
	 * @param params
	 * @param callBack
	 */
	public static void upLoad(String url, RequestParams params,
							  RequestCallBack<String> callBack) {
		// Sends the params exactly as given; an exception thrown while queuing the request is
		// printed and reported with the same no-network toast used when offline.
		try {
			httpUtils.send(HttpMethod.POST, url, params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
			UiUtil.showToast(R.string.no_network);
		}
	}

	/**
	 * 上传文件
	 */
	public static void upLoad(String url, RequestParams params) {
		// Passes a null callback, so no result or progress reaches the caller.
		upLoad(url, params, null);
	}

	/**
	 * 下载文件
	 *
	 * @param url
	 * @param target
	 * @param callBack
	 */
	public static void down(String url, String target,
							RequestCallBack<File> callBack) {
		// Downloads to the target path through the shared HttpUtils; progress and the resulting
		// File arrive only through callBack.
		httpUtils.download(url, target, callBack);
	}

	/**
	 * 检查是否有可用网络
	 *
	 * @param context 上下文
	 * @return boolean
	 */
	public static boolean checkNetWork(Context context) {
		// Only the Wi-Fi and mobile network types are checked, so a connection of any other type
		// counts as no network here.
		boolean isWIFI = isWIFI(context);
		boolean isMoble = isMoble(context);
		return isWIFI || isMoble;
	}

	/**
	 * 判断当前网络是否是无线网络
	 *
	 * @param con 上下文
	 * @return boolean
	 */
	private static boolean isWIFI(Context con) {
		ConnectivityManager connManager = (ConnectivityManager) WdtApplication
				.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A null NetworkInfo, returned when the device has no network of this type, counts as
		// disconnected.
		if (wifiInfo != null) {
			return wifiInfo.isConnected();
		} else {
			return false;
		}
	}

	/**
	 * 判断当前网络是否是移动网络
	 *
	 * @param con
	 * @return
	 */
	private static boolean isMoble(Context con) {
		ConnectivityManager connManager = (ConnectivityManager) WdtApplication
				.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobleInfo = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Same null handling as isWIFI, applied to the mobile network type.
		if (mobleInfo != null) {
			return mobleInfo.isConnected();
		} else {
			return false;
		}
	}

	/**
	 * Lets a caller replace the default no-network toast; requestAction calls it synchronously, on
	 * the thread that made the request.
	 */
	public interface NoNetworkListener {
		void noNetwork();
	}
}
