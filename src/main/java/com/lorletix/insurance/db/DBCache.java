/*
 * Caches rows and query results as strings in ACache stores on external storage. A single row
 * lives in the shared default directory under "db_table_ID" plus CACHE_VERSION. List results live
 * in one directory per "db_table" under the caller's key, so writing a changed row can wipe all of
 * that table's lists at once. A separate pair of methods stores a serializable map per device
 * identifier. Every setter returns true; failures are only logged or ignored.
 */
package com.lorletix.insurance.db;

import com.lorletix.insurance.constant.Constants;
import com.lorletix.insurance.utils.ACache;
import com.lorletix.insurance.utils.FileUitl;
import com.lorletix.insurance.utils.JsonUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DBCache {
	/**
	 * 24*60*60*1000 = 86,400,000, passed to ACache as the lifetime of each row and list entry;
	 * maps are stored without one.
	 */
	static int cacheTime = 24 * 60 * 60 * 1000;

	public static boolean setCache(String dbName, String tbName, Map data) {

		String pre = BaseDB.getPre(tbName);
		// A missing key column becomes the text "null" and nothing is cached; a non-integer value
		// throws NumberFormatException.
		String ID = data.get(pre + "ID") + "";
		if (ID != null && !ID.equals("") && !ID.equals("null")) {
			setCache(dbName, tbName, new Integer(ID), data);
		}

		return true;
	}

	public static boolean setCache(String dbName, String tbName, String data) {
		String pre = BaseDB.getPre(tbName);
		Map mapitem = JsonUtil.jsonToMap(data);
		String ID = mapitem.get(pre + "ID") + "";
		if (ID != null && !ID.equals("") && !ID.equals("null")) {
			setCache(dbName, tbName, new Integer(ID), data);
		}

		return true;
	}

	public static boolean setCache(String dbName, String tbName, int ID, Map data) {
		try {
			// The map is turned into JSON text and passed to the string overload, so it gets the
			// same change check.
			JSONObject json = new JSONObject(data);
			setCache(dbName, tbName, ID, json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public static boolean setCache(String dbName, String tbName, int ID, JSONObject data) {
		String key = getCacheFilePath(dbName, tbName, ID);
		try {
			ACache mACache = ACache.get(FileUitl.getSDCardDir());
			// Unlike the string overload, this one neither compares with the stored value nor
			// clears the list caches, and it drops errors silently.
			mACache.put(key + "_" + Constants.CACHE_VERSION, data, cacheTime);
		} catch (Exception e) {
		}

		return true;
	}

	public static boolean setCache(String dbName, String tbName, int ID, String data) {
		String key = getCacheFilePath(dbName, tbName, ID);
		try {
			ACache mACache = ACache.get(FileUitl.getSDCardDir());
			String nowData = mACache.getAsString(key + "_" + Constants.CACHE_VERSION);
			// Unchanged data returns early, so the list caches survive rewrites of the same row.
			if (nowData != null && nowData.equals(data)) {
				return true;
			} else {
				mACache.put(key + "_" + Constants.CACHE_VERSION, data, cacheTime);
				// A changed row clears every cached list for this db and table, since any of them
				// may hold the old row.
				cleanListCache(dbName, tbName);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public static boolean setListCache(String dbName, String tbName, String cacheKey, List<String> data) {
		String dirKey = dbName + "_" + tbName;
		if (data != null) {
			try {
				// The strings become a JSON array, which is stored as text.
				JSONArray json = new JSONArray(data);
				ACache mACache = ACache.get(FileUitl.getSDCardDir(dirKey));
				mACache.put(cacheKey + "_" + Constants.CACHE_VERSION, json.toString(), cacheTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	public static boolean setMapCache(String imei, Map<String, String> data) {
		String namekey = imei;
		// The map is stored as a serialized Java object under the identifier, in a directory of
		// the same name.
		Serializable map = (Serializable) data;
		if (data != null) {
			try {
				ACache mACache = ACache.get(FileUitl.getSDCardDir(namekey));
				mACache.put(namekey, map);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	public static Object getMapData(String imei) {
		Object data = null;
		try {
			ACache mACache = ACache.get(FileUitl.getSDCardDir(imei));
			data = mACache.getAsObject(imei);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	public static String getListCache(String dbName, String tbName, String cacheKey) {
		String dirKey = dbName + "_" + tbName;
		String result = null;
		try {
			ACache mACache = ACache.get(FileUitl.getSDCardDir(dirKey));
			// Returns null on a miss or error; BaseDB also treats "" and "[]" as misses.
			result = mACache.getAsString(cacheKey + "_" + Constants.CACHE_VERSION);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static String getCache(String dbName, String tbName, int ID) {
		String result = null;
		String key = getCacheFilePath(dbName, tbName, ID);
		try {
			ACache mACache = ACache.get(FileUitl.getSDCardDir());
			result = mACache.getAsString(key + "_" + Constants.CACHE_VERSION);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static void cleanListCache(String dbName, String tbName) {
		String dirKey = dbName + "_" + tbName;
		try {
			ACache mACache = ACache.get(FileUitl.getSDCardDir(dirKey));
			// Clears the whole directory, that is, every list key for this db and table.
			mACache.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static String getCacheFilePath(String dbName, String tbName, int ID) {
		// ("ins", "tb_user", 5) gives "ins_tb_user_5"; callers append CACHE_VERSION.
		return dbName + "_" + tbName + "_" + ID;
	}

}
