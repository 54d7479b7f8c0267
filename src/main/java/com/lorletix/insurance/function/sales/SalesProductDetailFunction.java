/*
 * Binds BaseFunction to tb_product_detail in the mbx_sales database; ProductDetailFunction uses
 * the same table name in mbx_system.
 */
package com.lorletix.insurance.function.sales;

import android.os.Handler;

import com.lorletix.insurance.function.BaseFunction;

/**
 * 销售库里的产品详情条款操作
 */
public class SalesProductDetailFunction extends BaseFunction{
	private static final String dbName = "mbx_sales";
	private static final String tbName = "tb_product_detail";
	
	public SalesProductDetailFunction(Handler iHandler, String iType) {
		super(dbName, tbName, iHandler, iType);
	}
}
