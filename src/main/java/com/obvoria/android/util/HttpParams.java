/*
 * Sends a map of string parameters with the Apache HttpClient and returns the response body
 * decoded as UTF-8. For GET the parameters are appended to the URL, and for POST they form a UTF-8
 * form body. Both paths share toPairs and execute, and every exception, including a network
 * failure, is thrown to the caller.
 */
package com.obvoria.android.util;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 类描述：带参数的HttpClient请求（GET/POST），返回响应内容
 */
public class HttpParams {

	public static String submitDataByHttpClientDoGet(Map<String, String> params, String url) throws Exception {
		String query = URLEncodedUtils.format(toPairs(params), "UTF-8");
		// Picks the joiner so an existing query is kept: a URL ending in ? gets nothing, a?x=1
		// gets &, and a plain a gets ?.
		String separator = url.endsWith("?") ? "" : url.contains("?") ? "&" : "?";
		return execute(new HttpGet(url + separator + query));
	}

	public static String submintDataByHttpClientDoPost(Map<String, String> params, String url) throws Exception {
		HttpPost post = new HttpPost(url);
		// The same pairs as GET, but form-encoded in the request body.
		post.setEntity(new UrlEncodedFormEntity(toPairs(params), "UTF-8"));
		return execute(post);
	}

	private static List<NameValuePair> toPairs(Map<String, String> params) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// Pairs follow the map's iteration order.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return pairs;
	}

	private static String execute(HttpUriRequest request) throws Exception {
		// A new client is created per call, so no cookies or pooled connections carry over between
		// requests.
		HttpResponse response = new DefaultHttpClient().execute(request);
		return EntityUtils.toString(response.getEntity(), "utf-8");
	}
}
