/*
 * Binds BaseFunction to tb_company in the mbx_system database, so each inherited query reads that
 * table through BaseDB.
 */
package com.lorletix.insurance.function.system;

import android.os.Handler;

import com.lorletix.insurance.function.BaseFunction;

/**
 * 保险公司操作
 */
public class CompanyFunction extends BaseFunction {
	private static final String dbName = "mbx_system";
	private static final String tbName = "tb_company";
	
	public CompanyFunction(Handler iHandler, String iType) {
		super(dbName, tbName, iHandler, iType);
	}
}
