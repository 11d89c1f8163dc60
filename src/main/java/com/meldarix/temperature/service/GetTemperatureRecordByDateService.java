/*
 * Pulls temperature records for a date range from the SOAP web service, merges them into the local
 * database, then broadcasts an outcome string. onHandleIntent passes the id, password, start and
 * end dates and server id from the intent into uploadData, and sends its return under "result" to
 * the action the caller chose. uploadData converts both dates to the service's format and calls
 * GetTRRecordByDate. On a "0" reply it walks the JSON array in jsonTR, inserting, updating or
 * deleting local rows keyed by each row's TRId; any exception yields "1".
 */
package com.meldarix.temperature.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.meldarix.temperature.database.TemperatureRecordDataEntity;
import com.meldarix.temperature.database.TemperatureRecordDataSource;
import com.meldarix.temperature.utility.BaseActivity;
import com.meldarix.temperature.utility.Temperature_HttpTransportGolden;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

@SuppressLint("NewApi")
public class GetTemperatureRecordByDateService extends TemperatureService {

	private static final String TAG = "GetTemperatureRecordByDateService";
	/** handle */
	public Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		String fromActivity = intent.getStringExtra(BaseActivity.FROM_ACTIVITY);
		String Id = intent.getStringExtra(BaseActivity.ID);
		String Password = intent.getStringExtra(BaseActivity.PASSWORD);
		String startDate = intent.getStringExtra(BaseActivity.START_DATE);
		String endDate = intent.getStringExtra(BaseActivity.END_DATE);
		String serverId = intent.getStringExtra(BaseActivity.SERVER_ID);
		Intent broadcast = new Intent();
		broadcast.setAction(fromActivity);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// uploadData, including its database writes, finishes before the broadcast goes out, so a
		// receiver can read the local rows as soon as it sees the result.
		broadcast.putExtra("result",
				uploadData(Id, Password, startDate, endDate, serverId));
		sendBroadcast(broadcast);
	}

	public String uploadData(String userid, String userpassword,
			String startDate, String endDate, String serverId) {
		String result = "";
		SoapObject resultsRequestSOAP;
		try {
			SoapObject request = new SoapObject("http://tempuri.org/", "GetTRRecordByDate");

			PropertyInfo pi = new PropertyInfo();
			pi.setName("id");
			pi.setValue(userid);
			request.addProperty(pi);

			PropertyInfo ppwd = new PropertyInfo();
			ppwd.setName("password");
			ppwd.setValue(userpassword);
			request.addProperty(ppwd);

			PropertyInfo pStartDate = new PropertyInfo();
			pStartDate.setName("StartDate");

			// Each date is parsed with the local entity format and rewritten with FORMAT_ISO8601;
			// if parsing either date throws, the method returns "1" without calling the service.
			pStartDate.setValue(FORMAT_ISO8601
					.format(TemperatureRecordDataEntity.FORMAT
							.parse(startDate)));
			request.addProperty(pStartDate);

			PropertyInfo pEndDate = new PropertyInfo();
			pEndDate.setName("EndDate");
			pEndDate.setValue(FORMAT_ISO8601
					.format(TemperatureRecordDataEntity.FORMAT.parse(endDate)));
			request.addProperty(pEndDate);

			PropertyInfo pStrId = new PropertyInfo();
			pStrId.setName("strId");
			// strId carries the caller's SERVER_ID extra unchanged.
			pStrId.setValue(serverId);
			request.addProperty(pStrId);

			// create an instance of envelope based on the version of the
			// SOAP
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;
			// Depending on WebService envelope.dotNet = true
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			MarshalDate md = new MarshalDate();
			md.register(envelope);
			
			// prepare call for the Web Service.
			Temperature_HttpTransportGolden androidHttpTransport = new Temperature_HttpTransportGolden(
					pars.TEMPERATURE_URL);
			androidHttpTransport.debug = false;

			// call the Web Service.
			androidHttpTransport.call("http://tempuri.org/GetTRRecordByDate", envelope);

			resultsRequestSOAP = (SoapObject) envelope.bodyIn;

			Log.i(TAG, resultsRequestSOAP.toString());
			result = resultsRequestSOAP.getProperty("GetTRRecordByDateResult").toString();
			// jsonTR is read before the result is checked, so a reply lacking it goes to the catch
			// and returns "1" even if the result was "0".
			String jsonTemperatureRecord = resultsRequestSOAP.getProperty(
					"jsonTR").toString();
			if (result.equals("0")) {
				TemperatureRecordDataSource tempDs = new TemperatureRecordDataSource(
						getApplicationContext());
				// Rows are applied one at a time. If a row throws, for example on a non-numeric
				// MeasureType, the rows already applied stay written, the rest are skipped, and
				// the result becomes "1".
				JSONArray jsonarray = new JSONArray(jsonTemperatureRecord);
				for (int i = 0; i < jsonarray.length(); i++) {
					if (jsonarray.getJSONObject(i) != null) {
						// Status U or A stores the row locally and D removes it; any other status
						// leaves the database untouched.
						if (jsonarray.getJSONObject(i).getString("Status")
								.equals("U")
								|| jsonarray.getJSONObject(i)
										.getString("Status").equals("A")) {
							TemperatureRecordDataEntity temp = new TemperatureRecordDataEntity();
							temp.setLocation(Integer.valueOf(jsonarray
									.getJSONObject(i)
									.getString("MeasureType")));
							temp.setMemo(jsonarray.getJSONObject(i).getString(
									"Memo"));
							temp.setRecordTime(TemperatureRecordDataEntity
									.convertDateFromServer(jsonarray
											.getJSONObject(i).getString(
													"RecordTime")));
							temp.setServerId(Integer.valueOf(jsonarray
									.getJSONObject(i).getString("TRId")));
							temp.setUnit(Integer.valueOf(jsonarray
									.getJSONObject(i).getString("MeasureUnit")));
							// Update 0 keeps these rows out of AddTemperatureRecordService, which
							// sends only records whose update flag is 1.
							temp.setUpdate(0);
							temp.setValue(Float.valueOf(jsonarray
									.getJSONObject(i).getString("Degrees")));
							temp.setAuto(jsonarray.getJSONObject(i).getString("autoMeasure"));
							// Device type and MAC address are not read from the JSON row and are
							// stored as empty strings.
							temp.setDeviceType("");
							temp.setMacAddress("");

							// The server id decides between overwriting the row that
							// checkServerExists reports and inserting a new one.
							if (tempDs.checkServerExists(temp.getServerId())) {
								tempDs.updateTemperatureRecordByServerId(temp);
							} else {
								tempDs.insertTemperatureRecord(temp);
							}
						} else if (jsonarray.getJSONObject(i)
								.getString("Status").equals("D")) {
							// Deleted rows are matched by TRId alone; no other field of a D row is
							// read.
							tempDs.deleteTemperatureRecordByServerId(Integer
									.valueOf(jsonarray.getJSONObject(i)
											.getString("TRId")));

						}
					}
				}
			}
		} catch (Exception e) {
			// Every failure, whether network, SOAP, date, JSON or database, collapses to "1", and
			// only the exception text is logged.
			Log.i(TAG, e.toString());
			result = "1";
		}

		return result;
	}

}
