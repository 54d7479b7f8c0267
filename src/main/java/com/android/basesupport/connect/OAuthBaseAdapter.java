/*
 * Manages an OAuth access token for an UpHttpClientHelper: onPrepareRequest adds the token as a
 * request parameter, and onResponseEntityObtained first passes the response through an optional
 * wrapped listener, then handles expiry. After notifyAccessTokenExpired, the next response calls
 * onRenewAccessToken; on success the request is resent with the new token or
 * NullAccessTokenException is thrown. Subclasses supply the parameter name, initial authorization
 * and renewal.
 */
package com.android.basesupport.connect;

import android.text.TextUtils;

import com.android.basesupport.connect.req.ReqWrapper;
import com.android.basesupport.exception.NullAccessTokenException;

import org.apache.http.client.HttpClient;

public abstract class OAuthBaseAdapter implements UpHttpClientHelper.OnPrepareRequestListener,
        UpHttpClientHelper.OnResponseEntityObtainedListener {

    /**
     * Set by notifyAccessTokenExpired and cleared only when a renewal succeeds, so a failed
     * renewal is retried on the next response.
     */
    private boolean mIsAccessTokenExpired;
    private String mAccessToken;
	private boolean mDoesDetectAccessTokenExpired = true;
	/**
	 * Milliseconds of the last non-null setAccessToken; 0 means never set or reset with null.
	 */
	private long lastRenewTokenTime = 0;
	private UpHttpClientHelper mUpHttpClientHelper;
    private UpHttpClientHelper.OnResponseEntityObtainedListener mOnResponseEntityObtainedListener;

    public OAuthBaseAdapter() {
    }
    
    public OAuthBaseAdapter(UpHttpClientHelper upHttpClientHelper, 
    		UpHttpClientHelper.OnResponseEntityObtainedListener onResponseEntityObtainedListener) {
    	mUpHttpClientHelper = upHttpClientHelper;
    	mOnResponseEntityObtainedListener = onResponseEntityObtainedListener;
    }

    public void notifyAccessTokenExpired() {
        mIsAccessTokenExpired = true;
    }
    
    public UpHttpClientHelper getUpHttpClientHelper() {
		return mUpHttpClientHelper;
	}

    /**
     * Adds the current access token, if any, to the request parameters.
     * 
     * @param httpClient
     * @param req
     */
    @Override
    public void onPrepareRequest(HttpClient httpClient, ReqWrapper req) {
        if (!TextUtils.isEmpty(mAccessToken)) {
            req.addParam(getAccessTokenFieldName(), mAccessToken);
        }
    }

    /**
     * True with no timestamp or a token set under 60,000 ms ago; e.g. set at 1,000,000, checked at
     * 1,030,000 gives 30,000 and true, at 1,070,000 gives false.
     */
    private boolean isHasRenewToken() {
    	return lastRenewTokenTime == 0 ? true : 
    		System.currentTimeMillis() - lastRenewTokenTime < 1000 * 60;
	}

    protected void setAccessToken(String newAccessToken) {
		lastRenewTokenTime = 
    		newAccessToken == null ? 0 : System.currentTimeMillis();
        mAccessToken = newAccessToken;
    }

    @Override
    public String onResponseEntityObtained(String jsonStr, 
    		UpHttpClientHelper upHttpClient, HttpClient httpClient, 
    		ReqWrapper reqWrapper) {
        if (mOnResponseEntityObtainedListener != null) {
            jsonStr = mOnResponseEntityObtainedListener
                    .onResponseEntityObtained(jsonStr, upHttpClient, httpClient, reqWrapper);
        }
        
        if (mDoesDetectAccessTokenExpired && mIsAccessTokenExpired) {
            // Read before renewing, so it reflects the token age prior to onRenewAccessToken.
            boolean hasRenewToken = isHasRenewToken();

            /**
             * if renew access token failed, just return original response json
             * string
             */
            mIsAccessTokenExpired = !renewAccessToken(mAccessToken);
            if (!mIsAccessTokenExpired) {
                // token never set or renewed within the last minute: don't resend
            	if (hasRenewToken || httpClient == null) {
            		throw new NullAccessTokenException(mAccessToken);
            	}
            	// Swaps in the token that onPrepareRequest added; the two-argument sendRequest
            	// runs the response through the listener again.
            	reqWrapper.replaceParam(getAccessTokenFieldName(), mAccessToken);
                jsonStr = upHttpClient.sendRequest(httpClient, reqWrapper);
            }
        }

        return jsonStr;
    }

    /**
     * Detection is off during the call, so any onResponseEntityObtained reached from inside
     * onRenewAccessToken skips the expiry branch instead of recursing.
     */
    private boolean renewAccessToken(String accessToken) {
        mDoesDetectAccessTokenExpired = false;
        boolean onRenewAccessTokenResult = onRenewAccessToken(accessToken);
        mDoesDetectAccessTokenExpired = true;

        return onRenewAccessTokenResult;
    }

    /**
     * 
     * @return access token
     */
    public String authorize() {
        String accessToken = onAuthorize();
        setAccessToken(accessToken);
        return accessToken;
    }
    
    public void unauthorize() {
        // Stops onPrepareRequest adding a token but, unlike setAccessToken(null), keeps
        // lastRenewTokenTime.
        mAccessToken = null;
    }
    
    public void useOldToken(String oldToken) {
    	// Replaces the token without touching lastRenewTokenTime.
    	mAccessToken = oldToken;
    }

    /**
     * obtain service specified ACCESS_TOKEN parameter name
     * 
     * @return
     */
    protected abstract String getAccessTokenFieldName();

    protected abstract String onAuthorize();

    /**
     * Returns true on success; the resend uses mAccessToken as it stands afterwards, so a new
     * token must be stored before returning.
     */
    protected abstract boolean onRenewAccessToken(String oldAccessToken);
}
