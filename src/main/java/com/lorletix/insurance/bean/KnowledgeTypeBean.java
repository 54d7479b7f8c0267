/*
 * Requests the first page of knowledge types, ten per page, latest update first, through a new
 * KnowledgeTypeFunction built from the stored handler and type.
 */
package com.lorletix.insurance.bean;

import android.os.Handler;

import com.lorletix.insurance.function.system.KnowledgeTypeFunction;

public class KnowledgeTypeBean {
	private Handler mHandler;
	private String type;
	public KnowledgeTypeBean(Handler handler,String type) {
		mHandler = handler;
		this.type = type;
	}
	public void getTypeLists(){
		KnowledgeTypeFunction function = new KnowledgeTypeFunction(mHandler, type);
		function.getLists(1, 10, "KT_LastUpdateTime DESC");
	}
}
