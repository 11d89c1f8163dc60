/*
 * Stores a serial number for the current user through the setSPSerialNumber SOAP method and
 * broadcasts the outcome. The user name and password come from the inherited userinfo, and the
 * number comes from the "SerialNo" extra. setSPSerialNo returns the service's integer reply, or -1
 * when anything fails. onHandleIntent broadcasts that int in the "result" extra.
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

public class SetSPSerialNoService  extends MainService{
	
	public Handler mHandler;
	public void onCreate(){
		super.onCreate();
		mHandler = new Handler();
	}
	@Override
	public void onHandleIntent(Intent intent) {
		
		// The key is "SerialNo" with that capitalisation; a missing extra is sent on as null.
		String serialNo=intent.getStringExtra("SerialNo");
		Log.i("SetSPSerialNoService", "1");
		Intent send = new Intent();
        send.setAction("draveria_Set_SP_SerialNo");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        // Unlike the string results of the sibling services, this broadcast puts an int extra, so
        // receivers must read it with getIntExtra.
        send.putExtra("result", setSPSerialNo(serialNo));
        sendBroadcast(send);
        Log.i("SetSPSerialNoService", "2");
	}
	
	public int setSPSerialNo(String serialNo) {
		// -1 is the failure value; it stays -1 unless a numeric reply is parsed.
		Integer result=-1;
		try {
			final String NAMESPACE = "http://tempuri.org/";
			final String URL = "https://cloud.example/WebService/SP.asmx";
			final String METHOD_NAME = "setSPSerialNumber";

			SoapObject request = new SoapObject(NAMESPACE,METHOD_NAME);
			PropertyInfo PI = new PropertyInfo();
			PI.name="username";
			PI.value = userinfo.getUserName();
			request.addProperty(PI);
			
			PI = new PropertyInfo();
			PI.name="password";
			PI.value = userinfo.getUserPwd();
			request.addProperty(PI);
			
			PI = new PropertyInfo();
			PI.name="sn";
			PI.value = serialNo;
			request.addProperty(PI);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			
			Marshal dateMarshal = new MarshalDate();
			dateMarshal.register(envelope);
			
			HttpTransportGolden transport = new HttpTransportGolden(URL);
			transport.debug = false;
			transport.call(NAMESPACE+METHOD_NAME, envelope);
			
			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			// A reply such as "1" becomes 1; a non-numeric reply throws and goes to the catch.
			result = Integer.valueOf(resultsRequestSOAP.getProperty(METHOD_NAME+"Result").toString());
			
		}catch (Exception e) {
			
			// Any exception, from the network or from parsing, maps to -1.
			result=-1;
		}
		return result;
	}

}
