/*
 * Looks up the signed-in member's gender from a SOAP service and broadcasts the status code
 * together with the "isMale" value. getMemberGenderInfo sets the isMale field only on code "0",
 * and onHandleIntent reads it after that method returns. Only codes "0", "2" and "4" are passed
 * on; every other outcome is sent as "".
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetMemberGenderService extends MainService {
	public Handler mHandler;
	/**
	 * Starts as "" and is filled only on a "0" response, so it stays "" for failures.
	 */
	private String isMale="";
	
    @Override
	public void onCreate() {
		super.onCreate();
    	mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent arg0) {
		Intent intent=new Intent();
		intent.setAction("draveria_GET_MEMBER_GENDER_SERVICE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra("result", getMemberGenderInfo());
		intent.putExtra("isMale", isMale);
		sendBroadcast(intent);
		
	}
	
	/**
	 * Returns "0", "2" or "4" when the server sends one of those; any other code, and any
	 * exception, leaves "".
	 */
	public String getMemberGenderInfo() {
		String result="";
		try{
			
			//SOAP呼叫種類	
			SoapObject request = new SoapObject("http://tempuri.org/", "GetGender");	
			
			//Soap 呼叫參數
			PropertyInfo id = new PropertyInfo();
			id.setName("userAccount");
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
			
			HttpTransportGolden ht2 = new HttpTransportGolden("https://cloud.service.example/WebService/Plan.asmx");
			
			ht2.debug = false;
			ht2.call("http://tempuri.org/GetGender", envelope);
			
			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			
			//使用getProperty()方法取得回傳結果
			String result1 = resultsRequestSOAP.getProperty("GetGenderResult").toString();

			if(result1.equals("0")){//使用者登入成功
				result="0";
				// Copied as the server's text form, without converting it to a boolean.
				isMale=resultsRequestSOAP.getProperty("isMale").toString();
			}else if(result1.equals("2")){
				result="2";
			}else if(result1.equals("4")){
				result="4";
			}

		}catch(Exception e){
			
		}							
		return result;
	}
	
		/**
		 * Runnable that shows its stored text as a toast from this service when run, passing 2000
		 * as the duration argument.
		 */
		private class DisplayToast implements Runnable 
		{
			String mText;
	
		    public DisplayToast(String text){
		        mText = text;
		    }
	
		    @Override
		    public void run()
		    {
		        Toast.makeText(GetMemberGenderService.this, mText, 2000).show();
		    }
		}
}
