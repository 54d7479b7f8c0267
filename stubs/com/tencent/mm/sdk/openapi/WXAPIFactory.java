// Stand-in for the WeChat SDK's WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {

	/** The last request handed to sendReq by any api made here. */
	public static BaseReq lastReq;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				// No WeChat here, so no intent ever carries a request or response to hand on.
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				// This stub only stores the request and reports success, while the SDK hands it to
				// WeChat.
				lastReq = req;
				return true;
			}
		};
	}
}
