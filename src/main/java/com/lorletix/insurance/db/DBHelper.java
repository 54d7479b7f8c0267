/*
 * Opens the local "mbx_sync" SQLite database through SQLiteOpenHelper and creates the
 * tb_sync_status table and its two indexes on first use. Call openDB before using db, and close
 * when done.
 */
package com.lorletix.insurance.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper {
    /**
     * Static, so all instances share the context of the most recently constructed DBHelper.
     */
    private static Context mContext;
    private static final String DATABASE_NAME = "mbx_sync";
    private static final int DATABASE_VERSION = 1;
    /**
     * Three statements separated by semicolons; because onCreate splits on ";", no statement may
     * contain a semicolon inside quoted text.
     */
    private static final String sql = "CREATE TABLE IF NOT EXISTS tb_sync_status("
            + " SS_ID INT(11),SS_UserKey VARCHAR(20)UNIQUE,SS_Datebase VARCHAR(30),SS_Table VARCHAR(30),SS_WebTime INT(10),SS_LocalTime INT(10),SS_LastUpdateTime INT(10),CONSTRAINT SS_ID PRIMARY KEY (SS_ID));"
            + "CREATE UNIQUE INDEX SS_UserKey ON tb_sync_status (SS_UserKey,SS_Datebase,SS_Table);"
            + "CREATE INDEX SS_Datebase ON tb_sync_status (SS_Datebase,SS_Table);";
    DataBaseHelper dataBaseHelper;
    SQLiteDatabase db;

    private static class DataBaseHelper extends SQLiteOpenHelper {
        public DataBaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * 创建数据表
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                // execSQL runs one statement, so the script is run a statement at a time.
                for (String statement : sql.split(";"))
                    db.execSQL(statement);
            } catch (Exception e) {
                e.printStackTrace();
                // Rethrowing makes the open fail, so creation is retried on the next open instead
                // of being recorded as complete.
                throw e;
            }
        }

        /**
         * 更改数据表结构
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (newVersion > oldVersion) {
                // An upgrade discards all sync-status rows and rebuilds an empty table.
                db.execSQL("DROP TABLE IF EXISTS tb_sync_status");
                onCreate(db);
            }
        }
    }

    public DBHelper(Context mContext) {
        DBHelper.mContext = mContext;
        dataBaseHelper = new DataBaseHelper(DBHelper.mContext);
    }

    public DBHelper openDB() throws SQLException {
        // The first call runs onCreate or onUpgrade as needed; SQLException propagates to the
        // caller.
        db = dataBaseHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dataBaseHelper.close();
    }
}
