/*
 * Writes one synced row locally: a row carrying a prefix+"ID" value is also cached under that
 * integer ID, then the row is replaced in the named table and the replace result returned, or -1
 * for a null row.
 */
package com.lorletix.insurance.DBSync;

import com.lorletix.insurance.db.BaseDB;
import com.lorletix.insurance.db.DBCache;

import java.util.Map;

public class LocalData {

	/**
	 * 更新本地数据
	 */
	public static long updateLocalData(String dbName, String tbName, Map<?, ?> newData) {
		if (newData == null)
			return -1;

		String pre = BaseDB.getPre(tbName);
		if (newData.get(pre + "ID") != null)
			DBCache.setCache(dbName, tbName, new Integer(newData.get(pre + "ID") + ""), newData);

		return BaseDB.replace(dbName, tbName, newData);
	}
}
