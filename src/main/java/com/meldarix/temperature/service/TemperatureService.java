/*
 * Shared base for the temperature web-service workers: an IntentService whose subclasses override
 * onHandleIntent and read endpoint names from pars. The string constants name the service
 * variants, and FORMAT_ISO8601 gives the pattern the SOAP date strings follow.
 */
package com.meldarix.temperature.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;

import java.text.SimpleDateFormat;

@SuppressLint("NewApi")
public class TemperatureService extends IntentService
{
	public static final String GetTemperatureRecordByDateServiceFromList = "GetTemperatureRecordByDateServiceFromList";
	public static final String GetTemperatureRecordByDateServiceFromChart = "GetTemperatureRecordByDateServiceFromChart";
	public static final String GetTemperatureRecordCountByDateService = "GetTemperatureRecordCountByDateService";
	public static final String GetTemperatureRecordCountByVersionService = "GetTemperatureRecordCountByVersionService";
	public static final String GetTemperatureRecordVersionService = "GetTemperatureRecordVersionService";
	public static final String AddTemperatureRecordServiceFromNew = "AddTemperaturehRecordServiceFromNew";
	public static final String UpdateTemperatureRecordService = "UpdateTemperatureRecordService";
	public static final String SyncTemperatureRecordServiceFromList = "SyncTemperatureRecordServiceFromList";

	public static SimpleDateFormat FORMAT_ISO8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	/**
	 * Each service instance builds its own parameter object, so TEMPERATURE_URL is fixed from
	 * WSServerURL at that moment.
	 */
	protected TemperatureServiceParamete pars = new TemperatureServiceParamete();
	
	@SuppressLint("NewApi")
	public TemperatureService()
	{
		// Names the worker thread. IntentService runs intents on it one at a time, so subclasses
		// can block on network calls.
		super("TemperatureService");
	}
	

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{

	}


}
