/*
 * Lets NetServiceImpl call all four callback events unconditionally; the activities' anonymous
 * subclasses override only onStart, onFailure or onSuccess and leave the rest empty.
 */
package com.dorsarex.mishistore.network;

import com.lidroid.xutils.exception.HttpException;
import com.dorsarex.mishistore.domain.BaseBean;

/**
 * 网络回调的空实现，调用方只重写需要的方法
 */
public abstract class BaseCallBack implements NetService.LoadingCallBack {

	@Override
	public void onSuccess(BaseBean result, Object type) {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
	}

	@Override
	public void onFailure(HttpException error, String msg) {
	}
}
