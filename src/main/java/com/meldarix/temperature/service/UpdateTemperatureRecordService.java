/*
 * Sends one locally stored temperature record to the server, either as a new record or as an
 * update to one the server already holds. The intent gives the account, password and local record
 * id. uploadData loads the row, chooses AddRecordV2 when its server id is -1 and UpdateRecordV2
 * otherwise, and fills the SOAP parameters from the row. On result "0" it writes the server id
 * back to the local row, and the result code is broadcast under the caller-supplied activity name.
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

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.util.Locale;

@SuppressLint("NewApi")
public class UpdateTemperatureRecordService extends TemperatureService
{

	private static final String TAG = "UpdateTemperatureRecordService";
	public Handler mHandler;

	@Override
	public void onCreate()
	{
		super.onCreate();
		
		mHandler = new Handler();
		
	}

	@Override
	protected void onHandleIntent(Intent requestIntent)
	{
		String sFromActivityName = requestIntent.getStringExtra(BaseActivity.FROM_ACTIVITY);
		String sId = requestIntent.getStringExtra(BaseActivity.ID);
		String sPassword = requestIntent.getStringExtra(BaseActivity.PASSWORD);
		// A missing extra yields 0, which is then looked up like any other local id.
		int iTemperatureRecordId = requestIntent.getIntExtra(BaseActivity.RECORD_ID, 0);

		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(sFromActivityName);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The reply carries only the result code: "0" for success, the server's code on refusal,
		// and "1" when anything throws.
		broadcastIntent.putExtra("result", uploadData(sId, sPassword, iTemperatureRecordId));
		
		sendBroadcast(broadcastIntent);

	}

	
	/*upload data to server*/
	public String uploadData(String sId, String sPassword, int iTemperatureRecordId)
	{
		String result = "";
		String resultString = "";

		// Every failure, from the database lookup through the SOAP call and reply parsing, is
		// caught and reported as "1".
		try
		{
			
			/*get temperature record data*/
			TemperatureRecordDataSource tempDs = new TemperatureRecordDataSource(getApplicationContext());
			TemperatureRecordDataEntity tempDE = tempDs.getTemperatureRecordByRecordId(iTemperatureRecordId);
			
			/*if server id is -1, then this data has to be sent as add service*/
			/*else use update servce*/
			SoapObject loginRequestSOAP;
			// Kept so the reply can be read from the property named method plus Result, e.g.
			// AddRecordV2Result.
			String method = "";
			
			// -1 marks a row the server has not assigned an id to yet. Only the update call also
			// sends serverId, added first so it precedes the shared parameters.
			if (tempDE.getServerId() == -1)
			{
				loginRequestSOAP = new SoapObject(pars.NAMESPACE, pars.ADD_TEMPERATURE_RECORE_V2_METHOD);
				method = pars.ADD_TEMPERATURE_RECORE_V2_METHOD;
			}
			else
			{
				loginRequestSOAP = new SoapObject(pars.NAMESPACE, pars.UPDATE_TEMPERATURE_RECORE_V2_METHOD);
				method = pars.UPDATE_TEMPERATURE_RECORE_V2_METHOD;
				
				PropertyInfo pInfoServerId = new PropertyInfo();
				pInfoServerId.setName("serverId");
				pInfoServerId.setValue(String.valueOf(tempDE.getServerId()));
				loginRequestSOAP.addProperty(pInfoServerId);
			}
			
			/*add parameters*/
			PropertyInfo pInfoId = new PropertyInfo();
			pInfoId.setName("id");
			pInfoId.setValue(sId);
			loginRequestSOAP.addProperty(pInfoId);
			
			PropertyInfo pInfoPassword = new PropertyInfo();
			pInfoPassword.setName("password");
			pInfoPassword.setValue(sPassword);
			loginRequestSOAP.addProperty(pInfoPassword);
			
			/*convert date format*/
			PropertyInfo pInfoRecordTime = new PropertyInfo();
			pInfoRecordTime.setName("recordTime");
			// Every space becomes T and every slash a dash, so a stored yyyy/MM/dd HH:mm:ss value
			// matches the FORMAT_ISO8601 pattern. Other stored forms pass through with only those
			// characters changed.
			pInfoRecordTime.setValue(tempDE.getRecordTime().replace(" ", "T").replace("/", "-").toString()); //yyyy-MM-ddTHH:mm:ss
			loginRequestSOAP.addProperty(pInfoRecordTime);
			
			/*the temperature value has to be only one digit after decimal point*/
			PropertyInfo pInfoDegrees = new PropertyInfo();
			pInfoDegrees.setName("Degrees");
			// Locale.US keeps the decimal separator a dot on devices set to comma locales. %2.1f
			// rounds to one decimal, e.g. 36.54 gives 36.5 and 5.0 gives 5.0, because the width 2
			// is only a minimum.
			pInfoDegrees.setValue(String.format(Locale.US, "%2.1f", tempDE.getValue())); 
			loginRequestSOAP.addProperty(pInfoDegrees);
			
			PropertyInfo pInfoMeasureType = new PropertyInfo();
			pInfoMeasureType.setName("MeasureType");
			pInfoMeasureType.setValue(String.valueOf(tempDE.getLocation()));
			loginRequestSOAP.addProperty(pInfoMeasureType);			
			
			PropertyInfo pInfoMeasureUnit = new PropertyInfo();
			pInfoMeasureUnit.setName("MeasureUnit");
			pInfoMeasureUnit.setValue(String.valueOf(tempDE.getUnit()));
			loginRequestSOAP.addProperty(pInfoMeasureUnit);
			
			PropertyInfo pInfoMacAddress = new PropertyInfo();
			pInfoMacAddress.setName("MacAddress");
			// MacAddress and DeviceType are always sent empty and autoMeasure always N, whatever
			// the stored row holds.
			pInfoMacAddress.setValue("");
			loginRequestSOAP.addProperty(pInfoMacAddress);
			
			PropertyInfo pInfoDeviceType = new PropertyInfo();
			pInfoDeviceType.setName("DeviceType");
			pInfoDeviceType.setValue("");
			loginRequestSOAP.addProperty(pInfoDeviceType);
			
			PropertyInfo pInfoautoMeasure = new PropertyInfo();
			pInfoautoMeasure.setName("autoMeasure");
			pInfoautoMeasure.setValue("N");
			loginRequestSOAP.addProperty(pInfoautoMeasure);
			
			PropertyInfo pInfoMemo = new PropertyInfo();
			pInfoMemo.setName("memo");
			pInfoMemo.setValue(tempDE.getMemo());
			loginRequestSOAP.addProperty(pInfoMemo);
			
			/*create SOAP envelope*/
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = loginRequestSOAP;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(loginRequestSOAP);
			Marshal mDate = new MarshalDate();
			mDate.register(envelope);
			
			
            Temperature_HttpTransportGolden androidHttpTransport = new Temperature_HttpTransportGolden(pars.TEMPERATURE_URL);            
            androidHttpTransport.debug = false;
            
            /*call function*/
			if (tempDE.getServerId() == -1)
				androidHttpTransport.call(pars.ADD_TEMPERATURE_RECORE_V2, envelope);
			else
				androidHttpTransport.call(pars.UPDATE_TEMPERATURE_RECORE_V2, envelope);
									
			SoapObject resultsRequestSOAP = (SoapObject)envelope.bodyIn;

			/*get result*/
			resultString = resultsRequestSOAP.getProperty(method + "Result").toString();
			
			int serverIdTemp = -1;
			
			// For an add, the new id comes back in the serverId property. It is parsed before the
			// result code is checked, so a reply without a numeric serverId ends in "1" whatever
			// the code.
			if (tempDE.getServerId() == -1)
				serverIdTemp = Integer.parseInt(resultsRequestSOAP.getProperty("serverId").toString());
			else
				serverIdTemp = tempDE.getServerId();
			
			if (resultString.equals("0"))			
			{					
				// Only on "0" is the local row touched: it gets the server id (new or unchanged)
				// and 0 as the third argument. Any other code leaves the row as it was, so an add
				// can be retried with -1 still in place.
				tempDs.updateTemperatureRecorServerID(tempDE.getId(), serverIdTemp, 0);
			}
			
			result = resultString;
			
		}
		catch(Exception e)
		{
			Log.i(TAG, e.toString());
			

			result = "1";
		}
		
		/*return result*/
		return result;
	}
	

}
