/*
 * Runs SQL on an SQLiteDatabase, catching any SQLiteException and logging it through DebugUtil so
 * the caller carries on.
 */
package com.dravario.utils.sqlite;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dravario.utils.DebugUtil;

public class SqlExecutor {

	private static String dropTableSql = "drop table if exists $tbname$";

	public static void execSql(SQLiteDatabase db, String sql){
		try{
		db.execSQL(sql);
		}catch(SQLiteException e){
			DebugUtil.debug("The sql has been created "+sql);
		}
	}

	public static void dropTable(SQLiteDatabase db, String tbname){
		// The table name is spliced into the text as is, e.g. "users" gives "drop table if exists
		// users".
		String sql = dropTableSql.replace("$tbname$", tbname);
		try{
			db.execSQL(sql);
		}catch(SQLiteException e){
			DebugUtil.debug("The sql has been created "+sql);
		}
	}
}
