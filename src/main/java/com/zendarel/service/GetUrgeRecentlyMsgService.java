/*
 * Fetches the recent message list from the web service and broadcasts it as UrgeRecentlyMsgInfo
 * parcelables. getInfo sends the credentials with fixed paging values and reads the messageList
 * property as XML text. It maps each Message element under the root into an entry, turning the 0/1
 * mark flags into booleans and putting a space in place of the T in the creation time. An empty
 * messageList gives an empty list without any parsing.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.entity.UrgeRecentlyMsgInfo;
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

public class GetUrgeRecentlyMsgService extends MainService{
	public Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		
			mHandler = new Handler();
	}
	@Override
	protected void onHandleIntent(Intent intent) {
        Intent i = new Intent();
        i.setAction("draveria_GET_URGEMESSAGE_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		ArrayList<UrgeRecentlyMsgInfo> result = getInfo();
		i.putParcelableArrayListExtra("info", result);		
		// The list is never null; it is empty when the service returns no messages or when the
		// call fails before any entry is built.
		sendBroadcast(i);
	}
	public ArrayList<UrgeRecentlyMsgInfo> getInfo() {
		ArrayList<UrgeRecentlyMsgInfo> result = new ArrayList<UrgeRecentlyMsgInfo>();
		
		try {
			
			SoapObject rpc = new SoapObject("http://tempuri.org/",
					"GetMessage");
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
			info = new PropertyInfo();
			info.setName("messId");
			info.setType(Integer.class);
			// messId -1, topN 60 and pageIndex 1 are always sent as they stand; no caller can
			// change them.
			info.setValue(-1);
			rpc.addProperty(info);
			info = new PropertyInfo();
			info.setName("topN");
			info.setType(Integer.class);
			info.setValue(60);
			rpc.addProperty(info);
			info = new PropertyInfo();
			info.setName("pageIndex");
			info.setType(Integer.class);
			info.setValue(1);
			rpc.addProperty(info);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			
			HttpTransportGolden androidHttpTransport = new HttpTransportGolden(
					"https://cloud1.service.example/WebService/Cheering.asmx");
			androidHttpTransport.call("http://tempuri.org/GetMessage", envelope);
			
			
			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			String strMESJSON = resultsRequestSOAP.getProperty("messageList").toString();
			// ksoap2 prints an empty element as anyType{}, which is not XML, so this check skips
			// parsing and leaves the list empty.
			if(!strMESJSON.equals("anyType{}")){
			Document mDoc = DocumentHelper.parseText(strMESJSON);
			@SuppressWarnings("unchecked")
			List<Element> nodes = mDoc.getRootElement().elements("Message");
			for (Element elm : nodes) {
				UrgeRecentlyMsgInfo enTemp = new UrgeRecentlyMsgInfo();
				enTemp.setMessId(Integer.valueOf(elm.element("MessId").getText()));
				enTemp.setSenderName(elm.element("SenderName").getText());
				// haveDays is optional and defaults to 0. The other elements read in this loop are
				// required, and a missing one throws.
				if(elm.element("haveDays")!=null){
					enTemp.setHaveDays(Integer.valueOf(elm.element("haveDays").getText()));
				}else{
					enTemp.setHaveDays(0);
				}
			
				enTemp.setMessage(elm.element("Message").getText());
				enTemp.setProfileImgUrl(elm.element("ProfileImgUrl").getText());
				// the adapter turns the time into display text as it reads the group message list's,
				// yyyy-MM-dd HH:mm:ss.SSS (the zone after it is not read)
				enTemp.setCreateDate(elm.element("CreateDate").getText().replace('T', ' '));
				enTemp.setFlag(Integer.valueOf(elm.element("Flag").getText()));
				// Only the exact value 1 sets a mark; 0, 2 or any other number gives false, while
				// non-numeric text throws.
				if(Integer.valueOf(elm.element("HaveMark1").getText())==1){
					enTemp.setHaveMark1(true);
				}else{
					enTemp.setHaveMark1(false);
				}
				if(Integer.valueOf(elm.element("HaveMark2").getText())==1){
					enTemp.setHaveMark2(true);
				}else{
					enTemp.setHaveMark2(false);
				}
				if(Integer.valueOf(elm.element("HaveMark3").getText())==1){
					enTemp.setHaveMark3(true);
				}else{
					enTemp.setHaveMark3(false);
				}
				
				enTemp.setMark1Count(Integer.valueOf(elm.element("Mark1Count").getText()));
				enTemp.setMark2Count(Integer.valueOf(elm.element("Mark2Count").getText()));
				enTemp.setMark3Count(Integer.valueOf(elm.element("Mark3Count").getText()));
				enTemp.setRelayCount(Integer.valueOf(elm.element("ReplayCount").getText()));
				result.add(enTemp);
			}
			}
			
		} catch(Exception e) {
			
		}
		// After a failure the list keeps every entry completed before the exception, so the
		// broadcast can carry only the messages that came before the failing one.
		return result;
	}

}
