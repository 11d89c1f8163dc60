/*
 * Uploads heart-rate records, received as a parcelable array, to a SOAP web service with one call
 * per record, then reports the outcome in a broadcast. onHandleIntent chooses the broadcast action
 * and hands the array to uploadData. For each record, uploadData chooses an add call when the
 * server id is 0 and an update call otherwise. It sends the user's credentials from userinfo along
 * with the record fields, and writes the id the server returns back through dbHelper, both
 * inherited from MainService. Only the result string of the last record processed reaches the
 * broadcast.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;

import com.zendarel.entity.HeartRateRecord;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.NewSmartBandRecord;
import tw.com.lanritro.Smart_band_heart_rate_chart;

public class HeartRateRecordUploadService extends MainService {
	public Handler mHandler;
	private String message ="";
	private static final String TAG = "HeartRateRecordUploadService";

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent requestIntent) {

		// The "FromActivity" extra must be present, since it is compared with the class string of
		// each sending screen to pick the action; if it matches neither, the broadcast goes out
		// with no action set.
		String strFromActivity = requestIntent.getStringExtra("FromActivity");
		Parcelable[] hrdata = requestIntent.getParcelableArrayExtra("HrData");
		Intent intent = new Intent();
		
		if( strFromActivity.equals( NewSmartBandRecord.class.toString() ) ){
			intent.setAction("draveria_UPLOAD_JSON_HEART_RATE_RECORD_SERVICE");
		}else if( strFromActivity.equals( Smart_band_heart_rate_chart.class.toString() ) ){
			intent.setAction("draveria_UPLOAD_JSON_HEART_RATE_RECORD_SERVICE");
		}
		intent.addCategory("android.intent.category.DEFAULT");
		// uploadData runs synchronously on the worker thread before sendBroadcast, so receivers
		// always get the final result string.
		intent.putExtra("result", uploadData(hrdata));
		sendBroadcast(intent);
	}

	/**
	 * Returns the last server result code seen. With an empty array no call is made and "" is
	 * returned. Any exception (network, cast, missing response property) stops the remaining
	 * records and also yields "".
	 */
	public String uploadData(Parcelable[] hr ){	
		HeartRateRecord myHr;
		String strResult ="";
		try{		
			for( int i = 0 ; i < hr.length; i++ ){
			myHr = (HeartRateRecord)hr[i];
				
				SoapObject rpc;
				// A server id of 0 marks a record the server has not stored yet, so it is added;
				// any other id is updated and also sent as HeartRateId below.
				if( myHr.getServerId() == 0 ){
					rpc = new SoapObject("http://tempuri.org/", "AddHeartRateRecord");
					Log.d(TAG,"AddHeartRateRecord " + myHr.getHeartRateDate() + " " + myHr.getHeartRateValueArray() );
				}else{
					rpc = new SoapObject("http://tempuri.org/", "UpdateHeartRateRecord");
					Log.d(TAG,"UpdateHeartRateRecord " + myHr.getHeartRateDate() + " " + myHr.getHeartRateValueArray() );
				}
				
				PropertyInfo pi = new PropertyInfo(); 
				pi.setName("UserAccount"); 
				pi.setValue(userinfo.getUserName()); 
				rpc.addProperty(pi);
				
				pi = new PropertyInfo(); 
				pi.setName("Password"); 
				pi.setValue(userinfo.getUserPwd()); 
				rpc.addProperty(pi);
				
				pi = new PropertyInfo(); 
				pi.setName("recordTime");
				// Slashes become dashes, so a value shaped yyyy/MM/dd HH:mm:ss is sent as
				// yyyy-MM-dd HH:mm:ss.
				pi.setValue(myHr.getHeartRateDate().replace("/", "-"));
				rpc.addProperty(pi);
				
				pi = new PropertyInfo(); 
				pi.setName("HR"); 
				pi.setValue(myHr.getHeartRateValueArray()); 
				rpc.addProperty(pi);
				
				pi = new PropertyInfo(); 
				pi.setName("Remark"); 
				pi.setValue(""); 
				rpc.addProperty(pi);
				
				if( myHr.getServerId() != 0 ){
					pi = new PropertyInfo(); 
					pi.setName("HeartRateId"); 
					pi.setValue(myHr.getServerId()); 
					rpc.addProperty(pi);
				}
				
				pi = new PropertyInfo(); 
				pi.setName("LastUpdated");
				// LastUpdated also swaps the space for "T", turning yyyy/MM/dd HH:mm:ss into
				// yyyy-MM-ddTHH:mm:ss.
				pi.setValue(myHr.getLastUpdate().replace("/", "-").replace(" ", "T"));
				rpc.addProperty(pi);
				
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
				envelope.bodyOut = rpc;
				//设置是否调用的是.net开发的WebService
				envelope.dotNet = true; 
				envelope.setOutputSoapObject(rpc);
				Marshal dateMarshal = new MarshalDate();
				dateMarshal.register(envelope);
				

	
				HttpTransportGolden androidHttpTransport = new HttpTransportGolden("https://cloud1.service-host.example/WebService/HeartRate.asmx");
				androidHttpTransport.debug = false;
				// The SOAP action here and the result property name read below must match the
				// method chosen at the top of the loop, which is why the same server id test
				// repeats.
				if( myHr.getServerId() == 0 ){
					androidHttpTransport.call("http://tempuri.org/AddHeartRateRecord", envelope);
				}else{
					androidHttpTransport.call("http://tempuri.org/UpdateHeartRateRecord", envelope);
				}
				SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
				if( myHr.getServerId() == 0 ){
					strResult = resultsRequestSOAP.getProperty("AddHeartRateRecordResult").toString();
				}else{
					strResult = resultsRequestSOAP.getProperty("UpdateHeartRateRecordResult").toString();
				}
				// Codes other than "0" and "5" leave the local row untouched, but the code is
				// still returned if it came from the last record.
				if( strResult.equals("0") ){
					String jsonServerId = resultsRequestSOAP.getProperty("serverId").toString();
					// The local record id selects the row to update; the server's serverId is
					// stored with "0" as the last argument.
					dbHelper.updateJsonHeartRateRecord(String.valueOf(myHr.getHeartRateRecordId()), jsonServerId, "0");
				}else if( strResult.equals("5") ){
					// result 5: store the server id and reset the local last-update time
					String jsonServerId = resultsRequestSOAP.getProperty("serverId").toString();
					dbHelper.updateJsonHeartRateRecordLastUpdate(String.valueOf(myHr.getHeartRateRecordId()), jsonServerId, "0", "2009/01/01 00:00:00");
				}
			}
		}catch(Exception e){
			strResult = "";
		}
		return strResult;
	}
}
