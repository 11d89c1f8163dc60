/*
 * Fetches the signed-in user's profile through a SOAP web method, using the stored account name
 * and password, and maps the reply into a fresh MemberData. getUserInfo also writes the normalized
 * birthday into the local user table through dbHelper. BirthdayNormalType reshapes the service's
 * date text before it is stored or set. The broadcast carries "0", "2" or "4" for those reply
 * codes, an empty string for any other code or failure, and the record under "data".
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.zendarel.entity.MemberData;
import com.zendarel.utility.MainService;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetUserInfoService extends MainService {
	public MemberData md ;
    public Handler mHandler;
    
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}
	
    @Override
    protected void onHandleIntent(Intent intent) {
    	

		// A new blank record is made per intent; getUserInfo fills it in place, and for code 4
		// only the birthday is set.
		md = new MemberData ("","","","","","","","","","","","","","","","",0,0,0,0);
        Intent i = new Intent();
        i.setAction("draveria_GET_USER_INFO_SERVICE");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // getUserInfo runs before md is attached on the next line, so the extra carries the filled
        // record.
        i.putExtra("result",  getUserInfo());
        i.putExtra("data",md);
        sendBroadcast(i); 
	}    
	
	public String getUserInfo() {
        String strResult = "";
		try {

			// Create request
			SoapObject request = new SoapObject("http://tempuri.org/","GetUserInfo");
			PropertyInfo pi = new PropertyInfo();
            pi.setName("userAccount");
            pi.setValue(userinfo.getUserName());
            request.addProperty(pi);
            
            PropertyInfo pi1 = new PropertyInfo();
            pi1.setName("password");
            pi1.setValue(userinfo.getUserPwd());
            request.addProperty(pi1);
            
            // Create envelope
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.bodyOut = request;
            envelope.setOutputSoapObject(request);
            MarshalDate dateMarshal = new MarshalDate();
            dateMarshal.register(envelope);
            
            // Make the soap call.
            HttpTransportGolden androidHttpTransport = new HttpTransportGolden("https://api.fitness-cloud.example/WebService/MemberRegister.asmx");
            
        	androidHttpTransport.debug = false;
            androidHttpTransport.call("http://tempuri.org/GetUserInfo",envelope);
            
            // Parse result            
            SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
            
			int result = Integer.valueOf(resultsRequestSOAP.getProperty("GetUserInfo"+"Result").toString());
			Log.i("getUserInfoserviceV3","result ="+result);
			if (result == 0) {
				strResult = "0";
				// The database birthday is updated before any md field is set. A later parsing
				// failure therefore still leaves the table updated and the result "0".
				dbHelper.updateBirthdayInUserTable(userinfo.getUserName(), BirthdayNormalType(resultsRequestSOAP.getProperty("birthday").toString()));
				md.setAccount(resultsRequestSOAP.getProperty("Username").toString());
				// In ksoap2, the Safely variant yields an empty string instead of throwing when
				// the field is absent.
				md.setName(resultsRequestSOAP.getPrimitivePropertySafelyAsString("FirstName").toString());
				md.setNickname(resultsRequestSOAP.getProperty("DisplayName").toString());
				md.setGender(resultsRequestSOAP.getProperty("isMale").toString());
				// Phone and email sit in their own try so a failure here does not abort the rest
				// of the mapping; if Cell fails, Mail is skipped too.
				try{
				md.setPhone(resultsRequestSOAP.getPrimitivePropertySafelyAsString("Cell"));
				md.setEmail(resultsRequestSOAP.getPrimitivePropertySafelyAsString("Mail").toString());
				}
				catch(Exception e){}
				md.setBirDay(BirthdayNormalType(resultsRequestSOAP.getProperty("birthday").toString()));
				// This uses the same offset as the area lookup: the add_secCode value minus 1400
				// indexes the area array, so 1402 selects index 2. An out-of-range code throws to
				// the outer catch after strResult is already "0".
				md.setArea(md.getAreaArray()[Integer.parseInt(resultsRequestSOAP.getProperty("add_secCode").toString())-1400]);
				// The image address is the URL property and the file property joined with no
				// separator added.
				String imgUrl = resultsRequestSOAP.getProperty("imgProfileUrl").toString()	+ resultsRequestSOAP.getProperty("imgProfileFile").toString();
				md.setProfileImg(imgUrl);	 		    
				Log.i("getUserInfoservice","birthday ="+resultsRequestSOAP.getProperty("birthday").toString());
			} else if(result == 4) {
				// Code 4 still carries a birthday, which is set on md, but the local table is not
				// updated for it.
				md.setBirDay(BirthdayNormalType(resultsRequestSOAP.getProperty("birthday").toString()));
				strResult = "4";
			} else if (result == 2) {
				strResult = "2";
			}
		} catch (Exception e) {
			Log.i("getUserInfoservice","exception ="+e.toString());
		}
        
        return strResult;
	}
	
    /**
     * Rebuilds the date from fixed positions: characters 0–3, 5–6 and 8–9 joined by slashes, so
     * text shaped like YYYY-MM-DDThh:mm:ss becomes YYYY/MM/DD. Input shorter than 10 characters
     * throws StringIndexOutOfBoundsException, which the caller's catch absorbs.
     */
    private String BirthdayNormalType(String daytime) {
    	String BDType = "";
    	BDType += daytime.substring(0, 4);
    	BDType += "/";
    	BDType += daytime.substring(5, 7);
		BDType += "/";
		BDType += daytime.substring(8, 10);    		
    	return BDType;
    }	
    /**
     * Shows mText as a toast on whichever thread runs this Runnable.
     */
    private class DisplayToast implements Runnable {
	       String mText;
	        public DisplayToast(String text){
	            mText = text;
	        }
	        public void run(){
	            Toast.makeText(GetUserInfoService.this, mText, 2000).show();
	        }
	}
	
}
