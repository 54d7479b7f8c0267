/*
 * Binds BaseFunction to tb_product in mbx_sales; ProductFunction uses the same table name but in
 * database mbx_system.
 */
package com.lorletix.insurance.function.sales;

import android.os.Handler;

import com.lorletix.insurance.function.BaseFunction;

/**
 * 销售库里面的产品操作
 */
public class SalesProductListFunction extends BaseFunction {
	private static final String dbName = "mbx_sales";
	private static final String tbName = "tb_product";

	public SalesProductListFunction(Handler iHandler, String iType) {
		super(dbName, tbName, iHandler, iType);
	}
}
