/*
 * Reads and writes heart-rate measurement rows in the ECGHRRecord table through the database
 * handle and the open/close calls inherited from IHealthDataSource. Every method opens the
 * database, runs its queries or writes, and closes it in a finally block, so each call stands
 * alone. List readers map cursor rows into ECGHRRecordDataEntity objects. They return an empty
 * list when nothing matches and null when an exception is caught. Writers print and drop
 * exceptions. The ServerId and UpdateState columns drive syncing: new device readings are flagged
 * for upload, pending rows are fetched, and the server id and state are written back by local ID.
 */
package com.meldarix.ecgbox.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.meldarix.ecgbox.ECGBoxData;

import java.util.ArrayList;

/**
 * 
 * ClassName:ECGHRRecordDataSource
 * Describe:ECG心率記錄database控制
 * 
 */
public class ECGHRRecordDataSource extends IHealthDataSource{
	// 欄位名稱
	private String[] allColumns = {
			"ID",
			"RecordTime",
			"Heartbeat",
			"Pressure",
			"VitalityAge",
			"EmoIndex",
			"MacAddress",
			"Memo",
			"ServerId",
			"UpdateState" };
	
	/**
	 * Columns for the per-day summary queries, read by position rather than by name. Index 0 is
	 * the first ten characters of RecordTime (the day key), 1 to 4 are averages of the four
	 * measurements, and 5 is the largest ServerId in the group. Reordering this array changes
	 * which entity field each value lands in.
	 */
	private String[] avgColumns = {"substr(RecordTime,1,10) ",
			"avg(Heartbeat)  asHeartbeat","avg(Pressure)  asPressure",
			"avg(VitalityAge)  asVitalityAge","avg(EmoIndex)  asEmoIndex",
			"max(ServerId)  asServerId" };
	
	/**
	 * Only hands the context to IHealthDataSource; each method below calls open() and close()
	 * itself.
	 */
	public ECGHRRecordDataSource(Context context) {
		super(context);
	}
	
	/** get最後一筆心率記錄 */
	public ArrayList<ECGHRRecordDataEntity> getLastECGHRRecord() {

		// Sorts all rows newest first by RecordTime and keeps just the first one, so the returned
		// list holds one entity, or none when the table is empty.
		Cursor cursor = null;
		ArrayList<ECGHRRecordDataEntity> ecg_hr_list = null;
		try {
			// 開啟資料庫
			super.open();

			// 放置測量結果清單
			ecg_hr_list = new ArrayList<ECGHRRecordDataEntity>();

			cursor = database.query("ECGHRRecord", allColumns,
					null, null, null, null, "RecordTime desc");

			cursor.moveToFirst();

			// On an empty result, moveToFirst leaves the cursor past the end, so this check turns
			// an empty table into an empty list instead of a failed read.
			if (!cursor.isAfterLast()) {
				ECGHRRecordDataEntity entity = new ECGHRRecordDataEntity();
				// Each getColumnIndex lookup depends on that name being in allColumns; a name
				// missing from the projection would throw and the method would return null.
				entity.setId(cursor.getInt(cursor
						.getColumnIndex("ID")));
				entity.setRecordTime(cursor.getString(cursor
						.getColumnIndex("RecordTime")));
				entity.setHeartbeat(cursor.getInt(cursor
						.getColumnIndex("Heartbeat")));
				entity.setPressure(cursor.getInt(cursor
						.getColumnIndex("Pressure")));
				entity.setVitalityAge(cursor.getInt(cursor
						.getColumnIndex("VitalityAge")));
				entity.setEmoIndex(cursor.getInt(cursor
						.getColumnIndex("EmoIndex")));
				entity.setServer_id(cursor.getInt(cursor
						.getColumnIndex("ServerId")));
				entity.setMacAddress(cursor.getString(cursor
						.getColumnIndex("MacAddress")));
				entity.setMemo(cursor.getString(cursor
						.getColumnIndex("Memo")));
				entity.setUpdate(cursor.getInt(cursor
						.getColumnIndex("UpdateState")));
				ecg_hr_list.add(entity);
			}

		} catch (Exception e) {
			// A failure returns null rather than a partial list, so callers must tell null (error)
			// apart from an empty list (no rows).
			ecg_hr_list = null;
			e.printStackTrace();
		} finally {
			// The null check covers a failure in open() or query() before any cursor exists.
			if (cursor != null) cursor.close();
			super.close();
		}
		return ecg_hr_list;
	};

	/** get所有記錄 */
	public ArrayList<ECGHRRecordDataEntity> getAllECGHRRecord() {
		// Same row mapping as the latest-record reader, but it walks every row newest first with
		// no limit, so the list grows with the whole table.
		Cursor cursor = null;
		ArrayList<ECGHRRecordDataEntity> ecg_hr_list = null;
		try {
			// 開啟資料庫
			super.open();

			// 放置測量結果清單
			ecg_hr_list = new ArrayList<ECGHRRecordDataEntity>();

			cursor = database.query("ECGHRRecord", allColumns,
					null, null, null, null, "RecordTime desc");

			cursor.moveToFirst();

			// The moveToNext call at the end of the body is what advances this loop; without it
			// the first row would be added again forever.
			while (!cursor.isAfterLast()) {

				ECGHRRecordDataEntity entity = new ECGHRRecordDataEntity();
				entity.setId(cursor.getInt(cursor
						.getColumnIndex("ID")));
				entity.setRecordTime(cursor.getString(cursor
						.getColumnIndex("RecordTime")));
				entity.setHeartbeat(cursor.getInt(cursor
						.getColumnIndex("Heartbeat")));
				entity.setPressure(cursor.getInt(cursor
						.getColumnIndex("Pressure")));
				entity.setVitalityAge(cursor.getInt(cursor
						.getColumnIndex("VitalityAge")));
				entity.setEmoIndex(cursor.getInt(cursor
						.getColumnIndex("EmoIndex")));
				entity.setServer_id(cursor.getInt(cursor
						.getColumnIndex("ServerId")));
				entity.setMacAddress(cursor.getString(cursor
						.getColumnIndex("MacAddress")));
				entity.setMemo(cursor.getString(cursor
						.getColumnIndex("Memo")));
				entity.setUpdate(cursor.getInt(cursor
						.getColumnIndex("UpdateState")));
				ecg_hr_list.add(entity);
				cursor.moveToNext();
			}

		} catch (Exception e) {
			ecg_hr_list = null;
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
			super.close();
		}
		return ecg_hr_list;
	};
	
	/**
	 * Returns the full rows of one day. The first ten characters of RecordTime must equal day
	 * exactly, so day has to use the same format and padding as the stored timestamps. It is bound
	 * through the placeholder, not pasted into the SQL.
	 */
	public ArrayList<ECGHRRecordDataEntity> getECGHRRecordByDay(String day) {
		Cursor cursor = null;
		ArrayList<ECGHRRecordDataEntity> ecg_hr_list = null;
		try {
			// 開啟資料庫
			super.open();

			// 放置測量結果清單
			ecg_hr_list = new ArrayList<ECGHRRecordDataEntity>();

			// 查詢資料庫
			String selection = "substr(RecordTime,1,10) = ?";

			cursor = database.query("ECGHRRecord", allColumns,
					selection, new String[] { day }, null, null, "RecordTime desc");

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {

				ECGHRRecordDataEntity entity = new ECGHRRecordDataEntity();
				entity.setId(cursor.getInt(cursor
						.getColumnIndex("ID")));
				entity.setRecordTime(cursor.getString(cursor
						.getColumnIndex("RecordTime")));
				entity.setHeartbeat(cursor.getInt(cursor
						.getColumnIndex("Heartbeat")));
				entity.setPressure(cursor.getInt(cursor
						.getColumnIndex("Pressure")));
				entity.setVitalityAge(cursor.getInt(cursor
						.getColumnIndex("VitalityAge")));
				entity.setEmoIndex(cursor.getInt(cursor
						.getColumnIndex("EmoIndex")));
				entity.setServer_id(cursor.getInt(cursor
						.getColumnIndex("ServerId")));
				entity.setMacAddress(cursor.getString(cursor
						.getColumnIndex("MacAddress")));
				entity.setMemo(cursor.getString(cursor
						.getColumnIndex("Memo")));
				entity.setUpdate(cursor.getInt(cursor
						.getColumnIndex("UpdateState")));
				ecg_hr_list.add(entity);
				cursor.moveToNext();
			}

		} catch (Exception e) {
			ecg_hr_list = null;
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			super.close();
		}
		return ecg_hr_list;
	};
	
	/**
	 * Builds one summary entity per day whose day key lies between startDate and endDate
	 * inclusive, newest first. ID, MacAddress, Memo and UpdateState are not set on these entities.
	 * BETWEEN compares the day keys as text, so the bounds must use the same fixed-width form as
	 * the stored keys.
	 */
	public ArrayList<ECGHRRecordDataEntity> getECGHRRecordByWeekly(String startDate,String endDate) {
		Cursor cursor = null;
		ArrayList<ECGHRRecordDataEntity> ecg_hr_list = null;
		try {
			super.open();

			// 放置測量結果清單
			ecg_hr_list = new ArrayList<ECGHRRecordDataEntity>();

			// 查詢資料庫
			String selection = "substr(RecordTime,1,10) between  ? and ?";
			String groupby = "substr(RecordTime,1,10) ";
			
			// Grouping by the day key collapses each day's readings into one row of averages. For
			// example, two readings on the same day with Heartbeat 70 and 80 give one row whose
			// Heartbeat average is 75.
			cursor = database.query("ECGHRRecord", avgColumns,
					selection, new String[] { startDate,endDate }, groupby, null,"RecordTime desc");

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {

				ECGHRRecordDataEntity entity = new ECGHRRecordDataEntity();
				// The day key gets " 00:00:00" appended, so the entity carries a timestamp at the
				// start of that day rather than a bare day string.
				entity.setRecordTime(cursor.getString(0)+" 00:00:00");
				// Indexes 1 to 5 follow the order of avgColumns, and each value is read with
				// getInt.
				entity.setHeartbeat(cursor.getInt(1));
				entity.setPressure(cursor.getInt(2));
				entity.setVitalityAge(cursor.getInt(3));
				entity.setEmoIndex(cursor.getInt(4));
				entity.setServer_id(cursor.getInt(5));
				ecg_hr_list.add(entity);
				cursor.moveToNext();
			}

		} catch (Exception e) {
			ecg_hr_list = null;
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			super.close();
		}
		return ecg_hr_list;
	}
	
	/**
	 * Returns full rows whose day key falls between the two bounds inclusive, through a raw SELECT
	 * *. Unlike the other readers it has no ORDER BY, so row order is whatever SQLite returns.
	 */
	public ArrayList<ECGHRRecordDataEntity> getECGHRRecordByDate(String startDate,String endDate) {

		Cursor cursor = null;
		ArrayList<ECGHRRecordDataEntity> ecg_hr_list = null;
		try {
			// 開啟資料庫
			super.open();
			// 放置測量結果清單
			ecg_hr_list = new ArrayList<ECGHRRecordDataEntity>();
			
			String selection = "substr(RecordTime,1,10) between  ? and ?";
			String[] selectionArgs = new String[]{startDate,endDate};
			// Only the constant WHERE clause is concatenated; startDate and endDate go in through
			// the ? placeholders.
			String strSql = "SELECT * FROM ECGHRRecord WHERE "+selection;
			cursor = database.rawQuery(strSql, selectionArgs);
			
			// With no matches the loop is skipped, and the list stays empty rather than null.
			if(cursor.getCount()>0){
			
			cursor.moveToFirst();
			
			while (!cursor.isAfterLast()) {

				ECGHRRecordDataEntity entity = new ECGHRRecordDataEntity();
				entity.setId(cursor.getInt(cursor
						.getColumnIndex("ID")));
				entity.setRecordTime(cursor.getString(cursor
						.getColumnIndex("RecordTime")));
				entity.setHeartbeat(cursor.getInt(cursor
						.getColumnIndex("Heartbeat")));
				entity.setPressure(cursor.getInt(cursor
						.getColumnIndex("Pressure")));
				entity.setVitalityAge(cursor.getInt(cursor
						.getColumnIndex("VitalityAge")));
				entity.setEmoIndex(cursor.getInt(cursor
						.getColumnIndex("EmoIndex")));
				entity.setServer_id(cursor.getInt(cursor
						.getColumnIndex("ServerId")));
				entity.setMacAddress(cursor.getString(cursor
						.getColumnIndex("MacAddress")));
				entity.setMemo(cursor.getString(cursor
						.getColumnIndex("Memo")));
				entity.setUpdate(cursor.getInt(cursor
						.getColumnIndex("UpdateState")));
				ecg_hr_list.add(entity);
				cursor.moveToNext();
			}
			}
		} catch (Exception e) {
			ecg_hr_list = null;
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			super.close();
		}
		return ecg_hr_list;
	}
	
	/** get 月平均記錄 */
	public ArrayList<ECGHRRecordDataEntity> getECGHRRecordByMothly(String month) {

		// Uses the same per-day averaging as the weekly reader, but filters on the first seven
		// characters of RecordTime, so month must match that seven-character prefix. Rows are
		// still grouped by the ten-character day key, giving one entity per day in the month.
		// Column 5 (ServerId) is not copied here.
		Cursor cursor = null;
		ArrayList<ECGHRRecordDataEntity> ecg_hr_list = null;
		try {
			// 開啟資料庫
			super.open();

			// 放置測量結果清單
			ecg_hr_list = new ArrayList<ECGHRRecordDataEntity>();

			// 查詢資料庫
			String selection = "substr(RecordTime,1,7) = ?";
			String groupby = "substr(RecordTime,1,10) ";
			
			cursor = database.query("ECGHRRecord", avgColumns,
					selection, new String[] { month }, groupby, null,"RecordTime desc");

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {

				ECGHRRecordDataEntity entity = new ECGHRRecordDataEntity();
				
				entity.setRecordTime(cursor.getString(0)+" 00:00:00");
				entity.setHeartbeat(cursor.getInt(1));
				entity.setPressure(cursor.getInt(2));
				entity.setVitalityAge(cursor.getInt(3));
				entity.setEmoIndex(cursor.getInt(4));
				ecg_hr_list.add(entity);
				cursor.moveToNext();
			}

		} catch (Exception e) {
			ecg_hr_list = null;
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			super.close();
		}
		return ecg_hr_list;
	}
	
	/** 新增心率記錄 */
	public void insertECGHRRecord(ECGHRRecordDataEntity entity){
		// Writes every field of the entity except ID, so the stored row's ID is never taken from
		// the entity. Errors are printed and dropped, so the caller cannot tell whether the row
		// was written.
		try{
		// 開啟資料庫
		super.open();
		
		// 元件變數
		ContentValues values = new ContentValues();
		values.put("RecordTime", entity.getRecordTime());
		values.put("Heartbeat", entity.getHeartbeat());
		values.put("Pressure", entity.getPressure());
		values.put("VitalityAge", entity.getVitalityAge());
		values.put("EmoIndex", entity.getEmoIndex());
		values.put("MacAddress", entity.getMacAddress());
		values.put("Memo", entity.getMemo());
		values.put("ServerId", entity.getServer_id());
		values.put("UpdateState", entity.getUpdate());

		database.insert("ECGHRRecord", null, values);
		
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			super.close();
		}
	}
	
	/** 新增心率記錄 */
	public void insertECGHRRecord(ECGBoxData ecg_data){
		// Records a fresh device reading. The time comes from getNowSystemTimeZone(), the memo is
		// empty, ServerId is DEFAULT_SERVER_ID and UpdateState is 1. UpdateState 1 is enough to
		// make the row match the pending-upload filter in getNotUploadECGHRRecord.
		try{
		super.open();
		
		ContentValues values = new ContentValues();
		values.put("RecordTime", getNowSystemTimeZone());
		values.put("Heartbeat", ecg_data.getHeartRate());
		values.put("Pressure", ecg_data.getStress());
		values.put("VitalityAge", ecg_data.getHeartage());
		values.put("EmoIndex", ecg_data.getMood());
		values.put("MacAddress", ecg_data.getMacAddress());
		values.put("Memo", "");
		values.put("ServerId", ECGHRRecordDataEntity.DEFAULT_SERVER_ID);
		values.put("UpdateState", 1);

		database.insert("ECGHRRecord", null, values);
		
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			super.close();
		}
	}
	
	/** 刪除心率記錄*/
	public boolean deleteECGHRRecordByHrId(int hr_id){
		
		// True only when at least one row with this local ID was deleted; false when none matched
		// or an exception was caught. The int is concatenated into the WHERE clause, so nothing
		// but a number can appear there.
		boolean isDeletesuccess =  false;
		try{
			// 開啟資料庫
			super.open();
			int delete_rows = database.delete(
					"ECGHRRecord", 
					"ID = " + hr_id,
					null);
			isDeletesuccess = (delete_rows>0) ? true:false;
			
		}catch(Exception e){
			isDeletesuccess = false;
			e.printStackTrace(); 
		}finally{
			super.close();
		}
		
		return isDeletesuccess; 
	}
	
	//getNotUploadECGHRRecord 
	/** 心率記錄未上傳*/
	public ArrayList<ECGHRRecordDataEntity> getNotUploadECGHRRecord(){
		// Collects rows still waiting for sync, newest first: those whose ServerId is -1 or whose
		// UpdateState is 1. A row matching both conditions still appears only once.
		Cursor cursor = null;
		ArrayList<ECGHRRecordDataEntity> ecg_hr_list = null;
		try {

			// 開啟資料庫
			super.open();

			// 放置測量結果清單
			ecg_hr_list = new ArrayList<ECGHRRecordDataEntity>();
			
			String selection = "ServerId = ? OR UpdateState = ?";
			
			cursor = database.query("ECGHRRecord", allColumns,
					selection, new String[] { "-1","1" }, 
					null, null, "RecordTime desc");

			// 將指標移到最前面，而且不是最後一筆
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {

				ECGHRRecordDataEntity entity = new ECGHRRecordDataEntity();
				entity.setId(cursor.getInt(cursor
						.getColumnIndex("ID")));
				entity.setRecordTime(cursor.getString(cursor
						.getColumnIndex("RecordTime")));
				entity.setHeartbeat(cursor.getInt(cursor
						.getColumnIndex("Heartbeat")));
				entity.setPressure(cursor.getInt(cursor
						.getColumnIndex("Pressure")));
				entity.setVitalityAge(cursor.getInt(cursor
						.getColumnIndex("VitalityAge")));
				entity.setEmoIndex(cursor.getInt(cursor
						.getColumnIndex("EmoIndex")));
				entity.setServer_id(cursor.getInt(cursor
						.getColumnIndex("ServerId")));
				entity.setMacAddress(cursor.getString(cursor
						.getColumnIndex("MacAddress")));
				entity.setMemo(cursor.getString(cursor
						.getColumnIndex("Memo")));
				entity.setUpdate(cursor.getInt(cursor
						.getColumnIndex("UpdateState")));

				ecg_hr_list.add(entity);
				
				cursor.moveToNext();
			}// while (!cursor.isAfterLast())

		} catch (Exception e) {
			ecg_hr_list = null;
			e.printStackTrace();
		} finally {
			// 關閉資料表
			if (cursor != null) cursor.close();
			// 關閉資料庫
			super.close();
		}
		return ecg_hr_list;
	}

    /** 確認資料庫是否有心率資料*/
	public boolean checkServerExists(int server_id) {

		// Checks only whether any row carries this ServerId. The column list and the sort order do
		// not change the count.
		boolean isExists = false;
		Cursor cursor = null;

		try {

			// 開啟資料庫
			super.open();
			
			String selection = "ServerId = ?" ;
			
			cursor = database.query("ECGHRRecord", allColumns,
					selection, new String[] { server_id + "" }, null, null, 
					"RecordTime desc");
				
			isExists = (cursor.getCount() > 0) ? true:false;

		} catch (Exception e) {
			isExists = false;
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
			super.close();
		}
		
		return isExists;
	}
	
	/** 更新心率記錄*/
	public void updateECGHRRecord(ECGHRRecordDataEntity entity){
		
		// Matches rows by ServerId, not by local ID, so every local row sharing that server id is
		// overwritten with the entity's values. ServerId and ID themselves are left unchanged. If
		// no row matches, nothing is written and no error is reported.
		try{
			super.open();
						
			ContentValues args = new ContentValues();
			String strFilter = "ServerId="+entity.getServer_id();
			
			args.put("RecordTime", entity.getRecordTime());
			args.put("Heartbeat", entity.getHeartbeat());
			args.put("Pressure", entity.getPressure());
			args.put("VitalityAge", entity.getVitalityAge());
			args.put("EmoIndex", entity.getEmoIndex());
			args.put("MacAddress", entity.getMacAddress());
			args.put("Memo", entity.getMemo());
			args.put("UpdateState", entity.getUpdate());
			
			// update returns the number of rows changed, but that count is discarded here.
			database.update("ECGHRRecord", args, strFilter, null);
					
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			super.close();
		}
	}
	
	/** 刪除心率記錄*/
	public void deleteECGHRRecordByServerId(int server_id){
		// Removes every row carrying this ServerId and reports nothing back; several rows with the
		// same ServerId are all deleted.
		try{
			// 開啟資料庫
			super.open();
			
			database.delete(
					"ECGHRRecord",
					"ServerId = " + server_id,
					null);
			
		}catch(Exception e){
			e.printStackTrace(); 
		}finally{
			super.close();
		}
		
	}
	
	/** 更新 雲端id*/
	public void updateECGHRRecorServerID(int id,int new_server_id,int update_state){
		// Targets one row by local ID and stores a new server id and sync state. Once ServerId is
		// no longer -1 and UpdateState is no longer 1, the row drops out of
		// getNotUploadECGHRRecord.
		try{
			
			super.open();
						
			ContentValues args = new ContentValues();
			
			args.put("ServerId", new_server_id);
			args.put("UpdateState", update_state);
			
			String strFilter = "ID="+id;
			database.update("ECGHRRecord", args, strFilter, null);
		    
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			super.close();
		}
	}
	
	/** 更新 心率Memo*/
	public void updateECGHRRecordMemo(int id,String memo,int update_state){
		// Changes only Memo and UpdateState of the row with this local ID. Passing 1 as
		// update_state makes the row show up in getNotUploadECGHRRecordMemo, provided its ServerId
		// differs from DEFAULT_SERVER_ID.
		try{
			
			super.open();
						
			ContentValues args = new ContentValues();		
			args.put("Memo", memo);
			args.put("UpdateState", update_state);
			
			String strFilter = "ID="+id;
			database.update("ECGHRRecord", args, strFilter, null);
		    
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			super.close();
		}
	}
	
	/**
	 * Selects rows with UpdateState 1 whose ServerId is not DEFAULT_SERVER_ID: rows that already
	 * have a server id but carry local edits, newest first. The constant is turned into a string
	 * so it can be bound as an argument.
	 */
	public ArrayList<ECGHRRecordDataEntity> getNotUploadECGHRRecordMemo(){
		Cursor cursor = null;
		ArrayList<ECGHRRecordDataEntity> ecg_hr_list = null;
		try {

			// 開啟資料庫
			super.open();

			// 放置測量結果清單
			ecg_hr_list = new ArrayList<ECGHRRecordDataEntity>();
			
			String selection = "UpdateState = ? AND ServerId  != ? ";
			
			cursor = database.query("ECGHRRecord", allColumns,
					selection, new String[] { "1",""+ECGHRRecordDataEntity.DEFAULT_SERVER_ID }, 
					null, null, "RecordTime desc");

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {

				ECGHRRecordDataEntity entity = new ECGHRRecordDataEntity();
				entity.setId(cursor.getInt(cursor
						.getColumnIndex("ID")));
				entity.setRecordTime(cursor.getString(cursor
						.getColumnIndex("RecordTime")));
				entity.setHeartbeat(cursor.getInt(cursor
						.getColumnIndex("Heartbeat")));
				entity.setPressure(cursor.getInt(cursor
						.getColumnIndex("Pressure")));
				entity.setVitalityAge(cursor.getInt(cursor
						.getColumnIndex("VitalityAge")));
				entity.setEmoIndex(cursor.getInt(cursor
						.getColumnIndex("EmoIndex")));
				entity.setServer_id(cursor.getInt(cursor
						.getColumnIndex("ServerId")));
				entity.setMacAddress(cursor.getString(cursor
						.getColumnIndex("MacAddress")));
				entity.setMemo(cursor.getString(cursor
						.getColumnIndex("Memo")));
				entity.setUpdate(cursor.getInt(cursor
						.getColumnIndex("UpdateState")));

				ecg_hr_list.add(entity);
				
				cursor.moveToNext();
			}// while (!cursor.isAfterLast())

		} catch (Exception e) {
			ecg_hr_list = null;
			e.printStackTrace();
		} finally {
			// 關閉資料表
			if (cursor != null) cursor.close();
			// 關閉資料庫
			super.close();
		}
		return ecg_hr_list;
	}
	
	/**
	 * Clears ECGHRRecord, ECGHRVersion, ECGBreathRecord and ECGBreathVersion, in that order. The
	 * statements are not wrapped in a transaction, so if one fails, the tables before it stay
	 * cleared and the later ones are left untouched.
	 */
	public void deleteAllData(){
		try{
			// 開啟資料庫
			super.open();
			
			String delSql = "DELETE FROM ECGHRRecord";
			database.execSQL(delSql);
			
			delSql = "DELETE FROM ECGHRVersion";
			database.execSQL(delSql);
			
			delSql = "DELETE FROM ECGBreathRecord";
			database.execSQL(delSql);
			
			delSql = "DELETE FROM ECGBreathVersion";
			database.execSQL(delSql);
			
		}catch(Exception e){
			e.printStackTrace(); 
		}finally{
			super.close();
		}
	}
}
