/*
 * Uploads locally stored breath-training records that are still marked for upload to the SOAP web
 * service, one call per record, and reports the outcome back by broadcast. onHandleIntent reads
 * which screen started it, picks the matching broadcast action, runs uploadData synchronously on
 * the IntentService worker thread and sends the returned string as the "result" extra. uploadData
 * builds each request from the record fields plus the credentials held in ECGBox.startup. After a
 * "0" reply it stores the server-assigned id through the database helper of the screen that
 * started the service, so fromActivity must be set before uploadData runs.
 */
package com.meldarix.ecgbox.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.meldarix.ecgbox.ECGBox;
import com.meldarix.ecgbox.database.ECGBreathRecordDataEntity;
import com.meldarix.ecgbox.database.ECGBreathRecordDataSource;
import com.meldarix.ecgbox.ui.BreathingTrainingNewActivity;
import com.meldarix.ecgbox.ui.HeartRhythmNewActivity;
import com.meldarix.ecgbox.utility.ECG_HttpTransportGolden;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

@SuppressLint("NewApi")
public class AddECGBreathRecordService  extends ECGService{
	/**
	 * Created in onCreate, which runs on the main thread, so this Handler is bound to the main
	 * looper rather than the worker thread.
	 */
	public Handler mHandler;
	
    private static final String TAG = "AddECGBreathRecordService";
    
    /**
     * Kept as a field because uploadData reads it again to choose which screen's database helper
     * records the server id.
     */
    private String fromActivity;
    
    @Override  
    public void onCreate() {  
        super.onCreate();  
        mHandler = new Handler();
    }  
    
	@Override
	protected void onHandleIntent(Intent intent) {
		fromActivity = intent.getStringExtra("fromActivity");
		
        Intent backIntent = new Intent();
        // Only the two breath-capable screen names set an action; any other value leaves the
        // intent without one, and it is still broadcast.
        if (fromActivity.equals("BreathingTrainingNewActivity"))
        	backIntent.setAction(AddECGBreathRecordServiceFromBreathNew);
        else if (fromActivity.equals("HeartRhythmNewActivity"))
        	backIntent.setAction(AddECGBreathRecordServiceFromHeartNew);
        backIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Blocks the worker thread until every pending record has been tried; the result is the
        // last reply code, "1" after any exception, or empty when nothing was sent.
        backIntent.putExtra("result", uploadData());
        sendBroadcast(backIntent);
	}

	public String uploadData() {
		String res = "";
    	ECGBreathRecordDataEntity entity;
    	String dateStr;
		try{
			ECGBreathRecordDataSource ecgDBSource = new ECGBreathRecordDataSource(this.getApplicationContext());
    		
			// An empty list skips the loop entirely and the method returns the empty string.
			ArrayList<ECGBreathRecordDataEntity> entityList = ecgDBSource.getNotUploadECGBreathRecord();
    		
    		for (int i = 0; i < entityList.size(); i++){
    			entity = entityList.get(i);
    			// Converts the stored time from the entity's own pattern to yyyy-MM-dd'T'HH:mm:ss;
    			// this runs before the update check, so an unparsable time on any record aborts
    			// the run with "1".
    			dateStr = FORMAT_ISO8601.format(ECGBreathRecordDataEntity.FORMAT.parse(entity.getRecordTime()));
    			Log.d(TAG, "entity.getRecordTime()=" + entity.getRecordTime() + " recordTime=" + dateStr);
    			
    	        //如果不是updated的就直接進行下一個Data
    			if (entity.getUpdate() == 1)
    	        {
    	        	// Properties are serialized in the order they are added, which fixes the order
    	        	// of child elements in the request body.
    	        	SoapObject request = new SoapObject(pars.NAMESPACE, pars.ECG_ADD_ECG_BREATH_RECORE_METHOD);//建立soap物件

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

    	    		PropertyInfo propRecordLevel = new PropertyInfo();
    	    		propRecordLevel.setName("RecordLevel");
    	    		propRecordLevel.setValue(String.valueOf(entity.getLevel()));
    	    		request.addProperty(propRecordLevel); 
    	    		
    	    		PropertyInfo propTrainingTime = new PropertyInfo();
    	    		propTrainingTime.setName("TrainingTime");
    	    		propTrainingTime.setValue(String.valueOf(entity.getTrainingTime()));
    	    		request.addProperty(propTrainingTime);

    	    		PropertyInfo propAvgHR = new PropertyInfo();
    	    		propAvgHR.setName("AvgHR");
    	    		propAvgHR.setValue(String.valueOf(entity.getAvgHr()));
    	    		request.addProperty(propAvgHR);	    	 
    	    		
    	    		PropertyInfo propMaxHR = new PropertyInfo();
    	    		propMaxHR.setName("MaxHR");
    	    		propMaxHR.setValue(String.valueOf(entity.getMaxHr()));
    	    		request.addProperty(propMaxHR);	   

    	    		PropertyInfo propMinHR = new PropertyInfo();
    	    		propMinHR.setName("MinHR");
    	    		propMinHR.setValue(String.valueOf(entity.getMinHr()));
    	    		request.addProperty(propMinHR);	    		

    	    		PropertyInfo propMACAdress = new PropertyInfo();
    	    		propMACAdress.setName("MacAddress");
    	    		propMACAdress.setValue(entity.getMacAddress());
    	    		request.addProperty(propMACAdress);	 
    	    		
    	    		PropertyInfo propMemo = new PropertyInfo();
    	    		propMemo.setName("Memo");
    	    		propMemo.setValue(entity.getMemo());
    	    		request.addProperty(propMemo);	  

    	    		String appVersionName = getPackageManager().getPackageInfo(
    	                    getPackageName(), 0).versionName;
    	    		// Yields text of the form "<package> v<versionName> <model> <sdkLevel>",
    	    		// separated by single spaces.
    	    		String appInfo = String.format("%s v%s %s %s", getPackageName(), appVersionName, Build.MODEL, Build.VERSION.SDK_INT);
    	    		PropertyInfo propAppInfo = new PropertyInfo();
    	    		propAppInfo.setName("AppInfo");
    	    		propAppInfo.setValue(appInfo);
    	    		request.addProperty(propAppInfo);	    	
    				
    				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);  
    				envelope.bodyOut = request;  
    				// dotNet mode makes ksoap2 shape the request the way an ASP.NET .asmx service
    				// expects.
    				envelope.dotNet = true;
    				envelope.setOutputSoapObject(request);
    				
    				//註冊日期
    				MarshalDate md = new MarshalDate(); 
    				// Registers a marshaller for java.util.Date values; the record time itself is
    				// already sent as a formatted string.
    				md.register(envelope);
    				
    				ECG_HttpTransportGolden httpTranport = new ECG_HttpTransportGolden(pars.ECG_HR_URL);

    				httpTranport.debug = false;
    				// Call method
    				httpTranport.call(pars.ECG_ADD_ECG_BREATH_RECORE, envelope);
    				
    				// Any reply body that is not a SoapObject throws ClassCastException here,
    				// which the catch turns into "1".
    				SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
    				
    				// The reply property is the method name plus "Result", here
    				// AddECGBreathRecordResult; "0" is treated as success.
    				res = resultsRequestSOAP.getProperty(pars.ECG_ADD_ECG_BREATH_RECORE_METHOD + "Result").toString();
    	    		
    				// ServerId is parsed before the success check, so a missing or non-numeric
    				// value ends the whole run with "1" even when the reply code was "0".
    				int serverID = Integer.parseInt(resultsRequestSOAP.getProperty("ServerId").toString());
    				
    				if (res.equals("0"))
    				{
    					// Writes through the live static instance of the calling screen, passing 0
    					// as the last argument; that activity instance must exist while the
    					// service runs.
    					if (fromActivity.equals("BreathingTrainingNewActivity"))
    						BreathingTrainingNewActivity.instant.getBreathDBHelper().updateECGBreathRecorServerID(entity.getId(), serverID, 0);
    					else if (fromActivity.equals("HeartRhythmNewActivity"))
    						HeartRhythmNewActivity.instant.getBreathDBHelper().updateECGBreathRecorServerID(entity.getId(), serverID, 0);
    					
    					Log.i(TAG, "AddECGBreathRecord update id=" + entity.getId() + " with ServerID =" + serverID);
    				}
    	        }
    			
    		}

    	} catch (Exception e)	{
    		Log.i(TAG, e.toString());
    		// Any exception stops the loop; records confirmed earlier keep their stored server ids
    		// and the remaining ones are left untouched.
    		res = "1";
    	}
		
    	return res;
	}		
	

}
