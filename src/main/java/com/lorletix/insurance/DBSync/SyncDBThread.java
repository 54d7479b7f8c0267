package com.lorletix.insurance.DBSync;

import java.util.Map;

public class SyncDBThread {

	private String _dbName;
	private int localTime = 0;

	SyncDBThread(String dbName) {
		_dbName = dbName;
	}

	/**
	 * Reads the database's server time and its local one once; a null reply from
	 * WebData.getWebDBTime, no server data, ends it. This class is not a Thread, so run() runs on
	 * the caller's thread.
	 */
	public void run() {
		while (true) {

			Map<?, ?> dbTimeMap = WebData.getWebDBTime(_dbName);

			if (dbTimeMap == null)
				break;

			String tbName = "";
			int webTime = new Integer("" + "0");

			Map<?, ?> dbLocalTimeMap = LocalTime.getLocalDBTime(_dbName, tbName);

			if (dbLocalTimeMap != null && dbLocalTimeMap.get("SS_WebTime") != null) {

				int nowWebTime = new Integer("" + dbLocalTimeMap.get("SS_WebTime"));
			}
			break;
		}
	}
}
