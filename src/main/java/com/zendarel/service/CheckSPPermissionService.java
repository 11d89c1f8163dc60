/*
 * Asks a SOAP web service whether the logged-in user has a permission and broadcasts the answer.
 * onHandleIntent calls checkSPPermission on the service's worker thread. That call sends the
 * stored user name and password and reads back an integer code. The code leaves in the "result"
 * extra of a broadcast with a fixed action and the default category. The credentials come from the
 * userinfo state inherited from MainService, so that state must be set before an intent is
 * handled.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class CheckSPPermissionService extends MainService{
	
	/**
	 * Handler created in onCreate, so it is bound to the looper of the thread that creates the
	 * service.
	 */
	public Handler mHandler;
	
    @Override
    public void onCreate()
    {
    	super.onCreate();
        mHandler = new Handler();
    }

	@Override
    public void onHandleIntent(Intent intent)
    {    	
    	Intent i = new Intent();
		i.setAction("draveria_Check_SP_Permission");
		i.addCategory(Intent.CATEGORY_DEFAULT);	
		// The blocking SOAP round trip happens while this extra is built, so the broadcast is only
		// sent once the server has answered or the call has failed.
		i.putExtra("result", checkSPPermission());
		sendBroadcast(i);
    }
	
	public int checkSPPermission() {
		Integer result = -1;
		try
    	{
    		par.getClass();
    		par.getClass();
			SoapObject request = new SoapObject("http://tempuri.org/", "checkSPPermission"); 
			
			PropertyInfo id = new PropertyInfo();
			id.setName("username");
			id.setValue(userinfo.getUserName());
			request.addProperty(id);
			
			PropertyInfo password = new PropertyInfo();
			password.setName("password");
			password.setValue(userinfo.getUserPwd());
			request.addProperty(password);
				
	        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);    		
	        envelope.bodyOut = request;
	        // dotNet makes ksoap2 encode parameters in the namespace-qualified form an ASP.NET
	        // service expects; registering MarshalDate lets Date values be serialised.
	        envelope.dotNet = true;
	        envelope.setOutputSoapObject(request);
	        
	        MarshalDate md = new MarshalDate() ;
		    md.register(envelope);
		    
	        par.getClass();
	        HttpTransportGolden httpTransport = new HttpTransportGolden("https://webservice-host.example/WebService/SP.asmx");
	        httpTransport.debug = false;
			par.getClass();
	        httpTransport.call("http://tempuri.org/checkSPPermission", envelope);
	        SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
	        // The reply text is parsed as a decimal integer, so a reply of "1" yields 1.
	        result = Integer.valueOf(resultsRequestSOAP.getProperty("checkSPPermissionResult").toString());	
	        Log.i("checkSPPermission", "id="+userinfo.getUserName()+",result="+result);
    	}
    	catch(Exception e)
    	{
    		// A transport error, a missing result property or non-numeric text all report 2, the
    		// same number the server itself may return.
    		result = 2;
    	}
		return result;
	}
}
