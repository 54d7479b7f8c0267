/*
 * Binds BaseFunction to tb_product in mbx_system, so inherited getInfo and list calls read that
 * product table.
 */
package com.lorletix.insurance.function.system;

import android.os.Handler;

import com.lorletix.insurance.function.BaseFunction;

/**
 * 系统库中的产品列表操作
 */
public class ProductFunction extends BaseFunction {
	private static final String dbName = "mbx_system";
	private static final String tbName = "tb_product";
	
	public ProductFunction(Handler iHandler, String iType) {
		super(dbName, tbName, iHandler, iType);
	}
}
