/*
 * Builds knowledge queries from the stored handler and type: a paged list for one type, or one
 * entry's content by ID, each through a fresh function object.
 */
package com.lorletix.insurance.bean;

import android.os.Handler;

import com.lorletix.insurance.function.system.KnowledgeContentFunction;
import com.lorletix.insurance.function.system.KnowledgeFunction;

public class KnowledgeBean {
	private Handler mHandler;
	private String type;
	public KnowledgeBean(Handler handler,String type) {
		mHandler = handler;
		this.type = type;
	}
	public void getLists(int typeID,int nowPage,int perPage){
		KnowledgeFunction function = new KnowledgeFunction(mHandler,type);
		// Lists only rows with K_IsDelete 'N'; for example, typeID 4 gives the filter K_TypeID=4
		// AND K_IsDelete='N'.
		function.getListsByFields("K_TypeID="+typeID+" AND K_IsDelete='N'",nowPage,perPage, "K_LastUpdateTime DESC");
	}
	
	public void getKnowledgeInfo(int ID){
		KnowledgeContentFunction knowledgeContentFunction = new KnowledgeContentFunction(mHandler,type);
		knowledgeContentFunction.getInfo(ID);
	}
	
}
