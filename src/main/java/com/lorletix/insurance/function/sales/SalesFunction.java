/*
 * Points the inherited BaseFunction reads at table tb_sales in database mbx_sales, passing the
 * handler and type straight through.
 */
package com.lorletix.insurance.function.sales;

import android.os.Handler;

import com.lorletix.insurance.function.BaseFunction;

/**
 * 销售详情操作
 */
public class SalesFunction extends BaseFunction{
	private static final String dbName = "mbx_sales";
	private static final String tbName = "tb_sales";
	
	public SalesFunction(Handler iHandler, String iType) {
		super(dbName, tbName, iHandler, iType);
	}

}
