/*
 * One POST to the SDK server on its own new background thread, without a Looper: the callbacks
 * post their toasts and screens to the UI thread, and the thread ends after them. cancel stops
 * the result from being delivered.
 */
package com.welterex.game.sdk.web;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WebThreadTask implements Runnable {
	private static final String TAG = "WebThreadTask";
	private final String url;
	private final HashMap<String, Object> params;
	private final WebThreadListener listener;
	/**
	 * Written by cancel on the caller's thread and read on the request thread, hence volatile. It
	 * is checked only just before delivery, so the HTTP exchange still runs to its end.
	 */
	private volatile boolean cancelled = false;

	public WebThreadTask(String url, HashMap<String, Object> params, WebThreadListener listener) {
		this.url = url;
		this.params = params;
		this.listener = listener;
	}

	public WebThreadTask start() {
		Thread thread = new Thread(this, "hysdk-web");
		// A daemon thread, so a pending request does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	/**
	 * Only sets the flag: the connection is left to finish, and its result is dropped.
	 */
	public void cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
	}

	@Override
	public void run() {
		JSONObject result;
		try {
			StringBuilder body = new StringBuilder();
			// Values go through String.valueOf, so numbers and JSON objects become their text and
			// a null becomes "null". HashMap order is arbitrary, so field order in the body can
			// differ between calls.
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			int status = conn.getResponseCode();
			// Any status other than 200, another 2xx included, goes to onError with that status,
			// and the body is not read.
			if (status != HttpURLConnection.HTTP_OK) {
				deliverError(status);
				return;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				bytes.write(buf, 0, n);
			}
			in.close();
			result = new JSONObject(bytes.toString("UTF-8"));
		} catch (Exception e) {
			Log.e(TAG, url + " " + e);
			deliverError(-1);
			return;
		}
		if (!cancelled) {
			listener.onSuccess(result);
		}
	}

	private void deliverError(int code) {
		if (!cancelled) {
			listener.onError(code);
		}
	}
}
