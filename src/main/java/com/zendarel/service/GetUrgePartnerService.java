/*
 * Fetches the user's friend list from the web service and broadcasts it as UrgePartnerInfo
 * parcelables. getPartnerInfo sends the stored credentials and reads the replayList property as
 * XML text. It then uses dom4j to build one entry per Friends element under the document root. The
 * list is all-or-nothing: any failure empties it, so the broadcast always carries a list, possibly
 * an empty one.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.entity.UrgePartnerInfo;
import com.zendarel.utility.MainService;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetUrgePartnerService extends MainService{
	public Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}
	@Override
	protected void onHandleIntent(Intent intent) {
        Intent i = new Intent();
        i.setAction("draveria_GET_URGEFRIEDN_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// Never null; getPartnerInfo returns an empty list when the call or the parse fails.
		ArrayList<UrgePartnerInfo> result = getPartnerInfo();
		i.putParcelableArrayListExtra("info", result);		
		sendBroadcast(i);		
	}
	public ArrayList<UrgePartnerInfo> getPartnerInfo() {
		ArrayList<UrgePartnerInfo> result = new ArrayList<UrgePartnerInfo>();
		
		try {
			
			SoapObject rpc = new SoapObject("http://tempuri.org/",
					"GetFriends");
			PropertyInfo info = new PropertyInfo();
			info.setName("id");
			info.setType(String.class);
			info.setValue(userinfo.getUserName());
			rpc.addProperty(info);
			info = new PropertyInfo();
			info.setName("password");
			info.setType(String.class);
			info.setValue(userinfo.getUserPwd());
			rpc.addProperty(info);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			
			HttpTransportGolden androidHttpTransport = new HttpTransportGolden(
					"https://cloud1.service.example/WebService/Cheering.asmx");
			androidHttpTransport.call("http://tempuri.org/GetFriends", envelope);
			
			
			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			// The replayList property holds an XML document as text, which dom4j parses on the
			// next line.
			String strMESJSON = resultsRequestSOAP.getProperty("replayList").toString();
			Document mDoc = DocumentHelper.parseText(strMESJSON);
			@SuppressWarnings("unchecked")
			List<Element> nodes = mDoc.getRootElement().elements("Friends");
			for (Element elm : nodes) {
				UrgePartnerInfo enTemp = new UrgePartnerInfo();
				// These elements are required. A missing element throws a NullPointerException and
				// non-numeric text throws a NumberFormatException, and both end in the catch
				// below.
				enTemp.setUserId(Integer.valueOf(elm.element("UserId").getText()));
				enTemp.setUserName(elm.element("Username").getText());
				enTemp.setProfileImgUrl(elm.element("ProfileImgUrl").getText());
				enTemp.setHaveDays(Integer.valueOf(elm.element("haveDays").getText()));
				enTemp.setFirstWeight(Float.valueOf(elm.element("FirstWeight").getText()));
				enTemp.setTargetWeight(Float.valueOf(elm.element("TargetWeight").getText()));
				enTemp.setLastWeight(Float.valueOf(elm.element("LastWeight").getText()));
				enTemp.setReduction(Float.valueOf(elm.element("Reduction").getText()));
				enTemp.setReachedRate(Float.valueOf(elm.element("ReachedRate").getText()));
				// The four step fields are optional and default to zero when their element is
				// absent; for example, a Friends entry without weekSteps gets weekSteps 0 and
				// still appears in the list.
				if(elm.element("todaySteps")!=null){
					enTemp.setTodaySteps(Integer.valueOf(elm.element("todaySteps").getText()));
				}else enTemp.setTodaySteps(0);
				
				if(elm.element("todayStepsReachedRate")!=null){
					enTemp.setTodayStepsReachedRate(Float.valueOf(elm.element("todayStepsReachedRate").getText()));
				}else enTemp.setTodayStepsReachedRate((float) 0.0);
				
				if(elm.element("weekSteps")!=null){
					enTemp.setWeekSteps(Integer.valueOf(elm.element("weekSteps").getText()));
				}else enTemp.setWeekSteps(0);
				if(elm.element("weekStepsReachedRate")!=null){
					enTemp.setWeekStepsReachedRate(Float.valueOf(elm.element("weekStepsReachedRate").getText()));
				}else enTemp.setWeekStepsReachedRate((float) 0.0);
				
				
				result.add(enTemp);
			}
		} catch(Exception e) {
			Log.e("GetUrgePartnerService", "GetFriends failed", e);
			// Clearing discards entries parsed before the failing one, so receivers never get a
			// partial friend list.
			result.clear();
		}
		return result;
	}
}
