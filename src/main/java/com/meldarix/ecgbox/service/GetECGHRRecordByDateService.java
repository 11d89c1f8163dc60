/*
 * Fetches heart-rate records for a date range from the web service, merges them into the local
 * heart-rate database, and broadcasts the status under an action that depends on which screen
 * asked. Unlike the breath services, the list of server ids to send arrives ready-made in the
 * intent's strId extra instead of being built from local rows. uploadData sends the credentials,
 * reformatted dates and strId in a SOAP 1.1 call, and when the status is "0" walks the jsonECGHR
 * array: "U" and "A" entries are updated or inserted by server id, "D" entries deleted. Database
 * writes go through HeartRhythmNewActivity.instant's helper, which must be set while this runs.
 */
package com.meldarix.ecgbox.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.meldarix.ecgbox.database.ECGHRRecordDataEntity;
import com.meldarix.ecgbox.ui.HeartRhythmNewActivity;
import com.meldarix.ecgbox.utility.ECG_HttpTransportGolden;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

@SuppressLint("NewApi")
public class GetECGHRRecordByDateService extends ECGService {

	public Handler mHandler;
	
	private static final String TAG = "GetECGHRRecordByDateService";

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent receivedIntent) {

		// fromActivity must be present, because equals is called on it below before any other
		// work.
		String fromActivity = receivedIntent.getStringExtra("fromActivity");
		String id = receivedIntent.getStringExtra("id");
		String password = receivedIntent.getStringExtra("password");
		String StartDate = receivedIntent.getStringExtra("startDate");
		String EndDate = receivedIntent.getStringExtra("endDate");
		String strId = receivedIntent.getStringExtra("strId");

		Intent intent = new Intent();
		// The chart and history screens each get their own action; any other fromActivity value
		// leaves the broadcast without an action.
		if (fromActivity.equals("HeartRhythmChartActivity")) {

			intent.setAction("GET_ECG_HR_RECORD_BY_DATE_SERVICE_FROM_CHART");
		} else if (fromActivity.equals("HeartRhythmHistoryActivity")) {

			intent.setAction("GET_ECG_HR_RECORD_BY_DATE_SERVICE_FROM_HISTORY");
		}

		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// uploadData catches every Exception and always returns a Result, so the broadcast is sent
		// in every case once the action is chosen.
		Result result = uploadData(id, password, StartDate, EndDate, strId);

		intent.putExtra("json", result.json);
		intent.putExtra("result", result.result);

		sendBroadcast(intent);
	}

	public Result uploadData(String id, String password, String StartDate, String EndDate, String strId) {

		Result result = new Result();

		try {
			
			SoapObject rpc = new SoapObject("http://tempuri.org/", "GetECGHRRecordByDate");

			PropertyInfo proID = new PropertyInfo();
			proID.setName("id");
			proID.setValue(id);
			rpc.addProperty(proID);

			PropertyInfo proPassword = new PropertyInfo();
			proPassword.setName("password");
			proPassword.setValue(password);
			rpc.addProperty(proPassword);

			PropertyInfo proStartDate = new PropertyInfo();
			proStartDate.setName("StartDate");
			// Dates are parsed with FORMAT and resent as FORMAT_ISO8601; a parse failure ends the
			// call with result "1".
			proStartDate.setValue(FORMAT_ISO8601.format(ECGHRRecordDataEntity.FORMAT.parse(StartDate)));
			rpc.addProperty(proStartDate);

			PropertyInfo proEndDate = new PropertyInfo();
			proEndDate.setName("EndDate");
			proEndDate.setValue(FORMAT_ISO8601.format(ECGHRRecordDataEntity.FORMAT.parse(EndDate)));
			rpc.addProperty(proEndDate);

			PropertyInfo proStrId = new PropertyInfo();
			proStrId.setName("strId");
			// strId is forwarded exactly as the caller gave it; nothing here builds or checks it.
			proStrId.setValue(strId);
			rpc.addProperty(proStrId);

			Log.i(TAG, "GetECGHRRecordByDate StartDate=" + StartDate + " EndDate=" + EndDate + " strId=" + strId);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);

			// Registers the date marshaller so the envelope can read and write java.util.Date
			// values.
			Marshal dateMarshal = new MarshalDate();
			dateMarshal.register(envelope);

			ECG_HttpTransportGolden html = new ECG_HttpTransportGolden(pars.ECG_HR_URL);
			html.debug = false;

			html.call("http://tempuri.org/GetECGHRRecordByDate", envelope);

			// A SOAP fault leaves a non-SoapObject in bodyIn, so this cast throws and the call
			// ends with result "1".
			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			Log.i(TAG, resultsRequestSOAP.toString());

			String GetECGHRRecordByDateResult = resultsRequestSOAP.getProperty("GetECGHRRecordByDateResult").toString();

			// Read before the status check, so a response lacking jsonECGHR ends in the catch
			// block even when its status is not "0".
			String jsonECGHR = resultsRequestSOAP.getProperty("jsonECGHR").toString();

			if (GetECGHRRecordByDateResult.equals("0")) {
				// The local database changes only on status "0"; entries are applied one by one,
				// so a failure midway keeps the entries already written.
				JSONArray jsonarray = new JSONArray(jsonECGHR);
				for (int i = 0; i < jsonarray.length(); i++) {
					if (jsonarray.getJSONObject(i) != null) {
						// "U" and "A" share the update-or-insert path; "D" deletes; any other
						// status is skipped.
						if (jsonarray.getJSONObject(i).getString("Status").equals("U") || jsonarray.getJSONObject(i).getString("Status").equals("A")) {
							// update/insert data from webservice
							ECGHRRecordDataEntity data = new ECGHRRecordDataEntity();
							// Each numeric field arrives as a string; a non-numeric value throws
							// and stops the loop with result "1".
							data.setHeartbeat(Integer.valueOf(jsonarray.getJSONObject(i).getString("Heartbeat")));
							data.setPressure(Integer.valueOf(jsonarray.getJSONObject(i).getString("Pressure")));
							data.setVitalityAge(Integer.valueOf(jsonarray.getJSONObject(i).getString("VitalityAge")));
							data.setEmoIndex(Integer.valueOf(jsonarray.getJSONObject(i).getString("EmoIndex")));
							data.setMacAddress(jsonarray.getJSONObject(i).getString("MacAddress"));
							data.setMemo(jsonarray.getJSONObject(i).getString("Memo"));
							// ECGHRId becomes the local server id, the key for the exists check
							// and for deletion.
							data.setServer_id(Integer.parseInt(jsonarray.getJSONObject(i).getString("ECGHRId")));
							String recordTime = ECGHRRecordDataEntity.convertDateFromServer(jsonarray.getJSONObject(i).getString("RecordTime"));		
							data.setRecordTime(recordTime);
							data.setUpdate(0);
							// Checking the server id first keeps repeated syncs from inserting the
							// same server record twice.
							if (HeartRhythmNewActivity.instant.getDBHelper().checkServerExists(data.getServer_id())) {
								Log.d(TAG, "updateECGHRRecord serverId="+data.getServer_id()+" "+recordTime);
								HeartRhythmNewActivity.instant.getDBHelper().updateECGHRRecord(data);
							} else{
								Log.d(TAG, "insertECGHRRecord serverId="+data.getServer_id()+" "+recordTime);
								HeartRhythmNewActivity.instant.getDBHelper().insertECGHRRecord(data);
							}
						}else if (jsonarray.getJSONObject(i).getString("Status").equals("D")){
							//delete data from webservice
							Log.d(TAG, "deleteECGHRRecord serverId="+Integer.parseInt(jsonarray.getJSONObject(i).getString("ECGHRId")));
							// Deletes the local row that carries this entry's ECGHRId as its
							// server id.
							HeartRhythmNewActivity.instant.getDBHelper().deleteECGHRRecordByServerId(Integer.parseInt(jsonarray.getJSONObject(i).getString("ECGHRId")));
						}
					}
				}
			}

			// The server status passes through unchanged; only "0" caused the merge above.
			result.result = GetECGHRRecordByDateResult;

		} catch (Exception e) {
			// Any failure, from date parsing to database writes, is reported as result "1".
			Log.i(TAG, e.toString());
			result.result = "1";
		}
		// The single return after the try/catch hands back the Result on both paths.
		return result;
	}

	/**
	 * Defaults describe a failed request; json is not assigned by uploadData.
	 */
	public class Result {
		public String json = "";
		public String result = "1";
	}

}
