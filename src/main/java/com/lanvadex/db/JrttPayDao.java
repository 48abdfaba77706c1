/*
 * Stores payment records in the table that DBHelper creates, and reads back the newest ones.
 * Saving stamps each row with the current time, reading sorts rows by that time and logs each one,
 * and deleting removes every row with a given order id.
 */
package com.lanvadex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvadex.msdk.BaseZHwanCore;

import java.util.ArrayList;
import java.util.List;

public class JrttPayDao {
	
	private DBHelper dbHelper = null;
	
	
	private String tableName = "tb_jrtt_pay";
	
	public JrttPayDao(Context context) {
		dbHelper = new DBHelper(context);
	}
	
	public List<JrttPayBean> getJrttPayDatas(){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Newest first, at most 20 rows; an empty table gives an empty list.
		String sql = "select * from "+tableName+" order by createTime desc limit 20";
		Cursor cursor = db.rawQuery(sql, null);
		List<JrttPayBean> js = new ArrayList<JrttPayBean>();
		while (cursor.moveToNext()) {
			JrttPayBean j = new JrttPayBean();
			// The indexes follow the column order in the create statement, since select * returns
			// columns in that order.
			j.set_id(cursor.getInt(0));
			j.setOrderId(cursor.getString(1));
			j.setGoodDes(cursor.getString(2));
			j.setGoodName(cursor.getString(3));
			j.setGoodId(cursor.getString(4));
			j.setGoodNum(cursor.getInt(5));
			j.setPayType(cursor.getString(6));
			j.setMoney(cursor.getInt(7));
			j.setCreateTime(cursor.getLong(8));
			
			BaseZHwanCore.sendLog("------------------------>"+j.getCreateTime());
			js.add(j);
		}
		cursor.close();
		BaseZHwanCore.sendLog(js.toString());
		return js;
	}
	
	
	public void saveJrttPayData(JrttPayBean j){
		BaseZHwanCore.sendLog(j.toString());
		try {
			BaseZHwanCore.sendLog("保存头条数据开始...");
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues v = new ContentValues();
			v.put("orderId", j.getOrderId());
			v.put("goodDes", j.getGoodDes());
			v.put("goodName", j.getGoodName());
			v.put("goodId", j.getGoodId());
			v.put("goodNum", j.getGoodNum());
			v.put("payType", j.getPayType());
			v.put("money", j.getMoney());
			// The time comes from the clock at save time, not from the bean, and it is the value
			// that getJrttPayDatas sorts by.
			v.put("createTime", System.currentTimeMillis());
			db.insert(tableName, null, v);
			v.clear();
			db.close();
			BaseZHwanCore.sendLog("保存头条数据完成");
		} catch (Exception e) {
			BaseZHwanCore.sendLog("保存头条数据发生异常...");
		}
		
	}
	
	public void deleteJrttPayData(String orderId_create){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// The id is a bound argument; an id with no matching rows deletes nothing.
			db.execSQL("delete from "+tableName+" where orderId = ?", new Object[]{orderId_create});
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
