/*
 * Pages table data down from the server on its own thread. Starting from the stored local time, it
 * asks WebData for rows newer than localTime, moves localTime forward to the reply's maxTime, and
 * stops on a null reply or when haveNext is "N".
 */
package com.lorletix.insurance.DBSync;

import java.util.Map;

public class SyncTableThread extends Thread {
	private String _dbName;
	private String _tbName;
	private String _userKey = "";
	private int localTime = 0;

	SyncTableThread(String dbName, String tbName, String userKey) {
		_dbName = dbName;
		_tbName = tbName;
		_userKey = userKey;
	}

	@Override
	public void run() {
		while (true) {
			// 取最后一次更新时间
			if (localTime <= 0) {
				Map<?, ?> loclaTime = LocalTime.getLocalTabelTime(_dbName, _tbName, _userKey);
				if (loclaTime != null && loclaTime.get("SS_LocalTime") != null)
					localTime = new Integer("" + loclaTime.get("SS_LocalTime"));
			}

			Map<?, ?> webdata = WebData.getWebData(_dbName, _tbName, localTime);
			if (webdata == null)
				break;

			Object datalist = webdata.get("data");
			// A reply without maxTime turns into the string "null", which throws
			// NumberFormatException and ends the thread.
			localTime = new Integer("" + webdata.get("maxTime"));

			if (webdata.get("haveNext") != null && "N".equals("" + webdata.get("haveNext")))
				break;
		}

	}
}
