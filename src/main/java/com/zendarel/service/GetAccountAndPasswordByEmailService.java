/*
 * Asks a SOAP authentication service to send a password-reset email for the address given in the
 * Intent. onHandleIntent trims the "email" and "languageType" extras, and GetResult sends them
 * with the customer ID from SoHappyParameter. The server's result text, or "false" on any
 * exception, is broadcast under the "result" extra.
 */
package com.zendarel.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.entity.SoHappyParameter;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetAccountAndPasswordByEmailService extends IntentService{
	public Handler mHandler;

	/**
	 * The name passed to super labels the IntentService worker thread.
	 */
	public GetAccountAndPasswordByEmailService() {
		super("GetAccountAndPasswordByEmailService");
	}
	@Override
	public void onCreate(){
		super.onCreate();
		mHandler = new Handler();
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		Intent i = new Intent();
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.setAction("draveria_GET_ACCOUNTANDPASSWORDBYEMAIL_SERVICE");
		String email = intent.getStringExtra("email");
		// Both extras are required: if either is missing, trim() throws before any broadcast is
		// sent.
		email = email.trim();
		String languageType = intent.getStringExtra("languageType");
		languageType = languageType.trim();
		String result = GetResult(email, languageType);
		i.putExtra("result", result);
		sendBroadcast(i);
	}
	/**
	 * Returns the SendEmailToResetPasswordV2Result property as text, or "false" if the call, the
	 * cast or the property lookup throws.
	 */
	protected String GetResult(String email, String languageType){
		String strResult = "";
		try{
			
			SoHappyParameter par = new SoHappyParameter();
			SoapObject request = new SoapObject("http://tempuri.org/", "SendEmailToResetPasswordV2");
			PropertyInfo propertyInfo = new PropertyInfo();
			propertyInfo.setName("email");
			Log.i("GetAccountAndPasswordByEmailService", "email=" + email);
			propertyInfo.setValue(email);
			request.addProperty(propertyInfo);
			
			propertyInfo = new PropertyInfo();
			propertyInfo.setName("customerId");
			// The customer ID comes from a fresh SoHappyParameter instance, not from the Intent.
			propertyInfo.setValue(par.CustomerId);
			request.addProperty(propertyInfo);
			
			// multi language
			propertyInfo = new PropertyInfo();
			propertyInfo.setName("Language");
			propertyInfo.setValue(languageType);
			request.addProperty(propertyInfo);
			
			SoapSerializationEnvelope envelope;
			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			Log.i("GetAccountAndPasswordByEmailService", "new SoapSerializationEnvelope success");
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportGolden tranport= new HttpTransportGolden("https://api.fitness-cloud.example/WebService/Authenticate.asmx");

			
			tranport.call("http://tempuri.org/SendEmailToResetPasswordV2", envelope);
			
			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			strResult = resultsRequestSOAP.getProperty(
					"SendEmailToResetPasswordV2" + "Result").toString();
			Log.i("GetAccountAndPasswordByEmailService", "strResult=" + strResult);
		}catch(Exception ex){
			strResult = "false";
		}
		return strResult;
	}
}
