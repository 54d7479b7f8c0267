/*
 * Counts pending operations and shows one non-cancelable progress dialog while the count is above
 * zero. p increments the count and shows the dialog; v decrements it and cancels the dialog at
 * zero.
 */
package com.android.basesupport.async;

import android.app.ProgressDialog;
import android.content.Context;

public class Loading {

	private Context mContext;
	private ProgressDialog mDialog;
	private int mSemaphore;

	public void p() {
		mSemaphore++;
		if (mDialog == null) {
			initDialog();
		}
		mDialog.setMessage("正在处理...");
		mDialog.show();
	}

	public void v() {
		mSemaphore--;
		if (mSemaphore == 0 && mDialog != null) {
			mDialog.cancel();
		}

		// Clamping stops an extra v from leaving the count at -1, where a later p and v pair would
		// never reach zero to cancel.
		if (mSemaphore < 0) {
			mSemaphore = 0;
		}
	}

	public Loading(Context context) {
		mContext = context;
	}

	private void initDialog() {
		mDialog = new ProgressDialog(mContext);
		mDialog.setCancelable(false);
	}
}
