/*
 * Downloads the signed-in user's weight and body-composition records for the last 90 days from a
 * SOAP web service and merges them into the local SQLite database. onHandleIntent runs
 * downloadData on the worker thread and broadcasts its status string. downloadData reads the
 * user's local records through DatabaseHelper and calls GetWeightRecordV6 with the credentials
 * from the inherited userinfo and the date range. It then normalizes each JSON record and inserts
 * or updates it, matching on the server ID.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.WeightRecord;
import com.zendarel.utility.MainService;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class DownLoadWeightRecordService extends MainService{
	/**
	 * Created in onCreate, which runs on the main thread, so Runnables posted to it (such as
	 * DisplayToast) run on the main looper rather than the worker thread.
	 */
	public Handler mHandler;
	/**
	 * Raw JSON text of the last response, parsed right after it is read in downloadData.
	 */
	private String jsonWeight;
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// The "result" extra is "0" on success, "1" or "3" when the server returns those codes,
		// and "" for any other code or an exception before the code is read.
		Intent i = new Intent();
		i.setAction("draveria_DOWN_LOAD_WEIGHT_RECORD_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		String result = downloadData();
		i.putExtra("result",result);
		sendBroadcast(i);	
	}
	/**
	 * Blocking network and database call; it must run off the main thread, as it does from
	 * onHandleIntent. It returns the status string described above and writes records as a side
	 * effect.
	 */
	public String downloadData(){
		Log.i("WeightRecordDownloadService","enter WeightRecordDownloadService");
		String strResult = "";
		DatabaseHelper dh = new DatabaseHelper(this);
		String strId = "";
		final String strGetMethodName = "GetWeightRecordV6";
		// No time zone is set, so both bounds are device-local times sent without an offset.
		SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Calendar cal = Calendar.getInstance();
		// endDate must be formatted before cal is moved back, because add() mutates the same
		// Calendar in place.
		String endDate = simple.format(cal.getTime());
		cal.add(Calendar.DATE, -90);
		String startDate = simple.format(cal.getTime());
		Log.d("DownLoadWeightRecordService","startDate: " + startDate + ", " +
											"endDate: " + endDate);
		try {

			// Builds a comma-joined list of local server IDs, e.g. IDs 12, 15 and 20 give
			// "12,15,20"; the list is only written to the log.
			WeightRecord data[] = dh.getWeightRecordArrayByUserName(userinfo.getUserName(), true);
			if (data != null){
				for (int i = 0; i < data.length; i++) {
						strId = strId + data[i].getServerID();
						
						if (i != data.length - 1){
							strId = strId + ",";
						}
				}
				
				Log.i("DownLoadWeightRecordService:",strId);
			}
		}catch (Exception e) {
			String err = e.toString();
			Log.i("DownLoadWeightRecordService",err);
		}
		try{
			// This snapshot of local records decides insert versus update below; if it is null,
			// every downloaded record is treated as new.
			WeightRecord data[] = dh.getWeightRecordArrayByUserName(userinfo.getUserName(), true);
			SoapObject request = new SoapObject("http://tempuri.org/", strGetMethodName);
			PropertyInfo propertyInfo = new PropertyInfo();
			propertyInfo.setName("userAccount");
			propertyInfo.setValue(userinfo.getUserName());
			request.addProperty(propertyInfo);
			
			propertyInfo = new PropertyInfo();
			propertyInfo.setName("password");
			propertyInfo.setValue(userinfo.getUserPwd());
			request.addProperty(propertyInfo);
			
			propertyInfo = new PropertyInfo();
			propertyInfo = new PropertyInfo();
			propertyInfo.setName("StartDate");
			propertyInfo.setValue(startDate);
			request.addProperty(propertyInfo);
			
			propertyInfo = new PropertyInfo();
			propertyInfo.setName("EndDate");
			propertyInfo.setValue(endDate);
			request.addProperty(propertyInfo);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			// dotNet makes ksoap2 encode parameters the way ASP.NET ASMX services expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			MarshalDate md = new MarshalDate();
			md.register(envelope);
			
			HttpTransportGolden tranport= new HttpTransportGolden("https://api.fitness-cloud.example/WebService/HistoryRecord.asmx");
			tranport.debug = false;
			tranport.call("http://tempuri.org/GetWeightRecordV6", envelope);
			// If the body is not a SoapObject, the cast throws and control jumps to the outer
			// catch with strResult still "".
			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			// A non-numeric result code throws NumberFormatException, which also ends in the outer
			// catch with "".
			int result = Integer.valueOf(resultsRequestSOAP.getProperty(
					strGetMethodName + "Result").toString());
			jsonWeight = resultsRequestSOAP.getProperty("jsonWeight").toString();
			Log.i("DownLoadWeightRecordService", "result =" + result);
			Log.i("DownLoadWeightRecordService", "jsonWeight=" + jsonWeight);
			if (result == 0) {
				// The status is set to "0" before parsing, so if a later record fails to parse,
				// "0" is still returned and only the earlier records are stored.
				strResult = "0";
				JSONArray jsonarray = null;
				jsonarray = new JSONArray(jsonWeight);
				String strUserName = userinfo.getUserName();
				String strDate = "";
				String strWeight = "";
				String strBodyFat = "";
				String strWaistLine = "";
				String strButtock = "";
				// Every downloaded record is stored with update flag 0.
				int iUpdateFlag = 0;
				for (int i = 0; i < jsonarray.length(); i++) {
					strDate = jsonarray.getJSONObject(i).getString("CreateDate");					
					strWeight = jsonarray.getJSONObject(i).getString("Weight");
					// Empty BodyFat becomes "0". A value above 1 is taken as already a percentage
					// and only rounded; a smaller one is treated as a fraction and scaled, so
					// "0.235" and "23.5" both give "23.5".
					if (jsonarray.getJSONObject(i).getString("BodyFat").equals(""))
					{
						strBodyFat = "0";
					}else{
						if (Float.valueOf(jsonarray.getJSONObject(i).getString("BodyFat")) * 100.0f > 100)
							strBodyFat = "" + String.format("%.1f", Float.valueOf(jsonarray.getJSONObject(i).getString("BodyFat")));
						else
							strBodyFat = "" +  String.format("%.1f", Float.valueOf(jsonarray.getJSONObject(i).getString("BodyFat"))
									* 100.0f); 
						Log.i("DownLoadWeightRecordService strBodyFat=",strBodyFat);
					}
					strWaistLine = jsonarray.getJSONObject(i).getString("Waistline");
					strButtock = jsonarray.getJSONObject(i).getString("Buttocks");
					String strBone = "";
					String strMuscel = "";
					String strWater = "";
					String strServerID = "";
					String strBMR = "";
					String strVisceralFatLevel = "";
					String strStatus = "";
					String strAutoMeasure = "";
					String strLastUpdate = "";
					
					// Only dashes are replaced, so a value shaped like yyyy-MM-ddTHH:mm:ss becomes
					// yyyy/MM/ddTHH:mm:ss and keeps its time part.
					strDate = strDate.replace("-", "/");
					// RateOfBone, SoftLeanMass and VisceralFat are rounded to one decimal without
					// scaling; an empty value becomes "0".
					if (jsonarray.getJSONObject(i).getString("RateOfBone").equals(""))
					{
						strBone = "0";
					}else{
						strBone = strBone + String.format("%.1f", Float.valueOf(jsonarray.getJSONObject(i).getString("RateOfBone")));
						Log.i("DownLoadWeightRecordService strBone=",strBone);
					}
					
					if (jsonarray.getJSONObject(i).getString("SoftLeanMass").equals(""))
					{
						strMuscel = "0";
					}else{
						strMuscel = strMuscel + String.format("%.1f", Float.valueOf(jsonarray.getJSONObject(i).getString("SoftLeanMass")));
						Log.i("DownLoadWeightRecordService strMuscel=",strMuscel);
					}
					
					
					if (jsonarray.getJSONObject(i).getString("TotalBodyWater").equals(""))
					{
						strWater = "0";
					}else{
						// TotalBodyWater is always multiplied by 100, unlike BodyFat, so "0.55"
						// becomes "55.0".
						strWater = strWater + String.format("%.1f", Float.valueOf(jsonarray.getJSONObject(i).getString("TotalBodyWater")) * 100.0f);
						Log.i("DownLoadWeightRecordService strWater=",strWater);
					}
					
					// An empty MeasurementId stays empty, so it matches a local record only if
					// that record's server ID is also the empty string.
					if (jsonarray.getJSONObject(i).getString("MeasurementId").equals(""))
					{
						strServerID = "";
					}else{
						
						strServerID = jsonarray.getJSONObject(i).getString("MeasurementId");
						Log.i("DownLoadWeightRecordService strServerID=",strServerID);
					}
					
					if (jsonarray.getJSONObject(i).getString("BMR").equals(""))
					{
						strBMR = "0";
					}else{
						strBMR = jsonarray.getJSONObject(i).getString("BMR");
						Log.i("DownLoadWeightRecordService strBMR=",strBMR);
					}
					
					if (jsonarray.getJSONObject(i).getString("VisceralFat").equals(""))
					{
						strVisceralFatLevel = "0";
					}else{
						strVisceralFatLevel = strVisceralFatLevel + String.format("%.1f", Float.valueOf(jsonarray.getJSONObject(i).getString("VisceralFat")));
						Log.i("DownLoadWeightRecordService strVisceralFat=",strVisceralFatLevel);
					}
					
					
					if (jsonarray.getJSONObject(i).getString("Status").equals(""))
					{
						// The defaults for empty values are Status "A", autoMeasure "N" and
						// LastUpdate "".
						strStatus = "A";
					}else{
						strStatus = strStatus + jsonarray.getJSONObject(i).getString("Status");
						Log.i("DownLoadWeightRecordService strStatus=",strStatus);
					}
					
					
					if (jsonarray.getJSONObject(i).getString("autoMeasure").equals(""))
					{
						strAutoMeasure = "N";
					}else{
						strAutoMeasure = strAutoMeasure + jsonarray.getJSONObject(i).getString("autoMeasure");
						Log.i("DownLoadWeightRecordService strAutoMeasure=",strAutoMeasure);
					}
					
					if (jsonarray.getJSONObject(i).getString("LastUpdate").equals(""))
					{
						strLastUpdate = "";
					}else{
						strLastUpdate = strLastUpdate + jsonarray.getJSONObject(i).getString("LastUpdate");
						Log.i("DownLoadWeightRecordService strLastUpdate=",strLastUpdate);
					}
					
					//純粹為了決定是否要insert or update
					boolean new_data = true;
					// The arguments are positional, so their order must match the WeightRecord
					// constructor exactly.
					WeightRecord weightData = new WeightRecord(strUserName,strDate, strWeight, 
							strBodyFat, strWaistLine, strButtock,strBone,strMuscel,
							strWater,iUpdateFlag,strServerID,"",strBMR,strVisceralFatLevel,
							strStatus,strAutoMeasure,"",strLastUpdate);	
					// This is a linear scan of the snapshot taken before the loop. Records
					// inserted during this loop are not in it, so two entries with the same
					// MeasurementId in one response are both inserted.
					if (data != null){
						for (int k = 0; k < data.length; k++) {
							if (strServerID.equals(data[k].getServerID())){
								new_data = false;
								break;
							}
						}
					}
					if (new_data){
						dh.addWeightRecord(weightData);
					}else{
						dh.updateWeightRecord(weightData, strServerID);
					}
				}
			} else if (result == 1) {
				Log.i("DownLoadWeightRecordService", "使用者認證失敗");
				strResult = "1";
			} else if(result == 3) {
				strResult = "3";
				Log.i("DownLoadWeightRecordService", "伺服器發生例外");
			}
		}catch(Exception ex){
			Log.i("DownLoadWeightRecordService", ex.toString());
		}
		return strResult;
	}
	
	/**
	 * Shows a short toast with the service as the Context; it has to run on a thread with a
	 * Looper, for example by posting it to mHandler.
	 */
	private class DisplayToast implements Runnable{
		String mText;
		public DisplayToast(String text){
			mText = text;
		}
		@Override
		public void run() {
			Toast.makeText(DownLoadWeightRecordService.this, mText, Toast.LENGTH_SHORT).show();
		}
	}
}
