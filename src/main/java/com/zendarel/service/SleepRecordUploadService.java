/*
 * Uploads locally stored sleep records one by one to a SOAP web service and records the
 * server-assigned id for each accepted record. The records arrive as a parcelable array in the
 * incoming intent. The status string from the last call is broadcast back. Credentials come from
 * the inherited `userinfo`, and the local update goes through the inherited `dbHelper`.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;

import com.zendarel.entity.SleepRecord;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.NewSmartBandRecord;
import tw.com.lanritro.Smart_band_sleep_chart;

public class SleepRecordUploadService extends MainService
{
	private static final String TAG = "SleepRecordJsonUploadService";
	public Handler mHandler;
	
	public void onCreate()
    {
        super.onCreate();
        mHandler = new Handler();
    }
	
	protected void onHandleIntent(Intent intent) {
	    
	    String strFromActivity = intent.getStringExtra("FromActivity");
	    
        Parcelable[] slp = intent.getParcelableArrayExtra("SlpData");
        
        Intent newIntent = new Intent();
    	
        // `Class.toString()` yields "class " plus the fully qualified name, so the caller must put
        // exactly that string in "FromActivity". Both known callers get the same action, and any
        // other value leaves the broadcast with no action set.
        if(strFromActivity.equals(NewSmartBandRecord.class.toString()))
        {
            newIntent.setAction("draveria_UPLOAD_JSON_SLEEP_RECORD_SERVICE"); 
        }
        else if(strFromActivity.equals(Smart_band_sleep_chart.class.toString()))
        {
            newIntent.setAction("draveria_UPLOAD_JSON_SLEEP_RECORD_SERVICE");     	
        }
    	newIntent.addCategory(Intent.CATEGORY_DEFAULT); 
    	newIntent.putExtra("result", uploadData(slp));
    	sendBroadcast(newIntent);
    	
	}
	
	
	
	/**
	 * Sends one AddSleepRecordsV2 call per record, in array order. The returned string is the
	 * status of the last record processed, so an empty array returns "". Any exception stops the
	 * loop and returns "". Records accepted before the failure keep their updated server ids.
	 */
	public String uploadData(Parcelable[] slp)
	{
		String strResult = "";
		
		try{
			
		for(int i = 0;i<slp.length;i++){
			
		  SleepRecord mySlp = (SleepRecord)slp[i];

	      // Create SoapObject object  
	        par.getClass();
	        final String namespace = "http://tempuri.org/";  
	      par.getClass();
	        final String method_name = "AddSleepRecordsV2"; 
	  
	        SoapObject soap= new SoapObject(namespace, method_name);    

	
	        PropertyInfo pi1=new PropertyInfo();    
	        pi1.setName("id");  
	        pi1.setValue(userinfo.getUserName());    
	        soap.addProperty(pi1);    
	      
	        PropertyInfo pi2=new PropertyInfo();    
	        pi2.setName("password");  
	        pi2.setValue(userinfo.getUserPwd());    
	        soap.addProperty(pi2);    
	      
	        PropertyInfo pi3=new PropertyInfo();    
	        pi3.setName("startTime");  
	        // Local "yyyy/MM/dd HH:mm"-style times are reshaped to the ISO form the service takes,
	        // e.g. "…/…/… 08:30" becomes "…-…-…T08:30".
	        pi3.setValue(mySlp.getSleepStartTime().replace("/", "-").replace(" ", "T"));    
	        soap.addProperty(pi3);    
	            
	        PropertyInfo pi4=new PropertyInfo();    
	        pi4.setName("endTime");  
	        pi4.setValue(mySlp.getSleepEndTime().replace("/", "-").replace(" ", "T"));    
	        soap.addProperty(pi4);    
	            
	        PropertyInfo pi5=new PropertyInfo();    
	        pi5.setName("deepMinutes");  
	        pi5.setValue(mySlp.getDeepMinutes());   
	        soap.addProperty(pi5);    
	            
	        PropertyInfo pi6=new PropertyInfo();    
	        pi6.setName("lightMinutes");  
	        pi6.setValue(mySlp.getLightMinutes());         
	        soap.addProperty(pi6);    
	            
	        PropertyInfo pi7=new PropertyInfo();    
	        pi7.setName("awakeMinutes");  
	        pi7.setValue(mySlp.getAwakeMinutes());    
	        soap.addProperty(pi7);    
	            
	        PropertyInfo pi8=new PropertyInfo();    
	        pi8.setName("sleepRawData");  
	        // The raw data gets the same slash-to-dash change, and every backslash is stripped
	        // before sending.
	        pi8.setValue(mySlp.getSleepRawData().replace("/", "-").replace("\\", ""));    
	        soap.addProperty(pi8);    
	      
	        // Create SoapSerializationEnvelope object  
	        SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);  
	        envelope.bodyOut = soap; 
	        envelope.dotNet = true;  
	        envelope.setOutputSoapObject(soap); 
	        
	        Marshal m = new MarshalDate();
	        m.register(envelope);

	      par.getClass();
	        String url = "https://cloud.vendor.example/WebService/Sleep.asmx";
	        HttpTransportGolden httpt = new HttpTransportGolden(url);  
	        
        httpt.debug = false;
        // Web method call  
          par.getClass();
        httpt.call("http://tempuri.org/AddSleepRecordsV2", envelope); 
        SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn; 
        
        par.getClass();
        // The status is kept as a string; "0" is the only value treated as success below.
        strResult = resultsRequestSOAP.getProperty("AddSleepRecordsV2"+"Result").toString();
        
        if(strResult.equals("0")){
        	
        	String serverId = resultsRequestSOAP.getProperty("serverId").toString();
        	
        	// On success, the local row identified by its local id is linked to the returned
        	// server id, and "0" is passed as the third argument.
        	dbHelper.updateJsonSleepRecord(String.valueOf(mySlp.getSleepRecordId()), serverId,"0");
        }
        }
        
        
        }
		catch(Exception e)
		{
			strResult = "";
		}
		
		return strResult;
	}
    
	
}
