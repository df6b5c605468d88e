/*
 * Fetches a URL with GET through HttpURLConnection and returns the body as UTF-8 text. It returns
 * an empty string on any non-200 status or exception. Before connecting, encode escapes spaces and
 * non-ASCII characters so raw keywords can be placed in the URL.
 */
package com.obvoria.android.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 类描述：GET请求，返回响应内容；失败时返回空字符串
 */
public class HttpUtil_ {

	public static String get(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(encode(url)).openConnection();
			// Ten-second limits apply to connecting and to each read, so a stalled server ends in
			// the empty-string result.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != 200) {
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			// Runs on every path, including the early return for a non-200 status.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 把URL中的空格与非ASCII字符（如中文关键字）按UTF-8编码
	 */
	private static String encode(String url) throws Exception {
		StringBuilder builder = new StringBuilder();
		// Steps by code point so a surrogate pair is encoded as one character.
		for (int i = 0; i < url.length(); i = url.offsetByCodePoints(i, 1)) {
			int c = url.codePointAt(i);
			if (c == ' ') {
				builder.append("%20");
			} else if (c > 127) {
				// Only non-ASCII code points are escaped: é becomes %C3%A9, while &, =, ? and /
				// pass through unchanged.
				builder.append(URLEncoder.encode(new String(Character.toChars(c)), "UTF-8"));
			} else {
				builder.append((char) c);
			}
		}
		return builder.toString();
	}
}
