/*
 * Stores lists of strings as JSON arrays in a directory cache under actionCache, one subdirectory
 * per cache type. Every key is suffixed with Constants.CACHE_VERSION, so changing that constant
 * makes earlier entries unreachable without deleting them. Errors are printed and swallowed: reads
 * then return null, and clearing silently does nothing.
 */
package com.lorletix.insurance.action;

import com.lorletix.insurance.constant.Constants;
import com.lorletix.insurance.utils.ACache;
import com.lorletix.insurance.utils.FileUitl;

import java.util.List;

import org.json.JSONArray;

public class ActionCache {

	static String cachePath = "./actionCache/";
	/**
	 * 86400, the number of seconds in a day, passed as each entry's lifetime.
	 */
	static int cacheTime = 60 * 60 * 24;

	/**
	 * 设置缓存
	 */
	public static boolean setListCache(String cacheKey, List<String> list,
			String cacheType) {
		if (list != null) {
			try {
				JSONArray json = new JSONArray(list);
				ACache mACache = ACache.get(FileUitl.getSDCardDir(cachePath
						+ cacheType + "/"));
				// The entry is written as the key, an underscore and the version, for example
				// abc_3 when the version is 3.
				mACache.put(cacheKey + "_" + Constants.CACHE_VERSION, json
						.toString(), cacheTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Returns true even when the list is null or the write threw.
		return true;
	}

	/**
	 * 取得缓存
	 */
	public static String getListCache(String key, String cacheType) {
		String json = null;
		try {
			ACache mACache = ACache.get(FileUitl.getSDCardDir(cachePath
					+ cacheType + "/"));
			json = mACache.getAsString(key + "_" + Constants.CACHE_VERSION);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 清除缓存 （type）
	 */
	public static void cleanListCache(String cacheType) {
		try {
			ACache mACache = ACache.get(FileUitl.getSDCardDir(cachePath
					+ cacheType + "/"));
			mACache.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * These overloads use the empty type, the directory that Action.select reads from.
	 */
	public static boolean setListCache(String cacheKey, List<String> list) {
		return setListCache(cacheKey, list, "");
	}

	public static String getListCache(String key) {
		return getListCache(key, "");
	}

	public static void cleanListCache() {
		cleanListCache("");
	}
}
