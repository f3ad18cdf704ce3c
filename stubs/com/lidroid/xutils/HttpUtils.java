// Stand-in for xUtils 2's HttpUtils: GET/POST and file downloads over HttpURLConnection on a
// thread pool, with every callback delivered on the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Unlike xUtils 2, where send and download return an HttpHandler that can cancel the request, both
 * methods here return nothing, so a caller has no handle to stop a request once it is started.
 */
public class HttpUtils {

	private static final int DEFAULT_POOL_SIZE = 3;
	/** Progress is reported at most this often (plus once at the end). */
	private static final long PROGRESS_INTERVAL_MS = 100;

	private final int timeoutMillis;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private ExecutorService executor = Executors.newFixedThreadPool(DEFAULT_POOL_SIZE);

	public HttpUtils(int connTimeoutMillis) {
		this.timeoutMillis = connTimeoutMillis;
	}

	/** Kept for compatibility; responses are not cached. */
	public void configHttpCacheSize(int httpCacheSize) {
	}

	public synchronized void configRequestThreadPoolSize(int threadPoolSize) {
		ExecutorService old = executor;
		executor = Executors.newFixedThreadPool(Math.max(1, threadPoolSize));
		old.shutdown(); // requests already queued there still run
	}

	public <T> void send(final HttpMethod method, final String url, final RequestParams params,
						 final RequestCallBack<T> callBack) {
		post(callBack, () -> callBack.onStart());
		execute(() -> {
			HttpURLConnection conn = null;
			try {
				String charset = params == null ? "UTF-8" : params.getCharset();
				String query = params == null ? "" : encode(params.getBodyParams(), charset);
				String target = url;
				if (method == HttpMethod.GET && !query.isEmpty()) {
					target += (url.contains("?") ? "&" : "?") + query;
				}
				conn = open(target);
				conn.setRequestMethod(method.name());
				if (params != null) {
					for (Map.Entry<String, String> h : params.getHeaders()) {
						conn.addRequestProperty(h.getKey(), h.getValue());
					}
				}
				if (method == HttpMethod.POST) {
					byte[] body = query.getBytes(charset);
					conn.setDoOutput(true);
					conn.setFixedLengthStreamingMode(body.length);
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded; charset=" + charset);
					try (OutputStream out = conn.getOutputStream()) {
						out.write(body);
					}
				}
				int code = conn.getResponseCode();
				if (code < 200 || code >= 300) {
					fail(callBack, code, conn);
					return;
				}
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				try (InputStream in = conn.getInputStream()) {
					copy(in, bytes, conn.getContentLengthLong(), callBack);
				}
				String body = bytes.toString(charset);
				@SuppressWarnings("unchecked")
				final ResponseInfo<T> info = new ResponseInfo<>((T) body);
				post(callBack, () -> callBack.onSuccess(info));
			} catch (IOException | RuntimeException e) {
				final HttpException error = new HttpException(e);
				post(callBack, () -> callBack.onFailure(error, String.valueOf(e.getMessage())));
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		});
	}

	public void download(final String url, final String target, final RequestCallBack<File> callBack) {
		post(callBack, () -> callBack.onStart());
		execute(() -> {
			HttpURLConnection conn = null;
			File file = new File(target);
			try {
				conn = open(url);
				int code = conn.getResponseCode();
				if (code < 200 || code >= 300) {
					fail(callBack, code, conn);
					return;
				}
				File parent = file.getAbsoluteFile().getParentFile();
				if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
					throw new IOException("Cannot create directory " + parent);
				}
				try (InputStream in = conn.getInputStream();
					 OutputStream out = new FileOutputStream(file)) {
					copy(in, out, conn.getContentLengthLong(), callBack);
				}
				final ResponseInfo<File> info = new ResponseInfo<>(file);
				post(callBack, () -> callBack.onSuccess(info));
			} catch (IOException | RuntimeException e) {
				final HttpException error = new HttpException(e);
				post(callBack, () -> callBack.onFailure(error, String.valueOf(e.getMessage())));
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		});
	}

	private synchronized void execute(Runnable task) {
		executor.execute(task);
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeoutMillis);
		conn.setReadTimeout(timeoutMillis);
		return conn;
	}

	/** Runs the action on the main looper, unless there is no callback to call. */
	private void post(RequestCallBack<?> callBack, Runnable action) {
		if (callBack != null) {
			mainHandler.post(action);
		}
	}

	private void fail(final RequestCallBack<?> callBack, int code, HttpURLConnection conn) throws IOException {
		String message = conn.getResponseMessage();
		String msg = message == null ? String.valueOf(code) : code + " " + message;
		final HttpException error = new HttpException(msg);
		post(callBack, () -> callBack.onFailure(error, msg));
	}

	private void copy(InputStream in, OutputStream out, final long total,
					  final RequestCallBack<?> callBack) throws IOException {
		byte[] buffer = new byte[8192];
		long current = 0;
		long lastReport = 0;
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
			current += n;
			long now = System.currentTimeMillis();
			if (now - lastReport >= PROGRESS_INTERVAL_MS) {
				lastReport = now;
				final long done = current;
				post(callBack, () -> callBack.onLoading(total, done, false));
			}
		}
		final long done = current;
		post(callBack, () -> callBack.onLoading(total, done, false));
	}

	private static String encode(Iterable<Map.Entry<String, String>> pairs, String charset) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> p : pairs) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(p.getKey(), charset)).append('=')
					.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), charset));
		}
		return sb.toString();
	}
}
