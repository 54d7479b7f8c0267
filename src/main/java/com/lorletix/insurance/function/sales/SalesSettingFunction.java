/*
 * Binds BaseFunction to tb_sales_setting in mbx_sales, so getInfo and the getLists variants all
 * read that settings table.
 */
package com.lorletix.insurance.function.sales;

import android.os.Handler;

import com.lorletix.insurance.function.BaseFunction;

/**
 * 销售里面系统设置里面的操作
 */
public class SalesSettingFunction extends BaseFunction {
	private static final String dbName = "mbx_sales";
	private static final String tbName = "tb_sales_setting";
	
	public SalesSettingFunction(Handler iHandler, String iType) {
		super(dbName, tbName, iHandler, iType);
	}
}
