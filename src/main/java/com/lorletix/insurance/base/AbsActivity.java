package com.lorletix.insurance.base;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import java.util.Map;

import com.lorletix.insurance.db.HttpTaskParam;
import com.lorletix.insurance.net.HttpTaskResult;
import com.lorletix.insurance.net.ITaskHandler;
import com.lorletix.insurance.net.ImageTask;
import com.lorletix.insurance.utils.ToastUtil;

/**
 * Base screen for HTTP work: task results arrive as Message objects on mHandler and are routed to
 * OnHttpTaskSuccess or OnHttpTaskfailed.
 */
public abstract class AbsActivity extends BaseVActivity implements
		ITaskHandler {
	public View view;
	public int res;

	@Override
	public void startHttpTask(HttpTaskParam params) {

	}

	/*
	 * 接收消息
	 */
	private Handler mHandler = new Handler() {
		// Runs on the thread that built the activity, so result callbacks may touch views.
		public void handleMessage(Message msg) {
			OnHttpTaskComplete(msg);
		};
	};

	@Override
	public Handler getHttpTaskHandler() {
		return mHandler;
	}

	/** The row of the delete whose reply is being handled. */
	protected Map<String, String> deleteRow;

	/**
	 * A handler for one delete request: its reply comes back with that request's row in deleteRow,
	 * since another delete may be confirmed, or the list reloaded, before it arrives.
	 */
	public Handler getHttpTaskHandler(final Map<String, String> row) {
		return new Handler() {
			public void handleMessage(Message msg) {
				deleteRow = row;
				OnHttpTaskComplete(msg);
			}
		};
	}

	@Override
	public boolean ServerError(HttpTaskResult result) {

		return false;
	}

	@Override
	public void OnHttpTaskComplete(Message msg) {
		// msg.obj must hold an HttpTaskResult; any other type throws ClassCastException here.
		HttpTaskResult result = (HttpTaskResult) msg.obj;
		if (result != null) {
			// Only results marked "web" are checked with requestOk(); a null from would throw
			// here, and other sources always count as success.
			if (result.from.equals("web")) {
				if (!result.requestOk()) {
					OnHttpTaskfailed(result);
				} else {
					OnHttpTaskSuccess(result);
				}
			} else {
				OnHttpTaskSuccess(result);
			}
		} else {
				// A null result still goes to the failure callback, which must cope with null.
				OnHttpTaskfailed(result);
		}
	}


	/*
	 * 错误过滤器：当返回为true时，表示 此错误屏蔽， 否则由开发人员进行异常处理
	 */
	@Override
	public boolean ErroCodeFilter(HttpTaskResult result) {

		return false;
	}

	@Override
	public void OnHttpTaskfailed(HttpTaskResult result) {
	    ToastUtil.toastshow(this, "数据请求失败，请重试");
	}

	public void recycle(){
		ImageTask.recycle();
	}
	public void openToast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
}
