/*
 * Stores integer flags in the "firstFlag" preferences file through SPrefHelper. setFirst records a
 * flag as 1, and getFirst reads back the stored value.
 */
package com.lorletix.insurance.utils;

import android.content.Context;

import com.android.basesupport.helper.SPrefHelper;

/**
 * 首次标记(引导图、IMEI注册)与版本号, 0 为未设置
 */
public class SharedPreUtil {

	private static final String FILE_NAME = "firstFlag";

	public static int getFirst(Context context, String key) {
		return new SPrefHelper(context, FILE_NAME).getInt(key);
	}

	public static void setFirst(Context context, String key) {
		setInt(context, key, 1);
	}

	public static void setInt(Context context, String key, int value) {
		new SPrefHelper(context, FILE_NAME).put(key, value);
	}
}
