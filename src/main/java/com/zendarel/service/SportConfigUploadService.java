/*
 * Uploads one sport reminder configuration to a SOAP web service and broadcasts whether the server
 * accepted it. The configuration arrives as a single parcelable in the intent. Its step target,
 * reminder interval, reminder window, LED and vibration flags and successive-measure setting are
 * sent with the inherited user credentials. A nested runnable can show a short toast from the
 * service.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.zendarel.entity.SportConfig;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.SportSet;

public class SportConfigUploadService extends MainService
{
	public Handler mHandler;
	
	public void onCreate()
    {
        super.onCreate();
        mHandler = new Handler();
    }
	
	protected void onHandleIntent(Intent intent) {
    
	   
	    String strFromActivity = intent.getStringExtra("FromActivity");
	    
        Parcelable sptcDatas = intent.getParcelableExtra("SptcDatas");
        
        Intent newIntent = new Intent();
        
        // Only a "FromActivity" equal to `SportSet`'s `Class.toString()` sets the action; any
        // other value broadcasts an intent with no action.
        if(strFromActivity.equals(SportSet.class.toString()))
        {
            newIntent.setAction("draveria_UPLOAD_CONFIG_RECORD_SERVICE"); 
        }
    	newIntent.addCategory(Intent.CATEGORY_DEFAULT); 
    	// The upload runs before the broadcast is sent, so the boolean extra always reflects the
    	// finished call.
    	newIntent.putExtra("result", uploadData(sptcDatas));
    	sendBroadcast(newIntent);
    	
	}
	
	
	
	/**
	 * Returns true only when the service's result code is 0. Any exception is swallowed and
	 * returns false. This includes a failed cast, a network error or a non-numeric code.
	 */
	public boolean uploadData(Parcelable sptc)
	{
	    boolean result = false;
		
		try{
		
		// The parcelable must actually be a `SportConfig`; otherwise the cast throws and the
		// method returns false without calling the service.
		SportConfig mySptc = (SportConfig)sptc;
		
	    int targetFootSteps = mySptc.getTargetFootSteps();
        int remindInterval = mySptc.getRemindInterval();
        String remindStartTime = mySptc.getRemindStartTime();
        String remindEndTime = mySptc.getRemindEndTime();
        String remindLED = mySptc.getRemindLED();
        String remindShock = mySptc.getRemindShock();
        String successiveMeasure = mySptc.getSuccessiveMeasure();
        mySptc.getConfigTime();

		
	    
	      // Create SoapObject object  
	      par.getClass();
	      final String namespace = "http://tempuri.org/";  
	      par.getClass();
	      final String method_name = "UploadAutoSportConfigRecord"; 
	  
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
	        pi3.setName("targetFootSteps");  
	        pi3.setValue(targetFootSteps);    
	        soap.addProperty(pi3);    
	            
	        PropertyInfo pi4=new PropertyInfo();    
	        pi4.setName("remindInterval");  
	        pi4.setValue(remindInterval);    
	        soap.addProperty(pi4);    
	            
	        PropertyInfo pi5=new PropertyInfo();    
	        pi5.setName("remindStartTime");  
	        pi5.setValue(remindStartTime);    
	        soap.addProperty(pi5);    
	            
	        PropertyInfo pi6=new PropertyInfo();    
	        pi6.setName("remindEndTime");  
	        pi6.setValue(remindEndTime);    
	        soap.addProperty(pi6);    
	            
	        PropertyInfo pi7=new PropertyInfo();    
	        pi7.setName("remindLED");  
	        pi7.setValue(remindLED);    
	        soap.addProperty(pi7);    
	            
	        PropertyInfo pi8=new PropertyInfo();    
	        pi8.setName("remindShock");  
	        pi8.setValue(remindShock);    
	        soap.addProperty(pi8);    
	            
	        PropertyInfo pi9=new PropertyInfo();    
	        pi9.setName("successiveMeasure");  
	        pi9.setValue(successiveMeasure);    
	        soap.addProperty(pi9);    
	      
	        // Create SoapSerializationEnvelope object  
	        SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);  
	        envelope.bodyOut = soap; 
	        envelope.dotNet = true;  
	        envelope.setOutputSoapObject(soap); 
	        
	        Marshal m = new MarshalDate();
	        m.register(envelope);

	        par.getClass();
	        // Unlike the sleep services, this call goes to the Sport endpoint.
	        String url = "https://cloud.vendor.example/WebService/Sport.asmx";
	        HttpTransportGolden httpt = new HttpTransportGolden(url);  
	      
	        httpt.debug = false;
	        // Web method call  
	        par.getClass();
	        httpt.call("http://tempuri.org/UploadAutoSportConfigRecord", envelope); 
	        SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn; 
	        
	        // The code is read from "UploadAutoSportConfigRecordResult" and parsed as an integer.
	        int ret = Integer.valueOf(resultsRequestSOAP.getProperty("UploadAutoSportConfigRecordResult").toString());
	        
	        Log.i("SportConfigUploadService",String.valueOf(ret));
	        
	        
	        
	        // Only 0 counts as success; 1 and any other code leave `result` false.
	        if(ret == 0){

	        	result= true;
	        }
	        else if(ret == 1){
	            	
	        	result = false;
	        }
	        
	}
		catch(Exception e)
		{
			
		}

		return result;

	}
	/**
	 * Shows `mText` as a short toast each time it runs, using the enclosing service as the
	 * context.
	 */
	private class DisplayToast implements Runnable{
        String mText;

        public DisplayToast(String text){
            mText = text;
        }


        public void run(){
            Toast.makeText(SportConfigUploadService.this, mText, Toast.LENGTH_SHORT).show();
        }
    }
	
}
