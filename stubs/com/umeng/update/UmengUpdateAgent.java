// Stand-in for the Umeng update SDK's UmengUpdateAgent; it never has a newer version to offer.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	private static UmengUpdateListener sListener;

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void update(Context context) {
		answer();
	}

	public static void forceUpdate(Context context) {
		answer();
	}

	/**
	 * This stub answers at once with no update, while the SDK asks its server first.
	 */
	private static void answer() {
		if (sListener != null) {
			sListener.onUpdateReturned(UpdateStatus.No, null);
		}
	}
}
