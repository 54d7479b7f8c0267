/*
 * Turns each entry of a records array into a string map through JsonUtil. Entries that are not
 * object text become empty maps, so the list is as long as the array.
 */
package com.lorletix.insurance.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 记录列表(getRecord 返回的 record 数组)转为 map 列表
 */
public class RecordFormatUtil {

	public static List<Map<String, String>> getRecordList(JSONArray records) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < records.length(); i++) {
			list.add(JsonUtil.jsonToMap(records.optString(i)));
		}
		return list;
	}
}
