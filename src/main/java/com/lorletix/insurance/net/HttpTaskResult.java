/*
 * Holds the outcome of one HTTP request and turns its JSON body into usable data. Status, length,
 * type, encoding and raw body are stored in public fields. Getobject maps the body to a
 * ResultModle through Bean. getActionResultDatas and getResultDatas read the "c" envelope and fill
 * webType, webResult and webUserKey. They turn each row string into a map and write the rows into
 * DBCache, or, for "actionSelect" in getResultDatas, into ActionCache, with list entries keyed by
 * paramsKey.
 */
package com.lorletix.insurance.net;

import com.lorletix.insurance.action.ActionCache;
import com.lorletix.insurance.db.DBCache;
import com.lorletix.insurance.utils.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpTaskResult<T> {
	/**
	 * Stays -1 until a status is assigned; requestOk is true only for exactly 200.
	 */
	public int responseCode=-1;
	public int contentLength=0;
	public String contentType="";
	public String contentEncode="";
	public String response="";
	/**
	 * Key under which select and actionSelect row lists are cached, so it must be set before
	 * either parsing method runs.
	 */
	public String paramsKey="";
	public String webType="";
	public String webResult="";
	public String webUserKey="";
	public String type;
	
	
	/**
	 * Written only by Getobject.
	 */
	private ResultModle data = null;   // json对应的实体
	
	/**
	 * getResultDatas treats "cacheInfo" and "cacheList" as already-cached bodies; any other value,
	 * including this default, takes the full JSON parse.
	 */
	public String from="cache";          //表示实时 或者是缓存来的数据
	public HttpTaskResult(){
		
		data = null;
		
		
	}
	
	public boolean requestOk(){
		return 200==responseCode;
	}

	
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public ResultModle Getobject(Class<T> bodyClass){
		if(this.response !=null) {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(this.response);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				data = (ResultModle) new Bean(jsonObject, bodyClass).getObiect();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return data;
	}
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public int getActionResultDatas() {
		List list = new ArrayList();
		try {
			if(response!=null&&!"".equals(response)){
				JSONObject jsonObject=null;
				
				try {
					jsonObject=new JSONObject(response);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(jsonObject==null){
					return -1;
				}
				jsonObject=jsonObject.getJSONObject("c");
				webType = jsonObject.getString("type");
				webResult = jsonObject.getString("result");
			
				List<Map<String,String>> d=new ArrayList<Map<String,String>>();
				// cd is shared by every outer item, so for a select over two tables the second
				// table's list cache holds the rows of both.
				List<String> cd=new ArrayList<String>();
				if(jsonObject.get("data")!=null){
					webUserKey = jsonObject.getString("userKey");
					
					JSONArray outData=  jsonObject.getJSONArray("data");
					for(int i=0;i<outData.length();i++){
						Map<String,Object> outMap=new HashMap<String, Object>();
						JSONObject outDataItem=(JSONObject) outData.get(i);
						String dbName=outDataItem.getString("db");
						String tableName=outDataItem.getString("table");
						outMap.put("db", outDataItem.getString("db"));
						outMap.put("table", outDataItem.getString("table"));
						// For any type except "select", each item must carry beginTime and
						// nowTime; getString throws when either is absent, and the outer catch
						// then returns -1.
						if(!webType.equals("select")){
							outMap.put("beginTime", outDataItem.getString("beginTime"));
							outMap.put("nowTime", outDataItem.getString("nowTime"));
						}
						if(outDataItem!=null&&outDataItem.get("data")!=null){
							JSONArray innerData=outDataItem.getJSONArray("data");
							for(int j=0;j<innerData.length();j++){
								Map<String,String> mapitem = new HashMap<String, String>();
								String contentObject = innerData.getString(j);
								mapitem = JsonUtil.jsonToMap(contentObject);
								
								// Each row is also cached on its own under its db and table.
								DBCache.setCache(dbName, tableName, contentObject);
								d.add(mapitem);
								cd.add(contentObject);
							}
						}
						if("select".equals(webType)){
							DBCache.setListCache(dbName, tableName, paramsKey, cd);
						}
						
						
					}
				
				}
				if(webResult==null||webResult.equals("")||webResult.equals(null)){
					return -1;
				}
				// A non-numeric result throws NumberFormatException here, which the catch below
				// turns into -1.
				return new Integer(webResult);
				
			}
			else{
				return -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			
		} 
		
		
		
		return -1;
	}
	
	
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List getResultDatas() {
		
		
		// A cached single record: the body is one JSON object, wrapped as a one-element list.
		// responseCode is forced to 200 so requestOk reports success.
		if(from.equals("cacheInfo")){
			List list = null;
			try {
				list = new ArrayList();
				Map<String, String> cacheMap = JsonUtil.jsonToMap(response);
				list.add(cacheMap);
			} catch (Exception e) {
				e.printStackTrace();
			}
			responseCode = 200;
			if(list!=null) return list;
		}
		else if(from.equals("cacheList")){
			List<Map<String, String>> cacheList = JsonUtil.jsonToList(response);
			responseCode = 200;
			if(cacheList!=null) return cacheList;
		}
		
		List list = new ArrayList();
		try {
			if(response!=null&&!"".equals(response)){
				JSONObject jsonObject=null;
				
				try {
					jsonObject=new JSONObject(response);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(jsonObject==null){
					return list;
				}
				jsonObject=jsonObject.getJSONObject("c");
				webType = jsonObject.getString("type");
				webResult = jsonObject.getString("result");
				// actionSelect rows from every outer item are gathered into one list and stored
				// only in ActionCache under paramsKey, with no DBCache writes. Items whose data is
				// "" or the text "null" are skipped.
				if(webType.equals("actionSelect")){
					if(jsonObject.get("data")!=null){
							JSONArray outData=  jsonObject.getJSONArray("data");
							list=new ArrayList();
							List<String> cd=new ArrayList<String>();
							for(int i=0;i<outData.length();i++){
								JSONObject outDataItem=(JSONObject) outData.get(i);
								if(outDataItem!=null&&outDataItem.get("data")!=null&&!"".equals(outDataItem.getString("data"))&&!"null".equals(outDataItem.getString("data"))){
									JSONArray innerData=outDataItem.getJSONArray("data");
									for(int j=0;j<innerData.length();j++){
										Map<String,String> mapitem = new HashMap<String, String>();
										String contentObject = innerData.getString(j);
										mapitem = JsonUtil.jsonToMap(contentObject);
										list.add(mapitem);
										cd.add(contentObject);
									}
								}
							}
							ActionCache.setListCache(paramsKey, cd);
							return list;
					}
				}
				
				// Other types follow the same walk as getActionResultDatas but return the rows
				// instead of the result code.
				list=new ArrayList();
				List<String> cd=new ArrayList<String>();
				if(jsonObject.get("data")!=null){
					webUserKey = jsonObject.getString("userKey");
					
					JSONArray outData=  jsonObject.getJSONArray("data");
					for(int i=0;i<outData.length();i++){
						Map<String,Object> outMap=new HashMap<String, Object>();
						JSONObject outDataItem=(JSONObject) outData.get(i);
						String dbName=outDataItem.getString("db");
						String tableName=outDataItem.getString("table");
						outMap.put("db", outDataItem.getString("db"));
						outMap.put("table", outDataItem.getString("table"));
						if(!webType.equals("select")){
							outMap.put("beginTime", outDataItem.getString("beginTime"));
							outMap.put("nowTime", outDataItem.getString("nowTime"));
						}
						if(outDataItem!=null&&outDataItem.get("data")!=null){
							JSONArray innerData=outDataItem.getJSONArray("data");
							for(int j=0;j<innerData.length();j++){
								Map<String,String> mapitem = new HashMap<String, String>();
								String contentObject = innerData.getString(j);
								mapitem = JsonUtil.jsonToMap(contentObject);
								
								DBCache.setCache(dbName, tableName, contentObject);
								list.add(mapitem);
								cd.add(contentObject);
							}
						}
						if("select".equals(webType)){
							DBCache.setListCache(dbName, tableName, paramsKey, cd);
						}
						
						
					}
				
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	

	
}
