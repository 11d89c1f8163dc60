/*
 * Pulls the user's starting and target body measurements from two SOAP web methods and saves each
 * as a row through dbHelper.addBasicWeightRecord, tagged "B" for the beginning data and "T" for
 * the target data. After both, it sends a broadcast with no extras. The two fetches are
 * independent: a failure in one is shown as a toast through mHandler and stops neither the other
 * nor the broadcast. GetString maps an empty SOAP element to "0" before any value is stored.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetWgtBeginService extends MainService {
    public Handler mHandler;
	@Override
	public void onCreate() {
		super.onCreate();
		// Service onCreate runs on the main thread, so this Handler posts DisplayToast there.
		mHandler = new Handler();
	}
	
    @Override
    protected void onHandleIntent(Intent intent) {
    	// Beginning data is fetched and stored before target data; the broadcast is sent after
    	// both, whatever their outcome.
    	addBasicWeightData();
    	addTargetWeightData();
        Intent i = new Intent();
        i.setAction("draveria_GET_WEIGHT_SERVICE");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(i);
	}    
	
	public void addBasicWeightData(){
		try {
			SoHappyParameter par = new SoHappyParameter();
			SoapObject request = new SoapObject("http://tempuri.org/","GetBeginingData");
			PropertyInfo pi = new PropertyInfo();
			pi.setName("id");
			pi.setValue(userinfo.getUserName());			
			request.addProperty(pi);
	        
			PropertyInfo pi1 = new PropertyInfo();
            pi1.setName("password");
            pi1.setValue(userinfo.getUserPwd());
            request.addProperty(pi1);
            
			//Create envelope
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.bodyOut = request;
			envelope.setOutputSoapObject(request);
	           
            // Make the soap call.
            HttpTransportGolden httpTransport = new HttpTransportGolden("https://api.fitness-cloud.example/WebService/Measurement.asmx");
            
            //Web method call
			httpTransport.call("http://tempuri.org/GetBeginingData",envelope);
			
			//Get the response
			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn; 			
			String startWeight = GetString(resultsRequestSOAP.getProperty("weight").toString());
			// bodyFat is scaled by 100, so a reply of 0.25 is stored as "25.0". A zero reading
			// prints as "0.0" and is normalized to "0" by the next check. An empty element becomes
			// "0" via GetString first, so it ends up "0" too.
			String startFat = String.valueOf((Float.valueOf(GetString(resultsRequestSOAP.getProperty("bodyFat").toString()))*100));
			if (startFat.equals("0.0"))
				startFat = "0";
			String startWaist = GetString(resultsRequestSOAP.getProperty("waistline").toString());
			String startButtocks = GetString(resultsRequestSOAP.getProperty("buttocks").toString());
			dbHelper.addBasicWeightRecord(userinfo.getUserName(), startWeight, startFat, startWaist, startButtocks,"B");
        } catch (Exception e){
        	// Any failure, whether from the call, a missing property or an unparsable fat value,
        	// skips the database write and shows the exception text as a toast.
        	mHandler.post(new DisplayToast(e.toString()));
        } 
		
	}
	
	/**
	 * This method uses the same request, parsing and zero handling as addBasicWeightData, but
	 * calls GetTargetData and stores the row with tag "T". The local names keep the start prefix.
	 */
	public void addTargetWeightData(){
		try {
			SoHappyParameter par = new SoHappyParameter();
			SoapObject request = new SoapObject("http://tempuri.org/","GetTargetData");
			PropertyInfo pi = new PropertyInfo();
			pi.setName("id");
			pi.setValue(userinfo.getUserName());			
			request.addProperty(pi);
	        
			PropertyInfo pi1 = new PropertyInfo();
            pi1.setName("password");
            pi1.setValue(userinfo.getUserPwd());
            request.addProperty(pi1);
            
			//Create envelope
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.bodyOut = request;
			envelope.setOutputSoapObject(request);
	           
            // Make the soap call.
            HttpTransportGolden httpTransport = new HttpTransportGolden("https://api.fitness-cloud.example/WebService/Measurement.asmx");
            
            //Web method call
			httpTransport.call("http://tempuri.org/GetTargetData",envelope);
			
			//Get the response
			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn; 			
			String startWeight = GetString(resultsRequestSOAP.getProperty("weight").toString());
			// A non-numeric bodyFat throws NumberFormatException here, so no target row is
			// written.
			String startFat = String.valueOf((Float.valueOf(GetString(resultsRequestSOAP.getProperty("bodyFat").toString()))*100));
			if (startFat.equals("0.0"))
				startFat = "0";
			String startWaist = GetString(resultsRequestSOAP.getProperty("waistline").toString());
			String startButtocks = GetString(resultsRequestSOAP.getProperty("buttocks").toString());
			dbHelper.addBasicWeightRecord(userinfo.getUserName(), startWeight, startFat, startWaist, startButtocks,"T");
			
        } catch (Exception e){
        	mHandler.post(new DisplayToast(e.toString()));
        } 
		
	}
	
	/**
	 * ksoap2 renders an empty element as "anyType{}". This method maps that text to "0" and
	 * returns anything else unchanged; a null argument throws.
	 */
	public String GetString(String str) {
		String returnString = str;
		if (str.equals("anyType{}"))
			returnString = "0";
		return returnString;
		
	}
	
    private class DisplayToast implements Runnable {
	       String mText;
	        public DisplayToast(String text){
	            mText = text;
	        }
	        public void run(){
	            Toast.makeText(GetWgtBeginService.this, mText, 2000).show();
	        }
    }
}
