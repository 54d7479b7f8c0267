/*
 * Uploads one file plus form parameters through HttpFileUpTool on a background thread, using a
 * lazily created shared instance. It hands the raw server reply to a Handler as message what 0,
 * wrapping an HttpTaskResult whose from is "photo". The Handler passed to the four-argument
 * uploadFile is kept in a field and read later by the worker thread. A second call before the
 * first finishes therefore replaces it for both uploads. toUploadFile holds a separate hand-built
 * multipart request over HttpURLConnection, and uses the timeout fields and requestTime.
 */
package com.lorletix.insurance.utils;

import android.os.Handler;

import com.lorletix.insurance.db.HttpTaskParam;
import com.lorletix.insurance.net.HttpTaskResult;
import com.lorletix.insurance.utils.http.HttpFileUpTool;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UploadImageUtil {

	/**
	 * Response codes passed to sendMessage.
	 */
	public final static int UPLOAD_SUCCESS_CODE = 1;

	public final static int UPLOAD_FILE_NOT_EXISTS_CODE = 2;

	public final static int UPLOAD_SERVER_ERROR_CODE = 3;

	private static final String CHARSET = "utf-8";
	
	private Handler mHandler;

	private static UploadImageUtil uploadUtil;

	/**
	 * A random boundary fixed once per process, which toUploadFile hides behind its own local
	 * BOUNDARY.
	 */
	private static final String BOUNDARY = UUID.randomUUID().toString();

	private static final String CONTENT_TYPE = "multipart/form-data";

	/**
	 * Set back to 0 by toUploadFile and exposed through getRequestTime.
	 */
	private static int requestTime = 0;

	private OnUploadProcessListener onUploadProcessListener;

	/**
	 * Both timeouts are in milliseconds, 10,000 each, and apply to the connection opened in
	 * toUploadFile.
	 */
	private int readTimeOut = 10 * 1000; // 读取超时

	private int connectTimeout = 10 * 1000; // 超时时间
	private byte[] outBytes = null;

	private UploadImageUtil() {

	}

	/**
	 * 
	 * 单例模式获取上传工具类
	 * 
	 * 
	 * 
	 * @return
	 */

	public static UploadImageUtil getInstance() {

		// The instance is built on first use and the same object is returned afterwards.
		if (null == uploadUtil) {

			uploadUtil = new UploadImageUtil();

		}

		return uploadUtil;

	}

	/**
	 * 上传文件
	 * @param image
	 * @param filePath
	 * @param params
	 * @param mHandler
	 */
	public void uploadFile(String image, String filePath, Map<String, String> params,Handler mHandler) {

		this.mHandler = mHandler;
		// Only a null path is caught here; a non-null path to a missing file is caught by the File
		// overload.
		if (filePath == null) {

			sendMessage(UPLOAD_FILE_NOT_EXISTS_CODE, "文件不存在");

		} else {

			try {

				File file = new File(filePath);
				uploadFile(image, file, params);

			} catch (Exception e) {

				sendMessage(UPLOAD_FILE_NOT_EXISTS_CODE, "文件不存在");

				e.printStackTrace();

			}

		}

	}


	/**
	 * 上传文件
	 * @param image
	 * @param file
	 * @param params
	 */
	public void uploadFile(final String image,final File file, final Map<String, String> params) {


		// The existence check runs on the calling thread, before any thread starts.
		if (file != null && file.exists()) {

			new Thread(new Runnable() {

				@Override
				public void run() {

					Map<String, File> files = new HashMap<String, File>();

					files.put(image, file);

					String s;
					try {
						// The reply is passed on as returned, possibly null or empty. An
						// IOException is only printed, so the Handler gets no message.
						s = HttpFileUpTool.post(params,files);

						HttpTaskResult htr = new HttpTaskResult();
						htr.from = "photo";
						htr.response = s;

						// obtainMessage(0, htr) sets what to 0 and obj to htr; the receiver tells
						// this reply apart by htr.from.
						mHandler.sendMessage(mHandler.obtainMessage(0, htr));

					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}).start();

		} else {

			sendMessage(UPLOAD_FILE_NOT_EXISTS_CODE, "文件不存在");
		}
	}

	/**
	 * 提交数据到服务器
	 * @param file 上传的文件内容
	 * @param param 上传的参数
	 * @return 返回响应的内容
	 */
	private String toUploadFile(File file, HttpTaskParam param) {

		// Stays "" when the URL or any I/O step throws, so callers see an empty string rather than
		// an exception.
		String result = "";

		requestTime = 0;
		String httpUrl = "http://api.example/app/";
		try {
			String params = param.params;
			String PREFIX = "--";
			String BOUNDARY = "---------------------------7da2137580612";
			String LINE_END = "\r\n";

			URL url = new URL(httpUrl); // 服务器地址
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(readTimeOut);
			conn.setConnectTimeout(connectTimeout);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + BOUNDARY);
			// The body is, in order: the boundary line, a "params" part holding param.params, the
			// boundary line again, the raw file bytes, CRLF, and a final boundary line.
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			StringBuilder sb = new StringBuilder();
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(LINE_END);

			sb.append("Content-Disposition: form-data; name=\"params\""
					+ LINE_END);
			sb.append(LINE_END);
			sb.append(params);
			sb.append(LINE_END);
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(LINE_END);
			dos.writeBytes(sb.toString());

			FileInputStream fis = new FileInputStream(file);
			byte[] bytes = new byte[1024];
			int len = 0;
			// Copies the file in chunks of up to 1024 bytes, writing only the len bytes each read
			// returned.
			while ((len = fis.read(bytes)) != -1) {
				dos.write(bytes, 0, len);

			}
			dos.writeBytes(LINE_END);
			dos.writeBytes(PREFIX + BOUNDARY + LINE_END);
			fis.close();

			dos.flush();

			// 获取服务器返回的信息！！一定要先提交完文件再获取服务器传回的信息
			InputStream is = conn.getInputStream();
			int ch;
			StringBuffer b = new StringBuffer();
			// Each response byte becomes one char, then the whole text is trimmed.
			while ((ch = is.read()) != -1) {
				b.append((char) ch);
			}

			result = b.toString().trim();
			dos.close();
			
		} catch (MalformedURLException e) {

		} catch (IOException e) {

		}

		return result;

	}

	private void sendMessage(int responseCode, String responseMessage) {

	}

	/**
	 * 下面是一些自定义的接口
	 */

	public interface OnUploadProcessListener {

		/**
		 * 上传响应
		 * 
		 * @param responseCode
		 * @param message
		 */
		void onUploadDone(int responseCode, String message);

		/**
		 * 上传进度
		 * 
		 * @param uploadSize
		 */
		void onUploadProcess(int uploadSize);

		/**
		 * 准备上传
		 * 
		 * @param fileSize
		 */
		void initUpload(int fileSize);

	}

	public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {

		this.onUploadProcessListener = onUploadProcessListener;

	}

	public int getReadTimeOut() {

		return readTimeOut;

	}

	public void setReadTimeOut(int readTimeOut) {

		this.readTimeOut = readTimeOut;

	}

	public int getConnectTimeout() {

		return connectTimeout;

	}

	public void setConnectTimeout(int connectTimeout) {

		this.connectTimeout = connectTimeout;

	}

	/**
	 * 对外界返回是第几次请求
	 * 
	 * @return
	 */

	public static int getRequestTime() {

		return requestTime;

	}
	protected static final int WHAT_TO_UPLOAD = 1;
	protected static final int WHAT_UPLOAD_DONE = 2;

	public static interface uploadProcessListener {
	}
}
