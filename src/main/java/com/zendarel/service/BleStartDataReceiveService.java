/*
 * Runs as a foreground Android service that links one BLE wearable through LsBleManager, sends it
 * the logged-in user's body settings, and stores the data it reports. onStartCommand registers the
 * device described by the intent extras and starts receiving, unless it is already connected, in
 * which case it only sends the connection-state broadcasts. mReceiveDataCallback converts each
 * packet's UTC seconds to local time and writes step, heart-rate and sleep rows to temp tables
 * through DatabaseHelper, broadcasting the latest values. Every packet also restarts
 * countRunnable, a one-second idle counter that broadcasts a start-data-receive action once
 * packets stop for longer than a random limit.
 */
package com.zendarel.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.A5SleepRecord;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.HeartRateRecord;
import com.zendarel.entity.SportRecord;
import com.zendarel.entity.UserInfo;
import com.calrovia.ble.DeviceConnectState;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.OnSettingListener;
import com.calrovia.ble.PacketProfile;
import com.calrovia.ble.ReceiveDataCallback;
import com.calrovia.ble.bean.HourSystem;
import com.calrovia.ble.bean.LengthUnit;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.PedometerHeartRateData;
import com.calrovia.ble.bean.PedometerInfo;
import com.calrovia.ble.bean.PedometerSleepData;
import com.calrovia.ble.bean.PedometerTargetState;
import com.calrovia.ble.bean.PedometerUserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import tw.com.draveria.R;

/**
 * Sync real time steps and certain other data from BLE
 */
public class BleStartDataReceiveService extends Service {
    private static final String TAG = "BleStartDataReceiveService";

    /**
     * Shared by startForeground and the cancel call that follows it, so both act on the same
     * notification.
     */
    private static final int NOTIFICATION_ID = 10;
    private LsBleManager mLsBleManager;
    private String macAddress;
    private UserInfo userinfo;
    private String strHeight, strWeight;

    /**
     * Built with the looper of the thread that constructs the service; it drives countRunnable in
     * one-second steps.
     */
    private Handler countHandler = new Handler();
    /**
     * Ticks counted by countRunnable since the last packet; every packet resets it to 0.
     */
    private int measurementDataWaitCount = 0;

    /**
     * Idle limit in ticks. It is static, so service instances share it, and every packet redraws
     * it in the range 5 to 14 before the count restarts.
     */
    private static int PEDO_SYNC_TIMEOUT = 5; //default

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind()");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, skips all setup including startForeground and
        // only returns.
        if (intent != null) {
            mLsBleManager = LsBleManager.getInstance();
            if (mLsBleManager != null) {
                Log.d(TAG, "onStartCommand() mLsBleManager status=" + mLsBleManager.getLsBleManagerStatus());
                // The manager from getInstance is initialized only if it has not been already, so
                // later starts reuse it.
                if(!mLsBleManager.hasInitialized()) {
                    mLsBleManager.initialize(getApplicationContext());
                    Log.d(TAG, "onStartCommand() mLsBleManager initialize");
                }

                macAddress = intent.getStringExtra("MacAddress");
                String firmwareVersion = intent.getStringExtra("FirmwareVersion");
                String type = intent.getStringExtra("Type");

                // macAddress keeps the raw extra; only the MAC field of the device and the
                // user-info calls use the colon form.
                DeviceConnectState resultState = mLsBleManager.checkDeviceConnectState(macAddress);
                Log.d(TAG, "DeviceConnectState =" + resultState);

                if(!resultState.equals(DeviceConnectState.CONNECTED_SUCCESS)) {
                    // The device description combines the extras with fixed identity fields;
                    // broadcast ID and device ID keep the raw extra, while the MAC field gets
                    // colons.
                    LsDeviceInfo deviceA5 = new LsDeviceInfo();
                    deviceA5.setProtocolType(type);
                    deviceA5.setMacAddress(macAddressInsertColon(macAddress));
                    deviceA5.setBroadcastID(macAddress);
                    deviceA5.setDeviceName("GSH_HR");
                    deviceA5.setDeviceId(macAddress);
                    deviceA5.setDeviceSn("");
                    deviceA5.setFirmwareVersion(firmwareVersion);
                    deviceA5.setHardwareVersion(type);
                    deviceA5.setManufactureName("GSH");
                    deviceA5.setModelNumber("LSB405");
                    deviceA5.setSoftwareVersion("B0");
                    deviceA5.setSystemId("");
                    deviceA5.setDeviceType("04");
                    deviceA5.setPassword("");

                    List<LsDeviceInfo> lsDeviceList = new ArrayList<>();
                    lsDeviceList.add(deviceA5);

                    // This single device is registered before receiving starts, with
                    // mReceiveDataCallback as the target for its data.
                    mLsBleManager.setMeasureDevice(lsDeviceList);
                    boolean result = mLsBleManager.startDataReceiveService(mReceiveDataCallback);
                    Log.d(TAG, "startDataReceiveService " + macAddress + " " + result);
                    // User settings are sent only on this not-yet-connected path, after
                    // startDataReceiveService.
                    setUserInfo();
                } else {
                    // Already connected: no new receive session, only the same two
                    // connection-state broadcasts that the callback sends.
                    Intent i = new Intent();
                    i.setAction("draveriaBLE_DEVICE_CONNECT_STATE_CHANGE");
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    sendBroadcast(i);

                    Intent i2 = new Intent();
                    i2.setAction("BLE_DEVICE_CONNECT_STATE_CHANGE");
                    i2.addCategory(Intent.CATEGORY_DEFAULT);
                    sendBroadcast(i2);
                }

            }

            // This builder has no channel. On O and later it is replaced by one on the
            // low-importance channel foreground, which is created first.
            Notification notification = new Notification.Builder(this).getNotification();
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                nm.createNotificationChannel(new NotificationChannel("foreground", getResources().getString(R.string.strNotificationSwitch), NotificationManager.IMPORTANCE_LOW));
                notification = new Notification.Builder(this, "foreground").setSmallIcon(R.drawable.titlebar_icon).build();
            }
            startForeground(NOTIFICATION_ID, notification);
            nm.cancel(NOTIFICATION_ID);
        }
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy() " + macAddress);

        // Stops the idle counter so no tick runs after destruction.
        countHandler.removeCallbacks(countRunnable);
        stopForeground(true);
        stopSelf();
    }

    /**
     * Callback handed to startDataReceiveService; it turns connection changes into broadcasts and
     * measurement packets into database rows.
     */
    private ReceiveDataCallback mReceiveDataCallback = new ReceiveDataCallback() {
        @Override
        public void onDeviceConnectStateChange(DeviceConnectState state, String macAddress) {
            Log.d(TAG, "onDeviceConnectStateChange " + macAddress + " " + state);
            Intent i = new Intent();
            i.setAction("draveriaBLE_DEVICE_CONNECT_STATE_CHANGE");
            i.addCategory(Intent.CATEGORY_DEFAULT);
            sendBroadcast(i);

            Intent i2 = new Intent();
            i2.setAction("BLE_DEVICE_CONNECT_STATE_CHANGE");
            i2.addCategory(Intent.CATEGORY_DEFAULT);
            sendBroadcast(i2);

            if(state.equals(DeviceConnectState.DISCONNECTED)) {
            } else if(state.equals(DeviceConnectState.CONNECTED_SUCCESS)) {
            }
        }

        @Override
        public void onReceivePedometerMeasureData(Object pedometerMeasureData, PacketProfile measurePacketType, String macAddress) {
            // Every packet restarts the idle countdown: the pending tick is removed, the count is
            // zeroed, a new limit is drawn and the first tick is posted one second later. Example:
            // nextInt gives 3, so the limit is 8 and the quiet broadcast fires on tick 9, nine
            // seconds after the last packet.
            countHandler.removeCallbacks(countRunnable);
            measurementDataWaitCount = 0;
            Random r = new Random();
            PEDO_SYNC_TIMEOUT = r.nextInt(10)+5;
            Log.d(TAG, "PEDO_SYNC_TIMEOUT=" + PEDO_SYNC_TIMEOUT);
            countHandler.postDelayed(countRunnable, 1000);

            // User and userid are read fresh for each packet; userid tags every row written below.
            DatabaseHelper dbHelper = new DatabaseHelper(BleStartDataReceiveService.this);
            userinfo= dbHelper.getLoginUserInfo();
            int userid = dbHelper.getUserIdByUserName(userinfo.getUserName());
            Calendar cal = Calendar.getInstance();
            TimeZone tz = cal.getTimeZone();
            Log.d("Time zone: ", tz.getDisplayName());
            // Formats epoch seconds in the default zone; the split calls below depend on this
            // exact yyyy/MM/dd HH:mm:ss layout.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            sdf.setTimeZone(tz);

            // Device-info packets are only printed, not stored.
            if(measurePacketType == PacketProfile.PEDOMETER_DEVIE_INFO && pedometerMeasureData instanceof PedometerInfo) {
                PedometerInfo pedometerInfo = (PedometerInfo) pedometerMeasureData;
                System.out.println("MacAddress=" + pedometerInfo.getMacAddress());
                System.out.println("ModelNumber=" + pedometerInfo.getModelNumber());
                System.out.println("SoftwareVersion=" + pedometerInfo.getSoftwareVersion());
            }
            else if(measurePacketType == PacketProfile.DAILY_MEASUREMENT_DATA || measurePacketType == PacketProfile.PER_HOUR_MEASUREMENT_DATA) {
                // Both packet types are taken as a List of PedometerData.
                List<PedometerData> pedometerDataList = (List<PedometerData>) pedometerMeasureData;
                System.out.println("pedometerDataList="+pedometerDataList);

                for (PedometerData pedoData : pedometerDataList) {
                    long timestamp = pedoData.getUtc();
                    // Entries with UTC 0 are skipped.
                    if (timestamp != 0) {
                        String localTime = sdf.format(new Date((long) timestamp * 1000));
                        // Splitting on colons leaves date and hour in temp[0], so 13:47:05 becomes
                        // 13:59:59 of the same day, and every reading within one hour carries the
                        // same time.
                        String[] temp = localTime.split(":");
                        String newLocalTime = temp[0] + ":59:59";
                        Log.d(TAG, "New STEP UTC:" + localTime + " to New Local Time:" + newLocalTime + " steps=" + pedoData.getWalkSteps());

                        // The stored steps are walk plus run steps; calories are cast to float and
                        // distance is kept as text.
                        SportRecord addSpt = new SportRecord(userid, "420", getResources().getString(R.string.smart_band), null, (float) pedoData.getCalories(), pedoData.getExerciseTime() , newLocalTime, String.valueOf(pedoData.getDistance()), pedoData.getWalkSteps() + pedoData.getRunSteps(), "Y", null,
                                null, null, null, null, null, null, null, null, 0, 1);
                        dbHelper.addOrUpdateSportRecordTemp(addSpt);

                        // A live broadcast goes out only for today's readings with a positive step
                        // total.
                        if(CommonFunction.isToday(localTime.split(" ")[0]) && (pedoData.getWalkSteps() + pedoData.getRunSteps()) > 0) {
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            String stepsDate = sp.getString("STEPS_DATE", "");
                            Log.d(TAG, "stepsDate=" + stepsDate);

                            // STEPS_DATE holds the time of the last broadcast reading. A new
                            // broadcast happens when it is empty or when CommonFunction.checkDates
                            // returns false for the pair, and the new time is saved before
                            // sending.
                            if(stepsDate.equals("") || !CommonFunction.checkDates(localTime, stepsDate)) {
                                sp.edit().putString("STEPS_DATE", localTime).apply();

                                Intent i2 = new Intent();
                                i2.setAction("draveria_BLE_PEDO_DATA_RECEIVED");
                                i2.addCategory(Intent.CATEGORY_DEFAULT);
                                i2.putExtra("Steps", String.valueOf(pedoData.getWalkSteps() + pedoData.getRunSteps()));
                                i2.putExtra("ExerciseTime", String.valueOf(pedoData.getExerciseTime()));
                                i2.putExtra("Calories", String.valueOf((int) pedoData.getCalories()));
                                i2.putExtra("Distance", String.valueOf(pedoData.getDistance()));
                                sendBroadcast(i2);
                            }
                        }
                    }
                }
            }
            else if(measurePacketType == PacketProfile.HEART_RATE_DATA && pedometerMeasureData instanceof PedometerHeartRateData) {
                PedometerHeartRateData heartRateData = (PedometerHeartRateData)pedometerMeasureData;
                System.out.println("heartRateData="+heartRateData);

                // UTC of the first sample; later samples follow at 300-second steps.
                long timestamp = heartRateData.getUtc();
                if (timestamp != 0) {
                    String localTime = sdf.format(new Date(timestamp * 1000));
                    Log.d(TAG, "HR UTC:" + timestamp + " to Local Time:" + localTime);

                    String[] temp = localTime.split(" ")[1].split(":");
                    // Slot in a day of 288 five-minute slots: 13:47 gives 13*12 + 47/5 = 156 + 9 =
                    // 165.
                    int arrayIndex = Integer.valueOf(temp[0]) * 12 + Integer.valueOf(temp[1]) / 5;

                    List<Integer> heartRateDataList = heartRateData.getHeartRates();
                    Log.d(TAG, "BlePedoDataReceiving HR=" + String.valueOf(heartRateDataList.get(heartRateDataList.size() -1)));
                    // Time of the last sample: with 12 samples it is 11*300 = 3300 seconds after
                    // the first.
                    String lastTime = sdf.format(new Date(( timestamp + (heartRateDataList.size() -1) * 300) * 1000));

                    // The newest sample is broadcast as the current rate, with its time as HH:mm.
                    Intent intent = new Intent();
                    intent.setAction("draveria_BLE_PEDO_DATA_RECEIVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("HeartRate", String.valueOf(heartRateDataList.get(heartRateDataList.size() -1)));
                    intent.putExtra("HeartRateTime", lastTime.split(" ")[1].split(":")[0] + ":" + lastTime.split(" ")[1].split(":")[1]);
                    sendBroadcast(intent);

                    //Record Heart Rate
                    String heartRateValueArray = "";

                    int hrListIndex = 0;
                    int listLength = heartRateDataList.size();
                    Log.d(TAG, "arrayIndex=" + arrayIndex + " listLength=" + listLength);
                    // Builds a comma list of 288 values: zeros before arrayIndex, then the samples
                    // in order, then zeros once the list runs out. Example: arrayIndex 165 with 12
                    // samples gives 165 zeros, 12 rates and 111 zeros.
                    for (int i = 0; i < 288; i++) {
                        if (i < arrayIndex) {
                            if (heartRateValueArray.length() == 0)
                                heartRateValueArray = "0";
                            else
                                heartRateValueArray += ",0";
                        } else {
                            // The string is empty here only when arrayIndex is 0, so slot 0 takes
                            // the first sample.
                            if (heartRateValueArray.length() == 0)
                                heartRateValueArray = String.valueOf(heartRateDataList.get(hrListIndex));
                            else {
                                if(hrListIndex < listLength)
                                    heartRateValueArray += "," + String.valueOf(heartRateDataList.get(hrListIndex));
                                else
                                    heartRateValueArray += ",0";
                            }
                            hrListIndex++;
                        }
                    }
                    Log.d(TAG, "heartRateValueArray=" + heartRateValueArray);

                    // lastUpdate uses cal, which was captured when the packet arrived.
                    String lastUpdate = sdf.format(cal.getTime());
                    // The row is dated by the date part of the first sample's local time.
                    HeartRateRecord addHR = new HeartRateRecord(userid, localTime.split(" ")[0], heartRateValueArray, 0, 1, lastUpdate);
                    dbHelper.addOrUpdateHeartRateRecordTemp(addHR);

                    //Cross the day
                    if (288 - arrayIndex < listLength) {
                        timestamp = timestamp + (288 - arrayIndex) * 300;
                        localTime = sdf.format(new Date(timestamp * 1000));
                        Log.d(TAG, "Next HR UTC:" + timestamp + " to Local Time:" + localTime);

                        heartRateValueArray = "";
                        hrListIndex = 288 - arrayIndex;
                        // The next-day row takes the remaining samples from slot 0, then zeros; in
                        // that example 4 rates and 284 zeros.
                        for (int i = 0; i < 288; i++) {
                            if (heartRateValueArray.length() == 0)
                                heartRateValueArray = String.valueOf(heartRateDataList.get(hrListIndex));
                            else {
                                if(hrListIndex < listLength)
                                    heartRateValueArray += "," + String.valueOf(heartRateDataList.get(hrListIndex));
                                else
                                    heartRateValueArray += ",0";
                            }
                            hrListIndex++;
                        }
                        Log.d(TAG, "Next heartRateValueArray=" + heartRateValueArray);
                        lastUpdate = sdf.format(cal.getTime());
                        HeartRateRecord addHR1 = new HeartRateRecord(userid, localTime.split(" ")[0], heartRateValueArray, 0, 1, lastUpdate);
                        dbHelper.addOrUpdateHeartRateRecordTemp(addHR1);
                    }
                } else
                    Log.d(TAG, "HR UTC = 0");
            }
            else if(measurePacketType == PacketProfile.SLEEP_DATA && pedometerMeasureData instanceof PedometerSleepData) {
                PedometerSleepData sleepInfo = (PedometerSleepData)pedometerMeasureData;
                System.out.println("sleepInfo="+ sleepInfo);

                // The sleep row is written even when UTC is 0; its time field holds the raw
                // seconds as text.
                long timestamp = sleepInfo.getUtc();
                if (timestamp != 0) {
                    String localTime = sdf.format(new Date(timestamp * 1000));
                    Log.d(TAG, "SLEEP UTC:" + timestamp + " to Local Time:" + localTime);
                } else
                    Log.d(TAG, "SLEEP UTC = 0");


                // Sleep samples are packed as two hex digits each.
                String sleepHex = listToHex(sleepInfo.getSleeps());

                A5SleepRecord sleepRecord = new A5SleepRecord(userid, String.valueOf(timestamp), sleepHex, 0, 1);
                dbHelper.addA5SleepRecordTemp(sleepRecord);
            }
        }
    };

    Runnable countRunnable = new Runnable() {
        @Override
        public void run() {
            // One tick per second since the last packet.
            measurementDataWaitCount++;
            Log.d(TAG, "countRunnable = " + measurementDataWaitCount);

            // Past the limit, ticking stops and the start-data-receive action is broadcast; with
            // limit 5 this happens on tick 6.
            if(measurementDataWaitCount > PEDO_SYNC_TIMEOUT) {
                countHandler.removeCallbacks(countRunnable);
                Intent i1 = new Intent();
                i1.setAction("draveria_BLE_START_DATA_RECEIVE_SERVICE");
                i1.addCategory(Intent.CATEGORY_DEFAULT);
                sendBroadcast(i1);
            } else {
                countHandler.postDelayed(countRunnable, 1000);
                // The receiving action is broadcast only on the first tick after a packet.
                if(measurementDataWaitCount < 2) {
                    Intent i1 = new Intent();
                    i1.setAction("draveria_BLE_DATA_RECEIVING");
                    i1.addCategory(Intent.CATEGORY_DEFAULT);
                    sendBroadcast(i1);
                }
            }
        }
    };

    /**
     * Each value keeps only its low byte as two uppercase hex digits: [1, 255, 300] gives 01FF2C,
     * and -1 gives FF. An empty list gives an empty string.
     */
    public String listToHex(List<Integer> data) {
        String result = "";
        for(int i = 0; i < data.size(); i++) {
            result += String.format("%02X", Integer.valueOf(data.get(i)) & 0xFF);
        }

        return result;
    }

    /**
     * Turns a bare hex MAC into colon-separated pairs, so A1B2C3D4E5F6 becomes A1:B2:C3:D4:E5:F6.
     * Input that already has a colon is returned unchanged, empty input stays empty, and an odd
     * trailing character is dropped.
     */
    private String macAddressInsertColon(String mac) {
        String data = "";

        if(!mac.contains(":")) {
            if(mac.length() > 0) {
                for (int i = 0; i <= mac.length() - 2; i++) {
                    if (data.length() == 0)
                        data = mac.substring(i, i + 2);
                    else
                        data += ":" + mac.substring(i, i + 2);

                    // Together with the loop's own increment this advances two characters per
                    // pair.
                    i++;
                }
            }
        } else
            data = mac;

        return data;
    }

    /**
     * Reads the logged-in user's height and weight and sends them to the device with metric units,
     * 24-hour time, heart-rate detection on and a step target.
     */
    private void setUserInfo() {
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        userinfo = dbHelper.getLoginUserInfo();
        strHeight = dbHelper.getUserHeight(userinfo.getUserName());
        // A stored height of 0 falls back to 170 cm.
        if(strHeight.equals("0"))
            strHeight = "170";
        strWeight = dbHelper.getUserWeight(userinfo.getUserName());

        PedometerUserInfo pedometerUserInfo = new PedometerUserInfo();
        // Height is stored in cm and sent in metres, with stride set to half the height: 170 gives
        // 1.7 and 0.85.
        pedometerUserInfo.setHeight(Float.valueOf(strHeight)/100);
        pedometerUserInfo.setStride(Float.valueOf(strHeight)/100 * 0.5f);
        pedometerUserInfo.setWeight(Float.valueOf(strWeight));
        pedometerUserInfo.setWeightUnit("Kg");
        pedometerUserInfo.setLengthUnit(LengthUnit.KILOMETER);
        pedometerUserInfo.setHourSystem(HourSystem.HOUR_24);
        pedometerUserInfo.setEnableHeartRateDetect(true);
        pedometerUserInfo.setMacAddress(macAddressInsertColon(macAddress));
        pedometerUserInfo.setTargetState(PedometerTargetState.STEP);
        pedometerUserInfo.setWeekTargetSteps(100000);

        // The outcome is only logged; a failure is not retried.
        mLsBleManager.setPedometerUserInfo(macAddressInsertColon(macAddress), pedometerUserInfo, new OnSettingListener() {
            @Override
            public void onFailure(int i) {
                Log.i(TAG, "setPedometerUserInfo after startDataReceiveService onFailure h=" + strHeight + " w=" + strWeight);
            }

            @Override
            public void onSuccess(String s) {
                Log.i(TAG, "setPedometerUserInfo after startDataReceiveService onSuccess h=" + strHeight + " w=" + strWeight);
            }
        });
    }
}
