/*
 * Uploads a batch of blood glucose records handed over in a work intent, one SOAP AddRecord call
 * per record, and broadcasts the outcome. onHandleIntent pulls the Parcelable array, uploadData
 * sends each record with the inherited userinfo credentials, and a reply of "0" makes it store the
 * returned server id and clear the update flag through the inherited dbHelper. The broadcast
 * "result" extra holds the code of the last record sent, or an empty string when any step threw.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.widget.Toast;

import com.zendarel.entity.BloodGlucoseData;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class AddBloodGlucoseRecordService extends MainService  {
	public Handler mHandler;
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();			
	}

	@Override
	protected void onHandleIntent(Intent workIntent)  {
		// Every element must be a BloodGlucoseData; a null array or another element type throws
		// inside uploadData's try and yields "".
		Parcelable[] GLUdatas = workIntent.getParcelableArrayExtra("GLUDatas");

		Intent intent = new Intent();
		intent.setAction("draveria_ADD_BLOODGLUCODE_RECORD_SERVICE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// Only one code comes back for the whole batch, so earlier failures are hidden when the
		// last record succeeds.
		intent.putExtra("result", uploadData(GLUdatas));
		sendBroadcast(intent);
	}

	public String uploadData(Parcelable[] glu) {	

		String strResult = "";
		try {			
			// Records go out one request each; an exception aborts the remaining ones, while
			// records already accepted keep their local updates.
			for (int i = 0; i < glu.length; i++) {
				BloodGlucoseData myGLU = (BloodGlucoseData) glu[i];
				// Saved before any change because it is the key updategluRecord uses to find the
				// local row.
				int recordId = myGLU.getRecordId();			
				// Turns a "yyyy/MM/dd HH:mm" style value into "yyyy-MM-ddTHH:mm", the ISO-like
				// form sent as recordTime.
				String recordTime = myGLU.getDate().replace("/", "-").replace(" ","T");
				// -------------------------------A D D   R E C O R D   P R O C E S S ---------------------------------------------------------------------------
				SoapObject rpc = new SoapObject("http://tempuri.org/", "AddRecord");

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
				systolic.setName("consistency");
				systolic.setValue(Integer.valueOf(myGLU.getGLU()));
				rpc.addProperty(systolic);

				PropertyInfo diastolic = new PropertyInfo();
				diastolic.setName("typeId");
				diastolic.setValue(myGLU.getMeasurePeriodIndex());
				rpc.addProperty(diastolic);

				PropertyInfo pulse = new PropertyInfo();
				pulse.setName("memo");
				pulse.setValue(myGLU.getRemark());
				rpc.addProperty(pulse);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.bodyOut = rpc;
				// Makes ksoap2 use the .NET style of serialization, which puts the method
				// namespace on each parameter element.
				envelope.dotNet = true;
				envelope.setOutputSoapObject(rpc);

				MarshalDate md = new MarshalDate();
				md.register(envelope);	

				HttpTransportGolden ht = new HttpTransportGolden("https://cloud1.health-service.example/WebService/BloodSugar.asmx");
				ht.debug = false;
				ht.call("http://tempuri.org/AddRecord", envelope);

				SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;	
				strResult = resultsRequestSOAP.getProperty("AddRecordResult").toString();
				// "0" is treated as success; only then is a serverId property read, and a
				// non-numeric one throws and ends the batch with "".
				if(strResult.equals("0"))
				{
					int serverid = Integer.valueOf(resultsRequestSOAP.getProperty("serverId").toString());
					myGLU.setServerId(serverid);
					myGLU.setUpdateFlag(0);
					// The original date is passed back unchanged together with the saved record
					// id.
					dbHelper.updategluRecord(myGLU, myGLU.getDate(), recordId);
				}      

			}
		} catch (Exception ex) {
			// Network errors, SOAP faults that fail the SoapObject cast and missing properties all
			// end here.
			strResult = "";
			return strResult;
		}

		return strResult;

	}  

	/**
	 * Shows mText as a short toast from the service context; Toast needs a Looper thread, which
	 * posting through mHandler from onCreate can provide.
	 */
	private class DisplayToast implements Runnable 
	{
		String mText;

		public DisplayToast(String text){
			mText = text;
		}

		public void run(){
			Toast.makeText(AddBloodGlucoseRecordService.this, mText, Toast.LENGTH_SHORT).show();
		}
	}


}
