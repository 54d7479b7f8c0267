/*
 * Binds BaseFunction to tb_product_sort in mbx_sales; ProductSortFunction reads the same table
 * name from mbx_system instead.
 */
package com.lorletix.insurance.function.sales;

import android.os.Handler;

import com.lorletix.insurance.function.BaseFunction;

/**
 * 销售里面的分类操作
 */
public class SalesProductSortFunction extends BaseFunction {
	private static final String dbName = "mbx_sales";
	private static final String tbName = "tb_product_sort";
	
	public SalesProductSortFunction(Handler iHandler, String iType) {
		super(dbName, tbName, iHandler, iType);
	}
}
