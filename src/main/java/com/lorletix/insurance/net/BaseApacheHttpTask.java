/*
 * Runs one form-encoded POST through Apache HttpClient on whatever thread executes it, then hands
 * the outcome to the handler. run times the call, httpPost fills the response and responseCode
 * fields, getHttpTaskResult copies them into an HttpTaskResult, and sendMessage posts it. The
 * static cache, with add and remove, is a process-wide set of API strings shared by all instances
 * and not touched by run.
 */
package com.lorletix.insurance.net;

import android.os.Handler;
import android.util.Log;

import com.lorletix.insurance.db.HttpTaskParam;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class BaseApacheHttpTask implements Runnable {
	public static final String TAG = "BaseApacheHttpTask";
	private int connTimeout = 5000;
	private int readTimeout = 5000;
	private int tryCount = 0;
	private HttpTaskParam httpTaskParam;
	private Handler handler;
	private String response;
	private HttpTaskResult httpTaskResult;
	private int responseCode = -1;
	private String contentType;
	private String contentEncode;
	private int contentLength;
	public static Map<String, String> cache = new HashMap<String, String>();

	public BaseApacheHttpTask(Handler handler, HttpTaskParam httpTaskParam) {
		this.handler = handler;
		this.httpTaskParam = httpTaskParam;
	}

	/**
	 * Check-and-insert under the class lock: returns true and records api if it is absent, false
	 * if already present, so a second add of the same api before remove returns false.
	 */
	public static synchronized boolean add(String api) {
		boolean result = true;
		if (cache.get(api) == null) {
			result = true;
		} else {
			result = false;
		}

		if (result) {
			cache.put(api, api);
		}
		return result;
	}
	
	/**
	 * Locks on the class, as add does, so the two calls exclude each other.
	 */
	public static synchronized void remove(String api) {
		if(cache.get(api) != null){
			cache.remove(api);
		}
	}

	@Override
	public void run() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		Date begin = new Date(System.currentTimeMillis());
		Log.e("begin time:", "" + formatter.format(begin));
		try {
			// httpPost catches its own request failures, so this catch only sees exceptions raised
			// before its inner try, such as from constructing the HttpPost.
			response = httpPost(httpTaskParam.api, httpTaskParam.nameValuePairs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Date end = new Date(System.currentTimeMillis());
		Log.e("end time:"," " + formatter.format(end));
		// If the request failed before a status came back, response is still null and the result
		// carries "" with responseCode -1.
		httpTaskResult = getHttpTaskResult(response);
		sendMessage();
	}

	public String httpPost(String url, List<NameValuePair> params)
			throws Exception {
		BasicHttpParams hParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(hParams, connTimeout);
		HttpConnectionParams.setSoTimeout(hParams, readTimeout);
		HttpClient hc = new DefaultHttpClient(hParams);
		// Turns off the Expect: 100-continue handshake so the body goes out with the headers
		// instead of waiting for the server's go-ahead.
		HttpProtocolParams.setUseExpectContinue(hc.getParams(), false);
		HttpPost hp = new HttpPost(url);
		try {
			hp.setHeader("Content-Type",
					"application/x-www-form-urlencoded; charset=utf-8");
			hp.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			hp.setHeader("Accept-Encoding", "utf-8");
			HttpResponse httpResponse = hc.execute(hp);
			responseCode = httpResponse.getStatusLine().getStatusCode();
			// Only 200 reads the body; any other status stores a text message with the code, e.g.
			// 404 gives "返回码：404".
			if (responseCode == 200) {
				response = EntityUtils.toString(httpResponse.getEntity());
			} else
				response = "返回码：" + responseCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i(TAG, toString());
		return response;
	}

	private void sendMessage() {
		// what is 0 and obj is the HttpTaskResult; the handler delivers it on its own looper
		// thread.
		handler.sendMessage(handler.obtainMessage(0, httpTaskResult));
	}

	@SuppressWarnings("unchecked")
	private HttpTaskResult getHttpTaskResult(String resposne) {
		HttpTaskResult ht = new HttpTaskResult();
		ht.responseCode = responseCode;
		// Null strings are replaced with "", so a failed request still yields a non-null response.
		ht.response = response != null ? response : "";
		ht.contentEncode = contentEncode == null ? "" : contentEncode;
		ht.contentLength = contentLength;
		ht.contentType = contentType == null ? "" : contentType;
		return ht;

	}

	@Override
	public String toString() {
		StringBuilder sBuffer = new StringBuilder();
		// Dumps api, the raw params string, response followed by responseCode, the content fields
		// and tryCount; httpPost logs this after every request.
		sBuffer.append("\n=========================").append("\nHttp Task Info")
				.append("\napi:").append(httpTaskParam.api).append("\n")
				.append("Postparams:").append(httpTaskParam.params != null ? httpTaskParam.params : "null").append(
						"\n").append("Response:").append(
						response != null ? response : "null").append(responseCode)
				.append("\n").append("contentlength:").append(contentLength)
				.append("\n").append("contentType:").append(contentType)
				.append("\n").append("contentEncode:").append(contentEncode)
				.append("\n").append("trycount:").append(tryCount)
				.append("\n").append("===============================\n");
		return sBuffer.toString();
	}

}
