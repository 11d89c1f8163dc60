/*
 * Reads and writes rows of the TemperatureRecord table through the database handle inherited from
 * IHealthDataSource, and also clears TemperatureVersion. Every public method calls super.open(),
 * runs one query or write, and closes any cursor and then the connection in a finally block, so
 * callers never open or close anything themselves. Read methods map each row, field by field, into
 * a TemperatureRecordDataEntity. Exceptions are printed and swallowed, so callers see null, false,
 * a blank entity or nothing at all instead of an error.
 */
package com.meldarix.temperature.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class TemperatureRecordDataSource extends IHealthDataSource{

	/**
	 * The mapping loops read columns by name through getColumnIndex rather than by position, so
	 * these names must match those lookups.
	 */
	private String[] allColumns = {"Id", "RecordTime", 
								   "Value", "Location", 
								   "Unit", "MacAddress", 
								   "DeviceType", "AutoMeasure", 
								   "Memo", "ServerId", "UpdateState" };
	
	/**
	 * Projection for getTemperatureRecordByWeekly: the first ten characters of RecordTime and the
	 * mean Value. Each is aliased back to its original name so the usual
	 * getColumnIndex("RecordTime") and getColumnIndex("Value") lookups work on the grouped rows.
	 */
	private String[] avgColumns = {"substr(RecordTime,1,10) as RecordTime", 
								   "avg(Value)  as Value"};
	private Context mContext; 
	
	public TemperatureRecordDataSource(Context context) {
		super(context);
		mContext = context;
	}
	
	/**
	 * Returns the row with the greatest RecordTime (sorted descending, limit 1), or null when the
	 * table is empty or the read fails. The ordering is a string comparison on RecordTime.
	 */
	public TemperatureRecordDataEntity getLastTemperatureRecordByDate() {
		TemperatureRecordDataEntity singleRow = null;
		Cursor cursor = null;
		try {
			super.open();
			String orderBy = "RecordTime desc";
			String limit = "1";
			cursor = database.query("TemperatureRecord", allColumns, null, null, 
									null, null, orderBy, limit);
			cursor.moveToFirst();
	        // The body ends in break, so at most the first row is mapped. On an empty cursor
	        // moveToFirst leaves isAfterLast() true, the body never runs and singleRow stays null.
	        while(!cursor.isAfterLast()){
	        	singleRow = new TemperatureRecordDataEntity();
				singleRow.setId(cursor.getInt(cursor.getColumnIndex("Id")));
				singleRow.setRecordTime(cursor.getString(cursor.getColumnIndex("RecordTime")));     
				singleRow.setValue(cursor.getFloat(cursor.getColumnIndex("Value")));   
				singleRow.setLocation(cursor.getInt(cursor.getColumnIndex("Location")));   
				singleRow.setUnit(cursor.getInt(cursor.getColumnIndex("Unit")));  
				singleRow.setMacAddress(cursor.getString(cursor.getColumnIndex("MacAddress")));
				singleRow.setDeviceType(cursor.getString(cursor.getColumnIndex("DeviceType")));
				singleRow.setAuto(cursor.getString(cursor.getColumnIndex("AutoMeasure")));  
				singleRow.setMemo(cursor.getString(cursor.getColumnIndex("Memo")));  
				singleRow.setServerId(cursor.getInt(cursor.getColumnIndex("ServerId")));  
				singleRow.setUpdate(cursor.getInt(cursor.getColumnIndex("UpdateState")));  
				break;
	        }
		}catch(Exception e) {
			e.printStackTrace();
		}
		finally{
			// cursor is still null if open() or the query threw, in which case only the database
			// is closed.
			if(cursor != null) cursor.close();
			super.close();
		}
		return singleRow;
	}

	/**
	 * Returns every record, newest RecordTime first. An empty table gives an empty list while an
	 * exception gives null, so callers must tell the two apart.
	 */
	public ArrayList<TemperatureRecordDataEntity> getAllTemperatureRecord() {
		ArrayList<TemperatureRecordDataEntity> lists = null;
		Cursor cursor = null;
		try {
			super.open();
			lists = new ArrayList<TemperatureRecordDataEntity>();
			String orderBy = "RecordTime desc";
			cursor = database.query("TemperatureRecord", allColumns, null, null, 
									null, null, orderBy);
			cursor.moveToFirst();
	        while(!cursor.isAfterLast()){
	        	TemperatureRecordDataEntity singleRow = new TemperatureRecordDataEntity();
				singleRow.setId(cursor.getInt(cursor.getColumnIndex("Id")));
				singleRow.setRecordTime(cursor.getString(cursor.getColumnIndex("RecordTime")));     
				singleRow.setValue(cursor.getFloat(cursor.getColumnIndex("Value")));   
				singleRow.setLocation(cursor.getInt(cursor.getColumnIndex("Location")));   
				singleRow.setUnit(cursor.getInt(cursor.getColumnIndex("Unit")));  
				singleRow.setMacAddress(cursor.getString(cursor.getColumnIndex("MacAddress")));
				singleRow.setDeviceType(cursor.getString(cursor.getColumnIndex("DeviceType")));
				singleRow.setAuto(cursor.getString(cursor.getColumnIndex("AutoMeasure")));  
				singleRow.setMemo(cursor.getString(cursor.getColumnIndex("Memo"))); 
				singleRow.setServerId(cursor.getInt(cursor.getColumnIndex("ServerId")));
				singleRow.setUpdate(cursor.getInt(cursor.getColumnIndex("UpdateState")));
				lists.add(singleRow); 
				cursor.moveToNext();
	        }
		}catch(Exception e) {
			lists = null;
			e.printStackTrace();
		}
		finally{
			if(cursor != null) cursor.close();
			super.close();
		}
		return lists;
	}
	
	/**
	 * Looks up one record by Id. Unlike getLastTemperatureRecordByDate, the entity is created
	 * before the query, so an unknown Id or a failed read returns a blank entity with default
	 * field values instead of null.
	 */
	public TemperatureRecordDataEntity getTemperatureRecordByRecordId(int recordId) {
		TemperatureRecordDataEntity singleRow = new TemperatureRecordDataEntity();
		Cursor cursor = null;
		try {
			super.open();
			String whereClause = "Id = ?";
			String orderBy = "RecordTime desc";
			String limit = "1";
			cursor = database.query("TemperatureRecord", allColumns, whereClause, new String[]{String.valueOf(recordId)},
									null, null, orderBy, limit);
			cursor.moveToFirst();
	        while(!cursor.isAfterLast()){
				singleRow.setId(cursor.getInt(cursor.getColumnIndex("Id")));
				singleRow.setRecordTime(cursor.getString(cursor.getColumnIndex("RecordTime")));     
				singleRow.setValue(cursor.getFloat(cursor.getColumnIndex("Value")));   
				singleRow.setLocation(cursor.getInt(cursor.getColumnIndex("Location"))); 
				singleRow.setUnit(cursor.getInt(cursor.getColumnIndex("Unit"))); 
				singleRow.setMacAddress(cursor.getString(cursor.getColumnIndex("MacAddress")));
				singleRow.setDeviceType(cursor.getString(cursor.getColumnIndex("DeviceType")));
				singleRow.setAuto(cursor.getString(cursor.getColumnIndex("AutoMeasure")));  
				singleRow.setMemo(cursor.getString(cursor.getColumnIndex("Memo"))); 
				singleRow.setServerId(cursor.getInt(cursor.getColumnIndex("ServerId")));
				singleRow.setUpdate(cursor.getInt(cursor.getColumnIndex("UpdateState")));
				break;
	        }
		}catch(Exception e) {
			e.printStackTrace();
		}
		finally{
			if(cursor != null) cursor.close();
			super.close();
		}
		return singleRow;
	}
	
	/**
	 * Returns the records of one day at one Location, newest first. The date is matched against
	 * the first ten characters of RecordTime, the same prefix the weekly query groups on, so it
	 * must be given in that leading form.
	 */
	public ArrayList<TemperatureRecordDataEntity> getTemperatureRecordByDay(String date, int location) {
		ArrayList<TemperatureRecordDataEntity> lists = null;
		Cursor cursor = null;
		try {
			super.open();
			lists = new ArrayList<TemperatureRecordDataEntity>();
			String whereClause = "substr(RecordTime,1,10)" + " = ?" +" AND "+"Location" +" = ?";
			String orderBy = "RecordTime desc";
			cursor = database.query("TemperatureRecord", allColumns, whereClause, new String[]{date,String.valueOf(location)},
					null, null, orderBy);
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				TemperatureRecordDataEntity singleRow = new TemperatureRecordDataEntity();
				singleRow.setId(cursor.getInt(cursor.getColumnIndex("Id")));
				singleRow.setRecordTime(cursor.getString(cursor.getColumnIndex("RecordTime")));     
				singleRow.setValue(cursor.getFloat(cursor.getColumnIndex("Value")));   
				singleRow.setLocation(cursor.getInt(cursor.getColumnIndex("Location"))); 
				singleRow.setUnit(cursor.getInt(cursor.getColumnIndex("Unit"))); 
				singleRow.setMacAddress(cursor.getString(cursor.getColumnIndex("MacAddress")));
				singleRow.setDeviceType(cursor.getString(cursor.getColumnIndex("DeviceType")));
				singleRow.setAuto(cursor.getString(cursor.getColumnIndex("AutoMeasure")));  
				singleRow.setMemo(cursor.getString(cursor.getColumnIndex("Memo"))); 
				singleRow.setServerId(cursor.getInt(cursor.getColumnIndex("ServerId")));
				singleRow.setUpdate(cursor.getInt(cursor.getColumnIndex("UpdateState")));
				lists.add(singleRow);
				cursor.moveToNext();
			}
		}catch(Exception e) {
			lists = null;
			e.printStackTrace();
		}
		finally{
			if(cursor != null) cursor.close();
			super.close();
		}
		return lists;
	}
	
	/**
	 * Returns all records whose ten-character RecordTime prefix lies between begin and end, both
	 * bounds included and compared as text. The raw SELECT * has no ORDER BY, so unlike the other
	 * list methods the rows come back in whatever order SQLite yields.
	 */
	public ArrayList<TemperatureRecordDataEntity> getTemperatureRecordByDate(String begin, String end) {
		ArrayList<TemperatureRecordDataEntity> lists = null;
		Cursor cursor = null;
		try {
			super.open();
			lists = new ArrayList<TemperatureRecordDataEntity>();
			String whereClause = "substr(RecordTime,1,10) between  ? and ?" ;
			String[] whereArgs = new String[]{begin, end};
			
			String sql = "SELECT * FROM TemperatureRecord" +" WHERE "+ whereClause;
			cursor = database.rawQuery(sql, whereArgs);
			// This check is only a guard: on an empty cursor moveToFirst already leaves
			// isAfterLast() true.
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					TemperatureRecordDataEntity singleRow = new TemperatureRecordDataEntity();
					singleRow.setId(cursor.getInt(cursor.getColumnIndex("Id")));
					singleRow.setRecordTime(cursor.getString(cursor.getColumnIndex("RecordTime")));     
					singleRow.setValue(cursor.getFloat(cursor.getColumnIndex("Value")));   
					singleRow.setLocation(cursor.getInt(cursor.getColumnIndex("Location"))); 
					singleRow.setUnit(cursor.getInt(cursor.getColumnIndex("Unit"))); 
					singleRow.setMacAddress(cursor.getString(cursor.getColumnIndex("MacAddress")));
					singleRow.setDeviceType(cursor.getString(cursor.getColumnIndex("DeviceType")));
					singleRow.setAuto(cursor.getString(cursor.getColumnIndex("AutoMeasure")));  
					singleRow.setMemo(cursor.getString(cursor.getColumnIndex("Memo"))); 
					singleRow.setServerId(cursor.getInt(cursor.getColumnIndex("ServerId")));
					singleRow.setUpdate(cursor.getInt(cursor.getColumnIndex("UpdateState")));
					lists.add(singleRow);//在集合结尾添加
					cursor.moveToNext();
				}
			}
		}catch(Exception e) {
			lists = null;
			e.printStackTrace();
		}
		finally{
			if(cursor != null) cursor.close();
			super.close();
		}
		return lists;
	}
	
	/**
	 * Returns one averaged reading per day between begin and end at one Location, newest day
	 * first. Each entity carries only RecordTime and Value; Id, Unit and the other fields stay at
	 * their defaults.
	 */
	public ArrayList<TemperatureRecordDataEntity> getTemperatureRecordByWeekly(String begin, String end, int location) {
		ArrayList<TemperatureRecordDataEntity> lists = null;
		Cursor cursor = null;
		try {
			super.open();
			lists = new ArrayList<TemperatureRecordDataEntity>();
			String whereClause = "substr(RecordTime,1,10) between  ? and ?" +" AND "+"Location" +" = ?";
			String[] whereArgs = new String[]{begin, end,String.valueOf(location)};
			
			// Grouping on the ten-character prefix folds all readings of a day into one row. For
			// example, values 36.5 and 37.1 on the same day come back as a single row with Value
			// 36.8.
			String groupby = "substr(RecordTime,1,10) ";
			String orderBy = "RecordTime desc";
			cursor = database.query("TemperatureRecord", avgColumns, whereClause, whereArgs, 
									groupby, null, orderBy);
			cursor.moveToFirst();
	        while(!cursor.isAfterLast()){
	        	TemperatureRecordDataEntity singleRow = new TemperatureRecordDataEntity();
				// The day prefix is extended with a midnight time part, so callers still receive a
				// date-time string like the stored ones.
				singleRow.setRecordTime(cursor.getString(cursor.getColumnIndex("RecordTime")) + " 00:00:00");     
				singleRow.setValue(cursor.getFloat(cursor.getColumnIndex("Value")));   
				lists.add(singleRow);//在集合结尾添加
				cursor.moveToNext();
	        }
		}catch(Exception e) {
			lists = null;
			e.printStackTrace();
		}
		finally{
			if(cursor != null) cursor.close();
			super.close();
		}
		return lists;
	}
	
	/**
	 * Stores every entity field except Id, which is not put in the values, so the entity's own Id
	 * has no effect on the insert. A failure is only printed, and callers cannot tell whether the
	 * row was written.
	 */
	public void insertTemperatureRecord(TemperatureRecordDataEntity entity) {
		try {
			super.open();
			ContentValues values = new ContentValues();
			values.put("RecordTime", entity.getRecordTime());    
			values.put("Value", entity.getValue());    
			values.put("Location", entity.getLocation());    
			values.put("Unit", entity.getUnit());    
			values.put("MacAddress", entity.getMacAddress());    
			values.put("DeviceType", entity.getDeviceType());    
			values.put("AutoMeasure", entity.getAuto());    
			values.put("Memo", entity.getMemo());    
			values.put("ServerId", entity.getServerId());  
			values.put("UpdateState", entity.getUpdate());  
			database.insert("TemperatureRecord", null, values);
		}catch(Exception e) {
			e.printStackTrace();
		}
		finally{
			super.close();;
		}
	}
	
	/**
	 * Selects rows whose ServerId is -1 or whose UpdateState is 1, newest first. It returns an
	 * empty list when none match and null on failure.
	 */
	public ArrayList<TemperatureRecordDataEntity> getNotUploadTemperatureRecord() {
		ArrayList<TemperatureRecordDataEntity> lists = null;
		Cursor cursor = null;
		try {
			super.open();
			lists = new ArrayList<TemperatureRecordDataEntity>();
			String whereClause = "ServerId" + " = ?"
								+" OR " + "UpdateState" + " = ?";
			cursor = database.query("TemperatureRecord", allColumns, whereClause, new String[]{"-1","1"}, 
									null, null, "RecordTime desc");
			cursor.moveToFirst();
	        while(!cursor.isAfterLast()){
	        	TemperatureRecordDataEntity singleRow = new TemperatureRecordDataEntity();
				singleRow.setId(cursor.getInt(cursor.getColumnIndex("Id")));
				singleRow.setRecordTime(cursor.getString(cursor.getColumnIndex("RecordTime")));     
				singleRow.setValue(cursor.getFloat(cursor.getColumnIndex("Value")));   
				singleRow.setLocation(cursor.getInt(cursor.getColumnIndex("Location")));   
				singleRow.setUnit(cursor.getInt(cursor.getColumnIndex("Unit")));  
				singleRow.setMacAddress(cursor.getString(cursor.getColumnIndex("MacAddress")));
				singleRow.setDeviceType(cursor.getString(cursor.getColumnIndex("DeviceType")));
				singleRow.setAuto(cursor.getString(cursor.getColumnIndex("AutoMeasure")));  
				singleRow.setMemo(cursor.getString(cursor.getColumnIndex("Memo"))); 
				singleRow.setServerId(cursor.getInt(cursor.getColumnIndex("ServerId")));
				singleRow.setUpdate(cursor.getInt(cursor.getColumnIndex("UpdateState")));
				lists.add(singleRow); 
				cursor.moveToNext();
	        }
		}catch(Exception e) {
			lists = null;
			e.printStackTrace();
		}
		finally{
			if(cursor != null) cursor.close();
			super.close();
		}
		return lists;
	}
	
	//检查serverid是否存在
	public boolean checkServerExists(int id) {
		boolean exists = false;
		Cursor cursor = null;
		try {
			super.open();
			String whereClause = "ServerId" + " = ?";
			cursor = database.query("TemperatureRecord", allColumns, whereClause, new String[]{id+""},
					null, null, "RecordTime"+" desc");
			// Only the row count matters here; the column set and the ordering do not change the
			// answer. A failed query also yields false, the same as no match.
			if(cursor.getCount() > 0){
				exists = true;
			}else {
				exists = false;
			}	
		}catch(Exception e) {
			exists = false;
			e.printStackTrace();
		}
		finally{
			if(cursor != null) cursor.close();
			super.close();
		}
		return exists;
	}
	
	/**
	 * Overwrites every column except Id in the row whose Id equals entity.getId(). The filter is
	 * built into the SQL text, so no whereArgs are passed, and an unknown Id changes nothing.
	 */
	public void updateTemperatureRecordById(TemperatureRecordDataEntity entity) {
		try {
			super.open();
			ContentValues values = new ContentValues();
			String strFilter = "Id"+"="+entity.getId();
			values.put("RecordTime", entity.getRecordTime());    
			values.put("Value", entity.getValue());    
			values.put("Location", entity.getLocation());    
			values.put("Unit", entity.getUnit());    
			values.put("MacAddress", entity.getMacAddress());    
			values.put("DeviceType", entity.getDeviceType());    
			values.put("AutoMeasure", entity.getAuto());    
			values.put("Memo", entity.getMemo());  
			values.put("ServerId", entity.getServerId());  
			values.put("UpdateState", entity.getUpdate());  
			database.update("TemperatureRecord", values, strFilter, null);
		}catch(Exception e) {
			e.printStackTrace();
		}
		finally{
			super.close();;
		}
	}
	
	/**
	 * Works like updateTemperatureRecordById but matches on ServerId and leaves ServerId itself
	 * unchanged. Every row sharing that ServerId gets the same values.
	 */
	public void updateTemperatureRecordByServerId(TemperatureRecordDataEntity entity) {
		try {
			super.open();
			ContentValues values = new ContentValues();
			String strFilter = "ServerId"+"="+entity.getServerId();
			values.put("RecordTime", entity.getRecordTime());    
			values.put("Value", entity.getValue());    
			values.put("Location", entity.getLocation());    
			values.put("Unit", entity.getUnit());    
			values.put("MacAddress", entity.getMacAddress());    
			values.put("DeviceType", entity.getDeviceType());    
			values.put("AutoMeasure", entity.getAuto());    
			values.put("Memo", entity.getMemo());  
			values.put("UpdateState", entity.getUpdate());  
			database.update("TemperatureRecord", values, strFilter, null);
		}catch(Exception e) {
			e.printStackTrace();
		}
		finally{
			super.close();;
		}
	}
	
	/**
	 * Removes every row carrying this ServerId; if none match, the table is left as it was.
	 */
	public void deleteTemperatureRecordByServerId(int serverId) {
		try {
			super.open();
			String whereClause = "ServerId" + " = " + serverId;
			database.delete("TemperatureRecord", whereClause, null);
		}catch(Exception e) {
			e.printStackTrace();
		}
		finally{
			super.close();
		}
	}
	
	/**
	 * Changes only ServerId and UpdateState in the row with Id recordId; the reading and its other
	 * columns stay unchanged.
	 */
	public void updateTemperatureRecorServerID(int recordId, int serverId, int update) {
		try {
			super.open();
			ContentValues values = new ContentValues();
			values.put("ServerId", serverId);    
			values.put("UpdateState", update);   
			String strFilter = "Id"+"="+recordId;
			database.update("TemperatureRecord", values, strFilter, null); 
		}catch(Exception e) {
			e.printStackTrace();
		}
		finally{
			super.close();
		}
	}
	
	/**
	 * Empties TemperatureRecord and then TemperatureVersion with two separate statements and no
	 * transaction. If the first statement throws, the second is skipped. After the version table
	 * is cleared, checkNeedDownload reports true for any version.
	 */
	public void deleteAllData() {
		try {
			super.open();
			database.execSQL("DELETE FROM " + "TemperatureRecord");
			database.execSQL("DELETE FROM " + "TemperatureVersion");
		}catch(Exception e) {
			e.printStackTrace();
		}
		finally{
			super.close();
		}
	}
}
