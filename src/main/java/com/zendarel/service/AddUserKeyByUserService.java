/*
 * Registers a user key for a device with a SOAP web service and broadcasts the server's result
 * string. onHandleIntent pulls the device id, serial number, user key, hex app password and
 * last-updated extras. It hands them with the reply intent to callService, then sends that intent
 * with the result under "result". The request carries the stored user name and password as
 * userAccount and password, followed by the device fields in the order they are added.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.utility.MainService;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class AddUserKeyByUserService extends MainService 
{
	
	public String strMessgae;
	public Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// Get the device and user key information
	    String DeviceId=intent.getStringExtra("DeviceId");
	    String DeviceSN=intent.getStringExtra("DeviceSN");
		String UserKey=intent.getStringExtra("UserKey");
		String PasswordForApp=intent.getStringExtra("PasswordForApp");
		String LastUpdated=intent.getStringExtra("LastUpdated");

		String strResult = "";

		Intent i = new Intent();
		i.setAction("draveria_ADD_USERKEY_BY_USER_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		strResult = callService(i , DeviceId,DeviceSN,UserKey,PasswordForApp,LastUpdated);
		i.putExtra("result", strResult);
		sendBroadcast(i); 


	}

	public String callService(Intent i ,String DeviceId,String DeviceSN,String UserKey,String PasswordForApp,String LastUpdated)
	{

		String strResult="";

		try
		{
			
			final String SOAP_ACTION = "http://tempuri.org/"+"AddUserKeyByUser";

			SoapObject Request = new SoapObject("http://tempuri.org/","AddUserKeyByUser");

			PropertyInfo piuserAccount = new PropertyInfo();
			piuserAccount.setName("userAccount");
			piuserAccount.setValue(userinfo.getUserName());
			Request.addProperty(piuserAccount);
			
			PropertyInfo piPwd = new PropertyInfo();
			piPwd.setName("password");
			piPwd.setValue(userinfo.getUserPwd());
			Request.addProperty(piPwd);
			
			PropertyInfo piDeviceId = new PropertyInfo();
			piDeviceId.setName("DeviceId");
			piDeviceId.setValue(DeviceId);
			Request.addProperty(piDeviceId);
			
			PropertyInfo piDeviceSN = new PropertyInfo();
			piDeviceSN.setName("DeviceSN");
			piDeviceSN.setValue(DeviceSN);
			Request.addProperty(piDeviceSN);
			
			PropertyInfo piUserKey = new PropertyInfo();
			piUserKey.setName("UserKey");
			piUserKey.setValue(UserKey);
			Request.addProperty(piUserKey);
			
			// PasswordForApp arrives as a hex string and is sent as a 32-bit int
			long yourBigLongValue = Long.parseLong(PasswordForApp, 16);
			// The cast keeps only the low 32 bits of the parsed long. "7FFFFFFF" gives 2147483647,
			// while "FFFFFFFF", parsed as 4294967295, becomes -1. A null or non-hex PasswordForApp
			// makes parseLong throw, so no request is sent and the result stays empty.
			int yourIntValue = (int) yourBigLongValue;
			PropertyInfo piPasswordForApp = new PropertyInfo();
			piPasswordForApp.setName("PasswordForApp");
			piPasswordForApp.setValue(yourIntValue);
			Request.addProperty(piPasswordForApp);

			PropertyInfo piLastUpdated = new PropertyInfo();
			piLastUpdated.setName("LastUpdated");
			piLastUpdated.setValue(LastUpdated);
			Request.addProperty(piLastUpdated);
			
			SoapSerializationEnvelope soapEnvelope =new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			soapEnvelope.bodyOut = Request;
			soapEnvelope.dotNet = true;
			soapEnvelope.setOutputSoapObject(Request);

			Marshal md = new MarshalDate();
			md.register(soapEnvelope);//很重要, 會把包裝進SOAP的java.util.Date給序列化

			HttpTransportGolden httpTransportSE= new HttpTransportGolden("https://ws.vendor-portal.example/WebService/SP.asmx");
			httpTransportSE.debug=false;
			httpTransportSE.call(SOAP_ACTION,soapEnvelope);

			SoapObject resultsRequestSOAP =(SoapObject) soapEnvelope.bodyIn;


			// Reads the "AddUserKeyByUserResult" property of the response. A response without it
			// throws here and leaves strResult empty.
			strResult = resultsRequestSOAP.getProperty("AddUserKeyByUser"+"Result").toString();
	
		}
		catch(Exception exception)
		{
			// Every failure, from hex parsing through the network call to reading the result, is
			// only logged here. strResult keeps its initial empty value, which is what the
			// broadcast then carries.
			Log.i("test",exception.toString());
		}

		return strResult;
	}

}
