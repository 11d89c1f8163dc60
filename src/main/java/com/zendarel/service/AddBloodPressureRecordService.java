/*
 * Uploads a batch of blood pressure records from a work intent, one SOAP AddRecordV2 call per
 * record, and broadcasts the result. Each request carries the inherited userinfo credentials, the
 * record time, the three readings as Integers, a fixed device type of 0, the memo and the
 * irregular pulse flag. A reply of "0" makes it store the server id, clear the update flag and
 * rewrite the local row through dbHelper. The broadcast "result" holds the last record's code, or
 * "" when an exception stopped the loop.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.zendarel.entity.BloodPressureData;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class AddBloodPressureRecordService extends MainService  {
	public Handler mHandler;
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();		
	}

	@Override
	protected void onHandleIntent(Intent workIntent)  {
		// Elements must be BloodPressureData, or the cast in uploadData throws and the result
		// becomes "".
		Parcelable[] BPdatas = workIntent.getParcelableArrayExtra("BPDatas");	

		Intent intent = new Intent();
		intent.setAction("draveria_ADD_BLOODPRESSURE_RECORD_SERVICE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra("result", uploadData(BPdatas));
		sendBroadcast(intent);
	}

	public String uploadData(Parcelable[] bp)
	{
		// The array must be non-null: its length is read here, before the try block, so a null
		// would throw out of uploadData instead of producing "".
		Log.i("ADDBPRecordUploadService","enter ADDBPRecordUploadService : lenght = "+bp.length);	
		String strResult = "";
		try {			

			for (int i = 0; i < bp.length; i++) {
				BloodPressureData myBP = (BloodPressureData) bp[i];
				// Kept before the update as the key updatebpRecord uses to find the local row.
				int recordId = myBP.getRecordId();
				// Changes slashes to dashes and the first-level space to "T", so "yyyy/MM/dd
				// HH:mm" becomes "yyyy-MM-ddTHH:mm".
				String recordTime = myBP.getDate().replace("/", "-").replace(" ","T");
				// -------------------------------A D D   R E C O R D   P R O C E S S ---------------------------------------------------------------------------
				SoapObject rpc = new SoapObject("http://tempuri.org/", "AddRecordV2");

				PropertyInfo userID = new PropertyInfo();
				userID.setName("id");
				userID.setValue(userinfo.getUserName());
				rpc.addProperty(userID);

				PropertyInfo pws = new PropertyInfo();
				pws.setName("password");							
				pws.setValue(userinfo.getUserPwd());
				rpc.addProperty(pws);

				PropertyInfo datatime = new PropertyInfo();
				datatime.setName("recordTime");
				datatime.setValue(recordTime);
				rpc.addProperty(datatime);

				PropertyInfo systolic = new PropertyInfo();									
				systolic.setName("systolic");
				// Systolic, diastolic and pulse are each sent as Integer values.
				systolic.setValue(Integer.valueOf(myBP.getSBP()));
				rpc.addProperty(systolic);

				PropertyInfo diastolic = new PropertyInfo();
				diastolic.setName("diastolic");
				diastolic.setValue(Integer.valueOf(myBP.getDBP()));
				rpc.addProperty(diastolic);

				PropertyInfo pulse = new PropertyInfo();
				pulse.setName("pulse");
				pulse.setValue(Integer.valueOf(myBP.getPulse()));
				rpc.addProperty(pulse);

				PropertyInfo device_typeId = new PropertyInfo();
				device_typeId.setName("typeID");
				// Device type is always sent as 0 for this upload.
				device_typeId.setValue(0);
				rpc.addProperty(device_typeId);

				PropertyInfo memo = new PropertyInfo();
				memo.setName("memo");
				memo.setValue(myBP.getRemark());
				rpc.addProperty(memo);

				PropertyInfo irrp = new PropertyInfo();
				irrp.setName("irregularPulseDetectionFlag");
				irrp.setValue(myBP.getIRPDFlag());
				rpc.addProperty(irrp);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.bodyOut = rpc;
				// .NET style serialization, where each parameter element carries the method
				// namespace.
				envelope.dotNet = true;
				envelope.setOutputSoapObject(rpc); 

				MarshalDate md = new MarshalDate();
				md.register(envelope);							

				HttpTransportGolden ht = new HttpTransportGolden("https://cloud1.health-service.example/WebService/BloodPreasure.asmx");			
				ht.debug = false;
				ht.call("http://tempuri.org/AddRecordV2", envelope);

				SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
				
				StringBuilder bulider = new StringBuilder();
				bulider.append("AddRecordV2");
				bulider.append("Result");
				// The key resolves to "AddRecordV2Result", the response element named after the
				// method.
				strResult = resultsRequestSOAP.getProperty(bulider.toString()).toString();
				
				// Only "0" is success; the serverId read next must be numeric or the whole batch
				// ends with "".
				if(strResult.equals("0"))
				{
					int serverid = Integer.valueOf(resultsRequestSOAP.getProperty("serverId").toString());
					myBP.setServerId(serverid);
					myBP.setUpdateFlag(0);
					dbHelper.updatebpRecord(myBP, myBP.getDate(), recordId);
				}				  

			}

		} catch (Exception ex) {
			// Any failure, including one partway through the batch, discards the codes gathered so
			// far.
			strResult = "";
			return strResult;
		}

		return strResult;

	}  

	/**
	 * Shows mText as a short toast using the service as context; it needs a Looper thread such as
	 * the one mHandler is bound to.
	 */
	private class DisplayToast implements Runnable 
	{
		String mText;

		public DisplayToast(String text){
			mText = text;
		}

		public void run(){
			Toast.makeText(AddBloodPressureRecordService.this, mText, Toast.LENGTH_SHORT).show();
		}
	}

}
