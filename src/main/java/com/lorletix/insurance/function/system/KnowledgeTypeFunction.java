/*
 * Binds BaseFunction to tb_knowledge_type in mbx_system; calls such as getListsByField then run
 * against that type table.
 */
package com.lorletix.insurance.function.system;

import android.os.Handler;

import com.lorletix.insurance.function.BaseFunction;

/**
 * 知识二级分类操作
 */
public class KnowledgeTypeFunction extends BaseFunction {
	private static final String dbName = "mbx_system";
	private static final String tbName = "tb_knowledge_type";
	
	public KnowledgeTypeFunction(Handler iHandler, String iType) {
		super(dbName, tbName, iHandler, iType);
	}
}
