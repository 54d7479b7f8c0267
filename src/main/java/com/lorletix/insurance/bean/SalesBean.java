/*
 * Builds data requests for one sales account. Each call creates a new function object from the
 * Handler, the account ID and the type string, then asks it for one record or one page of rows.
 * Filter expressions are built here as text. The account ID goes straight into every filter, while
 * the two free-text arguments, sort ID and product ID, pass through quoteValue first. None of the
 * methods returns anything itself; each function object is handed the Handler given at
 * construction.
 */
package com.lorletix.insurance.bean;

import android.os.Handler;

import com.lorletix.insurance.function.sales.FavoriteListFunction;
import com.lorletix.insurance.function.sales.RecordContentFunction;
import com.lorletix.insurance.function.sales.RecordListFunction;
import com.lorletix.insurance.function.sales.SalesFunction;
import com.lorletix.insurance.function.sales.SalesProductListFunction;
import com.lorletix.insurance.function.sales.SalesProductSortFunction;
import com.lorletix.insurance.function.sales.SalesSettingFunction;
import com.lorletix.insurance.function.sales.SalesStatusFunction;

public class SalesBean {
	private String type;
	private int _salesID;
	private Handler mHandler;
	public SalesBean(Handler handler,int salesID,String type){
		_salesID = salesID;
		this.mHandler = handler;
		this.type = type;
	}
	public void getSales(){
		SalesFunction sf = new SalesFunction(mHandler, type);
		sf.getInfo(_salesID);
	}
	
	public void getSalesSetting(){
		SalesSettingFunction ssf = new SalesSettingFunction(mHandler, type);
		ssf.getInfo(_salesID);
	}
	
	public void getSalesStatus(){
		SalesStatusFunction ssf = new SalesStatusFunction(mHandler, type);
		ssf.getInfo(_salesID);
	}
	
	public void getSalesProductSort(int nowPage,int perPage){
		SalesProductSortFunction spf = new SalesProductSortFunction(mHandler, type);
		// Filters on the PS_SalesID field and sorts the newest update first.
		spf.getListsByField(_salesID,"PS_SalesID", nowPage, perPage, "PS_LastUpdateTime DESC");
	}
	
	public void getSaleProductsBySortID(String sortID,int nowPage,int perPage,String order){
		SalesProductListFunction spl = new SalesProductListFunction(mHandler, type);
		// The sort ID sits inside single quotes after quoteValue, so a value O'B becomes 'O''B';
		// the order argument goes through as the caller gives it.
		spl.getListsByFields(" P_SalesID="+_salesID+" AND P_SortIDStr='"+quoteValue(sortID)+"'", nowPage, perPage, order);
	}
	
	public void getSaleProducts(int nowPage,int perPage,String order){
		SalesProductListFunction spl = new SalesProductListFunction(mHandler, type);
		spl.getListsByFields(" P_SalesID="+_salesID, nowPage, perPage, order);
	}
	
	public void getSalesProductInfo(int productID){
		SalesProductListFunction splf = new SalesProductListFunction(mHandler, type);
		splf.getInfo(productID);
	}
	
	public void getFavoriteList(int nowPage,int perPage){
		FavoriteListFunction flf = new FavoriteListFunction(mHandler, type);
		// Only rows whose delete flag is 'N' are asked for, newest first; getRecordList below uses
		// the same pattern on the R_ fields.
		flf.getListsByFields("F_SalesID="+_salesID+" AND F_IsDelete='N'", nowPage, perPage, "F_LastUpdateTime DESC");
	}
	
	
	public void getRecordList(int nowPage,int perPage){
		RecordListFunction rlf = new RecordListFunction(mHandler, type);
		rlf.getListsByFields("R_SalesID="+_salesID+" AND R_IsDelete='N'", nowPage, perPage, "R_LastUpdateTime DESC");
	}
	
	
	public void getProductRecordList(String productID,int nowPage,int perPage){
		RecordListFunction rlf = new RecordListFunction(mHandler, type);
		// Adds a quoted product ID to the record filter, with the same escaping as the sort ID.
		rlf.getListsByFields("R_SalesID="+_salesID+" AND R_ProdctIDsStr='"+quoteValue(productID)+"' AND R_IsDelete='N'", nowPage, perPage, "R_LastUpdateTime DESC");
	}
	
	public void getRecordInfo(int recordID){
		RecordContentFunction rcf = new RecordContentFunction(mHandler, type);
		// Both IDs are ints, so they are joined in without quoting.
		rcf.getInfo("RC_SalesID="+_salesID+" AND RC_RecordID="+recordID);
	}
	
	/**
	 * Doubles each backslash, then each single quote: a\b'c becomes a\\b''c. A null value returns
	 * null, and string concatenation then writes the text null between the quotes.
	 */
	private static String quoteValue(String value){
		if(value == null){
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
}
