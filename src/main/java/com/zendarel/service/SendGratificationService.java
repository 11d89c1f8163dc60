/*
 * Sends a comment id and a feed text, together with the inherited userinfo's name and password, to
 * the SendGratification SOAP method, then broadcasts the reply. onHandleIntent stores the two
 * extras in fields that SendGratification reads, so the fields must be set before that call. The
 * reply is parsed as an integer and turned back into text. That text is broadcast in the "result"
 * extra, or "" if anything fails.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.zendarel.entity.CommonFunction;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class SendGratificationService extends MainService {
	
	public Handler mHandler;
	/**
	 * Filled on each intent by onHandleIntent and read by SendGratification; these fields carry
	 * the request between the two methods.
	 */
	private int commentId;
	private String feed;
	public CommonFunction commonfun = new CommonFunction();
	
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i("SendGratificationService", "onHandleIntent");
		// The id arrives as a string extra; a missing or non-numeric value throws here, before any
		// request or broadcast.
		commentId = Integer.valueOf(intent.getStringExtra("commentId"));
		feed = intent.getStringExtra("feed");
		Intent send = new Intent();
        send.setAction("draveria_SED_GRATIFICATION_SERVICE");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.putExtra("result", SendGratification(send));
        sendBroadcast(send);
	}
	
	public String  SendGratification(Intent intent){
		Log.i("SendGratificationService", "SendGratification");
		String strResult="";
		try
		{
			final String NAMESPACE = "http://tempuri.org/";
			final String URL = "https://cloud.example/WebService/SP.asmx";
			final String METHOD_NAME = "SendGratification";
 
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			
			PropertyInfo PI = new PropertyInfo();
			PI.name = "id";
			PI.value = userinfo.getUserName();
			request.addProperty(PI);
			
			PI = new PropertyInfo();
			PI.name = "password";
			PI.value = userinfo.getUserPwd();
			request.addProperty(PI);

			PI = new PropertyInfo();
			PI.name = "commentId";
			// Sent as an Integer object, so ksoap2 types this parameter as an int rather than a
			// string.
			PI.value = commentId;
			request.addProperty(PI);
						
			PI = new PropertyInfo();
			PI.name = "feed";
			PI.value = feed;
			request.addProperty(PI);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            
            HttpTransportGolden transport = new HttpTransportGolden(URL);
            transport.call(NAMESPACE+METHOD_NAME, envelope);
            
            SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			// Parsing normalises the reply, so "007" is broadcast as "7", and a non-numeric reply
			// throws and leaves strResult empty.
			int result =Integer.valueOf(resultsRequestSOAP.getProperty("SendGratificationResult").toString()).intValue();
			Log.i("SendGratificationService", "result ="+result);
			strResult=String.valueOf(result);
			
		}catch(Exception e)
		{
			
		}
		return strResult;
	}
	/**
	 * A Runnable that shows its text as a short toast; posting it through mHandler runs it on the
	 * thread that created the handler.
	 */
	private class DisplayToast implements Runnable {
		String mText;

		public DisplayToast(String text) {
			mText = text;
		}

		public void run() {
			Toast.makeText(SendGratificationService.this, mText, Toast.LENGTH_SHORT).show();
		}
	}

}
