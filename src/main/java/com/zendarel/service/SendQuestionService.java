/*
 * Sends a question text, with the inherited userinfo's user name and password, to the SendQuestion
 * SOAP method and broadcasts the reply. onHandleIntent keeps the "question" extra in a field and
 * then calls SendQuestion, which reads that field when it builds the SOAP 1.1 request. The integer
 * reply is broadcast as text in the "result" extra, or as an empty string on any failure.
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

public class SendQuestionService extends MainService {

	public Handler mHandler;
	/**
	 * Holds the current question between onHandleIntent and SendQuestion; it is overwritten by
	 * every new intent.
	 */
	private String Q_content;
	public CommonFunction commonfun = new CommonFunction();

	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		Log.i("SendQuestionService", "onHandleIntent");
		Q_content = intent.getStringExtra("question");
		Intent send = new Intent();
        send.setAction("draveria_SED_QUESTION_SERVICE");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        // SendQuestion runs to completion before the broadcast, so the result always reflects this
        // intent's question.
        send.putExtra("result", SendQuestion(send));
        sendBroadcast(send);
	}
	
	public String  SendQuestion(Intent intent){
		Log.i("SendQuestionService", "SendQuestion");
		String strResult="";
		try
		{
			final String NAMESPACE = "http://tempuri.org/";
			final String URL = "https://cloud.example/WebService/NurseService.asmx";
			final String METHOD_NAME = "SendQuestion";
 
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
			PI.name = "content";
			PI.value = Q_content;
			request.addProperty(PI);
						
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            
            HttpTransportGolden transport = new HttpTransportGolden(URL);
            transport.call(NAMESPACE+METHOD_NAME, envelope);
            
            SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			// Going through Integer means only a numeric reply survives; for a reply of "3" the
			// broadcast carries "3", while text makes parsing throw and the result stay "".
			int result =Integer.valueOf(resultsRequestSOAP.getProperty("SendQuestionResult").toString()).intValue();
			Log.i("SendQuestion", "result ="+result);
			strResult=String.valueOf(result);
			
		}catch(Exception e)
		{
			
		}
		return strResult;
	}
	/**
	 * A Runnable that shows a short toast with its text when posted to mHandler.
	 */
	private class DisplayToast implements Runnable {
		String mText;

		public DisplayToast(String text) {
			mText = text;
		}

		public void run() {
			Toast.makeText(SendQuestionService.this, mText, Toast.LENGTH_SHORT).show();
		}
	}
	
}
