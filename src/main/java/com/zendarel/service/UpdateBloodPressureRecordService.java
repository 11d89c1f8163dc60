/*
 * Uploads a batch of blood pressure records from an incoming intent to a SOAP web service and
 * broadcasts the last result string. onHandleIntent chooses the broadcast action from the sending
 * activity's class name, then calls uploadData synchronously. uploadData posts each record with
 * server id 0 to AddRecordV2 and each other record to UpdateRecord. A SoapFault reply is logged
 * and skipped. A "0" reply causes the local row to be rewritten through dbHelper with the assigned
 * server id and a cleared update flag. Credentials for each call come from the inherited userinfo.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.zendarel.entity.BloodPressureData;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.BP_list;
import tw.com.lanritro.NewOrEditBloodPressure;

public class UpdateBloodPressureRecordService extends MainService {

	public Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		// Bound to the main thread's Looper because onCreate runs there. This lets DisplayToast be
		// posted from the worker thread.
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String FromActivity = intent.getStringExtra("FromActivity");
		Parcelable[] BPdatas = intent.getParcelableArrayExtra("BPDatas");
		Intent myIntent = new Intent();
		Log.i("SportRecordUploadService", "strFromActivity: "+FromActivity);
		// The match is against Class.toString(), which is "class " plus the qualified name. An
		// unmatched sender still gets a broadcast, but one without an action.
		if (FromActivity.equals(NewOrEditBloodPressure.class.toString()))
		{
			myIntent.setAction("draveria_UPDATE_BLOODPRESSURE_RECORD_SERVICE");
		}
		else if (FromActivity.equals(BP_list.class.toString()))
		{
			myIntent.setAction("draveria_UPLOAD_BP_RECORD_SERVICE");
		}
		
		myIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The result is the last record's reply text, or "" if an exception stopped the loop.
		myIntent.putExtra("result", uploadData(BPdatas));
		sendBroadcast(myIntent);
	}

	/**
	 * Processes records in array order and returns the result of the last non-fault reply. It
	 * returns "" for an empty array or after any exception. Rows saved before a failure stay
	 * saved.
	 */
	public String uploadData(Parcelable[] data) {
		Log.i("BPRecordUploadService", "enter BPRecordUploadService : lenght = "+data.length);
		String strResult = "";

		try {
			for (int i=0; i< data.length; i++)
			{
				// A non-BloodPressureData element throws ClassCastException and ends the loop
				// through the catch.
				BloodPressureData myBP= (BloodPressureData)data[i];
				int recordId = myBP.getRecordId();
				// Replaces every '/' with '-' and every space with 'T', so date text with a space
				// before the time reaches the service in dash-and-T form.
				String recordTime = (myBP.getDate().replace("/", "-").replace(" ", "T"));
				// Server id 0 marks a record the server has not stored yet. Such a record goes to
				// AddRecordV2, which also takes the irregular pulse flag.
				if (myBP.getServerId() == 0)
				{
					// Create request
					SoapObject request = new SoapObject(
							"http://tempuri.org/",
							"AddRecordV2");
					// Property which holds input parameters
					PropertyInfo userName = new PropertyInfo();
					userName.setName("id");
					userName.setValue(userinfo.getUserName());
					request.addProperty(userName);
					PropertyInfo password = new PropertyInfo();
					password.setName("password");
					password.setValue(userinfo.getUserPwd());
					request.addProperty(password);
					PropertyInfo serverId = new PropertyInfo();
					serverId.setName("serverId");
					serverId.setValue(myBP.getServerId());
					request.addProperty(serverId);
					PropertyInfo date = new PropertyInfo();
					date.setName("recordTime");
					date.setValue(recordTime);
					request.addProperty(date);
					PropertyInfo SBP = new PropertyInfo();
					SBP.setName("systolic");
					SBP.setValue(Integer.valueOf(myBP.getSBP()));
					request.addProperty(SBP);
					PropertyInfo DBP = new PropertyInfo();
					DBP.setName("diastolic");
					DBP.setValue(Integer.valueOf(myBP.getDBP()));
					request.addProperty(DBP);
					PropertyInfo pulse = new PropertyInfo();
					pulse.setName("pulse");
					pulse.setValue(Integer.valueOf(myBP.getPulse()));
					request.addProperty(pulse);
					PropertyInfo typeID = new PropertyInfo();
					typeID.setName("typeID");
					// typeID is always sent as 0 in both branches, unlike the record's own fields.
					typeID.setValue(0);
					request.addProperty(typeID);
					PropertyInfo remark = new PropertyInfo();
					remark.setName("memo");
					remark.setValue(myBP.getRemark());
					request.addProperty(remark); 
					PropertyInfo IRPDFlag = new PropertyInfo();
					IRPDFlag.setName("irregularPulseDetectionFlag");
					IRPDFlag.setValue(myBP.getIRPDFlag());
					request.addProperty(IRPDFlag); 
					// Create envelope
					int envelopeVersion = SoapSerializationEnvelope.VER11;
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							envelopeVersion);
					envelope.bodyOut = request;
					// set output SOAP object
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);

					new MarshalDate().register(envelope); // serialization

					// Create HTTP call object
					HttpTransportGolden androidHttpTransport = new HttpTransportGolden(
							"https://records.app-backend.example/WebService/BloodPreasure.asmx");
					androidHttpTransport.debug = false;
					// Invoke web service
					androidHttpTransport.call("http://tempuri.org/AddRecordV2",
							envelope);
					// Get the response
					if (envelope.bodyIn instanceof SoapFault){
						SoapFault sf = (SoapFault) envelope.bodyIn;
						String data1 = sf.faultstring;
						Log.i("SoapFault", data1);
					}
					else{
						SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
						// The property name is the method name plus "Result", the reply naming
						// ASP.NET uses for AddRecordV2.
						strResult = resultsRequestSOAP.getProperty("AddRecordV2"+"Result").toString();
						if (strResult.equals("0"))
						{
							// The new server id is parsed from the reply. Non-numeric text throws
							// and ends the loop in the catch.
							int serverid = Integer.valueOf(resultsRequestSOAP.getProperty("serverId")
									.toString());
							myBP.setServerId(serverid);
							myBP.setUpdateFlag(0);
							// Rewrites the row found by the original recordId and date. Because it
							// now stores a nonzero server id, later uploads use UpdateRecord.
							dbHelper.updatebpRecord(myBP, myBP.getDate(), recordId);
						}
					}
				}
				else
				{
					// Create request
					SoapObject request = new SoapObject(
							"http://tempuri.org/",
							"UpdateRecord");
					// Property which holds input parameters
					PropertyInfo userName = new PropertyInfo();
					userName.setName("id");
					userName.setValue(userinfo.getUserName());
					request.addProperty(userName);
					PropertyInfo password = new PropertyInfo();
					password.setName("password");
					password.setValue(userinfo.getUserPwd());
					request.addProperty(password);
					PropertyInfo serverId = new PropertyInfo();
					serverId.setName("serverId");
					serverId.setValue(myBP.getServerId());
					request.addProperty(serverId);
					PropertyInfo date = new PropertyInfo();
					date.setName("recordTime");
					date.setValue(recordTime);
					request.addProperty(date);
					PropertyInfo SBP = new PropertyInfo();
					SBP.setName("systolic");
					SBP.setValue(Integer.valueOf(myBP.getSBP()));
					request.addProperty(SBP);
					PropertyInfo DBP = new PropertyInfo();
					DBP.setName("diastolic");
					DBP.setValue(Integer.valueOf(myBP.getDBP()));
					request.addProperty(DBP);
					PropertyInfo pulse = new PropertyInfo();
					pulse.setName("pulse");
					pulse.setValue(Integer.valueOf(myBP.getPulse()));
					request.addProperty(pulse);
					PropertyInfo typeID = new PropertyInfo();
					typeID.setName("typeID");
					typeID.setValue(0);
					request.addProperty(typeID);
					PropertyInfo remark = new PropertyInfo();
					remark.setName("memo");
					remark.setValue(myBP.getRemark());
					// The update request carries no irregular pulse flag, so that value is only
					// sent when a record is first added.
					request.addProperty(remark); 
					// Create envelope
					int envelopeVersion = SoapSerializationEnvelope.VER11;
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							envelopeVersion);
					envelope.bodyOut = request;
					// set output SOAP object
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);

					new MarshalDate().register(envelope); // serialization

					// Create HTTP call object
					HttpTransportGolden androidHttpTransport = new HttpTransportGolden(
							"https://records.app-backend.example/WebService/BloodPreasure.asmx");
					androidHttpTransport.debug = false;
					// Invoke web service
					androidHttpTransport.call("http://tempuri.org/UpdateRecord",
							envelope);
					// Get the response
					if (envelope.bodyIn instanceof SoapFault){
						SoapFault sf = (SoapFault) envelope.bodyIn;
						String data1 = sf.faultstring;
						Log.i("SoapFault", data1);
					}
					else{
						SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
						strResult = resultsRequestSOAP.getProperty("UpdateRecordResult").toString();
						// On "0" only the update flag is cleared, since the server id is
						// unchanged.
						if (strResult.equals("0"))
						{
							myBP.setUpdateFlag(0);
							dbHelper.updatebpRecord(myBP, myBP.getDate(), recordId);
						}
					}
				}
			}
		} catch (Exception e) { 
			Log.i("UpdateBloodPressureRecordService", e.toString());
			// Resets the result even if earlier records succeeded, so "" does not mean nothing was
			// saved.
			strResult = "";
		}


		return strResult;
	}

	/*
	 * Helper class
	 */
	private class DisplayToast implements Runnable {
		String mText;

		public DisplayToast(String text) {
			mText = text;
		}

		public void run() {
			// Toast needs a Looper thread, so this Runnable is for posting to mHandler, not for
			// calling on the IntentService worker.
			Toast.makeText(UpdateBloodPressureRecordService.this, mText,
					Toast.LENGTH_SHORT).show();
		}
	}
}
