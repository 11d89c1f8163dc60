/*
 * Asks the web service, through a SOAP 1.1 call, how many breath records fall in a date range and
 * what they cost, and broadcasts the answer. onHandleIntent reads the credentials and the two
 * dates from the incoming intent, passes them to uploadData, and copies the returned Result into
 * the extras of a broadcast. uploadData first reads the local breath records in the same range to
 * build a comma-separated list of their server ids, sends that list with the credentials and
 * reformatted dates, and reads back a status and, when the status is "0", the count and cost.
 */
package com.meldarix.ecgbox.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.meldarix.ecgbox.database.ECGBreathRecordDataEntity;
import com.meldarix.ecgbox.database.ECGBreathRecordDataSource;
import com.meldarix.ecgbox.database.ECGHRRecordDataEntity;
import com.meldarix.ecgbox.utility.ECG_HttpTransportGolden;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

@SuppressLint("NewApi")
public class GetECGBreathRecordCountByDateService extends ECGService {

	public Handler mHandler;

	private static final String TAG = "GetECGBreathRecordCountByDateService";

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent receivedIntent) {

		String id = receivedIntent.getStringExtra("id");
		String password = receivedIntent.getStringExtra("password");

		// Both dates must be in the layout ECGHRRecordDataEntity.FORMAT parses, because uploadData
		// reparses them; a value it cannot parse ends the call with result "1".
		String StartDate = receivedIntent.getStringExtra("startDate");
		String EndDate = receivedIntent.getStringExtra("endDate");

		Intent intent = new Intent();
		// Receivers pick out this reply by this action string together with the default category
		// added below.
		intent.setAction("GetECGBreathRecordCountByDateService");

		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// uploadData waits for the SOAP call to finish and catches every Exception, so the
		// broadcast below is sent on success and on failure alike.
		Result result = uploadData(id, password, StartDate, EndDate);

		// When the call fails or the status is not "0", these extras carry the Result defaults:
		// count 0, cost 0.
		intent.putExtra("jsonECGBreathCount", result.jsonECGCount);
		intent.putExtra("jsonECGBreathCost", result.jsonECGCost);
		intent.putExtra("result", result.result);

		sendBroadcast(intent);
	}

	public Result uploadData(String id, String password, String StartDate,
			String EndDate) {

		Result result = new Result();

		try {
			// Server ids of local records in the range, joined with commas; it stays empty when no
			// record in the range has a server id.
			String strId = "";
			ECGBreathRecordDataSource ecgDBHelper = new ECGBreathRecordDataSource(
					getApplicationContext());

			ArrayList<ECGBreathRecordDataEntity> dataArray = ecgDBHelper
					.getECGBreathRecordByDate(StartDate, EndDate);

			for (int i = 0; i < dataArray.size(); i++) {

				// Rows still holding DEFAULT_SERVER_ID are skipped. Example: server ids 5,
				// DEFAULT_SERVER_ID, 9 give strId "5,9"; the first id starts the string so no
				// leading comma appears.
				if (dataArray.get(i).getServerId() != ECGHRRecordDataEntity.DEFAULT_SERVER_ID)
					if (strId.equals("")) {

						strId = "" + dataArray.get(i).getServerId();
					} else {
						strId = strId + "," + dataArray.get(i).getServerId();
					}
			}

			SoapObject rpc = new SoapObject("http://tempuri.org/",
					"GetECGBreathRecordCountByDate");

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
			// Converts the caller's date text from FORMAT into FORMAT_ISO8601 text; a parse
			// failure throws and lands in the catch block.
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

			Log.i(TAG, "GetECGBreathRecordCountByDate StartDate=" + StartDate + " EndDate=" + EndDate
					+ " strId=" + strId);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);

			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);

			// Registers the date marshaller so the envelope can read and write java.util.Date
			// values.
			new MarshalDate().register(envelope);

			ECG_HttpTransportGolden html = new ECG_HttpTransportGolden(pars.ECG_HR_URL);
			html.debug = false;

			html.call("http://tempuri.org/"
					+ "GetECGBreathRecordCountByDate", envelope);

			// If the server answers with a SOAP fault, bodyIn is not a SoapObject and this cast
			// throws, which the catch block turns into result "1".
			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			Log.i(TAG, resultsRequestSOAP.toString());

			String GetECGHRRecordResult = resultsRequestSOAP.getProperty(
					"GetECGBreathRecordCountByDate" + "Result").toString();

			// Only status "0" reads the count and cost; any other status is returned unchanged
			// with both values left at their defaults.
			if (GetECGHRRecordResult.equals("0")) {
				int jsonECGCount = Integer.parseInt(resultsRequestSOAP.getProperty(
						"jsonECGBreathCount").toString());

				double jsonECGCost = Double.parseDouble(resultsRequestSOAP.getProperty(
						"jsonECGBreathCost").toString());

				// Both values are assigned only after both parses succeed, so a bad number leaves
				// count and cost at 0 and the catch block sets result "1".
				result.jsonECGCount = jsonECGCount;
				result.jsonECGCost = jsonECGCost;
			}

			result.result = GetECGHRRecordResult;

			return result;
		} catch (Exception e) {
			Log.i(TAG, e.toString());
			result.result = "1";
			return result;
		}
	}

	/**
	 * Defaults describe a failed request: status "1", count 0, cost 0.
	 */
	public class Result {
		public String result = "1";
		public int jsonECGCount = 0;
		public double jsonECGCost = 0;
	}

}
