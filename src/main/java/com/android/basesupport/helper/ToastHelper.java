/*
 * Shows msg as a short toast on the calling thread.
 */
package com.android.basesupport.helper;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

	/** 显示短时间的Toast */
	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
