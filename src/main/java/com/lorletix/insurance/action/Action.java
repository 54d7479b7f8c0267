/*
 * Queues HTTP requests whose replies reach the given Handler tagged with this object's type.
 * select first looks for a cached reply under the MD5 of the address plus the JSON body and, on a
 * hit, posts it straight to the Handler; otherwise it queues a task carrying that key. action
 * always queues without looking at the cache.
 */
package com.lorletix.insurance.action;

import android.os.Handler;

import com.lorletix.insurance.db.HttpTaskParam;
import com.lorletix.insurance.net.BaseHttpTask;
import com.lorletix.insurance.net.HttpTaskResult;
import com.lorletix.insurance.net.TaskManager;
import com.lorletix.insurance.utils.UtilMD5;

import org.json.JSONObject;

public class Action {
	boolean isCache = true;
	private Handler mHandler;
	private String type;

	public Action(Handler handler, String type) {
		mHandler = handler;
		this.type = type;
	}

	/**
	 * 网络请求
	 */
	public void action(String address, JSONObject data) {
		HttpTaskParam params = new HttpTaskParam(address, data.toString());
		params.type = "action";
		if (params != null) {
			TaskManager.getInstance().addTask(new BaseHttpTask(mHandler, params, type));
		}
	}

	/**
	 * 查询，优先使用缓存结果
	 */
	public void select(String address, JSONObject data) {
		try {
			HttpTaskParam params = new HttpTaskParam(address, data.toString());
			String json = address + data.toString();
			// The key covers both address and body, so the same body sent to two addresses gets
			// two cache entries.
			String jsonKey = UtilMD5.MD5(json.toString());

			String jsonStr = "";
			if (isCache)
				jsonStr = ActionCache.getListCache(jsonKey);

			// A null, empty or "[]" cached value counts as a miss, so an empty list is fetched
			// again rather than replayed.
			if (jsonStr != null && !"".equals(jsonStr) && !"[]".equals(jsonStr)) {
				try {
					HttpTaskResult mHttpTaskResult = new HttpTaskResult();
					mHttpTaskResult.response = jsonStr;
					mHttpTaskResult.type = type;
					mHttpTaskResult.from = "cacheList";
					// Message what is 0 and from is "cacheList", which lets the receiver tell a
					// cached reply from a network one.
					mHandler.sendMessage(mHandler.obtainMessage(0, mHttpTaskResult));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// The key rides along with the task so the reply can be tied to the same cache
				// entry.
				params.taskParamKey = jsonKey;
				TaskManager.getInstance().addTask(new BaseHttpTask(mHandler, params, type));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
