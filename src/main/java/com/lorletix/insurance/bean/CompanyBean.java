/*
 * Requests the first page of companies, ten per page, latest update first, through a new
 * CompanyFunction built from the stored handler and type.
 */
package com.lorletix.insurance.bean;

import android.os.Handler;

import com.lorletix.insurance.function.system.CompanyFunction;

public class CompanyBean {
	private Handler mHandler;
	private String type;
	
	public CompanyBean(Handler handler,String type) {
		mHandler = handler;
		this.type = type;
	}
	public void getCompanyLists(){
		CompanyFunction function = new CompanyFunction(mHandler, type);
		function.getLists(1, 10, "C_LastUpdateTime DESC");
	}

}
