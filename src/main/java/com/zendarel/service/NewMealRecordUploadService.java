/*
 * Uploads locally stored meal records to a SOAP diet web service and reconciles the local database
 * with each reply. onHandleIntent takes the record array from the Intent, runs uploadData, and
 * broadcasts the combined result string. For each record, uploadData loads its nine pictures from
 * the inherited dbHelper and builds an AddRecord or UpdateRecord request, choosing by whether the
 * record already has a server id. It then updates or deletes the local row depending on the reply
 * code. The user name and password come from the inherited userinfo.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.zendarel.entity.MealRecord;
import com.zendarel.utility.GetDateTimeUtil;
import com.zendarel.utility.MainService;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.NewOrEditMealRecord;
import tw.com.lanritro.ViewMealRecord;

public class NewMealRecordUploadService extends MainService {
	
	public Handler mHandler;
	
	private class DisplayToast implements Runnable {
        String mText;

        public DisplayToast(String text){
             mText = text;
        }

        public void run() {
             Toast.makeText(NewMealRecordUploadService.this, mText, Toast.LENGTH_SHORT).show(); 
        }
   }
	
	 public void onCreate() {
		  super.onCreate();
		  
		  mHandler = new Handler();
		 } 

	    @Override
	    protected void onHandleIntent(Intent intent) {
	    	
			// FromActivity names the sending screen by its class string, and MelDatas carries the
			// MealRecord parcelables to upload.
			String strFromActivity = intent.getStringExtra("FromActivity");
			Parcelable[] meldata = intent.getParcelableArrayExtra("MelDatas");
			
		   Intent i = new Intent();
		   
		   // Both recognised callers get the same broadcast action. A FromActivity matching
		   // neither leaves the Intent without an action.
		   if(strFromActivity.equals(NewOrEditMealRecord.class.toString())){
			   i.setAction("draveria_UPLOAD_MEAL_RECORD_SERVICE");
		   }else if(strFromActivity.equals(ViewMealRecord.class.toString())){
			   i.setAction("draveria_UPLOAD_MEAL_RECORD_SERVICE");
		   }
		   
	       i.addCategory(Intent.CATEGORY_DEFAULT);
	       // The upload runs synchronously here, so the broadcast goes out only after every record
	       // has been processed or the batch has stopped on an exception.
	       i.putExtra("result", uploadData(meldata));
	       sendBroadcast(i);
	    }
	    
	   /**
	    * Returns one token per processed record, in order, as a prefix letter, the server reply
	    * code and a comma. For example, an add answered "0" followed by an update answered "3"
	    * yields "A0,B3,". An empty array returns "".
	    */
	   public String uploadData(Parcelable[] mel) {
		  	
		   		byte[] img;
		   		byte[][] imgs;
		   		String StartTime,EndTime,memo;
		   		int serverId,mealType;
		   		
		   		String strResult = "";
		        try {
		        	// A single try wraps the whole loop, so an exception on one record skips every
		        	// record after it. The caller still receives the tokens already appended.
		        	for(int i=0;i<mel.length;i++){
		        		MealRecord myMel = (MealRecord)mel[i];
		        		
		        		// Pictures come back in three batches of three. Index 0 to 2 of each batch
		        		// fills slots 1 to 3, 4 to 6 and 7 to 9 in turn.
		        		imgs = this.dbHelper.getMealPicturesByMealRecordIdPart1(myMel.getMealRecordId());
		        		
		        		img = imgs[0];
		        		myMel.setBtImg1(img);
		        		img = imgs[1];
		        		myMel.setBtImg2(img);
		        		img = imgs[2];
		        		myMel.setBtImg3(img);
		        		
		        		imgs = this.dbHelper.getMealPicturesByMealRecordIdPart2(myMel.getMealRecordId());
		        		
		        		img = imgs[0];
		        		myMel.setBtImg4(img);
		        		img = imgs[1];
		        		myMel.setBtImg5(img);
		        		img = imgs[2];
		        		myMel.setBtImg6(img);
		        		
		        		imgs = this.dbHelper.getMealPicturesByMealRecordIdPart3(myMel.getMealRecordId());
		        		
		        		img = imgs[0];
		        		myMel.setBtImg7(img);
		        		img = imgs[1];
		        		myMel.setBtImg8(img);
		        		img = imgs[2];
		        		myMel.setBtImg9(img);
		        		
		        		// The meal type is stored as text and must parse as an integer. A
		        		// non-numeric value throws and ends the batch through the catch below.
		        		mealType = Integer.valueOf(myMel.getMealType());
		        		
		        		// The meal date has its slashes turned into dashes and is joined to the
		        		// time with "T". A time such as "12:30" splits into only two parts, so ":"
		        		// plus the current second from GetDateTimeUtil is appended to make a full
		        		// hh:mm:ss value.
		        		if(myMel.getMealTime().split(":").length < 3)
		        		{
		        			GetDateTimeUtil getdatetime = new GetDateTimeUtil();
		        			StartTime = myMel.getMealDate().replace("/", "-") + "T" + myMel.getMealTime() + ":" + getdatetime.getSecond();
		        		}
		        		else
		        		{
		        			StartTime = myMel.getMealDate().replace("/", "-") + "T" +  myMel.getMealTime();
		        		}
		        		
		        		// The update timestamp becomes date-T-time by replacing its space. When
		        		// the record has none, the current date-time is used instead.
		        		if(myMel.getMealUpdateDate() != null)
		        		{
		        			EndTime = myMel.getMealUpdateDate().replace(" ", "T");
		        		}
		        		else
		        		{
		        			GetDateTimeUtil getdatetime = new GetDateTimeUtil();
		        			EndTime = getdatetime.getDateTime2().replace(" ", "T");
		        		}
		        		
				        	memo = myMel.getMemo();
				        	
				        	serverId = myMel.getServerId(); 
				        	
				        	SoapObject rpc;
				       	
				        	
					        	// A server id of 0 marks a record the server has never seen, so it
					        	// is added. Any other id is sent as an update of that server row.
					        	if(myMel.getServerId() == 0){
					        		rpc= new SoapObject("http://tempuri.org/", "AddRecord"); // Create AddRecord SoapObject
					        	}else{
					        		rpc= new SoapObject("http://tempuri.org/", "UpdateRecord"); // Create UpdateRecord SoapObject
					        	}
				        	
				        	PropertyInfo pi= new PropertyInfo();
				            pi.setName("id");
				            pi.setValue(userinfo.getUserName());
				            rpc.addProperty(pi);
				            
				            PropertyInfo pi1= new PropertyInfo();
				            pi1.setName("password");
				            pi1.setValue(userinfo.getUserPwd());
				            rpc.addProperty(pi1);

	        				PropertyInfo pi2= new PropertyInfo();
				            pi2.setName("mealTime");
				            pi2.setValue(StartTime);
				            rpc.addProperty(pi2);
				            
				            // UpdateTime is part of the UpdateRecord call only, so it is added
				            // just when a server id exists.
				            if(myMel.getServerId() != 0){
					            PropertyInfo pi3= new PropertyInfo();
					            pi3.setName("UpdateTime");
					            pi3.setValue(EndTime);
					            rpc.addProperty(pi3);
				            }
					            
				            PropertyInfo pi4= new PropertyInfo();
				            pi4.setName("mealType");
				            pi4.setValue(mealType);
				            rpc.addProperty(pi4);
				            
				            // Each of the nine pictures is sent Base64-encoded under img1 to img9.
				            // An empty slot adds no property at all rather than an empty value.
				            if(myMel.getBtImg1() != null){
				            	String str = Base64.encode(myMel.getBtImg1());
				            	StringBuffer sb = new StringBuffer(str);
				            	rpc.addProperty("img1",sb.toString());
				            }
				            
				            if(myMel.getBtImg2() != null){
				            	String str = Base64.encode(myMel.getBtImg2());
				            	StringBuffer sb = new StringBuffer(str);
				            	rpc.addProperty("img2",sb.toString());
				            }
				            
				            if(myMel.getBtImg3() != null){
				            	String str = Base64.encode(myMel.getBtImg3());
				            	StringBuffer sb = new StringBuffer(str);
				            	rpc.addProperty("img3",sb.toString());
				            }
				            
				            if(myMel.getBtImg4() != null){
				            	String str = Base64.encode(myMel.getBtImg4());
				            	StringBuffer sb = new StringBuffer(str);
				            	rpc.addProperty("img4",sb.toString());
				            }
				           
				            if(myMel.getBtImg5() != null){
				            	String str = Base64.encode(myMel.getBtImg5());
				            	StringBuffer sb = new StringBuffer(str);
				            	rpc.addProperty("img5",sb.toString());
				            }
				            
				            if(myMel.getBtImg6() != null){
				            	String str = Base64.encode(myMel.getBtImg6());
				            	StringBuffer sb = new StringBuffer(str);
				            	rpc.addProperty("img6",sb.toString());
				            }
				            
				            if(myMel.getBtImg7() != null){
				            	String str = Base64.encode(myMel.getBtImg7());
				            	StringBuffer sb = new StringBuffer(str);
				            	rpc.addProperty("img7",sb.toString());
				            }
				            if(myMel.getBtImg8() != null){
				            	String str = Base64.encode(myMel.getBtImg8());
				            	StringBuffer sb = new StringBuffer(str);
				            	rpc.addProperty("img8",sb.toString());
				            }
				            if(myMel.getBtImg9() != null){
				            	String str = Base64.encode(myMel.getBtImg9());
				            	StringBuffer sb = new StringBuffer(str);
				            	rpc.addProperty("img9",sb.toString());
				            }
				            
				            PropertyInfo pi5= new PropertyInfo();
				            pi5.setName("memo");
				            pi5.setValue(memo);
				            rpc.addProperty(pi5);
				            rpc.addProperty("foodDataBase", myMel.get_foodDataBase());
				            
				            // mealId tells UpdateRecord which server row to change. AddRecord gets
				            // no id, and the server assigns one.
				            if(myMel.getServerId() != 0){
					            PropertyInfo pi6= new PropertyInfo();
					            pi6.setName("mealId");
					            pi6.setValue(serverId);
					            rpc.addProperty(pi6);
				            }
					            
					            
				            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				            envelope.bodyOut = rpc;
				            // dotNet switches ksoap2 to the namespace handling an ASP.NET service
				            // expects. MarshalDate is registered so date values serialise in the
				            // envelope.
				            envelope.dotNet = true;
				            envelope.setOutputSoapObject(rpc);
				            
				            MarshalDate  m = new MarshalDate();
				            m.register(envelope);
				       
				            HttpTransportGolden ht = new HttpTransportGolden("https://api.service.example/WebService/Diet.asmx");
				            ht.debug = false;
				            // The SOAPAction header must name the same operation as the request
				            // object built above.
				            if(myMel.getServerId() == 0){
				            	ht.call("http://tempuri.org/AddRecord", envelope);
				            }else{
				            	ht.call("http://tempuri.org/UpdateRecord", envelope);
				            }
			                
			                SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			                		                
			                boolean isAdd = false;
			                
			                String result;
			                // The result property is named after the operation that was called, so
			                // the add/update choice is made a third time here.
			                if(myMel.getServerId() == 0){
			                	isAdd = true;
			                	result = resultsRequestSOAP.getProperty("AddRecordResult").toString();
			                }else{
			                	result = resultsRequestSOAP.getProperty("UpdateRecordResult").toString();
			                }
			                
			                // "0" is success. On an add, the new server id from the reply is
			                // stored so the next upload becomes an update. The update flag is
			                // cleared and the local row saved.
			                if(result.equals("0")){
			                	
			                	if(myMel.getServerId() == 0){
				                	int serverid = Integer.valueOf(resultsRequestSOAP.getPropertySafelyAsString("serverId"));
				                	myMel.setServerId(serverid);
			                	}
			                	myMel.setUpdateFlag(0);
			                	this.dbHelper.updateMealRecord(myMel);
			                }else if(result.equals("5")) {
			                	
			                	if(isAdd)
			                	{
			                		this.dbHelper.deleteMealRecord(myMel.getMealRecordId());
			                	}
			                }else if(result.equals("3")) {
			                	
			                	this.dbHelper.deleteMealRecord(myMel.getMealRecordId());
			                }
			                
			                
			                // "A" marks an add and "B" an update, so a caller can tell the two
			                // apart when reading each code.
			                if(isAdd)
			                	strResult += "A" + result + ",";
			                else
			                	strResult += "B" + result + ",";
						
		        	}
		        
		        } catch (Exception e) {
		        	// The full stack trace is written to the log under the devlog tag. Nothing is
		        	// broadcast apart from the partial result.
		        	StringWriter errors = new StringWriter();
					e.printStackTrace(new PrintWriter(errors));
					String strTemp = errors.toString();
					Log.i("devlog", strTemp);
		        }
		        
		       
		        return strResult;
		 }  
	   

}
