/*
 * Opens a JDBC SQLite connection to test.db in the working directory and creates the table test
 * when no mbx_sync.db file exists there; any failure is only printed.
 */
package com.lorletix.insurance.db;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

public class DBInit {
	public static void init(){
		
		try {
			String path="./";
			
			String connectionString="jdbc:sqlite:"+path+"test.db";
			Connection cn=DriverManager.getConnection(connectionString);
            System.out.println("Connect sucessfully!");
            Statement stmt=cn.createStatement();
            File mbx_sync=new File("mbx_sync.db");
            if(!mbx_sync.exists()){
            	stmt.execute("CREATE TABLE test(id integer primary key, name char(10))");
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
