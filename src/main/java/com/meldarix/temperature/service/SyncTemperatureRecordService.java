/*
 * Pulls temperature records changed on the server since a given version and mirrors them into the
 * local database. An intent handled on the IntentService worker thread supplies the account,
 * password and version. uploadData sends one SyncTRRecord SOAP call, reads a result code and a
 * JSON payload, then inserts, updates or deletes local rows keyed by server id. The last version
 * reported is kept in maxVersion and sent back with the result code in a broadcast whose action is
 * the caller-supplied activity name.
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
public class SyncTemperatureRecordService extends TemperatureService
{
	private static final String TAG = "SyncTemperatureRecordService";

	/**
	 * Set while parsing the response to the Maxversion of the last payload entry, so later entries
	 * overwrite earlier ones. It lives on the instance across intents, so a call whose payload has
	 * no entries broadcasts whatever it already held (empty at first).
	 */
	private String maxVersion  = "";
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
		// The activity name doubles as the broadcast action, so the reply reaches receivers
		// registered for that exact string.
		String sFromActivityName = requestIntent.getStringExtra(BaseActivity.FROM_ACTIVITY);
		String sId = requestIntent.getStringExtra(BaseActivity.ID);
		String sPassword = requestIntent.getStringExtra(BaseActivity.PASSWORD);
		String sVersion = requestIntent.getStringExtra(BaseActivity.VERSION);

		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(sFromActivityName);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// uploadData must run before the next line reads maxVersion, because it is the call that
		// sets it. The result is "0" on success, the server's own code otherwise, and "1" on any
		// exception.
		broadcastIntent.putExtra("result", uploadData(sId, sPassword, sVersion));
		broadcastIntent.putExtra(BaseActivity.VERSION, maxVersion);
		
		sendBroadcast(broadcastIntent);

	}

	
	/*sync records from server into the local database*/
	public String uploadData(String sId, String sPassword, String sVersion)
	{
		String result = "";
		String resultString = "";
		String jsonResultString = "";
		
		// Any exception (network, SOAP or JSON) lands in the catch and becomes "1". Rows already
		// written before the failure stay written.
		try
		{
			/*create SOAP object and add parameters*/
			SoapObject requestSOAP = new SoapObject(pars.NAMESPACE, pars.SYNC_TR_RECORD_METHOD);

			PropertyInfo pInfoId = new PropertyInfo();
			pInfoId.setName("userAccount");
			pInfoId.setValue(sId);
			requestSOAP.addProperty(pInfoId);
			
			PropertyInfo pInfoPassword = new PropertyInfo();
			pInfoPassword.setName("password");
			pInfoPassword.setValue(sPassword);
			requestSOAP.addProperty(pInfoPassword);
			
			PropertyInfo pInfoVersion = new PropertyInfo();
			pInfoVersion.setName("Version");
			pInfoVersion.setValue(sVersion);
			requestSOAP.addProperty(pInfoVersion);
			
			/*create SOAP envelope*/
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = requestSOAP;
			// dotNet makes ksoap2 encode parameters the way ASP.NET services expect, and
			// MarshalDate registers dateTime handling on this envelope.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(requestSOAP);
			MarshalDate mDate = new MarshalDate();
			mDate.register(envelope);
			
			
            Temperature_HttpTransportGolden androidHttpTransport = new Temperature_HttpTransportGolden(pars.TEMPERATURE_URL);            
            androidHttpTransport.debug = false;
            
            /*call function*/
			androidHttpTransport.call(pars.SYNC_TR_RECORD, envelope);
			SoapObject resultsRequestSOAP = (SoapObject)envelope.bodyIn;
			
			Log.i(TAG, resultsRequestSOAP.toString());
			
			/*get result*/
			resultString = resultsRequestSOAP.getProperty(pars.SYNC_TR_RECORD_METHOD + "Result").toString();
			// The payload is a JSON array of objects. Each object has a Maxversion string and a
			// jsonTR field, which is itself a JSON array encoded as a string and is parsed again
			// below.
			jsonResultString = resultsRequestSOAP.getProperty("jsonSyncTR").toString();
			
			/*dealing with result*/
			if (resultString.equals("0"))
			{					

				//proceed TemperatureRecord JSONArray
					
					JSONArray jsonSyncArray = new JSONArray(jsonResultString);
					
					for (int i = 0; i < jsonSyncArray.length(); i++)
					{								
						
						if (jsonSyncArray.getJSONObject(i) != null)
						{
							
							maxVersion = jsonSyncArray.getJSONObject(i).getString("Maxversion");
							String jsonTR = jsonSyncArray.getJSONObject(i).getString("jsonTR");
							//construct JSONArray
							JSONArray jsonTRarray = new JSONArray(jsonTR);
							// A new data source per payload entry; every row of that entry goes
							// through it.
							TemperatureRecordDataSource tempDs = new TemperatureRecordDataSource(getApplicationContext());
							
							for (int j = 0; j < jsonTRarray.length(); j++)
							{
							
									if (jsonTRarray.getJSONObject(j) != null)
										{
											
											
											/*status U or A: insert or update, status D: delete*/
											if (jsonTRarray.getJSONObject(j).getString("Status").equals("U") || jsonTRarray.getJSONObject(j).getString("Status").equals("A"))
											{
												// Built only for status U or A, and any status other
												// than U, A or D is skipped. Numeric fields arrive
												// as strings and are parsed here, so a non-numeric
												// TRId, MeasureType, MeasureUnit or Degrees throws
												// and ends the sync with "1".
												TemperatureRecordDataEntity temp = new TemperatureRecordDataEntity();
												
												temp.setLocation(Integer.valueOf(jsonTRarray.getJSONObject(j).getString("MeasureType")));
												temp.setMemo(jsonTRarray.getJSONObject(j).getString("Memo"));
												temp.setRecordTime(TemperatureRecordDataEntity.convertDateFromServer(jsonTRarray.getJSONObject(j).getString("RecordTime")));
												temp.setServerId(Integer.valueOf(jsonTRarray.getJSONObject(j).getString("TRId")));
												temp.setUnit(Integer.valueOf(jsonTRarray.getJSONObject(j).getString("MeasureUnit")));
												temp.setUpdate(0);
												temp.setValue(Float.valueOf(jsonTRarray.getJSONObject(j).getString("Degrees")));
												temp.setAuto(jsonTRarray.getJSONObject(j).getString("autoMeasure"));
												temp.setDeviceType("");
												temp.setMacAddress("");
													
												// Upsert keyed on the server id through
												// checkServerExists. A row matching TRId is
												// overwritten, otherwise a new row is inserted.
												if (tempDs.checkServerExists(temp.getServerId()))
												{
													tempDs.updateTemperatureRecordByServerId(temp);
												}
												else
												{
													tempDs.insertTemperatureRecord(temp);
												}
											}
											else if (jsonTRarray.getJSONObject(j).getString("Status").equals("D"))
											{
												// Delete goes by server id alone; the other fields
												// of a D entry are never read.
												tempDs.deleteTemperatureRecordByServerId(Integer.valueOf(jsonTRarray.getJSONObject(j).getString("TRId")));
											}
											
										}

								}
							
						}
						
					}					
					
			}
			// A code other than "0" skips every local change and is returned to the caller
			// unchanged.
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
