/*
 * Starts the imported update agent's check for a newer app version, using the given context.
 */
package com.lorletix.insurance.utils;

import android.content.Context;

import com.umeng.update.UmengUpdateAgent;

/**
 * 检查更新
 */
public class CheckUpdateUtil {

	/**
	 * 启动时检查更新
	 */
	public static void mainCheckUpdate(Context context) {
		UmengUpdateAgent.update(context);
	}
}
