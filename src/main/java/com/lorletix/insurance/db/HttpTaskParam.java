/*
 * Builds request parameters for an HTTP task. url holds the endpoint, and params becomes the url
 * followed by "&p=" with the payload and "&key=" with an MD5 signature. The signature covers the t
 * and a values taken from the url, the payload, a constant, the current time and a fixed suffix.
 */
package com.lorletix.insurance.db;

import com.lorletix.insurance.constant.Constants;
import com.lorletix.insurance.utils.UtilMD5;
import com.lorletix.insurance.utils.UtilTime;

import java.util.List;

import org.apache.http.NameValuePair;

public class HttpTaskParam{
    public String server;
    public String api=Constants.API_URL;
    public String url;
    public String method;
    public List<NameValuePair> nameValuePairs;
    public String params;
    public String isLoad;
    public String taskParamKey ="";
    public String type = "";

    public HttpTaskParam(String url, String params) {
        this.url = url;
        if(null==params|| "".equals(params)) {
            // An empty payload leaves params null and computes no signature.
            return;
        }
        StringBuilder sb = new StringBuilder();
        // The url needs at least two "&"-separated parts, each with a two-character prefix, so
        // "t=user&a=list" gives t "user" and a "list"; otherwise an index exception is thrown.
        String[] ta = url.split("&");
        String t = ta[0].substring(2);
        String a = ta[1].substring(2);
        System.out.println("----------t--------------"+t);
        String md5 = UtilMD5.MD5("key="+ t + a + params + "10"+UtilTime.getTime()+ "SIGN_SALT_PLACEHOLDER");
        sb.append(url).append("&p=").append(params).append("&key=").append(md5);
        this.params = sb.toString();
    }

    public HttpTaskParam(String url, List<NameValuePair> params) {
        this.url = url;
        // The "".equals test never matches a List, so only null returns early.
        if(null==params|| "".equals(params)) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        String[] ta = url.split("&");
        String t = ta[0].substring(2);
        String a = ta[1].substring(2);
        System.out.println("----------t--------------"+t);
        // The list enters both the signature and the query text through its toString form.
        String md5 = UtilMD5.MD5("key="+ t + a + params + "10"+UtilTime.getTime()+ "SIGN_SALT_PLACEHOLDER");
        sb.append(url).append("&p=").append(params).append("&key=").append(md5);
        this.params = sb.toString();
        nameValuePairs = params;
    }
}
