/*
 * Unpacks a sync response into local tables. dataToDB peels the outer envelope, whose "c" value is
 * JSON text holding "userKey" and a "data" array of per-table groups. ucDataToDB writes each row
 * of one group through _dataToDB into LocalData, then records the group's beginTime and nowTime
 * with LocalTime. Rows are written one at a time, so a failure partway through leaves the earlier
 * rows stored.
 */
package com.lorletix.insurance.db;

import com.lorletix.insurance.DBSync.LocalData;
import com.lorletix.insurance.DBSync.LocalTime;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionResult {
	public static void dataToDB(String returnString) {
		// Null or empty input is ignored rather than parsed.
		if (returnString == null || "".equals(returnString)) {
			return;
		}
		try {
			JSONObject resultObject = new JSONObject(returnString);
			if (resultObject != null) {
				String cString = resultObject.getString("c");
				if (cString == null || cString.equals("")) {
					return;
				}
				JSONObject dataObject = new JSONObject(cString);
				if (dataObject != null) {
					String dataString = dataObject.getString("data");
					if (dataString == null || dataString.equals("")) {
						return;
					}
					String userKey = dataObject.getString("userKey");
					JSONArray dataArray = new JSONArray(dataString);
					if (dataArray != null) {
						// JSON errors inside a group are caught within ucDataToDB, so one bad
						// group does not stop later ones; a non-object element throws
						// ClassCastException, which is not caught here.
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject objItem = (JSONObject) dataArray.get(i);
							ucDataToDB(objItem, userKey);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void ucDataToDB(JSONObject dataObject, String userKey) {
		try {
			if (dataObject != null) {
				String dbName = dataObject.getString("db");
				String tbName = dataObject.getString("table");
				String data = dataObject.getString("data");
				JSONArray dataArray = new JSONArray(data);
				// Each element is taken as text and reparsed into a flat map, giving one update
				// per row.
				for (int di = 0; di < dataArray.length(); di++) {
					Map updateData = jsonToMap(dataArray.getString(di));
					_dataToDB(dbName, tbName, updateData);
				}
				// Timestamps are recorded only after all rows are written; a non-numeric value
				// throws NumberFormatException, which propagates to the caller.
				int beginTime = new Integer(dataObject.getString("beginTime")
						+ "").intValue();
				int nowTime = new Integer(dataObject.getString("nowTime"))
						.intValue();

				LocalTime.timeToDB(dbName, tbName, userKey, beginTime, nowTime);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static long _dataToDB(String dbName, String tbName, Map<?, ?> data) {
		// Returns -1 without touching LocalData when there is no map.
		if (data == null)
			return -1;
		return LocalData.updateLocalData(dbName, tbName, data);

	}

	public static Map jsonToMap(String json) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			for (Iterator iterator = jsonObject.keys(); iterator.hasNext();) {
				String key = (String) iterator.next();
				// Nested values become their JSON text, so {"a":1,"b":{"x":2}} gives a="1" and
				// b="{\"x\":2}".
				String values = jsonObject.get(key).toString();
				map.put(key, values);
			}
		} catch (JSONException e) {
			// Malformed JSON yields an empty map, never null.
			e.printStackTrace();
		}
		return map;
	}

}
