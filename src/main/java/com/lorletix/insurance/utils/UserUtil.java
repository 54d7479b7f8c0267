/*
 * String constants: the SharedPreferences key names that match the literals UserInfoUtil reads and
 * writes, the names of the user and product stores, and field names for product records. Keys are
 * case-sensitive, so "companyID" and "companyid" are different names.
 */
package com.lorletix.insurance.utils;

/**
 * 用户对象常量定义
 * 
 *
 */
public class UserUtil {

	public static final String COMPANYID = "companyID";
	 
    public static final String NICENAME = "niceName";
	 
    /**
     * setUserInfo removes this key rather than writing it.
     */
    public static final String PASSWORD= "password";
	
	public static final String SALESID = "SalesID";

	public static final String IMEI = "imei";

	public static final String PHOTO = "photo";

	public static final String LASTUPDATETIME = "lastupdatetime";
	
	public static final String ACCOUNT = "account";
	
	public static final String COMPANYNAME = "companyName";
	
	/**
	 * Equal to UserInfoUtil's SharedPreferences file name.
	 */
	public static final String USERINFOKEY = "userInfo";
	
	public static final String PRODUCTINFOKEY = "productInfo";
	
	/**
	 * 产品表字段常量定义
	 */
	public static final String P_SORTID = "sortid";
	
	public static final String P_COMPANY = "companyid";
	
	/**
	 * Same text as SALESID.
	 */
	public static final String P_SALESID = "SalesID";
	
	public static final String P_NAME = "name";
	
	public static final String P_ADDTIME = "AddTime";
	
	public static final String P_LASTUPDATE = "LastUpdateTime";
	
	public static final String P_ISDELETE = "IsDelete";
	
	public static final String P_ID = "id";
	
	public static final String P_CITY = "city";
	 
	public static final String P_ISCONMMON = "isconmmon";//推荐
	
}
