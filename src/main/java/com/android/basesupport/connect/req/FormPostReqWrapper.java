/*
 * Builds a POST request to the wrapper's url, with its params encoded as a UTF-8 form body. The
 * nested Builder creates the wrapper and lets preBuild fill its fields.
 */
package com.android.basesupport.connect.req;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Post 请求，参数作为表单提交
 */
public class FormPostReqWrapper extends ReqWrapper {

	@Override
	public HttpUriRequest genRequest() {
		HttpPost request = new HttpPost(url);
		// With no params the POST is sent with no body.
		if (params != null) {
			try {
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// If the encoding is refused, the request is still returned, only without a body.
				e.printStackTrace();
			}
		}
		return request;
	}

	public static class Builder extends ReqBuilder {
		@Override
		public ReqWrapper build() {
			FormPostReqWrapper post = new FormPostReqWrapper();
			preBuild(post);
			return post;
		}
	}

}
