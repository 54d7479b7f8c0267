/*
 * Posts a short toast to the main looper, so it can be called from any thread. The toast appears
 * after the main thread's current work, not at once.
 */
package com.lorletix.insurance.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 短提示, 可在工作线程调用; context 为 null 时不显示
 */
public class ToastUtil {

	public static void toastshow(final Context context, final String text) {
		if (context == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
