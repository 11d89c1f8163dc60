/*
 * Fetches the user's blood-pressure and blood-sugar measurement counts from a SOAP service, stores
 * them as reminder settings, and broadcasts a status string. callServices sends the user name and
 * password and, on result code 0, parses both counts before writing either, so a bad count leaves
 * both settings untouched.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetMeasureTimesService extends MainService {
	public Handler mHandler;
	
    @Override
	public void onCreate() {
		super.onCreate();
    	mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent arg0) {
		Intent intent=new Intent();
		intent.setAction("draveria_GET_MEASURE_TIMES_SERVICE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("result", callServices());
		sendBroadcast(intent);
		
	}
	
	/**
	 * Returns "0" after both writes, "1" for a non-zero code or a non-numeric count, and "" when
	 * an exception reaches the outer catch.
	 */
	public String callServices() {
		String result="";
		int bloodPressureTimes;//血壓量測次數
		int bloodSugarTimes;//血糖量測次數
		
		try{
		
			//SOAP呼叫種類
			SoapObject request = new SoapObject("http://tempuri.org/", "GetMeasureTimesSET");
			
			//Soap 呼叫參數
			PropertyInfo id = new PropertyInfo();
			id.setName("id");
			id.setValue(userinfo.getUserName());
			request.addProperty(id);
			
			PropertyInfo password = new PropertyInfo();
			password.setName("password");
			password.setValue(userinfo.getUserPwd());
			request.addProperty(password);
			
			//建立SOAP信封
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			Marshal marshalDate = new MarshalDate();
			marshalDate.register(envelope);
			
			HttpTransportGolden ht2 = new HttpTransportGolden("https://cloud.service.example/WebService/MemberRegister.asmx");
			
			ht2.debug = false;
			ht2.call("http://tempuri.org/GetMeasureTimesSET", envelope);
			
			SoapObject resultRequestSOAP = (SoapObject) envelope.bodyIn;
			
			//使用getProperty()方法取得回傳結果
			int result1=Integer.valueOf(resultRequestSOAP.getProperty("GetMeasureTimesSET"+"Result").toString());
			Log.i("GetMeasureTimesService", "result =" + result1);
			
			if(result1==0){
				
				String bpMeasureTimes=resultRequestSOAP.getProperty("bpMeasureTimes").toString();
				String bsMeasureTimes=resultRequestSOAP.getProperty("bgMeasureTimes").toString();
				
				try
	            {
					bloodPressureTimes=Integer.valueOf(bpMeasureTimes);

					// Both parses finish before any write, so a failure on the second count stores
					// neither value.
					bloodSugarTimes=Integer.valueOf(bsMeasureTimes);
	 
					// Blood-pressure count goes under key "0", blood-sugar count under key "1";
					// the third argument is passed as 0.
					dbHelper.addorUpdateReminderSetting("0",bloodPressureTimes, 0);
					dbHelper.addorUpdateReminderSetting("1",bloodSugarTimes, 0);
					
					result = "0";
	 
	            }
	            catch(NumberFormatException nfe)
	            {
	                // String is not a number
	 
	            	result = "1";
	            }
				
				
			}else{
				result = "1";
			}
			
		}catch(Exception e){
			// Network, envelope or missing-property failures are only logged, and result stays "".
			Log.i("GetMeasureTimesService", "exception =" + e.toString());
			
			
		}
		
		return result;
		
	}

}
