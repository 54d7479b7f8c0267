/*
 * Flattens JSON text into string maps. One object becomes a map of its top-level keys to the
 * string form of each value. An array of object texts becomes a list of such maps.
 */
package com.lorletix.insurance.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	public static Map<String, String> jsonToMap(String json) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject j = new JSONObject(json);
			@SuppressWarnings("unchecked")
			Iterator<String> it = j.keys();
			while (it.hasNext()) {
				String key = it.next();
				// Nested objects or arrays are kept as their JSON text, and a JSON null becomes
				// the string "null".
				String value = j.get(key).toString();
				map.put(key, value);
			}
		} catch (JSONException e) {
			// Unparseable text ends here, and an empty map is returned, never null.
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 列表缓存(JSON数组, 每项是一个对象的JSON文本)转为 map 列表, 失败时为 null
	 */
	public static List<Map<String, String>> jsonToList(String json) {
		try {
			JSONArray array = new JSONArray(json);
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (int i = 0; i < array.length(); i++) {
				list.add(jsonToMap(array.getString(i)));
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
