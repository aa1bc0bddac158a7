package com.cms.iermu;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpRequestUtil {

	/**
	 * Opens a GET of url with the parameters URL-encoded and the headers set, and returns the
	 * connection unread. params and headers may be null.
	 */
	public static HttpURLConnection sendGetRequest(String url, Map<String, String> params, Map<String, String> headers) throws Exception {
		StringBuilder sb = new StringBuilder(url);
		if (params != null && !params.isEmpty()) {
			char sep = '?';
			for (Map.Entry<String, String> e : params.entrySet()) {
				sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(e.getValue() == null ? "" : URLEncoder.encode(e.getValue(), "UTF-8"));
				sep = '&';
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		if (headers != null) {
			for (Map.Entry<String, String> e : headers.entrySet()) {
				conn.setRequestProperty(e.getKey(), e.getValue());
			}
		}
		return conn;
	}
}
