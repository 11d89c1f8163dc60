/*
 * Fetches the service provider list for the logged-in user in the device language and broadcasts
 * it. onHandleIntent passes its outgoing broadcast Intent to getServiceProviders, which fills in
 * the extras, and the method's return value goes unused there. The "result" extra carries the
 * server code. The "infoxml" extra carries the SPList text and is added only when that code is 0.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.zendarel.utility.MainService;

import java.util.Locale;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetSPService extends MainService 
{
	public Handler mHandler;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		Intent i = new Intent();
    	i.setAction("draveria_GET_SP_SERVICE");
     	i.addCategory(Intent.CATEGORY_DEFAULT);

     	// The extras are added by this call. If it throws before reading the code, the broadcast
     	// goes out with no extras at all.
     	getServiceProviders(i);
     	sendBroadcast(i);   
	}
	
	public String getServiceProviders(Intent i)
	{
		String strResult = "";
		String infoXml = "";
		
		try
		{   
	        SoapObject request = new SoapObject("http://tempuri.org/", "GetServiceProviders_v2");
	        PropertyInfo paraID = new PropertyInfo();
	        paraID.setName("id");
	        Log.i("GetServiceProvidersResult", "UserName ="+ userinfo.getUserName());
	        paraID.setValue(userinfo.getUserName());
	        request.addProperty(paraID);

	        PropertyInfo paraPassword = new PropertyInfo();
	        paraPassword.setName("password");
	        paraPassword.setValue(userinfo.getUserPwd());
	        request.addProperty(paraPassword);
	        
	        PropertyInfo paraLanguage = new PropertyInfo();
	        paraLanguage.setName("language");
	        
	        // Maps the default locale to the server's language tag: zh_TW gives zh-tw, zh_CN gives
	        // zh-cn, and any English locale gives en-us. Other locales, including zh with another
	        // country, never set a value, so the property is added without one.
	        if(Locale.getDefault().getLanguage().equals("zh")&&Locale.getDefault().getCountry().equals("TW")){
        		paraLanguage.setValue("zh-tw");
        	}
        	else if(Locale.getDefault().getLanguage().equals("zh")&&Locale.getDefault().getCountry().equals("CN")){
        		paraLanguage.setValue("zh-cn");
        	}
        	else if(Locale.getDefault().getLanguage().equals("en")){
        		paraLanguage.setValue("en-us");
        	}
	        
            request.addProperty(paraLanguage);

	        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
	        envelope.bodyOut = request;
	        envelope.dotNet = true;
	        envelope.setOutputSoapObject(request);

	    	HttpTransportGolden ht = new HttpTransportGolden("https://api.service.example/WebService/SP.asmx");

	    	ht.call("http://tempuri.org/" + "GetServiceProviders_v2", envelope);
	        SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
	        
	        // The code must parse as an integer. A non-numeric reply throws NumberFormatException
	        // before the result extra is set.
	        int result = Integer.valueOf(resultsRequestSOAP.getProperty("GetServiceProviders_v2Result").toString()).intValue();
	        i.putExtra("result", resultsRequestSOAP.getProperty("GetServiceProviders_v2Result").toString());
	        
	        if (result == 0)
	        {
	        	infoXml = resultsRequestSOAP.getProperty("SPList").toString();
	        	strResult = infoXml;
	        	i.putExtra("infoxml", infoXml);
	        }
	        // infoXml is logged as the SP list only when the code was 0; otherwise it is still
	        // empty.
	        Log.i("GetServiceProvidersResult", "result ="+ result +":"+infoXml);
	    }
    	catch(Exception e)
    	{
    		Log.i("GetServiceProvidersResult", "GetServiceProviders Exception");
    	}

		// Returns the SP list text on code 0 and an empty string otherwise, including after any
		// exception.
		return strResult;

	}
	
	private class DisplayToast implements Runnable {
		String mText;

		public DisplayToast(String text) {
			mText = text;
		}

		public void run() {
			Toast.makeText(GetSPService.this, mText, Toast.LENGTH_SHORT).show();
		}
	}
}
