/*
 * Asks the shop web service for the user's shop URL and broadcasts the server's result code, plus
 * the URL when the code is "0". The outgoing Intent is passed into callService, so the URL extra
 * is added to it before the result extra is set.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.utility.MainService;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetShopUrlService extends MainService {
	
	public String strMessgae;
	
	public Handler mHandler;
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Intent i = new Intent();
    	i.setAction("draveria_GetShopUrlService");
     	i.addCategory(Intent.CATEGORY_DEFAULT);
     	// callService is evaluated first, so ShopUrl is already on i when the result code is put.
     	i.putExtra("result", callService(i));
     	sendBroadcast(i);
	}
	
	
	/**
	 * Returns the raw result code string. Exceptions are swallowed and give an empty string, which
	 * receivers see as a result other than "0".
	 */
	public String callService(Intent intent){

		String strResult = "";

		try {
			//Step2:連接Web Service
	        SoapObject request = new SoapObject("http://tempuri.org/", "GetShopUrl");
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
	        Marshal marshalDate = new MarshalDate(); // to get dates correct
	        marshalDate.register(envelope);
	        
	        HttpTransportGolden ht = new HttpTransportGolden("https://api.service.example/WebService/Shop.asmx");	       
	        ht.debug=false;

	        ht.call("http://tempuri.org/" + "GetShopUrl", envelope);
	        
	        SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
	        strResult = resultsRequestSOAP.getProperty("GetShopUrl" + "Result").toString();


			//Step3:[0] success
	        if(strResult.equals("0")){
            	// The URL is read only on "0", so ShopUrl is absent from the broadcast for any
            	// other code.
            	String strUrl = resultsRequestSOAP.getPrimitivePropertySafelyAsString("url");

	        	intent.putExtra("ShopUrl", strUrl);

	        }
	    }	    
	    catch (Exception e) {
      	}
		
		return strResult;
	}
}
