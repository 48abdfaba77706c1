/*
 * Creates the SQLite database that holds one payment-record table, at version 1, with no upgrade
 * steps.
 */
package com.lanvadex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	
	public DBHelper(Context context) {
		super(context, "db_ry_sdk", null, 1);
	}

	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Only _id has a declared type; SQLite stores each other column's value with whatever type
		// it is given.
		String sql = "create table if not exists tb_jrtt_pay (_id integer primary key ,orderId,goodDes,goodName,goodId,goodNum,payType,money,createTime)";
		
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
