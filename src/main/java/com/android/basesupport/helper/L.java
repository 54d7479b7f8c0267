package com.android.basesupport.helper;

import android.util.Log;

/**
 * Log wrapper; a null message is logged as "null".
 */
public class L {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	/** The tag is the class's simple name. */
	public static void i(Class<?> clazz, String msg) {
		// Anonymous classes have an empty simple name, which gives an empty tag.
		i(clazz.getSimpleName(), msg);
	}
}
