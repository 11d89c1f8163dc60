/*
 * Sends one member's diet plan to a SOAP plan web service and broadcasts the outcome.
 * onHandleIntent takes the plan from the Intent and passes it to newOrUpdateMemberPlan. That
 * method copies the plan's body measures, targets, activity settings and meal and forbidden time
 * windows into a single UpdateMemberPlan request, then maps the numeric reply to a string.
 * mHandler, created in onCreate, carries any exception text back as a toast. The login comes from
 * the inherited userinfo.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.zendarel.entity.MemberPlan;
import com.zendarel.utility.MainService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class NewOrUpdateMemberPlanService extends MainService {

/**
 * Created in onCreate, so posted Runnables run on the thread that created the service rather than
 * on the thread doing the upload.
 */
public Handler mHandler;
	
	/**
	 * Shows its text as a short toast when run. It is only used through mHandler for exception
	 * messages.
	 */
	private class DisplayToast implements Runnable {
        String mText;

        public DisplayToast(String text){
             mText = text;
        }

        public void run() {
             Toast.makeText(NewOrUpdateMemberPlanService.this, mText, Toast.LENGTH_SHORT).show(); 
        }
   }
	
	 /**
	  * mHandler must exist before onHandleIntent runs, because the catch in newOrUpdateMemberPlan
	  * posts to it.
	  */
	 public void onCreate() {
		  super.onCreate();
		  
		  mHandler = new Handler();
		 } 

	    @Override
	    protected void onHandleIntent(Intent intent) {
			String strResult;
			Parcelable[] memberplan = intent.getParcelableArrayExtra("MemberPlan");
    	   Intent i = new Intent();
    	   // Whatever newOrUpdateMemberPlan returns, including "", is broadcast under "result".
    	   i.setAction("draveria_NEW_OR_UPDATE_MEMBER_PLAN_SERVICE");
	       i.addCategory(Intent.CATEGORY_DEFAULT);
	       strResult = newOrUpdateMemberPlan(memberplan);
	       i.putExtra("result",strResult);
	       sendBroadcast(i);
	    }
	    
	   /**
	    * Returns "0", "2" or "4" when the server answers with that code. Any other code, or any
	    * exception, returns "". For example, a reply of 3 gives "".
	    */
	   public String newOrUpdateMemberPlan(Parcelable[] mp) {
		  String strResult = "";
		  
	      try {
	    	  // Only the first element is used, and other elements are ignored. An empty or
	    	  // missing array throws, which reaches the outer catch and gives a toast and "".
	    	  MemberPlan me = (MemberPlan)mp[0];
	         
	         // The same UpdateMemberPlan operation is used whether the plan is new or existing.
	         // memberPlanId is sent so the server can tell the two apart.
	         SoapObject rpc = new SoapObject("http://tempuri.org/", "UpdateMemberPlan");
	         
	         // Every date and time string in the plan must carry a date, a time to the second and
	         // a zone offset to parse, for example "yyyy-MM-dd HH:mm:ss +0800".
	         SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
	         
	        	PropertyInfo pi= new PropertyInfo();
	            pi.setName("Username");
	            pi.setValue(userinfo.getUserName());
	            rpc.addProperty(pi);
	            
	            PropertyInfo pi1= new PropertyInfo();
	            pi1.setName("Password");
	            pi1.setValue(userinfo.getUserPwd());
	            rpc.addProperty(pi1);

                PropertyInfo pi4= new PropertyInfo();
	            pi4.setName("memberPlanId");
	            pi4.setValue(me.getMemberPlanId());
	            rpc.addProperty(pi4);
	            
	            PropertyInfo pi5= new PropertyInfo();
	            pi5.setName("age");
	            pi5.setValue(me.getAge());
	            rpc.addProperty(pi5);
	            
	            PropertyInfo pi6= new PropertyInfo();
	            pi6.setName("gender");
	            // Boolean.valueOf turns the stored gender into the boolean the service expects.
	            pi6.setValue(Boolean.valueOf(me.getGender()));
	            rpc.addProperty(pi6);
	            
	            PropertyInfo pi7= new PropertyInfo();
	            pi7.setName("height");
	            pi7.setValue(me.getHeight());
	            rpc.addProperty(pi7);
	            
	            
	            // A null or unparseable start date is sent as a null Date, not dropped. A parse
	            // failure is only logged at debug level and the request carries on.
	            Date StartDate = null;
	            
		        try {
		        	if (me.getStartDate() != null) StartDate = formatter.parse(me.getStartDate());
		        } catch (ParseException e) {
		        	Log.d("Error : ", "unparseable using" + formatter);
		        }
		        
		        PropertyInfo pi8= new PropertyInfo();
		        pi8.setName("startDate");
		        pi8.setValue(StartDate);
		        rpc.addProperty(pi8);
		        
		        Date EndDate = null;
	            
		        try {
		        	if (me.getEndDate() != null) EndDate = formatter.parse(me.getEndDate());
		        } catch (ParseException e) {
		        	Log.d("Error : ", "unparseable using" + formatter);
		        }
		        
		        PropertyInfo pi9= new PropertyInfo();
		        pi9.setName("endDate");
		        pi9.setValue(EndDate);
		        rpc.addProperty(pi9);
		        
		        // The weight, body-fat, waistline and buttocks values are sent as text via
		        // String.valueOf. Ft and Tg variants go in separate fields.
		        PropertyInfo pi10= new PropertyInfo();
		        pi10.setName("FtWeight");
		        pi10.setValue(String.valueOf(me.getFtWeight()));
		        rpc.addProperty(pi10);
		        
		        PropertyInfo pi11= new PropertyInfo();
		        pi11.setName("TgWeight");
		        pi11.setValue(String.valueOf(me.getTgWeight()));
		        rpc.addProperty(pi11);
		        
		        PropertyInfo pi12= new PropertyInfo();
		        pi12.setName("FtBodyFat");
		        pi12.setValue(String.valueOf(me.getFtBodyFat()));
		        rpc.addProperty(pi12);
		        
		        PropertyInfo pi13= new PropertyInfo();
		        pi13.setName("TgBodyFat");
		        pi13.setValue(String.valueOf(me.getTgBodyFat()));
		        rpc.addProperty(pi13);
		        
		        PropertyInfo pi14= new PropertyInfo();
		        pi14.setName("FtWaistline");
		        pi14.setValue(String.valueOf(me.getFtWaistline()));
		        rpc.addProperty(pi14);
		        
		        PropertyInfo pi15= new PropertyInfo();
		        pi15.setName("TgWaistline");
		        pi15.setValue(String.valueOf(me.getTgWaistline()));
		        rpc.addProperty(pi15);
		        
		        PropertyInfo pi16= new PropertyInfo();
		        pi16.setName("FtButtocks");
		        pi16.setValue(String.valueOf(me.getFtButtocks()));
		        rpc.addProperty(pi16);
		        
		        PropertyInfo pi17= new PropertyInfo();
		        pi17.setName("TgButtocks");
		        pi17.setValue(String.valueOf(me.getTgButtocks()));
		        rpc.addProperty(pi17);
		        
		        // Sport count, one-session minutes, activity and calorie reduction are passed as
		        // their raw values and left for ksoap2 to serialise.
		        PropertyInfo pi18= new PropertyInfo();
		        pi18.setName("sportCount");
		        pi18.setValue(me.getSportCount());
		        rpc.addProperty(pi18);
		        
		        PropertyInfo pi19= new PropertyInfo();
		        pi19.setName("sportOneMin");
		        pi19.setValue(me.getSportOneMin());
		        rpc.addProperty(pi19);
		        
		        PropertyInfo pi20= new PropertyInfo();
		        pi20.setName("activity");
		        pi20.setValue(me.getActivity());
		        rpc.addProperty(pi20);
		        
		        PropertyInfo pi21= new PropertyInfo();
		        pi21.setName("reducingCalorie");
		        pi21.setValue(me.getReducingCalorie());
		        rpc.addProperty(pi21);
		        
		        // Each meal window start and end follows the same pattern as the plan dates. The
		        // string is parsed if present, otherwise the field is sent as null. The property
		        // names use the service's own spelling, so they must stay as written to match the
		        // service.
		        Date breakfristST = null;
	            
		        try {
		        	if (me.getBreakfastST() != null) breakfristST = formatter.parse(me.getBreakfastST());
		        } catch (ParseException e) {
		        	Log.d("Error : ", "unparseable using" + formatter);
		        }
		        PropertyInfo pi22= new PropertyInfo();
		        pi22.setName("breakfristST");
		        pi22.setValue(breakfristST);
		        rpc.addProperty(pi22);
		        
		        Date breakfristET = null;
	            
		        try {
		        	if (me.getBreakfastET() != null) breakfristET = formatter.parse(me.getBreakfastET());
		        } catch (ParseException e) {
		        	Log.d("Error : ", "unparseable using" + formatter);
		        }
		        PropertyInfo pi23= new PropertyInfo();
		        pi23.setName("breakfristET");
		        pi23.setValue(breakfristET);
		        rpc.addProperty(pi23);
		        
		        Date lunchST = null;
	            
		        try {
		        	if (me.getLunchST() != null) lunchST = formatter.parse(me.getLunchST());
		        } catch (ParseException e) {
		        	Log.d("Error : ", "unparseable using" + formatter);
		        }
		        PropertyInfo pi24= new PropertyInfo();
		        pi24.setName("lunchST");
		        pi24.setValue(lunchST);
		        rpc.addProperty(pi24);
		        
		        Date lunchET = null;
	            
		        try {
		        	if (me.getLunchET() != null) lunchET = formatter.parse(me.getLunchET());
		        } catch (ParseException e) {
		        	Log.d("Error : ", "unparseable using" + formatter);
		        }
		        PropertyInfo pi25= new PropertyInfo();
		        pi25.setName("lunchET");
		        pi25.setValue(lunchET);
		        rpc.addProperty(pi25);
		        
		        Date dinnerST = null;
	            
		        try {
		        	if (me.getDinnerST() != null) dinnerST = formatter.parse(me.getDinnerST());
		        } catch (ParseException e) {
		        	Log.d("Error : ", "unparseable using" + formatter);
		        }
		        PropertyInfo pi26= new PropertyInfo();
		        pi26.setName("dinnerST");
		        pi26.setValue(dinnerST);
		        rpc.addProperty(pi26);
		        
		        Date dinnerET = null;
	            
		        try {
		        	if (me.getDinnerET() != null) dinnerET = formatter.parse(me.getDinnerET());
		        } catch (ParseException e) {
		        	Log.d("Error : ", "unparseable using" + formatter);
		        }
		        PropertyInfo pi27= new PropertyInfo();
		        pi27.setName("dinnerET");
		        pi27.setValue(dinnerET);
		        rpc.addProperty(pi27);
		        
		        // Two forbidden time windows follow, each with its own start and end, parsed with
		        // the same formatter.
		        Date forbiddenST1 = null;
	            
		        try {
		        	if (me.getForbiddenST1() != null) forbiddenST1 = formatter.parse(me.getForbiddenST1());
		        } catch (ParseException e) {
		        	Log.d("Error : ", "unparseable using" + formatter);
		        }
		        PropertyInfo pi28= new PropertyInfo();
		        pi28.setName("forbiddenST1");
		        pi28.setValue(forbiddenST1);
		        rpc.addProperty(pi28);
		        
		        Date forbiddenET1 = null;
	            
		        try {
		        	if (me.getForbiddenET1() != null) forbiddenET1 = formatter.parse(me.getForbiddenET1());
		        } catch (ParseException e) {
		        	Log.d("Error : ", "unparseable using" + formatter);
		        }
		        PropertyInfo pi29= new PropertyInfo();
		        pi29.setName("forbiddenET1");
		        pi29.setValue(forbiddenET1);
		        rpc.addProperty(pi29);
		        
		        Date forbiddenST2 = null;
	            
		        try {
		        	if (me.getForbiddenST2() != null) forbiddenST2 = formatter.parse(me.getForbiddenST2());
		        } catch (ParseException e) {
		        	Log.d("Error : ", "unparseable using" + formatter);
		        }
		        PropertyInfo pi30= new PropertyInfo();
		        pi30.setName("forbiddenST2");
		        pi30.setValue(forbiddenST2);
		        rpc.addProperty(pi30);
		        
		        Date forbiddenET2 = null;
	            
		        try {
		        	if (me.getForbiddenET2() != null) forbiddenET2 = formatter.parse(me.getForbiddenET2());
		        } catch (ParseException e) {
		        	Log.d("Error : ", "unparseable using" + formatter);
		        }
		        PropertyInfo pi31= new PropertyInfo();
		        pi31.setName("forbiddenET2");
		        pi31.setValue(forbiddenET2);
		        rpc.addProperty(pi31);

	         SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	         envelope.bodyOut = rpc;
	         envelope.dotNet = true;
	         envelope.setOutputSoapObject(rpc);

	         // The plan carries Date values, so MarshalDate must be registered before the call or
	         // the envelope cannot serialise them.
	         MarshalDate  m = new MarshalDate();
	         m.register(envelope);
	       
	         HttpTransportGolden ht = new HttpTransportGolden("https://api.service.example/WebService/Plan.asmx");
	         ht.debug = false;
	         ht.call("http://tempuri.org/UpdateMemberPlan", envelope);

	         SoapObject resultsRequestSOAP = (SoapObject)envelope.bodyIn;
	         
	         // The reply must be an integer string. A non-numeric value throws, which reaches the
	         // catch and returns "".
	         int result = Integer.valueOf(resultsRequestSOAP.getProperty("UpdateMemberPlanResult").toString());
	         if(result == 0){
	        	 strResult = "0";
	         }else if(result == 2){
	        	 strResult = "2";
	         }else if(result == 4){
	        	 strResult = "4";
	         }
	         
	         
	      } catch (Exception ex) {
	    	  
	      	// The exception text is handed to mHandler so the toast is raised on the handler's
	      	// thread. The method then returns "".
	      	this.mHandler.post(new DisplayToast(ex.toString()));
	      }
	      return strResult;
	   }   
}
