/*
 * Binds BaseFunction to tb_product_detail in mbx_system; SalesProductDetailFunction reads the same
 * table name from mbx_sales.
 */
package com.lorletix.insurance.function.system;

import android.os.Handler;

import com.lorletix.insurance.function.BaseFunction;

/**
 * 系统库里的产品详情和条款操作
 */
public class ProductDetailFunction extends BaseFunction {
	private static final String dbName = "mbx_system";
	private static final String tbName = "tb_product_detail";
	
	public ProductDetailFunction(Handler iHandler, String iType) {
		super(dbName, tbName, iHandler, iType);
	}
}
