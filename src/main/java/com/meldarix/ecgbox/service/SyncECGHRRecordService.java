/*
 * Requests heart-rate record changes for a given version from the SOAP service at pars.ECG_HR_URL
 * and applies them to the local database through HeartRhythmNewActivity.instant.getDBHelper().
 * onHandleIntent picks the broadcast action from the fromActivity extra, runs uploadData, and
 * broadcasts the last version seen together with the server status code. uploadData decodes a
 * two-level JSON reply, upserting "U" and "A" records by server id and deleting "D" records.
 * Database writes happen as records are read, so a failure part way through leaves earlier changes
 * in place.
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
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

@SuppressLint("NewApi")
public class SyncECGHRRecordService extends ECGService{
	private static final String TAG = "SyncECGHRRecordService";
  	public Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent requestIntent) {
		String activity = requestIntent.getStringExtra("fromActivity");
		String id = requestIntent.getStringExtra("id");
		String password = requestIntent.getStringExtra("password");
		String version = requestIntent.getStringExtra("version");
		
		Intent intent = new Intent();
		// Each calling screen gets its own action, so the new-record screen and the history screen
		// can each listen for only their own sync result.
		if(activity.equals("HeartRhythmNewActivity")){
			intent.setAction("SYNC_ECG_HR_RECORD_SERVICE_FROM_NEW");
		}
		else if(activity.equals("HeartRhythmHistoryActivity")){
			intent.setAction("SYNC_ECG_HR_RECORD_SERVICE_FROM_HISTORY");			
		}
		
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		Result result = uploadData(id, password, version);
		
		intent.putExtra("maxVersion", result.maxVersion);
		intent.putExtra("result", result.result);
		
		sendBroadcast(intent);
	}
	

	public class Result {        
		public String maxVersion = "";
		public String result = "1";	
	}		
	
	public Result uploadData(String id, String password, String version){
		Result result = new Result();
		try {    	
			String NAMESPACE = "http://tempuri.org/";
			String METHOD_NAME = "SyncECGHRRecord";
			String SOAP_ACTION = NAMESPACE+METHOD_NAME;

			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);	 

			PropertyInfo prop_id = new PropertyInfo();
			prop_id.setName("id");					
			prop_id.setValue(id);						             
			request.addProperty(prop_id);

			PropertyInfo prop_userAccount = new PropertyInfo();
			prop_userAccount.setName("userAccount");					
			prop_userAccount.setValue(id);						             
			request.addProperty(prop_userAccount);
			
			PropertyInfo prop_password = new PropertyInfo();
			prop_password.setName("password");					
			prop_password.setValue(password);						             
			request.addProperty(prop_password);
			
			PropertyInfo prop_version = new PropertyInfo();
			prop_version.setName("Version");					
			prop_version.setValue(version);						             
			request.addProperty(prop_version);

			// The request carries the password, so only the method name is logged
			Log.i(TAG, METHOD_NAME);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			MarshalDate md = new MarshalDate();
			md.register(envelope); 

			String URLMain = pars.ECG_HR_URL;

			ECG_HttpTransportGolden androidHttpTransport = new ECG_HttpTransportGolden(URLMain);
			androidHttpTransport.debug = false;
			
			androidHttpTransport.call(SOAP_ACTION, envelope);

			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			Log.i(TAG, resultsRequestSOAP.toString());
			
            String strResult = resultsRequestSOAP.getProperty("SyncECGHRRecordResult").toString();	

            String maxVersion = ""; 
			// jsonSyncECGHR is read before the status check, so a reply lacking it fails with code
			// "1" whatever status it carried.
			String strJsonSyncECGHR = resultsRequestSOAP.getProperty("jsonSyncECGHR").toString();
			if (strResult.equals("0")){
				// The reply is an array of entries. Each entry holds Maxversion and a jsonECGHR
				// field whose text is parsed again as an array of records.
				JSONArray jsSyncECGHR = new JSONArray(strJsonSyncECGHR);
				for (int i = 0; i < jsSyncECGHR.length(); i++){
					if (jsSyncECGHR.getJSONObject(i)!=null){
						// Each entry overwrites maxVersion, so the last one wins: entries with "5"
						// then "9" broadcast "9". The raw string is passed on without the hex
						// conversion that SyncECGHRRecord.getVersion applies.
						maxVersion = jsSyncECGHR.getJSONObject(i).getString("Maxversion");
						String strJsonECGHR = jsSyncECGHR.getJSONObject(i).getString("jsonECGHR");
						JSONArray jsECGHR = new JSONArray(strJsonECGHR);
						for (int j = 0; j < jsECGHR.length(); j++){
							// Records with a status other than "U", "A" or "D" are skipped.
							if (jsECGHR.getJSONObject(j)!=null){
								// "U" and "A" records are stored locally, "D" records are removed
								if (jsECGHR.getJSONObject(j).getString("Status").equals("U") || jsECGHR.getJSONObject(j).getString("Status").equals("A")){					  					
						            ECGHRRecordDataEntity data = new ECGHRRecordDataEntity();
						            
					  				// Numeric fields arrive as strings. A non-numeric value
					  				// throws, which ends the whole sync with code "1" after
					  				// earlier records have already been written.
					  				data.setHeartbeat(Integer.valueOf(jsECGHR.getJSONObject(j).getString("Heartbeat")));
					  				data.setPressure(Integer.valueOf(jsECGHR.getJSONObject(j).getString("Pressure")));
					  				data.setVitalityAge(Integer.valueOf(jsECGHR.getJSONObject(j).getString("VitalityAge")));
					  				data.setEmoIndex(Integer.valueOf(jsECGHR.getJSONObject(j).getString("EmoIndex")));
					  				data.setMacAddress(jsECGHR.getJSONObject(j).getString("MacAddress"));
					  				data.setMemo(jsECGHR.getJSONObject(j).getString("Memo"));
					  				data.setServer_id(Integer.parseInt(jsECGHR.getJSONObject(j).getString("ECGHRId")));		            
				            		String recordTime = ECGHRRecordDataEntity.convertDateFromServer(jsECGHR.getJSONObject(j).getString("RecordTime"));
				            		data.setRecordTime(recordTime);
				            		data.setUpdate(0);	
				            		
					  				// The server id keys the upsert, so receiving the same record
					  				// again updates the stored row instead of adding a second one.
					  				// This requires HeartRhythmNewActivity.instant to be set while
					  				// the sync runs.
					  				if (HeartRhythmNewActivity.instant.getDBHelper().checkServerExists(data.getServer_id())){
					  					Log.d(TAG, "updateECGHRRecord serverId="+data.getServer_id());					  					
					  					HeartRhythmNewActivity.instant.getDBHelper().updateECGHRRecord(data);
					  				}
					  				else {
					  					Log.d(TAG, "insertECGHRRecord serverId="+data.getServer_id());
					  					HeartRhythmNewActivity.instant.getDBHelper().insertECGHRRecord(data);
					  				}
								}							
								else if (jsECGHR.getJSONObject(j).getString("Status").equals("D")){
									Log.d(TAG, "deleteECGHRRecord serverId="+Integer.parseInt(jsECGHR.getJSONObject(j).getString("ECGHRId")));
									// Deletion needs only ECGHRId, and no other field of a "D"
									// record is read.
									HeartRhythmNewActivity.instant.getDBHelper().deleteECGHRRecordByServerId(Integer.parseInt(jsECGHR.getJSONObject(j).getString("ECGHRId")));
								}
							}
						}
					}
				}	
			}

			// On success with no entries, or with any code other than "0", maxVersion stays empty.
			result.maxVersion = maxVersion;
			result.result = strResult;		
		} catch (Exception e) { 
			// maxVersion is cleared on error, while database changes made before the exception are
			// kept.
			Log.i(TAG, e.toString());
			result.maxVersion = "";
			result.result = "1";			
		}
		return result;
	}	
}
