/*
 * Base IntentService for the upload services: it holds the broadcast action names that subclasses
 * send and receivers must register for, a shared ISO date format and a per-instance parameters
 * object. Intents are handled one at a time on a worker thread, and this class's own
 * onHandleIntent does nothing, so each subclass supplies the real work.
 */
package com.meldarix.ecgbox.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;

import java.text.SimpleDateFormat;

@SuppressLint("NewApi")
public class ECGService  extends IntentService{
	/**
	 * Each action string must match exactly what the receiving screen registers; the heart-rhythm
	 * values are upper-case with underscores, while the breath values repeat the constant name.
	 */
	public static final String AddECGHRRecordServiceFromNew = "ADD_ECG_HR_RECORD_SERVICE_FROM_NEW";
	public static final String AddECGHRRecordServiceFromHistory = "ADD_ECG_HR_RECORD_SERVICE_FROM_HISTORY";
	public static final String AddECGHRRecordServiceFromMemo = "ADD_ECG_HR_RECORD_SERVICE_FROM_MEMO";
	public static final String SyncECGHRRecordServiceFromNew = "SYNC_ECG_HR_RECORD_SERVICE_FROM_NEW";	
	public static final String SyncECGHRRecordServiceFromHistory = "SYNC_ECG_HR_RECORD_SERVICE_FROM_HISTORY";

	public static final String UpdateECGHRRecordService = "UPDATE_ECG_HR_RECORD_SERVICE";
	public static final String GetECGHRRecordVersionService = "GET_ECG_HR_RECORD_VERSION_SERVICE";
	public static final String GetECGHRRecordCountByVersionService = "GET_ECG_HR_RECORD_COUNT_BY_VERSION_SERVICE";
	public static final String GetECGHRRecordCountByDateService = "GET_ECG_HR_RECORD_COUNT_BY_DATE_SERVICE";
	public static final String GetECGHRRecordByDateServiceFromHistory = "GET_ECG_HR_RECORD_BY_DATE_SERVICE_FROM_HISTORY";
	public static final String GetECGHRRecordByDateServiceFromChart = "GET_ECG_HR_RECORD_BY_DATE_SERVICE_FROM_CHART";
	
	public static final String AddECGBreathRecordServiceFromBreathNew = "AddECGBreathRecordServiceFromBreathNew";
	public static final String AddECGBreathRecordServiceFromHeartNew = "AddECGBreathRecordServiceFromHeartNew";

	public static final String GetECGBreathRecordCountByDateService = "GetECGBreathRecordCountByDateService";
	public static final String GetECGBreathRecordService = "GetECGBreathRecordService";

	/**
	 * Static and shared by every subclass; it has no zone offset in its pattern and formats in the
	 * device's default time zone and locale.
	 */
	public static SimpleDateFormat FORMAT_ISO8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	
	/**
	 * Created anew with each service instance, so its URL is built from WSServerURL as it stands
	 * at that moment.
	 */
	protected ECGServiceParamete pars = new ECGServiceParamete();
	
	@SuppressLint("NewApi")
	public ECGService() {
		// Names the worker thread that IntentService uses to run onHandleIntent.
		super("ECGService"); 
	}

    @Override  
    public void onCreate() {  
        super.onCreate();  

    }  
	
	/**
	 * Left empty so that a subclass that does not override it simply ignores the intent.
	 */
	protected void onHandleIntent(Intent intent) {  
		
	}  
}
