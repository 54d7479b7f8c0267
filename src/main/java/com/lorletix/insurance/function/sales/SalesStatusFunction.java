/*
 * Binds BaseFunction to tb_sales_status in mbx_sales; the handler and type go unchanged to the
 * BaseDB built by the superclass.
 */
package com.lorletix.insurance.function.sales;

import android.os.Handler;

import com.lorletix.insurance.function.BaseFunction;

/**
 * 销售状态操作
 */
public class SalesStatusFunction extends BaseFunction {
	private static final String dbName = "mbx_sales";
	private static final String tbName = "tb_sales_status";
	
	public SalesStatusFunction(Handler iHandler, String iType) {
		super(dbName, tbName, iHandler, iType);
	}
}
