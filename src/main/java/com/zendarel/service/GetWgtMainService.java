/*
 * Fetches the user's measurement summary through a SOAP web method and broadcasts it.
 * setServiceInfo writes the status code into the "result" extra and the measureInfo text into
 * "infohtml" directly on the broadcast intent, so it must run before sendBroadcast. If the call or
 * either property lookup fails, the intent goes out with neither extra.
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

public class GetWgtMainService extends MainService {
    public Handler mHandler;
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}
	
    @Override
    protected void onHandleIntent(Intent intent) {
        Intent i = new Intent();
        i.setAction("draveria_GET_WGTMAIN_SERVICE");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // The returned text is ignored here; the extras set on i carry the data.
        setServiceInfo(i);
        sendBroadcast(i);
	}    
	
	public String setServiceInfo(Intent i) {
        String strResult = "";
		try {

			// Create request
			SoapObject request = new SoapObject("http://tempuri.org/","GetMeasureInfo");
			PropertyInfo pi = new PropertyInfo();
            pi.setName("id");
            pi.setValue(userinfo.getUserName());
            request.addProperty(pi);
            
            PropertyInfo pi1 = new PropertyInfo();
            pi1.setName("password");
            pi1.setValue(userinfo.getUserPwd());
            request.addProperty(pi1);
            
            // Create envelope
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER10);
            envelope.dotNet = true;
            envelope.bodyOut = request;
            envelope.setOutputSoapObject(request);
            
            
            // Make the soap call.
            HttpTransportGolden androidHttpTransport = new HttpTransportGolden("https://api.fitness-cloud.example/WebService/Measurement.asmx");
            
           androidHttpTransport.call("http://tempuri.org/GetMeasureInfo",envelope);
            
            // Parse result            
            SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
                        
            // measureInfo is read before the status, so a reply lacking it sends no status either;
            // both extras are added together or not at all.
            strResult = resultsRequestSOAP.getProperty("measureInfo").toString();
            
			i.putExtra("result", resultsRequestSOAP.getProperty("GetMeasureInfoResult").toString());
			i.putExtra("infohtml", strResult);
						
		} catch (Exception e) {
		}
        
        return strResult;
	}
}
