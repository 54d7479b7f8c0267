/*
 * Keeps sync bookkeeping in table tb_sync_status of database mbx_sync, one row per database/table
 * pair with SS_LocalTime and SS_WebTime columns, optionally narrowed by SS_UserKey. Each setter
 * builds a one- or two-column map plus a where string and hands them to BaseDB.update, returning
 * its result. A row whose SS_Table is empty stands for the database as a whole. Every value placed
 * inside a where string passes through quote first.
 */
package com.lorletix.insurance.DBSync;

import com.lorletix.insurance.db.BaseDB;

import java.util.HashMap;
import java.util.Map;

/**
 * 本地时间文件
 * 
 */
public class LocalTime {

	public static String _timeDBName = "mbx_sync";
	public static String _timeTableName = "tb_sync_status";

	/**
	 * 获得本地指定库时间，不存在时插入一条记录
	 */
	public static Map<?, ?> getLocalDBTime(String DB, String TB) {
		BaseDB baseDB = new BaseDB();
		// Quoting DB and TB keeps an apostrophe in a name from ending the SQL string literal
		// early.
		String whereStr = " SS_Datebase = '" + quote(DB) + "' AND SS_Table='" + quote(TB) + "' ";
		Map<?, ?> mapInfo = baseDB.getInfo(_timeDBName, _timeTableName, whereStr);

		// When no row exists, one is inserted holding only the two names, but mapInfo stays null,
		// so the caller sees null on the first call for a pair and the row only from the next call
		// on.
		if (mapInfo == null) {
			Map<String, String> InsertTime = new HashMap<String, String>();
			InsertTime.put("SS_Datebase", DB);
			InsertTime.put("SS_Table", TB);
			BaseDB.insert(_timeDBName, _timeTableName, InsertTime);
		}

		return mapInfo;
	}

	/**
	 * 取得最后一次更新时间
	 */
	public static Map<?, ?> getLocalTabelTime(String DB, String TB, String userKey) {
		return null;
	}

	/**
	 * 设置最后一次指定库同步时间
	 */
	public static long setLocalDBTime(String DB, long newTime, String userKey) {
		Map<String, Long> map = new HashMap<String, Long>();
		map.put("SS_LocalTime", newTime);

		// The empty SS_Table matches the database-level row; a blank or null userKey leaves the
		// user filter off and so touches every user's row for that database.
		String whereStr = " SS_Datebase = '" + quote(DB) + "' AND SS_Table=''";
		if (userKey != null && !userKey.equals(""))
			whereStr += " AND SS_UserKey='" + quote(userKey) + "'";

		return BaseDB.update(_timeDBName, _timeTableName, map, whereStr);
	}

	/**
	 * 设置本地表的最后一次的更新时间
	 */
	public static long setLocalTbTime(String DB, String TB, long newTime, String userKey) {
		Map<String, Long> map = new HashMap<String, Long>();
		map.put("SS_LocalTime", newTime);

		String whereStr = " SS_Datebase = '" + quote(DB) + "' AND SS_Table='" + quote(TB) + "'";
		if (userKey != null && !userKey.equals(""))
			whereStr += " AND SS_UserKey='" + quote(userKey) + "'";

		return BaseDB.update(_timeDBName, _timeTableName, map, whereStr);
	}

	public static long setLocalWebTime(String DB, String TB, long newTime, String userKey) {
		Map<String, Long> map = new HashMap<String, Long>();
		map.put("SS_WebTime", newTime);

		String whereStr = " SS_Datebase = '" + quote(DB) + "' AND SS_Table='" + quote(TB) + "'";
		if (userKey != null && !userKey.equals(""))
			whereStr += " AND SS_UserKey='" + quote(userKey) + "'";

		return BaseDB.update(_timeDBName, _timeTableName, map, whereStr);
	}

	public static long setTime(String DB, String TB, String userKey, long newTime, long webnewTime) {
		// Both times non-positive means nothing to write, so no update is run and -1 comes back.
		if (newTime <= 0 && webnewTime <= 0)
			return -1;

		Map<String, Long> map = new HashMap<String, Long>();
		if (webnewTime > 0)
			map.put("SS_WebTime", webnewTime);

		if (newTime > 0)
			map.put("SS_LocalTime", newTime);

		// Unlike the other setters, the user filter is always present here; quote returns null for
		// a null userKey, and string concatenation then puts the text null between the quotes.
		String whereStr = " SS_Datebase = '" + quote(DB) + "' AND SS_Table='" + quote(TB) + "' AND SS_UserKey='" + quote(userKey) + "'";

		return BaseDB.update(_timeDBName, _timeTableName, map, whereStr);
	}

	/**
	 * 设置表的更新时间
	 */
	public static long timeToDB(String dbName, String tableName, String userKey, int beginTime, int nowTime) {
		int nowLocalTime = 0;
		int nowLocalWebTime = 0;
		// getLocalTabelTime returns null as shown, so both times stay 0: the local time is then
		// written only when beginTime is 0, and the web time whenever nowTime is positive; the
		// method returns -1 in every case.
		Map<?, ?> loclaTime = LocalTime.getLocalTabelTime(dbName, tableName, userKey);
		if (loclaTime != null && loclaTime.get("SS_LocalTime") != null) {
			nowLocalTime = new Integer("" + loclaTime.get("SS_LocalTime"));
			nowLocalWebTime = new Integer("" + loclaTime.get("SS_WebTime"));
		}

		if (nowLocalTime == beginTime)
			LocalTime.setLocalTbTime(dbName, tableName, nowTime, userKey);

		if (nowLocalWebTime < nowTime)
			LocalTime.setLocalWebTime(dbName, tableName, nowTime, userKey);

		return -1;
	}

	/**
	 * Doubles each apostrophe, so O'Neil becomes O''Neil; null passes through as null.
	 */
	private static String quote(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
