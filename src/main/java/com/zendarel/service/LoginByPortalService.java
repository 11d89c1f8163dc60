/*
 * Logs the user into a portal SOAP endpoint whose base address comes from the "shopUrl" extra,
 * then broadcasts the login result code. callService fills the outgoing broadcast intent itself:
 * on success it copies two session cookies from the HTTP response headers into extras, so it must
 * run before sendBroadcast.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.utility.MainService;

import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class LoginByPortalService extends MainService {
	public Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Intent i = new Intent();
		String shopUrl = intent.getStringExtra("shopUrl").trim();
		i.setAction("draveria_LoginByPortalService");
		i.addCategory("android.intent.category.DEFAULT");
	
		// i is passed in so callService can attach cookie extras to it before it is broadcast.
		i.putExtra("result", callService(i, shopUrl) );
		sendBroadcast(i);
	}

	/**
	 * Returns the "LoginResult" text, or "" if the call or parsing throws; cookie extras are added
	 * only when that text is "0".
	 */
	public String callService( Intent intent, String shopUrl){	
		String strResult = "";
		try{		
			SoapObject rpc = new SoapObject("http://www.portal-vendor.example/", "Login");
			PropertyInfo pi = new PropertyInfo(); 
			pi.setName("UserName"); 
			pi.setValue(userinfo.getUserName()); 
			rpc.addProperty(pi);
			
			pi = new PropertyInfo(); 
			pi.setName("Password"); 
			pi.setValue(userinfo.getUserPwd()); 
			rpc.addProperty(pi);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			//设置是否调用的是.net开发的WebService
			envelope.dotNet = true; 
			envelope.setOutputSoapObject(rpc);
			
			Marshal dateMarshal = new MarshalDate();
			dateMarshal.register(envelope);
			


			// shopUrl is used as a plain prefix, so it must end with a slash for the endpoint path
			// to join correctly.
			HttpTransportSE androidHttpTransport = new HttpTransportSE( shopUrl + "ws/auth.asmx");
			// This overload returns the response headers as a list of HeaderProperty, which the
			// cookie loop below walks.
			List headerList = androidHttpTransport.call( "http://www.portal-vendor.example/Login", envelope ,null);
			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			strResult = resultsRequestSOAP.getProperty("Login" + "Result").toString();
			//預設為succuess=>0
			if( strResult.equals("0") ){
				for(Object headerElement : headerList) {
					HeaderProperty headerProperty = (HeaderProperty) headerElement;
			        String headerKey = headerProperty.getKey();
			        String headerValue = headerProperty.getValue();
			        System.out.println( headerKey );
			        if( headerValue.contains("ASPXANONYMOUS" ) ){
			        	// Only the text before the first ";" is kept, the name=value pair without
			        	// cookie attributes; if several headers match, the last one wins.
			        	intent.putExtra("Cookie_ASPXANONYMOUS", headerValue.split(";")[0] );	
			        }
			        if( headerValue.contains("DOTNETNUKE" ) ){
			        	intent.putExtra("Cookie_DOTNETNUKE", headerValue.split(";")[0] );
			        }
			    }
			}
		}catch(Exception e){
		}
		return strResult;
	}
}
