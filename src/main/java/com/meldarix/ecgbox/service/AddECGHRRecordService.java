/*
 * Uploads pending heart-rhythm records to the web service, choosing per record between adding a
 * new server row and updating an existing one. onHandleIntent maps the calling screen name to one
 * of three broadcast actions, runs uploadData on the worker thread and broadcasts its result
 * string. A record whose server id still equals ECGHRRecordDataEntity.DEFAULT_SERVER_ID goes
 * through AddECGHRRecord and takes the id the server returns; any other record goes through
 * UpdateECGHRRecord with its known id. The same comparison is repeated at each step that differs
 * between the two paths, so method name, MacAddress, ECGHRId, SOAP action and reply parsing must
 * change together. Successful records are written back through HeartRhythmNewActivity's database
 * helper whatever screen started the service.
 */
package com.meldarix.ecgbox.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.meldarix.ecgbox.ECGBox;
import com.meldarix.ecgbox.database.ECGHRRecordDataEntity;
import com.meldarix.ecgbox.database.ECGHRRecordDataSource;
import com.meldarix.ecgbox.ui.HeartRhythmNewActivity;
import com.meldarix.ecgbox.utility.ECG_HttpTransportGolden;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

@SuppressLint("NewApi")
public class AddECGHRRecordService  extends ECGService{
	/**
	 * Created in onCreate on the main thread, so it posts to the main looper rather than the
	 * worker thread.
	 */
	public Handler mHandler;
	
    private static final String TAG = "AddECGHRRecord";
    
    @Override  
    public void onCreate() {  
        super.onCreate();  

        mHandler = new Handler();
    }  
    
	@Override
	protected void onHandleIntent(Intent intent) {
		// Here the caller name only selects the broadcast action; it does not affect where results
		// are stored.
		String fromActivity = intent.getStringExtra("fromActivity");
		
        Intent backIntent = new Intent();
        // A name other than these three leaves the intent without an action, and it is still
        // broadcast.
        if (fromActivity.equals("HeartRhythmNewActivity"))
        	backIntent.setAction(AddECGHRRecordServiceFromNew);
        else if (fromActivity.equals("HeartRhythmHistoryActivity"))
        	backIntent.setAction(AddECGHRRecordServiceFromHistory);
        else if (fromActivity.equals("HeartRhythmNotepadActivity"))
        	backIntent.setAction(AddECGHRRecordServiceFromMemo);

        backIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Runs the whole upload synchronously before the broadcast is sent; the result is the last
        // reply code, "1" on any exception, or empty if nothing was sent.
        backIntent.putExtra("result", uploadData());
        sendBroadcast(backIntent);
	}


    public String uploadData(){
    	String res = "";
    	ECGHRRecordDataEntity entity;
    	String dateStr;
		try{
			ECGHRRecordDataSource ecgDBSource = new ECGHRRecordDataSource(this.getApplicationContext());
    		
			ArrayList<ECGHRRecordDataEntity> entityList = ecgDBSource.getNotUploadECGHRRecord();
    		
    		for (int i = 0; i < entityList.size(); i++){
    			entity = entityList.get(i);
    			// Parsing happens before the update check, so a bad stored time on any record
    			// stops the run with "1".
    			dateStr = FORMAT_ISO8601.format(ECGHRRecordDataEntity.FORMAT.parse(entity.getRecordTime()));
    			Log.d(TAG, "entity.getRecordTime()=" + entity.getRecordTime() + " recordTime=" + dateStr);
    			
    	        //如果不是updated的就直接進行下一個Data
    			if (entity.getUpdate() == 1)
    	        {
    				// The request's element name decides the operation: a record without a server
    				// id is added, one with an id is updated.
    				SoapObject request;
    	
    				//尚未取得server id的紀錄用Add，否則用Update
    	        	if (entity.getServer_id() == ECGHRRecordDataEntity.DEFAULT_SERVER_ID)
    	        	{
    	        		request = new SoapObject(pars.NAMESPACE, pars.ECG_ADD_ECG_HR_RECORE_METHOD);//建立soap物件
    	        	}
    	        	else 
    	        	{
    	        		request = new SoapObject(pars.NAMESPACE, pars.UPDATE_ECG_HR_RECORD_METHOD);//建立soap物件
    	        	}
    				PropertyInfo propUserName = new PropertyInfo();
    				propUserName.setName("id");
    				propUserName.setValue(ECGBox.startup.username);
    				request.addProperty(propUserName);
    		   		
    				PropertyInfo propPassword = new PropertyInfo();
    				propPassword.setName("password");
    				propPassword.setValue(ECGBox.startup.password);
    	    		request.addProperty(propPassword);  

    	    		PropertyInfo propRecordTime = new PropertyInfo();
    	    		propRecordTime.setName("RecordTime");
    	    		propRecordTime.setValue(dateStr);
    	    		request.addProperty(propRecordTime);	    

    	    		PropertyInfo propHeartBeat = new PropertyInfo();
    	    		propHeartBeat.setName("Heartbeat");
    	    		propHeartBeat.setValue(String.valueOf(Integer.valueOf(entity.getHeartbeat())));
    	    		request.addProperty(propHeartBeat); 
    	    		
    	    		PropertyInfo propPressure = new PropertyInfo();
    	    		propPressure.setName("Pressure");
    	    		propPressure.setValue(String.valueOf(entity.getPressure()));
    	    		request.addProperty(propPressure);

    	    		PropertyInfo propVitalityAge = new PropertyInfo();
    	    		propVitalityAge.setName("VitalityAge");
    	    		propVitalityAge.setValue(String.valueOf(entity.getVitalityAge()));
    	    		request.addProperty(propVitalityAge);	    	 
    	    		
    	    		PropertyInfo propEmoIndex = new PropertyInfo();
    	    		propEmoIndex.setName("EmoIndex");
    	    		propEmoIndex.setValue(String.valueOf(entity.getEmoIndex()));
    	    		request.addProperty(propEmoIndex);	   

    	    		PropertyInfo propMACAdress = new PropertyInfo();
    	    		// Only add requests carry MacAddress; update requests leave it out.
    	    		if ((entity.getServer_id() == ECGHRRecordDataEntity.DEFAULT_SERVER_ID))
    	    		{
    	    			propMACAdress.setName("MacAddress");
    	    			propMACAdress.setValue(entity.getMacAddress());
    	    			request.addProperty(propMACAdress);	  
    	    		}
    	    		
    	    		PropertyInfo propMemo = new PropertyInfo();
    	    		propMemo.setName("Memo");
    	    		propMemo.setValue(entity.getMemo());
    	    		request.addProperty(propMemo);	  

    	    		String appVersionName = getPackageManager().getPackageInfo(
    	                    getPackageName(), 0).versionName;
    	    		String appInfo = String.format("%s v%s %s %s", getPackageName(), appVersionName, Build.MODEL, Build.VERSION.SDK_INT);
    	    		PropertyInfo propAppInfo = new PropertyInfo();
    	    		propAppInfo.setName("AppInfo");
    	    		propAppInfo.setValue(appInfo);
    	    		request.addProperty(propAppInfo);	    	   
    	    		
    	    		// Update requests end with ECGHRId, the id the server gave the record earlier;
    	    		// add requests omit it because the server assigns one.
    	    		if (entity.getServer_id() != ECGHRRecordDataEntity.DEFAULT_SERVER_ID)
    	    		{
    	    			PropertyInfo proECGHRId = new PropertyInfo();
    	    			proECGHRId.setName("ECGHRId");
    	    			proECGHRId.setValue(entity.getServer_id());
    	    			request.addProperty(proECGHRId);	   	
    	    		}
    				
    				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);  
    				envelope.bodyOut = request;  
    				envelope.dotNet = true;
    				envelope.setOutputSoapObject(request);
    				
    				//註冊日期
    				MarshalDate md = new MarshalDate(); 
    				md.register(envelope);
    				
    				ECG_HttpTransportGolden httpTranport = new ECG_HttpTransportGolden(pars.ECG_HR_URL);

    				httpTranport.debug = false;
    				// Call method
    				if (entity.getServer_id() == ECGHRRecordDataEntity.DEFAULT_SERVER_ID)
    				{
    					httpTranport.call(pars.ECG_ADD_ECG_HR_RECORE, envelope);
    				}
    				else
    				{
    					httpTranport.call(pars.UPDATE_ECG_HR_RECORD, envelope);
    				}
    				
    				
    				SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
    				
    				// The reply property name follows the same choice, e.g. AddECGHRRecordResult
    				// for an add and UpdateECGHRRecordResult for an update.
    				if (entity.getServer_id() == ECGHRRecordDataEntity.DEFAULT_SERVER_ID)
    				{
    					res = resultsRequestSOAP.getProperty(pars.ECG_ADD_ECG_HR_RECORE_METHOD + "Result").toString();
    		    		
    					// Parsed before the success check, so a missing or non-numeric ServerId
    					// ends the run with "1" even when the add reported "0".
    					int serverID = Integer.parseInt(resultsRequestSOAP.getProperty("ServerId").toString());
    				
    					if (res.equals("0"))
    					{
    						// Stored through the live HeartRhythmNewActivity instance, with 0 as
    						// the last argument, even when another screen started the service.
    						HeartRhythmNewActivity.instant.getDBHelper().updateECGHRRecorServerID(entity.getId(), serverID, 0);
    							
    						Log.i(TAG, "ECG_ADD_ECG_HR_RECORE_METHOD update id=" + entity.getId() + " with ServerID =" + serverID);
    				
    					}
    				}
    				else
    				{
    					res = resultsRequestSOAP.getProperty(pars.UPDATE_ECG_HR_RECORD_METHOD + "Result").toString();
    					
    					if (res.equals("0"))
    					{
    						// Reuses the same helper call as the add path, writing back the
    						// unchanged server id with 0 as the last argument.
    						HeartRhythmNewActivity.instant.getDBHelper().updateECGHRRecorServerID(entity.getId(), entity.getServer_id(), 0);
    							
    						Log.i(TAG, "UPDATE_ECG_HR_RECORD_METHOD update id=" + entity.getId() + " with ServerID =" + entity.getServer_id());	
    				
    					}
    				}
    	        }
    			
    		}

    	} catch (Exception e)	{
    		Log.i(TAG, e.toString());
    		// Any exception stops the loop; records already confirmed keep their written-back
    		// state and later ones are left untouched.
    		res = "1";
    	}
		
    	return res;
	}		
	
}
