/*
 * Callback contract for an HTTP task: start it from a param, expose the Handler that receives its
 * completion Message, and hooks for success, failure and error filtering.
 */
package com.lorletix.insurance.net;

import android.os.Handler;
import android.os.Message;

import com.lorletix.insurance.db.HttpTaskParam;

public interface ITaskHandler {
	
	public  void startHttpTask(HttpTaskParam param);
    public Handler getHttpTaskHandler();
	public boolean ServerError(HttpTaskResult data);
    void OnHttpTaskComplete(Message result);
    boolean ErroCodeFilter(HttpTaskResult data);
    void OnHttpTaskSuccess(HttpTaskResult data);
    void OnHttpTaskfailed(HttpTaskResult data);
}
