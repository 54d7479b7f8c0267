/*
 * Implements every ITaskHandler method as a no-op. getHttpTaskHandler returns null and both
 * boolean checks return false, so callers must cope with a null Handler.
 */
package com.lorletix.insurance.net;

import android.os.Handler;
import android.os.Message;

import com.lorletix.insurance.db.HttpTaskParam;

public class TaskHandler implements ITaskHandler{

	public void startHttpTask(HttpTaskParam param) {
		
	}

	public Handler getHttpTaskHandler() {
		return null;
	}

	public boolean ServerError(HttpTaskResult data) {
		return false;
	}

	public void OnHttpTaskComplete(Message result) {
		
	}

	public boolean ErroCodeFilter(HttpTaskResult data) {
		return false;
	}

	public void OnHttpTaskSuccess(HttpTaskResult data) {
		
	}

	public void OnHttpTaskfailed(HttpTaskResult data) {
		
	}


}
