/*
 * Runs loadData in the background and switches the caller's data view among loading, error and
 * empty panels that are inflated into that view's FrameLayout parent. A load's exception is stored
 * in mException, then turned into a panel on delivery, and delivered data is cached for the next
 * start. The retry button restarts loading, and reset clears everything and shows the data view.
 */
package com.android.basesupport.content;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.basesupport.R;
import com.android.basesupport.exception.BizException;
import com.android.basesupport.exception.NullDataException;
import com.android.basesupport.exception.OperationFailException;
import com.android.basesupport.exception.SysException;
import com.android.basesupport.helper.L;
import com.android.basesupport.helper.ToastHelper;

public abstract class SimpleLoader<D> extends AsyncTaskLoader<D> implements View.OnClickListener {
	private View mViewNormalState;
	private View mViewLoadingState;
	private View mViewErrorState;
	private TextView mTVErrorMsg;
	private Button mBtnRetry;

	private View mViewEmptyState;
	private TextView mTVEmptyMsg;
	private FrameLayout mAreaStates;
	private FrameLayout mAreaRoot;

	private D mData;
	private Exception mException;

	public SimpleLoader(Context context, View viewNormal){
		super(context);
		mViewNormalState = viewNormal;
		initView();
	}

	public View getContainerView(){
		return mViewNormalState;
	}

	private void initView(){
		if(mViewNormalState == null) throw new IllegalArgumentException("数据容器控件不能为空");
		ViewGroup parent = (ViewGroup)mViewNormalState.getParent();
		if(!(parent instanceof FrameLayout)) throw new IllegalStateException("数据容器控件的直接父控件的类型必须为FrameLayout");
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mViewNormalState.getLayoutParams();

		mAreaRoot = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.loader, null);
		// The panels use the data view's layout params so they cover the same area, and because
		// they are added later they draw above it.
		parent.addView(mAreaRoot, layoutParams);

		mAreaStates = (FrameLayout) mAreaRoot.findViewById(R.id.loader_state);
		mAreaStates.setLayoutParams(layoutParams);

		mViewLoadingState = mAreaRoot.findViewById(R.id.loader_loading);

		mViewErrorState = mAreaRoot.findViewById(R.id.loader_error);
		mTVErrorMsg = (TextView) mAreaRoot.findViewById(R.id.loader_tv_errormsg);
		mBtnRetry = (Button) mAreaRoot.findViewById(R.id.loader_btn_retry);
		mBtnRetry.setOnClickListener(this);

		mViewEmptyState = mAreaRoot.findViewById(R.id.loader_empty);
		mTVEmptyMsg = (TextView) mAreaRoot.findViewById(R.id.loader_tv_empty);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == mBtnRetry.getId()){
			// Retry goes through onStartLoading, so it redelivers cached data if there is any and
			// otherwise shows loading and forces a new load.
			onStartLoading();
		}
	}

	protected abstract D loadData() throws Exception;

	protected void handleException(){
		try {
			// Rethrowing the stored exception lets the catch blocks choose by type. A recoverable
			// SysException or BizException shows the error panel with retry, and a non-recoverable
			// one shows the empty panel. NullDataException always shows the empty panel and
			// OperationFailException always the error panel. Any other exception is only toasted,
			// and the data view stays visible.
			throw mException;
		} catch (SysException sysException){
			changeState(sysException.isRecoverable() ? State.ERROR : State.EMPTY);
			(sysException.isRecoverable() ? mTVErrorMsg : mTVEmptyMsg).setText(sysException.getMessage());
		} catch (NullDataException nullDataException){
			changeState(State.EMPTY);
			mTVEmptyMsg.setText(mException.getMessage());
		} catch (OperationFailException ex){
			changeState(State.ERROR);
			mTVErrorMsg.setText(mException.getMessage());
		} catch (BizException e){
			changeState(e.isRecoverable() ? State.ERROR : State.EMPTY);
			(e.isRecoverable() ? mTVErrorMsg : mTVEmptyMsg).setText(e.getMessage());
		} catch (Exception e) {
			ToastHelper.toast(getContext(), mException.getMessage());
		} finally {
			// Clearing here stops the same error from showing again on the next delivery.
			L.i(getClass(), String.valueOf(mException.getMessage()));
			mException = null;
		}
	}



	private enum State{LOADING, ERROR, EMPTY, NORMAL}

	private void changeState(State state){
		if(State.NORMAL == state){
			mAreaStates.setVisibility(View.INVISIBLE);
			mViewNormalState.setVisibility(View.VISIBLE);
		} else {
			mAreaStates.setVisibility(View.VISIBLE);
			mViewNormalState.setVisibility(View.INVISIBLE);
			switch (state){
			case LOADING:
				makeViewVisible(mViewLoadingState);
				break;
			case ERROR:
				makeViewVisible(mViewErrorState);
				break;
			case EMPTY:
				makeViewVisible(mViewEmptyState);
				break;
			default:
				break;
			}
		}
	}

	private void makeViewVisible(View view){
		for (int i = 0; i < mAreaStates.getChildCount(); i++) {
			View childState = mAreaStates.getChildAt(i);
			if(childState != view){
				childState.setVisibility(View.INVISIBLE);
			} else {
				childState.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public D loadInBackground() {
		D result = null;
		try {
			result = loadData();
			L.i(getClass(),"result="+result);
		} catch (Exception e) {
			e.printStackTrace();
			// The exception is kept for deliverResult instead of being thrown, and the result
			// stays null.
			mException = e;
		}
		return result;
	}

	@Override
	public void deliverResult(D data) {
		// NORMAL is set first so that handleException can switch to a panel afterwards, and an
		// exception it merely toasts leaves the data showing.
		changeState(State.NORMAL);
		if(mException != null){
			handleException();
		}
		// A null result is cached as null, so the next onStartLoading runs a new load instead of
		// redelivering.
		mData = data;
		super.deliverResult(data);
	}

	@Override
	protected void onStartLoading() {
		if(mData != null){
			deliverResult(mData);
		} else {
			// Clears an old error before a fresh load so no stale state shows while loading; the
			// loader stays started and the client gets no result until the load ends.
			mException = null;
			changeState(State.LOADING);
			forceLoad();
		}
	}

	@Override
	protected void onAbandon() {
		if( mViewNormalState != null){
			// Takes the inflated state panels, which the constructor added, out of the data view's
			// parent.
			ViewGroup parent = (ViewGroup) mAreaRoot.getParent();
			parent.removeView(mAreaRoot);
		}

		super.onAbandon();
	}

	@Override
	public void reset() {
		cancelLoad();
		// Delivers null so clients drop the old data before the cache and the error are cleared.
		super.deliverResult(null);
		mData = null;
		mException = null;
		changeState(State.NORMAL);
		super.reset();
	}
}
