/*
 * Binds BaseFunction to tb_knowledge_content in mbx_system; the handler and type pass unchanged to
 * the superclass's BaseDB.
 */
package com.lorletix.insurance.function.system;

import android.os.Handler;

import com.lorletix.insurance.function.BaseFunction;

/**
 * 知识图文详细操作
 */
public class KnowledgeContentFunction extends BaseFunction {
	private static final String dbName = "mbx_system";
	private static final String tbName = "tb_knowledge_content";
	
	public KnowledgeContentFunction(Handler iHandler, String iType) {
		super(dbName, tbName, iHandler, iType);
	}
}
