/*
 * Sends a multipart/form-data POST to Constants.API_URL. The body holds one text part per form
 * field, then one part per file with its name and raw bytes, then the final boundary. The reply
 * body is read as UTF-8 and returned.
 */
package com.lorletix.insurance.utils.http;

import com.lorletix.insurance.constant.Constants;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * 表单加文件上传 (multipart/form-data) 到接口地址
 */
public class HttpFileUpTool {

	/**
	 * @param params 表单字段
	 * @param files 文件, 键为字段名
	 * @return 服务器返回内容
	 */
	public static String post(Map<String, String> params, Map<String, File> files) throws IOException {
		// A random UUID serves as the boundary, so it is unlikely to occur inside field values or
		// file bytes.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = (HttpURLConnection) new URL(Constants.API_URL).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
					+ entry.getValue() + "\r\n").getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> entry : files.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
					+ entry.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			FileUtils.copyFile(entry.getValue(), out);
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The trailing -- marks the last part; without it, the server may treat the body as cut
		// short.
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		// getInputStream throws an IOException for error statuses, so a rejected upload surfaces
		// as an exception.
		return IOUtils.toString(conn.getInputStream(), "UTF-8");
	}
}
