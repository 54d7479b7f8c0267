/*
 * Holds the names of three databases (sync, sales and system) as string constants, with the table
 * names listed below each database. Three product table names are declared for both the sales and
 * the system database. For those tables, the database name is what tells the copies apart.
 */
package com.lorletix.insurance.utils;

public class UtilDBTable {
	/**
	 * 同步数据库
	 */
	public static final String syncDBName = "mbx_sync";
	public static final String syncTBName = "tb_sync_status";
	/**
	 * 销售数据库
	 */
	public static final String userDBname = "mbx_sales";
	public static final String TBU_SALES = "tb_sales";
	public static final String TBU_SALES_SETTING = "tb_sales_setting";

	/**
	 * These product table names repeat TB_PRODUCT, TB_PRODUCT_DETAIL and TB_PRODUCT_SORT below.
	 */
	public static final String TBU_PRODUCT = "tb_product";
	public static final String TBU_PRODUCT_DETAIL = "tb_product_detail";
	public static final String TBU_PRODUCT_SORT = "tb_product_sort";
	
	public static final String TBU_RECORD = "tb_record";
	public static final String TBU_RECORD_CONTENT = "tb_record_content";
	public static final String TBU_RECORD_PRODUCTS = "tb_record_products";
	
	public static final String TBU_FAVORITE = "tb_favorite";
	public static final String COMPANY_ID = "";

	/**
	 * 系统数据库
	 */
	public static final String systDBName = "mbx_system";

	public static final String TB_KNOWLEDGE_TYPE = "tb_knowledge_type";
	public static final String TB_KNOWLEDGE = "tb_knowledge";
	public static final String TB_KNOWLEDGE_CONTENT = "tb_knowledge_content";
	public static final String TB_PRODUCT = "tb_product";
	public static final String TB_PRODUCT_DETAIL = "tb_product_detail";
	public static final String TB_PRODUCT_SORT = "tb_product_sort";
	public static final String TB_COMPANY = "tb_company";

}
