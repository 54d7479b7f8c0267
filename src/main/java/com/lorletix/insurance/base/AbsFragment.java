/*
 * Base fragment that receives HTTP task replies through a Handler and routes them to success or
 * failure callbacks. The Handler is created with the fragment, so it binds to the Looper of the
 * thread that constructs the fragment, and messages posted to it reach OnHttpTaskComplete there. A
 * non-null result goes to OnHttpTaskSuccess, which subclasses supply. A null result goes to
 * OnHttpTaskfailed, which shows a retry toast.
 */
package com.lorletix.insurance.base;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lorletix.insurance.db.HttpTaskParam;
import com.lorletix.insurance.net.HttpTaskResult;
import com.lorletix.insurance.net.ITaskHandler;
import com.lorletix.insurance.net.ImageTask;
import com.lorletix.insurance.utils.ToastUtil;

public abstract class AbsFragment extends Fragment implements ITaskHandler {
	public View view;
	public int res;

	@Override
	public void startHttpTask(HttpTaskParam params) {

	}

	/*
	 * 接收消息
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			OnHttpTaskComplete(msg);
		};
	};

	@Override
	public Handler getHttpTaskHandler() {
		return mHandler;
	}

	@Override
	public boolean ServerError(HttpTaskResult result) {

		return false;
	}

	@Override
	public void OnHttpTaskComplete(Message msg) {
		HttpTaskResult result = (HttpTaskResult) msg.obj;
		// Any non-null result counts as success here, whatever its origin or request status, so
		// subclasses must inspect the result themselves.
		if (result != null) {
				OnHttpTaskSuccess(result);

		} else
			OnHttpTaskfailed(result);
	}


	@Override
	public boolean ErroCodeFilter(HttpTaskResult result) {

		return false;
	}

	@Override
	public void OnHttpTaskfailed(HttpTaskResult result) {
	    ToastUtil.toastshow(getActivity(), "数据请求失败，请重试");
	}

	public void recycle(){
		ImageTask.recycle();
	}
	public void openToast(String msg){
		ToastUtil.toastshow(getActivity(), msg);
	}
}
