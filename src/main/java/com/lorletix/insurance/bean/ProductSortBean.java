/*
 * Stores a Handler and a type string, and on each getLists call asks ProductSortFunction for one
 * page of rows matching PS_CompanyID, newest PS_LastUpdateTime first.
 */
package com.lorletix.insurance.bean;

import android.os.Handler;

import com.lorletix.insurance.function.system.ProductSortFunction;

public class ProductSortBean {

	private Handler mHandler;
	private String type;
	public ProductSortBean(Handler handler, String type) {
		this.mHandler = handler;
		this.type = type;
	}
	
	
	public void getLists(int companyID, int nowPage, int lines ) {
		ProductSortFunction function = new ProductSortFunction(mHandler, type);
		function.getListsByField(companyID , "PS_CompanyID" , nowPage  ,  lines , "PS_LastUpdateTime DESC");
	}
}
