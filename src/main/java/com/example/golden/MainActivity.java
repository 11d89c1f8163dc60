/*
 * Runs a single-screen Android tool that scans for Bluetooth LE health devices, shows their
 * readings, and streams ECG samples into the NskAlgoSdk algorithm library and a live plot. A tap
 * on the main button drives a state machine held in bleStatus. From idle, the tap saves the form,
 * registers the device drivers enabled in preferences, and starts a scan that a timer restarts and
 * finally abandons after 60 seconds. From any other state, it stops, disconnects or closes. The
 * BLE manager reports back through bleCallback, which updates bleStatus, fills nine title/value
 * rows, and schedules a disconnect after each reading. The shared strLog text collects messages,
 * is shown on screen, can be copied or saved, and is sent to Flurry in 250-character pieces when a
 * session ends.
 */
package com.example.golden;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.meldarix.api.BLEManager;
import com.meldarix.api.BleManagerCallback;
import com.meldarix.api.BloodGlucoseData;
import com.meldarix.api.BloodPressureData;
import com.meldarix.api.BluetoothStatus;
import com.meldarix.api.EcgSampleRate;
import com.meldarix.api.TemperatureData;
import com.meldarix.api.WeightScaleData;
import com.meldarix.bloodglucose.BG5228BleDevice;
import com.meldarix.bloodpressure.BP822BleDevice;
import com.meldarix.bloodpressure.BPLS802BleDevice;
import com.meldarix.bloodpressure.BPTruly2BleDevice;
import com.meldarix.bloodpressure.BPTrulyBleDevice;
import com.meldarix.ecg.EcgBleDevice;
import com.meldarix.temperature.TPTrulyBleDevice;
import com.meldarix.weightscale.WS0102B00000000BleDevice;
import com.meldarix.weightscale.WS0202B00000000BleDevice;
import com.meldarix.weightscale.WS0202B0001BleDevice;
import com.meldarix.weightscale.WS0202B0003BleDevice;
import com.meldarix.weightscale.WS0202B0004BleDevice;
import com.meldarix.weightscale.WS0202B0005BleDevice;
import com.meldarix.weightscale.WSGBP950BleDevice;
import com.meldarix.weightscale.WSGSH1030001BleDevice;
import com.meldarix.weightscale.WSGSH1030002BleDevice;
import com.neurosky.AlgoSdk.NskAlgoProfile;
import com.neurosky.AlgoSdk.NskAlgoSdk;
import com.neurosky.AlgoSdk.NskAlgoSignalQuality;
import com.neurosky.AlgoSdk.NskAlgoState;
import com.zendarel.utility.DefaultExceptionHandler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import tw.com.draveria.R;

/**
 * Callbacks from the BLE manager and the algorithm library touch views only through runOnUiThread.
 * The no-argument Handlers in the fields bind to the looper of the thread that constructs the
 * activity, which for an Android activity is the main thread.
 */
public class MainActivity extends Activity {
    private static String TAG = "MainActivity";

    private static String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

    /**
     * Saved logs are named PATH + FILE_NAME + "_" + timestamp + FILE_NAME_SUFFIX, giving
     * CrashLog/Ble_yyyyMMddHHmmss.txt under external storage; PATH is computed once, when the
     * class loads.
     */
    private static final String FILE_NAME = "Ble";
    private static final String FILE_NAME_SUFFIX = ".txt";
    private static final String PATH = Environment.getExternalStorageDirectory().getPath() + "/CrashLog/";

    /**
     * Request code for the system enable-Bluetooth prompt; onActivityResult matches on it to
     * resume scanning.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Boolean keys for the five device categories: the settings dialog writes them and
     * setupBleDevice reads them. The string and gender keys below hold the form values saved at
     * each Start.
     */
    private static String PREF_WS = "PREF_WS";
    private static String PREF_BP = "PREF_BP";
    private static String PREF_BG = "PREF_BG";
    private static String PREF_TP = "PREF_TP";
    private static String PREF_ECG = "PREF_ECG";
    private static String PREF_RSSI = "PREF_RSSI";
    private static String PREF_AGE = "PREF_AGE";
    private static String PREF_HEIGHT = "PREF_HEIGHT";
    private static String PREF_GENDER_MALE = "PREF_GENDER_MALE";
    /**
     * Static and reassigned to the default preferences in several methods, so any of them can run
     * first without a null reference.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * Static, so the log view and strLog are shared across activity instances. strLog is the
     * complete log text, and tvBleLog always shows a copy of it after each append.
     */
    private static TextView tvBleLog;
    public static String strLog = "";

    private BLEManager mBLEManager;
    /**
     * Current connection state. The BLE callback writes it, and onBleClick, the rescan timer and
     * the wait runnables read it to decide what a tap or timeout should do.
     */
    private BluetoothStatus bleStatus = BluetoothStatus.BLE_STATUS_IDLE;
    private TextView tvDate, tvDeviceName, tvMacAddress, tvRssi;
    private Button btnBle, btnMeasure;
    private EditText etAge, etHeight;
    private RadioButton rbtnMale, rbtnFemale;
    private Button btnResetEcg;
    private EditText etRssiValue;
    /**
     * Created afresh each time showCancelWaitDialog runs; waitRunnable dismisses it if it is still
     * showing.
     */
    private ProgressDialog waitProgressDialog;
    private TextView tvValue1, tvValue2, tvValue3, tvValue4, tvValue5, tvValue6, tvValue7, tvValue8, tvValue9;
    private TextView tvValue1Title, tvValue2Title, tvValue3Title, tvValue4Title, tvValue5Title, tvValue6Title,
            tvValue7Title, tvValue8Title, tvValue9Title;

    /**
     * mHandler runs delayed disconnects and restarts; waitHandler runs the five-second cancel
     * timeout.
     */
    private Handler mHandler = new Handler();
    private Handler waitHandler = new Handler();
    /**
     * Kept as a field and replaced with a new instance each time setupBleDevice registers the
     * blood pressure group.
     */
    private BPTrulyBleDevice bpTrulyBleDevice = null;

    /**
     * Passed to the Flurry builder in onCreate; it only logs when an analytics session starts.
     */
    FlurryAgentListener flyListener = new FlurryAgentListener() {

        @Override
        public void onSessionStarted() {
            Log.d(TAG, "onSessionStarted");
        }
    };

    /**
     * The order matters. initialView must find the views before clearTextView writes placeholder
     * text into them. initialBle then registers bleCallback, so no device event can arrive before
     * the UI exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Sends uncaught exceptions from every thread to the helper class, while Flurry is also
        // told to capture them.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(getApplicationContext()));
        // Sessions resumed within 5000 ms of ending continue the same session; background sessions
        // are left out of metrics.
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withCaptureUncaughtExceptions(true)
                .withLogLevel(Log.INFO)
                .withContinueSessionMillis(5000)
                .withPulseEnabled(true)
                .withIncludeBackgroundSessionsInMetrics(false)
                .withListener(flyListener)
                .build(this, FLURRY_API_KEY);

        mHandler = new Handler();
        initialView();
        clearTextView(true);
        initialBle();
    }

    /**
     * Binds every view field, hides the ECG and BP822 controls, wires the log copy/save action,
     * and restores the last saved form values.
     */
    private void initialView() {
        btnMeasure = (Button) findViewById(R.id.btn_measure);
        // Stays hidden until onDiscoverDevice sees a device named GSH-BP822.
        btnMeasure.setVisibility(View.GONE);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvDeviceName = (TextView) findViewById(R.id.tv_name);
        tvMacAddress = (TextView) findViewById(R.id.tv_address);
        tvRssi = (TextView) findViewById(R.id.tv_rssi);

        tvValue1 = (TextView) findViewById(R.id.tv_value1);
        tvValue2 = (TextView) findViewById(R.id.tv_value2);
        tvValue3 = (TextView) findViewById(R.id.tv_value3);
        tvValue4 = (TextView) findViewById(R.id.tv_value4);
        tvValue5 = (TextView) findViewById(R.id.tv_value5);
        tvValue6 = (TextView) findViewById(R.id.tv_value6);
        tvValue7 = (TextView) findViewById(R.id.tv_value7);
        tvValue8 = (TextView) findViewById(R.id.tv_value8);
        tvValue9 = (TextView) findViewById(R.id.tv_value9);

        tvValue1Title = (TextView) findViewById(R.id.tv_value1_title);
        tvValue2Title = (TextView) findViewById(R.id.tv_value2_title);
        tvValue3Title = (TextView) findViewById(R.id.tv_value3_title);
        tvValue4Title = (TextView) findViewById(R.id.tv_value4_title);
        tvValue5Title = (TextView) findViewById(R.id.tv_value5_title);
        tvValue6Title = (TextView) findViewById(R.id.tv_value6_title);
        tvValue7Title = (TextView) findViewById(R.id.tv_value7_title);
        tvValue8Title = (TextView) findViewById(R.id.tv_value8_title);
        tvValue9Title = (TextView) findViewById(R.id.tv_value9_title);

        btnBle = (Button) findViewById(R.id.btn_ble);

        etAge = (EditText) findViewById(R.id.et_age);
        etHeight = (EditText) findViewById(R.id.et_height);
        rbtnFemale = (RadioButton) findViewById(R.id.rbtn_female);
        rbtnMale = (RadioButton) findViewById(R.id.rbtn_male);
        tvBleLog = (TextView) findViewById(R.id.tv_ble_log);
        etRssiValue = (EditText) findViewById(R.id.et_rssiValue);
        btnResetEcg = (Button) findViewById(R.id.btn_reset);
        // plot is bound here because clearTextView, called right after, hides it.
        plot = (XYPlot) findViewById(R.id.plot);

        btnResetEcg.setVisibility(View.GONE);

        tvBleLog.setMovementMethod(new ScrollingMovementMethod());
        tvBleLog.setMovementMethod(new ScrollingMovementMethod());
        // A tap on the log copies its full text to the clipboard and also writes it to a
        // timestamped file through saveLogToSD.
        tvBleLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Sets a String that represent clipboard data
                cm.setPrimaryClip(ClipData.newPlainText(null, tvBleLog.getText().toString()));
                saveLogToSD();
                Toast.makeText(MainActivity.this, "Copied to clipboard and Save To SD/CrashLog/BleXXX.txt", Toast.LENGTH_SHORT).show();
            }
        });

        // Defaults on first run: RSSI threshold -80, age 35, height 170 and the male button
        // unchecked.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        etRssiValue.setText(sharedPreferences.getString(PREF_RSSI, "-80"));
        etAge.setText(sharedPreferences.getString(PREF_AGE, "35"));
        etHeight.setText(sharedPreferences.getString(PREF_HEIGHT, "170"));
        rbtnMale.setChecked(sharedPreferences.getBoolean(PREF_GENDER_MALE, false));
    }

    /**
     * Resets every display row to placeholders. With blnClearLog true, it also restarts strLog
     * with app version, time, device model, Android SDK level and GPS provider state.
     */
    private void clearTextView(boolean blnClearLog) {
        if (blnClearLog) {
            try {
                //get packagemanager
                PackageManager pckManager = this.getPackageManager();
                //packageInfo
                PackageInfo pckInfo = pckManager.getPackageInfo(this.getPackageName(), 0);
                //get the App version name
                String strVersion = pckInfo.versionName;
                // Replaces the old log. If the package lookup throws, the previous strLog is kept
                // and the lines below are appended to it.
                strLog = "SDK V" + strVersion;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            strLog = strLog + "\n" + GetDateTimeUtil.getDateTime() + "\n" + Build.BRAND + " " + Build.MODEL + " SDK" + Build.VERSION.SDK_INT;
            // Records whether the GPS provider is enabled, alongside the header lines already
            // built.
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                strLog = strLog + "\n GPS is disable";
            } else {
                strLog = strLog + "\n GPS is Enable";
            }
            tvBleLog.setText(strLog);
        }

        // Placeholder text that the measurement and ECG callbacks overwrite with titles and
        // values.
        tvDate.setText("Null");
        tvDeviceName.setText("Null");
        tvMacAddress.setText("Null");
        tvRssi.setText("RSSI:");

        tvValue1.setText("Null");
        tvValue2.setText("Null");
        tvValue3.setText("Null");
        tvValue4.setText("Null");
        tvValue5.setText("Null");
        tvValue6.setText("Null");
        tvValue7.setText("Null");
        tvValue8.setText("Null");
        tvValue9.setText("Null");

        tvValue1Title.setText("Value1");
        tvValue2Title.setText("Value2");
        tvValue3Title.setText("Value3");
        tvValue4Title.setText("Value4");
        tvValue5Title.setText("Value5");
        tvValue6Title.setText("Value6");
        tvValue7Title.setText("Value7");
        tvValue8Title.setText("Value8");
        tvValue9Title.setText("Value9");

        // Hides the ECG reset button and plot; the first ECG packet after blnEcgDraw is cleared
        // shows them again.
        btnResetEcg.setVisibility(View.GONE);
        plot.setVisibility(View.GONE);
    }

    /*
    BP822 Start Measure on manual measure
     */
    private BP822BleDevice bp822BleDevice = new BP822BleDevice();
    /**
     * Toggle state for the BP822 button; it starts false, so the first tap starts a measurement.
     */
    private boolean bp822Measuring = false;

    /**
     * Acts only while the shown device name is GSH-BP822. It toggles between startMeasure and
     * stopMeasure on the bp822BleDevice instance that setupBleDevice registered, and flips the
     * button label to match.
     */
    public void onStartMeasureClick(View v) {
        if (tvDeviceName.getText().toString().equals("GSH-BP822")) {
            if (!bp822Measuring) {
                bp822BleDevice.startMeasure();
                bp822Measuring = true;
                ((Button) findViewById(R.id.btn_measure)).setText("BP822 Stop");
            } else {
                bp822BleDevice.stopMeasure();
                bp822Measuring = false;
                ((Button) findViewById(R.id.btn_measure)).setText("BP822 Start");
            }
        }
    }

    /**
     * Shows checkboxes for the five device categories, pre-filled from preferences (all on except
     * ECG). Choices take effect at the next Start, when setupBleDevice reads them.
     */
    public void onDeviceClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View msgView = LayoutInflater.from(this).inflate(R.layout.setting_dialog, null);
        final CheckBox cbWeightScale = msgView.findViewById(R.id.cb_ws);
        final CheckBox cbBloodPressure = msgView.findViewById(R.id.cb_bp);
        final CheckBox cbBloodGlucose = msgView.findViewById(R.id.cb_bg);
        final CheckBox cbTemperature = msgView.findViewById(R.id.cb_temp);
        final CheckBox cbECG = msgView.findViewById(R.id.cb_ecg);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        cbWeightScale.setChecked(sharedPreferences.getBoolean(PREF_WS, true));
        cbBloodPressure.setChecked(sharedPreferences.getBoolean(PREF_BP, true));
        cbBloodGlucose.setChecked(sharedPreferences.getBoolean(PREF_BG, true));
        cbTemperature.setChecked(sharedPreferences.getBoolean(PREF_TP, true));
        cbECG.setChecked(sharedPreferences.getBoolean(PREF_ECG, false));

        builder.setView(msgView);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // commit writes synchronously, so the values are on disk before the dialog closes.
                // Cancel leaves the stored flags unchanged.
                sharedPreferences.edit()
                        .putBoolean(PREF_WS, cbWeightScale.isChecked())
                        .putBoolean(PREF_BP, cbBloodPressure.isChecked())
                        .putBoolean(PREF_BG, cbBloodGlucose.isChecked())
                        .putBoolean(PREF_TP, cbTemperature.isChecked())
                        .putBoolean(PREF_ECG, cbECG.isChecked())
                        .commit();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Restarts ECG analysis without dropping the connection. It stops and uninitialises the
     * algorithm, clears the rows and stored metrics, then re-runs setupEcg and restarts the
     * algorithm one second later. It does nothing if either the manager or the algorithm object is
     * null.
     */
    public void onResetClick(View v) {
        // reCreate ECG algo SDK & clear GUI
        if (mBLEManager != null && nskAlgoSdk != null) {
            NskAlgoSdk.NskAlgoStop();
            this.unInitialEcgJar(nskAlgoSdk);
            // Saved because clearTextView resets the RSSI label to "RSSI:"; it is restored below
            // together with the last discovered device's name and address.
            String rssi = tvRssi.getText().toString();
            clearTextView(false);
            // Clearing this makes the next ECG packet rebuild the plot series from empty.
            blnEcgDraw = false;
            afib = 0;
            heartage = 0;
            hr = 0;
            hrv = 0;
            mood = 0;
            r2r = 0;
            rdetected = 0;
            robust = 0;
            resp = 0;
            stress = 0;
            heartbeat = 0;
            if (bleDevice != null) {
                tvRssi.setText(rssi);
                tvDeviceName.setText(bleDevice.getName());
                tvMacAddress.setText(bleDevice.getAddress());
            }
            // The one-second delay lets the uninitialise call finish before setupEcg creates a
            // fresh algorithm object and profile.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setupEcg();
                    if (nskAlgoSdk != null) {
                        NskAlgoSdk.NskAlgoStart(false);
                    }
                }
            }, 1000);
        }
    }

    /**
     * Fetches the BLE manager singleton and hands it bleCallback, which receives every scan,
     * status and measurement event for the rest of the activity's life.
     */
    private void initialBle() {
        Log.d(TAG, "initialBle()");
        mBLEManager = BLEManager.getInstance();
        if (mBLEManager != null) {
            mBLEManager.Initial(getApplicationContext(), bleCallback);
            bleStatus = BluetoothStatus.BLE_STATUS_IDLE;
        }
    }

    /**
     * Runs on each Start from idle. It saves the RSSI, age, height and gender fields, then adds a
     * driver to the manager for each device model in the categories enabled in preferences, before
     * startBleScan begins scanning.
     */
    private void setupBleDevice() {
        Log.d(TAG, "setupBleDevice()");
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // commit stores the raw text, so startBleScan and setupEcg read the same strings the user
        // just typed.
        sharedPreferences.edit()
                .putString(PREF_RSSI, etRssiValue.getText().toString())
                .putString(PREF_AGE, etAge.getText().toString())
                .putString(PREF_HEIGHT, etHeight.getText().toString())
                .putBoolean(PREF_GENDER_MALE, rbtnMale.isChecked())
                .commit();

        if (mBLEManager != null) {
            if (sharedPreferences.getBoolean(PREF_WS, true)) {
                WS0202B00000000BleDevice ws0202B00000000BleDevice = new WS0202B00000000BleDevice();
                // Gender is passed as 0 for male and 1 otherwise. Age and height are parsed only
                // when both fields are non-empty; otherwise 1, 35 and 170 are used. Text that is
                // not a number, such as "3a", makes Integer.valueOf or Double.valueOf throw
                // NumberFormatException.
                if (etAge.getText().toString().length() > 0 && etHeight.getText().toString().length() > 0) {
                    ws0202B00000000BleDevice.setUserInfo(rbtnMale.isChecked() ? 0 : 1, Integer.valueOf(etAge.getText().toString()), Double.valueOf(etHeight.getText().toString()));
                } else {
                    ws0202B00000000BleDevice.setUserInfo(1, 35, 170);
                }
                mBLEManager.addDevice(ws0202B00000000BleDevice.bleDevice);

                WS0202B0001BleDevice ws0202B0001BleDevice = new WS0202B0001BleDevice();
                if (etAge.getText().toString().length() > 0 && etHeight.getText().toString().length() > 0) {
                    ws0202B0001BleDevice.setUserInfo(rbtnMale.isChecked() ? 0 : 1, Integer.valueOf(etAge.getText().toString()), Double.valueOf(etHeight.getText().toString()));
                } else {
                    ws0202B0001BleDevice.setUserInfo(1, 35, 170);
                }
                mBLEManager.addDevice(ws0202B0001BleDevice.bleDevice);

                WS0202B0003BleDevice ws0202B0003BleDevice = new WS0202B0003BleDevice();
                if (etAge.getText().toString().length() > 0 && etHeight.getText().toString().length() > 0) {
                    ws0202B0003BleDevice.setUserInfo(rbtnMale.isChecked() ? 0 : 1, Integer.valueOf(etAge.getText().toString()), Double.valueOf(etHeight.getText().toString()));
                } else {
                    ws0202B0003BleDevice.setUserInfo(1, 35, 170);
                }
                mBLEManager.addDevice(ws0202B0003BleDevice.bleDevice);

                WS0202B0004BleDevice ws0202B0004BleDevice = new WS0202B0004BleDevice();
                if (etAge.getText().toString().length() > 0 && etHeight.getText().toString().length() > 0) {
                    ws0202B0004BleDevice.setUserInfo(rbtnMale.isChecked() ? 0 : 1, Integer.valueOf(etAge.getText().toString()), Double.valueOf(etHeight.getText().toString()));
                } else {
                    ws0202B0004BleDevice.setUserInfo(1, 35, 170);
                }
                mBLEManager.addDevice(ws0202B0004BleDevice.bleDevice);

                WS0202B0005BleDevice ws0202B0005BleDevice = new WS0202B0005BleDevice();
                if (etAge.getText().toString().length() > 0 && etHeight.getText().toString().length() > 0) {
                    ws0202B0005BleDevice.setUserInfo(rbtnMale.isChecked() ? 0 : 1, Integer.valueOf(etAge.getText().toString()), Double.valueOf(etHeight.getText().toString()));
                } else {
                    ws0202B0005BleDevice.setUserInfo(1, 35, 170);
                }
                mBLEManager.addDevice(ws0202B0005BleDevice.bleDevice);

                WSGBP950BleDevice wsGBP950BleDevice = new WSGBP950BleDevice();
                if (etAge.getText().toString().length() > 0 && etHeight.getText().toString().length() > 0) {
                    wsGBP950BleDevice.setUserInfo(rbtnMale.isChecked() ? 0 : 1, Integer.valueOf(etAge.getText().toString()), Double.valueOf(etHeight.getText().toString()));
                } else {
                    wsGBP950BleDevice.setUserInfo(1, 35, 170);
                }
                mBLEManager.addDevice(wsGBP950BleDevice.bleDevice);

                // These three scale drivers are added without setUserInfo, so the form values do
                // not reach them.
                WS0102B00000000BleDevice ws0102B00000000BleDevice = new WS0102B00000000BleDevice();
                mBLEManager.addDevice(ws0102B00000000BleDevice.bleDevice);

                WSGSH1030001BleDevice wsGSH1030001BleDevice = new WSGSH1030001BleDevice();
                mBLEManager.addDevice(wsGSH1030001BleDevice.bleDevice);

                WSGSH1030002BleDevice wsGSH1030002BleDevice = new WSGSH1030002BleDevice();
                mBLEManager.addDevice(wsGSH1030002BleDevice.bleDevice);
            }

            if (sharedPreferences.getBoolean(PREF_BP, true)) {
                // Registers the same field instance that onStartMeasureClick controls, so the
                // measure button talks to the driver the manager connected.
                mBLEManager.addDevice(bp822BleDevice.bleDevice);

                bpTrulyBleDevice = new BPTrulyBleDevice();
                mBLEManager.addDevice(bpTrulyBleDevice.bleDevice);

                BPTruly2BleDevice bpTruly2BleDevice = new BPTruly2BleDevice();
                mBLEManager.addDevice(bpTruly2BleDevice.bleDevice);

                BPLS802BleDevice bpLs802BleDevice = new BPLS802BleDevice();
                mBLEManager.addDevice(bpLs802BleDevice.bleDevice);
            }

            if (sharedPreferences.getBoolean(PREF_BG, true)) {
                BG5228BleDevice bg5228BleDevice = new BG5228BleDevice();
                mBLEManager.addDevice(bg5228BleDevice.bleDevice);
            }

            if (sharedPreferences.getBoolean(PREF_TP, true)) {
                TPTrulyBleDevice tpTrulyBleDevice = new TPTrulyBleDevice();
                mBLEManager.addDevice(tpTrulyBleDevice.bleDevice);
            }

            // Only the ECG category defaults to off. Enabling it also creates the algorithm object
            // and starts it, so samples can be streamed as soon as packets arrive.
            if (sharedPreferences.getBoolean(PREF_ECG, false)) {
                EcgBleDevice ecgBleDevice = new EcgBleDevice();
                mBLEManager.addDevice(ecgBleDevice.bleDevice);
                // The same ecgSampleRate field later chooses how onReceiveEcgMeasurementData
                // unpacks each packet, so the driver and the decoder must agree.
                ecgBleDevice.setSampleRate(ecgSampleRate);
                blnEcgDraw = false;
                setupEcg();
                if (nskAlgoSdk != null) {
                    NskAlgoSdk.NskAlgoStart(false);
                }
            }
        }
    }

    /**
     * Counts rnbReScan runs since the last startBleScan. Status updates show it on the button as
     * "Scanning...N".
     */
    private int intRepeaterCount = 0;
    private Handler scanHandler = new Handler();
    /**
     * startBleScan posts this runnable four times, at 15, 30, 45 and 60 seconds. Runs one to three
     * stop the scan and restart it after a delay. The fourth run stops scanning for good, returns
     * to idle, shows "Scan Failed!" and ends the Flurry session. A status of connecting or
     * connected removes every pending run.
     */
    Runnable rnbReScan = new Runnable() {
        @Override
        public void run() {
            intRepeaterCount++;
            if (intRepeaterCount >= 4) {
                if (Build.VERSION.SDK_INT < 21) {
                    mBLEManager.scanLeDevice(false, intRssiValue);
                } else {
                    mBLEManager.scanLeDevice21(false, intRssiValue);
                }

                bleStatus = BluetoothStatus.BLE_STATUS_IDLE;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnBle.setText("Start");
                        Toast.makeText(MainActivity.this, "Scan Failed!", Toast.LENGTH_SHORT).show();
                    }
                });

                // The log is split into Flurry events of up to ten 250-character parameters, Log1
                // to Log10, each event covering 2500 characters. For a 2600-character log, the
                // first event holds ten full pieces and the second holds Log1 = characters 2500 to
                // 2600. A log whose length is an exact multiple of 2500 ends with an event whose
                // Log1 is empty.
                releaseScreenOn();
                Map<String, String> params = new HashMap<String, String>();
                for (int j = 0; j <= strLog.length(); j += 2500) {
                    params.clear();
                    for (int k = 0; k < 10; k++) {
                        if (strLog.length() <= (k + 1) * 250 + j) {
                            params.put(("Log" + String.valueOf(k + 1)), strLog.substring(k * 250 + j, strLog.length()));
                            break;
                        } else {
                            params.put(("Log" + String.valueOf(k + 1)), strLog.substring(k * 250 + j, (k + 1) * 250 + j));
                        }
                    }
                    FlurryAgent.logEvent("onBleClick End", params, true);
                }
                FlurryAgent.onEndSession(getApplicationContext());
                return;
            } else {
                // The restart waits intRepeaterCount × 2 seconds, giving 2 s, 4 s and 6 s for runs
                // one to three. It fires only if bleStatus is still SCANNING then, so a connection
                // or user stop in the meantime is left alone.
                if (Build.VERSION.SDK_INT < 21) {
                    mBLEManager.scanLeDevice(false, intRssiValue);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (bleStatus == BluetoothStatus.BLE_STATUS_SCANNING) {
                                mBLEManager.scanLeDevice(true, intRssiValue);
                            }
                        }
                    }, intRepeaterCount * 1000 * 2);
                } else {
                    mBLEManager.scanLeDevice21(false, intRssiValue);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (bleStatus == BluetoothStatus.BLE_STATUS_SCANNING) {
                                mBLEManager.scanLeDevice21(true, intRssiValue);
                            }
                        }
                    }, intRepeaterCount * 1000 * 2);
                }
            }
        }
    };

    /**
     * Minimum RSSI passed to every scan call. It keeps its last value when the field is empty,
     * starting from -80.
     */
    private int intRssiValue = -80;

    /**
     * Checks Bluetooth support and whether it is switched on. If it is off, the method asks the
     * user to turn it on, and onActivityResult calls this method again. If it is on, the method
     * starts the scan and arms the four rescan timers.
     */
    private void startBleScan() {
        Log.i(TAG, "startBleScan");
        if (mBLEManager != null) {
            // check ble support
            if (mBLEManager.isSupportBluetooth()) {
                if (mBLEManager.isBluetoothAvailable()) {
                    //start scan
                    if (etRssiValue.getText().toString().length() > 0) {
                        // Positive entries are clamped to 0, so "5" scans with 0 while "-90" is
                        // kept as is. Non-numeric text throws NumberFormatException.
                        intRssiValue = Integer.valueOf(etRssiValue.getText().toString());
                        if (intRssiValue > 0) {
                            intRssiValue = 0;
                        }
                    }
                    // The manager has a separate scan entry point for API 21 and later; every
                    // start and stop in this class picks between them the same way.
                    if (Build.VERSION.SDK_INT < 21) {
                        mBLEManager.scanLeDevice(true, intRssiValue);
                    } else {
                        mBLEManager.scanLeDevice21(true, intRssiValue);
                    }

                    // The counter is reset before the four posts, so the first run sees 1 and the
                    // last sees 4.
                    intRepeaterCount = 0;
                    scanHandler.postDelayed(rnbReScan, 15 * 1000);
                    scanHandler.postDelayed(rnbReScan, 30 * 1000);
                    scanHandler.postDelayed(rnbReScan, 45 * 1000);
                    scanHandler.postDelayed(rnbReScan, 60 * 1000);
                    btnBle.setText("Scanning...");
                } else {
                    // Nothing is scanned yet; the result comes back through onActivityResult with
                    // REQUEST_ENABLE_BT.
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                }
            } else {
                Toast.makeText(this, "Bluetooth Not Support", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Button handler whose action depends on bleStatus. Idle starts a Flurry session, logs app
     * info, keeps the screen on, resets the UI, registers drivers and scans. Scanning, connected
     * and error each stop scanning or disconnect, tear down the ECG algorithm and return to idle.
     * Connecting shows a blocking dialog that forces idle after five seconds.
     */
    public void onBleClick(View v) {
        Log.i(TAG, "onBleClick " + bleStatus);
        Map<String, String> params = new HashMap<String, String>();
        // ble start scan
        if (bleStatus == BluetoothStatus.BLE_STATUS_IDLE) {
            // for flurry
            FlurryAgent.onPageView();
            // The session is opened before the "onBleClick Start" event so the event belongs to
            // it.
            FlurryAgent.onStartSession(getApplicationContext());
            FlurryAgent.setLogEvents(true);
            PackageManager manager = this.getPackageManager();
            PackageInfo info = null;
            String version = "";

            try {
                info = manager.getPackageInfo(this.getPackageName(), 0);
                version = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Combines package name, version name, brand, model and Android SDK level into one
            // parameter value.
            String appInfo = info.packageName + "_" + version + " " + Build.BRAND + " " + Build.MODEL + " SDK:" + Build.VERSION.SDK_INT;
            params.clear();
            params.put("AppInfo", appInfo);
            FlurryAgent.logEvent("onBleClick Start", params, true);
        } else {
            // Any tap outside idle ends the session, flushing the current log to Flurry first.
            flurryEnd();
        }

        if (bleStatus == BluetoothStatus.BLE_STATUS_IDLE) {
            setScreenOn();
            clearTextView(true);
            setupBleDevice();
            startBleScan();
        } else if (bleStatus == BluetoothStatus.BLE_STATUS_SCANNING) {
            if (mBLEManager != null) {
                if (Build.VERSION.SDK_INT < 21) {
                    mBLEManager.scanLeDevice(false, intRssiValue);
                } else {
                    mBLEManager.scanLeDevice21(false, intRssiValue);
                }
            }
            // Set before the cleanup below so a rescan restart that is already queued sees the
            // change and does not restart scanning.
            bleStatus = BluetoothStatus.BLE_STATUS_IDLE;
            if (nskAlgoSdk != null) {
                NskAlgoSdk.NskAlgoStop();
                unInitialEcgJar(nskAlgoSdk);
            }
            initialValue();
        } else if (bleStatus == BluetoothStatus.BLE_STATUS_CONNECTED) {
            if (mBLEManager != null) {
                mBLEManager.disconnectDevice();
            }
            bleStatus = BluetoothStatus.BLE_STATUS_IDLE;
            if (nskAlgoSdk != null) {
                NskAlgoSdk.NskAlgoStop();
                unInitialEcgJar(nskAlgoSdk);
            }
            initialValue();
        } else if (bleStatus == BluetoothStatus.BLE_STATUS_CONNECTING) {
            // The tap cannot interrupt a connection attempt directly. It cancels the rescan timer
            // and hands off to the five-second dialog, which closes the manager if the state has
            // not reached idle by then.
            Toast.makeText(this, "Wait!", Toast.LENGTH_SHORT).show();
            scanHandler.removeCallbacks(rnbReScan);
            showCancelWaitDialog();
        } else if (bleStatus == BluetoothStatus.BLE_ERROR) {
            // Error recovery stops any scan, disconnects and closes the manager, so the next Start
            // begins from a closed connection.
            if (mBLEManager != null) {
                if (Build.VERSION.SDK_INT < 21) {
                    mBLEManager.scanLeDevice(false, intRssiValue);
                } else {
                    mBLEManager.scanLeDevice21(false, intRssiValue);
                }
                mBLEManager.disconnectDevice();
                mBLEManager.close();
            }
            bleStatus = BluetoothStatus.BLE_STATUS_IDLE;
            if (nskAlgoSdk != null) {
                NskAlgoSdk.NskAlgoStop();
                unInitialEcgJar(nskAlgoSdk);
            }
            initialValue();
        }
    }

    /**
     * Common return-to-idle UI step. It resets the button label, screen flags and measure button,
     * and cancels both the rescan runnable and the disconnect watchdog, resetting the watchdog's
     * counter.
     */
    private void initialValue() {
        btnBle.setText("Start");
        releaseScreenOn();
        btnMeasure.setVisibility(View.GONE);
        scanHandler.removeCallbacks(rnbReScan);
        intDisconnectCount = 0;
        waitDisconnectHandler.removeCallbacks(rnbWaitDisconnect);
    }

    /**
     * Shows a non-cancellable progress dialog on the UI thread and arms waitRunnable to run five
     * seconds later.
     */
    private void showCancelWaitDialog() {
        Log.i(TAG, "showCancelWaitDialog");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                waitProgressDialog = new ProgressDialog(MainActivity.this);
                waitProgressDialog.setTitle("Processing...");
                waitProgressDialog.setCancelable(false);
                waitProgressDialog.show();
            }
        });

        // Replaced on every call, so only the newest handler holds the posted timeout.
        waitHandler = new Handler();
        waitHandler.postDelayed(waitRunnable, 5000);
    }

    /**
     * Timeout for the connecting state. It always dismisses the dialog, but closes the manager,
     * tears down ECG analysis and restores the Start button only if bleStatus is not yet idle.
     */
    final Runnable waitRunnable = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (waitProgressDialog != null && waitProgressDialog.isShowing()) {
                        waitProgressDialog.dismiss();
                    }
                    // If a disconnect status already moved the state to idle during the five
                    // seconds, the teardown below is skipped.
                    if (bleStatus != BluetoothStatus.BLE_STATUS_IDLE) {
                        if (mBLEManager != null) {
                            mBLEManager.close();
                        }
                        bleStatus = BluetoothStatus.BLE_STATUS_IDLE;
                        if (nskAlgoSdk != null) {
                            NskAlgoSdk.NskAlgoStop();
                            unInitialEcgJar(nskAlgoSdk);
                        }
                        btnBle.setText("Start");
                        releaseScreenOn();
                    }
                }
            });
        }
    };

    /**
     * Counts watchdog runs since the last reading. initialValue and an error status reset it to 0.
     */
    private int intDisconnectCount = 0;
    private Handler waitDisconnectHandler = new Handler();
    /**
     * Disconnect watchdog armed two seconds after each reading. Runs one to nine call
     * disconnectDevice again and repost themselves one second apart. The tenth run closes the
     * manager and forces idle, about eleven seconds after the reading. A disconnected or error
     * status cancels it through initialValue or removeCallbacks.
     */
    final Runnable rnbWaitDisconnect = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "rnbWaitDisconnect intDisconnectCount=" + intDisconnectCount);
                    intDisconnectCount++;
                    if (intDisconnectCount < 10) {
                        if (mBLEManager != null) {
                            mBLEManager.disconnectDevice();
                        }
                        waitDisconnectHandler = new Handler();
                        waitDisconnectHandler.postDelayed(rnbWaitDisconnect, 1000);
                    } else {
                        if (mBLEManager != null) {
                            mBLEManager.close();
                        }
                        bleStatus = BluetoothStatus.BLE_STATUS_IDLE;
                        initialValue();
                    }
                }
            });

        }
    };

    /**
     * Last device reported by a scan; onResetClick uses it to restore the name and address rows.
     */
    private BluetoothDevice bleDevice = null;
    /**
     * Single listener for all BLE manager events. Each method records state, then updates views
     * through runOnUiThread. Measurement methods also schedule the disconnect sequence that
     * returns the app to idle.
     */
    private BleManagerCallback.bleManagerCallback bleCallback = new BleManagerCallback.bleManagerCallback() {
        // Shows each discovered device's RSSI, name and address, and reveals the manual measure
        // button only when the name is GSH-BP822.
        @Override
        public void onDiscoverDevice(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            bleDevice = device;
            Log.i(TAG, "onDiscoverDevice");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvRssi.setText("RSSI:" + rssi);
                    tvDeviceName.setText(device.getName());
                    tvMacAddress.setText(device.getAddress());
                    if (tvDeviceName.getText().toString().equals("GSH-BP822")) {
                        btnMeasure.setVisibility(View.VISIBLE);
                    } else {
                        btnMeasure.setVisibility(View.GONE);
                    }
                }
            });
        }

        // bleStatus is written immediately, before the UI post, so handlers reading it see the new
        // state at once. The posted block updates the labels and reacts to each state. A
        // disconnect triggers full teardown, and an error stops all timers while leaving the
        // manager open until the next tap.
        @Override
        public void onUpdateStatus(final BluetoothDevice device, final BluetoothStatus status, final int errorCode) {
            Log.i(TAG, "onUpdateStatus status=" + status + " errorCode=" + errorCode);
            bleStatus = status;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (device != null) {
                        tvDeviceName.setText(device.getName());
                        tvMacAddress.setText(device.getAddress());
                    } else {
                        tvDeviceName.setText("Null");
                        tvMacAddress.setText("Null");
                    }

                    if (status == BluetoothStatus.BLE_STATUS_SCANNING) {
                        btnBle.setText("Scanning..." + intRepeaterCount);
                    } else if (status == BluetoothStatus.BLE_STATUS_CONNECTING) {
                        // Once a connection attempt begins, the pending rescan runs are removed so
                        // they cannot stop scanning or report failure mid-connect.
                        scanHandler.removeCallbacks(rnbReScan);
                        btnBle.setText("Connecting...");
                    } else if (status == BluetoothStatus.BLE_STATUS_CONNECTED) {
                        scanHandler.removeCallbacks(rnbReScan);
                        btnBle.setText("Connected");
                    } else if (status == BluetoothStatus.BLE_STATUS_DISCONNECTED) {
                        // A disconnect ends the session, tears down ECG analysis, closes the
                        // manager and resets the UI, overriding the status just stored with idle.
                        flurryEnd();
                        bleStatus = BluetoothStatus.BLE_STATUS_IDLE;
                        if (nskAlgoSdk != null) {
                            NskAlgoSdk.NskAlgoStop();
                            unInitialEcgJar(nskAlgoSdk);
                        }
                        if (mBLEManager != null) {
                            mBLEManager.close();
                        }
                        initialValue();
                    } else if (status == BluetoothStatus.BLE_ERROR) {
                        // The error code stays on the button. The next tap goes through the
                        // BLE_ERROR branch of onBleClick to close the connection.
                        btnBle.setText("Error(" + errorCode + ")");
                        intDisconnectCount = 0;
                        waitDisconnectHandler.removeCallbacks(rnbWaitDisconnect);
                        scanHandler.removeCallbacks(rnbReScan);
                    }
                }
            });
        }

        // Shows systolic, diastolic, pulse and irregular-pulse values in rows one to four. The
        // device is disconnected one second later, and the two-second watchdog guarantees a return
        // to idle if no disconnect status arrives.
        @Override
        public void onReceiveBloodPressureMeasurementData(final BluetoothDevice device, final BloodPressureData data) {
            Log.i(TAG, "onReceiveBloodPressureMeasurementData" +
                    " SBP=" + data.getSbp() +
                    " DBP=" + data.getDbp() +
                    " Pulse=" + data.getPulse() +
                    " IRR=" + data.getIrregularPulseDetection()
            );
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvDate.setText(GetDateTimeUtil.getDateTime());
                    tvDeviceName.setText(device.getName());
                    tvMacAddress.setText(device.getAddress());
                    tvValue1.setText(data.getSbp() + "");
                    tvValue2.setText(data.getDbp() + "");
                    tvValue3.setText(data.getPulse() + "");
                    tvValue4.setText(data.getIrregularPulseDetection() + "");

                    tvValue1Title.setText("SBP:");
                    tvValue2Title.setText("DBP:");
                    tvValue3Title.setText("Pulse:");
                    tvValue4Title.setText("IRR:");
                }
            });

            // disconnect
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBLEManager.disconnectDevice();
                }
            }, 1000);
            // Any earlier watchdog post is removed first, so back-to-back readings leave only one
            // watchdog running.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    waitDisconnectHandler.removeCallbacks(rnbWaitDisconnect);
                    waitDisconnectHandler = new Handler();
                    waitDisconnectHandler.postDelayed(rnbWaitDisconnect, 2000);
                }
            });
        }

        // Shows glucose and cholesterol in rows one and two, then runs the same one-second
        // disconnect and two-second watchdog sequence.
        @Override
        public void onReceiveBloodGlucoseMeasurementData(final BluetoothDevice device, final BloodGlucoseData data) {
            Log.i(TAG, "onReceiveBloodGlucoseMeasurementData Glu=" + data.getGlu());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvDate.setText(GetDateTimeUtil.getDateTime());
                    tvDeviceName.setText(device.getName());
                    tvMacAddress.setText(device.getAddress());
                    tvValue1.setText(data.getGlu() + "");
                    tvValue2.setText(data.getChol() + "");

                    tvValue1Title.setText("GLU:");
                    tvValue2Title.setText("CHOL:");
                }
            });
            // disconnect
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBLEManager.disconnectDevice();
                }
            }, 1000);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    waitDisconnectHandler.removeCallbacks(rnbWaitDisconnect);
                    waitDisconnectHandler = new Handler();
                    waitDisconnectHandler.postDelayed(rnbWaitDisconnect, 2000);
                }
            });
        }

        // Fills all nine rows with body-composition values, then runs the one-second disconnect
        // and the watchdog.
        @Override
        public void onReceiveWeightScaleMeasurementData(final BluetoothDevice device, final WeightScaleData data) {
            Log.i(TAG, "onReceiveWeightScaleMeasurementData" +
                    " Weight=" + data.getWeight() +
                    " PBF=" + data.getPbf() +
                    " BMI=" + data.getBmi() +
                    " Muscle=" + data.getMuscle() +
                    " Bone=" + data.getBone() +
                    " Bodywater=" + data.getBodywater() +
                    " Basalmetabolism=" + data.getBasalmetabolism() +
                    " VisceralFatLevel=" + data.getVisceralFatLevel() +
                    " Impedance=" + data.getImpedance()
            );
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvDate.setText(GetDateTimeUtil.getDateTime());
                    tvDeviceName.setText(device.getName());
                    tvMacAddress.setText(device.getAddress());

                    // "%3.1f" rounds to one decimal, so 72.456 shows as "72.5Kg". The width 3 is
                    // only a minimum, so larger values are not cut.
                    tvValue1.setText(String.format("%3.1f", data.getWeight()) + "Kg");
                    tvValue2.setText(String.format("%3.1f", data.getPbf()) + "%");
                    tvValue3.setText(String.format("%3.1f", data.getBmi()));
                    tvValue4.setText(String.format("%3.1f", data.getMuscle()) + "Kg");
                    tvValue5.setText(String.format("%3.1f", data.getBone()) + "Kg");
                    tvValue6.setText(String.format("%3.1f", data.getBodywater()) + "%");
                    tvValue7.setText(String.format("%4.1f", data.getBasalmetabolism()) + "KCal");
                    tvValue8.setText(String.format("%3.1f", data.getVisceralFatLevel()));
                    // Impedance uses four-width, one-decimal formatting followed by the Greek
                    // capital omega character.
                    tvValue9.setText(String.format("%4.1f", data.getImpedance()) + "\u03a9");

                    tvValue1Title.setText("Weight:");
                    tvValue2Title.setText("PBF:");
                    tvValue3Title.setText("BMI:");
                    tvValue4Title.setText("Muscle:");
                    tvValue5Title.setText("Bone:");
                    tvValue6Title.setText("Bodywater:");
                    tvValue7Title.setText("Basalmetabolism:");
                    tvValue8Title.setText("VisceralFatLevel:");
                    tvValue9Title.setText("Impedance:");
                }
            });

            // disconnect
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mBLEManager != null) {
                        mBLEManager.disconnectDevice();
                    }
                }
            }, 1000);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    waitDisconnectHandler.removeCallbacks(rnbWaitDisconnect);
                    waitDisconnectHandler = new Handler();
                    waitDisconnectHandler.postDelayed(rnbWaitDisconnect, 2000);
                }
            });
        }

        // Shows temperature in Celsius, measurement location and count in rows one to three, then
        // runs the disconnect and watchdog sequence.
        @Override
        public void onReceiveTemperatureMeasurementData(final BluetoothDevice device, final TemperatureData data) {
            Log.i(TAG, "onReceiveTemperatureMeasurementData" +
                    " Temperature=" + data.getTemperature() +
                    " Location=" + data.getLocation() +
                    " Count=" + data.getCount()
            );
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvDate.setText(GetDateTimeUtil.getDateTime());
                    tvDeviceName.setText(device.getName());
                    tvMacAddress.setText(device.getAddress());
                    // "%2.1f" shows 36.55 as "36.6" before the degree sign.
                    tvValue1.setText(String.format("%2.1f", data.getTemperature()) + "\u00b0C");
                    tvValue2.setText(data.getLocation() + "");
                    tvValue3.setText(data.getCount() + "");

                    tvValue1Title.setText("Temperature:");
                    tvValue2Title.setText("Location:");
                    tvValue3Title.setText("Count:");
                }
            });

            // disconnect
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBLEManager.disconnectDevice();
                }
            }, 1000);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    waitDisconnectHandler.removeCallbacks(rnbWaitDisconnect);
                    waitDisconnectHandler = new Handler();
                    waitDisconnectHandler.postDelayed(rnbWaitDisconnect, 2000);
                }
            });
        }

        // Each manager message is appended with a time stamp on the UI thread, so strLog is only
        // changed there.
        @Override
        public void onReceiveLogMessage(final String log) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    strLog = strLog + "\n" + GetDateTimeUtil.getTime() + " " + log;
                    tvBleLog.setText(strLog);
                }
            });
        }

        // Unpacks one ECG packet into signed samples and feeds each to the algorithm through
        // startEcgfillDataStream. The first packet after blnEcgDraw is cleared also builds an
        // empty plot. Each decoding branch reads data[2] to data[19], so a packet needs at least
        // 20 bytes.
        @Override
        public void onReceiveEcgMeasurementData(final BluetoothDevice device, int batteryValue, byte[] data) {
            //Add ECG Plot
            if (!blnEcgDraw) {
                // Set before the UI post so later packets, arriving before the plot exists, do not
                // queue a second plot setup.
                blnEcgDraw = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnResetEcg.setVisibility(View.VISIBLE);
                        plot.setVisibility(View.VISIBLE);
                        clearAllSeries();
                        ecgSeries = createSeries("ECG");
                        removeAllSeriesFromPlot();
                        // Y axis fixed from -8000 to 10000 with a 2000-sample window;
                        // AddValueToPlot clears the series each time it fills that window.
                        setupPlotWithXRange(-8000, 10000, 2000, "ECG");
                        addSeries(plot, ecgSeries, R.color.blue);
                        plot.redraw();
                    }
                });
            }

            if (data != null) {
                // Packets whose first byte lacks the 0x80 bit are ignored entirely.
                intEcgHead = data[0] & 0xFF;
                if ((intEcgHead & 0x80) > 0) {
                    // At 256 Hz, the 18 bytes are placed at odd indices 1 to 35 and each even
                    // index is the average of its neighbours. This turns 18 readings into 36
                    // samples streamed in order.
                    if (ecgSampleRate == EcgSampleRate.ECG_256Hz_8bits) {
                        short[] shtData;
                        for (int j = 0; j < 36; j++) {
                            if (j < 18) {
                                // Each 8-bit reading becomes the high byte of a 16-bit value. Byte
                                // 0x7F gives 32512, and byte 0x80 gives 32768, which dataTransform
                                // turns into -32768.
                                intEcgRawArray[j * 2 + 1] = dataTransform((data[j + 2] & 0xFF) * 256);
                                if (j == 17) {
                                    // The last sample is saved for the next packet. At j == 0 this
                                    // variable still holds the previous packet's value, because j
                                    // == 17 comes later in the loop.
                                    intEcgPreRaw = intEcgRawArray[35];
                                }
                            }

                            if (j == 0) {
                                // Index 0 bridges packets: with a previous sample of 100 and index
                                // 1 at 300, index 0 becomes 200. Integer division truncates toward
                                // zero.
                                intEcgRawArray[0] = (intEcgPreRaw + intEcgRawArray[1]) / 2;
                            } else if (j % 2 == 0) {
                                intEcgRawArray[j] = (intEcgRawArray[j - 1] + intEcgRawArray[j + 1]) / 2;
                            }
                            // Short.parseShort of the decimal string converts the int to a short.
                            // All values here stay within -32768 to 32767, because dataTransform
                            // and averaging of two such values keep them in range.
                            shtData = new short[]{Short.parseShort(Integer.toString(intEcgRawArray[j]))};
                            startEcgfillDataStream(shtData);
                        }
                    } else if (ecgSampleRate == EcgSampleRate.ECG_256Hz_16bits) {
                        short[] shtData;
                        for (int j = 0; j < 18; j++) {
                            if (j < 9) {
                                // Big-endian pairs: bytes 0x12 and 0x34 give 4660, and bytes 0xFF
                                // and 0xFE give 65534, which becomes -2. Nine pairs land at odd
                                // indices 1 to 17, and averaging fills the even ones for 18
                                // samples.
                                intEcgRawArray[j * 2 + 1] = dataTransform((data[j * 2 + 2] & 0xFF) * 256 + (data[j * 2 + 3] & 0xFF));
                                if (j == 8) {
                                    intEcgPreRaw = intEcgRawArray[17];
                                }
                            }

                            if (j == 0) {
                                intEcgRawArray[0] = (intEcgPreRaw + intEcgRawArray[1]) / 2;
                            } else if (j % 2 == 0) {
                                intEcgRawArray[j] = (intEcgRawArray[j - 1] + intEcgRawArray[j + 1]) / 2;
                            }
                            shtData = new short[]{Short.parseShort(Integer.toString(intEcgRawArray[j]))};
                            startEcgfillDataStream(shtData);
                        }
                    } else if (ecgSampleRate == EcgSampleRate.ECG_512Hz_8bits) {
                        for (int j = 0; j < 18; j++) {
                            // At 512 Hz no interpolation is done; the 18 readings go straight to
                            // the stream.
                            intEcgRawArray[j] = dataTransform((data[j + 2] & 0xFF) * 256);
                            short[] shtData = new short[]{Short.parseShort(Integer.toString(intEcgRawArray[j]))};
                            startEcgfillDataStream(shtData);
                        }
                    } else if (ecgSampleRate == EcgSampleRate.ECG_512Hz_16bits) {
                        for (int j = 0; j < 9; j++) {
                            // Nine big-endian 16-bit readings are streamed directly, one per call.
                            intEcgRawArray[j] = dataTransform((data[j * 2 + 2] & 0xFF) * 256 + (data[j * 2 + 3] & 0xFF));
                            short[] shtData = new short[]{Short.parseShort(Integer.toString(intEcgRawArray[j]))};
                            startEcgfillDataStream(shtData);
                        }
                    }
                }
            }
        }
    };

    /**
     * Stops scanning, disconnects, closes and uninitialises the manager, then flushes the log to
     * Flurry and ends the session.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        if (mBLEManager != null) {
            if (Build.VERSION.SDK_INT < 21) {
                mBLEManager.scanLeDevice(false, intRssiValue);
            } else {
                mBLEManager.scanLeDevice21(false, intRssiValue);
            }
            mBLEManager.disconnectDevice();
            mBLEManager.close();
            mBLEManager.uninitial();
        }

        flurryEnd();
    }

    /**
     * Sends strLog to Flurry in 2500-character events of ten 250-character parameters, as
     * rnbReScan does, then ends the session. An empty log still sends one event with an empty
     * Log1.
     */
    private void flurryEnd() {
        Map<String, String> params = new HashMap<String, String>();
        for (int j = 0; j <= strLog.length(); j += 2500) {
            params.clear();
            for (int k = 0; k < 10; k++) {
                if (strLog.length() <= (k + 1) * 250 + j) {
                    params.put(("Log" + String.valueOf(k + 1)), strLog.substring(k * 250 + j, strLog.length()));
                    break;
                } else {
                    params.put(("Log" + String.valueOf(k + 1)), strLog.substring(k * 250 + j, (k + 1) * 250 + j));
                }
            }
            FlurryAgent.logEvent("onBleClick End", params, true);
        }
        FlurryAgent.onEndSession(this);
    }

    /**
     * Only the enable-Bluetooth request is handled. On RESULT_OK the scan is retried after 500 ms;
     * a refusal leaves the app as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "get requestCode = " + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startBleScan();
                        }
                    }, 500);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the display on and shows the activity over the lock screen while a scan or connection
     * is active; releaseScreenOn removes the same flags.
     */
    private void setScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    private void releaseScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    /**
     * Writes the log view's text to a new file under PATH. It does nothing if external storage is
     * not mounted. Any write error is only logged.
     */
    private void saveLogToSD() {
        String log = tvBleLog.getText().toString();
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); //判断sd卡是否存在
        if (!sdCardExist) {
            Log.i(TAG, "sdcard unmounted,skip dump exception");
            return;
        }

        File dir = new File(PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        long current = System.currentTimeMillis();
        // Second-resolution time stamp, so two saves within the same second target the same file
        // name.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = formatter.format(new Date(current));
        File file = new File(PATH + FILE_NAME + "_" + time + FILE_NAME_SUFFIX);

        try {
            // FileWriter truncates an existing file of that name before the log is written.
            PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
            pw.println(log);
            pw.close();
        } catch (Exception e) {
            Log.i(TAG, "dump log failed");
        }
    }

    /* ECG Start */
    private int intRawDataIndex = 0;
    /**
     * Default window width, used only by setupPlot. The ECG path passes its own width of 2000.
     */
    private static final int X_RANGE = 50;
    /**
     * Latest value of each algorithm output. onECGAlgoIndexListener sets them, and onResetClick
     * zeroes them all.
     */
    private int afib = 0;
    private int heartage = 0;
    private int hr = 0;
    private int hrv = 0;
    private int mood = 0;
    private int r2r = 0;
    private int rdetected = 0;
    private int robust = 0;
    private int resp = 0;
    private int stress = 0;
    private int heartbeat = 0;
    private int intEcgHead = 0;
    /**
     * Scratch buffer large enough for the 36 interpolated samples of the 256 Hz 8-bit mode. The
     * other modes use its first 9 or 18 slots.
     */
    private Integer[] intEcgRawArray = new Integer[36];
    /**
     * Passed to the ECG driver in setupBleDevice and used to choose the packet decoder.
     */
    private EcgSampleRate ecgSampleRate = EcgSampleRate.ECG_512Hz_16bits;
    /**
     * Last decoded sample of the previous 256 Hz packet; starts at 0, so the first packet's index
     * 0 is half of its index 1.
     */
    private Integer intEcgPreRaw = 0;
    private XYPlot plot;
    /**
     * Width of the visible window; set by setupPlotWithXRange and read by AddValueToPlot.
     */
    private int mCurrentXRange = X_RANGE;

    private SimpleXYSeries ecgSeries = null;

    private int gcCount = 0;
    /**
     * False means the plot must be rebuilt on the next ECG packet; setupBleDevice and onResetClick
     * clear it.
     */
    private boolean blnEcgDraw = false;

    /**
     * Current algorithm object. It stays null until setupEcg runs with both age and height filled
     * in, and the start and stop calls are skipped while it is null.
     */
    private NskAlgoSdk nskAlgoSdk = null;

    /**
     * Forwards one sample to the algorithm through a counter that cycles 1 to 199 and then 0. At
     * 199, overall quality is queried before the sample. At 0, the value 200 goes on stream type 7
     * before the sample. After a reset the counter first reaches 0 on the 200th call.
     */
    private void startEcgfillDataStream(short[] tempData) {
        intRawDataIndex++;
        if (intRawDataIndex == 200) {
            intRawDataIndex = 0;
        }
        if (intRawDataIndex == 0) {
            short[] pqValue = new short[]{200};
            NskAlgoSdk.NskAlgoDataStream(7, pqValue, 1);
            NskAlgoSdk.NskAlgoDataStream(6, tempData, 1);
        } else if (intRawDataIndex == 199) {
            NskAlgoSdk.NskAlgoQueryOverallQuality(6);
            NskAlgoSdk.NskAlgoDataStream(6, tempData, 1);
        } else {
            NskAlgoSdk.NskAlgoDataStream(6, tempData, 1);
        }
    }

    /**
     * Creates and configures a new algorithm object and registers its listeners, but only when age
     * and height are both non-empty; otherwise nskAlgoSdk keeps its previous value.
     */
    private void setupEcg() {
        String path = getFilesDir().getAbsolutePath();
        if (etAge.getText().toString().length() > 0 && etHeight.getText().toString().length() > 0) {
            intRawDataIndex = 0;
            // The profile uses a birth date derived from the age field, the fixed name "test", the
            // height field, a fixed weight of 60 and female set to the inverse of the male button.
            // The last two arguments are both 30.
            nskAlgoSdk = initialEcgJar(this, path, GetDateTimeUtil.getBD(Integer.valueOf(etAge.getText().toString())), "test", Integer.valueOf(etHeight.getText().toString()), 60, !rbtnMale.isChecked(), 30, 30);
            // Per-sample quality is only logged. Overall quality, requested every 200 samples by
            // startEcgfillDataStream, is shown in row nine.
            nskAlgoSdk.setOnSignalQualityListener(new NskAlgoSdk.OnSignalQualityListener() {
                @Override
                public void onSignalQuality(int level) {
                    NskAlgoSignalQuality fLevel = new NskAlgoSignalQuality(level);
                    Log.i(TAG, "onSignalQuality fLevel=" + fLevel);
                }

                @Override
                public void onOverallSignalQuality(int value) {
                    final int q = value;
                    Log.i(TAG, "onOverallSignalQuality value=" + value);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvValue9Title.setText("OverallSQ:");
                            tvValue9.setText(q + "");
                        }
                    });
                }
            });
            // State changes are decoded to text and appended to strLog on the UI thread, the same
            // way as manager log messages.
            nskAlgoSdk.setOnStateChangeListener(new NskAlgoSdk.OnStateChangeListener() {
                @Override
                public void onStateChange(final int state, final int reason) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NskAlgoState s = new NskAlgoState(state);
                            String stateStr = s.toString();
                            NskAlgoState r = new NskAlgoState(reason);
                            String reasonStr = r.toString();
                            Log.i(TAG, "EcgStateChange: state: " + stateStr + ", reason: " + reasonStr);
                            strLog = strLog + "\n" + GetDateTimeUtil.getTime() + " " + "EcgStateChange: state: " + stateStr + ", reason: " + reasonStr;
                            tvBleLog.setText(strLog);
                        }
                    });
                }
            });

            // Each result type updates its field and, for most types, a labelled row. Types 7, 8
            // and 12 only store the value, and type 13 is only logged.
            nskAlgoSdk.setOnECGAlgoIndexListener(new NskAlgoSdk.OnECGAlgoIndexListener() {
                @Override
                public void onECGAlgoIndex(int type, final int value) {
                    // type 9 carries the waveform sample that is plotted
                    if (type == 9) {
                        boolean bAddToPlot = true;
                        // The plot background paint is set to black on every waveform sample,
                        // before the value is posted to the UI thread.
                        Paint paint = plot.getBackgroundPaint();
                        paint.setColor(Color.rgb(0, 0, 0));

                        if (bAddToPlot) {
                            String s = "[" + value + "]";
                            final float fValue = value;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AddValueToPlot(ecgSeries, fValue);
                                }
                            });
                        }
                    } else if (type == 7) {
                        afib = value;
                    } else if (type == 6) {
                        heartage = value;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvValue6Title.setText("HRAGE:");
                                tvValue6.setText(value + "");
                            }
                        });
                    } else if (type == 1) {
                        hr = value;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvValue1Title.setText("HR:");
                                tvValue1.setText(value + "");
                            }
                        });
                    } else if (type == 5) {
                        hrv = value;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvValue2Title.setText("HRV:");
                                tvValue2.setText(value + "");
                            }
                        });
                    } else if (type == 3) {
                        mood = value;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvValue7Title.setText("MOOD:");
                                tvValue7.setText(value + "");
                            }
                        });
                    } else if (type == 4) {
                        r2r = value;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvValue3Title.setText("R2R:");
                                tvValue3.setText(value + "");
                            }
                        });
                    } else if (type == 8) {
                        rdetected = value;
                    } else if (type == 2) {
                        robust = value;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvValue5Title.setText("ROBUST:");
                                tvValue5.setText(value + "");
                            }
                        });
                    } else if (type == 12) {
                        resp = value;
                    } else if (type == 10) {
                        stress = value;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvValue8Title.setText("STRESS:");
                                tvValue8.setText(value + "");
                            }
                        });
                    } else if (type == 11) {
                        heartbeat = value;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvValue4Title.setText("HRBeat:");
                                tvValue4.setText(value + "");
                            }
                        });
                    } else if (type == 13) {
                        Log.i(TAG, "NSK_ALGO_ECG_VALUE_TYPE_BASELINE_UPDATED");
                    }
                }
            });
        }
    }

    /**
     * Releases the library state set up by initialEcgJar; callers stop the algorithm first.
     */
    private void unInitialEcgJar(NskAlgoSdk nskAlgoSdk) {
        if (nskAlgoSdk != null) {
            nskAlgoSdk.NskAlgoUninit();
        }
    }

    /**
     * Initialises the library with a fixed algorithm mask and sample rate, deletes every stored
     * profile, and creates a single one from the arguments. It then sets the algorithm parameters,
     * activates the first profile and restores a saved baseline if preferences hold one. It
     * returns the object even when a step only logs failure.
     */
    private NskAlgoSdk initialEcgJar(Context context, String strPath, String dateOfBirth, String userName, int height, int weight, boolean female, int range, int para) {
        NskAlgoSdk nskAlgoSdk = new NskAlgoSdk();
        String jniPath = strPath;
        String license =
                "YOUR_NEUROSKY_LICENSE_KEY";

        // Set Algos
        Log.i(TAG, "Set Algos");
        int currentSelectedAlgo = 0;
        // bit mask of the ECG algorithms to enable
        currentSelectedAlgo |= 0x100000 | 0x200000 | 0x80000 | 0x10000 | 0x40000 | 0x400000 | 0x20000;

        if (currentSelectedAlgo != 0) {
            // Initialize SDK
            if (NskAlgoSdk.NskAlgoInit(currentSelectedAlgo, jniPath, license) == 0) {
                Log.i(TAG, "Success to initialize the SDK");
            } else {
                Log.i(TAG, "Failed to initialize the SDK");
            }

            if (nskAlgoSdk.setBaudRate(6, 3)) {
                Log.i(TAG, "Success to set the sampling rate 512");
            } else
                Log.i(TAG, "Failed to set the sampling rate 512");

        } else {
            return nskAlgoSdk;
        }

        // Deleting all stored profiles first means the list read again below should be empty, so
        // exactly one new profile is built on each call.
        NskAlgoProfile[] profiles = NskAlgoSdk.NskAlgoProfiles();
        // Remove the stored profiles
        for (int i = 0; i < profiles.length; i++) {
            NskAlgoSdk.NskAlgoProfileDelete(profiles[i].userId);
        }

        profiles = NskAlgoSdk.NskAlgoProfiles();
        if (profiles.length == 0) {
            // Setup a profile
            String dobStr = dateOfBirth;
            try {
                // The birth date string must match yyyy-MM-dd. A ParseException skips profile
                // creation, configuration and activation, and is only printed.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                Date dob = df.parse(dobStr);

                NskAlgoProfile profile = new NskAlgoProfile();
                profile.name = userName;        // user name
                profile.height = height;             // cm
                profile.weight = weight;            //kg
                profile.gender = female;     // true=female, false=male
                profile.dob = dob;

                if (!NskAlgoSdk.NskAlgoProfileUpdate(profile)) {
                    Log.i(TAG, "Failed to setup the profile");
                } else {
                    Log.i(TAG, "Success to setup the profile");
                }

                profiles = NskAlgoSdk.NskAlgoProfiles();
                assert (NskAlgoSdk.NskAlgoSetECGConfigAfib(3.5f));
                assert (NskAlgoSdk.NskAlgoSetECGConfigStress(range, para));
                assert (NskAlgoSdk.NskAlgoSetECGConfigHeartage(range));
                assert (NskAlgoSdk.NskAlgoSetECGConfigHRV(range));
                assert (NskAlgoSdk.NskAlgoSetECGConfigHRVTD(30, 30));
                assert (NskAlgoSdk.NskAlgoSetECGConfigHRVFD(30, 30));

                // Active the profile
                if (profiles.length > 0) {
                    // The first profile in the list is activated, and its id is kept for the
                    // baseline call.
                    activeProfile = profiles[0].userId;
                    NskAlgoSdk.NskAlgoProfileActive(activeProfile);

                    // Restore the baseline of the profile
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                    // The baseline is read from the preference key formed by the user name plus
                    // "_baseline", which is "test_baseline" for setupEcg's argument.
                    String stringArray = settings.getString(userName + "_baseline", "");
                    if (stringArray.isEmpty() || stringArray == null || stringArray.equals("null")) {
                        Log.i(TAG, "baseline is empty");
                    } else {
                        Log.i(TAG, "SharedPreferences baseline=" + stringArray);
                        // Expects a bracketed, comma-and-space list, for example "[12, -5, 0]".
                        // The first and last characters are dropped and the rest is split into
                        // items. Each item must parse as a byte from -128 to 127; otherwise
                        // Byte.parseByte throws NumberFormatException, which the ParseException
                        // handler does not catch.
                        String[] items = stringArray.substring(1, stringArray.length() - 1).split(", ");
                        byte[] results = new byte[items.length];

                        // Try to parse the items in the string array
                        for (int i = 0; i < items.length; i++)
                            results[i] = Byte.parseByte(items[i]);

                        if (!NskAlgoSdk.NskAlgoProfileSetBaseline(activeProfile, 65536, results)) {
                            Log.i(TAG, "Failed in setting the profile baseline");
                        } else {
                            Log.i(TAG, "Success in setting the profile baseline");
                        }
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return nskAlgoSdk;
    }

    /**
     * Id of the profile activated by the latest initialEcgJar; -1 until then.
     */
    private int activeProfile = -1;

    /**
     * Detaches the current series from the plot but keeps the reference, so it can be added back.
     */
    private void removeAllSeriesFromPlot() {
        if (ecgSeries != null) {
            plot.removeSeries(ecgSeries);
        }
    }

    /**
     * Detaches and drops the series and hides the plot. The caller then creates a fresh series and
     * makes the plot visible again.
     */
    private void clearAllSeries() {
        if (ecgSeries != null) {
            plot.removeSeries(ecgSeries);
            ecgSeries = null;
        }
        plot.setVisibility(View.GONE);
    }

    /**
     * Fixes the domain to 0..xRange and the range to the given bounds. The range uses a step of
     * span + 1 when the span is below 10, and 11 otherwise; for -8000..10000 the span is 18000, so
     * the step is 11. The method also removes the legend and returns the same plot.
     */
    private XYPlot setupPlotWithXRange(Number rangeMin, Number rangeMax, Number xRange, String title) {
        mCurrentXRange = xRange.intValue();
        plot.setDomainLeftMax(0);
        plot.setDomainRightMin(xRange);
        plot.setDomainRightMax(xRange);

        if ((rangeMax.intValue() - rangeMin.intValue()) < 10) {
            plot.setRangeStepValue((rangeMax.intValue() - rangeMin.intValue() + 1));
        } else {
            plot.setRangeStepValue(11);
        }

        plot.setRangeBoundaries(rangeMin.intValue(), rangeMax.intValue(), BoundaryMode.FIXED);
        plot.getGraphWidget().getGridBackgroundPaint().setColor(Color.WHITE);
        plot.setTicksPerDomainLabel(10);
        plot.getGraphWidget().setDomainLabelOrientation(-45);
        plot.setPlotPadding(0, 0, 0, 0);
        plot.setTitle("");
        plot.setVisibility(View.VISIBLE);
        plot.getLayoutManager().remove(plot.getLegendWidget());
        return plot;
    }

    /**
     * Convenience wrapper using the default X_RANGE window of 50.
     */
    private XYPlot setupPlot(Number rangeMin, Number rangeMax, String title) {
        return setupPlotWithXRange(rangeMin, rangeMax, X_RANGE, title);
    }

    /**
     * The series starts empty and uses implicit x values, so each added y value takes the next
     * index.
     */
    private SimpleXYSeries createSeries(String title) {
        SimpleXYSeries series = new SimpleXYSeries(null, SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, title);
        series.useImplicitXVals();
        return series;
    }

    /**
     * Styles the series from a colour resource, with no point labels or vertex dots, then attaches
     * it to the plot.
     */
    private SimpleXYSeries addSeries(XYPlot plot, SimpleXYSeries series, int formatterId) {
        LineAndPointFormatter seriesFormat = new LineAndPointFormatter();
        seriesFormat.setPointLabelFormatter(null);
        seriesFormat.configure(getApplicationContext(), formatterId);
        seriesFormat.setVertexPaint(null);
        series.useImplicitXVals();
        plot.addSeries(series, seriesFormat);
        return series;
    }

    /**
     * Once the series holds mCurrentXRange points, all of them are removed before the new one is
     * added. With a window of 2000, the 2001st sample starts a new sweep from the left instead of
     * scrolling.
     */
    private void AddValueToPlot(SimpleXYSeries xySeries, float data) {
        if (xySeries.size() >= mCurrentXRange) {
            for (int i = 0; i < mCurrentXRange; i++)
                xySeries.removeFirst();
        }
        xySeries.addLast(null, data);
        plot.redraw();
        gcCount++;
        if (gcCount >= 20) {
            gcCount = 0;
        }
    }

    /**
     * Turns an unsigned 16-bit value into its signed two's-complement form: 40000 becomes -25536,
     * while 32767 and below pass through unchanged.
     */
    private int dataTransform(int value) {
        if (value >= 32768) {
            value = value - 65536;
        }
        return value;
    }
    /* ECG End */
}
