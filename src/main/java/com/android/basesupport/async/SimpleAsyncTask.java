/*
 * AsyncTask wrapper that runs onLoad on a background thread and catches any exception from it. On
 * the UI thread it passes either the error message to onHandleError or the result to onUI. When
 * built with showLoading true it borrows the ILoading's shared Loading and calls p before the work
 * and v after it, so overlapping tasks share one dialog.
 */
package com.android.basesupport.async;

import android.content.Context;
import android.os.AsyncTask;

import com.android.basesupport.App;
import com.android.basesupport.helper.ToastHelper;

/**
 * 封装异步操作
 * @param <Params>
 * @param <Progress>
 * @param <Result>
 */
public abstract class SimpleAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	private Context mContext;
	private Exception mException;
	private String mErrorMsg;
	private Loading mLoading;
	
	public SimpleAsyncTask(ILoading loading){
		this(loading,false);
	}
	
	public SimpleAsyncTask(ILoading loading,boolean showLoading){
		mContext=loading.getLoadingContext();
		if(showLoading){
			mLoading = loading.getLoading();
		}
	}
	
	public SimpleAsyncTask(Context context){
		mContext=context;
	}
	
	public Context getContext() {
		return mContext;
	}
	
	protected Exception getException(){
		return mException;
	}
	
	@Override
	protected void onPreExecute() {
		if (mLoading != null) {
			try {
				mLoading.p();
			} catch (Exception e) {

			}
		}
	}

	@Override
	protected Result doInBackground(Params... params) {
		Result result=null;
		try {
			result=onLoad(params);
		} catch (Exception e) {
			e.printStackTrace();
			mException=e;
			mErrorMsg = e.getMessage();
		}
		return result;
	}

	
	@Override
	protected void onPostExecute(Result result) {
		// A cancelled task skips both callbacks but still reaches the v below, through
		// onCancelled, so the loading count stays balanced.
		if (!isCancelled()) {
			if (mException != null) {
				// Only the message is passed on; subclasses that need the exception itself can
				// call getException.
				onHandleError(mErrorMsg);
			} else {
				onUI(result);
			}
		}
		if (mLoading != null) {
			try {
				mLoading.v();
			} catch (Exception e) {

			}
		}
	}
	
	@Override
	protected void onCancelled(Result result) {
		onPostExecute(result);
	}
	
	protected void onHandleError(String errorMsg){
		ToastHelper.toast(App.getApplication(), errorMsg);
	}

	protected abstract Result onLoad(Params... params) throws Exception;

	protected abstract void onUI(Result result);
	
	public void executeParallelly(Params... params){
		execute(params);
	}
	
}
