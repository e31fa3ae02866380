/*
 * Builds a GET URL from a parameter map, performs it on the calling thread with 15-second
 * timeouts, and returns the status and body in a map.
 */
package com.lanveria.payment.util;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Requests to the pay server.
 */
public class BHttpRequest {
	private static final int TIMEOUT_MS = 15000;

	/**
	 * GET with the params as the query. Answers {"code": the HTTP status, "result": the body}; a
	 * request that can't be made answers code -1 and no result.
	 */
	public static HashMap<String, Object> requestNewGet(Context context, String url, HashMap<String, String> params) {
		HashMap<String, Object> answer = new HashMap<String, Object>();
		Uri.Builder builder = Uri.parse(url).buildUpon();
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				// Null values are left out: {appid: a, sid: null} adds only ?appid=a.
				if (param.getValue() != null) {
					builder.appendQueryParameter(param.getKey(), param.getValue());
				}
			}
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(builder.build().toString()).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			int code = connection.getResponseCode();
			// A status of 400 or above is read from the error stream, so a server error body still
			// lands in result.
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// The body is gathered as raw bytes and decoded as UTF-8 once, so multi-byte
			// characters split across reads stay whole.
			while (in != null && (n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			connection.disconnect();
			answer.put("code", code);
			answer.put("result", out.toString("UTF-8"));
		} catch (Exception e) {
			BDebug.d("BHttpRequest", "request failed: " + e);
			// Callers must check code before reading result, which is absent here.
			answer.put("code", -1);
		}
		return answer;
	}
}
