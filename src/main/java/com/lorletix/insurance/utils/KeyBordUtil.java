/*
 * Shows or hides the soft keyboard for a given view through the system InputMethodManager.
 */
package com.lorletix.insurance.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 键盘工具类
 * 
 */
public class KeyBordUtil {

	/**
	 * 打开键盘
	 * 
	 * @param mContext
	 */
	public static void openKeyBord(Context mContext, View view) {

		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

		// SHOW_FORCED keeps the keyboard up until it is hidden explicitly, as closeKeyBord does.
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);

	}

	/**
	 * 关闭键盘
	 * 
	 * @param mContext
	 */
	public static void closeKeyBord(Context mContext, View view) {

		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Hiding goes by the view's window token, so the view must be attached to a window.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

	}
}
