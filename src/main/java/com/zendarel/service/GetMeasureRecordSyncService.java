/*
 * Syncs the signed-in user's weight measurement records from a SOAP web service into the local
 * database and broadcasts the outcome. onHandleIntent calls getResult, which sends the stored user
 * name, password and last known server version, then reads a status code and a JSON text of record
 * groups. On status "0" each downloaded record is normalised field by field and either added or
 * updated locally, matched by its server ID. The newest version seen is kept in a field that
 * onHandleIntent reads after getResult returns, so the two share state through that field.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.entity.WeightRecord;
import com.zendarel.utility.MainService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetMeasureRecordSyncService extends MainService {
	public Handler mHandler;
	private final String TAG="GetMeasureRecordSyncService";
	/**
	 * Holds the Maxversion of the last group processed; unchanged when the response has no groups,
	 * and set to "" after any exception.
	 */
	private String jsonVersion;

    @Override
	public void onCreate() {
		super.onCreate();

	}


	@Override
	protected void onHandleIntent(Intent arg0) {
		Intent intent=new Intent();
		intent.setAction("draveria_GET_MEASURE_RECORD_SYNC_SERVICE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// getResult runs while this extra is built, before the next line reads jsonVersion;
		// swapping the two lines would broadcast the version from before this sync.
		intent.putExtra("result", getResult());//回傳同步的數值
		intent.putExtra("version", jsonVersion);//回傳版本
		sendBroadcast(intent);
		
	}

	/**
	 * Returns the server's status code as text: "0" after the local writes, "1" or "3" only
	 * logged, any other code returned untouched; any exception thrown here gives "3".
	 */
	public String getResult() {
		String strResult="";
		try{
			
			//Soap傳遞字串使用參數
			final String NAMESPACE ="http://tempuri.org/" ;
			final String URL = "https://cloud.service.example/WebService/HistoryRecord.asmx";
			final String SOAP_ACTION = "http://tempuri.org/SyncMRecord";
			final String METHOD_NAME = "SyncMRecord";
			SoapObject request;
			SoapSerializationEnvelope envelope;
			HttpTransportGolden ht;
			
			//SOAP呼叫種類
			request = new SoapObject(NAMESPACE, METHOD_NAME);
			
			//userAccount 參數
			PropertyInfo fuserAccountmem = new PropertyInfo();
			fuserAccountmem.setName("userAccount");
			fuserAccountmem.setValue(userinfo.getUserName()); 
			request.addProperty(fuserAccountmem);

			//password 參數
			PropertyInfo fpasswordmem = new PropertyInfo();
			fpasswordmem.setName("password");
			fpasswordmem.setValue(userinfo.getUserPwd()); 
			request.addProperty(fpasswordmem);
			
			//本地的雲端同步版號
			PropertyInfo fversion = new PropertyInfo();
			fversion.setName("version");  
			// Passes the locally stored last server sync version as the "version" parameter.
			fversion.setValue(dbHelper.getMeasureLastServerVersion());
			request.addProperty(fversion);

			//建立SOAP信封
			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			// ksoap2's dotNet mode, used for the ASMX-style endpoint this request targets.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			// Registers date marshalling so the envelope can serialise java.util.Date values.
			new MarshalDate().register(envelope);  
			
			//指定WebService的網址
			ht = new HttpTransportGolden(URL);
			ht.debug =  false;
			ht.call(SOAP_ACTION, envelope);
			
			// If the server answers with a SOAP fault, bodyIn is not a SoapObject and this cast
			// throws, which ends in the catch with "3".
			SoapObject resultRequestSOAP = (SoapObject) envelope.bodyIn;
			
			//result為字串寫法
			strResult=resultRequestSOAP.getProperty(METHOD_NAME+"Result").toString();
			String jsonSyncM=resultRequestSOAP.getProperty("jsonSyncM").toString();
			
			Log.i(TAG, "result = " + strResult);
			Log.i(TAG, "jsonSyncM = " + jsonSyncM);
			
			if(strResult.equals("0")){//使用者登入成功
				
				WeightRecord[] data;
				// Read once before the loop, so only records that existed before this call are
				// matched; records added during this call are not in this array.
				data = dbHelper.getWeightRecordArrayByUserName(userinfo.getUserName(),true);
				
				// Each entry carries a "Maxversion" string and a "jsonWeight" array of measurement
				// objects.
				JSONArray jsonResultArray = new JSONArray(jsonSyncM);
	        	for (int i = 0; i < jsonResultArray.length(); i++){

	        		// Overwritten for every group, so the last group wins: groups with versions 5
	        		// then 7 leave "7".
	        		jsonVersion = jsonResultArray.getJSONObject(i).getString("Maxversion");//取回同步跟新的最新版本
	        		Log.d(TAG, "jsonVersion: " + jsonVersion);
	        		
	        		String userName = userinfo.getUserName();
					
	        		//創建json物件 jsonWeightArray
					JSONArray jsonWeightArray;
					
					
					// getString on an array value yields its JSON text, so an empty array reads
					// "[]" and the group is skipped.
					if(!jsonResultArray.getJSONObject(i).getString("jsonWeight").equals("[]")){//避免有空陣列的記錄導致app崩潰
						jsonWeightArray = jsonResultArray.getJSONObject(i).getJSONArray("jsonWeight");
		        		Log.i(TAG, "jsonWeightArray length: " + jsonWeightArray.length());
		        		  
			        	for (int i2 = 0; i2 < jsonWeightArray.length(); i2++){
					
				  			JSONObject jsonObject = jsonWeightArray.getJSONObject(i2);		
				  			
				  			String date,weight,bodyFat,waist,buttocks,bone,muscle,water,serverID,dataFrom,autoMeasure,imgA,bmr,visceralFat,status,lastupdate;
				  			
				  			Log.i(TAG, "jsonWeight: " +jsonObject.toString());
				  			
				  			//CreatedDate
							date=jsonObject.getString("CreateDate").replace("-", "/");
							
							//體重
							weight=jsonObject.getString("Weight");
							
							//體脂
							if(jsonObject.getString("BodyFat").equals("")){
								bodyFat="0";
							}else{
								// Values above 1 are taken as percentages already and kept: "23.5"
								// gives 2350 > 100, stored "23.5"; "0.235" gives 23.5, not above
								// 100, so it is scaled to "23.5"; exactly "1" becomes "100.0".
								if(Float.valueOf(jsonObject.getString("BodyFat"))*100f>100f){
									bodyFat=""+String.format("%.1f", Float.valueOf(jsonObject.getString("BodyFat")));}
								else{
									bodyFat=""+String.format("%.1f", Float.valueOf(jsonObject.getString("BodyFat"))*100f);}
								Log.i("GetMeasureRecordSyncService strBodyFat=", bodyFat);
							}
							
							
							//腰圍
							waist=jsonObject.getString("Waistline");
							
							//臀圍
							buttocks=jsonObject.getString("Buttocks");
							
							//骨骼
							if(jsonObject.getString("RateOfBone").equals("")){
								bone="0";
							}else{
								bone=""+String.format("%.1f", Float.valueOf(jsonObject.getString("RateOfBone")));
								Log.i("GetMeasureRecordSyncService strBone=", bone);
							}
							
							//肌肉
							if(jsonObject.getString("SoftLeanMass").equals("")){
								muscle="0";
							}else{
								muscle=""+String.format("%.1f", Float.valueOf(jsonObject.getString("SoftLeanMass")));
								Log.i("GetMeasureRecordSyncService strSoftLeanMass=", muscle);			
							}
							
							
							//飲水率
							if(jsonObject.getString("TotalBodyWater").equals("")){
								water="0";
							}else{
								// Always scaled by 100 with no range check, unlike body fat:
								// "0.55" becomes "55.0".
								water=""+String.format("%.1f", (Float.valueOf(jsonObject.getString("TotalBodyWater")))*100f);//乘100
								Log.i("GetMeasureRecordSyncService strWater=", water);
							}
							
							
							//ServerID
							if(jsonObject.getString("MeasurementId").equals("")){
								serverID="";
							}else{
								serverID=jsonObject.getString("MeasurementId");
								Log.i("GetMeasureRecordSyncService strServerID=", serverID);
							}
							
							// Downloaded records always get an empty source and, below, an empty
							// image field.
							dataFrom="";
							
							//BMR
							if(jsonObject.getString("BMR").equals("")){
								bmr="0";
							}else{
								bmr=jsonObject.getString("BMR");
								Log.i("GetMeasureRecordSyncService strBMR=", bmr);
							}
							
							//VisceralFat
							if(jsonObject.getString("VisceralFat").equals("")){
								visceralFat="0";
							}else{
								visceralFat=""+String.format("%.1f", Float.valueOf(jsonObject.getString("VisceralFat")));
								Log.i("GetMeasureRecordSyncService strVisceralFat=", visceralFat);
							}
							
							//Status
							if(jsonObject.getString("Status").equals("")){
								// Missing status defaults to "A", and a missing autoMeasure below
								// defaults to "N".
								status="A";
							}else{
								status=""+jsonObject.getString("Status");
								Log.i("GetMeasureRecordSyncService strStatus=", status);
							}
							
							//autoMeasure
							if(jsonObject.getString("autoMeasure").equals("")){
								autoMeasure="N";
							}else{
								autoMeasure=jsonObject.getString("autoMeasure");
								Log.i("GetMeasureRecordSyncService strAutomeasure=", autoMeasure);
							}
							//img
							imgA="";
								
							//LastUpdate
							if(jsonObject.getString("LastUpdate").equals("")){
								lastupdate="";
							}else{
								lastupdate=""+jsonObject.getString("LastUpdate");
								Log.i("GetMeasureRecordSyncService strLastUpdate=", lastupdate);
							}
							
							//如果回傳來得serverID存在於本地端,就需要更新
							boolean new_data=true;
							// Built with the downloaded server ID so the same object serves for
							// both the insert and the update.
							WeightRecord localRecord = new WeightRecord(userName, date, weight, bodyFat, waist, buttocks, bone, muscle, water, 0, serverID, dataFrom, bmr, visceralFat, status, autoMeasure, imgA, lastupdate);
							if(data!=null){
			    				// Linear scan that stops at the first local record with an equal
			    				// server ID.
			    				for(int i3=0;i3<data.length;i3++)
								{
			    					if(serverID.equals(data[i3].getServerID())){
			    						new_data=false;
			    						break;
			    					}
								}
							}	
							// Inserts when no local record shares the server ID, otherwise updates
							// the record keyed by it.
							if (new_data)
								dbHelper.addWeightRecord(localRecord);
							else
								dbHelper.updateWeightRecord(localRecord, serverID);

					}//for跑完一組json
				  }//if防呆處理
	        		
	        	}//for跑完全部json
	        
				

			}else if (strResult.equals("1")){
				  Log.i(TAG, "使用者認證失敗");
			}else if (strResult.equals("3")){
				  Log.i(TAG, "伺服器發生例外");
			}

			
		}catch(Exception e){
			// Records written before the failure stay in the database; only the status and the
			// version are reset below.
			Log.i(TAG, e.toString());
			strResult="3";
			jsonVersion="";
		}				
		return strResult;
	}
	
}
