/*
 * Keeps the application object in a static field once afterCreate runs, so getInstance returns it;
 * before then it returns null.
 */
package com.android.basesupport.widget;

import android.app.Application;

import com.android.basesupport.App;

public class UIApp extends App {
	private static UIApp sInstance;

	public static Application getInstance() {
		return sInstance;
	}

	@Override
	protected void beforeExit() {
	}

	@Override
	protected void afterCreate() {
		sInstance = this;
	}
}
