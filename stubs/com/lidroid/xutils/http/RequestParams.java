// Stand-in for xUtils 2's RequestParams: body parameters and headers of a request, plus its charset.
package com.lidroid.xutils.http;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RequestParams {

	private final String charset;
	private final List<Map.Entry<String, String>> bodyParams = new ArrayList<>();
	private final List<Map.Entry<String, String>> headers = new ArrayList<>();

	public RequestParams(String charset) {
		this.charset = charset == null ? "UTF-8" : charset;
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new AbstractMap.SimpleImmutableEntry<>(name, value));
	}

	public void addHeader(String name, String value) {
		headers.add(new AbstractMap.SimpleImmutableEntry<>(name, value));
	}

	public String getCharset() {
		return charset;
	}

	public List<Map.Entry<String, String>> getBodyParams() {
		return bodyParams;
	}

	public List<Map.Entry<String, String>> getHeaders() {
		return headers;
	}
}
