/*
 * Uploads locally stored temperature records to the SOAP web service, one record per call, and
 * reports an outcome string back by broadcast. onHandleIntent reads the user id, password and
 * reply action from the intent, runs uploadData and sends its return value as the "result" extra.
 * uploadData loads records from TemperatureRecordDataSource and sends each one whose update flag
 * is 1 through the AddRecordV2 operation. On a "0" reply it stores the returned server id against
 * that local record.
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

import java.util.ArrayList;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

@SuppressLint("NewApi")
public class AddTemperatureRecordService extends TemperatureService {

	private static final String TAG = "AddTemperatureRecordService";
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
		Intent broadcast = new Intent();
		// The reply's action is whatever string the caller put under FROM_ACTIVITY, so only a
		// receiver registered for that action with the default category gets it.
		broadcast.setAction(fromActivity);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// uploadData runs to completion, network calls included, before the broadcast is sent.
		broadcast.putExtra("result", uploadData(Id, Password));
		sendBroadcast(broadcast);
	}

	/**
	 * Returns "" when no record has update flag 1 and "1" if anything throws. Otherwise it returns
	 * the AddRecordV2Result of the last record sent: earlier replies are overwritten, and a
	 * non-"0" reply does not stop the loop.
	 */
	public String uploadData(String userid, String userpassword) {
		String result = "";
		SoapObject resultsRequestSOAP;
		try {
			TemperatureRecordDataSource ts = new TemperatureRecordDataSource(
					getApplicationContext());

			// The list from the data source is filtered again below, and only records whose update
			// flag is exactly 1 produce a request.
			ArrayList<TemperatureRecordDataEntity> temperatureRecord = ts.getNotUploadTemperatureRecord();
			for (int i = 0; i < temperatureRecord.size(); i++) {
				TemperatureRecordDataEntity t = temperatureRecord.get(i);
				// if edit
				if (t.getUpdate() == 1) {
					SoapObject request = new SoapObject(
							"http://tempuri.org/", "AddRecordV2");

					PropertyInfo pi = new PropertyInfo();
					pi.setName("id");
					pi.setValue(userid);
					request.addProperty(pi);

					PropertyInfo ppwd = new PropertyInfo();
					ppwd.setName("password");
					ppwd.setValue(userpassword);
					request.addProperty(ppwd);

					// Spaces and slashes in the stored time are swapped, so a value shaped
					// yyyy/MM/dd HH:mm:ss is sent as yyyy-MM-ddTHH:mm:ss.
					PropertyInfo pTemp_date = new PropertyInfo();
					pTemp_date.setName("recordTime");
					pTemp_date.setValue(t.getRecordTime().replace(" ", "T")
							.replace("/", "-"));
					request.addProperty(pTemp_date);

					PropertyInfo pTemp_value = new PropertyInfo();
					pTemp_value.setName("Degrees");
					// One decimal digit is sent, e.g. 36.65 becomes "36.7"; the separator is
					// always a dot, whatever the device locale.
					pTemp_value.setValue(String.format(Locale.US, "%2.1f", t.getValue()));
					request.addProperty(pTemp_value);

					PropertyInfo pTemp_meatType = new PropertyInfo();
					pTemp_meatType.setName("MeasureType");
					// The local location value is sent as the service's MeasureType, as its
					// decimal string.
					pTemp_meatType.setValue(String.valueOf(t.getLocation()));
					request.addProperty(pTemp_meatType);

					PropertyInfo pTemp_unit = new PropertyInfo();
					pTemp_unit.setName("MeasureUnit");
					pTemp_unit.setValue(String.valueOf(t.getUnit()));
					request.addProperty(pTemp_unit);

					PropertyInfo pMacAddress = new PropertyInfo();
					pMacAddress.setName("MacAddress");
					pMacAddress.setValue(t.getMacAddress());
					request.addProperty(pMacAddress);

					PropertyInfo pDeviceType = new PropertyInfo();
					pDeviceType.setName("DeviceType");
					pDeviceType.setValue(t.getDeviceType());
					request.addProperty(pDeviceType);

					PropertyInfo pAuto = new PropertyInfo();
					pAuto.setName("autoMeasure");
					pAuto.setValue(t.getAuto());
					request.addProperty(pAuto);

					PropertyInfo pMemo = new PropertyInfo();
					pMemo.setName("memo");
					pMemo.setValue(t.getMemo());
					request.addProperty(pMemo);

					// create an instance of envelope based on the version of
					// the SOAP
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.bodyOut = request;
					// Depending on WebService envelope.dotNet = true
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);

					// Registers the xsd:dateTime mapping for Date values on this envelope.
					MarshalDate md = new MarshalDate();
					md.register(envelope);
					// prepare call for the Web Service.
					Temperature_HttpTransportGolden androidHttpTransport = new Temperature_HttpTransportGolden(
							pars.TEMPERATURE_URL);
					androidHttpTransport.debug = false;
					// call the Web Service.
					androidHttpTransport.call("http://tempuri.org/AddRecordV2",
							envelope);

					// A reply body that is not a SoapObject fails this cast and ends in the catch
					// with "1".
					resultsRequestSOAP = (SoapObject) envelope.bodyIn;
					result = resultsRequestSOAP.getProperty("AddRecordV2Result").toString();
					// serverId is parsed before the result is checked, so a reply without a
					// numeric serverId ends in the catch with "1" even when the result is "0".
					int serverId = Integer.parseInt(resultsRequestSOAP.getProperty("serverId").toString());
					
					if(result.equals("0"))
					{
						// The returned server id is written to the local row with id t.getId()
						// only on a "0" reply, with 0 passed as the third argument.
						TemperatureRecordDataSource tempDs = new TemperatureRecordDataSource(getApplicationContext());
						tempDs.updateTemperatureRecorServerID(t.getId(), serverId, 0);						
					}
					
				}
			}
		} catch (Exception e) {
			// An exception on any record stops the loop, so the remaining records are not sent in
			// this call, and the method returns "1".
			Log.i(TAG, e.toString());
			result = "1";
		}

		return result;
	}

}
