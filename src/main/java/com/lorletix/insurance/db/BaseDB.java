/*
 * Reads and writes rows of per-database SQLite tables whose key column name is derived from the
 * table name by getPre. The handler chooses how reads run. Without one, getLists queries
 * SqliteClass directly and returns the rows. With one, getLists passes the built SQL to
 * getDataFromWeb, which posts a cached result or queues an HTTP task, and the caller gets null
 * while the answer arrives as a message. getInfo by ID checks DBCache first. The static write
 * methods build SQL from a map, quoting column and table names and turning every value into a text
 * literal.
 */
package com.lorletix.insurance.db;

import android.os.Handler;

import com.lorletix.insurance.constant.Constants;
import com.lorletix.insurance.net.BaseHttpTask;
import com.lorletix.insurance.net.HttpTaskResult;
import com.lorletix.insurance.net.TaskManager;
import com.lorletix.insurance.utils.JsonUtil;
import com.lorletix.insurance.utils.UtilMD5;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseDB {
	/**
	 * Null after the no-argument constructor, which makes every read synchronous and local.
	 */
	private Handler mHandler = null;
	private String type;
	/**
	 * When false, getInfo and getDataFromWeb skip DBCache and go straight to the table or the
	 * network.
	 */
	boolean isCache = true;

	public BaseDB() {

	}

	public BaseDB(Handler mHandler, String type) {
		this.mHandler = mHandler;
		this.type = type;
	}

	public Map getInfo(String dbName, String tbName, int ID) {
		String pre = getPre(tbName);
		String result = "";
		if (isCache) {
			result = DBCache.getCache(dbName, tbName, ID);
		}
		Map map;
		// On a cache hit the JSON is posted to the handler tagged "cacheInfo" and also parsed and
		// returned; with a null handler the NullPointerException is caught and the map is still
		// returned.
		if (result != null && !"".equals(result) && !"null".equals(result)) {
			try {
				HttpTaskResult mHttpTaskResult = new HttpTaskResult();
				mHttpTaskResult.response = result;
				mHttpTaskResult.type = type;
				mHttpTaskResult.from = "cacheInfo";
				mHandler.sendMessage(mHandler.obtainMessage(0, mHttpTaskResult));
			} catch (Exception e) {
				e.printStackTrace();
			}
			map = JsonUtil.jsonToMap(result);
		} else if (result != null && !"".equals(result) && !"null".equals(result)) {
			map = JsonUtil.jsonToMap(result);
		} else {
			// On a miss the ID becomes a where clause, so table tb_user_info with ID 7 gives
			// "UI_ID=7"; with a handler this returns null because the rows arrive later.
			map = getInfo(dbName, tbName, pre + "ID=" + ID);
		}
		return map;
	}

	public Map getInfo(String dbName, String tbName, String where) {

		// Requests one row on page 1 and takes the first; an empty or null list, as in the
		// asynchronous case, gives null.
		List<Map<String, String>> result = getLists(dbName, tbName, where, 1, 1, "", "*");
		if (result != null && !result.isEmpty()) {
			return result.get(0);
		} else {
			return null;
		}
	}

	public List getLists(String dbName, String tbName) {

		// Defaults to the first 100 rows, with no filter and no order.
		return getLists(dbName, tbName, "", 1, 100, "", "*");
	}

	public List getLists(String dbName, String tbName, String where, int nowPage, int perPage, String order) {

		return getLists(dbName, tbName, where, nowPage, perPage, order, "*");
	}

	public List getLists(String dbName, String tbName, String where, String order) {

		// Defaults to the first 30 rows.
		return getLists(dbName, tbName, where, 1, 30, order, "*");
	}

	public List getLists(String dbName, String tbName, String where, int perPage, String order) {

		return getLists(dbName, tbName, where, 1, perPage, order, "*");
	}

	public List getLists(String dbName, String tbName, String where, int nowPage, int perPage, String order,
			String cols) {
		SqliteClass db = new SqliteClass(dbName);
		String sql = "Select * From " + tbName + " ";
		// A non-positive page falls back to 1 and a non-positive page size falls back to 30.
		if (nowPage <= 0) {
			nowPage = 1;
		}
		if (perPage <= 0) {
			perPage = 30;
		}
		// where and order go in as raw SQL text and must not be null, since equals is called on
		// them.
		if (!where.equals("")) {
			sql += " Where " + where;
		}

		if (!order.equals("")) {
			sql += " Order By " + order;
		}
		// SQLite "Limit offset,count": page 3 at 30 per page gives "Limit 60,30".
		sql += " Limit " + (nowPage - 1) * perPage + "," + perPage + "";
		// With a handler the query is only dispatched, and the method falls through to return
		// null.
		if (mHandler != null) {
			getDataFromWeb(dbName, tbName, sql);

		} else {
			List<Map<String, String>> result = db.executeQuery(sql);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	private void getDataFromWeb(String dbName, String tbName, String sql) {
		try {
			JSONObject jsonO = new JSONObject();
			jsonO.put("db", dbName);
			jsonO.put("table", tbName);
			jsonO.put("sql", sql);
			String paramsString = jsonO.toString();
			// The key is the MD5 of the endpoint plus the request JSON, so identical queries share
			// one list-cache entry and one task key.
			String paramsKey = UtilMD5.MD5(Constants.SELECT_URI + paramsString);
			String cacheResult = "";
			if (isCache) {
				cacheResult = DBCache.getListCache(dbName, tbName, paramsKey);
			}
			// An empty or "[]" entry counts as a miss and triggers a fresh request.
			if (cacheResult != null && !"".equals(cacheResult) && !"[]".equals(cacheResult)) {
				try {
					HttpTaskResult mHttpTaskResult = new HttpTaskResult();
					mHttpTaskResult.response = cacheResult;
					mHttpTaskResult.type = type;
					mHttpTaskResult.from = "cacheList";
					// Posted as message 0 with from set to "cacheList"; a hit sends no network
					// request.
					mHandler.sendMessage(mHandler.obtainMessage(0, mHttpTaskResult));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				HttpTaskParam params = new HttpTaskParam(Constants.SELECT_URI, paramsString);
				params.taskParamKey = paramsKey;
				if (params != null) {
					TaskManager.getInstance().addTask(new BaseHttpTask(mHandler, params, type));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static long insert(String dbName, String tbName, Map insertData) {
		SqliteClass db = new SqliteClass(dbName);
		Set<Map.Entry> sets = insertData.entrySet();
		StringBuffer colName = new StringBuffer();
		StringBuffer colValue = new StringBuffer();
		for (Map.Entry entry : sets) {
			// Each key is quoted as an identifier and each value becomes a single-quoted literal,
			// so {name=a, age=3} gives ("name","age") values ('a','3'), in the map's iteration
			// order.
			colName.append(quoteIdentifier(entry.getKey() + "") + ",");
			colValue.append("'" + SqliteClass.encodeString(entry.getValue() + "") + "',");
		}
		String name = colName.toString();
		String value = colValue.toString();
		// Drops the trailing comma; an empty map turns this into substring(0, -1), which throws
		// StringIndexOutOfBoundsException.
		name = name.substring(0, name.length() - 1);
		value = value.substring(0, value.length() - 1);

		StringBuffer sql = new StringBuffer();
		sql.append("insert into  " + quoteIdentifier(tbName) + " (" + name + ")" + " values " + "(" + value + ")");

		return db.executeInsert(sql.toString());
	}

	public static long replace(String dbName, String tbName, Map replaceData) {

		Set<Map.Entry> sets = replaceData.entrySet();
		StringBuffer colName = new StringBuffer();
		StringBuffer colValue = new StringBuffer();
		for (Map.Entry entry : sets) {
			colName.append(quoteIdentifier(entry.getKey() + "") + ",");
			colValue.append("'" + SqliteClass.encodeString(entry.getValue() + "") + "',");
		}
		String name = colName.toString();
		String value = colValue.toString();
		name = name.substring(0, name.length() - 1);
		value = value.substring(0, value.length() - 1);

		StringBuffer sql = new StringBuffer();
		// SQLite's REPLACE deletes any row that conflicts on a unique or primary key and then
		// inserts, so columns absent from the map take their defaults rather than keeping their
		// old values.
		sql.append("REPLACE INTO " + quoteIdentifier(tbName) + " (" + name + ")" + " VALUES " + "(" + value + ")");
		SqliteClass db = new SqliteClass(dbName);

		return db.executeUpdate(sql.toString());
	}

	public static long update(String dbName, String tbName, Map updateData, int ID) {

		long a = 0;
		String pre = getPre(tbName);
		// Concatenating with "" turns a missing key into the text "null", which is why that string
		// is tested.
		String key = updateData.get(pre + "ID") + "";
		if (key != null && !key.equals("") && !key.equals("null")) {
			// The map only has to carry the key column; the row changed is the one named by the ID
			// argument.
			String where = pre + "ID=" + ID;
			a = update(dbName, tbName, updateData, where);
		} else {
			a = -1;
		}
		return a;
	}

	public static long update(String dbName, String tbName, Map updateData) {
		long a = 0;
		String pre = getPre(tbName);
		String ID = updateData.get(pre + "ID") + "";
		if (ID != null && !ID.equals("") && !ID.equals("null")) {
			// A key value that is not an integer throws NumberFormatException here.
			a = update(dbName, tbName, updateData, new Integer(ID));
		} else {
			a = -1;
		}
		return a;
	}

	public static long update(String dbName, String tbName, Map updateData, String where) {

		SqliteClass db = new SqliteClass(dbName);
		getPre(tbName);
		Set<Map.Entry> sets = updateData.entrySet();
		StringBuffer sb = new StringBuffer();
		for (Map.Entry entry : sets) {
			// Every entry is set, including the key column itself, and the where clause is
			// appended verbatim.
			sb.append(quoteIdentifier(entry.getKey() + "") + "=").append("'" + SqliteClass.encodeString(entry.getValue() + "") + "',");
		}
		String set = sb.toString();
		set = set.substring(0, set.length() - 1);
		String sql = "update " + quoteIdentifier(tbName) + "  set  " + set + " where " + where;
		return db.executeUpdate(sql);
	}

	public static long deleteInfo(String dbName, String tbName, int ID) {
		SqliteClass db = new SqliteClass(dbName);
		String pre = getPre(tbName);
		// The key column comes from getPre and, unlike the table name, is not quoted.
		String sql = "delete from " + quoteIdentifier(tbName) + " where " + pre + "ID=" + ID;
		return db.executeUpdate(sql);
	}

	private static String quoteIdentifier(String name) {
		// Wraps the name in double quotes and doubles any quote inside it, so my"col becomes
		// "my""col".
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	public static String getPre(String tbName) {
		// Takes the upper-cased first letter of each underscore-separated part after the first:
		// tb_sync_status gives "SS_", and a name without an underscore gives "". An empty part, as
		// in "tb__x", makes substring(0, 1) throw.
		String[] s = tbName.split("_");
		if (s.length > 1) {
			StringBuffer sb = new StringBuffer();
			for (int i = 1; i < s.length; i++) {
				sb.append(s[i].substring(0, 1).toUpperCase());
			}
			return sb.toString() + "_";
		} else {
			return "";
		}
	}

}
