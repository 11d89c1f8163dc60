/*
 * Uploads a batch of blood glucose records taken from an incoming intent to a SOAP web service,
 * one call per record, then broadcasts the last call's result string. onHandleIntent picks the
 * broadcast action from the sending screen's class name and runs uploadData on the service's
 * worker thread. uploadData sends records with server id 0 through AddRecord and all others
 * through UpdateRecord. When a reply is "0", it rewrites the local row through the shared
 * dbHelper, storing any new server id and a cleared update flag. Each call takes its credentials
 * from the inherited userinfo.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.zendarel.entity.BloodGlucoseData;
import com.zendarel.utility.MainService;

import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.GLU_list;
import tw.com.lanritro.NewOrEditBloodglucose;

public class UpdateBloodGlucoseRecordService extends MainService {

	public Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		// A Handler created without a Looper binds to the thread running onCreate, which is the
		// main thread. Runnables posted to it, such as DisplayToast, can therefore show UI even
		// though onHandleIntent runs elsewhere.
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Senders must pass exactly Class.toString() of their activity, meaning "class " followed
		// by the fully qualified name. If neither comparison matches, the broadcast still goes out
		// but with no action set.
		String FromActivity = intent.getStringExtra("FromActivity");
		Parcelable[] GLUdatas = intent.getParcelableArrayExtra("GLUDatas");
		Intent myIntent = new Intent();
		if (FromActivity.equals(NewOrEditBloodglucose.class.toString()))
		{
			myIntent.setAction("draveria_UPDATE_BLOODGLUCODE_RECORD_SERVICE");
		}
		else if (FromActivity.equals(GLU_list.class.toString()))
		{
			myIntent.setAction("draveria_UPLOAD_BG_RECORD_SERVICE");
		}
		
		myIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// uploadData runs synchronously here, so the broadcast is sent only after every record has
		// been tried.
		myIntent.putExtra("result", uploadData(GLUdatas));
		sendBroadcast(myIntent);
	}
	
	/**
	 * Returns the result text of the last reply read, or "" when the array is empty or any step
	 * throws. An exception stops the remaining records, but rows already rewritten locally stay
	 * rewritten.
	 */
	public String uploadData(Parcelable[] data) {
		Log.i("BGRecordUploadService", "enter BGRecordUploadService : lenght = "+data.length);
		String strResult = "";

		try {
			for (int i=0; i< data.length; i++)
			{
				// Every element must be a BloodGlucoseData. Any other Parcelable throws
				// ClassCastException, which the catch below turns into an empty result.
				BloodGlucoseData myGLU= (BloodGlucoseData)data[i];
				// Captured before the record is modified so the local row is later found by its
				// original id.
				int recordId = myGLU.getRecordId();
				// Each '/' becomes '-' and each space becomes 'T', turning slash-separated date
				// text with a space before the time into dash-and-T form.
				String recordTime = (myGLU.getDate().replace("/", "-").replace(" ", "T"));
				// A server id of 0 means the server has not assigned one yet, so the record is
				// added; any other value updates the existing server record.
				if (myGLU.getServerId() == 0)
				{
					// Create request
					SoapObject request = new SoapObject(
							"http://tempuri.org/",
							"AddRecord");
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
					serverId.setValue(myGLU.getServerId());
					request.addProperty(serverId);
					PropertyInfo date = new PropertyInfo();
					date.setName("recordTime");
					date.setValue(recordTime);
					request.addProperty(date);
					PropertyInfo gluValue = new PropertyInfo();
					gluValue.setName("consistency");
					gluValue.setValue(Integer.valueOf(myGLU.getGLU()));
					request.addProperty(gluValue);
					PropertyInfo mpIndex = new PropertyInfo();
					mpIndex.setName("typeId");
					mpIndex.setValue(myGLU.getMeasurePeriodIndex());
					request.addProperty(mpIndex);
					PropertyInfo remark = new PropertyInfo();
					remark.setName("memo");
					remark.setValue(myGLU.getRemark());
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
							"https://records.app-backend.example/WebService/BloodSugar.asmx");
					androidHttpTransport.debug = false;
					// Invoke web service
					androidHttpTransport.call("http://tempuri.org/AddRecord",
							envelope);
					// Get the response
					SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
					// Only the text "0" counts as success. Any other value leaves the local row
					// untouched but is still returned if this is the last record.
					strResult = resultsRequestSOAP.getProperty("AddRecordResult").toString();
					if (strResult.equals("0"))
					{
						// The id the server assigned is read from the reply. Integer.valueOf
						// throws on non-numeric text, which lands in the catch.
						int serverid = Integer.valueOf(resultsRequestSOAP.getProperty("serverId")
								.toString());
						myGLU.setServerId(serverid);
						myGLU.setUpdateFlag(0);
						// The row is addressed by the captured recordId and the record's date, and
						// now holds the server id. Later passes therefore take the UpdateRecord
						// branch.
						dbHelper.updategluRecord(myGLU, myGLU.getDate(), recordId);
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
					serverId.setValue(myGLU.getServerId());
					request.addProperty(serverId);
					PropertyInfo date = new PropertyInfo();
					date.setName("recordTime");
					date.setValue(recordTime);
					request.addProperty(date);
					PropertyInfo gluValue = new PropertyInfo();
					gluValue.setName("consistency");
					gluValue.setValue(Integer.valueOf(myGLU.getGLU()));
					request.addProperty(gluValue);
					PropertyInfo mpIndex = new PropertyInfo();
					mpIndex.setName("typeId");
					mpIndex.setValue(myGLU.getMeasurePeriodIndex());
					request.addProperty(mpIndex);
					PropertyInfo remark = new PropertyInfo();
					remark.setName("memo");
					remark.setValue(myGLU.getRemark());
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
							"https://records.app-backend.example/WebService/BloodSugar.asmx");
					androidHttpTransport.debug = false;
					// Invoke web service
					androidHttpTransport.call("http://tempuri.org/UpdateRecord",
							envelope);
					// Get the response
					SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
					// Same success rule as the add branch, but the server id is already known, so
					// only the update flag changes.
					strResult = resultsRequestSOAP.getProperty("UpdateRecordResult").toString();
					if (strResult.equals("0"))
					{
						myGLU.setUpdateFlag(0);
						dbHelper.updategluRecord(myGLU, myGLU.getDate(), recordId);
					}
				}
			}
		} catch (Exception e) { 
			Log.i("UpdateBloodGlucoseRecordService", e.toString());
			// Any earlier success is discarded in the returned text, so a caller seeing "" cannot
			// tell how many records went through.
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
			// Toast needs a thread with a Looper, so this Runnable is meant to be posted to
			// mHandler rather than run from onHandleIntent.
			Toast.makeText(UpdateBloodGlucoseRecordService.this, mText,
					Toast.LENGTH_SHORT).show();
		}
	}
}
