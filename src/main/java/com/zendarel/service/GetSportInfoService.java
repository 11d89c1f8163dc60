/*
 * Fetches the sport information HTML for the logged-in user and broadcasts it. getSportInfo writes
 * the server code into the "result" extra. When that code is 0, it also writes the infoHtml text
 * into "infohtml" on the Intent that onHandleIntent then sends.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.zendarel.utility.MainService;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetSportInfoService extends MainService 
{
	public Handler mHandler;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Intent i = new Intent();
    	i.setAction("draveria_GET_SPORT_INFO_SERVICE");
     	i.addCategory(Intent.CATEGORY_DEFAULT);

     	// The returned HTML is ignored here; receivers read it from the infohtml extra.
     	getSportInfo(i);
     	sendBroadcast(i);  
	}

	public String getSportInfo(Intent i)
	{
		String strResult = "";
		String infoHtml = "";
		
		try
		{  
	        SoapObject request = new SoapObject("http://tempuri.org/", "GetSportInfo");
	        PropertyInfo paraID = new PropertyInfo();
	        paraID.setName("id");
	        paraID.setValue(userinfo.getUserName());
	        request.addProperty(paraID);

	        PropertyInfo paraPassword = new PropertyInfo();
	        paraPassword.setName("password");
	        paraPassword.setValue(userinfo.getUserPwd());
	        request.addProperty(paraPassword);
	        
	        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
	        envelope.bodyOut = request;
	        envelope.dotNet = true;
	        envelope.setOutputSoapObject(request);

	    	HttpTransportGolden ht = new HttpTransportGolden("https://api.service.example/WebService/Sport.asmx");

	    	ht.call("http://tempuri.org/" + "GetSportInfo", envelope);
	        
	        SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
	        
	        // The code is parsed before the result extra is put, so a non-numeric reply leaves the
	        // broadcast with neither extra.
	        int result = Integer.valueOf(resultsRequestSOAP.getProperty("GetSportInfoResult").toString()).intValue();
	        i.putExtra("result", resultsRequestSOAP.getProperty("GetSportInfoResult").toString());
	        
	        if (result == 0)
	        {
	        	infoHtml = resultsRequestSOAP.getProperty("infoHtml").toString();
	        	strResult = infoHtml;
	        	i.putExtra("infohtml", infoHtml);
	        }	    
	    }	    
	    catch (Exception e) 
	    {

	    }

		// Returns the HTML on code 0. Any other code, or an exception swallowed by the empty
		// catch, gives an empty string.
		return strResult;
	}
	
	private class DisplayToast implements Runnable {
		String mText;

		public DisplayToast(String text) {
			mText = text;
		}

		public void run() {
			Toast.makeText(GetSportInfoService.this, mText, Toast.LENGTH_SHORT).show();
		}
	}

}
