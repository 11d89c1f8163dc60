/*
 * Authenticates a name and password against a SOAP login method and broadcasts the result only to
 * receivers in this app's package. The incoming intent must carry "name" and "pwd"; both are
 * trimmed and echoed back in the broadcast, along with an "isRegister" flag when the caller
 * supplied one. Unlike the other services here it extends IntentService directly and also sends a
 * customer id taken from SoHappyParameter.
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

public class LoginService extends IntentService {
	public Handler mHandler;
	public LoginService() {
		super("LoginService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		Intent i = new Intent();
		i.addCategory("android.intent.category.DEFAULT");
		i.setAction("draveria_GET_LOGIN_SERVICE");
		// setPackage limits delivery to receivers inside this application.
		i.setPackage(getPackageName());
		String name = intent.getStringExtra("name").trim();
		String pwd = intent.getStringExtra("pwd").trim();
		
		// GetResult blocks this worker thread until the server replies or the call fails.
		i.putExtra("result", GetResult(name, pwd ) );
		
		// Any non-null "isRegister" value is echoed back as "true"; name and pwd are sent in both
		// branches.
		if( intent.getStringExtra("isRegister") != null ){
			i.putExtra("isRegister", "true");
			i.putExtra("name", name);
			i.putExtra("pwd",pwd);
		}else{
			i.putExtra("name", name);
			i.putExtra("pwd",pwd);
		}
		sendBroadcast(i);
	}
	
	
	
	/**
	 * Starts from "404", which is returned unchanged when any step throws, so a network or parse
	 * failure shows up as "404" rather than an empty string; otherwise the server's
	 * LoginByCustomerV3Result text is returned.
	 */
	protected String GetResult( String strName, String strPwd){	
		String strResult ="404";
		try{
			SoHappyParameter par = new SoHappyParameter();
			SoapObject rpc = new SoapObject("http://tempuri.org/", "LoginByCustomerV3");
			PropertyInfo pi = new PropertyInfo(); 
			pi.setName("userAccount"); 
			Log.i("LoginService","strName=" + strName);
			pi.setValue(strName); 
			rpc.addProperty(pi);
			
			pi = new PropertyInfo(); 
			pi.setName("password"); 
			pi.setValue(strPwd); 
			rpc.addProperty(pi);
			
			pi = new PropertyInfo(); 
			pi.setName("customerId"); 
			pi.setValue(par.CustomerId);
			rpc.addProperty(pi);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
			Log.i("LoginService","new SoapSerializationEnvelope success");
			envelope.bodyOut = rpc;
			//设置是否调用的是.net开发的WebService
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);

			HttpTransportGolden androidHttpTransport = new HttpTransportGolden("https://cloud1.service-host.example/WebService/Authenticate.asmx"); //CloudSoapAuthenticate
			androidHttpTransport.call("http://tempuri.org/LoginByCustomerV3", envelope);
			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			strResult = resultsRequestSOAP.getProperty("LoginByCustomerV3" + "Result").toString();
			Log.i("LoginService","strResult="+strResult);
			
		}catch(Exception e){
		}
		return strResult;
	}
}
