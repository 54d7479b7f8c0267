/*
 * Keeps a newest-first list of JSON objects per key in the listCache directory. setCache puts the
 * new object at index 0 and then copies at most num of the cached entries after it. It skips any
 * entry whose "ID" string is already in the new list, then saves the result as {"list": [...]}
 * through BaseCache. getCache returns that array, or null.
 */
package com.lorletix.insurance.cache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListCache {
	static String cachePath = "./listCache/";
	static String primaryKey = "ID";
	public static boolean setCache(String cacheKey,JSONObject data,int num){
		if(data != null)
			try {
				// Keeps one day.
				return setCache(cacheKey, data, num,60 * 60 * 24 * 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		return true;
	}
	
	public static boolean setCache(String cacheKey,JSONObject data){
		if(data != null)
			try {
				// Keeps up to 10 earlier entries for 365 days.
				return setCache(cacheKey, data, 10,60 * 60 * 24 * 365);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		return true;
	}
	
	public static boolean setCache(String cacheKey,JSONObject data,int num,int time){
		if(data != null){
			JSONObject result = new JSONObject();
			JSONArray list = new JSONArray();
			int newI=1;
			try {
				JSONArray nowArray = getCache(cacheKey);
				if(data != null){
					list.put(0,data);
					if(nowArray!=null){
						// Example: with 15 cached entries and num 10, only the first 10 are
						// checked. If the new object's ID is 7 and old entry 3 also has ID 7, that
						// entry is dropped, giving 1 new + 9 old.
						int nowNum =Math.min(nowArray.length(), num);
						for(int i=0;i<nowNum;i++){
							JSONObject d = nowArray.getJSONObject(i);
							// Checking against the list being built also drops duplicates among
							// the old entries themselves.
							if(!isDataExit(d,list)){
								list.put(newI,d);
								newI++;
							}
						}
					}
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				result.put("list", list);
				BaseCache cache = new BaseCache(cachePath,time);
				return cache.setCache(cacheKey, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return true;
	}
	
	/**
	 * Returns true if any element has the same "ID" string. It returns false for a null or empty
	 * array, and true for a null data, so a null entry is never copied. Entries without an "ID"
	 * never match.
	 */
	public static boolean isDataExit(JSONObject data,JSONArray dataArray){
		if(data != null){
			if(dataArray!=null && dataArray.length() != 0){
				try{
					int nowNum =dataArray.length();
					for(int i=0;i<nowNum;i++){
						JSONObject d = dataArray.getJSONObject(i);
						if(d.has(primaryKey) && data.has(primaryKey)){
							String dID = d.getString(primaryKey);
							String dataID = data.getString(primaryKey);
							if(dID.equals(dataID)){
								return true;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return false;
			}else{
				return false;
			}
		}
		
		return true;
	}
	
	public static JSONArray getCache(String cacheKey){
		JSONArray result = null;
		try {
			BaseCache cache = new BaseCache(cachePath);
			JSONObject data = cache.getCache(cacheKey);
			if(data != null){
				// Throws if "list" is missing; the throw is caught and null is returned.
				result = data.getJSONArray("list");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public static boolean cleanCache(String cacheKey){
		BaseCache cache = new BaseCache(cachePath);
		return cache.cleanCache(cacheKey);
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
