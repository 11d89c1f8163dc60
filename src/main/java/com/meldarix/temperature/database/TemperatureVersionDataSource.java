/*
 * Keeps version strings in the TemperatureVersion table and answers whether a given version is
 * already stored. Each method opens the inherited connection, runs one statement, and closes the
 * cursor and then the connection in finally; errors are printed, never thrown.
 */
package com.meldarix.temperature.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class TemperatureVersionDataSource extends IHealthDataSource {
	
	private String[] allColumns = {"Version"}; 
	
	public TemperatureVersionDataSource(Context context) {
		super(context);
	}
	
	/**
	 * Returns true only when the query succeeds and no row holds exactly this version. A failed
	 * query returns false, so an error reads as "no download needed".
	 */
	public boolean checkNeedDownload(String version) {
		boolean value = true; 
		Cursor cursor = null;
		try {
			super.open();
			String whereClause = "Version" + " = ?";
			cursor = database.query("TemperatureVersion", allColumns, whereClause, new String[]{version},
									null, null, null);
			if(cursor.getCount() > 0){
				value = false;
			}	
		}catch(Exception e) {
			e.printStackTrace();
			value = false;
		}
		finally{
			if(cursor != null) cursor.close();
			super.close();
		}
		return value;
	}
	
	/**
	 * Returns the Version of the first row the unordered query yields. If the table is empty or
	 * the read fails, the initial empty string is returned.
	 */
	public String getLastVersions() {
		String version = "";
		Cursor cursor = null;
		try {
			super.open();
			cursor = database.query("TemperatureVersion", allColumns, null, null,
									null, null, null);
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				version = cursor.getString(cursor.getColumnIndex("Version"));
			}	
		}catch(Exception e) {
			e.printStackTrace();
		}
		finally{
			if(cursor != null) cursor.close();
			super.close();
		}
		return version;
	}
	
	public void insert(String version) {
		try {
			super.open();
			ContentValues values = new ContentValues();
			values.put("Version", version);    
			database.insert("TemperatureVersion", null, values);
		}catch(Exception e) {
			e.printStackTrace();
		}
		finally{
			super.close();;
		}
	}
	

	/**
	 * Rewrites the Version of matching rows instead of adding one. On an empty table nothing
	 * changes, so insert must have stored a row first.
	 */
	public void update(String version) {
		try {
			super.open();
			ContentValues values = new ContentValues();
			values.put("Version", version);    
			String where = "Version != ''";
			database.update("TemperatureVersion", values, where, null);
		}catch(Exception e) {
			e.printStackTrace();
		}
		finally{
			super.close();;
		}
	}
}
