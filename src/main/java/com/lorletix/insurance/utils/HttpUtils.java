/*
 * Runs a GET with a new default client on each call and hands back the response entity. Any status
 * but 200 fails with an IOException.
 */
package com.lorletix.insurance.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 下载用的 HTTP 请求
 */
public class HttpUtils {

	/**
	 * @param method 1 为 GET (调用方只用 GET, params 为 null)
	 * @return 回复内容; 非 200 时抛出 IOException
	 */
	public static HttpEntity getEntity(String url, List<NameValuePair> params, int method) throws IOException {
		HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
		int code = response.getStatusLine().getStatusCode();
		if (code != HttpStatus.SC_OK) {
			// Any status but 200 lands here, including other 2xx codes such as 204. The message
			// carries the code and the url.
			throw new IOException("HTTP " + code + ": " + url);
		}
		return response.getEntity();
	}

	public static InputStream getStream(HttpEntity entity) throws IOException {
		return entity.getContent();
	}
}
