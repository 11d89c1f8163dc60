/*
 * Asks the SOAP web service how many temperature records fall in a date range and at what cost,
 * and broadcasts the outcome with both figures. onHandleIntent reads the id, password, dates and
 * server id, runs uploadData, then attaches the result plus the cost and count fields that
 * uploadData fills. uploadData converts the dates and calls GetTRecordCountByDate. On a "0" reply
 * it parses jsonTCount as an int and jsonTCost as a double into the fields; any exception yields
 * "1".
 */
package com.meldarix.temperature.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.meldarix.temperature.database.TemperatureRecordDataEntity;
import com.meldarix.temperature.utility.BaseActivity;
import com.meldarix.temperature.utility.Temperature_HttpTransportGolden;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

@SuppressLint("NewApi")
public class GetTemperatureRecordCountByDateService extends TemperatureService {

	private static final String TAG = "GetTemperatureRecordCountByDateService";
	/** handle */
	public Handler mHandler;
	/**
	 * Written only by uploadData on a "0" reply and read by onHandleIntent right after; on any
	 * other outcome both keep whatever they last held, 0 on a new instance.
	 */
	private int count = 0;
	private double cost = 0;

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
		broadcast.putExtra("result",
				uploadData(Id, Password, serverId, startDate, endDate));
		// Read after uploadData has returned, because the result extra's argument is evaluated
		// first, so a successful call's figures are the ones sent.
		broadcast.putExtra(BaseActivity.COST, cost);
		broadcast.putExtra(BaseActivity.COUNT, count);
		sendBroadcast(broadcast);
	}

	public String uploadData(String userid, String userpassword,
			String serverId, String startDate, String endDate) {
		String result = "";
		SoapObject resultsRequestSOAP;
		try {
			SoapObject request = new SoapObject("http://tempuri.org/", "GetTRecordCountByDate");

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
			// If parsing either date throws, the method returns "1" without calling the service.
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
			pStrId.setValue(serverId);
			// strId carries the caller's SERVER_ID extra unchanged.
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
			androidHttpTransport.call("http://tempuri.org/GetTRecordCountByDate", envelope);

			resultsRequestSOAP = (SoapObject) envelope.bodyIn;

			Log.i(TAG, resultsRequestSOAP.toString());
			// "0" means success; any other string from the service is passed straight through to
			// the broadcast.
			result = resultsRequestSOAP.getProperty("GetTRecordCountByDateResult").toString();

			if (result.equals("0")) {

				// A non-numeric count or cost throws into the catch. If only the cost parse fails,
				// count is already updated while the result becomes "1".
				count = Integer.parseInt(resultsRequestSOAP.getProperty(
						"jsonTCount").toString());
				cost = Double.parseDouble(resultsRequestSOAP.getProperty(
						"jsonTCost").toString());

			}

		} catch (Exception e) {
			Log.i(TAG, e.toString());
			result = "1";
		}

		return result;
	}

}
