/*
 * Wraps one SQLite database file under a shared data directory and runs SQL on it over plain JDBC.
 * Each public call opens its own connection through getConn, which first makes sure the directory,
 * driver and file exist. The write and query helpers retry failed statements in a loop and close
 * the statement and connection through release, while execSql returns a result set that stays
 * open. The directory fields are static, so each construction resets the location used by all
 * instances.
 */
package com.lorletix.insurance.db;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SqliteClass extends Thread{
	private static String _baseDir = "./";
	private static String _dataDir = "";

	private String _dbName = "";

	public SqliteClass(String dbName) {
		this._dbName = dbName;

		if (System.getProperty("db.dir") != null) {
			_baseDir = System.getProperty("db.dir");
		}
		// Recomputed on every construction from the static base directory, e.g. a db.dir of
		// "/tmp/" gives "/tmp/data/".
		_dataDir = _baseDir + "data/";
	}

	/**
	 * Each failure here is only printed, so getConn still goes on to try the connection.
	 */
	private void init(String dbName) {
		//检查目录
		File dbDir = new File(_dataDir);
		if (!dbDir.exists()) {
			dbDir.mkdirs();
		}
		//加载类
		try {
			Class.forName("org.sqlite.JDBC");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// The file is created under the data directory, where getConn connects to it.
		File dbFile = new File(_dataDir + _dbName + ".db");
		if (!dbFile.exists()) {
			try {
				dbFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs init before every connect, so a deleted directory or file is recreated; returns null
	 * instead of throwing when the connection fails.
	 */
	public Connection getConn() {
		Connection result = null;
		try {
			init(_dbName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			result = DriverManager.getConnection("jdbc:sqlite:" + _dataDir + _dbName + ".db");
		} catch (SQLException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	private void closeConn(Connection conn) {
		try {
			if (conn != null && !conn.isClosed())
				conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public Statement getStmt(Connection con) {
		Statement stat = null;
		if (con != null) {
			try {
				stat = con.createStatement();
				stat.setQueryTimeout(30); // set timeout to 30 sec.
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return stat;
	}

	/**
	 * 执行SQL语句
	 * */
	public ResultSet execSql(String sql) {
		ResultSet rs = null;
		Connection con = null;
		try {
			con = getConn();
			if (con != null) {
				Statement stmt = con.createStatement();
				stmt.setQueryTimeout(30); // set timeout to 30 sec.
				// The statement and its connection stay open, so the rows can be read from the
				// returned value; the caller closes rs.getStatement().getConnection() when done.
				rs = stmt.executeQuery(sql);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			closeConn(con);
			rs = null;
		}
		return rs;
	}

	public long executeInsert(String sql) {
		long insertID = -1;
		int errorTimes = 1;
		// errorTimes starts at 1, drops to 0 on success and grows by one per failure, so the loop
		// stops after the first success or after the tenth failure (errorTimes 11); a null
		// connection or statement fails as an exception and counts as one attempt.
		while ((errorTimes > 0) && (errorTimes <= 10)) {
			Connection con = getConn();
			Statement stmt = getStmt(con);
			try {
				stmt.executeUpdate(sql);
				errorTimes = 0;
			} catch (Exception e) {
				errorTimes++;
			}
			try {
				// SQLite keeps last_insert_rowid per connection, so it is read on the same
				// connection before release closes it.
				ResultSet result = stmt.executeQuery("select last_insert_rowid();");
				if (result.next())
					insertID = result.getInt(1);
				result.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			release(con, stmt);
		}
		return insertID;
	}

	public synchronized void release(Connection conn, Statement stmt) {
		if (stmt != null) {
			try {
				stmt.close();
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		if (conn != null) {
			try {
				conn.close();
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * After the 3-second pause through the inherited static Thread.sleep, returns the new
	 * statement, which is null when no connection could be made.
	 */
	public Statement isError(Connection con, Statement stmt, String Sql,
							 Exception e) {
		try {
			release(con, stmt);
		} catch (Exception e1) {
			System.err.println("数据库出错");
		}
		try {
			stmt = getStmt(getConn());
			sleep(3000L);
		} catch (Exception e1) {
			System.err.println("数据库连接出错");
		}
		return stmt;
	}

	/**
	 * Same ten-attempt loop as executeInsert; returns the update count of the successful attempt,
	 * or -1 after ten failures.
	 */
	public long executeUpdate(String sql) {
		int errorTimes = 1;
		long updateNum = -1;
		while ((errorTimes > 0) && (errorTimes <= 10)) {
			Connection con = getConn();
			Statement stmt = getStmt(con);
			try {
				stmt.executeUpdate(sql);
				errorTimes = 0;
				updateNum = stmt.getUpdateCount();
			} catch (Exception e) {
				errorTimes++;
			}
			release(con, stmt);
		}
		return updateNum;
	}

	public boolean execute(String sql) {
		int errorTimes = 1;
		boolean sqlReturn = false;
		while ((errorTimes > 0) && (errorTimes <= 10)) {
			Connection con = getConn();
			Statement stmt = getStmt(con);
			try {
				sqlReturn = stmt.execute(sql);
				errorTimes = 0;
			} catch (Exception e) {
				errorTimes++;
			}
			release(con, stmt);
		}
		return sqlReturn;
	}

	public void executeReplace(String sql) {
		execute(sql);
	}

	/**
	 * Each row becomes a map of column name to the value's string form, so a SQL NULL turns into
	 * the text "null". After each failure it sleeps errorTimes seconds, 1+2+3+4+5 = 15 seconds
	 * over five attempts, then returns the list as it stands.
	 */
	public List<Map<String, String>> executeQuery(String sql) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		int errorTimes = 1;
		while ((errorTimes > 0) && (errorTimes <= 5)) {
			Connection con = getConn();
			Statement stmt = getStmt(con);
			try {
				ResultSet rs = stmt.executeQuery(sql);
				if (rs != null) {
					ResultSetMetaData rsm = rs.getMetaData();
					while (rs.next()) {
						Map<String, String> map = new HashMap<String, String>();
						for (int i = 1; i <= rsm.getColumnCount(); i++) {
							Object o = rs.getObject(i);
							map.put(rsm.getColumnName(i) + "", o + "");
						}
						list.add(map);
					}
				}
				rs.close();
				errorTimes = 0;
				release(con, stmt);
			} catch (Exception e) {
				e.printStackTrace();
				release(con, stmt);
				long sleepMillis = errorTimes * 1000;
				try {
					sleep(sleepMillis);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				errorTimes++;
			}
		}
		return list;
	}
	/**
	 * Replaces each apostrophe with its HTML entity and maps the text "null" to an empty string;
	 * e.g. "O'Neil" becomes "O&#039;Neil".
	 */
	public static String encodeString(String value) {
		if(value.contains("'")){
			value=value.replaceAll("'", "&#039;");
		}
		value=value == null || value.equals("null")?"":value;
		return value;
	}
}
