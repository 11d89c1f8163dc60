/*
 * Sends a reply to a message to the Cheering SOAP service and broadcasts the outcome.
 * onHandleIntent passes the request intent to uploadData. uploadData forwards the intent's
 * "messId" and "message" extras together with the inherited user name and password. The returned
 * string goes out as the "result" extra under the action draveria_UPLOAD_MSGREPLY_SERVICE.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class UgreUplaodMsgReplayService extends MainService {
	public Handler mHandler;
	@Override
	public void onCreate(){
		super.onCreate();

	    mHandler = new Handler();
	  }
	
	 @Override
	protected void onHandleIntent(Intent requestIntent) {

		
		 Intent i = new Intent();
		    i.setAction("draveria_UPLOAD_MSGREPLY_SERVICE");
		    i.addCategory(Intent.CATEGORY_DEFAULT);
		    i.putExtra("result", uploadData(requestIntent));
		    sendBroadcast(i);
	}
	 
	/**
	 * Returns the UploadMessageReplay_L10NResult value as text on success. On any exception it
	 * returns the exception message instead, which can be null, so a receiver gets a string either
	 * way and must tell a server result from an error text by its content.
	 */
	public String uploadData(Intent i){
		try{
			SoapObject rpc = new SoapObject("http://tempuri.org/", "UploadMessageReplay_L10N");//創建Object
			
			PropertyInfo pi3 = new PropertyInfo();
			pi3.setName("id");
			pi3.setValue(userinfo.getUserName());
			rpc.addProperty(pi3);
			
			PropertyInfo pi4 = new PropertyInfo();
			pi4.setName("password");
			pi4.setValue(userinfo.getUserPwd());
			rpc.addProperty(pi4);
			
			
			PropertyInfo pi5 = new PropertyInfo();
			pi5.setName("messId");
			pi5.setValue(i.getStringExtra("messId"));
			rpc.addProperty(pi5);
			
			PropertyInfo pi6 = new PropertyInfo();
			pi6.setName("message");
			pi6.setValue(i.getStringExtra("message"));
			rpc.addProperty(pi6);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);//使用SOAP版本
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			//設定與.NET提供的Web Services 溝通
			envelope.setOutputSoapObject(rpc);//給envelope
			HttpTransportGolden ht = new HttpTransportGolden("https://webservice.example/WebService/Cheering.asmx");//這個物件很重要負責呼叫, 連接.NET提供的WEB services
			ht.call("http://tempuri.org/UploadMessageReplay_L10N", envelope);//呼叫WEB Method

			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			
			return (resultsRequestSOAP.getProperty("UploadMessageReplay_L10NResult").toString());
		}catch (Exception e) {
			return (e.getMessage());
		}
	}
	 
	
}
