/*
 * Defines the SQLite database that stores temperature readings. The helper opens temperatureDB.db
 * at schema version 1 and, when the file is first created, builds a readings table and a
 * one-column version table. The table and column names are public constants, so other code can
 * build queries against the same schema. Upgrades only log and leave the tables as they are.
 */
package com.meldarix.temperature.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.IOException;

public class IHealthSQLiteHelper extends SQLiteOpenHelper
{
	private static final String TAG = "IHealthSQLiteHelper";
	private static final int DB_VERSION = 1;
	/**
	 * Public and not final, and read when the constructor runs, so assigning it before
	 * construction makes the helper open a different file.
	 */
	public static String DB_NAME = "temperatureDB.db";
	private final Context mContext;
	
	 public static final String TEMPERATURE_TABLE = "TemperatureRecord";
	 public static final String TEMPERATURE_ID = "Id";
	 public static final String TEMPERATURE_RECORD_TIME = "RecordTime";
	 public static final String TEMPERATURE_VALUE = "Value";
	 public static final String TEMPERATURE_LOCATION = "Location";
	 public static final String TEMPERATURE_UNIT = "Unit";
	 public static final String TEMPERATURE_MACADDRESS = "MacAddress";
	 public static final String TEMPERATURE_DEVICE_TYPE = "DeviceType";
	 public static final String TEMPERATURE_AUTO = "AutoMeasure";
	 public static final String TEMPERATURE_MEMO = "Memo";
	 public static final String TEMPERATURE_SERVER_ID = "ServerId";
	 public static final String TEMPERATURE_UPDATE = "UpdateState";
	 
	 public static final String TEMPERATURE_VER = "Version";
	 public static final String TEMPERATURE_VERSION_TABLE = "TemperatureVersion";
	
	/**
	 * Drops the table before creating it, so calling this on a filled database deletes every
	 * stored reading; a null db is skipped without error.
	 */
	private void createTemperatureRecordTable(SQLiteDatabase db)
	{
		if (db != null)
		{
			String sql = "DROP TABLE IF EXISTS " + TEMPERATURE_TABLE;
			db.execSQL(sql);
			
			 // Id is filled in automatically, and RecordTime is the only column that may not be
			 // null, kept as text.
			 sql = "CREATE TABLE "	+ TEMPERATURE_TABLE +" ("
		     + TEMPERATURE_ID      	+" INTEGER PRIMARY KEY AUTOINCREMENT, "
		     + TEMPERATURE_RECORD_TIME   + " TEXT NOT NULL ,"
		     + TEMPERATURE_VALUE       + " NUMERIC ,"
		     + TEMPERATURE_LOCATION        + " INTEGER ,"
		     + TEMPERATURE_UNIT   + " INTEGER ,"
		     + TEMPERATURE_MACADDRESS   + " TEXT ,"
		     + TEMPERATURE_DEVICE_TYPE     + " TEXT ,"
		     + TEMPERATURE_AUTO   + " TEXT ,"	    
		     + TEMPERATURE_MEMO   + " TEXT ,"	      
		     + TEMPERATURE_SERVER_ID   + " INTEGER ,"	
		     + TEMPERATURE_UPDATE   + " INTEGER "      
		     + ") ;";  
			 db.execSQL(sql);		
		}
	}
	
	/**
	 * Uses the same drop-then-create steps, leaving an empty table with the single TEXT column
	 * Version.
	 */
	private void createTemperatureVersionTable(SQLiteDatabase db)
	{
		if (db != null)
		{
			String sql = "DROP TABLE IF EXISTS " + TEMPERATURE_VERSION_TABLE;
			db.execSQL(sql);
			
			 sql = "CREATE TABLE "	+ TEMPERATURE_VERSION_TABLE +" ("
		     + TEMPERATURE_VER      	+" TEXT "	
		     + ") ";  
			 db.execSQL(sql);		
		}
	}
	
	

	public IHealthSQLiteHelper(Context context ) throws IOException
	{
		// Passing null as the cursor factory makes queries return the default cursor type.
		super(context, DB_NAME, null, DB_VERSION);
		this.mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		Log.i(TAG, "Database creating ... DB_VERSION="+DB_VERSION);
		// SQLiteOpenHelper calls onCreate only when the database file does not exist yet, so both
		// drops find nothing to remove here.
		createTemperatureRecordTable(db);
		createTemperatureVersionTable(db);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Makes no schema change, so raising DB_VERSION would keep the existing tables unchanged.
		Log.i(TAG, "Database upgradeing ... oldVersion="+oldVersion+" newVersion="+newVersion);
	}

}
