/*
 * Defines the SQLite schema as name constants and creates or migrates the tables through
 * SQLiteOpenHelper. Android calls onCreate when the database file does not exist yet, and
 * onUpgrade when the stored version is below DB_VERSION. Both route to the private create methods,
 * and each of those drops its table before recreating it. The data sources build their queries
 * from these constants, so changing a constant's value does not alter the tables inside an
 * existing database file.
 */
package com.meldarix.ecgbox.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.IOException;

public class IHealthSQLiteHelper extends SQLiteOpenHelper {
	private static final String TAG = "IHealthSQLiteHelper";
	/**
	 * Raising this number makes Android call onUpgrade on existing databases, passing the stored
	 * number as oldVersion and this one as newVersion.
	 */
	private static final int DB_VERSION = 2;
    public static String DB_NAME = "iHealthDB.db";
    //HeartRate
    public static final String ECG_HR_TABLE = "ECGHRRecord";
    public static final String ECG_HR_ID = "ID";
    public static final String ECG_HR_RECORD_TIME = "RecordTime";
    public static final String ECG_HR_HEART_BEAT = "Heartbeat";
    public static final String ECG_HR_PRESSURE = "Pressure";
    public static final String ECG_HR_VITALITY_AGE = "VitalityAge";
    public static final String ECG_HR_EMO_INDEX = "EmoIndex";
    public static final String ECG_HR_MAC_ADDRESS = "MacAddress";
    public static final String ECG_HR_MEMO = "Memo";
    public static final String ECG_HR_SERVER_ID = "ServerId";
    public static final String ECG_HR_UPDATE = "UpdateState";

    //HeartRate Version
    public static final String ECG_HRV_TABLE = "ECGHRVersion";
    public static final String ECG_HRV_VER = "HRVersion";


    //Breath Training Version V2
    public static final String ECG_BREATH_VERSION_TABLE = "ECGBreathVersion";
    public static final String ECG_BREATH_VER = "BreathVersion";

    //Breath Training
    public static final String ECG_BREATH_TABLE = "ECGBreathRecord";
    public static final String ECG_BREATH_ID = "ID";
    public static final String ECG_BREATH_RECORD_TIME = "RecordTime";
    public static final String ECG_BREATH_LEVEL = "Level";
    public static final String ECG_BREATH_TRAINING_TIME = "TrainingTime";
    public static final String ECG_BREATH_AVG_HR = "AvgHR";
    public static final String ECG_BREATH_MAX_HR = "MaxHR";
    public static final String ECG_BREATH_MIN_HR = "MinHR";
    public static final String ECG_BREATH_HRDETAIL = "HRDetail";
    public static final String ECG_BREATH_MAC_ADDRESS = "MacAddress";
    public static final String ECG_BREATH_MEMO = "Memo";
    public static final String ECG_BREATH_SERVER_ID = "ServerId";
    public static final String ECG_BREATH_UPDATE = "UpdateState";

    private final Context mContext;

    /**
     * Drops any existing table of this name first, so calling it on a populated database discards
     * every stored record. The ID column autoincrements, and RecordTime must not be null.
     */
    private void createECGHRRecordTable(SQLiteDatabase db) {
    	if (db != null) {
    		db.execSQL("DROP TABLE IF EXISTS " + ECG_HR_TABLE);

    		String CreateSQL =  "CREATE TABLE " + ECG_HR_TABLE + " (" +
    				ECG_HR_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
    				ECG_HR_RECORD_TIME + " TEXT NOT NULL ," +
    				ECG_HR_HEART_BEAT + " INTEGER ," +
    				ECG_HR_PRESSURE + " INTEGER ," +
    				ECG_HR_VITALITY_AGE + " INTEGER ," +
                    ECG_HR_EMO_INDEX + " INTEGER ," +
                    ECG_HR_MAC_ADDRESS + " TEXT ," +
    				ECG_HR_MEMO + " TEXT ," +
    				ECG_HR_SERVER_ID + " INTEGER ," +
    				ECG_HR_UPDATE + " INTEGER ) ;";
    		db.execSQL(CreateSQL);
    	}
    }
    
    /**
     * Has one text column and no key or uniqueness rule, so the same version can be inserted more
     * than once.
     */
    private void createECGHRVersionTable(SQLiteDatabase db) {
    	if (db != null) {
    		db.execSQL("DROP TABLE IF EXISTS " + ECG_HRV_TABLE);
    		String CreateSQL =  "CREATE TABLE " + ECG_HRV_TABLE + " (" +
    							ECG_HRV_VER + " TEXT ) ";
    		db.execSQL(CreateSQL);
    	}
    }

    /**
     * Recreates the ECGBreathRecord table with the same drop-then-create pattern as the heart-rate
     * table, so any existing rows are lost.
     */
    private void createECGBreathRecordTableV2(SQLiteDatabase db) {
        if (db != null) {
            db.execSQL("DROP TABLE IF EXISTS " + ECG_BREATH_TABLE);

            String CreateSQL =  "CREATE TABLE " + ECG_BREATH_TABLE + " (" +
                    ECG_BREATH_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    ECG_BREATH_RECORD_TIME + " TEXT NOT NULL ," +
                    ECG_BREATH_LEVEL + " INTEGER ," +
                    ECG_BREATH_TRAINING_TIME + " INTEGER ," +
                    ECG_BREATH_AVG_HR + " INTEGER ," +
                    ECG_BREATH_MAX_HR + " INTEGER ," +
                    ECG_BREATH_MIN_HR + " INTEGER ," +
                    ECG_BREATH_HRDETAIL + " TEXT ," +
                    ECG_BREATH_MAC_ADDRESS + " TEXT ," +
                    ECG_BREATH_MEMO + " TEXT ," +
                    ECG_BREATH_SERVER_ID + " INTEGER ," +
                    ECG_BREATH_UPDATE + " INTEGER )";
            db.execSQL(CreateSQL);
        }
    }

    private void createECGBreathVersionTableV2(SQLiteDatabase db) {
        if (db != null) {
            db.execSQL("DROP TABLE IF EXISTS " + ECG_BREATH_VERSION_TABLE);
            String CreateSQL =  "CREATE TABLE " + ECG_BREATH_VERSION_TABLE + " (" +
                                ECG_BREATH_VER + " TEXT ) ";
            db.execSQL(CreateSQL);
        }
    }

    /**
     * Only stores the context; no database file is opened until getWritableDatabase is first
     * called.
     */
    public IHealthSQLiteHelper(Context context) throws IOException {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

	/**
	 * Creates all four tables on a fresh database. Each create method skips its SQL when db is
	 * null.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG, "Database creating ... DB_VERSION=" + DB_VERSION);
		createECGHRRecordTable(db);
		createECGHRVersionTable(db);
        createECGBreathRecordTableV2(db);
        createECGBreathVersionTableV2(db);


	}

	/**
	 * Example: a database stored at version 1 and opened with DB_VERSION 2 gives oldVersion 1 and
	 * newVersion 2. Only the two breath tables are then recreated, and the heart-rate tables keep
	 * their rows. A database already at version 2 is left untouched.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "Database upgradeing ... oldVersion=" + oldVersion +
                " newVersion=" + newVersion);
        if (newVersion >= 2 && oldVersion < 2) {
            createECGBreathRecordTableV2(db);
            createECGBreathVersionTableV2(db);
        }
	}
}
