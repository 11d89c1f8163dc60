/*
 * Uploads locally stored weight records to the measurement SOAP service, one request per record,
 * and records each success in the local database. onHandleIntent takes the "WgtDatas" parcel
 * array, picks a broadcast action from the "FromActivity" extra and broadcasts the string that
 * uploadData returns. uploadData sends a record without a server id as a new record and a record
 * with one as an update. On a "0" reply it clears the record's update flag and saves it, storing
 * the new server id for added records. Records go out in array order.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.WeightRecord;
import com.zendarel.utility.GetDateTimeUtil;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.wgt_add;
import tw.com.lanritro.wgt_list;

public class WeightRecordUploadService extends MainService {

	public Handler mHandler;
	@Override
	public void onCreate(){
		super.onCreate();
		// Sets dbHelper before any intent is handled, because uploadData writes through it after
		// each successful upload.
		dbHelper = new DatabaseHelper(this);
		mHandler = new Handler();
	}
	
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing FromActivity extra gives null, and the equals call below then throws; the
		// catch shows that exception's message as a toast.
		String strFromActivity = intent.getStringExtra("FromActivity");
	    try{
		    if(intent.hasExtra("WgtDatas")){
		    	Parcelable []wgt = intent.getParcelableArrayExtra("WgtDatas");	
		    	Intent i = new Intent();
		    	
		    	// The action depends on which screen started the upload; if FromActivity matches
		    	// neither class, the broadcast goes out with no action set.
		    	if(strFromActivity.equals(wgt_add.class.toString()))
		    		i.setAction("draveria_WGT_UPLOAD_DATA");
		    	else if(strFromActivity.equals(wgt_list.class.toString()))
		    		i.setAction("draveria_UPLOAD_WEIGHT_RECORD_SERVICE");
		    		
		    	i.addCategory(Intent.CATEGORY_DEFAULT);
		    	i.putExtra("result", uploadData(wgt));
				sendBroadcast(i);
		    }
		}catch(Exception e){
			  // Posting through mHandler shows the toast on the thread that created the handler in
			  // onCreate.
			  mHandler.post(new DisplayToast(e.getMessage()));  
		}		
	}
	
	private class DisplayToast implements Runnable{
		String mText;

		public DisplayToast(String text){
			mText = text;
		}

		public void run(){
			Toast.makeText(WeightRecordUploadService.this, mText, Toast.LENGTH_SHORT).show();
		}
	}	
	
	/**
	 * Returns the last record's result code, or "" for an empty array. If any record throws it
	 * returns "", the later records are not sent, and earlier successes stay saved.
	 */
	private  String uploadData(Parcelable []wgt) {
		
		// wgt.length is read outside the try, so a null array throws out to onHandleIntent's catch
		// instead of returning "".
		Log.i("WeightRecordUploadService","enter WeightRecordUploadService : lenght = " + wgt.length);
		String strResult = "";
		GetDateTimeUtil getdatetime;
		try{	
		for(int i = 0;i < wgt.length ;i++){	
	
			WeightRecord myWgt = (WeightRecord)wgt[i];	

			//取代 "/" 符號為 "-"
			String recordTime = myWgt.getDate().replace("/", "-");
			//分割試是否為兩個(無秒數)或三個(有秒數)
			
			if(recordTime.split(":").length < 3) //當是兩個時 獲得秒數
			{
				getdatetime = new GetDateTimeUtil();
				recordTime = recordTime.replace(" ", "T") + ":" + getdatetime.getSecond();
			}else //當是三個時 不獲得秒數
				recordTime = recordTime.replace(" ", "T");	
				
		String invokeMethod = "";
		SoapObject request = null;
				
			// An empty server id selects AddRecord_L10N, and a record that has one goes to
			// UpdateRecordV3. A null server id makes length() throw, which ends the whole upload.
			if(myWgt.getServerID().length() == 0){ 
				invokeMethod = "AddRecord_L10N";	
				request = new SoapObject("http://tempuri.org/",invokeMethod);
			}				
			else{
				invokeMethod = "UpdateRecordV3";
				request = new SoapObject("http://tempuri.org/",invokeMethod);
			}
			
			//帳號密碼
			PropertyInfo uid = new PropertyInfo();
			uid.setName("id");
				uid.setValue(userinfo.getUserName());
			request.addProperty(uid);
			
			PropertyInfo pwd = new PropertyInfo();
				pwd.setName("password");
				pwd.setValue(userinfo.getUserPwd());
			request.addProperty(pwd);	

			PropertyInfo sdate = new PropertyInfo();
				sdate.setName("measureDate");
				sdate.setValue(recordTime);
			request.addProperty(sdate);				
			
			PropertyInfo weight = new PropertyInfo();
				weight.setName("weight");
				weight.setValue(myWgt.getWeight());		
			request.addProperty(weight);	
			
			PropertyInfo bodyFat = new PropertyInfo();
				bodyFat.setName("bodyFat");
				bodyFat.setValue(myWgt.getBodyFat());	
			request.addProperty(bodyFat);	

			PropertyInfo waistline = new PropertyInfo();
				waistline.setName("waistline");
				waistline.setValue(myWgt.getWaistLine());	
			request.addProperty(waistline);
			
			PropertyInfo buttocks = new PropertyInfo();
				buttocks.setName("buttocks");
				buttocks.setValue(myWgt.getButtock());	
			request.addProperty(buttocks);
			
			PropertyInfo bone = new PropertyInfo();
				bone.setName("RateOfBone");
				bone.setValue(myWgt.getBone());	
			request.addProperty(bone);
			
			PropertyInfo muscle = new PropertyInfo();
				muscle.setName("SoftLeanMass");
				muscle.setValue(myWgt.getMuscle());	
			request.addProperty(muscle);
			
			PropertyInfo water = new PropertyInfo();
				water.setName("TotalBodyWater");
				water.setValue(myWgt.getWater());	
			request.addProperty(water);						
			
			// Only added records carry impedance, the MAC address, the fixed device type "NP" and
			// an empty place; updates instead name their server row through WeightId.
			if(myWgt.getServerID().length() == 0){ 
				PropertyInfo impedance = new PropertyInfo();
					impedance.setName("Impedance");
					impedance.setValue(myWgt.getImpedance());	
				request.addProperty(impedance);
				
				PropertyInfo macAddress = new PropertyInfo();
					macAddress.setName("MacAddress");
					macAddress.setValue(myWgt.getMacAddress());	
				request.addProperty(macAddress);
		
				PropertyInfo msdtype = new PropertyInfo();
					msdtype.setName("DeviceType");
					msdtype.setValue("NP");	
				request.addProperty(msdtype);
				
				PropertyInfo place = new PropertyInfo();
					place.setName("place");
					place.setValue("");	
				request.addProperty(place);				
			}
			else{
				PropertyInfo weightid = new PropertyInfo();
					weightid.setName("WeightId");
					weightid.setValue(myWgt.getServerID());	
				request.addProperty(weightid);					
			}	
			
			PropertyInfo bmr = new PropertyInfo();
				bmr.setName("BMR");
				
				// A null BMR or visceral fat level is sent as 0, so the request always carries
				// both fields.
				if(myWgt.getBasalMetabolism() == null)
					bmr.setValue(0);		
				else
					bmr.setValue(myWgt.getBasalMetabolism());	
					
			request.addProperty(bmr);
			
			PropertyInfo visceralFat = new PropertyInfo();
				visceralFat.setName("VisceralFat");
				
				if(myWgt.getVisceralFatLevel() == null)
					visceralFat.setValue(0);		
				else
					visceralFat.setValue(myWgt.getVisceralFatLevel());			
				
			request.addProperty(visceralFat);
			
			PropertyInfo physicalAge = new PropertyInfo();
				physicalAge.setName("PhysicalAge");
				// PhysicalAge is always sent as 0, whatever the record holds.
				physicalAge.setValue(0);	
			request.addProperty(physicalAge);
			
			PropertyInfo autoMeasure = new PropertyInfo();
				autoMeasure.setName("autoMeasure");
				autoMeasure.setValue(myWgt.getAutoMeasure());	
			request.addProperty(autoMeasure);				
			
			

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
	 
			
		     MarshalDate md = new MarshalDate(); // 處理日期資料型別
		     md.register(envelope);
		
					
			HttpTransportGolden ht = new HttpTransportGolden("https://ws.fitcloud.example/WebService/Measurement.asmx");
			ht.debug = false;
			
			if(myWgt.getServerID().length()==0)
				ht.call("http://tempuri.org/"+invokeMethod, envelope);
			else
				ht.call("http://tempuri.org/"+invokeMethod, envelope);
			SoapObject resultsRequestSOAP = (SoapObject)envelope.bodyIn;	
		
			if(myWgt.getServerID().length()==0){
				// On an add, a "0" reply also carries the new serverId. Saving it makes the next
				// upload of this record take the update path.
				strResult = resultsRequestSOAP.getProperty(invokeMethod+"Result").toString();
				Log.i("Update WeightRecordUploadService","result=" +strResult + " Date=" + myWgt.getDate());
				
				if(strResult.equals("0")){
					String serverid = "";
					serverid = resultsRequestSOAP.getProperty("serverId").toString();
					myWgt.setServerID(serverid);
					myWgt.setUpdateFlag(0);
					// The added row is matched by its original date string, because it had no
					// server id locally.
					dbHelper.updateWeightRecordByDate(myWgt,myWgt.getDate());
				}					
			}
			else{
				strResult = resultsRequestSOAP.getProperty(invokeMethod+"Result").toString();
				Log.i("Update WeightRecordUploadService","result=" +strResult + " ServerID=" + myWgt.getServerID());
				
				// A non-zero reply leaves the update flag and the database row unchanged, and the
				// loop moves on to the next record.
				if(strResult.equals("0")){
					myWgt.setUpdateFlag(0);
					// Updated rows are matched by their server id rather than by date.
					dbHelper.updateWeightRecord(myWgt,myWgt.getServerID());
				}
			}
			Log.i("Jora","bodyfat is "+myWgt.getBodyFat());
		}
		}catch(Exception e){
			strResult = "";
		}		
		return strResult;
	}
}
