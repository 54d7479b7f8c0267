// Stand-in for the Umeng feedback SDK's FeedbackAgent.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

	/** How many times sync() and startFeedbackActivity() were called. */
	public static int syncCount;
	public static int startedCount;

	public FeedbackAgent(Context context) {
	}

	/**
	 * This stub only counts, while the SDK fetches new replies from its server.
	 */
	public void sync() {
		syncCount++;
	}

	public void startFeedbackActivity() {
		startedCount++;
	}
}
