/*
 * Fetches the text of one comment by its ID from the history web service and returns it to the
 * requester. onHandleIntent builds the reply Intent first and passes it into callService, which
 * adds a "comments" extra before the Intent is broadcast with the server's result code.
 * Credentials come from the inherited userinfo.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetCommentsService  extends MainService{
	public Handler mHandler;
	public String strMessgae;
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing extra gives -1, which is still sent to the server.
		int commentId = intent.getIntExtra("commentId", -1);
		Intent i = new Intent();
		i.setAction("draveria_GET_COMMENTS_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// callService writes into i, so it must run before sendBroadcast.
		String result = callService(i, commentId);
		i.putExtra("result",result);
		sendBroadcast(i);
	}
	public String callService(Intent i, int commentId){
		String strResult = "";
		try {
			SoapObject request = new SoapObject("http://tempuri.org/", "GetComments");
			PropertyInfo propertyInfo = new PropertyInfo();
			propertyInfo.setName("userAccount");
			propertyInfo.setValue(userinfo.getUserName());
			request.addProperty(propertyInfo);
	
			propertyInfo = new PropertyInfo();
			propertyInfo.setName("password");
			propertyInfo.setValue(userinfo.getUserPwd());
			request.addProperty(propertyInfo);
			
			propertyInfo = new PropertyInfo();
			propertyInfo.setName("commentId");
			propertyInfo.setValue(commentId);
			request.addProperty(propertyInfo);			
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			MarshalDate md = new MarshalDate();
			md.register(envelope);
			
			HttpTransportGolden tranport= new HttpTransportGolden("https://api.fitness-cloud.example/WebService/HistoryRecord.asmx");
			// With debug on, ksoap2 keeps the request and response dumps on the transport object.
			tranport.debug = true;
		
			tranport.call("http://tempuri.org/GetComments", envelope);
			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			strResult = resultsRequestSOAP.getProperty("GetCommentsResult").toString();
	
			if (strResult.equals("0")) {
				// comments are handed back to the caller through the broadcast intent
				String strComments = resultsRequestSOAP.getProperty(
						"comments").toString();
				i.putExtra("comments",strComments);
			}else{
				i.putExtra("comments","");
			}			
		} catch (Exception ex) {
		}
		return strResult;
	}
}
