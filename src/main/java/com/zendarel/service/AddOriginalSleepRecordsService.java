/*
 * Uploads a batch of sleep records for the logged-in user to a SOAP web service and reports the
 * outcome by broadcast. onHandleIntent reads the UTC, sleep array and local sleep id extras,
 * passes them to callService, and broadcasts its string result under "result". On a "0" result,
 * callService writes the returned server id back to the local temp record for that sleep id.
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

public class AddOriginalSleepRecordsService extends MainService 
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

		// Get the sleep record data
		String utc=intent.getStringExtra("UTC");
		String sSleepArray=intent.getStringExtra("SLEEP_ARRAY");
		String sSleepId=intent.getStringExtra("SLEEP_ID");

		String strResult = "";

		Intent i = new Intent();
		i.setAction("draveria_ADD_ORIGINAL_SLEEP_RECORDS_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// callService blocks on the network call, so the broadcast goes out only after the server
		// answers or the call fails. An empty result means an exception was raised before the
		// result property was read.
		strResult = callService(utc,sSleepArray,sSleepId);
		i.putExtra("result", strResult);
		sendBroadcast(i); 


	}

	public String callService(String utc,String sSleepArray,String sSleepId)
	{

		String strResult="";

		try
		{

			//get login UserId
			int userid = dbHelper.getUserIdByUserName(userinfo.getUserName());


			final String SOAP_ACTION = "http://tempuri.org/"+"AddOriginalSleepRecords";

			SoapObject Request = new SoapObject("http://tempuri.org/","AddOriginalSleepRecords");

			PropertyInfo piUserId = new PropertyInfo();
			piUserId.setName("id");
			piUserId.setValue(userinfo.getUserName());
			Request.addProperty(piUserId);

			PropertyInfo piPwd = new PropertyInfo();
			piPwd.setName("password");
			piPwd.setValue(userinfo.getUserPwd());
			Request.addProperty(piPwd);

			PropertyInfo piUtc = new PropertyInfo();
			piUtc.setName("Utc");
			piUtc.setValue(utc);
			Request.addProperty(piUtc);

			PropertyInfo piSleepArray = new PropertyInfo();
			piSleepArray.setName("OriginalSleeps");
			piSleepArray.setValue(sSleepArray);
			Request.addProperty(piSleepArray);

			SoapSerializationEnvelope soapEnvelope =new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			soapEnvelope.bodyOut = Request;
			soapEnvelope.dotNet = true;
			soapEnvelope.setOutputSoapObject(Request);

			Marshal md = new MarshalDate();
			md.register(soapEnvelope);//很重要, 會把包裝進SOAP的java.util.Date給序列化

			HttpTransportGolden httpTransportSE= new HttpTransportGolden("https://ws.vendor-portal.example/WebService/Sleep.asmx");
			httpTransportSE.debug=false;
			httpTransportSE.call(SOAP_ACTION,soapEnvelope);

			SoapObject resultsRequestSOAP =(SoapObject) soapEnvelope.bodyIn;


			strResult = resultsRequestSOAP.getProperty("AddOriginalSleepRecords"+"Result").toString();


			if(strResult.equals("0"))//success
			{
				// For example, with sSleepId "12" and serverId "345", this user's local record 12
				// gets server id "345" and the flag "0". A non-numeric sSleepId makes
				// Integer.valueOf throw, the catch absorbs it, and "0" is still returned.
				String sServerId = resultsRequestSOAP.getProperty("serverId").toString();
				
				//update a5sleeprecordstemp
				dbHelper.updateA5SleepRecordTemp(userid ,Integer.valueOf(sSleepId),
						sServerId,"0");
			}

		}
		catch(Exception exception)
		{
		}

		return strResult;
	}

}
