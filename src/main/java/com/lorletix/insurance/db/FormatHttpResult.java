/*
 * Parses the same sync envelope that ActionResult writes to the database, but returns the rows
 * instead of storing them. The result is a list with one entry per table group, and each entry is
 * a list of flat row maps tagged with their database and table names. Null means empty input, a
 * missing "c" or "data", or malformed JSON.
 */
package com.lorletix.insurance.db;

import com.lorletix.insurance.utils.JsonUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormatHttpResult {
	public static ArrayList FormatHttpResult(String returnString) {
		if (returnString == null || "".equals(returnString)) {
			return null;
		}
		ArrayList list = null;
		try {
			JSONObject resultObject = new JSONObject(returnString);
			if (resultObject != null) {
				String cString = resultObject.getString("c");
				if (cString == null || cString.equals("")) {
					return null;
				}
				JSONObject dataObject = new JSONObject(cString);
				if (dataObject != null) {
					String dataString = dataObject.getString("data");
					if (dataString == null || dataString.equals("")) {
						return null;
					}
					String userKey = dataObject.getString("userKey");
					JSONArray dataArray = new JSONArray(dataString);
					if (dataArray != null) {
						list = new ArrayList();
						for (int i = 0; i < dataArray.length(); i++) {
							ArrayList dataList = formatData((JSONObject) dataArray.get(i), userKey);
							// Groups with no rows are left out, so the outer list can be shorter
							// than the data array, or empty.
							if (dataList != null && dataList.size() > 0) {
								list.add(dataList);
							}
						}
						return list;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;

	}

	public static ArrayList formatData(JSONObject dataObject, String userKey) {
		Map updateData;
		ArrayList returnList = new ArrayList();
		try {
			if (dataObject != null) {
				String dbName = dataObject.getString("db");
				String tbName = dataObject.getString("table");
				String data = dataObject.getString("data");
				JSONArray dataArray = new JSONArray(data);
				for (int di = 0; di < dataArray.length(); di++) {
					updateData = JsonUtil.jsonToMap(dataArray.getString(di));
					// These two keys overwrite any column of the same name in the row.
					updateData.put("dbName", dbName);
					updateData.put("tbName", tbName);
					returnList.add(updateData);
				}
				return returnList;

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A missing db, table or data field makes the group null, and FormatHttpResult skips it.
		return null;
	}
}
