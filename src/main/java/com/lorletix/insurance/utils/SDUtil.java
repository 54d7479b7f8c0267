/*
 * True only when external storage is mounted read-write, not when it is mounted read-only.
 */
package com.lorletix.insurance.utils;

import android.os.Environment;

/**
 * SD卡判断
 */
public class SDUtil {

	public static boolean isExistSD() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
}
