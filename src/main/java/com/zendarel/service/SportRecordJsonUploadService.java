/*
 * Uploads the pending sport records of the user in userinfo to a SOAP web service as JSON, with
 * one request per calendar day, and broadcasts the outcome. onHandleIntent builds a memo string
 * from the app version, device build data and the first stored band DEVICE_ID, and saves the
 * calling screen in strFromActivity. It then calls uploadData and broadcasts the returned string.
 * uploadData rounds each pending record's time to the end of its hour and saves it back, then
 * re-reads the records and groups records in a row with the same date into JSON arrays. It sends
 * each array through AddRingRecords and writes the returned server ids back through dbHelper when
 * the reply is "0".
 */
package com.zendarel.service;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.entity.SportRecord;
import com.zendarel.utility.MainService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.NewOrEditSportRecord;
import tw.com.lanritro.NewSmartBandRecord;
import tw.com.lanritro.Smart_band_sport_chart;
import tw.com.lanritro.SportCalendar;

public class SportRecordJsonUploadService extends MainService {
	private static String TAG = SportRecordJsonUploadService.class.getSimpleName();
	/**
	 * Set by onHandleIntent before it calls uploadData, which reads it to choose between sending
	 * only the first day and sending every day, so uploadData must not run before this field is
	 * assigned.
	 */
	private String strFromActivity;
	public Handler mHandler;

	@Override
	public void onCreate() {    	
	    super.onCreate();
	    
	    mHandler = new Handler();
	}

	/**
	 * Needs the FromActivity extra, because equals is called on it directly. SportType and
	 * AutoMeasure are passed on, but uploadData replaces both with values from the first pending
	 * record whenever any record exists.
	 */
	@Override
	protected void onHandleIntent(Intent workIntent) {
		String strResult = "";
		PackageManager manager = this.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}         
		// If the package lookup failed, info stays null and the version part of the memo is empty.
		String appVersion = (info != null) ? info.versionName : ""; 
		String deviceID = "";
		
	    // Only the first row of DEVICE_LIST is used. Any query error is swallowed, so deviceID
	    // stays empty and the upload still goes ahead.
	    SQLiteDatabase BTDatabase = openOrCreateDatabase("bt_device.db", MODE_PRIVATE, null);
	    try{
	    	Cursor cursor = BTDatabase.rawQuery("SELECT * FROM " + "DEVICE_LIST", null);

	    	if ((cursor != null) && (cursor.getCount() > 0)){
	    		cursor.moveToFirst();
	    		// 取得錶的 DEVICE ID
	    		deviceID = cursor.getString(cursor.getColumnIndex("DEVICE_ID"));
	    	}
	    	cursor.close();
	    } catch (Exception e)
	    {

	    }
	    BTDatabase.close();		
		
		par = (SoHappyParameter)par;
		// The memo string looks like "draveria_<versionName> <brand> <model> <sdk> <deviceID>",
		// and the server keeps it for support.
		String strDeviceInfo = "draveria" + "_" + appVersion + " " + Build.BRAND + " " + Build.MODEL + " " + Build.VERSION.SDK_INT + " " + deviceID;
		
		strFromActivity = workIntent.getStringExtra("FromActivity"); 
		String strSportType = workIntent.getStringExtra("SportType"); 
		String strAutoMeasure = workIntent.getStringExtra("AutoMeasure"); 
		
		Intent intentBroadcast = new Intent();
		// Class.toString() gives "class " followed by the qualified name, so the extra must hold
		// exactly that form. All four screens get the same action, and any other value leaves the
		// broadcast with no action.
		if(strFromActivity.equals(NewOrEditSportRecord.class.toString()))
			intentBroadcast.setAction("draveria" +"_UPLOAD_JSON_SPORT_RECORD_SERVICE");
		else if(strFromActivity.equals(SportCalendar.class.toString()))
			intentBroadcast.setAction("draveria" +"_UPLOAD_JSON_SPORT_RECORD_SERVICE");
		else if(strFromActivity.equals(NewSmartBandRecord.class.toString()))
			intentBroadcast.setAction("draveria" +"_UPLOAD_JSON_SPORT_RECORD_SERVICE");
		else if(strFromActivity.equals(Smart_band_sport_chart.class.toString()))
			intentBroadcast.setAction("draveria" +"_UPLOAD_JSON_SPORT_RECORD_SERVICE");
		
		intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);  
		// The call blocks until every request has finished or failed, and its string goes out
		// under the "result" extra: "" when nothing was pending, the server's last
		// AddRingRecordsResult, or "1" after any exception.
		strResult = uploadData(strDeviceInfo, strSportType, strAutoMeasure);
		intentBroadcast.putExtra("result", strResult);
		sendBroadcast(intentBroadcast);
	}	
	
	/**
	 * The sportType and autoMeasure sent to the server come from the first pending record, not
	 * from the arguments, unless no records are pending. In that case nothing is sent and "" is
	 * returned.
	 */
	public String uploadData(String pDeviceInfo, String pSportType, String myAutoMeasure){
		String strResult = "";

		try{
/*************************** 改成一天一天上傳 ***************************/
			SportRecord[] sportRecords = dbHelper.getNotUploadSportRecordByUserName(userinfo.getUserName(), null, "Y");
			
			// 先把 SportRecord 的日期取整數處理
			for(int ii = 0; ii < sportRecords.length; ii++){
				// This first pass rewrites each pending record in the database before any upload,
				// so it happens even when the network later fails.
				SportRecord sportRecord = sportRecords[ii];
				String strRecordTime = sportRecord.getRecordTime(); 
				Log.d(TAG, "SportRecord Id=" + sportRecord.getSportRecordId() + " Time=" + strRecordTime + " Steps=" + sportRecord.getfootsteps());
				
				// The time is cut at its first colon and padded to the end of that hour, so
				// "yyyy/MM/dd 14:23:10" becomes "yyyy/MM/dd 14:59:59" and all samples within an
				// hour share one timestamp.
				String[] strRecordTimes = strRecordTime.split(":");
				strRecordTime = strRecordTimes[0] + ":59:59";
				sportRecord.setRecordTime(strRecordTime);
				
				String insertResult = dbHelper.addOrUpdateSportRecord(sportRecord); // 本來有資料的要回復原來的 ID
				// A result other than "0" or this record's own id makes the code delete this
				// record as well, going by the returned id alone.
				if(!insertResult.equals("0") && !insertResult.equals(String.valueOf(sportRecord.getSportRecordId()))){
					dbHelper.deleteSportRecord(sportRecord);
					Log.d(TAG, "deleteSportRecord Id=" + sportRecord.getSportRecordId() + " Steps=" + sportRecord.getfootsteps());
				}
			}
			
			// The records are re-read so the second pass sees the table after the rounding,
			// updates and deletes above.
			sportRecords = dbHelper.getNotUploadSportRecordByUserName(userinfo.getUserName(), null, "Y");
			
			// Holds the date part (the text before the first space) of the previous record. While
			// it is empty, the loop is still on the first record.
			String strLastRecordTime = "";
			ArrayList<SportRecord> sportRecordList = new ArrayList<SportRecord>();
			JSONArray jsonArray = new JSONArray();
			for(int jj = 0; jj < sportRecords.length; jj++){
				SportRecord sportRecord = sportRecords[jj];
				if(strLastRecordTime.equals("")){
					pSportType = sportRecord.getSportType();
					myAutoMeasure = sportRecord.getautomeasure();
					
					JSONObject jsonObject = new JSONObject();					
					try {
						// The server receives dashes in the date. Numbers are sent as strings,
						// except distance, which is put as the value the getter returns.
						jsonObject.put("recordTime", sportRecord.getRecordTime().replace("/", "-"));
						jsonObject.put("footSteps", String.valueOf(sportRecord.getfootsteps()));
						jsonObject.put("sportMinutes", String.valueOf(sportRecord.getRunMinutes()));
						jsonObject.put("distance", sportRecord.getdistance());
						// The cast truncates the calorie value toward zero, so 12.9 is sent as
						// "12".
						jsonObject.put("calorie", String.valueOf((int)sportRecord.getCalorie()));
						jsonArray.put(jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}					
				}
				else{
					String[] tempSportRecordTimes = sportRecord.getRecordTime().split(" ");
					// Records are grouped only while they come in a row with the same date, so the
					// query's order matters. For dates A, A, B, A the result is three groups: [A,
					// A], [B], [A].
					if(tempSportRecordTimes[0].equals(strLastRecordTime)){
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("recordTime", sportRecord.getRecordTime().replace("/", "-"));
							jsonObject.put("footSteps", String.valueOf(sportRecord.getfootsteps()));
							jsonObject.put("sportMinutes", String.valueOf(sportRecord.getRunMinutes()));
							jsonObject.put("distance", sportRecord.getdistance());
							jsonObject.put("calorie", String.valueOf((int)sportRecord.getCalorie()));
							jsonArray.put(jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					else{
						Log.d(TAG, "jsonArray=" + jsonArray.toString());
						String strSportRecord = jsonArray.toString();
						// The day's JSON text goes into a SportRecord built with the shared sport
						// type and autoMeasure, and is read back later through getTextRemark().
						SportRecord trySportRecord = new SportRecord(pSportType, strSportRecord, myAutoMeasure);
						sportRecordList.add(trySportRecord);
						
						// A new array is started with the record that opened the new date, so that
						// record is not lost at the boundary.
						jsonArray = new JSONArray();
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("recordTime", sportRecord.getRecordTime().replace("/", "-"));
							jsonObject.put("footSteps", String.valueOf(sportRecord.getfootsteps()));
							jsonObject.put("sportMinutes", String.valueOf(sportRecord.getRunMinutes()));
							jsonObject.put("distance", sportRecord.getdistance());
							jsonObject.put("calorie", String.valueOf((int)sportRecord.getCalorie()));
							jsonArray.put(jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}					
					}
				}
				strLastRecordTime = sportRecord.getRecordTime().split(" ")[0];
			}
			
			Log.d(TAG, "jsonArray=" + jsonArray.toString());
			
			// 最後一筆也要加進去
			if(!jsonArray.toString().equals("[]")){
				// The loop only closes a group when the date changes, so the last day's array is
				// added here. An empty pending list leaves it as "[]" and adds nothing.
				String strSportRecord = jsonArray.toString();
				SportRecord trySportRecord = new SportRecord(pSportType, strSportRecord, myAutoMeasure);
				sportRecordList.add(trySportRecord);
			}
			Log.d(TAG, "sptList length="+sportRecordList.size());
			
/*********************************** 智慧手環介面：只上傳第一天 ***********************************/
			if(strFromActivity.equals(NewSmartBandRecord.class.toString())){
				// Only the first grouped day is sent from the smart band screen. The other days
				// stay pending for a later run.
				if(sportRecordList.size() > 0){
					SportRecord mySportRecord = sportRecordList.get(0);
					String strJsonString = mySportRecord.getTextRemark();
					
					String NAMESPACE = "http://tempuri.org/";
					String METHOD_NAME = "AddRingRecords";
					String URL = "https://cloud.fitness-service.example/WebService/Sport.asmx";
					String SOAP_ACTION = "http://tempuri.org/AddRingRecords";
		
					// The request fields are id, password, sportType, recordData (the day's JSON),
					// memo and autoMeasure, and both branches build them the same way.
					SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
					PropertyInfo pi;
					
					pi = new PropertyInfo();
					pi.setName("id"); // 配戴者身分証號
					pi.setValue(userinfo.getUserName());		    	
					request.addProperty(pi);
					
					pi = new PropertyInfo();
					pi.setName("password"); // 配戴者密碼
					pi.setValue(userinfo.getUserPwd());		    	
					request.addProperty(pi);
					
					pi = new PropertyInfo();
					pi.setName("sportType"); // SportRecord Type
					pi.setValue(pSportType);		    	
					request.addProperty(pi);
					
					pi = new PropertyInfo();
					pi.setName("recordData"); // Json string
					pi.setValue(strJsonString);
					request.addProperty(pi);
					
					pi = new PropertyInfo();
					pi.setName("memo"); // 記錄手機的作業系統版本、手機機型、應用程式版本，給客服參考用
					pi.setValue(pDeviceInfo);
					request.addProperty(pi);				

					pi = new PropertyInfo();
					pi.setName("autoMeasure"); // 是否是自動測量
					pi.setValue(myAutoMeasure);
					request.addProperty(pi);				
					
			        SoapSerializationEnvelope envelope =
			            					new SoapSerializationEnvelope(SoapEnvelope.VER11);
			            
			        envelope.bodyOut = request;
			        // With dotNet set, ksoap2 writes the request in the form expected by .NET ASMX
			        // services.
			        envelope.dotNet = true;
			        envelope.setOutputSoapObject(request);
			    	// Registers ksoap2's date marshaller with the envelope so that date values can
			    	// be serialized.
			    	new MarshalDate().register(envelope); 
							
			    	HttpTransportGolden androidHttpTransport = 
				              new HttpTransportGolden(URL);
			    	androidHttpTransport.debug = false;
			    	androidHttpTransport.call(SOAP_ACTION, envelope);		        	
			        SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			        
			        // A missing result property or a reply body that is not a SoapObject throws,
			        // and the outer catch turns that into "1".
			        String strAddMsg = resultsRequestSOAP.getProperty("AddRingRecordsResult").toString();
		        	strResult = strAddMsg;
		        	if(strResult.equals("0")){
						// 上傳成功後，記錄伺服器回傳的 ID
		        		String strJson = resultsRequestSOAP.getProperty("storedRecords").toString();
			            // storedRecords must parse to a JSON array, since any other value fails
			            // the cast and ends in the catch.
			            JSONArray jsonArray2 = (JSONArray) new JSONTokener(strJson).nextValue();

			            for (int ii = 0; ii < jsonArray2.length(); ii++) {
			                JSONObject jsonObject2 = jsonArray2.getJSONObject(ii);
	
			                // The server time is turned back into the local form by swapping "-"
			                // for "/" and "T" for a space, so "yyyy-MM-ddT14:59:59" matches the
			                // stored "yyyy/MM/dd 14:59:59" when serverId is saved.
			                dbHelper.updateJsonSportRecord(
			                		jsonObject2.getString("recordTime").replace("-", "/").replace("T", " "), 
			                		jsonObject2.getString("serverId"), "0");
			            }
		        	}
				}
			}
			else{
				// Each day is a separate call, and strResult keeps only the latest reply. If a
				// later day throws, the method returns "1" even though earlier days have already
				// had their server ids saved.
				for(int ii = 0; ii < sportRecordList.size(); ii++){
					String strJsonString = sportRecordList.get(ii).getTextRemark();
					
					String NAMESPACE = "http://tempuri.org/";
					String METHOD_NAME = "AddRingRecords";
					String URL = "https://cloud.fitness-service.example/WebService/Sport.asmx";
					String SOAP_ACTION = "http://tempuri.org/AddRingRecords";
		
					SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
					PropertyInfo pi;
					
					pi = new PropertyInfo();
					pi.setName("id"); // 配戴者身分証號
					pi.setValue(userinfo.getUserName());		    	
					request.addProperty(pi);
					
					pi = new PropertyInfo();
					pi.setName("password"); // 配戴者密碼
					pi.setValue(userinfo.getUserPwd());		    	
					request.addProperty(pi);
					
					pi = new PropertyInfo();
					pi.setName("sportType"); // SportRecord Type
					pi.setValue(pSportType);		    	
					request.addProperty(pi);
					
					pi = new PropertyInfo();
					pi.setName("recordData"); // Json string
					pi.setValue(strJsonString);
					request.addProperty(pi);
					
					pi = new PropertyInfo();
					pi.setName("memo"); // 記錄手機的作業系統版本、手機機型、應用程式版本，給客服參考用
					pi.setValue(pDeviceInfo);
					request.addProperty(pi);				

					pi = new PropertyInfo();
					pi.setName("autoMeasure"); // 是否是自動測量
					pi.setValue(myAutoMeasure);
					request.addProperty(pi);				
					
			        SoapSerializationEnvelope envelope =
			            					new SoapSerializationEnvelope(SoapEnvelope.VER11);
			            
			        envelope.bodyOut = request;
			        envelope.dotNet = true;
			        envelope.setOutputSoapObject(request);
			    	new MarshalDate().register(envelope); 
							
			    	HttpTransportGolden androidHttpTransport = 
				              new HttpTransportGolden(URL);
			    	androidHttpTransport.debug = false;
			    	androidHttpTransport.call(SOAP_ACTION, envelope);		        	
			        SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			        
			        String strAddMsg = resultsRequestSOAP.getProperty("AddRingRecordsResult").toString();
		        	strResult = strAddMsg;
		        	// Only a reply of "0" stores server ids, and any other reply is passed to the
		        	// caller unchanged.
		        	if(strResult.equals("0")){
						// 上傳成功後，記錄伺服器回傳的 ID
		        		String strJson = resultsRequestSOAP.getProperty("storedRecords").toString();
			            JSONArray jsonArray2 = (JSONArray) new JSONTokener(strJson).nextValue();

			            for (int j = 0; j < jsonArray2.length(); j++) {
			                JSONObject jsonObject2 = jsonArray2.getJSONObject(j);
	
			                dbHelper.updateJsonSportRecord(
			                		jsonObject2.getString("recordTime").replace("-", "/").replace("T", " "), 
			                		jsonObject2.getString("serverId"), "0");
			            }
		        	}
				}
				
			}
		}catch(Exception e){
			// 連不上網路也會發生 Exception 所以不要 show 出訊息出來
			strResult = "1"; //無法連接至伺服器，請稍後重試
		}
		
		// "1" is also returned when the network cannot be reached, because that exception is
		// caught in the same block.
		return strResult;
	}
}
