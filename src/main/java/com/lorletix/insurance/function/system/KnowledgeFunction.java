/*
 * Binds BaseFunction to tb_knowledge in mbx_system, so getInfo and the list methods query that
 * knowledge table.
 */
package com.lorletix.insurance.function.system;

import android.os.Handler;

import com.lorletix.insurance.function.BaseFunction;

/**
 * 知识操作
 */
public class KnowledgeFunction extends BaseFunction {
	private static final String dbName = "mbx_system";
	private static final String tbName = "tb_knowledge";
	
	public KnowledgeFunction(Handler iHandler, String iType) {
		super(dbName, tbName, iHandler, iType);
	}
}
