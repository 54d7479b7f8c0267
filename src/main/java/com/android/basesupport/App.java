package com.android.basesupport;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Application base: keeps itself for {@link #getApplication()} and the screens registered by
 * BaseActivity so that {@link #exit()} can finish them all.
 */
public class App extends Application {
	/**
	 * Set in onCreate before afterCreate, so subclasses can already use getApplication there.
	 */
	private static App sApp;

	/** Held weakly, since screens never unregister. */
	private final List<WeakReference<Activity>> mActivities = new ArrayList<WeakReference<Activity>>();

	/** Null until onCreate has run. */
	public static Application getApplication() {
		return sApp;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sApp = this;
		afterCreate();
	}

	public void registerActivity(Activity activity) {
		mActivities.add(new WeakReference<Activity>(activity));
	}

	/** 退出程序：结束所有已注册的activity */
	public void exit() {
		// Runs while the registered screens are still alive.
		beforeExit();
		for (WeakReference<Activity> ref : mActivities) {
			Activity activity = ref.get();
			if (activity != null) {
				activity.finish();
			}
		}
		// Cleared so a second exit() does not finish the same screens again.
		mActivities.clear();
	}

	/** exit() 结束activity前调用 */
	protected void beforeExit() {
	}

	/** onCreate() 最后调用 */
	protected void afterCreate() {
	}
}
