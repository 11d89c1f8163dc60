package tw.com.lanritro;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.TextView;
import com.zendarel.entity.UserInfo;
import com.zendarel.utility.MainActivity;
import com.calrovia.ble.ReceiveDataCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.bleA2.LsBleManagerA2;
import com.calrovia.bleA2.ReceiveDataCallbackA2;
import com.calrovia.bleA2.SearchCallbackA2;
import com.calrovia.bleA2.bean.HourSystem;
import com.calrovia.bleA2.bean.LengthUnit;
import com.calrovia.bleA2.bean.PedometerUserInfo;
import com.calrovia.bleA2.commom.BroadcastType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.draveria.R;

@SuppressLint("NewApi")
public class NewSmartBandRecord extends MainActivity implements
        ViewPager.OnPageChangeListener{
    private boolean LeSupport;
    private LsBleManagerA2 mLsBleManagerA2;
    ImageButton btnBTlink;
    private boolean bt_on;
    private boolean discover_device;
    private LsDeviceInfo device_out;
    private String TAG = "NewSmartBandRecord";
    private int bt_repeater;
    private boolean isPairingProcess;
    private int measurementDataWaitCount;
    private boolean isScanning;
    private BroadcastType mBroadcastType;
    private Handler bt_handler;
    private Handler countHandler;
    private Handler pairCountHandler;
    private TextView bleStatusTv;
    private LeDeviceListAdapter mLeDeviceListAdapter;
    private List<Pedometer_Object> PedometerDataArray;
    private Handler powerHandler;
    private int uploadResult;
    private PowerManager.WakeLock wakeLock;
    private ProgressDialog BTprogressDialog;
    public UserInfo userinfo;
    private int measurement_data_cnt;
    private boolean sleepStatus;

    private ReceiveDataCallbackA2 mReceiveDataCallbackA2;

    private ReceiveDataCallback mReceiveDataCallback;

    private SearchCallbackA2 mSearchCallback;

    Runnable pairCountRunnable;
    Runnable countRunnable;
    Runnable bt_runnable;

    private boolean parserSleepData() {
        Pedometer_Object Pedometer_data = new Pedometer_Object();
        int ArraySize = PedometerDataArray.size();

        // Orders the samples by date, earliest first, so the sleep pass below sees start, middle
        // and end records in time order. The comparator never returns 0, so samples with equal
        // dates keep no set order between them.
        Collections.sort(PedometerDataArray, new Comparator<Pedometer_Object>(){
            @Override
            public int compare(Pedometer_Object lhs, Pedometer_Object rhs) {
                Date date1 = DateUtil.stringToDate(lhs.getDate());
                Date date2 = DateUtil.stringToDate(rhs.getDate());
                return date1.after(date2)?1:-1;
            }
        });

        String startTime = "", endTime = "";
        String checkTime = "";
        long light = 0 , deep = 0, awake = 0;
        sleepStatus = false;

        JSONArray jsonArray = new JSONArray();

        for(int i = 0 ; i < ArraySize ; i++) {
            Pedometer_Object Pedometer_data_tmp = PedometerDataArray.get(i);

            Log.i(TAG, "Pedometer Measurement Data Sort After: "
                    + "Date - " + Pedometer_data_tmp.getDate() + ", "
                    + "Walk Steps :" + Pedometer_data_tmp.getWalksteps() + ", "
                    + "Exercise Time :" + Pedometer_data_tmp.getExerciseTime() + ", "
                    + "Examount" + Pedometer_data_tmp.getExamount() + ", "
                    + "ArrayList item :" + i);

            if(Pedometer_data_tmp.getSleepStatus() == 3) {
                Log.i(TAG, "Pedometer Measurement Data : "
                        + "Date - " + Pedometer_data_tmp.getDate() + " "
                        + "Sleep Status:" + Pedometer_data_tmp.getSleepStatus() + " "
                        + "Intensity Level:" + Pedometer_data_tmp.getIntensityLevel());
                // Closing records (status 3) measure from the last status-2 or status-1 time and
                // do not move checkTime forward themselves.
                long interval = dateDiffMinutes(checkTime,Pedometer_data_tmp.getDate());
                // A gap of more than 5 minutes is mostly counted as deep sleep, and only the last
                // 5 minutes take the sample's level. For example, checkTime 23:00 and a sample at
                // 23:20 with level 4 give an interval of 20, so deep gains 15 and light gains 5.
                if(interval > 5) {
                    // Levels 0-2 count as deep, 3-4 as light, and 5 or more as awake.
                    if(Pedometer_data_tmp.getIntensityLevel() < 3) {
                        deep = deep + interval;
                        Log.i(TAG, "interval > 5 deep = deep + interval");
                    } else if(Pedometer_data_tmp.getIntensityLevel() < 5){
                        deep = deep + interval -5;
                        light = light + 5;
                        Log.i(TAG, "interval > 5 deep = deep + interval -5, light+5");
                    } else {
                        deep = deep + interval -5;
                        awake = awake + 5;
                        Log.i(TAG, "interval> 5 deep = deep + interval -5, awake+5");
                    }
                } else {
                    // A gap of 5 minutes or less goes wholly to the bucket that matches the
                    // sample's level.
                    if(Pedometer_data_tmp.getIntensityLevel() < 3) {
                        deep = deep + interval;
                        Log.i(TAG, "interval < 5 deep = deep + interval");
                    } else if(Pedometer_data_tmp.getIntensityLevel() < 5) {
                        light = light + interval;
                        Log.i(TAG, "interval < 5 light = light + interval");
                    } else {
                        awake = awake + interval;
                        Log.i(TAG, "interval < 5 awake = awake + interval");
                    }
                }

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("sleepTime", Pedometer_data_tmp.getDate());
                    jsonObject.put("sleepLevel", String.valueOf(Pedometer_data_tmp.getIntensityLevel()));
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                endTime = Pedometer_data_tmp.getDate();

                Log.i(TAG, "saveSleepRecordToDB startTime:" + startTime + " endTime:" + endTime +" light:" + light+ " deep:" + deep);
                // If a session was open, save it from its start to this closing record and clear
                // both times, so a later status 3 without a new status 1 takes the branch below.
                if(startTime.length() != 0 && endTime.length() !=0 && jsonArray.toString().length() !=0){
                    sleepStatus = false;
                    saveSleepRecordToDB(startTime, endTime, light, deep, awake, jsonArray.toString());
                    startTime = ""; endTime = "";
                } else if (startTime.length() == 0) {
                    try {
                        // jsonArray already holds this record, so index 0 always exists here.
                        JSONObject json = jsonArray.getJSONObject(0);
                        startTime = json.getString("sleepTime");
                        sleepStatus = false;
                        saveSleepRecordToDB(startTime, endTime, light, deep, awake, jsonArray.toString());
                        startTime = ""; endTime = "";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // sleepStatus stays true only while the latest processed sample is not a closing
                // record. The tail check after the loop relies on this.
                sleepStatus = true;
                Log.i(TAG, "Pedometer Measurement Data : "
                        + "Date - " + Pedometer_data_tmp.getDate() + " "
                        + "Sleep Status:" + Pedometer_data_tmp.getSleepStatus() + " "
                        + "Intensity Level:" + Pedometer_data_tmp.getIntensityLevel());

                // Status 1 opens a new session: it resets the counters and the level list and sets
                // the baseline time for interval sums.
                if(Pedometer_data_tmp.getSleepStatus() == 1) {
                    light = 0 ;deep = 0; awake = 0;
                    jsonArray = new JSONArray();
                    startTime = Pedometer_data_tmp.getDate();
                    checkTime = startTime;
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("sleepTime", Pedometer_data_tmp.getDate());
                        jsonObject.put("sleepLevel", String.valueOf(Pedometer_data_tmp.getIntensityLevel()));
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if(Pedometer_data_tmp.getSleepStatus() == 2) {
                    // A status-2 sample that arrives without an opening record starts a session of
                    // its own at its own time, so its first interval is 0.
                    if( startTime.length() == 0) {
                        light = 0 ;deep = 0; awake = 0;
                        jsonArray = new JSONArray();
                        startTime = Pedometer_data_tmp.getDate();
                        checkTime = startTime;
                    }
                    long interval = dateDiffMinutes(checkTime,Pedometer_data_tmp.getDate());
                    if(interval > 5) {
                        if(Pedometer_data_tmp.getIntensityLevel() < 3) {
                            deep = deep + interval;
                            Log.i(TAG, "interval > 5 deep = deep + interval");
                        } else if(Pedometer_data_tmp.getIntensityLevel() < 5){
                            deep = deep + interval -5;
                            light = light + 5;
                            Log.i(TAG, "interval > 5 deep = deep + interval -5, light+5");
                        } else {
                            deep = deep + interval -5;
                            awake = awake + 5;
                            Log.i(TAG, "interval > 5 awake = awake + interval -5, awake+5");
                        }
                    } else {
                        if(Pedometer_data_tmp.getIntensityLevel() < 3) {
                            deep = deep + interval;
                            Log.i(TAG, "interval < 5 deep = deep + interval");
                        } else if(Pedometer_data_tmp.getIntensityLevel() < 5) {
                            light = light + interval;
                            Log.i(TAG, "interval < 5 light = light + interval");
                        } else {
                            awake = awake + interval;
                            Log.i(TAG, "interval < 5 awake = awake + interval");
                        }
                    }
                    // The baseline moves forward only on status-2 samples, so each interval covers
                    // just the time since the previous sample.
                    checkTime = Pedometer_data_tmp.getDate();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("sleepTime", Pedometer_data_tmp.getDate());
                        jsonObject.put("sleepLevel", String.valueOf(Pedometer_data_tmp.getIntensityLevel()));
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The buffer is emptied whether or not anything was saved, so every download is parsed
        // only once.
        PedometerDataArray.clear();
        // A session still open when the samples run out is saved up to its last collected sample,
        // so a night with no closing record is not lost.
        if(sleepStatus && endTime.length() == 0) {
            try {
                // jsonArray is never empty here, because every non-3 sample path either adds an
                // entry or follows a status 1 that did.
                JSONObject json = jsonArray.getJSONObject(jsonArray.length() - 1);
                try {
                    endTime = json.getString("sleepTime");
                    saveSleepRecordToDB(startTime, endTime, light, deep, awake, jsonArray.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Stops an active link. Timers, wake lock and the progress dialog are always cleared, but the
     * device teardown and upload run only while bt_on is set.
     */
    private void cancelBTLink() {
        releaseWakeLock();
        Log.i(TAG, "cancelBTLink bt_on=" + bt_on);

        if(BTprogressDialog != null && BTprogressDialog.isShowing())
            BTprogressDialog.cancel();

        measurement_data_cnt = 0;
        if(bt_on) {
            bt_on = false;
            bleStatusTv.setText("");
            btnBTlink.setBackgroundResource(R.drawable.bt_button_pressed);
            // removeCallbacks drops every pending copy of bt_runnable, including all four scan
            // retries posted in btLink.
            bt_handler.removeCallbacks(bt_runnable);
            pairCountHandler.removeCallbacks(pairCountRunnable);
            if(LeSupport){
                if(mLsBleManager != null || mLsBleManagerA2 != null){
                    if(isPairingProcess)
                        mLsBleManagerA2.cancelPairingProcess();

                    if (device_out!=null && device_out.getFirmwareVersion()!=null){
                        // Uploading and deleting the bound device are skipped for firmware "A883"
                        // and "A856"; for these, the search is not stopped either.
                        if ( !device_out.getFirmwareVersion().equals("A883") && !device_out.getFirmwareVersion().equals("A856")){
                            // Hardware "A5" devices are driven by the older mLsBleManager, and all
                            // others by mLsBleManagerA2. The same split is used in btLink.
                            if (device_out.getHardwareVersion().equals("A5")){
                                if(mLsBleManager != null){
                                    mLsBleManager.stopSearch();
                                    mLsBleManager.deleteMeasureDevice(device_out.getMacAddress());
                                    mLsBleManager.stopDataReceiveService();
                                }
                            } else {
                                if(mLsBleManagerA2 != null){
                                    mLsBleManagerA2.stopSearch();
                                    mLsBleManagerA2.deleteMeasureDevice(device_out.getMacAddress());
                                    mLsBleManagerA2.stopDataReceiveService();
                                }
                            }

                            // uploadResult is set to -1 before uploadData runs, so that value
                            // holds until an upload result replaces it.
                            uploadResult = -1;
                            showProcessingDialog();
                            uploadData();
                        }
                    } else {
                        if(mLsBleManagerA2 != null)
                            mLsBleManagerA2.stopSearch();
                    }
                    isScanning = false;
                    isPairingProcess = false;
                }
            }
        }
    }

    //Manual link Bluetooth
    public void btLink() {
        Log.d(TAG, "btLink() bt_on=" + bt_on);

        if(bt_on)
            cancelBTLink();
        else{
            // The wake lock is made on powerHandler. Any earlier lock is released first, so only
            // one lock is held at a time.
            powerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (wakeLock != null)
                        wakeLock.release();
                    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "AccelOn");
                    wakeLock.acquire();
                }
            });

            if(BTprogressDialog != null && BTprogressDialog.isShowing())
                BTprogressDialog.cancel();

            if(!needGps()){
                if (mLsBleManager.isSupportLowEnergy()) {
                    if (mLsBleManager.isOpenBluetooth()) {
                        Log.d(TAG, "btLink() bt_on = true;");
                        bt_on = true;
                        discover_device = false;
                        bleStatusTv.setText("");
                        btnBTlink.setBackgroundResource(R.drawable.bt_button);
                        // An empty device list means no band is bound yet, so a pair-mode scan is
                        // started instead of data receiving.
                        if (mLeDeviceListAdapter.getCount() == 0) {
                            showBTProgressDialog(getResources().getString(R.string.search) + "..." + "\n" +
                                            getResources().getString(R.string.press_10_seconds),
                                    getResources().getString(R.string.strCancel));
                            mBroadcastType = BroadcastType.PAIR;

                            Log.i(TAG, "only scan pair device");
                            bt_repeater = 0;
                            isPairingProcess = false;
                            isScanning = mLsBleManagerA2.searchLsDevice(mSearchCallback, getDeviceTypes(), getBroadcastType());

                            // The same runnable is queued four times, about 8 seconds apart. The
                            // small extra offsets keep each post at a different time.
                            bt_handler.postDelayed(bt_runnable, 8000);
                            bt_handler.postDelayed(bt_runnable, 16001);
                            bt_handler.postDelayed(bt_runnable, 24002);
                            bt_handler.postDelayed(bt_runnable, 32003);

                            measurementDataWaitCount = 0;
                            // Starts the once-a-second counter that tracks time spent waiting for
                            // pairing.
                            pairCountHandler.postDelayed(pairCountRunnable, 1000);
                            Log.i(TAG, "Start Scan BT (initial)");
                        } else {
                            if (device_out != null && device_out.getHardwareVersion() != null) {
                                if (device_out.getHardwareVersion().equals("A5")){
                                    // A5 bands with firmware "A883" or "A856" get no dialog and no
                                    // receive service here, so pressing the button only sets
                                    // bt_on.
                                    if (!device_out.getFirmwareVersion().equals("A883") && !device_out.getFirmwareVersion().equals("A856")){
                                        showBTProgressDialog(getResources().getString(R.string.search) + "..." + "\n",
                                                getResources().getString(R.string.strCancel));
                                        LsDeviceInfo deviceA5 = new LsDeviceInfo();
                                        deviceA5.setProtocolType("A5");
                                        // The stored address is given colons before it is handed
                                        // to the older manager.
                                        deviceA5.setMacAddress(macAddressInsertColon(device_out.getMacAddress()));
                                        deviceA5.setBroadcastID(device_out.getBroadcastID());
                                        deviceA5.setDeviceName(device_out.getDeviceName());
                                        deviceA5.setDeviceId(device_out.getDeviceId());
                                        deviceA5.setDeviceSn(device_out.getDeviceSn());
                                        deviceA5.setFirmwareVersion(device_out.getFirmwareVersion());
                                        deviceA5.setHardwareVersion(device_out.getHardwareVersion());
                                        deviceA5.setManufactureName(device_out.getManufactureName());
                                        deviceA5.setModelNumber(device_out.getModelNumber());
                                        deviceA5.setSoftwareVersion(device_out.getSoftwareVersion());
                                        deviceA5.setSystemId(device_out.getSystemId());
                                        deviceA5.setDeviceType(device_out.getDeviceType());
                                        deviceA5.setPassword(device_out.getPassword());
                                        Log.i(TAG, "addMeasureDevice:"
                                                + deviceA5.getDeviceName() + ", "
                                                + deviceA5.getMacAddress() + ", "
                                                + deviceA5.getBroadcastID() + ", "
                                                + deviceA5.getDeviceId() + ", "
                                                + deviceA5.getDeviceSn() + ", "
                                                + deviceA5.getFirmwareVersion() + ", "
                                                + deviceA5.getHardwareVersion() + ", "
                                                + deviceA5.getManufactureName() + ", "
                                                + deviceA5.getModelNumber() + ", "
                                                + deviceA5.getSoftwareVersion() + ", "
                                                + deviceA5.getSystemId() + ", "
                                                + deviceA5.getDeviceType() + ", "
                                                + deviceA5.getPassword() + ", "
                                                + deviceA5.hashCode());

                                        // The buffer and counters are cleared before receiving, so
                                        // samples from an earlier session cannot mix into this
                                        // one.
                                        PedometerDataArray.clear();
                                        measurement_data_cnt = 0;
                                        measurementDataWaitCount = 0;

                                        List<LsDeviceInfo>  lsDeviceList = new ArrayList<com.calrovia.ble.bean.LsDeviceInfo>();
                                        lsDeviceList.add(deviceA5);
                                        mLsBleManager.setMeasureDevice(lsDeviceList);

                                        String pedo_height = dbHelper.getUserHeight(userinfo.getUserName());
                                        String pedo_weight = dbHelper.getUserWeight(userinfo.getUserName());
                                        com.calrovia.ble.bean.PedometerUserInfo pedometerUserInfo = new com.calrovia.ble.bean.PedometerUserInfo();
                                        // Height is stored in centimetres and sent in metres, and
                                        // the stride is taken as half the height. For example, 170
                                        // gives a height of 1.70 and a stride of 0.85. A height or
                                        // weight that is not a number makes Float.valueOf throw.
                                        pedometerUserInfo.setHeight(Float.valueOf(pedo_height)/100);
                                        pedometerUserInfo.setStride((Float.valueOf(pedo_height)/100)*0.5f);
                                        pedometerUserInfo.setWeight(Float.valueOf(pedo_weight));
                                        pedometerUserInfo.setWeightUnit("Kg");
                                        pedometerUserInfo.setLengthUnit(com.calrovia.ble.bean.LengthUnit.KILOMETER);
                                        pedometerUserInfo.setHourSystem(com.calrovia.ble.bean.HourSystem.HOUR_24);
                                        mLsBleManager.setPedometerUserInfo(pedometerUserInfo);

                                        Log.i(TAG,"setPedometerUserInfo before startDataReceiveService");

                                        boolean result = mLsBleManager.startDataReceiveService(mReceiveDataCallback);
                                        Log.d(TAG, "startDataReceiveServiceNoScan result=" + result);
                                        // Starts the once-a-second counter used while waiting for
                                        // measurement data.
                                        countHandler.postDelayed(countRunnable, 1000);
                                    }
                                } else {
                                    showBTProgressDialog(getResources().getString(R.string.search) + "..." + "\n" +
                                                    getResources().getString(R.string.click_pedometer_button),
                                            getResources().getString(R.string.strCancel));
                                    mBroadcastType = BroadcastType.NORMAL;

                                    Log.i(TAG, "only scan normal device");

                                    // The name for A2 receiving is rebuilt from the prefix
                                    // "0405A0" plus the broadcast ID, and this also changes
                                    // device_out itself.
                                    device_out.setDeviceName("0405A0"+device_out.getBroadcastID());
                                    device_out.setProtocolType("A2");
                                    Log.i(TAG, "addMeasureDevice:"
                                            + device_out.getDeviceName() + ", "
                                            + device_out.getMacAddress() + ", "
                                            + device_out.getBroadcastID() + ", "
                                            + device_out.getDeviceId() + ", "
                                            + device_out.getDeviceSn() + ", "
                                            + device_out.getFirmwareVersion() + ", "
                                            + device_out.getHardwareVersion() + ", "
                                            + device_out.getManufactureName() + ", "
                                            + device_out.getModelNumber() + ", "
                                            + device_out.getSoftwareVersion() + ", "
                                            + device_out.getSystemId() + ", "
                                            + device_out.getDeviceType() + ", "
                                            + device_out.getPassword() + ", "
                                            + device_out.hashCode());
                                    com.calrovia.bleA2.bean.LsDeviceInfo device_outA2 = new com.calrovia.bleA2.bean.LsDeviceInfo();
                                    device_outA2.setBroadcastID(device_out.getBroadcastID());
                                    device_outA2.setDeviceId(device_out.getDeviceId());
                                    device_outA2.setDeviceName(device_out.getDeviceName());
                                    device_outA2.setDeviceSn(device_out.getDeviceSn());
                                    device_outA2.setDeviceType(device_out.getDeviceType());
                                    device_outA2.setFirmwareVersion(device_out.getFirmwareVersion());
                                    // The hardware version is filled from the firmware version.
                                    device_outA2.setHardwareVersion(device_out.getFirmwareVersion());
                                    device_outA2.setMacAddress(device_out.getMacAddress());
                                    device_outA2.setManufactureName(device_out.getManufactureName());
                                    device_outA2.setModelNumber(device_out.getModelNumber());
                                    device_outA2.setPassword(device_out.getPassword());
                                    device_outA2.setProtocolType(device_out.getProtocolType());
                                    device_outA2.setSoftwareVersion(device_out.getSoftwareVersion());
                                    // The system ID is read back from the new object, not copied
                                    // from device_out.
                                    device_outA2.setSystemId(device_outA2.getSystemId());

                                    PedometerDataArray.clear();
                                    measurement_data_cnt = 0;
                                    measurementDataWaitCount = 0;
                                    mLsBleManagerA2.addMeasureDevice(device_outA2);

                                    String pedo_height = dbHelper.getUserHeight(userinfo.getUserName());
                                    String pedo_weight = dbHelper.getUserWeight(userinfo.getUserName());
                                    PedometerUserInfo pedometerUserInfo = new PedometerUserInfo();
                                    pedometerUserInfo.setHeight(Float.valueOf(pedo_height)/100);
                                    pedometerUserInfo.setStride((Float.valueOf(pedo_height)/100)*0.5f);
                                    pedometerUserInfo.setWeight(Float.valueOf(pedo_weight));
                                    pedometerUserInfo.setWeightUnit("Kg");
                                    pedometerUserInfo.setLengthUnit(LengthUnit.KILOMETER);
                                    pedometerUserInfo.setHourSystem(HourSystem.HOUR_24);
                                    mLsBleManagerA2.setPedometerUserInfo(pedometerUserInfo);

                                    Log.i(TAG,"setPedometerUserInfo before startDataReceiveService");

                                    boolean result = mLsBleManagerA2.startDataReceiveService(mReceiveDataCallbackA2);
                                    Log.d(TAG, "startDataReceiveServiceNoScan result=" + result);
                                    countHandler.postDelayed(countRunnable, 1000);
                                }
                            }
                        }
                    } else {
                        // Asks the user to turn Bluetooth on. The result comes back with request
                        // code 0.
                        if (mLsBleManager.isSupportLowEnergy()
                                && !mLsBleManager.isOpenBluetooth()) {// 判断蓝牙是否开启
                            Intent enableBtIntent = new Intent(
                                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enableBtIntent, 0);
                        }
                    }
                }
            }
        }
    }
}
