/*
 * Fixes BaseFunction to database mbx_sales and table tb_favorite, so every inherited read targets
 * that favorites table.
 */
package com.lorletix.insurance.function.sales;

import android.os.Handler;

import com.lorletix.insurance.function.BaseFunction;

/**
 * 收藏库操作
 */
public class FavoriteListFunction extends BaseFunction {
	private static final String dbName = "mbx_sales";
	private static final String tbName = "tb_favorite";
	
	public FavoriteListFunction(Handler iHandler, String iType) {
		super(dbName, tbName, iHandler, iType);
	}
}
