/*
 * Server lookups for table data and database or table times; all three return null as shown, which
 * callers read as no data.
 */
package com.lorletix.insurance.DBSync;

import java.util.Map;

public class WebData {
	/**
	 * 获得服务器数据
	 */
	public static Map getWebData(String dbName, String tbName, int beginTime) {
		return null;
	}

	public static Map getWebDBTime(String dbName) {
		return null;
	}

	public static Map getWebTableTime(String dbName, String tbName) {
		return null;
	}

}
