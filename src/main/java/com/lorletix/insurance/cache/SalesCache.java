/*
 * Static wrappers over BaseCache fixed to the salesCache directory, making a new BaseCache for
 * each call.
 */
package com.lorletix.insurance.cache;

import org.json.JSONObject;

public class SalesCache {
	
	static String cachePath = "./salesCache/";
	public static boolean setCache(String cacheKey,JSONObject data){
		if(data != null)
			try {
				BaseCache cache = new BaseCache(cachePath);
				return cache.setCache(cacheKey, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		// Returns true when data is null or the write threw.
		return true;
	}
	
	/**
	 * time replaces the one-day default only for this write; reads use the default constructor
	 * because lifetime only matters when storing.
	 */
	public static boolean setCache(String cacheKey,JSONObject data,int time){
		if(data != null)
			try {
				BaseCache cache = new BaseCache(cachePath,time);
				return cache.setCache(cacheKey, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return true;
	}
	
	public static JSONObject getCache(String cacheKey){
		JSONObject result = null;
		try {
			BaseCache cache = new BaseCache(cachePath);
			result = cache.getCache(cacheKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	public static void cleanCache(){
		try {
			BaseCache cache = new BaseCache(cachePath);
			cache.cleanCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
}
