/*
 * Downloads meal records, with up to nine images each, from a SOAP history service and merges them
 * into local storage. downloadData first joins the server ids and update times of the local meals
 * into two comma-separated lists and sends them with the user's credentials. On status 0 it
 * inserts or updates each returned meal according to its Model field, then rebuilds that meal's
 * food-item rows from the embedded FoodDataBase JSON. onHandleIntent broadcasts the returned
 * status string under a fixed action, and elapsed times are logged along the way.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.MealRecord;
import com.zendarel.utility.MainService;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.dataaccesses.DailyFoodInfoDataSource;
import tw.com.lanritro.dataaccesses.FoodDataSource;
import tw.com.lanritro.dataaccesses.entities.DailyFoodInfoEntity;
import tw.com.lanritro.dataaccesses.entities.FoodDataEntity;

public class DownLoadMealRecordService extends MainService {
    /**
     * The Handler binds to the looper of the thread that runs onCreate, which for a Service is the
     * main thread, so Runnables posted to it run there.
     */
    public Handler mHandler;

    /**
     * Raw JSON array text from the most recent reply.
     */
    private String jsonMealImage;

    private ArrayList<FoodDataEntity> fde = null;

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {

        Intent lIntent = new Intent();
        lIntent.setAction("draveria_DOWN_LOAD_MEAL_RECORD_SERVICE");
        lIntent.addCategory(Intent.CATEGORY_DEFAULT);
        lIntent.putExtra("result", downloadData());
        sendBroadcast(lIntent);
    }

    /**
     * 下載飲食資料
     */
    public String downloadData() {
        // Start time for the total-duration log at the end.
        final long time1 = System.currentTimeMillis();
        String strResult = "";
        DatabaseHelper dh = new DatabaseHelper(this);
        String id = "";
        String date = "";
        try {
            // The id and date lists are parallel: position k in each belongs to the same meal.
            // Meals with server ids 5, 0 and 9 give "5,0,9", and unlike the heart-rate sync, id 0
            // is included.
            MealRecord[] data = dh.getMealRecordByUserName(dh.getUserIdByUserName(userinfo.getUserName()));
            if (data != null) {
                for (int i = 0; i < data.length; i++) {
                    id = id + "" + data[i].getServerId();

                    // A null or blank update date becomes a fixed placeholder, so the two lists
                    // keep the same number of entries.
                    if (data[i].getMealUpdateDate() != null && data[i].getMealUpdateDate().trim().length() > 0)
                        date = date + data[i].getMealUpdateDate();
                    else
                        date = date + "1900-01-01 00:00:00";

                    // Commas go only between items, so there is no trailing comma; with no meals
                    // both strings stay "".
                    if (i != data.length - 1) {
                        id = id + ",";
                        date = date + ",";
                    }
                }
            }
        } catch (Exception ex) {
            // A failure here is only logged, and the request is still sent with whatever id and
            // date text was built so far.
            Log.i("pauldev", ex.getMessage());
            StringWriter errors = new StringWriter();
            ex.printStackTrace(new PrintWriter(errors));
            Log.i("pauldev", errors.toString());
        }
        // time2 is assigned only inside the try; this compiles because the catch below always
        // returns.
        long time2;
        try {
            SoapObject rpc = new SoapObject("http://tempuri.org/",
                    "GetDietImageRecordV2");

            PropertyInfo pi = new PropertyInfo();
            pi.setName("userAccount");
            pi.setValue(userinfo.getUserName());
            rpc.addProperty(pi);


            PropertyInfo pi1 = new PropertyInfo();
            pi1.setName("password");
            pi1.setValue(userinfo.getUserPwd());
            rpc.addProperty(pi1);

            PropertyInfo pi2 = new PropertyInfo();
            pi2.setName("strId");
            pi2.setValue(id);
            rpc.addProperty(pi2);

            PropertyInfo pi3 = new PropertyInfo();
            pi3.setName("strUpdateDate");
            pi3.setValue(date);
            rpc.addProperty(pi3);

            //soap request
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.bodyOut = rpc;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);

            /* serializing the Calender date before sending data as request to the server */
            Marshal dateMarshal = new MarshalDate();
            dateMarshal.register(envelope);
            HttpTransportGolden ht = new HttpTransportGolden(
                    "https://api.sync-portal.example/WebService/HistoryRecord.asmx");
            ht.debug = false;
            ht.call("http://tempuri.org/GetDietImageRecordV2", envelope);

            SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;

            // A non-numeric status makes Integer.valueOf throw, and the outer catch then returns
            // "".
            int result = Integer.valueOf(resultsRequestSOAP.getProperty(
                    "GetDietImageRecordV2Result").toString());


            jsonMealImage = resultsRequestSOAP.getProperty("jsonMealImage").toString();

            Log.i("pauldev", "result =" + result);
            Log.i("pauldev", "jsonMealImage=" + jsonMealImage);

            time2 = System.currentTimeMillis();
            long diff = time2 - time1;
            Log.i("pauldev", "result jsonMealImage diff=" + diff + " mill seconds");

            // A status other than 0, 1 or 3 matches no case and leaves strResult as "".
            switch (result) {
                case 1:
                    Log.i("pauldev", "使用者認證失敗");
                    strResult = "1";
                    break;
                case 3:
                    strResult = "3";
                    Log.i("pauldev", "伺服器發生例外");
                    break;
                case 0:
                    JSONArray jsonarray = new JSONArray(jsonMealImage);

                    int userid = dh.getUserIdByUserName(userinfo.getUserName());
                    int feelflag = 0;
                    for (int i = 0; i < jsonarray.length(); i++) {
                        Log.i("pauldev", " i =" + i);
                        // All nine image slots are reset for each meal and stay null when the
                        // matching ImgN field is empty.
                        byte[] data1 = null;
                        byte[] data2 = null;
                        byte[] data3 = null;
                        byte[] data4 = null;
                        byte[] data5 = null;
                        byte[] data6 = null;
                        byte[] data7 = null;
                        byte[] data8 = null;
                        byte[] data9 = null;
                        if (jsonarray.getJSONObject(i) != null) {
                            String mealType = jsonarray.getJSONObject(i).getString("Type");
                            String mealDate = jsonarray.getJSONObject(i).getString("Date");
                            String time = jsonarray.getJSONObject(i).getString("Time");
                            String mealTime = time;
                            // A time with fewer than three colon parts gets seconds appended, so
                            // "12:30" becomes "12:30:00".
                            if (time.split(":").length < 3) {
                                mealTime = time + ":00";
                            }
                            String memo = jsonarray.getJSONObject(i).getString("Remark");
                            int serverId = jsonarray.getJSONObject(i).getInt("ServerId");

                            String foodDataBase = jsonarray.getJSONObject(i).getString("FoodDataBase");

                            String mealUpdateDate = jsonarray.getJSONObject(i).getString("UpdateTime");
                            String model = jsonarray.getJSONObject(i).getString("Model");
                            String strheat = jsonarray.getJSONObject(i).getString("Heat");
                            String strcommentid = jsonarray.getJSONObject(i).getString("CommentId");
                            // org.json's getString throws when a key is absent, which aborts the
                            // whole download; an empty string just leaves the slot null.
                            if (jsonarray.getJSONObject(i).getString("Img1") != null && jsonarray.getJSONObject(i).getString("Img1").length() > 0) {
                                data1 = Base64.decode(
                                        jsonarray.getJSONObject(i).getString("Img1"),
                                        Base64.DEFAULT);
                            }
                            if (jsonarray.getJSONObject(i).getString("Img2") != null && jsonarray.getJSONObject(i).getString("Img2").length() > 0) {
                                data2 = Base64.decode(
                                        jsonarray.getJSONObject(i).getString("Img2"),
                                        Base64.DEFAULT);
                            }
                            if (jsonarray.getJSONObject(i).getString("Img3") != null && jsonarray.getJSONObject(i).getString("Img3").length() > 0) {
                                data3 = Base64.decode(
                                        jsonarray.getJSONObject(i).getString("Img3"),
                                        Base64.DEFAULT);
                            }
                            if (jsonarray.getJSONObject(i).getString("Img4") != null && jsonarray.getJSONObject(i).getString("Img4").length() > 0) {
                                data4 = Base64.decode(
                                        jsonarray.getJSONObject(i).getString("Img4"),
                                        Base64.DEFAULT);
                            }
                            if (jsonarray.getJSONObject(i).getString("Img5") != null && jsonarray.getJSONObject(i).getString("Img5").length() > 0) {
                                data5 = Base64.decode(
                                        jsonarray.getJSONObject(i).getString("Img5"),
                                        Base64.DEFAULT);
                            }
                            if (jsonarray.getJSONObject(i).getString("Img6") != null && jsonarray.getJSONObject(i).getString("Img6").length() > 0) {
                                data6 = Base64.decode(
                                        jsonarray.getJSONObject(i).getString("Img6"),
                                        Base64.DEFAULT);
                            }
                            if (jsonarray.getJSONObject(i).getString("Img7") != null && jsonarray.getJSONObject(i).getString("Img7").length() > 0) {
                                data7 = Base64.decode(
                                        jsonarray.getJSONObject(i).getString("Img7"),
                                        Base64.DEFAULT);
                            }
                            if (jsonarray.getJSONObject(i).getString("Img8") != null && jsonarray.getJSONObject(i).getString("Img8").length() > 0) {
                                data8 = Base64.decode(
                                        jsonarray.getJSONObject(i).getString("Img8"),
                                        Base64.DEFAULT);
                            }
                            if (jsonarray.getJSONObject(i).getString("Img9") != null && jsonarray.getJSONObject(i).getString("Img9").length() > 0) {
                                data9 = Base64.decode(
                                        jsonarray.getJSONObject(i).getString("Img9"),
                                        Base64.DEFAULT);
                            }
                            // A Heat value that cannot be parsed leaves -1, and CommentId does the
                            // same below.
                            double heat = -1;
                            try {
                                heat = Double.parseDouble(strheat);
                            } catch (Exception ex) {
                            }
                            int commentid = -1;
                            try {
                                commentid = Integer.parseInt(strcommentid);
                            } catch (Exception ex) {
                            }

                            // feelflag is always 0 here, and the argument after it is passed as
                            // null.
                            MealRecord mealData = new MealRecord(userid,
                                    mealType, mealDate, mealTime, data1, data2,
                                    data3, data4, data5, data6, data7, data8, data9,
                                    memo, serverId, feelflag, null, commentid, heat);


                            mealData.set_foodDataBase(foodDataBase);

                            // recordID stays 0 for any Model other than Insert or Update, and that
                            // skips the food-item step below.
                            long recordID = 0;
                            if (model.equals("Insert")) {
                                // On insert, the server's update time is set only when it is
                                // non-empty.
                                if (mealUpdateDate.length() > 0)
                                    mealData.setMealUpdateDate(mealUpdateDate);
                                recordID = dh.addMealRecord(mealData);
                            } else if (model.equals("Update")) {
                                // The local row is found by server id. If the lookup result is not
                                // numeric, parseInt throws and the outer catch ends the whole
                                // download.
                                String mealrecordid = dh.getMealRecordIdByServerId(String.valueOf(serverId));
                                mealData.setMealUpdateDate(mealUpdateDate);
                                mealData.setMealRecordId(Integer.parseInt(mealrecordid));
                                dh.updateMealRecord(mealData);
                                recordID = Long.parseLong(mealrecordid);
                            }

                            // 將吃的食物開出來
                            if (recordID > 0) {
                                Log.i("pauldev", "foodDataBase=" + foodDataBase + "length" + foodDataBase.length());
                                // Values of 12 characters or fewer are treated as holding no
                                // foods.
                                if (foodDataBase.length() > 12) {
                                    // Drops the first 12 characters and the final character,
                                    // leaving the inner JSON array text that foodJsonArray parses.
                                    String eatfoods = foodDataBase.substring(12, foodDataBase.length() - 1);
                                    JSONArray foodJsonArray = new JSONArray(eatfoods);
                                    DailyFoodInfoDataSource dailfoodinfo = new DailyFoodInfoDataSource(this);
                                    ArrayList<DailyFoodInfoEntity> neworUpdatList = new ArrayList<DailyFoodInfoEntity>();
                                    for (int x = 0; x < foodJsonArray.length(); x++) {
                                        DailyFoodInfoEntity entity = new DailyFoodInfoEntity();
                                        String mealQuantity = foodJsonArray.getJSONObject(x).getString("amount");
                                        String fooditemid = foodJsonArray.getJSONObject(x).getString("fooditemid");
                                        // A non-numeric amount or fooditemid throws and ends the
                                        // download through the outer catch.
                                        entity.setMealQuantity(Float.parseFloat(mealQuantity));
                                        entity.setFoodNo(Integer.parseInt(fooditemid));
                                        entity.setMealTime(null);
                                        FoodDataSource fds = new FoodDataSource(this);
                                        // This local fde hides the field of the same name. An
                                        // unknown fooditemid that makes getFoodData return null
                                        // skips that food item.
                                        FoodDataEntity fde = fds.getFoodData(Integer.parseInt(fooditemid));
                                        if (fde == null) {
                                            continue;
                                        }
                                        entity.setMealName(fde.getFoodName());
                                        entity.setMealUnitValue(0);
                                        entity.setMealUnit(null);
                                        // Calories are the food's per-unit calory times the
                                        // quantity, e.g. 150 × 1.5 = 225.
                                        entity.setMealCal(fde.getCalory() * entity.getMealQuantity());
                                        entity.setUser(0);
                                        neworUpdatList.add(entity);
                                    }

                                    // Inserted meals get their food rows written directly.
                                    if (model.equals("Insert")) {
                                        dailfoodinfo.InsertAndReplaceDailyFood(recordID, neworUpdatList);

                                    } else if (model.equals("Update")) {
                                        // Updated meals first have their old food rows deleted by
                                        // meal id, so items the server removed do not remain; a
                                        // fresh data source then writes the new list.
                                        dailfoodinfo.DeleteDailyFoodByMealRecoredId((int) recordID);
                                        DailyFoodInfoDataSource dailfoodinfo2 = new DailyFoodInfoDataSource(this);
                                        dailfoodinfo2.InsertAndReplaceDailyFood(recordID, neworUpdatList);
                                    }
                                }
                            }
                        }
                    }

                    // "0" is set only after every returned meal has been processed without an
                    // exception.
                    strResult = "0";
                    break;
            }

        } catch (Exception ex) {
            Log.i("pauldev", ex.toString());
            StringWriter errors = new StringWriter();
            ex.printStackTrace(new PrintWriter(errors));
            Log.i("pauldev", errors.toString());
            // An exception returns early with whatever strResult holds at that point, which is ""
            // if the failure happened while processing meals; the timing logs below are skipped.
            return strResult;
        }

        // time3 - time2 measures the local processing after the reply arrived; time3 - time1
        // covers the whole download.
        long time3 = System.currentTimeMillis();
        long diff = time3 - time2;
        Log.i("pauldev", "downloadData phone diff=" + diff + " mill seconds");
        diff = time3 - time1;
        Log.i("pauldev", "total diff=" + diff + " mill seconds");

        return strResult;
    }

    /**
     * A Runnable that shows its text as a short Toast; it has to run on a thread with a Looper,
     * such as one reached through mHandler.
     */
    private class DisplayToast implements Runnable {
        String mText;

        public DisplayToast(String text) {
            mText = text;
        }

        public void run() {
            Toast toast = Toast.makeText(DownLoadMealRecordService.this, mText, Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
