/*
 * Fetches the signed-in user's plan from a SOAP web service and broadcasts the outcome. Each
 * handled intent resets the shared mp field. getMemberPlan then sends the account name and
 * password and turns the service's numeric reply into a short code. For a successful reply,
 * setData parses the returned XML, writes age, gender and current body measurements to the local
 * database and copies the plan fields into mp. The broadcast carries that code as "result" and mp
 * as "data".
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.MemberPlan;
import com.zendarel.utility.MainService;

import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

public class GetMemberPlanService extends MainService {
	public Handler mHandler;
	public MemberPlan mp;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// mp is rebuilt on every intent because setData only overwrites it; without this, a reply
		// with no plan would broadcast the previous call's values.
		mp = new MemberPlan(0, "", "", 0, "", "", 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0, 0, 0, 0,
				"", "", "", "", "", "", "", "", "", "");

		Intent i = new Intent();
		i.setAction("draveria_GET_MEMBER_PLAN_SERVICE");
		i.addCategory(Intent.CATEGORY_DEFAULT);

		// getMemberPlan() runs here, before mp is added as "data" on the next line, so the
		// broadcast plan already holds what this call parsed.
		i.putExtra("result", getMemberPlan());
		i.putExtra("data", mp);
		sendBroadcast(i);

	}

	/**
	 * Returns "0" with mp filled, "4" or "2" with mp left empty, and "" on any exception,
	 * including a reply that is not a number, where Integer.valueOf throws. For example, a reply
	 * of 1 logs "no memberPlan" and returns "4".
	 */
	public String getMemberPlan() {
		String strResult = "";
		try {

			par.getClass();
			SoapObject request = new SoapObject("http://tempuri.org/", "GetMemberPlan");

			PropertyInfo pi = new PropertyInfo();
			pi.setName("userAccount");
			pi.setValue(userinfo.getUserName());
			request.addProperty(pi);

			pi = new PropertyInfo();
			pi.setName("password");
			pi.setValue(userinfo.getUserPwd());
			request.addProperty(pi);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// dotNet switches ksoap2 to .NET-style encoding, and the MarshalDate registered below
			// lets the envelope carry date values.
			envelope.bodyOut = request;
			((SoapSerializationEnvelope) envelope).dotNet = true;
			((SoapSerializationEnvelope) envelope).setOutputSoapObject(request);

			Marshal md = new MarshalDate();
			md.register(envelope);

			par.getClass();
			HttpTransportGolden httpTransport = new HttpTransportGolden(
					"https://api.fitservice.example/WebService/Plan.asmx");
			httpTransport.debug = false;

			par.getClass();
			httpTransport.call("http://tempuri.org/GetMemberPlan", envelope); // 呼叫

			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;

			int result = Integer.valueOf(resultsRequestSOAP.getProperty(
					"GetMemberPlanResult").toString());

			Log.i("GetMemberPlanService", "result =" + result);
			if (result == 0 || result == 4 || result == 1 || result == 2) { // 0: OK.
																			// 2 :帳號權限為停權(帳號停權或不是會員)
																			// 1, 4 : 沒有設定任何課程
																			// 其餘回傳空字串
				strResult = "0";
				if (result == 0) {
					String Data = resultsRequestSOAP.getProperty("memberPlan")
							.toString();
					// A DocumentException inside setData is reported by toast and keeps the "0"
					// result; any other parsing error reaches the catch below, which empties it.
					setData(Data);
				} else if (result == 4 || result == 1) {
					Log.i("GetMemberPlanService", "no memberPlan");
					strResult = "4";
				} else if (result == 2) {
				
					strResult = "2";
				}
			}
		} catch (Exception e) {
			strResult = "";
		}
		return strResult;
	}

	/**
	 * Parses the memberPlan XML, reads each Table0 child and returns mp; an empty string returns
	 * mp untouched. When several Table0 elements arrive, each one overwrites mp, so the last one
	 * wins, while the database updates run once per element. A child element that is absent makes
	 * element(...) return null, so getText() throws NullPointerException rather than
	 * DocumentException.
	 */
	private MemberPlan setData(String data) {
		try {

			if (!data.equals("")) {
				Document doc = DocumentHelper.parseText(data); // 將字串轉為XML
				Element rootElm = doc.getRootElement(); // 獲得根節點

				List<Element> nodes = rootElm.elements("Table0");

				for (Iterator it = nodes.iterator(); it.hasNext();) {

					Element elm = (Element) it.next();
				
					String Age = elm.element("Age").getText();
					
					// A blank age leaves the stored birthday unchanged, and the plan's age 0.
					if (Age.length() > 0) {
						dbHelper.updateBirthdayInUserTable(
								userinfo.getUserName(),
								CommonFunction.ageToBirthday(Age));
					}

					String Gender = elm.element("Gender").getText();
					if (Gender.length() > 0) {
						dbHelper.updateGenderInUserTable(userinfo.getUserName(), Gender);
					}

					// Age and Gender are read again from the same elements, so they hold the same
					// text as above.
					Age = elm.element("Age").getText();
					Gender = elm.element("Gender").getText();
					String Height = elm.element("Height").getText();
					String MemberPlanId = elm.element("MemberPlanId").getText();
					String StartDate = elm.element("StartDate").getText();
					String EndDate = elm.element("EndDate").getText();
					String SportCount = elm.element("SportCount").getText();
					String SportOneMin = elm.element("SportOneMin").getText();
					String Activity = elm.element("Activity").getText();
					String ReducingCalorie = elm.element("ReducingCalorie")
							.getText();
					// Element names are read exactly as written here, including BreakfristST and
					// BreakfristET, and must match the reply's tags.
					String BreakfastST = elm.element("BreakfristST").getText();
					String BreakfastET = elm.element("BreakfristET").getText();
					String LunchST = elm.element("LunchST").getText();
					String LunchET = elm.element("LunchET").getText();
					String DinnerST = elm.element("DinnerST").getText();
					String DinnerET = elm.element("DinnerET").getText();
					String FtWeight = GetString(elm.element("FtWeight").getText());
					String TgWeight = GetString(elm.element("TgWeight").getText());

					// body fat is sent as a fraction, stored as a percentage
					String FtBodyFat = String.valueOf((Float
							.parseFloat(GetString(elm.element("FtBodyFat")
									.getText())) * 100));

					// The target and current body fat are scaled the same way: "0.25" becomes
					// "25.0", "anyType{}" becomes "0" and then "0.0", and a blank value makes
					// parseFloat throw.
					String TgBodyFat = String.valueOf((Float
							.parseFloat(GetString(elm.element("TgBodyFat")
									.getText())) * 100));

					String FtWaistline = GetString(elm.element("FtWaistline").getText());
					String TgWaistline = GetString(elm.element("TgWaistline").getText());

					String FtButtocks = GetString(elm.element("FtButtocks").getText());
					String TgButtocks = GetString(elm.element("TgButtocks").getText());
					String ForbiddenST = elm.element("ForbiddenST").getText();
					String ForbiddenET = elm.element("ForbiddenET").getText();
					// The weights, body fat, waist and buttocks values go through GetString, so
					// "anyType{}" in any of them reads as 0.
					String CurWeight = GetString(elm.element("CurWeight")
							.getText());

					String CurBodyFat = String.valueOf((Float
							.parseFloat(GetString(elm.element("CurBodyFat")
									.getText())) * 100));

					String CurWaistline = GetString(elm.element("CurWaistline")
							.getText());
					String CurButtocks = GetString(elm.element("CurButtocks")
							.getText());

					// edit basicWeightRecord
					dbHelper.addBasicWeightRecord(userinfo.getUserName(),
							CurWeight, CurBodyFat, CurWaistline, CurButtocks,
							"N");

					// The database writes above happen before the numeric conversions here. A
					// non-numeric MemberPlanId, SportCount or similar field therefore throws after
					// the birthday, gender and weight record are saved, leaving mp only partly
					// set. Age "" gives 0 and "35" gives 35.
					mp.setAge(Age.length() > 0 ? Integer.valueOf(Age) : 0);
					mp.setGender(Gender);
					mp.setHeight(Height);
					mp.setMemberPlanId(Integer.valueOf(MemberPlanId));
					mp.setStartDate(StartDate);
					mp.setEndDate(EndDate);
					mp.setSportCount(Integer.valueOf(SportCount));
					mp.setSportOneMin(Integer.valueOf(SportOneMin));
					mp.setActivity(Integer.valueOf(Activity));
					mp.setReducingCalorie(Integer.valueOf(ReducingCalorie));
					mp.setBreakfastST(BreakfastST);
					mp.setBreakfastET(BreakfastET);
					mp.setLunchST(LunchST);
					mp.setLunchET(LunchET);
					mp.setDinnerST(DinnerST);
					mp.setDinnerET(DinnerET);
					mp.setFtWeight(Float.parseFloat(FtWeight));
					mp.setTgWeight(Float.parseFloat(TgWeight));
					mp.setCurWeight(Float.parseFloat(CurWeight));
					mp.setFtBodyFat(Float.parseFloat(FtBodyFat));
					mp.setTgBodyFat(Float.parseFloat(TgBodyFat));
					mp.setFtWaistline(Float.parseFloat(FtWaistline));
					mp.setTgWaistline(Float.parseFloat(TgWaistline));
					mp.setFtButtocks(Float.parseFloat(FtButtocks));
					mp.setTgButtocks(Float.parseFloat(TgButtocks));
					mp.setForbiddenST1(ForbiddenST);
					mp.setForbiddenET2(ForbiddenET);

				}
			}
		} catch (DocumentException e) { // 抓出錯誤，主要針對xml轉來的字串作判斷
			mHandler.post(new DisplayToast(e.toString()));
		}
		return mp;
	}

	private class DisplayToast implements Runnable { // shows the toast on the handler's thread
		String mText;

		public DisplayToast(String text) {
			// The service name is appended so the toast shows where the parse failed.
			mText = text + " GetMemberPlanService";
		}

		@Override
		public void run() {
			Toast.makeText(GetMemberPlanService.this, mText, 2000).show();
		}
	}

	/**
	 * Maps only the exact text "anyType{}" to "0" and returns anything else unchanged, including
	 * an empty string; a null tag throws NullPointerException.
	 */
	public String GetString(String tag) {
		String strResult = "";
		if (tag.equals("anyType{}")) {
			strResult = "0";
		} else {

			strResult = tag;
		}
		return strResult;
	}

}
