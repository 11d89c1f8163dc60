package tw.com.lanritro;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.UserInfo;
import com.zendarel.service.DownLoadSportConfigService;
import com.zendarel.utility.MainActivity;
import com.calrovia.ble.DeviceConnectState;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.bleA2.LsBleManagerA2;
import java.util.ArrayList;
import java.util.List;

import tw.com.draveria.R;

/**
 * Activity for binding and syncing a smart band over BLE. It also registers the broadcast
 * receivers that the upload, sleep and wristband services report back through.
 */
@SuppressLint("NewApi")
public class NewSmartBandRecord extends MainActivity implements ViewPager.OnPageChangeListener {
    /**
     * Broadcast action for the sport config download result. The receiver filter below uses this
     * constant, so whoever sends the broadcast must use the same string.
     */
    public static final String DownLoadSportConfigService="draveria_DOWN_LOAD_SPORT_CONFIG_SERVICE";

    private String TAG = "NewSmartBandRecord";
    public UserInfo userinfo;
    Button btnBTdel;
    ImageButton btnBTlink;
    private TextView Display_bt_device;

    private boolean LeSupport;
    private SQLiteDatabase db;
    private Cursor cursor;
    private boolean have_ring_pared;

    private LsDeviceInfo device_out;
    private LsBleManagerA2 mLsBleManagerA2;

    private LeDeviceListAdapter mLeDeviceListAdapter;

    private List<Pedometer_Object> PedometerDataArray;
    private boolean isScanning;

    private TextView bleStatusTv;
    private int bleSyncCount;

    private Handler mAnalyzeHandler;
    private boolean inAnalyzeFlag;
    private String mLastUpdated;

    BroadcastReceiver onDownLoadSportConfigService;
    BroadcastReceiver onUploadJsonSleepRecordService;
    BroadcastReceiver onUploadJsonSportRecordService;
    BroadcastReceiver onAddUserKeyByUserService;
    BroadcastReceiver onDeleteUserKeyByUserService;
    BroadcastReceiver onGetOriginalSleepRecordsService;
    BroadcastReceiver onAddOriginalSleepRecordsService;
    BroadcastReceiver onDeleteOriginalSleepRecordsService;
    BroadcastReceiver onUploadJsonHeartRateRecordService;
    BroadcastReceiver onDeleteHRMSmartWristbandService;
    BroadcastReceiver onAddHRMSmartWristbandService;
    BroadcastReceiver onUpdateHRMSmartWristbandService;
    BroadcastReceiver onGetHRMSmartWristbandService;
    BroadcastReceiver onBleStartDataReceiveService;
    BroadcastReceiver onBleDeviceConnectStateChange;
    BroadcastReceiver onBleDataReceiving;
    BroadcastReceiver onBlePedoDataReceived;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The custom title must be requested before setContentView. The result is kept so that
        // setFeatureInt further down runs only when the request was accepted.
        boolean feature = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.smart_band_manager);
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        userinfo = dbHelper.getLoginUserInfo();

        try
        {
            // If the native sleep analysis library fails to load, the error is only logged and the
            // screen still opens.
            System.loadLibrary("LSSleepAnalyze");
        } catch (UnsatisfiedLinkError e)
        {
            Log.d(TAG, "Unsatisfied Link error: " + e.toString());
        }

        CommonFunction.setFragmentTab(findViewById(R.id.fragment_tab), 4);
        if (feature) getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_new);

        //init views
        findViewInit();

        //pedometer
        IntentFilter UploadJsonSportRecord_Service=new IntentFilter("draveria_UPLOAD_JSON_SPORT_RECORD_SERVICE");
        // Each filter adds CATEGORY_DEFAULT. A broadcast sent with a different category will not
        // reach these receivers.
        UploadJsonSportRecord_Service.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onUploadJsonSportRecordService, UploadJsonSportRecord_Service);

        IntentFilter UploadJsonSleepRecord_Service=new IntentFilter("draveria_UPLOAD_JSON_SLEEP_RECORD_SERVICE");
        UploadJsonSleepRecord_Service.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onUploadJsonSleepRecordService, UploadJsonSleepRecord_Service);

        IntentFilter DownLoadSportConfig_Service=new IntentFilter(NewSmartBandRecord.DownLoadSportConfigService);
        DownLoadSportConfig_Service.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onDownLoadSportConfigService, DownLoadSportConfig_Service);


        IntentFilter AddUserKeyByUser_Service=new IntentFilter("draveria_ADD_USERKEY_BY_USER_SERVICE");
        AddUserKeyByUser_Service.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onAddUserKeyByUserService, AddUserKeyByUser_Service);

        IntentFilter DeleteUserKeyByUser_Service=new IntentFilter("draveria_DELETE_USERKEY_BY_USER_SERVICE");
        DeleteUserKeyByUser_Service.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onDeleteUserKeyByUserService, DeleteUserKeyByUser_Service);

        IntentFilter BlePedoDataReceived = new IntentFilter("draveria_BLE_PEDO_DATA_RECEIVED");
        BlePedoDataReceived.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onBlePedoDataReceived, BlePedoDataReceived);

        IntentFilter BleDataReceiving = new IntentFilter("draveria_BLE_DATA_RECEIVING");
        BleDataReceiving.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onBleDataReceiving, BleDataReceiving);

        IntentFilter BleStartDataReceiveService = new IntentFilter("draveria_BLE_START_DATA_RECEIVE_SERVICE");
        BleStartDataReceiveService.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onBleStartDataReceiveService, BleStartDataReceiveService);

        IntentFilter BleDeviceConnectStateChange = new IntentFilter("draveriaBLE_DEVICE_CONNECT_STATE_CHANGE");
        BleDeviceConnectStateChange.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onBleDeviceConnectStateChange, BleDeviceConnectStateChange);

        IntentFilter DeleteHRMSmartWristband = new IntentFilter("draveria_DELETE_HRM_SMART_WRISTBAND_SERVICE");
        DeleteHRMSmartWristband.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onDeleteHRMSmartWristbandService, DeleteHRMSmartWristband);

        IntentFilter AddHRMSmartWristband = new IntentFilter("draveria_ADD_HRM_SMART_WRISTBAND_SERVICE");
        AddHRMSmartWristband.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onAddHRMSmartWristbandService, AddHRMSmartWristband);

        IntentFilter UpdateHRMSmartWristband = new IntentFilter("draveria_UPDATE_HRM_SMART_WRISTBAND_SERVICE");
        UpdateHRMSmartWristband.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onUpdateHRMSmartWristbandService, UpdateHRMSmartWristband);

        IntentFilter GetHRMSmartWristband = new IntentFilter("draveria_GET_HRM_SMART_WRISTBAND_SERVICE");
        GetHRMSmartWristband.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onGetHRMSmartWristbandService, GetHRMSmartWristband);

        IntentFilter UploadJsonHeartRateRecord_Service=new IntentFilter("draveria_UPLOAD_JSON_HEART_RATE_RECORD_SERVICE");
        UploadJsonHeartRateRecord_Service.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onUploadJsonHeartRateRecordService, UploadJsonHeartRateRecord_Service);

        // Sleep Service
        IntentFilter GetOriginalSleepRecord_Service = new IntentFilter("draveria_GET_ORIGINAL_SLEEP_RECORDS_SERVICE");
        GetOriginalSleepRecord_Service.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onGetOriginalSleepRecordsService, GetOriginalSleepRecord_Service);

        IntentFilter AddOriginalSleepRecord_Service = new IntentFilter("draveria_ADD_ORIGINAL_SLEEP_RECORDS_SERVICE");
        AddOriginalSleepRecord_Service.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onAddOriginalSleepRecordsService, AddOriginalSleepRecord_Service);

        IntentFilter DeleteOriginalSleepRecord_Service = new IntentFilter("draveria_DELETE_ORIGINAL_SLEEP_RECORDS_SERVICE");
        DeleteOriginalSleepRecord_Service.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onDeleteOriginalSleepRecordsService, DeleteOriginalSleepRecord_Service);

        mAnalyzeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg)
            {
                Log.d(TAG, "mAnalyzeHandler msg.what=" + msg.what);
                // The flag is cleared for every message, including unknown codes, before
                // dispatching. This lets a new analysis start once any result comes back.
                inAnalyzeFlag = false;
                switch (msg.what)
                {
                    case 0:
                    {
                        Log.d(TAG, "mAnalyzeHandler 0");
                        // Code 0 means the analysis asked for the stored original sleep records to
                        // be fetched.
                        getOriginalSleepRecords();
                        break;
                    }
                    case 1:
                    {
                        Log.d(TAG, "mAnalyzeHandler 1");
                        // Code 1 leads to the original sleep records being deleted.
                        deleteOriginalSleepRecords();
                        break;
                    }
                    case 2:
                    {
                        Log.d(TAG, "mAnalyzeHandler 2");

                        // Code 2 is accepted and logged but triggers nothing.
                        break;
                    }
                    case 3:
                    {
                        Log.d(TAG, "mAnalyzeHandler 3");
                        // The toast is posted to the UI thread. This keeps it working even if the
                        // message is handled off the main looper.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                Toast.makeText(NewSmartBandRecord.this, R.string.pedo_data_not_complete, Toast.LENGTH_SHORT).show();
                            }
                        });

                        break;
                    }
                }
                super.handleMessage(msg);
            }
        };
        //init band button and text
        btnBTdel = (Button) findViewById(R.id.bt_delete);
        btnBTlink = (ImageButton) findViewById(R.id.bt_link);

        Display_bt_device = (TextView) findViewById(R.id.BtTexV);

        PedometerDataArray = new ArrayList<Pedometer_Object>();


        isScanning = false;
        // BLE scanning needs both the system feature and API 18 or later. Without them, the link
        // button is disabled, the bind button is hidden and no manager or database is opened.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            LeSupport = false;
            Display_bt_device.setText(String.valueOf("Not Support"));
            btnBTlink.setClickable(false);
            btnBTdel.setVisibility(View.INVISIBLE);
        } else
        {
            LeSupport = true;
            // Initializes Bluetooth managers.
            mLsBleManager = LsBleManager.getInstance();
            // LsBleManager is a shared singleton, so it is initialized only once per process. The
            // A2 manager is a fresh instance initialized on every onCreate.
            if(!mLsBleManager.hasInitialized()) {
                mLsBleManager.initialize(getApplicationContext());
            }
            mLsBleManagerA2 = LsBleManagerA2.newInstance();
            mLsBleManagerA2.initialize(getApplicationContext());

            // Initializes list view adapter.
            mLeDeviceListAdapter = new LeDeviceListAdapter(this);

            // The local table holds the bound device. The rest of this class reads it back with
            // SELECT * and uses only the first or the last row.
            db = openOrCreateDatabase("bt_device.db", MODE_PRIVATE, null);
            try {
                //Create DEVICE_LIST
                db.execSQL("CREATE TABLE DEVICE_LIST (_id INTEGER PRIMARY KEY, DEVICE_NUM TEXT, DEVICE_ID TEXT, DEVICE_SN TEXT, DEVICE_ADDRESS TEXT, DEVICE_TYPE TEXT, DEVICE_MODELNUM BLOB not null, DEVICE_NAME TEXT, DEVICE_PASSWD BLOB, DEVICE_BROADCASTID TEXT, DEVICE_SWVER TEXT, DEVICE_HWVER TEXT, DEVICE_MANUFNAME BLOB, DEVICE_FWVER TEXT, DEVICE_SYSID TEXT,DEVICE_RANDOMNUM BLOB, LastUpdated TEXT)");
                Log.i(TAG, "Create New SQL Database");
                btnBTdel.setText(R.string.bind);
            } catch (Exception e) {
                try {
                    // Adds LastUpdated to tables created before that column existed. When the
                    // column is already there, the ALTER fails and the error is ignored on
                    // purpose.
                    db.execSQL("ALTER TABLE DEVICE_LIST ADD COLUMN LastUpdated TEXT");
                } catch (Exception ex) {
                    // Ignore
                }
                Log.i(TAG, "SQL Database exist, reloading");
                cursor = db.rawQuery("SELECT * FROM DEVICE_LIST", null);

                device_out = null;
                // Any stored row counts as a paired band and switches the button to unbind. An
                // empty table leaves it on bind.
                if (cursor != null && cursor.getCount() > 0) {
                    btnBTdel.setText(R.string.unbind);
                    have_ring_pared = true;
                    if (cursor.moveToFirst()) {
                        Log.i(TAG, "SQL test : " + cursor.getString(cursor.getColumnIndex("DEVICE_ADDRESS")) + ", " + cursor.getCount());
                        do {
                            String device_type_tmp = cursor.getString(cursor.getColumnIndex("DEVICE_TYPE"));
                            // Known type names map to two-digit codes. Any other stored value
                            // becomes "00", except a value already stored as "04", which is kept
                            // as is.
                            String device_type = "00";
                            if (device_type_tmp.equals("BLOOD_PRESSURE")) {
                                device_type = "08";
                            } else if (device_type_tmp.equals("PEDOMETER")) {
                                device_type = "04";
                            } else if (device_type_tmp.equals("BODY_FAT_SCALE")) {
                                device_type = "02";
                            }
                            if ("04".equals(device_type_tmp)) {
                                device_type = device_type_tmp;
                            }
                            LsDeviceInfo device_reload = new LsDeviceInfo();
                            device_reload.setDeviceId(cursor.getString(cursor.getColumnIndex("DEVICE_ID")));
                            device_reload.setDeviceSn(cursor.getString(cursor.getColumnIndex("DEVICE_SN")));
                            device_reload.setMacAddress(cursor.getString(cursor.getColumnIndex("DEVICE_ADDRESS")));
                            device_reload.setDeviceType(device_type);
                            device_reload.setDeviceName(cursor.getString(cursor.getColumnIndex("DEVICE_NAME")));
                            // The stored password blob is turned into hex, then reordered by
                            // passwordLittleEndian before being handed to the device info.
                            device_reload.setPassword(passwordLittleEndian(byteArrayToHexString(cursor.getBlob(cursor.getColumnIndex("DEVICE_PASSWD")))));
                            Log.i(TAG, "Password(byte)=" + cursor.getBlob(cursor.getColumnIndex("DEVICE_PASSWD")));
                            device_reload.setBroadcastID(cursor.getString(cursor.getColumnIndex("DEVICE_BROADCASTID")));
                            device_reload.setSoftwareVersion(cursor.getString(cursor.getColumnIndex("DEVICE_SWVER")));
                            device_reload.setHardwareVersion(cursor.getString(cursor.getColumnIndex("DEVICE_HWVER")));
                            device_reload.setFirmwareVersion(cursor.getString(cursor.getColumnIndex("DEVICE_FWVER")));
                            device_reload.setSystemId(cursor.getString(cursor.getColumnIndex("DEVICE_SYSID")));
                            // mLastUpdated and device_out are overwritten on each row. After the
                            // loop they reflect the last row only.
                            mLastUpdated = cursor.getString(cursor.getColumnIndex("LastUpdated"));
                            mLeDeviceListAdapter.addDevice(device_reload, true);

                            device_out = device_reload;

                            // Heart rate UI is shown only for hardware A5 with firmware other than
                            // A856 and A853. Every other combination gets the no-heart-rate
                            // layout.
                            if (device_out.getHardwareVersion().equals("A5")) {
                                if (device_out.getFirmwareVersion().equals("A856") || device_out.getFirmwareVersion().equals("A853")) {
                                    noHeartRateView();
                                    //change UI to no heart rate
                                    Display_bt_device.setText(getResources().getString(R.string.GSH_smart_band));
                                } else {
                                    haveHeartRateView();
                                    //change UI to have heart rate
                                    Display_bt_device.setText(getResources().getString(R.string.GSH_hrm_smart_band));
                                }
                            } else {
                                noHeartRateView();
                                //change UI to no heart rate
                                Display_bt_device.setText(getResources().getString(R.string.GSH_smart_band));
                            }



                            //Hide Link Button for A883 and A856 firmware
                            if (device_out.getHardwareVersion().equals("A5")) {
                                // The link button is shown for A5 hardware unless the firmware is
                                // A883 or A856. For hardware other than A5, its visibility is left
                                // unchanged.
                                if (!device_out.getFirmwareVersion().equals("A883") && !device_out.getFirmwareVersion().equals("A856")) {
                                    btnBTlink.setVisibility(View.VISIBLE);
                                    btnBTlink.setClickable(true);
                                } else {
                                    btnBTlink.setVisibility(View.GONE);
                                    btnBTlink.setClickable(false);
                                }
                            }


                            Log.i(TAG, "add device from SQL");
                        } while (cursor.moveToNext());
                    }
                } else {
                    btnBTdel.setText(R.string.bind);
                }
                cursor.close();
            }
            db.close();

            // When online, the sport config is downloaded once; the preference flag records that
            // it is done. After that, device info is fetched instead. When offline, a connection
            // is tried straight from the local table.
            if (commonfun.haveInternet(NewSmartBandRecord.this, false)) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(NewSmartBandRecord.this);
                if (!sp.getBoolean("sport_target_downloaded", false)) {
                    Intent cfgService=new Intent();
                    cfgService.setClass(NewSmartBandRecord.this, DownLoadSportConfigService.class);
                    startService(cfgService);
                } else {
                    getUserDeviceInfo();
                }
            }else{
                connectPedoFromLocalDB();
            }
        }
        // Runs whether or not BLE is supported.
        uploadData();
        //sport record
        setSportView(userinfo.getUserName());

    }

    /**
     * Reads only the first row of the table. A connection is attempted only when firmware, MAC
     * address and hardware version are all present.
     */
    private void connectPedoFromLocalDB(){
        db = openOrCreateDatabase("bt_device.db", MODE_PRIVATE, null);
        cursor = db.rawQuery("SELECT * FROM DEVICE_LIST", null);

        LsDeviceInfo device_reload = new LsDeviceInfo();
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                device_reload.setFirmwareVersion(cursor.getString(cursor.getColumnIndex("DEVICE_FWVER")));
                device_reload.setMacAddress(cursor.getString(cursor.getColumnIndex("DEVICE_ADDRESS")));
                device_reload.setHardwareVersion(cursor.getString(cursor.getColumnIndex("DEVICE_HWVER")));
            }
        }

        cursor.close();
        db.close();

        if (device_reload.getFirmwareVersion() != null && device_reload.getMacAddress() != null && device_reload.getHardwareVersion() != null) {
            // Only A883 and A856 firmware are connected from here.
            if (device_reload.getFirmwareVersion().equals("A883") || device_reload.getFirmwareVersion().equals("A856")) {
                mLsBleManager = LsBleManager.getInstance();
                if (mLsBleManager != null) {
                    DeviceConnectState resultState = mLsBleManager.checkDeviceConnectState(device_reload.getMacAddress());
                    Log.d(TAG, "DeviceConnectState =" + resultState);
                    // An already connected band resets the sync counter and shows the connected
                    // state. Otherwise the receive service is stopped and restarted, and the
                    // restart is skipped while needGps() reports true.
                    if (resultState.equals(DeviceConnectState.CONNECTED_SUCCESS)) {
                        bleSyncCount=0;
                        bleStatusTv.setText(R.string.ble_connected);
                        btnBTlink.setVisibility(View.VISIBLE);
                        btnBTlink.setBackgroundResource(R.drawable.bt_button);
                    } else {
                        stopBleDataReceiveService();
                        if (!needGps()) {
                            startBleDataReceiveService(device_reload.getMacAddress(), device_reload.getFirmwareVersion(), device_reload.getHardwareVersion());
                        }
                    }
                }
            }
        }
    }

    private void deleteDeviceDB(){
        db = openOrCreateDatabase("bt_device.db", MODE_PRIVATE, null);
        // Matches both "4" and "04", since a type can be stored in either form. Only pedometer
        // rows are removed.
        db.execSQL("DELETE FROM DEVICE_LIST WHERE DEVICE_TYPE = '4' OR DEVICE_TYPE = '04'");
        db.close();
    }

}
