package tw.com.lanritro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zendarel.entity.A5SleepRecord;
import com.zendarel.entity.UserInfo;
import com.zendarel.utility.MainActivity;
import com.zendarel.utility.MyViewPagerAdapter;
import com.calrovia.ble.DeviceConnectState;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.bleA2.LsBleManagerA2;
import com.calrovia.lssleepanalyze_ndk.LSSleepAnalyzeResult;
import com.calrovia.lssleepanalyze_ndk.LSSleepStatusData;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.draveria.R;

@SuppressLint("NewApi")
public class NewSmartBandRecord extends MainActivity
        implements ViewPager.OnPageChangeListener {
    private String TAG = NewSmartBandRecord.class.getSimpleName();
    private LsDeviceInfo device_out;
    public UserInfo userinfo;
    Button btnHeartRate;
    private ProgressDialog progressDialog;
    private ProgressDialog BTprogressDialog;
    private TextView Display_bt_device;
    private TextView bleStatusTv;
    private SQLiteDatabase db;
    ImageButton btnBTlink;
    Button btnBTdel;
    private boolean have_ring_pared = false;
    private String mLastUpdated;
    private boolean isPairingProcess = false;
    private boolean bt_on;
    private boolean LeSupport;
    private LsBleManagerA2 mLsBleManagerA2;
    private LeDeviceListAdapter mLeDeviceListAdapter;

    View viewSport;
    View viewSleep;
    private View viewHeartRate;

    private PowerManager.WakeLock wakeLock ;
    private void releaseWakeLock(){
        if(wakeLock != null && wakeLock.isHeld()){
            wakeLock.release();
            wakeLock = null;
        }
    }

    private int new_point=0;
    private ViewPager mViewPager;

    /**
     * Turns each sleep analysis into start and end text, the light, deep and awake totals, and a
     * JSON array of time and level points, then saves one record per result.
     */
    void saveAnalyzeResultSleepRecord(ArrayList<LSSleepAnalyzeResult> result) {
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();

        /* date formatter in local timezone */
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // Times are written in the device's current zone, so the same result saved under another
        // zone gets different text.
        sdf.setTimeZone(tz);

        for (final LSSleepAnalyzeResult sleep : result) {
            // The band reports times as epoch seconds. Multiplying by 1000L widens to long before
            // the multiply, so large second values don't overflow int.
            String startTime = sdf.format(new Date(sleep.sleepTimeUTC * 1000L));
            String endTime = sdf.format(new Date(sleep.getupTimeUTC * 1000L));
            long light = 0;
            long deep = 0;
            long awake = 0;
            // The first point at sleep start is always written with level "5", whatever stage
            // comes first.
            String level = "5";
            JSONArray jsonArray = null;
            Log.d(TAG, "awakeCount:" + sleep.awakeCount);
            Log.d(TAG, "awakeSleepTime:" + sleep.awakeSleepTime);
            Log.d(TAG, "deepSleepTime:" + sleep.deepSleepTime);
            Log.d(TAG, "getupTimeUTC:" + sleep.getupTimeUTC + "(" + sdf.format(new Date(sleep.getupTimeUTC * 1000L)) + ")");
            Log.d(TAG, "lightSleepTime:" + sleep.lightSleepTime);
            Log.d(TAG, "sleepTimeUTC:" + sleep.sleepTimeUTC + "(" + sdf.format(new Date(sleep.sleepTimeUTC * 1000L)) + ")");

            /* start time */
            jsonArray = new JSONArray();
            // A failed put is only logged, and the point is skipped. The record is still saved
            // with whatever points were added.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("sleepTime", startTime);
                jsonObject.put("sleepLevel", level);
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            for (LSSleepStatusData status : sleep.sleepStatus) {
                Log.d(TAG, "\n\nduration:" + status.duration);
                Log.d(TAG, "startTime:" + status.startTime + "(" + sdf.format(new Date(status.startTime * 1000L)) + ")");
                Log.d(TAG, "endTime:" + status.endTime + "(" + sdf.format(new Date(status.endTime * 1000L)) + ")");
                Log.d(TAG, "status:" + status.status);

                // Sleep stages are chosen by enum position, not by constant name, so reordering
                // the status enum changes which branch runs. Position 3 and any unlisted position
                // count as deep sleep and add one point at the segment end. Position 2 counts as
                // light and position 1 as awake; both add points every 5 duration units inside the
                // segment.
                switch (status.status.ordinal()) {
                    case 3 :
                        level = "0";
                        deep += status.duration;

                        jsonObject = new JSONObject();
                        try {
                            jsonObject.put("sleepTime", sdf.format(new Date(status.endTime * 1000L)));
                            jsonObject.put("sleepLevel", level);
                            jsonArray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    case 2 :
                        level = "3";
                        light += status.duration;

                        // Points fall at start plus 5, 10 and so on, up to the duration, and j*60
                        // turns each step into seconds. For example, a light segment starting at
                        // epoch second 1000 with duration 12 gives points at 1300 and 1600 but
                        // none at 1720. A duration under 5 adds no point at all, though its time
                        // still counts in the light total.
                        for (int j=5; j<=status.duration;j+=5) {
                            jsonObject = new JSONObject();
                            try {
                                jsonObject.put("sleepTime", sdf.format(new Date((status.startTime + j*60) * 1000L)));
                                jsonObject.put("sleepLevel", level);
                                jsonArray.put(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        break;
                    case 1:
                        level = "5";
                        awake += status.duration;
                        for (int j=5; j<=status.duration;j+=5) {
                            jsonObject = new JSONObject();
                            try {
                                jsonObject.put("sleepTime", sdf.format(new Date((status.startTime + j*60) * 1000L)));
                                jsonObject.put("sleepLevel", level);
                                jsonArray.put(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        break;

                    default:
                        level = "0";
                        deep += status.duration;

                        jsonObject = new JSONObject();
                        try {
                            jsonObject.put("sleepTime", sdf.format(new Date(status.endTime * 1000L)));
                            jsonObject.put("sleepLevel", level);
                            jsonArray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }

            Log.d(TAG, startTime + " " + endTime + " L:" + light
                    + " D:" + deep + " A:" + awake + " " + jsonArray.toString());
            // One row is saved per analysis result. An empty result list saves nothing.
            saveSleepRecordToDB(startTime, endTime, light, deep, awake, jsonArray.toString());
        }
    }

    /**
     * Builds the three-page pager (sport, sleep, heart rate), shows the heart-rate button and
     * returns to the sport view.
     */
    private void haveHeartRateView() {
        MyViewPagerAdapter mPagerAdapter = new MyViewPagerAdapter();
        ArrayList<View> views = new ArrayList<View>();

        views.add(viewSport);
        views.add(viewSleep);
        views.add(viewHeartRate);

        mPagerAdapter.getView(views);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(this);

        btnHeartRate.setVisibility(View.VISIBLE);
        new_point = 0;
        setSportView(userinfo.getUserName());
    }
    /**
     * Same as haveHeartRateView but with only the sport and sleep pages, and the heart-rate button
     * hidden.
     */
    private void noHeartRateView() { //A856
        MyViewPagerAdapter mPagerAdapter = new MyViewPagerAdapter();
        ArrayList<View> views = new ArrayList<View>();

        views.add(viewSport);
        views.add(viewSleep);

        mPagerAdapter.getView(views);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(this);

        btnHeartRate.setVisibility(View.GONE);
        new_point = 0;
        setSportView(userinfo.getUserName());
    }

    /**
     * Rebuilds the locally stored band from server fields and keeps one row only, since the table
     * is cleared first. It also sets up the views for the model and starts or checks the BLE link
     * for models that use the service.
     */
    private void saveHRMSmartWristband(String ADDR, String fw, String dn, String lu, boolean show) {
        Log.d(TAG, "saveHRMSmartWristband");
        // An empty firmware code is treated as "A882". Any other code except "A856", "A853" and
        // "A883" is also normalised to "A882" before it is stored.
        if(fw.length()==0){
            fw="A882";
        }

        if (fw.equals("A856") || fw.equals("A853")){
            noHeartRateView();
        } else {
            if (!fw.equals("A883")) {
                fw="A882";
            }
            haveHeartRateView();
        }

        RelativeLayout rlBtnTitle = (RelativeLayout) findViewById(R.id.rl_btnTitle);
        rlBtnTitle.setVisibility(View.GONE);

        LsDeviceInfo tmpDev = new LsDeviceInfo();
        tmpDev.setDeviceId(ADDR);
        tmpDev.setDeviceSn("");
        tmpDev.setDeviceName(dn);
        tmpDev.setMacAddress(ADDR);
        tmpDev.setPassword(ADDR);
        // A timestamp such as "2020/01/02T03:04:05" is stored as "2020-01-02 03:04:05".
        mLastUpdated = lu.replace("T", " ").replace("/", "-");
        tmpDev.setDeviceType("04");
        tmpDev.setBroadcastID(ADDR);
        tmpDev.setModelNumber(dn);

        tmpDev.setSoftwareVersion("B0");
        tmpDev.setHardwareVersion(dn);
        tmpDev.setFirmwareVersion(fw);
        tmpDev.setManufactureName("GSH");
        tmpDev.setSystemId(null);

        // The table is cleared even when ADDR is empty, so an empty address leaves no device
        // stored and no dialog shown.
        deleteDeviceDB(); // Truncate Device

        if (ADDR.length() > 0) {
            // The database is opened here and closed once the single insert finishes.
            db = openOrCreateDatabase("bt_device.db", MODE_PRIVATE, null);
            String query = "INSERT INTO DEVICE_LIST " +
                    "(DEVICE_ID,DEVICE_SN,DEVICE_ADDRESS,DEVICE_TYPE,DEVICE_MODELNUM,DEVICE_NAME,DEVICE_PASSWD,DEVICE_BROADCASTID,DEVICE_SWVER,DEVICE_HWVER,DEVICE_MANUFNAME,DEVICE_FWVER,DEVICE_SYSID,DEVICE_RANDOMNUM,LastUpdated) " +
                    "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            SQLiteStatement insertStmt = db.compileStatement(query);
            insertStmt.clearBindings();

            // text columns are bound as the same text the values would have as literals
            insertStmt.bindString(1, String.valueOf(tmpDev.getDeviceId()));
            insertStmt.bindString(2, String.valueOf(tmpDev.getDeviceSn()));
            insertStmt.bindString(3, String.valueOf(tmpDev.getMacAddress()));
            insertStmt.bindString(4, String.valueOf(tmpDev.getDeviceType()));
            if (tmpDev.getModelNumber() == null)
                insertStmt.bindString(5, "null");
            else
                insertStmt.bindBlob(5, tmpDev.getModelNumber().getBytes());
            insertStmt.bindString(6, String.valueOf(tmpDev.getDeviceName()));
            // The password column holds the address parsed as hex bytes, not as text.
            insertStmt.bindBlob(7, hexStringToByteArray(tmpDev.getPassword()));
            insertStmt.bindString(8, String.valueOf(tmpDev.getBroadcastID()));
            insertStmt.bindString(9, String.valueOf(tmpDev.getSoftwareVersion()));
            insertStmt.bindString(10, String.valueOf(tmpDev.getHardwareVersion()));
            // This checks the model number but binds the manufacturer name, so the stored value
            // follows the model-number null state.
            if (tmpDev.getModelNumber() == null)
                insertStmt.bindString(11, "null");
            else
                insertStmt.bindBlob(11, tmpDev.getManufactureName().getBytes());
            insertStmt.bindString(12, String.valueOf(tmpDev.getFirmwareVersion()));
            insertStmt.bindString(13, String.valueOf(tmpDev.getSystemId()));
            insertStmt.bindString(14, tmpDev.getDeviceSn());
            insertStmt.bindString(15, String.valueOf(mLastUpdated));
            insertStmt.executeInsert();
            db.close();

            mLeDeviceListAdapter.clear();
            mLeDeviceListAdapter.addDevice(tmpDev, true);
            // The adapter holds only this one device after the update.
            mLeDeviceListAdapter.notifyDataSetChanged();  //// let mDevices ref. update

            device_out = tmpDev;
            have_ring_pared = true;
            if (fw.equals("A856") || fw.equals("A853")){
                Display_bt_device.setText(getResources().getString(R.string.GSH_smart_band));
            } else {
                Display_bt_device.setText(getResources().getString(R.string.GSH_hrm_smart_band));
            }
            btnBTdel.setText(R.string.unbind);
            //新的手環綁定成功！
            if(show) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                final View msgView = LayoutInflater.from(this).inflate(R.layout.smart_band_match_ok_dialog,null);
                TextView nameTV = (TextView) msgView.findViewById(R.id.TextViewName);
                if (fw.equals("A882") || fw.equals("A883")){
                    nameTV.setText(R.string.GSH_hrm_smart_band);
                } else {
                    nameTV.setText(R.string.GSH_smart_band);
                }

                builder.setView(msgView);
                final AlertDialog dialog = builder.create();

                View vBtn = msgView.findViewById(R.id.tvOk);
                vBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        }

        // Only "A883" and "A856" use the background data service. The button stays hidden unless
        // the manager already reports a live connection. Otherwise the service is restarted,
        // unless GPS is needed first.
        if (fw.equals("A883") || fw.equals("A856")){
            btnBTlink.setVisibility(View.GONE);
            btnBTlink.setClickable(false);
            if (mLsBleManager != null) {
                DeviceConnectState resultState = mLsBleManager.checkDeviceConnectState(ADDR);
                Log.d(TAG, "DeviceConnectState =" + resultState);
                if (resultState.equals(DeviceConnectState.CONNECTED_SUCCESS)){
                    // Reaching a live connection resets the sync counter.
                    bleSyncCount = 0;
                    bleStatusTv.setText(R.string.ble_connected);
                    btnBTlink.setVisibility(View.VISIBLE);
                    btnBTlink.setBackgroundResource(R.drawable.bt_button);
                } else {
                    stopBleDataReceiveService();
                    if (!needGps()) {
                        startBleDataReceiveService(ADDR, fw, dn);
                    }
                }
            } else {
                stopBleDataReceiveService();
                if (!needGps()) {
                    startBleDataReceiveService(ADDR, fw, dn);
                }
            }
        } else {
            bleStatusTv.setText("");
            btnBTlink.setVisibility(View.VISIBLE);
            btnBTlink.setClickable(true);
            btnBTlink.setBackgroundResource(R.drawable.bt_button_pressed);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        // Timers are stopped on stop, so no count callbacks run while the activity is not visible.
        countHandler.removeCallbacks(countRunnable);
        pairCountHandler.removeCallbacks(pairCountRunnable);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The temporary sync values are cleared so that a later launch does not show stale
        // numbers.
        sp.edit().putString("Steps_temp", "").apply();
        sp.edit().putString("ExerciseTime_temp", "").apply();
        sp.edit().putString("Calories_temp", "").apply();
        sp.edit().putString("Distance_temp", "").apply();
        sp.edit().putString("HeartRate_temp", "").apply();
        sp.edit().putString("HeartRateTime_temp", "").apply();

        releaseWakeLock();

        bleSyncCountHandler.removeCallbacks(bleSyncCountRunnable);
        countHandler.removeCallbacks(countRunnable);
        pairCountHandler.removeCallbacks(pairCountRunnable);
        Log.d(TAG, "onDestroy() bt_on = false;");
        bt_on=false;
        // Which receiver and manager get torn down depends on the firmware and hardware code of
        // the bound device. For service-based models, the service and its receiver are stopped
        // only if the band is not connected, so a live link keeps syncing after the activity is
        // gone.
        if (LeSupport) {
            if (mLsBleManager != null || mLsBleManagerA2 != null) {
                if (isPairingProcess) {
                    mLsBleManagerA2.cancelPairingProcess();
                }

                if (device_out != null && device_out.getFirmwareVersion()!=null) {
                    if (device_out.getFirmwareVersion().equals("A883") || device_out.getFirmwareVersion().equals("A856")) {
                        mLsBleManager = LsBleManager.getInstance();
                        if (mLsBleManager != null) {
                            // getInstance may return a manager that has not been set up yet. It
                            // must be initialized before its connection state is queried.
                            if (!mLsBleManager.hasInitialized()) {
                                mLsBleManager.initialize(getApplicationContext());
                                Log.d(TAG, "mLsBleManager initialize");
                            }
                            DeviceConnectState resultState = mLsBleManager.checkDeviceConnectState(device_out.getMacAddress());
                            Log.d(TAG, "DeviceConnectState =" + resultState);
                            if (!resultState.equals(DeviceConnectState.CONNECTED_SUCCESS)) {
                                stopBleDataReceiveService();
                                unregisterReceiver(onBleStartDataReceiveService);
                            }
                        }
                    } else {
                        if (device_out.getHardwareVersion().equals("A5")) {
                            if (mLsBleManager != null) {
                                mLsBleManager.stopSearch();
                                mLsBleManager.deleteMeasureDevice(device_out.getMacAddress());
                                mLsBleManager.stopDataReceiveService();
                            }
                        } else {
                            if (mLsBleManagerA2 != null) {
                                mLsBleManagerA2.stopSearch();
                                mLsBleManagerA2.deleteMeasureDevice(device_out.getMacAddress());
                                mLsBleManagerA2.stopDataReceiveService();
                            }
                        }
                        unregisterReceiver(onBleStartDataReceiveService);
                    }
                }
                if (mLsBleManagerA2 != null) {
                    mLsBleManagerA2.unregisterBleStateChangeReceiver();
                }

                // With no bound device, the start-service receiver is still registered and is
                // released here.
                if(device_out==null){
                    unregisterReceiver(onBleStartDataReceiveService);
                }
            }
            Log.i(TAG, "Stop Scan BT (onDestroy)");
        }

        // Each unregisterReceiver throws if that receiver was not registered, so registration and
        // teardown must stay paired.
        unregisterReceiver(onBlePedoDataReceived);
        unregisterReceiver(onUploadJsonSportRecordService); //sport
        unregisterReceiver(onUploadJsonSleepRecordService); //sleep
        unregisterReceiver(onDownLoadSportConfigService);   //download sport config
        unregisterReceiver(onAddUserKeyByUserService);
        unregisterReceiver(onDeleteUserKeyByUserService);
        unregisterReceiver(onDeleteHRMSmartWristbandService);  //delete
        unregisterReceiver(onAddHRMSmartWristbandService);
        unregisterReceiver(onUpdateHRMSmartWristbandService);
        unregisterReceiver(onGetHRMSmartWristbandService);
        unregisterReceiver(onUploadJsonHeartRateRecordService);  //HRM
        unregisterReceiver(onGetOriginalSleepRecordsService);
        unregisterReceiver(onAddOriginalSleepRecordsService);
        unregisterReceiver(onDeleteOriginalSleepRecordsService);

        unregisterReceiver(onBleDeviceConnectStateChange);

        unregisterReceiver(onBleDataReceiving);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        if(BTprogressDialog != null && BTprogressDialog.isShowing()) {
            BTprogressDialog.cancel();
        }
        if (device_out!=null && device_out.getFirmwareVersion()!=null) {
            if (device_out.getFirmwareVersion().equals("A883") || device_out.getFirmwareVersion().equals("A856")) {
                int userid = dbHelper.getUserIdByUserName(userinfo.getUserName());
                // Any pending temporary sleep rows for service-based bands start an analysis pass
                // when the activity resumes.
                A5SleepRecord sleepRecord[] = dbHelper.getA5SleepRecordTemp(userid, 1);
                if (sleepRecord.length > 0) {
                    analyzeSleepThread();
                }
            }
        }
        setView(false);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        // Any link attempt in progress is cancelled while the activity is not in front.
        cancelBTLink();
        if(BTprogressDialog != null && BTprogressDialog.isShowing()) {
            BTprogressDialog.cancel();
        }
    }

    BroadcastReceiver onUploadJsonSleepRecordService = null;
    BroadcastReceiver onUploadJsonSportRecordService = null;
    BroadcastReceiver onAddUserKeyByUserService = null;
    BroadcastReceiver onDeleteUserKeyByUserService = null;
    BroadcastReceiver onDownLoadSportConfigService = null;
    BroadcastReceiver onDeleteHRMSmartWristbandService = null;
    BroadcastReceiver onAddHRMSmartWristbandService = null;
    BroadcastReceiver onUpdateHRMSmartWristbandService = null;
    BroadcastReceiver onGetHRMSmartWristbandService = null;
    BroadcastReceiver onUploadJsonHeartRateRecordService = null;

    BroadcastReceiver onGetOriginalSleepRecordsService = null;
    BroadcastReceiver onAddOriginalSleepRecordsService = null;
    BroadcastReceiver onDeleteOriginalSleepRecordsService = null;

    BroadcastReceiver onBleStartDataReceiveService = null;
    BroadcastReceiver onBleDeviceConnectStateChange = null;
    BroadcastReceiver onBleDataReceiving = null;

    BroadcastReceiver onBlePedoDataReceived = null;

    /**
     * Counts sync attempts. It is reset to 0 when a live connection is seen.
     */
    private int bleSyncCount = 0;
    private Handler bleSyncCountHandler;
    Runnable bleSyncCountRunnable;

    private Handler countHandler;
    Runnable countRunnable;

    private Handler pairCountHandler;
    Runnable pairCountRunnable;

}
