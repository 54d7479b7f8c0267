// Stand-in for the Umeng analytics SDK's MobclickAgent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	/** The screen last handed to onResume / onPause. */
	public static Context lastResumed;
	public static Context lastPaused;

	public static void onResume(Context context) {
		lastResumed = context;
	}

	public static void onPause(Context context) {
		lastPaused = context;
	}
}
