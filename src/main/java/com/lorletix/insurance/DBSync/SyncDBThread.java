package com.lorletix.insurance.DBSync;

import java.util.Map;

public class SyncDBThread {

	private String _dbName;
	private int localTime = 0;

	SyncDBThread(String dbName) {
		_dbName = dbName;
	}

	/**
	 * Polls without pausing, and a null reply from WebData.getWebDBTime retries at once. This
	 * class is not a Thread, so run() blocks the caller.
	 */
	public void run() {
		while (true) {

			Map<?, ?> dbTimeMap = WebData.getWebDBTime(_dbName);

			if (dbTimeMap == null)
				continue;

			String tbName = "";
			int webTime = new Integer("" + "0");

			Map<?, ?> dbLocalTimeMap = LocalTime.getLocalDBTime(_dbName, tbName);

			if (dbLocalTimeMap != null && dbLocalTimeMap.get("SS_WebTime") != null) {

				int nowWebTime = new Integer("" + dbLocalTimeMap.get("SS_WebTime"));
			}
		}
	}
}
