/*
 * Sends the device's stored push registration token to a SOAP web service for the logged-in user.
 * Each intent triggers one UpdateAndroidPN call, which does nothing unless a non-empty token is
 * stored. It then builds an UpdateToken request with the user name, password and token, calls the
 * service and logs the result string; no broadcast is sent. Exceptions are shown as a short Toast
 * through the handler set up in onCreate.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.entity.UserInfo;
import com.zendarel.utility.MainService;

import org.androidpn.client.XmppManager;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class AndroidPNUploadService extends MainService {

	public Handler mHandler;
	

	@Override
	public void onCreate() {
		super.onCreate();

		// Created in onCreate so that posted DisplayToast tasks run on the looper of the thread
		// that ran onCreate.
		mHandler = new Handler();

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		UpdateAndroidPN();
	
	}
		private void UpdateAndroidPN()
		{

		    try 
			 {  
		    	// The token is read from the inherited dbHelper here. A null or empty token skips
		    	// the request entirely and shows no Toast.
		    	if(dbHelper.GetC2DMRegId() !=null && dbHelper.GetC2DMRegId().length()>0)
		    	{
		        
		    		final String SOAP_ACTION="http://tempuri.org/UpdateToken";
	    	        final String METHOD_NAME="UpdateToken";

			        SoHappyParameter par =new SoHappyParameter();
					// This local helper shadows the inherited dbHelper, so the rest of the block
					// reads the login user and token through a fresh DatabaseHelper.
					DatabaseHelper dbHelper= new DatabaseHelper(this);
					UserInfo userinfo =dbHelper.getLoginUserInfo();
				
			        SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
			   
			        PropertyInfo  id =new PropertyInfo();
			        id.setName("id");
			        id.setValue(userinfo.getUserName());
			        request.addProperty(id);
			        PropertyInfo  pass =new PropertyInfo();
			        pass.setName("password");
			        pass.setValue(userinfo.getUserPwd());
			        request.addProperty(pass);

			        PropertyInfo  token =new PropertyInfo();
			        token.setName("token");
			        token.setValue(dbHelper.GetC2DMRegId());
			        
			    	Log.d("123","PNget: "+dbHelper.GetC2DMRegId());
			        
			        request.addProperty(token);
			       
			        SoapSerializationEnvelope soapEnvelope =new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			        soapEnvelope.bodyOut = request;        //這行很重要 他會把request set到SOAP封包中
			        soapEnvelope.dotNet = true;//這行很重要 當WS為.net開發時，需設定為true
		    		soapEnvelope.setOutputSoapObject(request);//這行必加

	    			HttpTransportGolden httpTransport = new HttpTransportGolden("https://ws.vendor-portal.example/WebService/aNDROIDpndEVICEtOKEN.asmx");
	    			httpTransport.call(SOAP_ACTION, soapEnvelope);
			        SoapObject result=(SoapObject)soapEnvelope.bodyIn;//把結果轉為物件

	    			String strResult="";
			        //解析回傳值
			        strResult =  result.getProperty(METHOD_NAME+"Result").toString();

			        Log.d("myresult","detail:"+strResult);

				        Log.i("UpdateAndroidPN", "UpdateAndroidPN : "+userinfo.getUserName() + ", "+dbHelper.GetC2DMRegId()
				        		+ ", "+XmppManager.getUsername());
		    	}

			 }
			 catch (Exception e) 
			 { 
				  // Any exception ends here and is displayed as a Toast with the exception text,
				  // including a null login user or a response without the result property.
				  mHandler.post(new DisplayToast(e.toString()+" : xxx (AndroidPNploadService)")); 
			 }  
		
		
		}
	
	/**
	 * Runnable that shows one short Toast in this service's context, using the text given to its
	 * constructor.
	 */
	private class DisplayToast implements Runnable 
	{ 
		String mText; 
		public DisplayToast(String text) { mText = text; } 
		public void run() { 
			Toast.makeText(AndroidPNUploadService.this, mText, Toast.LENGTH_SHORT).show();
		} 
	}
	

}
