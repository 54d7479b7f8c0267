/*
 * HTTP helper whose init registers one OAuthBaseAdapter as both prepare-request and response
 * listener, so requests carry its token and responses undergo its expiry handling.
 */
package com.android.basesupport.connect;

public abstract class UpOAuthHttpClientHelper extends UpHttpClientHelper {
    private OAuthBaseAdapter mOAuthAdapter;
    
    protected final void init(OAuthBaseAdapter oAuthAdapter) {
        mOAuthAdapter = oAuthAdapter;

        setOnPrepareRequestListener(oAuthAdapter);
        setOnResponseEntityObtainedListener(oAuthAdapter);
    }

    protected OAuthBaseAdapter getOAuthAdapter() {
        return mOAuthAdapter;
    }
}
