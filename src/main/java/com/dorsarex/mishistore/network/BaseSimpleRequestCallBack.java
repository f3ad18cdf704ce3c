/*
 * Adapts the xUtils RequestCallBack so subclasses only implement successLoading and
 * falilureLoading. A success response goes straight to successLoading, while a failure is first
 * logged at debug level as the exception message and the text, then handed on.
 */
package com.dorsarex.mishistore.network;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

/**
 * 自定义的请求回调接口
 */
public abstract class BaseSimpleRequestCallBack<T> extends RequestCallBack<T> {

	@Override
	public void onSuccess(ResponseInfo<T> responseInfo) {
		successLoading(responseInfo);
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		LogUtils.d(error.getMessage() + ":" + msg);
		falilureLoading(error, msg);
	}

	protected abstract void falilureLoading(HttpException error, String msg);

	protected abstract void successLoading(ResponseInfo<T> responseInfo);

	@Override
	public void onStart() {
		super.onStart();
	}

}
