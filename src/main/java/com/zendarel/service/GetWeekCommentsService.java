/*
 * Downloads the user's weekly comments through a SOAP web method, caches the text in the private
 * SETTINGS_PREF preferences under WEEK_COMMENTS_INFO_XML, and broadcasts the service's status
 * code. getWeekComments sets the result field as a side effect, and onHandleIntent calls it inside
 * the preferences write, before it reads result into the broadcast extra. A failure or non-zero
 * status caches an empty string, replacing what was stored before.
 */
package com.zendarel.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetWeekCommentsService extends MainService {
    public Handler mHandler;
	private SharedPreferences settingsPref;
	private String SETTINGS_PREF = "SETTINGS_PREF";
	private String WEEK_COMMENTS_INFO_XML = "WEEK_COMMENTS_INFO_XML";
	/**
	 * This field is set only once the reply's status has been read. If the call fails earlier, it
	 * keeps the value from an earlier intent, which is null on the first run.
	 */
	public String result;
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}
	
    @Override
    protected void onHandleIntent(Intent intent) {
    	
        Intent i = new Intent();
        i.setAction("draveria_GET_WEEK_COMMENTS_SERVICE");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        settingsPref = getSharedPreferences(SETTINGS_PREF, MODE_PRIVATE);
        // getWeekComments runs first and sets result. commit writes synchronously, so the cache is
        // on disk before the broadcast goes out.
        settingsPref.edit().putString(WEEK_COMMENTS_INFO_XML, getWeekComments()).commit();
        i.putExtra("result", result);
        sendBroadcast(i); 
	}    
	
	public String getWeekComments() {
        String strResult = "";
		try {

			// Create request
			SoapObject request = new SoapObject("http://tempuri.org/","GetWeekComments");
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
                            SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.bodyOut = request;
            envelope.setOutputSoapObject(request);
            
            
            // Make the soap call.
            HttpTransportGolden androidHttpTransport = new HttpTransportGolden("https://api.fitness-cloud.example/WebService/SP.asmx");
            
           androidHttpTransport.call("http://tempuri.org/GetWeekComments",envelope);
            
            // Parse result            
            SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
            
            result = resultsRequestSOAP.getProperty("GetWeekCommentsResult").toString();
			// Comment text is taken only for status "0"; any other status leaves an empty string,
			// which is still cached.
			if (result.equals("0")) {
				strResult = resultsRequestSOAP.getProperty("comments").toString(); 	 
			}
			Log.v("GetWeekCommentsResult", "strResult.length = "+strResult.length());
			
				// log long results in 4000-character chunks
				if (strResult.length() > 4000) {
					int _chunks = strResult.length() / 4000;
					for (int i = 0; i <= _chunks; i++) {
							int max = 4000 * (i + 1);
							// The last piece runs to the end of the text. When the length is an
							// exact multiple of 4000, such as 8000, that final piece is empty.
							if (max >= strResult.length()) {
								Log.v("GetWeekCommentsResult", "chunk " + i + " of "
										+ _chunks + ":"
										+ strResult.substring(4000 * i));
							} else {
								Log.v("GetWeekCommentsResult", "chunk " + i + " of "
										+ _chunks + ":"
										+ strResult.substring(4000 * i, max));
							}
						}
					}else{
						Log.i("GetWeekCommentsResult","result ="+result+":"+strResult);
				}
		} catch (Exception e) {
			Log.i("GetWeekCommentsResult","GetServiceProviders Exception");
		}
        return strResult;
	}
	
    private class DisplayToast implements Runnable {
	       String mText;
	        public DisplayToast(String text){
	            mText = text;
	        }
	        public void run(){
	            Toast.makeText(GetWeekCommentsService.this, mText, Toast.LENGTH_SHORT).show();
	        }
	}
}
