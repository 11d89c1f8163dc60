/*
 * Sends a mark on one message to the UploadCommand_L10N SOAP operation, signed with the user name
 * and password from userinfo. onHandleIntent calls uploadCommand only when both the "msid" and
 * "type" extras are present. The service sends no broadcast, so callers get no feedback on success
 * or failure. Any exception is discarded.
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

public class UrgeUploadCmdService extends MainService {
	public Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate(); 
        mHandler = new Handler();   
    }  
	
	@Override
	protected void onHandleIntent(Intent intent) {
		String strMsId = intent.getStringExtra("msid");
		String strType = intent.getStringExtra("type");
	
		if(strMsId != null && strType != null){
			uploadCommand(strMsId,strType);
		}		
		
	}

	//傳送評論(無回傳值)
	public void  uploadCommand(String messid,String type){
		try{
			// The same operation name serves as the SOAP action and as the prefix of the "Result"
			// property read from the reply.
			String invokeMethod = "UploadCommand_L10N";
			
			
			SoapObject request = new SoapObject("http://tempuri.org/",invokeMethod);

			PropertyInfo uid = new PropertyInfo();
				uid.setName("id");
				uid.setValue(userinfo.getUserName());
			request.addProperty(uid);
			
			PropertyInfo pwd = new PropertyInfo();
				pwd.setName("password");
				pwd.setValue(userinfo.getUserPwd());
			request.addProperty(pwd);	
			
			PropertyInfo msid = new PropertyInfo();
				msid.setName("messId");
				msid.setValue(messid);
			request.addProperty(msid);	
			
			PropertyInfo mktype = new PropertyInfo();
				mktype.setName("markType");
				
				// The one-letter type picks the markType code: "G" sends "40", "B" sends "42", and
				// any other value sends "41", lowercase letters included.
				if(type.equals("G"))//(G)good(B)bad
					mktype.setValue("40");
				else if(type.equals("B"))
					mktype.setValue("42");
				else
					mktype.setValue("41");
			request.addProperty(mktype);
		 

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
	 

			
			HttpTransportGolden ht = new HttpTransportGolden("https://ws.fitcloud.example/WebService/Cheering.asmx");
			ht.call("http://tempuri.org/"+invokeMethod, envelope);
			SoapObject resultsRequestSOAP = (SoapObject)envelope.bodyIn;
			
			String strResult = resultsRequestSOAP.getProperty(invokeMethod+"Result").toString();
		} catch (Exception e) {
			
		}	
	}
}
