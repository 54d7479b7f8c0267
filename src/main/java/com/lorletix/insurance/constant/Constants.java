/*
 * Holds the app-wide addresses, switches and request fragments. The API and image addresses follow
 * an optional system property, while the other addresses are fixed. Most string values are query
 * fragments that pair a t handler with an a action. CACHE_VERSION feeds the cache keys in
 * BaseCache. All values are computed once, when the class loads.
 */
package com.lorletix.insurance.constant;

import android.os.Environment;

public class Constants {
	
	/**
	 * Stays fixed; the server property below does not change it.
	 */
	public final static String WEB_URL = "https://api.brokerapp.example/app/";
	/** 服务器地址: 系统属性 insurance.server (如 http://localhost:8080) 设置时, 接口与图片都从它取 */
	public final static String SERVER = System.getProperty("insurance.server");
	public final static String API_URL = SERVER == null ? "https://api.service.example/app/" : SERVER + "/app/";
	public final static String IMAGE_URL = SERVER == null ? "https://images.example" : SERVER;
	public final static boolean OPEN_YOUMENG = true;
	public final static boolean OPEN_CACHE = true;
	public final static String WX_DETAIL = "http://m.brokerapp.example/product/";
	public final static String WX_PK = "http://m.brokerapp.example/product/pk/";
	public final static String WX_kNOWLEDGE = "http://m.brokerapp.example/knowledge/";
	public final static String IMAGE_PIC = "http://img.brokerapp.example";
	/**
	 * From here on, each string is a t=handler&a=action query fragment.
	 */
	public final static String SELECT_URI="t=select_SelectAPI&a=select";
	public final static String GET_PRODUCT_INFO="t=select_SelectAPI&a=getProduct";
	public final static String GET_RECORDS_LIST="t=select_SelectAPI&a=getRecord";
	public final static String IMEI_REGISTER="t=sales_SalesAPI&a=imeiRegister";
	public final static String IMEI_COMPANY_REGISTER="t=sales_SalesAPI&a=imeiUpdateCompanyID";
	public final static String UPDATE_SALES_INFO = "t=sales_SalesAPI&a=updateSalesInfo";
	public final static String SALES_SEND_VERIFYCODE = "t=sales_SalesAPI&a=sendVerifyCode";
	/**
	 * BaseCache adds this to every key, so changing it makes every existing cache entry
	 * unreachable without deleting it.
	 */
	public final static String CACHE_VERSION = "20";
	/**
	 * Built at class load from the external storage path and ends with a slash, so file names can
	 * be added directly.
	 */
	public final static String SD_PHAT=Environment.getExternalStorageDirectory().getAbsolutePath()+"/insurance/salesRecord/";
	public final static String RECORDLOAD="https://img.brokerapp.example/salesRecord/";
	
	public final static String SALES_LOGIN = "t=sales_SalesAPI&a=login";//用户登录
	public final static String SALES_FORGET_PASSWORD = "t=sales_SalesAPI&a=sendForgetPassword";//用户忘记密码
	public final static String SALES_REGISTER = "t=sales_SalesAPI&a=register";//用户注册
	public final static String SALES_UPDATE_PASSWORD = "t=sales_SalesAPI&a=updatePassword";//修改密码
	public final static String SALES_GET_PRODUCTS = "t=select_SelectProduct&a=getProductList";//获取产品列表
	public final static String SALES_GET_PRODUCTSORTS = "t=select_SelectProductSort&a=getProductSortList";//获取分类列表
	/**
	 * SALES_ALL_PRODUCT on the next line holds the same fragment.
	 */
	public final static String SALES_GET_NEW_PRODUCTS = "t=actionSelect_SelectProduct&a=getProductList";//获取产品库内产品
	public final static String SALES_ALL_PRODUCT="t=actionSelect_SelectProduct&a=getProductList";   //全部产品
	public final static String SALES_ADD_SORT="t=actionSelect_SelectProductSort&a=getProductSortList"; //添加产品分类
	public final static String SALES_ADD_PRODUCT="t=sales_SalesAPI&a=addProduct";//添加产品
	public final static String SALES_DELETE_PRODUCT="t=sales_SalesAPI&a=delProduct"; //删除产品
	public final static String SALES_ADD_FAVORITE="t=sales_SalesAPI&a=addFavorite";//增加收藏
	public final static String SALES_DELETE_FAVORITE="t=sales_SalesAPI&a=delFavorite"; //删除收藏
	public final static String SALES_ADD_RECORD="t=sales_SalesAPI&a=addRecord";//增加记录
	public final static String SALES_EDIT_RECORD="t=sales_SalesAPI&a=updateRecord";//修改记录
	public final static String SALES_DELETE_RECODE="t=sales_SalesAPI&a=delRecode";//删除记录
	public final static String SALES_ADD_PRODUCT_SORT="t=sales_SalesAPI&a=addProductSort";//增加产品分类
	public final static String SALES_DELETE_PRODUCTSORT="t=sales_SalesAPI&a=delProductSort";//删除产品分类
	public final static String SALES_UPLOAD_PHOTO="t=sales_SalesAccount&a=uploadPhoto";//上传头像
	public final static String SALES_UPLODA_RECORD="t=sales_SalesAPI&a=uploadMedia";//上传录音
    public final static String cityName="";
}
