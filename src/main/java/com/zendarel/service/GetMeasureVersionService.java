/*
 * Asks a SOAP service for the latest measurement record version on the server and broadcasts the
 * status code along with that version. getResult stores the version in a field only on code "0",
 * and onHandleIntent reads that field after getResult has run.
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

public class GetMeasureVersionService extends MainService {
	public Handler mHandler;
	/**
	 * Set only when the server returns "0"; otherwise it keeps its earlier value, which is null on
	 * a new instance.
	 */
	private String version;
	
    @Override
	public void onCreate() {
		super.onCreate();
    	mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent arg0) {
		Intent intent=new Intent();
		intent.setAction("draveria_GET_MEASURE_VERSION_SERVICE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// getResult must run before the next line reads version, which it does because this line
		// comes first.
		intent.putExtra("result", getResult());
		intent.putExtra("version", version);
		sendBroadcast(intent);
		
	}

	/**
	 * Returns the server's code as text; any exception is mapped to "1", so the receiver cannot
	 * tell a local failure from a server-sent "1".
	 */
	public String getResult() {
		String strResult="";
		try{
			//SOAP呼叫種類
			SoapObject request = new SoapObject("http://tempuri.org/", "GetMRecordVersion");
			
			//Soap 呼叫參數
			PropertyInfo id = new PropertyInfo();
			id.setName("id");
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
			
			HttpTransportGolden ht2 = new HttpTransportGolden("https://cloud.service.example/WebService/Measurement.asmx");
			
			ht2.debug = false;
			ht2.call("http://tempuri.org/GetMRecordVersion", envelope);
			
			SoapObject resultRequestSOAP = (SoapObject) envelope.bodyIn;
			
			//使用getProperty()方法取得回傳結果
			strResult=resultRequestSOAP.getProperty("GetMRecordVersion"+"Result").toString();
			Log.i("GetMeasureVersionService", "result =" + strResult);
			
			if(strResult.equals("0")){//使用者登入成功
				// The version is read only after a successful login code; a missing property
				// throws and yields "1".
				version=resultRequestSOAP.getProperty("Version").toString();//取回同步跟新的最新版本
			}
		}catch(Exception e){
			Log.d("GetMeasureVersionService", e.toString());
			strResult = "1";
		}				
		return strResult;
	}
	
}
