/*
 * Points BaseFunction at tb_record in mbx_sales; these static names are mutable, and later
 * constructions pick up any reassignment.
 */
package com.lorletix.insurance.function.sales;

import android.os.Handler;

import com.lorletix.insurance.function.BaseFunction;

/**
 * 沟通记录操作
 */
public class RecordListFunction extends BaseFunction{
	private static String dbName = "mbx_sales";
	private static String tbName = "tb_record";
	
	public RecordListFunction(Handler iHandler, String iType) {
		super(dbName, tbName, iHandler, iType);
	}
}
