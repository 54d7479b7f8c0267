/*
 * Sends one POST with HttpURLConnection, bypassing any proxy and retrying until a non-empty body
 * arrives or five attempts are used, then posts an HttpTaskResult to the handler. The constructor
 * encodes the body once. Each attempt in doRequest opens a connection, sets request properties,
 * connects, writes the body and reads the reply, sharing state through the connection, response
 * and responseCode fields.
 */
package com.lorletix.insurance.net;

import android.os.Handler;
import android.util.Log;

import com.lorletix.insurance.action.ActionCache;
import com.lorletix.insurance.db.HttpTaskParam;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

public class BaseHttpTask implements Runnable {
	public static final String TAG = "BaseHttpTask";
	private int connTimeout = 5000;
	private int readTimeout = 5000;
	private int bufferSize = 512;
	private int tryCount = 0;
	private HttpTaskParam httpTaskParam;
	private Handler handler;
	private String response;
	private HttpTaskResult httpTaskResult;
	private int responseCode = -1;
	private HttpURLConnection connection = null;
	private byte[] outBytes = null;
	private String contentType;
	private String contentEncode;
	private int contentLength;
	private String type;

	public BaseHttpTask(Handler handler, HttpTaskParam httpTaskParam, String type) {
		this.httpTaskParam = httpTaskParam;
		this.handler = handler;
		this.type = type;
		// Encodes params before any attempt, so retries resend the same bytes; null params or an
		// encoding failure leave outBytes null and no body is sent.
		setPostParams();
	}

	private void setPostParams() {
		try {
			if (httpTaskParam.params != null) {
				outBytes = httpTaskParam.params.getBytes("UTF-8");
				System.out.println(httpTaskParam.params);
			}
		} catch (UnsupportedEncodingException e) {
			outBytes = null;
			Log.d(this.getClass().toString(), toString());
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		doRequest();
	}

	private void doRequest() {
		// Stops at the first attempt that leaves response non-empty; e.g. if every attempt times
		// out, that makes five tries, a one-second pause after each, and responseCode 408.
		for (int i = 0; (response == null || "".equals(response))
				&& (i < 5 /* 重复5次 */); i++) {
			try {
				connection = getConn();
				setRequestParams(connection);
				// Request properties must be set before connect; the body is written after it but
				// before getResponse reads the status.
				connection.connect();
				requestParams();
				getResponse();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (SocketTimeoutException e) {
				// A timeout is recorded as 408 after a one-second pause and an unresolvable host
				// as 404, both distinct from the initial -1.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				responseCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
				e.printStackTrace();
			} catch (UnknownHostException e) {
				responseCode = HttpURLConnection.HTTP_NOT_FOUND;
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (connection != null) {
					// Closes the connection after every attempt, successful or not, and clears the
					// field so the next attempt opens a fresh one.
					connection.disconnect();
					connection = null;
				}
			}
			// Prints only after the second and later attempts, since i is the index of the attempt
			// just made.
			if (i > 0) {
				System.err.print("连接失败，重试");
			}
		}
		httpTaskResult = getHttpTaskResult(response);
		sendMessage();
	}

	private void sendMessage() {
		// Clears ActionCache's list cache before delivery when the request parameter type is
		// "action"; this checks httpTaskParam.type, not the type given to the constructor.
		if("action".equals(httpTaskParam.type)){
			ActionCache.cleanListCache();
		}
		handler.sendMessage(handler.obtainMessage(0, httpTaskResult));
	}

	/**
	 * 以数据流方式逐行读取响应内容，读到的内容即使出错也会保存到 response
	 * 
	 * @return 正常读完且内容不为空时返回 true
	 */
	private boolean getResponse() {
		BufferedReader reader = null;
		StringBuffer sb = new StringBuffer();
		try {
			try {
				// A failure to read the status returns false at once with response unchanged, so
				// doRequest tries again.
				responseCode = connection.getResponseCode();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			contentLength = connection.getContentLength();
			contentType = connection.getContentType();
			contentEncode = connection.getContentEncoding();
			// A blank content encoding is recorded as "UTF-8"; the reader below decodes as UTF-8
			// whatever this says.
			contentEncode = (contentEncode == null || contentEncode.trim()
					.length() <= 0) ? "UTF-8" : contentEncode;
			reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "utf-8"), bufferSize);
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Each line gets a trailing newline, so a body "ok" is stored as "ok\n".
				sb.append(line).append("\n");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Keeps whatever was read even when reading failed, but only non-empty text replaces
			// response.
			if (!sb.toString().equals("")) {
				response = sb.toString();
				System.out.println("取数据结构：" + response);
			}
		}
		// doRequest ignores this value and tests the response field instead.
		return !sb.toString().equals("");
	}

	private void setRequestParams(HttpURLConnection httpURLConn)
			throws ProtocolException {
		httpURLConn.setDoOutput(true); // 允许向连接写入数据
		httpURLConn.setDoInput(true); // 连接URL输入流（默认为true）
		httpURLConn.setRequestMethod("POST"); // 指定请求方式
		httpURLConn.setUseCaches(false); // 不使用POST的缓存机制
		httpURLConn.setReadTimeout(readTimeout); // 读取时间
		httpURLConn.setConnectTimeout(connTimeout); // 连接时间
		httpURLConn.setRequestProperty("Connection", "Keep-Alive");
		httpURLConn.setRequestProperty("Charset", "UTF-8");
		httpURLConn.setInstanceFollowRedirects(true); // 是否读取重定向的url
		httpURLConn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
	}

	private HttpURLConnection getConn() throws IOException {
		URL httpURL = new URL(httpTaskParam.api);
		HttpURLConnection httpURLConn = (HttpURLConnection) httpURL
				.openConnection(Proxy.NO_PROXY);
		return httpURLConn;
	}

	private void requestParams() throws IOException {
		// Writes and closes the output stream only when there is a body; with no bytes the POST is
		// sent empty.
		if (outBytes != null && outBytes.length > 0) {
			OutputStream out = connection.getOutputStream(); // 获取输出流
			out.write(outBytes);
			out.flush();
			out.close();
		}
	}

	private HttpTaskResult getHttpTaskResult(String resposne) {
		HttpTaskResult ht = new HttpTaskResult();
		ht.paramsKey = httpTaskParam.taskParamKey;
		// type comes from the constructor, from is always "web", and paramsKey copies taskParamKey
		// from the request parameters.
		ht.type = type;
		ht.from = "web";
		ht.responseCode = responseCode;
		ht.response = response != null ? response : "";
		ht.contentEncode = contentEncode == null ? "" : contentEncode;
		ht.contentLength = contentLength;
		ht.contentType = contentType == null ? "" : contentType;
		return ht;

	}

	@Override
	public String toString() {
		StringBuilder sBuffer = new StringBuilder();
		sBuffer.append("\n=========================").append("\nHttp Task Info")
				.append("\napi:").append(httpTaskParam.api).append("\n")
				.append("Postparams:").append(httpTaskParam.params != null ? httpTaskParam.params : "null").append(
						"\n").append("Response:").append(
						response != null ? response : "null").append("\n")
				.append("btDataOut:").append(outBytes).append("\n")
				.append("responseCode:").append(responseCode).append("\n")
				.append("contentlength:").append(contentLength).append("\n")
				.append("contentType:").append(contentType).append("\n")
				.append("contentEncode:").append(contentEncode).append("\n")
				.append("trycount:").append(tryCount).append("\n").append(
						"===============================\n");
		return sBuffer.toString();
	}

}
