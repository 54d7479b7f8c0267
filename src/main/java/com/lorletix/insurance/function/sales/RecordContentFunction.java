/*
 * Fixes BaseFunction to table tb_record_content in mbx_sales; the names are static but not final,
 * so a reassignment affects later instances.
 */
package com.lorletix.insurance.function.sales;

import android.os.Handler;

import com.lorletix.insurance.function.BaseFunction;

/**
 * 沟通详情操作
 */
public class RecordContentFunction extends BaseFunction {
	private static String dbName = "mbx_sales";
	private static String tbName = "tb_record_content";
	
	public RecordContentFunction(Handler iHandler, String iType) {
		super(dbName, tbName, iHandler, iType);
	}
}
