/*
 * Builds an HTTP GET whose URL comes from Params.appendToUrl applied to the wrapper's params and
 * url, while its Builder fills a new instance through preBuild.
 */
package com.android.basesupport.connect.req;

import com.android.basesupport.connect.Params;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Get 请求
 */
public class GetReqWrapper extends ReqWrapper {

    @Override
    public HttpUriRequest genRequest() {
        return new HttpGet(Params.appendToUrl(params, url));
    }

    public static class Builder extends ReqBuilder {
        @Override
        public ReqWrapper build() {
            GetReqWrapper reqWrapper = new GetReqWrapper();
            preBuild(reqWrapper);
            return reqWrapper;
        }
    }

}
