/*
 * Turns product lookups into filter strings and hands them, with the stored handler and type, to a
 * new ProductFunction or ProductDetailFunction on each call. The lookups cover a company's
 * products, optionally narrowed by sort, same-sort products of other companies, products by name
 * keyword, and one product's details.
 */
package com.lorletix.insurance.bean;

import android.os.Handler;

import com.lorletix.insurance.db.SqliteClass;
import com.lorletix.insurance.function.system.ProductDetailFunction;
import com.lorletix.insurance.function.system.ProductFunction;

public class ProductBean {
	private Handler mHandler;
	private String type;

	public ProductBean(Handler handler, String type) {
		mHandler = handler;
		this.type = type;
	}

	/**
	 * 获得产品列表
	 * @param companyID 公司ID 
	 * @param productSortID 产品种类ID，若为空，则查询该公司的所有产品
	 * @param nowPage
	 * @param perPage
	 */
	public void getLists(int companyID, String productSortID, int nowPage,int perPage) {
		ProductFunction productFunction = new ProductFunction(mHandler, type);
		// A null or empty sort ID drops the sort filter, so every product of the company is
		// listed.
		if (productSortID!=null&&!"".equals(productSortID)) {
			// The sort ID goes through SqliteClass.encodeString and is wrapped in commas, so "3"
			// matches ",12,3,5," but not ",13,". This only works if P_SortIDs keeps a comma before
			// and after every ID, including the first and last.
			productFunction.getListsByFields("P_CompanyID="+companyID+" and "+"P_SortIDs like '%,"+SqliteClass.encodeString(productSortID)+",%'",nowPage,perPage,"P_LastUpdateTime DESC");
		}else {
			productFunction.getListsByFields("P_CompanyID="+companyID,nowPage,perPage,"P_LastUpdateTime DESC");
		}	
	}
	
	/**
	 * 和某一个不同公司的相同类产品
	 * @param companyID
	 * @param productSortID
	 * @param nowPage
	 * @param perPage
	 */
	public void getSameSortNoSameCompProducts(int companyID, int productSortID, int nowPage,int perPage){
		ProductFunction productFunction = new ProductFunction(mHandler, type);
		// The int sort ID is used without encoding; P_CompanyID!= leaves out the given company's
		// own products.
		productFunction.getListsByFields("P_CompanyID!="+companyID+" and "+"P_SortIDs like '%,"+productSortID+",%'",nowPage,perPage,"P_LastUpdateTime DESC");
	}
	/**
	 * 获得产品详情
	 * @param ID 产品ID 
	 */
	public void getProductInfo(int ID) {
		ProductDetailFunction detailFunction = new ProductDetailFunction(mHandler, type);
		detailFunction.getInfo(ID);
	}
	
	public void getCompProductsByKey(String key,int nowPage,int perPage){
		ProductFunction function = new ProductFunction(mHandler, type);
		// Matches the encoded key anywhere in P_Name, so key "car" also finds "Sidecar".
		function.getListsByFields("P_Name like '%"+SqliteClass.encodeString(key)+"%'", nowPage, perPage, "P_LastUpdateTime DESC");
	}

}
