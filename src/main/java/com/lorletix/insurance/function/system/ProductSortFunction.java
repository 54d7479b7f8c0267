/*
 * Binds BaseFunction to tb_product_sort in mbx_system; each instance gets its own BaseDB from the
 * handler and type.
 */
package com.lorletix.insurance.function.system;

import android.os.Handler;

import com.lorletix.insurance.function.BaseFunction;

/**
 * 系统库中产品二级分类操作
 */
public class ProductSortFunction extends BaseFunction {
	private static final String dbName = "mbx_system";
	private static final String tbName = "tb_product_sort";
	
	public ProductSortFunction(Handler iHandler, String iType) {
		super(dbName, tbName, iHandler, iType);
	}
}
