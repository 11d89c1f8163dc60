/*
 * Asks the web service which group the signed-in user currently belongs to and broadcasts the
 * answer within the app. onHandleIntent builds the reply intent and setServiceInfo fills it with
 * the result code, group id, group name and password read from the SOAP response. The intent is
 * sent whether or not that lookup succeeded.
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

public class GetUrgeCurrentGroupService extends MainService {
	
	public Handler mHandler;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}
	
	@Override
	protected void onHandleIntent(Intent intent){
		Intent i = new Intent();
		i.setAction("draveria_GET_URGECURRENTGROUP_SERVICE");
		// setPackage delivers this broadcast only to receivers inside this app.
		i.setPackage(getPackageName());
		i.addCategory(Intent.CATEGORY_DEFAULT);	
		setServiceInfo(i);
		sendBroadcast(i);		

	}
	
	public void setServiceInfo(Intent i) {
		try {
			SoapObject rpc = new SoapObject("http://tempuri.org/",
					"GetCurrentGroup");
			PropertyInfo info = new PropertyInfo();
			info.setName("id");
			info.setValue(userinfo.getUserName());
			rpc.addProperty(info);
			
			info = new PropertyInfo();
			info.setName("password");
			info.setValue(userinfo.getUserPwd());
			rpc.addProperty(info);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			
			HttpTransportGolden androidHttpTransport = new HttpTransportGolden(
					"https://cloud1.service.example/WebService/Cheering.asmx");
			androidHttpTransport.call("http://tempuri.org/GetCurrentGroup", envelope);
		    SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
		    String strResult = resultsRequestSOAP.getProperty(
					"GetCurrentGroupResult").toString();
		    String strGroupIdF = resultsRequestSOAP.getProperty("groupIdF").toString();
		    String strGroupName = resultsRequestSOAP.getProperty("groupName").toString();
		    String strPwd = resultsRequestSOAP.getProperty("Pwd").toString();
		    
			// Extras are added only after all four properties have been read. If any property is
			// missing, the exception leaves the intent with none of them, so receivers must handle
			// absent extras.
			i.putExtra("result", strResult);
			i.putExtra("groupIdF", strGroupIdF);
			i.putExtra("groupName", strGroupName);
			i.putExtra("pwd", strPwd);
			
		} catch(Exception e) {
			
		}
		
	}
	
}
