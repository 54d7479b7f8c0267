/*
 * Builds an HTTP POST to the URL made by Params.appendToUrl and can carry a JSON string body
 * encoded as UTF-8 with an application/json content type. The Builder sets the JSON string after
 * preBuild has copied the shared fields. dump adds that string to the base dump text.
 */
package com.android.basesupport.connect.req;

import com.android.basesupport.connect.Params;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public class JsonPostReqWrapper extends ReqWrapper{

	private String jsonEntity;

	@Override
	public HttpUriRequest genRequest() {
		HttpPost request = new HttpPost(Params.appendToUrl(params, url));
		// When no JSON string was set, the POST is sent with no entity at all.
		if (jsonEntity != null) {
			StringEntity s = null;
			try {
				s = new StringEntity(jsonEntity, "UTF-8");
				s.setContentType("application/json");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			request.setEntity(s);
		}
		return request;
	}

	public static class Builder extends ReqBuilder {
		private String jsonEntity;
		public Builder jsonEntity(String jsonEntity) {
			this.jsonEntity = jsonEntity;
			return this;
		}

		@Override
		public JsonPostReqWrapper build() {
			JsonPostReqWrapper post = new JsonPostReqWrapper();
			preBuild(post);
			post.jsonEntity = this.jsonEntity;
			return post;
		}
	}
	
	@Override
	public String dump() {
		return super.dump() + "\n json entity: " + jsonEntity;
	}
}
