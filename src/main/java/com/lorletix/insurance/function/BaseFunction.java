/*
 * Gives read access to one table through BaseDB: the constructor stores a database and table name
 * and builds one BaseDB from the handler and type, and each method forwards those names plus its
 * own query arguments. Methods return void, so any result has to arrive by way of that BaseDB.
 */
package com.lorletix.insurance.function;

import android.os.Handler;

import com.lorletix.insurance.db.BaseDB;

public class BaseFunction {
	private BaseDB _baseDB;
	
	private String dbName;
	private String tbName;
	private Handler mHandler;
	private String type;
	
	public BaseFunction(String iDBName, String iTBName, Handler iHandler, String iType){
		dbName = iDBName;
		tbName = iTBName;
		mHandler = iHandler;
		type = iType;
		_baseDB = new BaseDB(mHandler, type);
	}
	
	public void getInfo(int ID){
		_baseDB.getInfo(dbName, tbName, ID);
	}
	
	public void getInfo(String where){
		_baseDB.getInfo(dbName, tbName, where);
	}
	
	public void getLists(int nowPage, int perPage, String order){
		_baseDB.getLists(dbName, tbName, "", nowPage, perPage, order);
	}
	
	public void getListsByField(int fieldID, String field, int nowPage, int perPage, String order){
		// Builds an equality condition, e.g. field "sales_id" with fieldID 7 gives "sales_id=7".
		_baseDB.getLists(dbName, tbName, field+"="+fieldID, nowPage, perPage, order);
	}
	
	public void getListsByFields(String where, int nowPage, int perPage, String order) {
		_baseDB.getLists(dbName, tbName, where, nowPage, perPage, order);
	}
	
	
}
