/*
 * Uploads meal records, each with up to nine stored pictures, to a SOAP diet service and
 * broadcasts whether the upload succeeded. For each record, uploadData loads the pictures from
 * dbHelper in three batches of three, builds a full meal timestamp and the request, and sends it.
 * On result 0 it saves the returned server id with the update flag cleared. The broadcast carries
 * uploadData's boolean rather than a result code.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.widget.Toast;

import com.zendarel.entity.MealRecord;
import com.zendarel.utility.GetDateTimeUtil;
import com.zendarel.utility.MainService;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.NewOrEditMealRecord;
import tw.com.lanritro.ViewMealRecord;

public class MealRecordUploadService extends MainService {
	public Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent requestIntent) {
		
		// The "FromActivity" extra must be present; a value matching neither screen leaves the
		// broadcast without an action.
		String strFromActivity = requestIntent.getStringExtra("FromActivity");
		Parcelable[] meldata = requestIntent.getParcelableArrayExtra("MelDatas");
		Intent intent = new Intent();
		
		if( strFromActivity.equals( NewOrEditMealRecord.class.toString() ) ){
			intent.setAction("draveria_UPLOAD_MEAL_RECORD_SERVICE");
		}else if( strFromActivity.equals( ViewMealRecord.class.toString() ) ){
			intent.setAction("draveria_UPLOAD_MEAL_RECORD_SERVICE");
		}
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("result", uploadData(meldata));
		sendBroadcast(intent);
	}

	/**
	 * Returns the success flag as set by the last record whose result was 0 or 1; a record with
	 * any other code leaves the flag as before. An empty array returns false. Any exception, such
	 * as a short picture batch, a non-numeric meal type or a network failure, skips the remaining
	 * records and returns false.
	 */
	public boolean uploadData(Parcelable[] mel ){	
		
		MealRecord myMel;
		
		try{
			boolean success = false;
			int result=0;
			for( int i = 0 ; i < mel.length; i++ ){
				
				myMel = (MealRecord)mel[i];
				
				// Each Part call must return at least three entries, one per picture slot; a null
				// entry is simply left out of the request further down.
				byte[][] imgs = dbHelper.getMealPicturesByMealRecordIdPart1(myMel.getMealRecordId());
				byte[] img = imgs[0];
				myMel.setBtImg1(img);
				img = imgs[1];
				myMel.setBtImg2(img);
				img = imgs[2];
				myMel.setBtImg3(img);
				imgs = dbHelper.getMealPicturesByMealRecordIdPart2(myMel.getMealRecordId());
				img = imgs[0];
				myMel.setBtImg4(img);
				img = imgs[1];
				myMel.setBtImg5(img);
				img = imgs[2];
				myMel.setBtImg6(img);
				imgs = dbHelper.getMealPicturesByMealRecordIdPart3(myMel.getMealRecordId());
				img = imgs[0];
				myMel.setBtImg7(img);
				img = imgs[1];
				myMel.setBtImg8(img);
				img = imgs[2];
				myMel.setBtImg9(img);
				
				// getMealType must hold a numeric string, otherwise Integer.valueOf throws and the
				// whole upload returns false.
				int mealType = Integer.valueOf(myMel.getMealType());
				String mealTime = "";
				// A time with fewer than three colon-separated parts, such as "12:30", gets the
				// current seconds appended, giving date + "T12:30:" + seconds; "12:30:05" is used
				// as is.
				if( myMel.getMealTime().split(":").length < 3 ){
					GetDateTimeUtil getdatetime = new GetDateTimeUtil();
					mealTime = myMel.getMealDate() + "T" + myMel.getMealTime() + ":" + getdatetime.getSecond();
				}else{
					mealTime = myMel.getMealDate() + "T" + myMel.getMealTime();
				}
				String memo = myMel.getMemo();
				int mealId = myMel.getServerId();
				
				
				SoapObject rpc = new SoapObject("http://tempuri.org/", "UploadMeal");
				PropertyInfo pi = new PropertyInfo(); 
				pi.setName("id"); 
				pi.setValue(userinfo.getUserName()); 
				rpc.addProperty(pi);
				
				pi = new PropertyInfo(); 
				pi.setName("password"); 
				pi.setValue(userinfo.getUserPwd()); 
				rpc.addProperty(pi);
				
				pi = new PropertyInfo(); 
				pi.setName("mealTime"); 
				pi.setValue(mealTime); 
				rpc.addProperty(pi);
				
				pi = new PropertyInfo(); 
				pi.setName("mealType"); 
				pi.setValue(mealType); 
				rpc.addProperty(pi);
				
				// Each present picture is Base64-encoded and added as a plain string property,
				// img1 through img9; copying through the StringBuffer leaves the text unchanged.
				if( myMel.getBtImg1() != null ){
					String googleConverted = Base64.encode(myMel.getBtImg1());
					StringBuffer sbBytes = new StringBuffer(googleConverted);
					rpc.addProperty("img1", sbBytes.toString());
				}
				
				if( myMel.getBtImg2() != null ){
					String googleConverted = Base64.encode(myMel.getBtImg2());
					StringBuffer sbBytes = new StringBuffer(googleConverted);
					rpc.addProperty("img2", sbBytes.toString());
				}
				
				if( myMel.getBtImg3() != null ){
					String googleConverted = Base64.encode(myMel.getBtImg3());
					StringBuffer sbBytes = new StringBuffer(googleConverted);
					rpc.addProperty("img3", sbBytes.toString());
				}
				
				if( myMel.getBtImg4() != null ){
					String googleConverted = Base64.encode(myMel.getBtImg4());
					StringBuffer sbBytes = new StringBuffer(googleConverted);
					rpc.addProperty("img4", sbBytes.toString());
				}
				
				if( myMel.getBtImg5() != null ){
					String googleConverted = Base64.encode(myMel.getBtImg5());
					StringBuffer sbBytes = new StringBuffer(googleConverted);
					rpc.addProperty("img5", sbBytes.toString());
				}
				
				if( myMel.getBtImg6() != null ){
					String googleConverted = Base64.encode(myMel.getBtImg6());
					StringBuffer sbBytes = new StringBuffer(googleConverted);
					rpc.addProperty("img6", sbBytes.toString());
				}
				
				if( myMel.getBtImg7() != null ){
					String googleConverted = Base64.encode(myMel.getBtImg7());
					StringBuffer sbBytes = new StringBuffer(googleConverted);
					rpc.addProperty("img7", sbBytes.toString());
				}
				
				if( myMel.getBtImg8() != null ){
					String googleConverted = Base64.encode(myMel.getBtImg8());
					StringBuffer sbBytes = new StringBuffer(googleConverted);
					rpc.addProperty("img8", sbBytes.toString());
				}
				
				if( myMel.getBtImg9() != null ){
					String googleConverted = Base64.encode(myMel.getBtImg9());
					StringBuffer sbBytes = new StringBuffer(googleConverted);
					rpc.addProperty("img9", sbBytes.toString());
				}
				
				pi = new PropertyInfo(); 
				pi.setName("memo"); 
				pi.setValue(memo); 
				rpc.addProperty(pi);
				
				pi = new PropertyInfo(); 
				pi.setName("clientID"); 
				pi.setValue(""); 
				rpc.addProperty(pi);

				pi = new PropertyInfo(); 
				pi.setName("mealId"); 
				pi.setValue(mealId); 
				rpc.addProperty(pi);

				
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
				envelope.bodyOut = rpc;
				//设置是否调用的是.net开发的WebService
				envelope.dotNet = true; 
				envelope.setOutputSoapObject(rpc);
				Marshal dateMarshal = new MarshalDate();
				dateMarshal.register(envelope);
				

	
				HttpTransportGolden androidHttpTransport = new HttpTransportGolden("https://cloud1.service-host.example/WebService/Diet.asmx");
				androidHttpTransport.debug = false;
				androidHttpTransport.call("http://tempuri.org/UploadMeal", envelope);
				SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
				// The result must parse as an integer, otherwise the exception path returns false.
				result = Integer.valueOf(resultsRequestSOAP.getProperty("UploadMealResult").toString());
				// On 0, the returned serverId and a cleared update flag are set on the same
				// MealRecord, then written back with updateMealRecord.
				if( result == 0 ){
					int serverid = Integer.valueOf(resultsRequestSOAP.getProperty("serverId").toString());
					myMel.setServerId(serverid);
					myMel.setUpdateFlag(0);
					dbHelper.updateMealRecord(myMel);
					success = true;
				}else if( result == 1 ){
					success = false;
				}
			}
			return success;
		}catch(Exception e){
			return false;
		}
	}
	
	/**
	 * Runnable that shows mText as a short toast from the service context. A toast needs a thread
	 * with a Looper, such as the main-thread handler created in onCreate.
	 */
	private class DisplayToast implements Runnable {
		String mText;
		
		public DisplayToast(String text){
			mText = text;
		};
		public void run(){
			Toast.makeText(MealRecordUploadService.this, mText, Toast.LENGTH_SHORT).show();
		}
	}
}
