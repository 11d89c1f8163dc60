/*
 * Fetches breath records for a date range from the web service and merges them into the local
 * breath-record database. onHandleIntent reads the credentials and dates, calls uploadData and
 * broadcasts the returned status. uploadData sends the server ids of the breath records already
 * stored locally for that range, and when the status is "0" walks the JSON array in the response:
 * entries with Status "U" or "A" are updated or inserted by server id, and entries with Status "D"
 * are deleted by server id. The database writes go through the helper held by
 * HeartRhythmNewActivity.instant, so that static instance has to be set while this service runs.
 */
package com.meldarix.ecgbox.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.meldarix.ecgbox.database.ECGBreathRecordDataEntity;
import com.meldarix.ecgbox.database.ECGBreathRecordDataSource;
import com.meldarix.ecgbox.database.ECGHRRecordDataEntity;
import com.meldarix.ecgbox.ui.HeartRhythmNewActivity;
import com.meldarix.ecgbox.utility.ECG_HttpTransportGolden;

import java.util.ArrayList;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

@SuppressLint("NewApi")
public class GetECGBreathRecordService extends ECGService {

	public Handler mHandler;

	private static final String TAG = "GetECGBreathRecordService";

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent receivedIntent) {

		String id = receivedIntent.getStringExtra("id");
		String password = receivedIntent.getStringExtra("password");

		// These dates must match ECGHRRecordDataEntity.FORMAT, since uploadData reparses them
		// before sending.
		String StartDate = receivedIntent.getStringExtra("startDate");
		String EndDate = receivedIntent.getStringExtra("endDate");

		Intent intent = new Intent();
		intent.setAction("GetECGBreathRecordService");

		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// uploadData catches every Exception, so this broadcast is sent whether the sync worked or
		// not.
		Result result = uploadData(id, password, StartDate, EndDate);

		intent.putExtra("json", result.json);
		intent.putExtra("result", result.result);

		sendBroadcast(intent);
	}

	public Result uploadData(String id, String password, String StartDate,
			String EndDate) {

		Result result = new Result();

		try {
			// Comma-separated server ids of local breath records in the range; records still
			// holding DEFAULT_SERVER_ID are left out, so ids 3, DEFAULT_SERVER_ID, 7 give "3,7".
			String strId = "";
			ECGBreathRecordDataSource ecgDBHelper = new ECGBreathRecordDataSource(
					getApplicationContext());

			ArrayList<ECGBreathRecordDataEntity> dataArray = ecgDBHelper
					.getECGBreathRecordByDate(StartDate, EndDate);

			for (int i = 0; i < dataArray.size(); i++) {
				if (dataArray.get(i).getServerId() != ECGHRRecordDataEntity.DEFAULT_SERVER_ID)
					if (strId.equals("")) {
						strId = "" + dataArray.get(i).getServerId();
					} else {
						strId = strId + "," + dataArray.get(i).getServerId();
					}
			}

			SoapObject rpc = new SoapObject("http://tempuri.org/",
					"GetECGBreathRecord");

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
			// Date text is parsed with FORMAT and reformatted as FORMAT_ISO8601; a parse failure
			// throws and ends the call with result "1".
			proStartDate.setValue(FORMAT_ISO8601.format(ECGHRRecordDataEntity.FORMAT
					.parse(StartDate)));
			rpc.addProperty(proStartDate);

			PropertyInfo proEndDate = new PropertyInfo();
			proEndDate.setName("EndDate");
			proEndDate
					.setValue(FORMAT_ISO8601.format(ECGHRRecordDataEntity.FORMAT.parse(EndDate)));
			rpc.addProperty(proEndDate);

			PropertyInfo proStrId = new PropertyInfo();
			proStrId.setName("strId");
			proStrId.setValue(strId);
			rpc.addProperty(proStrId);

			Log.i(TAG, "GetECGBreathRecord id=" + id + " StartDate=" + StartDate
					+ " EndDate=" + EndDate + " strId=" + strId);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);

			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);

			// Registers the date marshaller so the envelope can carry java.util.Date values.
			new MarshalDate().register(envelope);

			ECG_HttpTransportGolden html = new ECG_HttpTransportGolden(pars.ECG_HR_URL);
			html.debug = false;

			html.call(
					"http://tempuri.org/" + "GetECGBreathRecord",
					envelope);

			// A SOAP fault leaves a non-SoapObject in bodyIn, so this cast throws and the catch
			// block reports "1".
			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			Log.i(TAG, resultsRequestSOAP.toString());

			String GetECGHRRecordResult = resultsRequestSOAP.getProperty(
					"GetECGBreathRecord" + "Result").toString();

			// Read before the status check, so a response lacking jsonECGBreath ends in the catch
			// block even when its status is not "0".
			String jsonECG = resultsRequestSOAP.getProperty("jsonECGBreath")
					.toString();

			if (GetECGHRRecordResult.equals("0")) {
				// The local database is changed only on status "0". Each element is applied in
				// order, so if a later element fails to parse, the earlier ones have already been
				// written and stay written.
				JSONArray jsonarray = new JSONArray(jsonECG);
				for (int i = 0; i < jsonarray.length(); i++) {
					if (jsonarray.getJSONObject(i) != null) {
						// "U" and "A" both go through the same update-or-insert path; "D" deletes;
						// any other status is ignored.
						if (jsonarray.getJSONObject(i).getString("Status")
								.equals("U")
								|| jsonarray.getJSONObject(i)
										.getString("Status").equals("A")) {
							// update/insert data from webservice
							ECGBreathRecordDataEntity data = new ECGBreathRecordDataEntity();

							// Numeric fields arrive as strings and are converted here; a
							// non-numeric value throws and stops the loop with result "1".
							data.setLevel(Integer.valueOf(jsonarray
									.getJSONObject(i).getString("RecordLevel")));

							data.setTrainingTime(Integer.valueOf(jsonarray
									.getJSONObject(i)
									.getString("TrainingTime")));

							data.setAvgHr(Integer.valueOf(jsonarray
									.getJSONObject(i).getString("AvgHR")));
							

							data.setMaxHr(Integer.valueOf(jsonarray
									.getJSONObject(i).getString("MaxHR")));
							

							data.setMinHr(Integer.valueOf(jsonarray
									.getJSONObject(i).getString("MinHR")));
							
							// The response carries no heart-rate detail, so the stored detail is
							// always empty for records fetched here.
							data.setHrDetail("");

							data.setMemo(jsonarray.getJSONObject(i).getString(
									"Memo"));

							

							data.setMacAddress(jsonarray.getJSONObject(i)
									.getString("MacAddress"));

							// ECGBreathId becomes the local server id, the key used below to
							// choose between update, insert and delete.
							data.setServerId(Integer.parseInt(jsonarray
									.getJSONObject(i).getString("ECGBreathId")));

							// RecordTime is passed through convertDateFromServer before it is
							// stored.
							String recordTime = ECGHRRecordDataEntity.convertDateFromServer(jsonarray
									.getJSONObject(i).getString("RecordTime"));

							data.setRecordTime(recordTime);

							// Records written from the server response get an update flag of 0.
							data.setUpdate(0);

							// Looking up the server id first means a record already held locally
							// is overwritten in place instead of being inserted a second time.
							if (HeartRhythmNewActivity.instant.getBreathDBHelper()
									.checkServerExists(data.getServerId())) {
								Log.d(TAG, "updateECGHRRecord serverId="
										+ data.getServerId() + " "
										+ recordTime);
								HeartRhythmNewActivity.instant.getBreathDBHelper()
										.updateECGBreathRecord(
												data);
							} else {
								Log.d(TAG, "insertECGHRRecord serverId="
										+ data.getServerId() + " "
										+ recordTime);
								HeartRhythmNewActivity.instant.getBreathDBHelper()
										.insertECGBreathRecord(
												data);
							}
						} else if (jsonarray.getJSONObject(i)
								.getString("Status").equals("D")) {
							Log.d(TAG,
									"deleteECGBreathRecord serverId="
											+ Integer
													.parseInt(jsonarray
															.getJSONObject(i)
															.getString(
																	"ECGBreathId")));
							// Deletes by the server id from the JSON entry.
							HeartRhythmNewActivity.instant.getBreathDBHelper()
									.deleteECGBreathRecordByServerId(
											Integer.parseInt(jsonarray
													.getJSONObject(i)
													.getString("ECGBreathId")));
						}
					}
				}
			}

			// The server's status is returned as-is; only "0" triggered the merge above.
			result.result = GetECGHRRecordResult;

			return result;
		} catch (Exception e) {
			// Database, date, network and parsing failures all collapse into result "1".
			Log.i(TAG, e.toString());
			result.result = "1";
			return result;
		}
	}

	/**
	 * Defaults describe a failed request; json is not assigned by uploadData.
	 */
	public class Result {
		public String json = "";
		public String result = "1";
	}

}
