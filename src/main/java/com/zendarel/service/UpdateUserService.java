/*
 * Sends a member's edited profile to the UpdateUser SOAP operation and broadcasts the outcome as a
 * short result code. onHandleIntent reads the MemberData parcel and runs updateUser synchronously.
 * It puts the return value into the broadcast's "result" extra, so listeners get one broadcast per
 * intent, after the network call finishes. updateUser packs eleven named fields into the request,
 * posts it to the member-register endpoint and maps the numeric reply to a string. Any exception
 * along the way leaves the result as the empty string.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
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

public class UpdateUserService extends MainService {
	public Handler mHandler;
	
	@Override
	public void onCreate(){
		super.onCreate();
		Log.i("updateUserService", "enter onCreate");
		// The no-argument Handler binds to the looper of the thread running onCreate, so runnables
		// such as DisplayToast posted to it run on that thread.
		mHandler = new Handler();
	}
	
	
	@Override
	protected void onHandleIntent(Intent intent) {
		Parcelable memberdata =  intent.getParcelableExtra("MemberData");
		
    	//  呼叫broadcast receivers
    	Intent i = new Intent();
    	i.setAction("draveria_UPDATE_USER_SERVICE");
    	i.addCategory(Intent.CATEGORY_DEFAULT);
    	// updateUser returns before sendBroadcast runs, so the broadcast always carries its
    	// finished result, which is "" when the call failed.
    	i.putExtra("result",updateUser(memberdata));
    	sendBroadcast(i);
	}
	
	private class DisplayToast implements Runnable{
		String mText;

		public DisplayToast(String text){
			mText = text;
		}

		public void run(){
			Toast.makeText(UpdateUserService.this, mText, 2000).show();
		}
	}	
	
	/**
	 * Returns "0", "1", "2" or "51" from the server's reply, or "" if the cast, the network call
	 * or the parsing throws; a null parcel or one that is not MemberData also ends in "".
	 */
	public String updateUser(Parcelable memberData){
		Log.i("updateUserService", "upload userdata1");
		String strResult = "";
		try {			
			MemberData me =  (MemberData) memberData;
			// The property names here make up the request body, so each must match an UpdateUser
			// parameter name on the server.
			SoapObject rpc = new SoapObject("http://tempuri.org/","UpdateUser");
			PropertyInfo pi = new PropertyInfo();
			pi.setName("Username");
			pi.setValue(me.getAccount());
			rpc.addProperty(pi);

			pi = new PropertyInfo();
			pi.setName("FirstName");
			pi.setValue(me.getName());
			rpc.addProperty(pi);

			pi = new PropertyInfo();
			pi.setName("DisplayName");
			pi.setValue(me.getNickname());
			rpc.addProperty(pi);

			pi = new PropertyInfo();
			pi.setName("isMale");
			pi.setValue(me.getGender());
			rpc.addProperty(pi);

			pi = new PropertyInfo();
			pi.setName("Cell");
			pi.setValue(me.getPhone());
			rpc.addProperty(pi);

			pi = new PropertyInfo();
			pi.setName("Mail");
			pi.setValue(me.getEmail());
			rpc.addProperty(pi);

			pi = new PropertyInfo();
			pi.setName("Password");
			pi.setValue(me.getPassword());
			rpc.addProperty(pi);

			pi = new PropertyInfo();
			pi.setName("TempPhoto");
			pi.setValue(me.getProfileImg());
			rpc.addProperty(pi);	
			
			pi = new PropertyInfo();
			pi.setName("oldPwd");
			pi.setValue(me.getOldPassword());
			rpc.addProperty(pi);	

			pi = new PropertyInfo();
			pi.setName("Birthday");
			pi.setValue(me.getBirDayforWS());
			rpc.addProperty(pi);	
			
			// 地區
			pi = new PropertyInfo();
			pi.setName("Add_sec");
			pi.setValue(me.getAreaID());
			rpc.addProperty(pi);	
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			// dotNet makes ksoap2 encode parameters in the namespace-qualified form that ASP.NET
			// web services expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);

			MarshalDate md = new MarshalDate(); // 處理日期資料型別
			md.register(envelope);
			HttpTransportGolden ht = new HttpTransportGolden("https://ws.fitcloud.example/WebService/MemberRegister.asmx");
			ht.debug = false;
			ht.call("http://tempuri.org/" + "UpdateUser", envelope);
			SoapObject resultsRequestSOAP = 
				(SoapObject)envelope.bodyIn;

			// A non-numeric result makes Integer.valueOf throw, and the catch then leaves the
			// method's result as "".
			int result  = Integer.valueOf(resultsRequestSOAP.getProperty("UpdateUser"+"Result").toString());
			String strMessgae = resultsRequestSOAP.getProperty("Message").toString();

			Log.i("updateUserServiceV2", "result ="  + result); 
			if(result == 0){
				strResult = "0";//success
			}
			else if(result == 1){
				strResult = "1";//重複或無效(重複設定相同欄位值)
			}				
			else if(result == 2){
				strResult = "2";//狀態不合法
			}
			else if(result == 51){
				strResult = "51";//修改密碼後寄信有問題 
			}
			else{
				strResult = "1";//重複或無效(重複設定相同欄位值)
			}				
		} catch (Exception e) {
			Log.i("updateUserService", e.toString());
		}
		Log.i("updateUserService", "upload userdata5");
		return strResult;
	}
}
