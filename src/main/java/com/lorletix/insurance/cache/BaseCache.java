/*
 * Stores and reads JSON objects through ACache in a directory from FileUitl.getSDCardDir. Every
 * key gets "_" plus Constants.CACHE_VERSION added, so entries written under another version value
 * are never found.
 */
package com.lorletix.insurance.cache;

import com.lorletix.insurance.constant.Constants;
import com.lorletix.insurance.utils.ACache;
import com.lorletix.insurance.utils.FileUitl;

import org.json.JSONObject;

public class BaseCache {
	/**
	 * The default lifetime is one day, 86 400 seconds, and goes to ACache.put with each write.
	 */
	int _cacheTime = 60 * 60 * 24 * 1;
	String _cachePath = "./salesCache/";
	public BaseCache(String cachePath){
		_cachePath = cachePath;
	}
	public BaseCache(String cachePath,int cacheTime){
		_cachePath = cachePath;
		_cacheTime = cacheTime;
	}
	
	public boolean setCache(String cacheKey,JSONObject data){
		if(data!=null)
		{
			try {
				ACache mACache = ACache.get(FileUitl.getSDCardDir(_cachePath));
				mACache.put(cacheKey+"_"+Constants.CACHE_VERSION, data.toString(), _cacheTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Returns true even when data is null or the write threw.
		return true;
	}
	
	public JSONObject getCache(String cacheKey){
		JSONObject result = null;
		try {
			ACache mACache = ACache.get(FileUitl.getSDCardDir(_cachePath));
			// Returns null if the lookup fails or throws.
			result = mACache.getAsJSONObject(cacheKey+"_"+Constants.CACHE_VERSION);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Unlike the other methods, this has no try block, so exceptions from ACache reach the caller.
	 */
	public boolean cleanCache(String cacheKey){
		ACache mACache = ACache.get(FileUitl.getSDCardDir(_cachePath));
		return mACache.remove(cacheKey+"_"+Constants.CACHE_VERSION);
	}
	
	public void cleanCache(){
		try {
			ACache mACache = ACache.get(FileUitl.getSDCardDir(_cachePath));
			mACache.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
