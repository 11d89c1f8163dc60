/*
 * Uploads a profile image as Base64 text to the UploadProfileImageToTemp SOAP operation and
 * broadcasts the server's reply. onHandleIntent takes the image bytes and the file name from the
 * intent extras and calls uploadProfileImageToTemp synchronously. It puts the returned string into
 * the "result" extra. The method returns "" if encoding, the call or reading the reply throws.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.zendarel.utility.MainService;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class UploadProfileImageToTempService extends MainService {
	public Handler mHandler;
	
	@Override
	public void onCreate(){
		super.onCreate();
		// The Handler binds to the looper of the thread running onCreate, and DisplayToast
		// runnables posted to it show their toast there.
		mHandler = new Handler();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		byte[] profileimg =  intent.getExtras().getByteArray("profileimg");	
		String filename =  intent.getExtras().getString("filename");
    	//  呼叫broadcast receivers
    	Intent i = new Intent();
    	i.setAction("draveria_UPLOAD_PROFILEIMAGE_TO_TEMP_SERVICE");
    	i.addCategory(Intent.CATEGORY_DEFAULT);
    	i.putExtra("result", uploadProfileImageToTemp(profileimg, filename));
    	sendBroadcast(i);
	}
	
	private class DisplayToast implements Runnable{
		String mText;

		public DisplayToast(String text){
			mText = text;
		}

		public void run(){
			Toast.makeText(UploadProfileImageToTempService.this, mText, 2000).show();
		}
	}	
	
	public String uploadProfileImageToTemp(byte[] profileimg, String filename){
		String strResult = "";
		try {			
			SoapObject rpc = new SoapObject("http://tempuri.org/","UploadProfileImageToTemp");

			// The whole image is encoded in memory and sent as the "pic" string, so the request is
			// about a third larger than the raw bytes.
			String test = Base64.encode(profileimg);
			StringBuffer strBase64 = new StringBuffer(test);
			rpc.addProperty("pic", strBase64.toString());
			rpc.addProperty("fileName", filename);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);

			MarshalDate md = new MarshalDate(); // 處理日期資料型別
			md.register(envelope);
			HttpTransportGolden ht = new HttpTransportGolden("https://ws.fitcloud.example/WebService/MemberRegister.asmx");
			ht.debug = false;
			ht.call("http://tempuri.org/"+"UploadProfileImageToTemp", envelope);
			SoapObject resultsRequestSOAP = 
				(SoapObject)envelope.bodyIn;

			// The reply string is passed on unchanged; this method does not interpret it.
			strResult = resultsRequestSOAP.getProperty("UploadProfileImageToTempResult").toString();			
		} catch (Exception e) {
			
		}
		return strResult;
	}
}
