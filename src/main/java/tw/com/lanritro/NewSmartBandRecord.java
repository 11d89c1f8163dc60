/*
 * Binds one smart band to the logged-in user, pulls its step, sleep and heart-rate data over
 * Bluetooth into temporary tables, and pushes them to the server in batches. Bands with A883 or
 * A856 firmware sync through a background service that reports back by broadcast; other bands are
 * linked by hand through btLink, watched by one-second tick runnables. uploadData is the hub: it
 * moves temp rows into record tables and starts the next pending upload service, whose receiver
 * calls it again until nothing is left. device_out, the DEVICE_LIST table and the "_temp"
 * preference keys are the shared state.
 */
package tw.com.lanritro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrovia.ble.DeviceConnectState;
import com.calrovia.ble.GattServiceType;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.PacketProfile;
import com.calrovia.ble.ReceiveDataCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerHeartRateData;
import com.calrovia.ble.bean.PedometerInfo;
import com.calrovia.ble.bean.PedometerSleepData;
import com.calrovia.bleA2.LsBleManagerA2;
import com.calrovia.bleA2.PairCallbackA2;
import com.calrovia.bleA2.ReceiveDataCallbackA2;
import com.calrovia.bleA2.SearchCallbackA2;
import com.calrovia.bleA2.bean.HourSystem;
import com.calrovia.bleA2.bean.LengthUnit;
import com.calrovia.bleA2.bean.PedometerData;
import com.calrovia.bleA2.bean.PedometerUserInfo;
import com.calrovia.bleA2.commom.BroadcastType;
import com.calrovia.bleA2.commom.DeviceType;
import com.calrovia.bleA2.protocol.OnProtocolHandleListener;
import com.calrovia.lssleepanalyze_ndk.LSSleepAnalyze;
import com.calrovia.lssleepanalyze_ndk.LSSleepAnalyzeResult;
import com.calrovia.lssleepanalyze_ndk.LSSleepAnalyzeVersion;
import com.calrovia.lssleepanalyze_ndk.LSSleepStatusData;
import com.circleprogress.DonutProgress;
import com.google.android.zbar.CameraTestActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.A5SleepRecord;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.FileProvider;
import com.zendarel.entity.HeartRateRecord;
import com.zendarel.entity.SleepRecord;
import com.zendarel.entity.SportConfig;
import com.zendarel.entity.SportRecord;
import com.zendarel.entity.UserInfo;
import com.zendarel.service.AddHRMSmartWristbandService;
import com.zendarel.service.AddOriginalSleepRecordsService;
import com.zendarel.service.AddUserKeyByUserService;
import com.zendarel.service.BleStartDataReceiveService;
import com.zendarel.service.DeleteHRMSmartWristbandService;
import com.zendarel.service.DeleteOriginalSleepRecordsService;
import com.zendarel.service.DeleteUserKeyByUserService;
import com.zendarel.service.DownLoadSportConfigService;
import com.zendarel.service.GetHRMSmartWristbandService;
import com.zendarel.service.GetOriginalSleepRecordsService;
import com.zendarel.service.HeartRateRecordUploadService;
import com.zendarel.service.SleepRecordUploadService;
import com.zendarel.service.SportRecordJsonUploadService;
import com.zendarel.service.UpdateHRMSmartWristbandService;
import com.zendarel.utility.GetDateTimeUtil;
import com.zendarel.utility.MainActivity;
import com.zendarel.utility.MyViewPagerAdapter;
import com.zendarel.utility.TabSwitcher;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.draveria.R;

/**
 * Activity that manages a smart band's Bluetooth pairing, data sync and the
 * sport, sleep and heart rate views.
 * <p>
 * Activity for binding a smart band, syncing its step, sleep and heart-rate data over BLE, and
 * uploading it. It talks to the band through both the A2 manager and mLsBleManager. Status is
 * shown with progress dialogs driven by three one-second tick runnables.
 * <p>
 * Activity for binding and syncing a smart band over BLE. It also registers the broadcast
 * receivers that the upload, sleep and wristband services report back through.
 */
@SuppressLint("NewApi")
public class NewSmartBandRecord extends MainActivity implements
		ViewPager.OnPageChangeListener {
	private String TAG = NewSmartBandRecord.class.getSimpleName();

	/**
	 * Shared Intent reused by the bottom-tab navigation methods and by the QR scan launch. Each
	 * caller only changes the target class, so extras put on it by an earlier call, such as the
	 * NewOrEdit bundle, stay attached to later launches.
	 */
	private Intent intent = new Intent();;
	private Bundle bData = new Bundle();

	private Cursor cursor;
	/**
	 * Index of the pager page now shown: 0 sport, 1 sleep, 2 heart rate. onPageSelected compares
	 * against it to decide whether to redraw, and setView, goToShare and goToChartActivity choose
	 * their branch from it.
	 */
	private int new_point = 0;

	/**
	 * Request codes for startActivityForResult. onActivityResult tests the literal values 0, 1 and
	 * 2, so these constants must keep exactly these numbers or the two sides stop matching.
	 */
	private final static int REQUEST_ENABLE_BT = 0;
	private final static int CAMERA_SCAN_REQUEST = 1;
	private final static int REQUEST_LOCATION_SOURCE = 2;
	/**
	 * Page indexes of the view pager; they are the same values that new_point takes and that the
	 * tab switcher passes as positions.
	 */
	private final static int SPORT_VIEW = 0;
	private final static int SLEEP_VIEW = 1;
	private final static int HEART_RATE_VIEW = 2;
	/**
	 * Screen wake lock acquired by btLink through powerHandler while a manual link runs;
	 * releaseWakeLock drops it from cancelBTLink and onDestroy and nulls the field so a second
	 * release is skipped.
	 */
	private PowerManager.WakeLock wakeLock;
	/**
	 * Modal "processing" dialog for server calls and uploads. Every receiver, setView and onStop
	 * cancel it, and it is replaced rather than stacked by checking isShowing before creating a
	 * new one.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Result dialog shown by Back(String); a previous one is dismissed and nulled before the next
	 * is created, so at most one is on screen.
	 */
	private AlertDialog alertDialog;
	/**
	 * Kept across calls so needGps can tell whether its location prompt is already showing and
	 * avoid opening a second one.
	 */
	private AlertDialog gpsAlertDialog;

	// Bluetooth setup
	/**
	 * pair progress dialog
	 */
	private ProgressDialog BTprogressDialog;

	/**
	 * Sync button whose background and flicker show the link state. It is hidden and made
	 * unclickable for A883 and A856 bands, which sync through the background service instead of a
	 * manual link.
	 */
	ImageButton btnBTlink;
	Button btnBTdel;
	private TextView Display_bt_device;

	Button setBtn;
	/**
	 * Logged-in user loaded in onCreate. Nearly every database query, upload and setXView call
	 * keys on its user name, so it must be non-null before any of them run.
	 */
	public UserInfo userinfo;
	/**
	 * views
	 */
	private ViewPager mViewPager;
	/**
	 * Sport and sleep pages, inflated once in findViewInit and reused each time the pager adapter
	 * is rebuilt.
	 */
	View viewSport, viewSleep;
	/**
	 * Heart-rate page; it is inflated in findViewInit but only added to the pager by
	 * haveHeartRateView, so on bands without heart rate it never appears.
	 */
	private View viewHeartRate;

	/**
	 * Tab buttons; the selected one gets the tab background and black text, the others lose their
	 * background and use the muted colour.
	 */
	Button btnSport, btnSleep, btnHeartRate;

	// heart rate
	private TextView heartRateTv;
	private TextView averageHeartRateTv;
	private TextView minimumHeartRateTv;
	private TextView maxmumHeartRateTv;
	private TextView heartRateTimeTv;

	// sleep
	private DonutProgress sleepTargetProgress;
	private TextView sleepTotalTimeTv;
	private TextView deepSleepTv;
	private TextView lightSleepTv;
	private TextView awakeSleepTv;
	private TextView sleepTimeTv;
	private TextView wakeUpTimeTv;
	private TextView sleepDateTv;

	/**
	 * Status line under the band button showing connected, searching or a synchronizing count;
	 * cleared whenever a link ends.
	 */
	private TextView bleStatusTv;

	// sport
	private DonutProgress sportTargetProgress;
	private TextView sportReachingRateTv;
	private TextView sportTodayStepsTv;
	private TextView sportTargetTv;
	private TextView sportDistanceTv;
	private TextView sportCalorieTv;
	private TextView sportExerciseTimeTv;

	/**
	 * Holds the boolean returned by the last searchLsDevice call; cancelBTLink and the unbind
	 * dialog reset it to false.
	 */
	private boolean isScanning;

	/**
	 * These five fields record the last device reported by the A2 search callback and are used for
	 * logging and for the pairing prompt text.
	 */
	private String mDeviceName;
	private String mDeviceAddress;
	private String mDeviceModelnum;
	private String mDeviceType;
	private String mDeviceBroadcastID;
	/**
	 * BroadcastType，广播类型
	 */
	private BroadcastType mBroadcastType;

	/**
	 * Sleep rows read from the sleep temp table by uploadData; parserSleepData sorts them by date,
	 * walks them once and clears the list.
	 */
	private List<Pedometer_Object> PedometerDataArray;
	private Pedometer_Object PedometerData;
	/**
	 * measurement_data_cnt counts received measurement records; measurementDataWaitCount counts
	 * waits for further data before the sync is treated as finished.
	 * <p>measurementDataWaitCount:
	 * Seconds waited without new data. It is reset to 0 on each packet, on connect, and when
	 * switching protocol.
	 * <p>measurement_data_cnt:
	 * Packets received in this sync. It is set to 1 on connect, and 0 means nothing has arrived
	 * yet.
	 */
	private int measurement_data_cnt, measurementDataWaitCount;

	/**
	 * DeviceType,扫描的设备类型
	 * Device types passed to the scan, which limit which devices the search reports.
	 */
	private List<DeviceType> mScanDeviceType;
	/**
	 * Idle limits in seconds for countRunnable; it writes the same values 15 and 8 as literals in
	 * its timeout test, so both places must change together.
	 */
	private static final int PEDO_SCAN_TIMEOUT = 15; //device scanning timeout
	private static final int PEDO_SYNC_TIMEOUT = 8; //device sync timeout

	/**data sync**/
	public static final String DownLoadSportConfigService = "draveria_DOWN_LOAD_SPORT_CONFIG_SERVICE";
	/**
	 * Preference key for the downloaded sport target; onCreate and onDownLoadSportConfigService
	 * spell the same key as a literal.
	 */
	public static final String PREF_SPORT_TARGET = "sport_target_downloaded";// sport step downloaded marker
	/**
	 * Action strings of the result broadcasts; onCreate builds its IntentFilters from identical
	 * literals, so a rename must change both places.
	 */
	public static final String UploadJsonSleepRecordService = "draveria_UPLOAD_JSON_SLEEP_RECORD_SERVICE";
	public static final String UploadJsonSportRecordService = "draveria_UPLOAD_JSON_SPORT_RECORD_SERVICE";

	public static final String PREF_USER_LEARNED = "Smartband_manual_user_learned";// mark user manual learned
	public static final String AddUserKeyByUser_Service = "draveria_ADD_USERKEY_BY_USER_SERVICE";
	public static final String DeleteUserKeyByUser_Service = "draveria_DELETE_USERKEY_BY_USER_SERVICE";

	private Handler mAnalyzeHandler;
	public static final String GetOriginalSleepRecordsService = "draveria_GET_ORIGINAL_SLEEP_RECORDS_SERVICE";
	public static final String AddOriginalSleepRecordsService = "draveria_ADD_ORIGINAL_SLEEP_RECORDS_SERVICE";
	public static final String DeleteOriginalSleepRecordsService = "draveria_DELETE_ORIGINAL_SLEEP_RECORDS_SERVICE";
	public static final String PREF_SLEEP_END = "PREF_SLEEP_END";// store sleep end time in SP
	public static final String PREF_SLEEP_START = "PREF_SLEEP_START";// store sleep start time in SP

	public static final String UploadJsonHeartRateRecordService = "draveria_UPLOAD_JSON_HEART_RATE_RECORD_SERVICE";
	public static final String DeleteHRMSmartWristbandService = "draveria_DELETE_HRM_SMART_WRISTBAND_SERVICE";
	public static final String AddHRMSmartWristbandService = "draveria_ADD_HRM_SMART_WRISTBAND_SERVICE";
	public static final String UpdateHRMSmartWristbandService = "draveria_UPDATE_HRM_SMART_WRISTBAND_SERVICE";
	public static final String GetHRMSmartWristbandService = "draveria_GET_HRM_SMART_WRISTBAND_SERVICE";

	/**database variable**/
	public static final String DATABASE_TABLE = "DEVICE_LIST";
	/**
	 * Column names of DEVICE_LIST in bt_device.db. The queries in onCreate and the insert
	 * statements spell the same names literally, so a rename has to be made there as well.
	 */
	public static final String COLUMN1 = "DEVICE_NUM";
	public static final String COLUMN2 = "DEVICE_ID";
	public static final String COLUMN3 = "DEVICE_SN";
	public static final String COLUMN4 = "DEVICE_ADDRESS";
	public static final String COLUMN5 = "DEVICE_TYPE";
	public static final String COLUMN6 = "DEVICE_MODELNUM";
	public static final String COLUMN7 = "DEVICE_NAME";
	public static final String COLUMN8 = "DEVICE_PASSWD";
	public static final String COLUMN9 = "DEVICE_BROADCASTID";
	public static final String COLUMN10 = "DEVICE_SWVER";
	public static final String COLUMN11 = "DEVICE_HWVER";
	public static final String COLUMN12 = "DEVICE_MANUFNAME";
	public static final String COLUMN13 = "DEVICE_FWVER";
	public static final String COLUMN14 = "DEVICE_SYSID";
	public static final String COLUMN15 = "DEVICE_RANDOMNUM";
	public static final String COLUMN16 = "LastUpdated";

	/** UPLOAD or NOT UPLOAD UI**/
	public static final int ALL = 1;
	/**
	 * Upload filter values: 0 not uploaded, 1 all, 2 uploaded, 3 deleted.
	 */
	public static final int UN_UPLOAD = 0;
	public static final int UPLOAD = 2;
	public static final int DELETE = 3;

	/**
	 * Same table definition that onCreate executes as a literal. DEVICE_MODELNUM is declared not
	 * null, which is why every insert binds the text "null" at that position when the model number
	 * is missing.
	 */
	private static final String SCRIPT_CREATE_DATABASE = "CREATE TABLE "
			+ DATABASE_TABLE + " (_id INTEGER PRIMARY KEY, " + COLUMN1
			+ " TEXT, " + COLUMN2 + " TEXT, " + COLUMN3 + " TEXT, " + COLUMN4
			+ " TEXT, " + COLUMN5 + " TEXT, " + COLUMN6 + " BLOB not null, "
			+ COLUMN7 + " TEXT, " + COLUMN8 + " BLOB, " + COLUMN9 + " TEXT, "
			+ COLUMN10 + " TEXT, " + COLUMN11 + " TEXT, " + COLUMN12
			+ " BLOB, " + COLUMN13 + " TEXT, " + COLUMN14 + " TEXT,"
			+ COLUMN15 + " BLOB, " + COLUMN16 + " TEXT)";
	/***************************************藍芽用*************************************/
	private LsBleManagerA2 mLsBleManagerA2;
	/**
	 * Receives each device found by an A2 search and decides whether to prompt for pairing or
	 * search again.
	 */
	private SearchCallbackA2 mSearchCallback;// searching callback
	/**
	 * Receives the outcome of pairingWithDevice and, on success, stores the band through the list
	 * adapter.
	 */
	private PairCallbackA2 mPairCallback;// paireing callback
	/**
	 * Callback for the older band protocol, which uses the com.calrovia.ble callback type rather
	 * than the A2 one.
	 */
	private ReceiveDataCallback mReceiveDataCallback;// A01 receiving data callback
	/**
	 * A2 data callback built in an instance initializer, used when countRunnable switches protocol
	 * and by btLink for non-A5 hardware.
	 */
	private ReceiveDataCallbackA2 mReceiveDataCallbackA2;// A2 receiving data callback

	/**********************************************************
	 * intent status change
	 **********************************************************/
	public static final String BleDeviceConnectStateChange = "draveriaBLE_DEVICE_CONNECT_STATE_CHANGE";

	/**
	 * Broadcast actions sent by the background BLE service; the IntentFilters in onCreate use the
	 * same literal strings.
	 */
	public static final String BlePedoDataReceived = "draveria_BLE_PEDO_DATA_RECEIVED";
	public static final String BleDataReceiving = "draveria_BLE_DATA_RECEIVING";
	public static final String BleStartDataReceiveService= "draveria_BLE_START_DATA_RECEIVE_SERVICE";


	/**
	 * Both colours are final and initialised here, so no constructor may assign them again.
	 */
	public final int fcous_color = 0xFF000000;
	/**
	 * Muted tab text colour; setSportView, setSleepView and setHeartRateView write the same value
	 * as a literal.
	 */
	public final int nonfcous_color = 0xFF93845F;
	/**
	 * Set when the search finds a band in pairing mode; bt_runnable only retries the search while
	 * it is still false.
	 */
	private boolean discover_device = false;
	/**
	 * True while a manual link started by btLink is running. cancelBTLink performs its cleanup and
	 * upload only while this is set, and the pairing callbacks clear it.
	 */
	private boolean bt_on = false;
	/**
	 * Whether a band is bound; set on successful pairing or when a stored or server-side band is
	 * loaded, cleared on unbind.
	 */
	private boolean have_ring_pared = false;
	private boolean LeSupport = true;	//判定設備(手機、平板)是否支援BLE藍芽
	/**
	 * Holds the bound band list. Its count decides whether btLink searches for a new band or syncs
	 * the stored one, and whether onCalldeleteBT shows the bind menu; it is only created when BLE
	 * is supported, so it stays null otherwise.
	 */
	private LeDeviceListAdapter mLeDeviceListAdapter = null;
	/**
	 * Currently bound band, or null after unbind. Most lifecycle and link methods branch on its
	 * firmware and hardware version strings, so those fields should be set whenever it is
	 * non-null.
	 */
	private LsDeviceInfo device_out= new LsDeviceInfo();	//配對到的物件
	private int bt_repeater = 0;		//搜尋重試次數，達到上限時取消藍芽連線
	/**
	 * Handle to bt_device.db; each user opens it, does its work and closes it again rather than
	 * keeping it open.
	 */
	private SQLiteDatabase db = null;
	/**
	 * Timestamp stored in the LastUpdated column when a device record is written.
	 * Overwritten with the current time when pairing succeeds.
	 */
	private String mLastUpdated = "2009-01-01 00:00:00";// upadate record timestamp
	/**
	 * Posts bt_runnable for the search retries at 8, 16, 24 and 32 seconds; removeCallbacks clears
	 * all four at once.
	 */
	private Handler bt_handler = new Handler();
	/**
	 * pair count handler
	 */
	private Handler countHandler = new Handler();
	/**
	 * Drives pairCountRunnable, the one-second counter shown while searching or pairing.
	 */
	private Handler pairCountHandler = new Handler();
	/**
	 * Set by parserSleepData while a sleep segment is open and not yet saved, so the trailing
	 * segment can be written after the loop.
	 */
	private boolean sleepStatus = false;
	private boolean isLearned = false;
	/**
	 * Runs wake lock acquisition posted from btLink on the main looper.
	 */
	private Handler powerHandler = new Handler();
	/**
	 * Target step count cached from the sport config in setSportView; zero means no target and
	 * keeps the reaching rate at 0.
	 */
	private int autoTargetSteps = 0;
	/**
	 * Label of the last kind of packet received by the older callback, shown in the progress
	 * dialog. Empty means nothing labelled yet, which makes countRunnable show the empty-record
	 * text.
	 */
	private String message = "";
	/**
	 * Set by analyzeA5SleepRecord when an analysis starts and cleared by mAnalyzeHandler once the
	 * result arrives, so analyzeSleepThread does not start another while one runs.
	 */
	private boolean inAnalyzeFlag = false;
	/** broadcast sync process **/
	private Handler bleSyncCountHandler = new Handler();
	/**
	 * Shown next to the synchronizing text. It counts both pedometer broadcasts and idle seconds.
	 * Counts sync attempts. It is reset to 0 when a live connection is seen.
	 */
	private int bleSyncCount = 0;// smartband sync counting
	/**
	 * Result of the sport config download started in onCreate. On "0" it records that the target
	 * is downloaded, so later launches skip the download, and redraws; in every case it then
	 * fetches the user's band from the server.
	 */
	BroadcastReceiver onDownLoadSportConfigService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// The "result" extra must be present, since equals is called on it directly.
        	String result = intent.getStringExtra("result");
        	if(result.equals("0")) {
        		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(NewSmartBandRecord.this);
    			sp.edit().putBoolean("sport_target_downloaded", true).apply();
        		setView(false);
    		} else {
				Toast.makeText(NewSmartBandRecord.this, getResources().getString(R.string.cannot_connect_to_internet), 2000).show();
			}
    		getUserDeviceInfo();
        }
	};

  
	/**
	 * Result of a sleep record upload. "0" continues the upload chain, "2" logs the user out
	 * behind a non-cancelable dialog that leads to the login screen, and anything else ends the
	 * chain with a failure dialog.
	 */
	BroadcastReceiver onUploadJsonSleepRecordService = new BroadcastReceiver() { 
        @Override
        public void onReceive(Context ctxt, Intent intent) {
        	String result = intent.getExtras().getString("result").trim();
			if(result.equals("0")) {
				// Marks success so that, when the chain runs out of records, setView(true) can
				// show the upload-finished dialog.
				uploadResult = 0;
				uploadData();
			} else if(result.equals("2")) {
				uploadResult = 2;
				if(progressDialog!=null && progressDialog.isShowing())
        	  		progressDialog.cancel();
				// The user is logged out in the database before the dialog shows; since the dialog
				// cannot be cancelled, its button is the only way on, and it also finishes this
				// activity.
				dbHelper.logoutUser();
				Intent it = new Intent();
				it.putExtra("name", userinfo.getUserName());
				it.setClass(NewSmartBandRecord.this, login.class);
				AlertDialog.Builder builder = new AlertDialog.Builder(NewSmartBandRecord.this);
				View msgView = LayoutInflater.from(NewSmartBandRecord.this).inflate(R.layout.center_text_dialog, null);
				TextView msgTv = (TextView)msgView.findViewById(R.id.tvMessage);
				msgTv.setText(getString(R.string.cert_error));
				builder.setView(msgView);
				builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startActivity(it);
						finish();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.show();
			} else {
				uploadResult = -1;
				if(progressDialog!=null && progressDialog.isShowing())
        	  		progressDialog.cancel();
				Back(getResources().getString(R.string.smart_band_record_upload_failed));
			}
        }
	};

	/**
	 * Outcome of the latest upload step: -1 none or failed, 0 success, 2 certificate error, 6
	 * forced logout. setView shows the success dialog only at 0 and then resets it to -1 so it
	 * appears once per chain.
	 */
	private int uploadResult = -1;
		  
	/**
	 * Result of the sport record upload; handled like the sleep upload except that an empty result
	 * also counts as success.
	 */
	BroadcastReceiver onUploadJsonSportRecordService = new BroadcastReceiver() { 
        @Override
        public void onReceive(Context ctxt, Intent intent) {
        	String result = intent.getExtras().getString("result").trim();
        	Log.d(TAG, "onUploadJsonSportRecordService result="+result);
        	if(result.equals("0") || result.length()==0) {	//空白結果也視為成功
        		uploadResult = 0;
				uploadData();
        	} else if(result.equals("2")) {
				uploadResult = 2;
				if(progressDialog!=null && progressDialog.isShowing())
        	  		progressDialog.cancel();
				dbHelper.logoutUser();
				Intent it = new Intent();
				it.putExtra("name", userinfo.getUserName());
				it.setClass(NewSmartBandRecord.this, login.class);
				AlertDialog.Builder builder = new AlertDialog.Builder(NewSmartBandRecord.this);
				View msgView = LayoutInflater.from(NewSmartBandRecord.this).inflate(R.layout.center_text_dialog, null);
				TextView msgTv = (TextView)msgView.findViewById(R.id.tvMessage);
				msgTv.setText(getString(R.string.cert_error));
				builder.setView(msgView);
				builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startActivity(it);
						finish();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.show();
			} else {
				uploadResult = -1;
				if(progressDialog!=null && progressDialog.isShowing())
        	  		progressDialog.cancel();
				Back(getResources().getString(R.string.smart_band_record_upload_failed));
			}
        }
	};
	/**
	 * Result of registering a newly paired band with the server. Success shows the bound dialog;
	 * any other result deletes the local pedometer row and resets the adapter and flags so the
	 * band counts as unbound again.
	 */
	BroadcastReceiver onAddUserKeyByUserService = new BroadcastReceiver() { 
        @Override
        public void onReceive(Context ctxt, Intent intent) {
        	if(progressDialog!=null && progressDialog.isShowing())
        	  	progressDialog.cancel();
			String result = intent.getExtras().getString("result").trim();
			if(result.equals("0")) {
				Display_bt_device.setText(String.valueOf(getResources().getString(R.string.GSH_smart_band)));
				btnBTdel.setText(R.string.unbind);
				AlertDialog.Builder builder = new AlertDialog.Builder(NewSmartBandRecord.this);
				View msgView = LayoutInflater.from(NewSmartBandRecord.this).inflate(R.layout.smart_band_match_ok_dialog, null);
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
			} else {
				// Undoes the local insert made by LeDeviceListAdapter.addDevice, keeping the phone
				// and the server in agreement after a failed registration.
				deleteDeviceDB();
				Display_bt_device.setText(String.valueOf(getResources().getString(R.string.not_match_smart_band)));
				btnBTdel.setText(R.string.bind);
				device_out = null;
				have_ring_pared = false;
				mLeDeviceListAdapter.clear();
				Toast.makeText(NewSmartBandRecord.this, R.string.operate_failed_try_again_later, Toast.LENGTH_LONG).show();
			}
        }
	};
	/**
	 * Result of unbinding a band on the server. Only "0" clears the local row and state; any other
	 * result leaves the band bound without a message.
	 */
	BroadcastReceiver onDeleteUserKeyByUserService = new BroadcastReceiver() { 
        @Override
        public void onReceive(Context ctxt, Intent intent) {
        	if(progressDialog!=null && progressDialog.isShowing())
        	  	progressDialog.cancel();
			String result = intent.getExtras().getString("result").trim();
			if(result.equals("0")) {
				deleteDeviceDB();
				Display_bt_device.setText(String.valueOf(getResources().getString(R.string.not_match_smart_band)));
				btnBTdel.setText(R.string.bind);
				device_out = null;
				have_ring_pared = false;
				mLeDeviceListAdapter.clear();
				Toast.makeText(NewSmartBandRecord.this, "Delete BT Device", 1000).show();
			}
        }
	};

	/**
	 * Result of fetching original sleep records; it reloads the user but takes no action on the
	 * result.
	 */
	BroadcastReceiver onGetOriginalSleepRecordsService = new BroadcastReceiver() { 
        @Override
        public void onReceive(Context ctxt, Intent intent) {
			Log.d(TAG, "onGetOriginalSleepRecordsService receiver");
			userinfo = dbHelper.getLoginUserInfo();
			String result = intent.getExtras().getString("result").trim();
			if(result.equals("0")) {
			}
        }
	};	

	/**
	 * Result of uploading one raw sleep record; on "0" it re-enters uploadData so the chain moves
	 * on to the next pending item.
	 */
	BroadcastReceiver onAddOriginalSleepRecordsService = new BroadcastReceiver() { 
        @Override
        public void onReceive(Context ctxt, Intent intent) {
        	String result = intent.getExtras().getString("result").trim();
			Log.d(TAG, "onAddOriginalSleepRecordsService receiver "+result);
			if(result.equals("0")) {
				uploadData();
			}
        }
	};
	
	/**
	 * Result of deleting original sleep records on the server; on "0" the upload chain is resumed.
	 */
	BroadcastReceiver onDeleteOriginalSleepRecordsService = new BroadcastReceiver() { 
    @Override
    public void onReceive(Context ctxt, Intent intent) {
			String result = intent.getExtras().getString("result").trim();
			if(result.equals("0")) {
				uploadData();
			}
    }
};
	/**
	 * Result of a heart-rate upload. "0" and "5" both continue the chain, "2" forces re-login
	 * through a dialog, "6" logs out through the shared helper, and anything else ends with a
	 * failure dialog.
	 */
	BroadcastReceiver onUploadJsonHeartRateRecordService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
        	userinfo = dbHelper.getLoginUserInfo();
        	String result = intent.getExtras().getString("result").trim();
        	if(result.equals("0")) {
				uploadResult = 0;
				uploadData();
			} else if(result.equals("5")) {
				uploadResult = 0;
				uploadData();
			} else if(result.equals("2")) {
				uploadResult = 2;
				if(progressDialog!=null && progressDialog.isShowing())
        	  		progressDialog.cancel();
				dbHelper.logoutUser();
				Intent it = new Intent();
				it.putExtra("name", userinfo.getUserName());
				it.setClass(NewSmartBandRecord.this, login.class);
				AlertDialog.Builder builder = new AlertDialog.Builder(NewSmartBandRecord.this);
				View msgView = LayoutInflater.from(NewSmartBandRecord.this).inflate(R.layout.center_text_dialog, null);
				TextView msgTv = (TextView)msgView.findViewById(R.id.tvMessage);
				msgTv.setText(getString(R.string.cert_error));
				builder.setView(msgView);
				builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startActivity(it);
						finish();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.show();
			} else if(result.equals("6")) {	//結果為06時登出
				uploadResult = 6;
				if(progressDialog!=null && progressDialog.isShowing())
        	  		progressDialog.cancel();
				commonfun.Logout(NewSmartBandRecord.this, false);
			} else {
				uploadResult = -1;
				if(progressDialog!=null && progressDialog.isShowing())
        	  		progressDialog.cancel();
				Back(getResources().getString(R.string.smart_band_record_upload_failed));
			}
        }
	};
	/**
	 * Result of unbinding a heart-rate band. On "0" it stops the background service for A883 and
	 * A856 firmware, rebuilds the reminder and alarm tables, resets the band state and returns the
	 * pager to the two pages without heart rate.
	 */
	BroadcastReceiver onDeleteHRMSmartWristbandService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
        	if(progressDialog!=null && progressDialog.isShowing())
        	  	progressDialog.cancel();
        	String result = intent.getExtras().getString("result").trim();
        	if(result.length()>0) {
	            if(result.equals("0")) {
	            	if(device_out!=null && device_out.getFirmwareVersion()!=null){
            			if(device_out.getFirmwareVersion().equals("A883") || device_out.getFirmwareVersion().equals("A856")) {
            				stopBleDataReceiveService();
            			}
            		}
	            	//解除綁定後重建提醒與鬧鈴資料表
	            	SQLiteDatabase db = dbHelper.getWritableDatabase();
	    			dbHelper.createCallReminderTableV17(db);
	    			dbHelper.createAlarmClockTableV17(db);
	    			clearDeviceDB();
	            	noHeartRateView();
	            }
        	}
        }
	};	
	
	//綁定GSH手環的結果
	BroadcastReceiver onAddHRMSmartWristbandService = new BroadcastReceiver() {
        // Result of binding a band scanned from a QR code. Success stores it locally and shows the
        // bound dialog; any other result retries through the update service, whose answer comes to
        // onUpdateHRMSmartWristbandService.
        @Override
        public void onReceive(Context ctxt, Intent intent) {
        	if(progressDialog!=null && progressDialog.isShowing())
        	  	progressDialog.cancel();
        	String result = intent.getExtras().getString("result").trim();
        	if(result.length()>0) {
	            if(result.equals("0")) {
	            	//綁定成功狀態
					saveHRMSmartWristband(intent.getExtras().getString("MacAddress").toUpperCase(), intent.getExtras().getString("FirmwareVersion"), 
						intent.getExtras().getString("Type"), intent.getExtras().getString("CreateDate"), true);
	            } else {
	            	//綁定失敗時改用更新服務
	            	progressDialog = ProgressDialog.show(NewSmartBandRecord.this, "", getResources().getString(R.string.processing), true, false);
	            	// Local time without zone in the yyyy-MM-dd'T'HH:mm:ss form the services
	            	// receive; the retry sends the current time rather than the create date of the
	            	// failed request.
	            	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
					Date now = new Date();
					String strnow = sdf.format(now);
	            	Intent it = new Intent();
	    	    	it.setClass(NewSmartBandRecord.this, UpdateHRMSmartWristbandService.class);	
	    	    	it.putExtra("MacAddress", intent.getExtras().getString("MacAddress").toUpperCase());
	    	    	it.putExtra("FirmwareVersion", intent.getExtras().getString("FirmwareVersion"));
	    	    	it.putExtra("Type", intent.getExtras().getString("Type"));
	    	    	it.putExtra("CreateDate", strnow);
	    	    	startService(it);
	            }
        	}
        }
	};
	
	/**
	 * Result of the update service. "0" stores the band and shows the bound dialog, another result
	 * shows the server's Message extra, which must be present, and an empty result shows a generic
	 * failure toast.
	 */
	BroadcastReceiver onUpdateHRMSmartWristbandService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
        	if(progressDialog!=null && progressDialog.isShowing())
        	  	progressDialog.cancel();
        	String result = intent.getExtras().getString("result").trim();
        	if(result.length()>0) {
	            if(result.equals("0")) {
	            	saveHRMSmartWristband(intent.getExtras().getString("MacAddress").toUpperCase(), intent.getExtras().getString("FirmwareVersion"), 
							intent.getExtras().getString("Type"), intent.getExtras().getString("CreateDate"), true);
	            } else {
	            	Toast.makeText(NewSmartBandRecord.this, intent.getExtras().getString("Message").trim(), Toast.LENGTH_LONG).show();
	            }
        	} else {
	            Toast.makeText(NewSmartBandRecord.this, R.string.operate_failed_try_again_later, Toast.LENGTH_LONG).show();
        	}
        }
	};

	//抓取使用者已綁定GSH手環的狀態
	BroadcastReceiver onGetHRMSmartWristbandService = new BroadcastReceiver() {
        // Result of asking the server which heart-rate band the user has bound. "0" stores it
        // without a dialog; any other or empty result is turned into "-1", which falls back to
        // reconnecting from the local database.
        @Override
        public void onReceive(Context ctxt, Intent intent) {
        	if(progressDialog!=null && progressDialog.isShowing())
        	  	progressDialog.cancel();
        	String result = intent.getExtras().getString("result").trim();
        	if(result.length()>0) {
	            if(result.equals("0")) {
	            	//綁定狀態
					saveHRMSmartWristband(intent.getExtras().getString("MacAddress"), intent.getExtras().getString("FirmwareVersion"), 
							intent.getExtras().getString("Type"), intent.getExtras().getString("LastUpdated"), false);
	            } else {
	            	//未綁定狀態
	            	result = "-1";
	            }
        	} else {
				result = "-1";
        	}
        	if(result.equals("-1")) {
        		connectPedoFromLocalDB();
			}
        }
	};

	/**
	 * Sent by the background service when it starts receiving. The cached live values are cleared
	 * so the views fall back to stored records, the idle counter stops, the button shows
	 * connected, and the upload chain starts.
	 */
	BroadcastReceiver onBleStartDataReceiveService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
        	Log.d(TAG, "onBleStartDataReceiveService onReceive()");
        	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(NewSmartBandRecord.this);
			sp.edit().putString("Steps_temp", "").apply();
			sp.edit().putString("ExerciseTime_temp", "").apply();
			sp.edit().putString("Calories_temp", "").apply();
			sp.edit().putString("Distance_temp", "").apply();
			sp.edit().putString("HeartRate_temp", "").apply();
			sp.edit().putString("HeartRateTime_temp", "").apply();
			bleSyncCount = 0;
			// Stops the synchronizing tick; together with the reset above, the next data broadcast
			// starts counting from zero.
			bleSyncCountHandler.removeCallbacks(bleSyncCountRunnable);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					bleStatusTv.setText(R.string.ble_connected);
					CommonFunction.stopFlick(btnBTlink);
					btnBTlink.setVisibility(View.VISIBLE);
					// The button is left visible but unclickable because the background service,
					// not a manual link, owns the connection.
					btnBTlink.setClickable(false);
					btnBTlink.setBackgroundResource(R.drawable.bt_button);
				}
			});
			
			uploadData();
        }
	};

	/**
	 * listen BleDeviceConnectStateChange status
	 * */
	BroadcastReceiver onBleDeviceConnectStateChange = new BroadcastReceiver() { 
        @Override
        public void onReceive(Context ctxt, Intent intent){
			Log.d(TAG, "onBleDeviceConnectStateChange");
			// Only acts when a bound band with an address is known. A connected band gets the call
			// reminder and alarm settings pushed after the status is set; otherwise the status
			// shows searching with a slow one-second flicker.
			if(device_out!=null && device_out.getMacAddress()!=null){
				if(mLsBleManager.checkDeviceConnectState(device_out.getMacAddress()).equals(DeviceConnectState.CONNECTED_SUCCESS)){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							bleSyncCount = 0;
							bleStatusTv.setText(R.string.ble_connected);
							CommonFunction.stopFlick(btnBTlink);
							btnBTlink.setVisibility(View.VISIBLE);
							btnBTlink.setClickable(false);
							btnBTlink.setBackgroundResource(R.drawable.bt_button);
						}
					});
					CommonFunction.setCallReminderAndAlarmClock(NewSmartBandRecord.this, mLsBleManager);
				} else {
					// Leaving the connection stops the tick and resets the count, so a later sync
					// starts the counter from zero.
					bleSyncCount = 0;
					bleSyncCountHandler.removeCallbacks(bleSyncCountRunnable);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							bleStatusTv.setText(R.string.ble_searching);
							btnBTlink.setVisibility(View.VISIBLE);
							btnBTlink.setBackgroundResource(R.drawable.bt_button);
							CommonFunction.startFlick(btnBTlink, 1000);
						}
					});
				}
			}
        }
    };

	/**
	 * Sent repeatedly while data flows. Each broadcast removes any pending tick and schedules a
	 * fresh one, so exactly one bleSyncCountRunnable is queued, and the button flickers fast at
	 * 300 ms.
	 */
	BroadcastReceiver onBleDataReceiving = new BroadcastReceiver() { 
        @Override
        public void onReceive(Context ctxt, Intent intent) {
			Log.d(TAG, "onBleDataReceiving bleSyncCount=" +  bleSyncCount);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					bleSyncCountHandler.removeCallbacks(bleSyncCountRunnable);
					bleSyncCountHandler.postDelayed(bleSyncCountRunnable, 1000);			
					bleStatusTv.setText(getResources().getString(R.string.ble_synchronizing) + " " + bleSyncCount);
					btnBTlink.setVisibility(View.VISIBLE);	
					btnBTlink.setBackgroundResource(R.drawable.bt_button);
					CommonFunction.startFlick(btnBTlink, 300);
				}
			});
        }
    };

	/**
	 * Live values from the background service. Each broadcast bumps the sync count, caches
	 * non-empty, non-zero steps with their companion values and non-zero heart rate in
	 * preferences, and redraws, so the views show the newest reading before it reaches the
	 * database.
	 */
	BroadcastReceiver onBlePedoDataReceived = new BroadcastReceiver() { 
        @Override
        public void onReceive(Context ctxt, Intent intent){
			runOnUiThread(new Runnable() {
					@Override
					public void run() {
						bleSyncCount++;
						bleStatusTv.setText(getResources().getString(R.string.ble_synchronizing) + " " + bleSyncCount);
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(NewSmartBandRecord.this);
						String stpes, exerciseTime, calories, distance;
						if(intent.hasExtra("Steps")) {
							stpes = intent.getExtras().getString("Steps").trim();
							// Empty or zero steps are ignored, so an idle packet cannot overwrite
							// an earlier count; exercise time, calories and distance are only
							// cached alongside a valid step count.
							if(!stpes.equals("") && !stpes.equals("0")) {
								sp.edit().putString("Steps_temp", stpes).apply();
								if(intent.hasExtra("ExerciseTime")) {
									exerciseTime = intent.getExtras().getString("ExerciseTime").trim();
									if(!exerciseTime.equals("")) {
										sp.edit().putString("ExerciseTime_temp", exerciseTime).apply();
									}
								}
								if(intent.hasExtra("Calories")) {
									calories = intent.getExtras().getString("Calories").trim();
									if(!calories.equals("")) {
										sp.edit().putString("Calories_temp", calories).apply();
									}
								}
								if(intent.hasExtra("Distance")) {
									distance = intent.getExtras().getString("Distance").trim();
									if(!distance.equals("")) {
										sp.edit().putString("Distance_temp", distance).apply();
									}
								}
								Log.d(TAG, "onBlePedoDataReceiving steps="+stpes);
								setView(false);
							}
						}
						// Heart rate is cached on its own rule: a non-zero value is stored, and
						// its time only when that extra is present and non-empty.
						if(intent.hasExtra("HeartRate")) {
							String heartRate = intent.getExtras().getString("HeartRate").trim();
							if(!heartRate.equals("") && !heartRate.equals("0")) {
								sp.edit().putString("HeartRate_temp", heartRate).apply();
								if(intent.hasExtra("HeartRateTime")) {
									String heartRateTime = intent.getExtras().getString("HeartRateTime").trim();
									if(!heartRateTime.equals("")) {
										sp.edit().putString("HeartRateTime_temp", heartRateTime).apply();
									}
								}
								Log.d(TAG, "onBlePedoDataReceiving HR="+heartRate);
								setView(false);
							}
						}
					}
				});	
        }
	};

	/**
	 * One-second tick that bumps bleSyncCount and reschedules itself until removed, so the count
	 * keeps growing between broadcasts; the pedometer broadcasts add to the same counter.
	 */
	Runnable bleSyncCountRunnable = new Runnable() {
        @Override
		public void run() {
			bleSyncCount++;
			bleSyncCountHandler.postDelayed(bleSyncCountRunnable, 1000);
			Log.d(TAG, "bleSyncCountRunnable bleSyncCount=" + bleSyncCount);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					bleStatusTv.setText(getResources().getString(R.string.ble_synchronizing) + " " + bleSyncCount);
				}
			});
        }
    };

	/**
	 * Tab switcher handler. Because new_point is set before setCurrentItem, onPageSelected then
	 * sees no change of page and does not call the setXView method for it.
	 */
	TabSwitcher.OnItemClickLisener onItemClickLisener = new TabSwitcher.OnItemClickLisener() {
		@Override
		public void onItemClickLisener(View view, int position) {
			switch(position) {
				case 0:
					new_point = 0;
					mViewPager.setCurrentItem(0);
					break;
				case 1:
					new_point = 1;
					mViewPager.setCurrentItem(1);
					break;
				case 2:
					new_point = 2;
					mViewPager.setCurrentItem(2);
					break;
			}
		}
	};

	private ReceiveDataCallbackA2 mReceiveDataCallbackA2Init = null;

	{
		// Built in an instance initializer, so it exists before onCreate runs and can be handed to
		// the A2 manager at any time.
		mReceiveDataCallbackA2 = new ReceiveDataCallbackA2() {
			@Override
			public void onReceiveDataComplete(OnProtocolHandleListener.UploadResultsStatus status) {
				System.out.println("onReceiveDataComplete " + status);
				// Completion ends both tick runnables and, when a broadcast ID is known, removes
				// the device from the older manager so it stops listening for it.
				countHandler.removeCallbacks(countRunnable);
				pairCountHandler.removeCallbacks(pairCountRunnable);
				if(device_out!=null && device_out.getBroadcastID()!=null) {
					mLsBleManager.deleteMeasureDevice(device_out.getBroadcastID());
				}
				// On success cancelBTLink runs on the UI thread; when a manual link is active it
				// also starts the upload chain. On failure the progress dialog is closed first and
				// a toast shown.
				if(status.equals(OnProtocolHandleListener.UploadResultsStatus.UPLOAD_SUCCESSFULLY)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							cancelBTLink();
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							BTprogressDialog.cancel();
							cancelBTLink();
							Toast.makeText(NewSmartBandRecord.this, R.string.operate_failed_try_again_later, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}

			@Override
			public void onDeviceConnectStateChange(com.calrovia.bleA2.DeviceConnectState connectState, String broadcastId) {
				System.out.println("onDeviceConnectStateChange " + broadcastId + " " + connectState);
				// The A2 state is compared against the com.calrovia.ble DeviceConnectState
				// constants.
				if(connectState.equals(DeviceConnectState.DISCONNECTED)) {
					// Disconnect stops the data watchdog; a successful connect resets the idle
					// seconds so the timeout counts from the connection. The A2 state is checked
					// against the other library's constants.
					countHandler.removeCallbacks(countRunnable);
				} else if(connectState.equals(DeviceConnectState.CONNECTED_SUCCESS)) {
					measurementDataWaitCount = 0;
				}
			}

			@Override
			public void onReceivePedometerData(PedometerData pData) {
				// Each record resets the idle count, bumps the received count and is stored as a
				// sport record in the temp table; records with a non-zero sleep status are also
				// stored in the sleep temp table with their intensity level.
				if(pData != null) {
					measurementDataWaitCount = 0;
					System.err.println("receive pedometer data:" + pData.toString());
					String pData_date = pData.getDate();
					measurement_data_cnt++;
					int userid = dbHelper.getUserIdByUserName(userinfo.getUserName());
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date ChgDate = null;
					try {
						// The record date must be in yyyy-MM-dd HH:mm:ss form; it is rewritten as
						// yyyy/MM/dd HH:mm:ss, the form the temp tables and parserSleepData use.
						ChgDate = sdf.parse(pData_date);
					} catch (Exception e) {
						e.printStackTrace();
					}
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					String pData_DatenewFormat = formatter.format(ChgDate);
					System.err.println("receive ChgDate:" + pData_DatenewFormat);
					if(pData.getSleepStatus() == 0) {
						SportRecord addSpt = new SportRecord(userid, "420", getResources().getString(R.string.smart_band), null,
								(float) pData.getCalories(), pData.getExerciseTime(), pData_DatenewFormat,
								String.valueOf(pData.getDistance()), pData.getWalkSteps() + pData.getRunSteps(), "Y",
								null, null, null, null, null, null, null, null, null, 0, 1);
						dbHelper.addSportRecordTemp(addSpt);
					} else {
						SportRecord addSpt = new SportRecord(userid, "420", getResources().getString(R.string.smart_band), null,
								(float) pData.getCalories(), pData.getExerciseTime(), pData_DatenewFormat,
								String.valueOf(pData.getDistance()), pData.getWalkSteps() + pData.getRunSteps(), "Y",
								null, null, null, null, null, null, null, null, null, 0, 1);
						dbHelper.addSportRecordTemp(addSpt);
						dbHelper.addSleepRecordTemp(userid, pData_DatenewFormat,
								pData.getSleepStatus(), pData.getIntensityLevel(), pData.getWalkSteps());
					}
					// The progress dialog is redrawn on the UI thread with the running count,
					// since the callback may arrive on another thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showBTProgressDialog(getResources().getString(R.string.please_wait_do_not_turn_off_phone) + "\n"
									+ getResources().getString(R.string.processing) + measurement_data_cnt,
									getResources().getString(R.string.strCancel));
						}
					});
				} else {
					Log.i(TAG, "Pedometer Measurement Data Null");
				}
			}
		};
	}

	{
		// Callback for the older manager, used for A5 hardware. Every packet counts as data,
		// resets the idle seconds and restarts the watchdog, then is dispatched by packet type
		// into the temp tables.
		mReceiveDataCallback = new ReceiveDataCallback() {
			@Override
			public void onReceivePedometerMeasureData(Object dataObject, PacketProfile packetType, String paramString) {
				measurement_data_cnt++;
				measurementDataWaitCount = 0;
				int userid = dbHelper.getUserIdByUserName(userinfo.getUserName());
				Calendar cal = Calendar.getInstance();
				TimeZone tz = cal.getTimeZone();
				Log.d("Time zone: ", tz.getDisplayName());
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				sdf.setTimeZone(tz);
				// Removing then reposting countRunnable keeps a single pending tick and makes the
				// idle timeout count from the latest packet.
				countHandler.removeCallbacks(countRunnable);
				countHandler.postDelayed(countRunnable, 1000);
				// Device info packets are only logged; they still count toward
				// measurement_data_cnt.
				if(packetType == PacketProfile.PEDOMETER_DEVIE_INFO && dataObject instanceof PedometerInfo) {
					PedometerInfo pedometerInfo = (PedometerInfo) dataObject;
					System.out.println("MacAddress=" + pedometerInfo.getMacAddress());
					System.out.println("ModelNumber=" + pedometerInfo.getModelNumber());
					System.out.println("SoftwareVersion=" + pedometerInfo.getSoftwareVersion());
				} else if(packetType != PacketProfile.DAILY_MEASUREMENT_DATA
						&& packetType != PacketProfile.PER_HOUR_MEASUREMENT_DATA) {
					// Heart-rate packets carry a start time in UTC seconds and a list of readings
					// five minutes apart, which are laid out into day arrays of 288 slots.
					if(packetType == PacketProfile.HEART_RATE_DATA && dataObject instanceof PedometerHeartRateData) {
						PedometerHeartRateData heartRateData = (PedometerHeartRateData) dataObject;
						System.out.println("heartRateData=" + heartRateData);
						message = getResources().getString(R.string.heart_rate_data);
						long timestamp = heartRateData.getUtc();
						if(timestamp != 0L) {
							String localTime = sdf.format(new Date(1000L * timestamp));
							Log.d(TAG, "HR UTC:" + timestamp + " to Local Time:" + localTime);
							//每5分鐘一筆，一天288筆
							String[] tempArray = localTime.split(" ")[1].split(":");
							// Slot of the first reading from its local hour and minute: at 13:47
							// the index is 13 × 12 + 47 / 5 = 156 + 9 = 165.
							int arrayIndex = Integer.valueOf(tempArray[0]) * 12 + Integer.valueOf(tempArray[1]) / 5;
							List<Integer> heartRateDataList = heartRateData.getHeartRates();
							String heartRateValueArray = "";
							int hrListIndex = 0;
							int listLength = heartRateDataList.size();
							Log.d(TAG, "arrayIndex=" + arrayIndex + " listLength=" + listLength);
							int i2;
							// Builds 288 comma-separated values: slots before arrayIndex get 0,
							// later slots take readings in order, and slots after the list runs
							// out get 0. Example: arrayIndex 165 with 150 readings fills slots 165
							// to 287 with the first 123 readings, leaving hrListIndex at 123.
							for(i2 = 0; i2 < 288; i2++) {
								if(i2 < arrayIndex) {
									if(heartRateValueArray.length() == 0) {
										heartRateValueArray = "0";
									} else {
										heartRateValueArray = heartRateValueArray + ",0";
									}
								} else {
									// When the first reading falls in slot 0 it is read without a
									// bounds check, so the packet needs at least one reading.
									if(heartRateValueArray.length() == 0) {
										heartRateValueArray = String.valueOf(heartRateDataList.get(hrListIndex));
									} else if(hrListIndex < listLength) {
										heartRateValueArray = heartRateValueArray + ","
												+ String.valueOf(heartRateDataList.get(hrListIndex));
									} else {
										heartRateValueArray = heartRateValueArray + ",0";
									}
									hrListIndex++;
								}
							}
							Log.d(TAG, "heartRateValueArray=" + heartRateValueArray);
							String lastUpdate = sdf.format(cal.getTime());
							// The record is keyed by the local date of the first reading, so a
							// second packet for the same date updates that day's row through
							// addOrUpdate.
							HeartRateRecord addHR = new HeartRateRecord(userid, localTime.split(" ")[0],
									heartRateValueArray, 0, 1, lastUpdate);
							dbHelper.addOrUpdateHeartRateRecordTemp(addHR);
							//剩餘的資料屬於隔天
							if(hrListIndex < listLength) {
								// Readings left after slot 287 start at midnight of the next day:
								// with 123 readings used, the next start is timestamp + 123 × 300
								// = timestamp + 36900 seconds.
								long nextDayTimestamp = timestamp + hrListIndex * 300;
								String nextLocalTime = sdf.format(new Date(1000L * nextDayTimestamp));
								Log.d(TAG, "Next HR UTC:" + nextDayTimestamp + " to Local Time:" + nextLocalTime);
								heartRateValueArray = "";
								// The next-day array starts at slot 0 and is padded with zeros
								// after the readings end; readings beyond a second full day are
								// not kept.
								for(i2 = 0; i2 < 288; i2++) {
									if(heartRateValueArray.length() == 0) {
										heartRateValueArray = String.valueOf(heartRateDataList.get(hrListIndex));
									} else if(hrListIndex < listLength) {
										heartRateValueArray = heartRateValueArray + ","
												+ String.valueOf(heartRateDataList.get(hrListIndex));
									} else {
										heartRateValueArray = heartRateValueArray + ",0";
									}
									hrListIndex++;
								}
								Log.d(TAG, "Next heartRateValueArray=" + heartRateValueArray);
								lastUpdate = sdf.format(cal.getTime());
								HeartRateRecord addHR1 = new HeartRateRecord(userid, nextLocalTime.split(" ")[0],
										heartRateValueArray, 0, 1, lastUpdate);
								dbHelper.addOrUpdateHeartRateRecordTemp(addHR1);
							}
						} else {
							Log.d(TAG, "HR UTC = 0");
						}
					} else if(packetType == PacketProfile.SLEEP_DATA && dataObject instanceof PedometerSleepData) {
						PedometerSleepData sleepInfo = (PedometerSleepData) dataObject;
						System.out.println("sleepInfo=" + sleepInfo);
						long timestamp = sleepInfo.getUtc();
						if(timestamp != 0L) {
							String localTime = sdf.format(new Date(1000L * timestamp));
							Log.d(TAG, "SLEEP UTC:" + timestamp + " to Local Time:" + localTime);
						} else {
							Log.d(TAG, "SLEEP UTC = 0");
						}
						message = getResources().getString(R.string.sleep_data);
						String sleepHex = listToHex(sleepInfo.getSleeps());
						A5SleepRecord sleepRecord = new A5SleepRecord(userid, String.valueOf(timestamp), sleepHex, 0, 1);
						dbHelper.addA5SleepRecordTemp(sleepRecord);
					}
				} else {
					// Daily and hourly packets carry a list of pedometer records; each with a
					// non-zero UTC becomes a temp sport record timed in local time, and records
					// with UTC 0 are only logged.
					List<com.calrovia.ble.bean.PedometerData> pedometerDataList = (List) dataObject;
					System.out.println("pedometerDataList=" + pedometerDataList);
					message = getResources().getString(R.string.pedo_data);
					for(com.calrovia.ble.bean.PedometerData pedoData : pedometerDataList) {
						long timestamp = pedoData.getUtc();
						if(timestamp != 0L) {
							String localTime = sdf.format(new Date(1000L * timestamp));
							Log.d(TAG, "STEP UTC:" + timestamp + " to Local Time:" + localTime);
							SportRecord addSpt = new SportRecord(userid, "420", getResources().getString(R.string.smart_band), null,
									(float) pedoData.getCalories(), pedoData.getExerciseTime(), localTime,
									String.valueOf(pedoData.getDistance()),
									pedoData.getWalkSteps() + pedoData.getRunSteps(), "Y", null, null, null, null, null,
									null, null, null, null, 0, 1);
							dbHelper.addSportRecordTemp(addSpt);
							continue;
						}
						Log.d(TAG, "STEP UTC = 0");
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showBTProgressDialog(getResources().getString(R.string.receive_data) + "..."
								+ measurementDataWaitCount + "\n"
								+ getResources().getString(R.string.please_wait_do_not_turn_off_phone) + "\n"
								+ message + " " + measurement_data_cnt,
								getResources().getString(R.string.strCancel));
					}
				});
			}

			@Override
			public void onDeviceConnectStateChange(DeviceConnectState connectState, String broadcastId) {
				System.out.println("onDeviceConnectStateChange " + broadcastId + " " + connectState);
				// Disconnect clears the packet label. A connect resets the idle count and sets the
				// received count to 1, so countRunnable applies the shorter 8-second idle limit
				// from then on.
				if(connectState.equals(DeviceConnectState.DISCONNECTED)) {
					message = "";
				} else if(connectState.equals(DeviceConnectState.CONNECTED_SUCCESS)) {
					measurementDataWaitCount = 0;
					measurement_data_cnt = 1;
					message = "";
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showBTProgressDialog(getResources().getString(R.string.pedo_connected) + "..."
									+ measurementDataWaitCount + "\n"
									+ getResources().getString(R.string.please_wait_do_not_turn_off_phone) + "\n"
									+ getResources().getString(R.string.receive_data) + " "
									+ measurement_data_cnt,
									getResources().getString(R.string.strCancel));
						}
					});
				}
			}

			@Override
			public void onReceivePedometerData(com.calrovia.ble.bean.PedometerData pData) {
				if(pData != null) {
					measurementDataWaitCount = 0;
					System.err.println("receive pedometer data:" + pData.toString());
					String pData_date = pData.getDate();
					measurement_data_cnt++;
					int userid = dbHelper.getUserIdByUserName(userinfo.getUserName());
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date ChgDate = null;
					try {
						ChgDate = sdf.parse(pData_date);
					} catch (Exception e) {
						e.printStackTrace();
					}
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					String pData_DatenewFormat = formatter.format(ChgDate);
					System.err.println("receive ChgDate:" + pData_DatenewFormat);
					if(pData.getSleepStatus() == 0) {
						SportRecord addSpt = new SportRecord(userid, "420", getResources().getString(R.string.smart_band), null,
								(float) pData.getCalories(), pData.getExerciseTime(), pData_DatenewFormat,
								String.valueOf(pData.getDistance()), pData.getWalkSteps() + pData.getRunSteps(), "Y",
								null, null, null, null, null, null, null, null, null, 0, 1);
						dbHelper.addSportRecordTemp(addSpt);
					} else {
						SportRecord addSpt = new SportRecord(userid, "420", getResources().getString(R.string.smart_band), null,
								(float) pData.getCalories(), pData.getExerciseTime(), pData_DatenewFormat,
								String.valueOf(pData.getDistance()), pData.getWalkSteps() + pData.getRunSteps(), "Y",
								null, null, null, null, null, null, null, null, null, 0, 1);
						dbHelper.addSportRecordTemp(addSpt);
						dbHelper.addSleepRecordTemp(userid, pData_DatenewFormat,
								pData.getSleepStatus(), pData.getIntensityLevel(), pData.getWalkSteps());
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showBTProgressDialog(getResources().getString(R.string.please_wait_do_not_turn_off_phone) + "\n"
									+ getResources().getString(R.string.processing) + measurement_data_cnt,
									getResources().getString(R.string.strCancel));
						}
					});
				} else {
					Log.i(TAG, "Pedometer Measurement Data Null");
				}
			}
		};
	}

	{
		// Pairing succeeds only with status 0, a non-null device and a manufacturer name carrying
		// the expected prefix. The A2 device fields are copied into the older library's device
		// type and passed to addDevice, which stores the row and registers it with the server;
		// either way the link ends.
		mPairCallback = new PairCallbackA2() {
			@Override
			public void onPairResults(com.calrovia.bleA2.bean.LsDeviceInfo lsDevice, int status) {
				pairCountHandler.removeCallbacks(pairCountRunnable);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i(TAG, "PairCallback onPairResults");
						if(lsDevice != null && status == 0 && lsDevice.getManufactureName().startsWith("GSH")) {
							Log.i(TAG, "PairCallback Pairing success");
							// A band that reports pair status 1 gets the fixed pedometer name
							// stored with it.
							if(lsDevice.getPairStatus() == 1) {
								lsDevice.setDeviceName("0405A-PEDOMETER");
							}
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Date now = new Date();
							String strnow = sdf.format(now);
							// The pairing time becomes mLastUpdated before addDevice, so both the
							// database row and the server registration carry it.
							mLastUpdated = strnow;
							LsDeviceInfo device_outA5 = new LsDeviceInfo();
							device_outA5.setBroadcastID(lsDevice.getBroadcastID());
							device_outA5.setDeviceId(lsDevice.getDeviceId());
							device_outA5.setDeviceName(lsDevice.getDeviceName());
							device_outA5.setDeviceSn(lsDevice.getDeviceSn());
							device_outA5.setDeviceType(lsDevice.getDeviceType());
							device_outA5.setFirmwareVersion(lsDevice.getFirmwareVersion());
							device_outA5.setHardwareVersion(lsDevice.getFirmwareVersion());
							device_outA5.setMacAddress(lsDevice.getMacAddress());
							device_outA5.setManufactureName(lsDevice.getManufactureName());
							device_outA5.setModelNumber(lsDevice.getModelNumber());
							device_outA5.setPassword(lsDevice.getPassword());
							device_outA5.setProtocolType(lsDevice.getProtocolType());
							device_outA5.setSoftwareVersion(lsDevice.getSoftwareVersion());
							device_outA5.setSystemId(lsDevice.getSystemId());
							mLeDeviceListAdapter.addDevice(device_outA5, false);
							mLeDeviceListAdapter.notifyDataSetChanged();
							have_ring_pared = true;
							device_out = device_outA5;
							// After pairing, later searches use NORMAL broadcasts; a failed
							// pairing returns to PAIR so the next search looks for bands in
							// pairing mode again.
							mBroadcastType = BroadcastType.NORMAL;
						} else {
							Log.i(TAG, "PairCallback Pairing failed, please try again");
							Toast.makeText(NewSmartBandRecord.this, R.string.match_failed, Toast.LENGTH_SHORT).show();
							have_ring_pared = false;
							mBroadcastType = BroadcastType.PAIR;
						}
						// Both outcomes end the link: bt_on is cleared here, so a later
						// cancelBTLink does no cleanup or upload for this attempt.
						btnBTlink.setBackgroundResource(R.drawable.bt_button_pressed);
						bt_on = false;
						Log.d(TAG, "mPairCallback bt_on = false;");
						BTprogressDialog.cancel();
					}
				});
			}
		};
	}

	{
		// Any result stops the search and its pending retries. Only device type "04" is handled
		// further; other devices restart the search with four new retries, and a null result
		// restarts it without them.
		mSearchCallback = new SearchCallbackA2() {
			@Override
			public void onSearchResults(com.calrovia.bleA2.bean.LsDeviceInfo lsDevice) {
				if(lsDevice != null) {
					mLsBleManagerA2.stopSearch();
					bt_handler.removeCallbacks(bt_runnable);
					mDeviceType = lsDevice.getDeviceType();
					mDeviceAddress = lsDevice.getMacAddress();
					mDeviceName = lsDevice.getDeviceName();
					mDeviceBroadcastID = lsDevice.getBroadcastID();
					mDeviceModelnum = lsDevice.getModelNumber();
					Log.i(TAG, "Discover Device : " + mDeviceType + ", " + mDeviceAddress + ", " + mDeviceName + ", "
							+ mDeviceBroadcastID + ", " + mDeviceModelnum);
					// Pair status 1 names the band "1405A-PEDOMETER" and status 0
					// "0405A-PEDOMETER"; only status 1 leads to the pairing prompt, and for other
					// statuses the search stays stopped.
					if("04".equals(lsDevice.getDeviceType())) {
						if(lsDevice.getPairStatus() == 1) {
							lsDevice.setDeviceName("1405A-PEDOMETER");
						}
						if(lsDevice.getPairStatus() == 0) {
							lsDevice.setDeviceName("0405A-PEDOMETER");
						}
						String tmpDeviceName = mDeviceModelnum;
						if(lsDevice.getPairStatus() == 1) {
							pairCountHandler.removeCallbacks(pairCountRunnable);
							// Marks that a pairable band was found, which stops bt_runnable from
							// retrying or ending the link while the user decides.
							discover_device = true;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									BTprogressDialog.cancel();
								}
							});
							new AlertDialog.Builder(NewSmartBandRecord.this)
									.setTitle(getResources().getString(R.string.discover_bt_devices)).setIcon(R.drawable.bt_icon)
									.setMessage(tmpDeviceName + "(" + lsDevice.getMacAddress() + ")\n"
											+ getResources().getString(R.string.if_connect_press_connectbtn))
									.setPositiveButton(R.string.match, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialoginterface, int i) {
									// Setting isPairingProcess switches pairCountRunnable to the
									// pairing text and makes cancelBTLink and onDestroy call
									// cancelPairingProcess.
									isPairingProcess = true;
									String pedo_height = dbHelper.getUserHeight(userinfo.getUserName());
									String pedo_weight = dbHelper.getUserWeight(userinfo.getUserName());
									PedometerUserInfo pedometerUserInfo = new PedometerUserInfo();
									// Height from the database is in centimetres and is sent in
									// metres, with stride as half the height: 170 gives 1.70 m and
									// a stride of 0.85 m. The user info is set before
									// pairingWithDevice is called.
									pedometerUserInfo.setHeight(Float.valueOf(pedo_height) / 100.0F);
									pedometerUserInfo.setStride(Float.valueOf(pedo_height) / 100.0F * 0.5F);
									pedometerUserInfo.setWeight(Float.valueOf(pedo_weight));
									pedometerUserInfo.setWeightUnit("Kg");
									pedometerUserInfo.setLengthUnit(LengthUnit.KILOMETER);
									pedometerUserInfo.setHourSystem(HourSystem.HOUR_24);
									mLsBleManagerA2.setPedometerUserInfo(pedometerUserInfo);
									Log.i(TAG, "setPedometerUserInfo before pairingWithDevice");
									mLsBleManagerA2.pairingWithDevice(lsDevice, mPairCallback);
									Log.i(TAG, "Paring : " + lsDevice.getDeviceType() + ", " + mDeviceAddress);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											showBTProgressDialog(getResources().getString(R.string.match_with_ring) + "\n"
													+ getResources().getString(R.string.processing),
													getResources().getString(R.string.strCancel));
											measurementDataWaitCount = 0;
											// Restarts the one-second counter from zero for the
											// pairing phase.
											pairCountHandler.postDelayed(pairCountRunnable, 1000);
										}
									});
								}
							}).setNegativeButton(R.string.no_match, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialoginterface, int i) {
									Log.i(TAG, "Cancel Paring : " + lsDevice.getDeviceType() + ", " + mDeviceAddress);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											btnBTlink.setBackgroundResource(R.drawable.bt_button_pressed);
											bt_on = false;
											Log.d(TAG, "Cancel Paring bt_on = false;");
											BTprogressDialog.cancel();
										}
									});
								}
							}).setCancelable(false).show();
						}
					} else {
						//非計步器裝置，重新搜尋
						bt_repeater = 0;
						// A non-pedometer result restarts the search and schedules four retries at
						// 8, 16, 24 and 32 seconds, as btLink does.
						isPairingProcess = false;
						isScanning = mLsBleManagerA2.searchLsDevice(mSearchCallback, getDeviceTypes(), getBroadcastType());
						bt_handler.postDelayed(bt_runnable, 8000);
						bt_handler.postDelayed(bt_runnable, 16001);
						bt_handler.postDelayed(bt_runnable, 24002);
						bt_handler.postDelayed(bt_runnable, 32003);
					}
				} else {
					isPairingProcess = false;
					isScanning = mLsBleManagerA2.searchLsDevice(mSearchCallback, getDeviceTypes(), getBroadcastType());
				}
			}
		};
	}

	/**
	 * One-second counter shown in the progress dialog during search and pairing; it reschedules
	 * itself until removed and has no limit of its own, since bt_runnable or the pairing callback
	 * ends the phase.
	 */
	Runnable pairCountRunnable = new Runnable() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					measurementDataWaitCount++;
					if(isPairingProcess) {
						showBTProgressDialog(getResources().getString(R.string.match_with_ring) + "\n"
								+ getResources().getString(R.string.processing) + "..." + measurementDataWaitCount,
								getResources().getString(R.string.strCancel));
					} else {
						showBTProgressDialog(getResources().getString(R.string.search) + "..."
								+ measurementDataWaitCount + "\n"
								+ getResources().getString(R.string.press_10_seconds),
								getResources().getString(R.string.strCancel));
					}
					pairCountHandler.postDelayed(pairCountRunnable, 1000);
				}
			});
		}
	};

	/**
	 * Data watchdog ticking once a second. It ends the sync after 8 idle seconds once data has
	 * arrived, or after 15 seconds with nothing; && binds before ||, so with count 3 and 9 idle
	 * seconds the link ends, and with count 0 and 16 seconds the no-data branch runs.
	 */
	Runnable countRunnable = new Runnable() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					measurementDataWaitCount++;
					//等待逾時
					if(measurementDataWaitCount > 8 && measurement_data_cnt > 0
							|| measurement_data_cnt == 0 && measurementDataWaitCount > 15) {
						// With nothing received, A5 hardware resets the idle count and keeps
						// waiting; other hardware switches to the A2 protocol. If device_out or
						// its hardware version is null, the tick is not reposted and the watchdog
						// stops.
						if(measurement_data_cnt == 0) {
							if(device_out!=null && device_out.getHardwareVersion()!=null) {
								if(device_out.getHardwareVersion().equals("A5")) {
									measurementDataWaitCount = 0;
								} else {
									//改用A2協定接收資料
									mLsBleManagerA2.stopSearch();
									// Switching protocol removes the band from the older manager,
									// renames it "0405A0" plus its broadcast ID, marks it A2 and
									// starts the A2 receive service with a copy of its fields.
									mLsBleManager.deleteMeasureDevice(device_out.getBroadcastID());
									device_out.setDeviceName("0405A0" + device_out.getBroadcastID());
									device_out.setProtocolType("A2");
									com.calrovia.bleA2.bean.LsDeviceInfo device_outA2 = new com.calrovia.bleA2.bean.LsDeviceInfo();
									device_outA2.setBroadcastID(device_out.getBroadcastID());
									device_outA2.setDeviceId(device_out.getDeviceId());
									device_outA2.setDeviceName(device_out.getDeviceName());
									device_outA2.setDeviceSn(device_out.getDeviceSn());
									device_outA2.setDeviceType(device_out.getDeviceType());
									device_outA2.setFirmwareVersion(device_out.getFirmwareVersion());
									device_outA2.setHardwareVersion(device_out.getFirmwareVersion());
									device_outA2.setMacAddress(device_out.getMacAddress());
									device_outA2.setManufactureName(device_out.getManufactureName());
									device_outA2.setModelNumber(device_out.getModelNumber());
									device_outA2.setPassword(device_out.getPassword());
									device_outA2.setProtocolType(device_out.getProtocolType());
									device_outA2.setSoftwareVersion(device_out.getSoftwareVersion());
									device_outA2.setSystemId(device_out.getSystemId());
									mLsBleManagerA2.addMeasureDevice(device_outA2);
									boolean result = mLsBleManagerA2.startDataReceiveService(mReceiveDataCallbackA2);
									measurementDataWaitCount = 0;
									showBTProgressDialog(getResources().getString(R.string.click_pedometer_button),
											getResources().getString(R.string.strCancel));
									Log.d(TAG, "startDataReceiveServiceNoScan result=" + result);
								}
								countHandler.postDelayed(countRunnable, 1000);
							}
						} else {
							// Data has arrived and the band has been idle too long, so the sync is
							// complete; cancelBTLink then uploads what was received.
							cancelBTLink();
						}
					} else {
						// Before the timeout only the dialog text changes, chosen by hardware,
						// received count and packet label, and the tick is reposted.
						if(device_out!=null && device_out.getHardwareVersion()!=null) {
							if(device_out.getHardwareVersion().equals("A5")) {
								if(measurement_data_cnt == 0) {
									showBTProgressDialog(getResources().getString(R.string.pedo_connecting) + "..."
											+ measurementDataWaitCount + "\n"
											+ getResources().getString(R.string.pedo_closing),
											getResources().getString(R.string.strCancel));
								} else if(message.length() == 0) {
									showBTProgressDialog(getResources().getString(R.string.receive_data) + "..."
											+ measurementDataWaitCount + "\n"
											+ getResources().getString(R.string.please_wait_do_not_turn_off_phone) + "\n"
											+ getResources().getString(R.string.pedo_record_empty),
											getResources().getString(R.string.strCancel));
								} else {
									showBTProgressDialog(getResources().getString(R.string.receive_data) + "..."
											+ measurementDataWaitCount + "\n"
											+ getResources().getString(R.string.please_wait_do_not_turn_off_phone) + "\n"
											+ message + " " + measurement_data_cnt,
											getResources().getString(R.string.strCancel));
								}
							} else if(measurement_data_cnt == 0) {
								showBTProgressDialog(getResources().getString(R.string.search) + "..."
										+ measurementDataWaitCount + "\n"
										+ getResources().getString(R.string.click_pedometer_button),
										getResources().getString(R.string.strCancel));
							} else {
								showBTProgressDialog(getResources().getString(R.string.please_wait_do_not_turn_off_phone) + " "
										+ measurementDataWaitCount + "\n"
										+ getResources().getString(R.string.processing) + measurement_data_cnt,
										getResources().getString(R.string.strCancel));
							}
						}
						countHandler.postDelayed(countRunnable, 1000);
					}
				}
			});
		}
	};

	/**
	 * Search retry check posted four times. While no pairable band is found and the link is on,
	 * runs 1 to 3 stop the search and restart it one second later; the fourth run ends the link
	 * with a failure toast.
	 */
	Runnable bt_runnable = new Runnable() {
		@Override
		public void run() {
			if(!discover_device && bt_on) {
				bt_repeater++;
				if(bt_repeater < 4) {
					mLsBleManagerA2.stopSearch();
					isPairingProcess = false;
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							isScanning = mLsBleManagerA2.searchLsDevice(mSearchCallback, getDeviceTypes(), getBroadcastType());
							Log.i(TAG, "bt_runnable " + bt_repeater);
						}
					}, 1000);
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.i(TAG, "bt_runnable stop" + bt_repeater);
							cancelBTLink();
							if(BTprogressDialog!=null && BTprogressDialog.isShowing()) {
								BTprogressDialog.cancel();
							}
							Toast.makeText(NewSmartBandRecord.this,
									getResources().getString(R.string.operate_failed_try_again_later), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}
	};

	/**
	 * Binds the title bar, tab buttons, pager and every view of the three pages. It must run
	 * before anything touches these fields; the pager starts with only the sport and sleep pages.
	 */
	private void findViewInit(){
		setBtn = (Button) findViewById(R.id.btnSet);
		if(setBtn != null){
			setBtn.setVisibility(View.VISIBLE);		
			setBtn.setText(R.string.strsportset);
		}
		
		RelativeLayout shareLayout = (RelativeLayout) findViewById(R.id.rl_btnshare);
		if(shareLayout != null){
			shareLayout.setVisibility(View.VISIBLE);
		}
		RelativeLayout setLayout = (RelativeLayout) findViewById(R.id.rl_btnSet);
		if(setLayout != null){
			setLayout.setVisibility(View.VISIBLE);
		}
		
		Button infoBtn = (Button) findViewById(R.id.btnTitle);
		if(infoBtn != null){
			infoBtn.setVisibility(View.VISIBLE);
			infoBtn.setText("");//清空信息按钮的文本
			infoBtn.setBackgroundResource(R.drawable.info);
		}
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.rl_btnTitle);
		// This layout is used without a null check, so it must be present in the title bar layout.
		titleLayout.setVisibility(View.GONE);
		
		RelativeLayout listLayout = (RelativeLayout) findViewById(R.id.rl_btnlist);
		if(listLayout != null){
			listLayout.setVisibility(View.GONE);
		}
		
		TextView title = (TextView)findViewById(R.id.textView1);
		if(title != null) {
			title.setText(R.string.smart_band);
		}
		
		
		btnSport = (Button)findViewById(R.id.sportBtn);
		btnSleep = (Button)findViewById(R.id.sleepBtn);
		btnHeartRate = (Button)findViewById(R.id.heartRateBtn);
		
		btnSleep.setBackgroundDrawable(null);
		btnHeartRate.setBackgroundDrawable(null);
		
		// viewPager find
		mViewPager = (ViewPager) findViewById(R.id.viewpager_smart_band);

		// viewPager adapter
		final MyViewPagerAdapter mPagerAdapter = new MyViewPagerAdapter();
		// view inflater
		final LayoutInflater mLi = LayoutInflater.from(this);
		try {
			viewSport = mLi.inflate(R.layout.new_smart_band_sport, null);
			viewSleep = mLi.inflate(R.layout.new_smart_band_sleep, null);
			viewHeartRate = mLi.inflate(
					R.layout.new_smart_band_heart_rate, null);
		} catch (Exception e) {
			Log.i("exception",e.getMessage());
		}
		// viewPager listData
		final ArrayList<View> views = new ArrayList<View>();
		views.add(viewSport);
		views.add(viewSleep);
		// The adapter receives its page list through getView; only sport and sleep are added here,
		// and haveHeartRateView later rebuilds the adapter with three pages.
		mPagerAdapter.getView(views);

		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(this);

		// sport records
		sportTargetProgress = (DonutProgress) viewSport
				.findViewById(R.id.donut_progress);
		sportDistanceTv = (TextView) viewSport
				.findViewById(R.id.textView_sport_distance);
	    sportCalorieTv = (TextView) viewSport
				.findViewById(R.id.textView_sport_calorie);
		sportExerciseTimeTv = (TextView) viewSport
				.findViewById(R.id.textView_sport_exercise_time);
		sportTargetTv = (TextView) viewSport
				.findViewById(R.id.textView_sport_target);
		sportReachingRateTv = (TextView) viewSport
				.findViewById(R.id.textView_sport_reaching_rate);
		sportTodayStepsTv = (TextView) viewSport
				.findViewById(R.id.textView_sport_today_steps);

		// sleep records
		sleepTargetProgress = (DonutProgress) viewSleep
				.findViewById(R.id.donut_progress);
		sleepTotalTimeTv = (TextView) viewSleep
				.findViewById(R.id.textView_sleep_time);
		sleepDateTv = (TextView) viewSleep
				.findViewById(R.id.textView_sleep_date);
		lightSleepTv = (TextView) viewSleep.findViewById(R.id.textView_light);
		deepSleepTv = (TextView) viewSleep.findViewById(R.id.textView_deep);
		awakeSleepTv = (TextView) viewSleep.findViewById(R.id.textView_awake);
		sleepTimeTv = (TextView) viewSleep
				.findViewById(R.id.textView_sleep);
		wakeUpTimeTv = (TextView) viewSleep
				.findViewById(R.id.textView_wake_up);

		// heart rate
		heartRateTv = (TextView) viewHeartRate
				.findViewById(R.id.textView_heart_rate_value);
		averageHeartRateTv = (TextView) viewHeartRate
				.findViewById(R.id.textView_average);
		maxmumHeartRateTv = (TextView) viewHeartRate
				.findViewById(R.id.textView_maxmum);
		minimumHeartRateTv = (TextView) viewHeartRate
				.findViewById(R.id.textView_minimum);
		heartRateTimeTv = (TextView) viewHeartRate
				.findViewById(R.id.textView_heart_rate_time);
		
		bleStatusTv = (TextView)findViewById(R.id.textViewBleStatus);
	}

	// Bluetooth progress dialog; its cancel button stops the counters and the link
	private void showBTProgressDialog(String beginMsg,String finishStr) {
		// One dialog is kept and reused; each call replaces its message and its cancel listener,
		// which stops both tick runnables before ending the link.
		if (BTprogressDialog == null) {
			BTprogressDialog = new ProgressDialog(this);
		}
		BTprogressDialog.setMessage(beginMsg);
		BTprogressDialog.setCancelable(false);
		BTprogressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				finishStr,
		         new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int which) {
		             countHandler.removeCallbacks(countRunnable);
		 		    pairCountHandler.removeCallbacks(pairCountRunnable);
		 		    dialog.dismiss();
		 		    cancelBTLink();
		            }
		         });
		BTprogressDialog.show();

	}

	/**
	 * Lazily builds the scan filter with PEDOMETER only and reuses the same list for every search.
	 */
	private List<DeviceType> getDeviceTypes() {
		if (mScanDeviceType == null) {
			mScanDeviceType = new ArrayList<DeviceType>();
			mScanDeviceType.add(DeviceType.PEDOMETER);
		}
		return mScanDeviceType;
	}

	/**
	 * Returns the current filter; it is null until btLink or a pairing result sets it.
	 */
	private BroadcastType getBroadcastType() {
		return mBroadcastType;
	}


    /**
     * Sets up the screen, registers every result receiver, initializes both BLE managers, reloads
     * or creates the stored band table, then asks the server for the band or reconnects from local
     * data, and finally starts the upload chain and draws the sport page.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView, and the title layout
        // is only applied when the request was granted.
        boolean feature = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.smart_band_manager);
        // This local helper is used only to load the user; all other methods use the dbHelper
        // member.
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        userinfo = dbHelper.getLoginUserInfo();

        try
        {
            // Loads the native sleep analysis library; a failure is only logged, and later sleep
            // analysis calls will then fail.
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
        // Each receiver listens for one action with the default category. On API 33 and later it
        // is registered as not exported, so only broadcasts from this app reach it.
        UploadJsonSportRecord_Service.addCategory(Intent.CATEGORY_DEFAULT);
        if (Build.VERSION.SDK_INT >= 33) {
        	registerReceiver(onUploadJsonSportRecordService, UploadJsonSportRecord_Service, Context.RECEIVER_NOT_EXPORTED);
        } else {
        	registerReceiver(onUploadJsonSportRecordService, UploadJsonSportRecord_Service);
        }

        IntentFilter UploadJsonSleepRecord_Service=new IntentFilter("draveria_UPLOAD_JSON_SLEEP_RECORD_SERVICE");
        UploadJsonSleepRecord_Service.addCategory(Intent.CATEGORY_DEFAULT);
        if (Build.VERSION.SDK_INT >= 33) {
        	registerReceiver(onUploadJsonSleepRecordService, UploadJsonSleepRecord_Service, Context.RECEIVER_NOT_EXPORTED);
        } else {
        	registerReceiver(onUploadJsonSleepRecordService, UploadJsonSleepRecord_Service);
        }

        IntentFilter DownLoadSportConfig_Service=new IntentFilter(NewSmartBandRecord.DownLoadSportConfigService);
        DownLoadSportConfig_Service.addCategory(Intent.CATEGORY_DEFAULT);
        if (Build.VERSION.SDK_INT >= 33) {
        	registerReceiver(onDownLoadSportConfigService, DownLoadSportConfig_Service, Context.RECEIVER_NOT_EXPORTED);
        } else {
        	registerReceiver(onDownLoadSportConfigService, DownLoadSportConfig_Service);
        }


        IntentFilter AddUserKeyByUser_Service=new IntentFilter("draveria_ADD_USERKEY_BY_USER_SERVICE");
        AddUserKeyByUser_Service.addCategory(Intent.CATEGORY_DEFAULT);
        if (Build.VERSION.SDK_INT >= 33) {
        	registerReceiver(onAddUserKeyByUserService, AddUserKeyByUser_Service, Context.RECEIVER_NOT_EXPORTED);
        } else {
        	registerReceiver(onAddUserKeyByUserService, AddUserKeyByUser_Service);
        }

        IntentFilter DeleteUserKeyByUser_Service=new IntentFilter("draveria_DELETE_USERKEY_BY_USER_SERVICE");
        DeleteUserKeyByUser_Service.addCategory(Intent.CATEGORY_DEFAULT);
        if (Build.VERSION.SDK_INT >= 33) {
        	registerReceiver(onDeleteUserKeyByUserService, DeleteUserKeyByUser_Service, Context.RECEIVER_NOT_EXPORTED);
        } else {
        	registerReceiver(onDeleteUserKeyByUserService, DeleteUserKeyByUser_Service);
        }

        IntentFilter BlePedoDataReceived = new IntentFilter("draveria_BLE_PEDO_DATA_RECEIVED");
        BlePedoDataReceived.addCategory(Intent.CATEGORY_DEFAULT);
        if (Build.VERSION.SDK_INT >= 33) {
        	registerReceiver(onBlePedoDataReceived, BlePedoDataReceived, Context.RECEIVER_NOT_EXPORTED);
        } else {
        	registerReceiver(onBlePedoDataReceived, BlePedoDataReceived);
        }

        IntentFilter BleDataReceiving = new IntentFilter("draveria_BLE_DATA_RECEIVING");
        BleDataReceiving.addCategory(Intent.CATEGORY_DEFAULT);
        if (Build.VERSION.SDK_INT >= 33) {
        	registerReceiver(onBleDataReceiving, BleDataReceiving, Context.RECEIVER_NOT_EXPORTED);
        } else {
        	registerReceiver(onBleDataReceiving, BleDataReceiving);
        }

        IntentFilter BleStartDataReceiveService = new IntentFilter("draveria_BLE_START_DATA_RECEIVE_SERVICE");
        BleStartDataReceiveService.addCategory(Intent.CATEGORY_DEFAULT);
        if (Build.VERSION.SDK_INT >= 33) {
        	registerReceiver(onBleStartDataReceiveService, BleStartDataReceiveService, Context.RECEIVER_NOT_EXPORTED);
        } else {
        	registerReceiver(onBleStartDataReceiveService, BleStartDataReceiveService);
        }

        IntentFilter BleDeviceConnectStateChange = new IntentFilter("draveriaBLE_DEVICE_CONNECT_STATE_CHANGE");
        BleDeviceConnectStateChange.addCategory(Intent.CATEGORY_DEFAULT);
        if (Build.VERSION.SDK_INT >= 33) {
        	registerReceiver(onBleDeviceConnectStateChange, BleDeviceConnectStateChange, Context.RECEIVER_NOT_EXPORTED);
        } else {
        	registerReceiver(onBleDeviceConnectStateChange, BleDeviceConnectStateChange);
        }

        IntentFilter DeleteHRMSmartWristband = new IntentFilter("draveria_DELETE_HRM_SMART_WRISTBAND_SERVICE");
        DeleteHRMSmartWristband.addCategory(Intent.CATEGORY_DEFAULT);
        if (Build.VERSION.SDK_INT >= 33) {
        	registerReceiver(onDeleteHRMSmartWristbandService, DeleteHRMSmartWristband, Context.RECEIVER_NOT_EXPORTED);
        } else {
        	registerReceiver(onDeleteHRMSmartWristbandService, DeleteHRMSmartWristband);
        }

        IntentFilter AddHRMSmartWristband = new IntentFilter("draveria_ADD_HRM_SMART_WRISTBAND_SERVICE");
        AddHRMSmartWristband.addCategory(Intent.CATEGORY_DEFAULT);
        if (Build.VERSION.SDK_INT >= 33) {
        	registerReceiver(onAddHRMSmartWristbandService, AddHRMSmartWristband, Context.RECEIVER_NOT_EXPORTED);
        } else {
        	registerReceiver(onAddHRMSmartWristbandService, AddHRMSmartWristband);
        }

        IntentFilter UpdateHRMSmartWristband = new IntentFilter("draveria_UPDATE_HRM_SMART_WRISTBAND_SERVICE");
        UpdateHRMSmartWristband.addCategory(Intent.CATEGORY_DEFAULT);
        if (Build.VERSION.SDK_INT >= 33) {
        	registerReceiver(onUpdateHRMSmartWristbandService, UpdateHRMSmartWristband, Context.RECEIVER_NOT_EXPORTED);
        } else {
        	registerReceiver(onUpdateHRMSmartWristbandService, UpdateHRMSmartWristband);
        }

        IntentFilter GetHRMSmartWristband = new IntentFilter("draveria_GET_HRM_SMART_WRISTBAND_SERVICE");
        GetHRMSmartWristband.addCategory(Intent.CATEGORY_DEFAULT);
        if (Build.VERSION.SDK_INT >= 33) {
        	registerReceiver(onGetHRMSmartWristbandService, GetHRMSmartWristband, Context.RECEIVER_NOT_EXPORTED);
        } else {
        	registerReceiver(onGetHRMSmartWristbandService, GetHRMSmartWristband);
        }

        IntentFilter UploadJsonHeartRateRecord_Service=new IntentFilter("draveria_UPLOAD_JSON_HEART_RATE_RECORD_SERVICE");
        UploadJsonHeartRateRecord_Service.addCategory(Intent.CATEGORY_DEFAULT);
        if (Build.VERSION.SDK_INT >= 33) {
        	registerReceiver(onUploadJsonHeartRateRecordService, UploadJsonHeartRateRecord_Service, Context.RECEIVER_NOT_EXPORTED);
        } else {
        	registerReceiver(onUploadJsonHeartRateRecordService, UploadJsonHeartRateRecord_Service);
        }

        // Sleep Service
        IntentFilter GetOriginalSleepRecord_Service = new IntentFilter("draveria_GET_ORIGINAL_SLEEP_RECORDS_SERVICE");
        GetOriginalSleepRecord_Service.addCategory(Intent.CATEGORY_DEFAULT);
        if (Build.VERSION.SDK_INT >= 33) {
        	registerReceiver(onGetOriginalSleepRecordsService, GetOriginalSleepRecord_Service, Context.RECEIVER_NOT_EXPORTED);
        } else {
        	registerReceiver(onGetOriginalSleepRecordsService, GetOriginalSleepRecord_Service);
        }

        IntentFilter AddOriginalSleepRecord_Service = new IntentFilter("draveria_ADD_ORIGINAL_SLEEP_RECORDS_SERVICE");
        AddOriginalSleepRecord_Service.addCategory(Intent.CATEGORY_DEFAULT);
        if (Build.VERSION.SDK_INT >= 33) {
        	registerReceiver(onAddOriginalSleepRecordsService, AddOriginalSleepRecord_Service, Context.RECEIVER_NOT_EXPORTED);
        } else {
        	registerReceiver(onAddOriginalSleepRecordsService, AddOriginalSleepRecord_Service);
        }

        IntentFilter DeleteOriginalSleepRecord_Service = new IntentFilter("draveria_DELETE_ORIGINAL_SLEEP_RECORDS_SERVICE");
        DeleteOriginalSleepRecord_Service.addCategory(Intent.CATEGORY_DEFAULT);
        if (Build.VERSION.SDK_INT >= 33) {
        	registerReceiver(onDeleteOriginalSleepRecordsService, DeleteOriginalSleepRecord_Service, Context.RECEIVER_NOT_EXPORTED);
        } else {
        	registerReceiver(onDeleteOriginalSleepRecordsService, DeleteOriginalSleepRecord_Service);
        }

        // Receives analysis results from the worker thread on the main thread and clears
        // inAnalyzeFlag. Code 0 fetches original sleep records, 1 deletes them on the server, 2
        // does nothing and 3 shows the incomplete-data toast; analyzeA5SleepRecord returns 1, 2 or
        // 3.
        mAnalyzeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg)
            {
                Log.d(TAG, "mAnalyzeHandler msg.what=" + msg.what);
                inAnalyzeFlag = false;
                switch (msg.what)
                {
                    case 0:
                    {
                        Log.d(TAG, "mAnalyzeHandler 0");
                        getOriginalSleepRecords();
                        break;
                    }
                    case 1:
                    {
                        Log.d(TAG, "mAnalyzeHandler 1");
                        deleteOriginalSleepRecords();
                        break;
                    }
                    case 2:
                    {
                        Log.d(TAG, "mAnalyzeHandler 2");

                        break;
                    }
                    case 3:
                    {
                        Log.d(TAG, "mAnalyzeHandler 3");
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
        // Without BLE hardware or below API 18 the band cannot be used: the button is disabled,
        // unbind is hidden, and the managers and the list adapter stay null.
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
            if(!mLsBleManager.hasInitialized()) {
                mLsBleManager.initialize(getApplicationContext());
            }
            mLsBleManagerA2 = LsBleManagerA2.newInstance();
            mLsBleManagerA2.initialize(getApplicationContext());

            // Initializes list view adapter.
            mLeDeviceListAdapter = new LeDeviceListAdapter(this);

            // CREATE TABLE throws when the table already exists, so the catch block is the normal
            // path for a returning user; the ALTER adds the LastUpdated column to older tables and
            // its failure is ignored when the column is present.
            db = openOrCreateDatabase("bt_device.db", MODE_PRIVATE, null);
            try {
                //Create DEVICE_LIST
                db.execSQL("CREATE TABLE DEVICE_LIST (_id INTEGER PRIMARY KEY, DEVICE_NUM TEXT, DEVICE_ID TEXT, DEVICE_SN TEXT, DEVICE_ADDRESS TEXT, DEVICE_TYPE TEXT, DEVICE_MODELNUM BLOB not null, DEVICE_NAME TEXT, DEVICE_PASSWD BLOB, DEVICE_BROADCASTID TEXT, DEVICE_SWVER TEXT, DEVICE_HWVER TEXT, DEVICE_MANUFNAME BLOB, DEVICE_FWVER TEXT, DEVICE_SYSID TEXT,DEVICE_RANDOMNUM BLOB, LastUpdated TEXT)");
                Log.i(TAG, "Create New SQL Database");
                btnBTdel.setText(R.string.bind);
            } catch (Exception e) {
                try {
                    db.execSQL("ALTER TABLE DEVICE_LIST ADD COLUMN LastUpdated TEXT");
                } catch (Exception ex) {
                    // Ignore
                }
                Log.i(TAG, "SQL Database exist, reloading");
                cursor = db.rawQuery("SELECT * FROM DEVICE_LIST", null);

                device_out = null;
                if (cursor != null && cursor.getCount() > 0) {
                    btnBTdel.setText(R.string.unbind);
                    have_ring_pared = true;
                    if (cursor.moveToFirst()) {
                        Log.i(TAG, "SQL test : " + cursor.getString(cursor.getColumnIndex("DEVICE_ADDRESS")) + ", " + cursor.getCount());
                        do {
                            // Stored type names are mapped to two-digit codes; "04" is kept as it
                            // is and any other value becomes "00".
                            String device_type_tmp = cursor.getString(cursor.getColumnIndex("DEVICE_TYPE"));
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
                            // The stored password blob is turned back into hex: the blob bytes 12
                            // 34 56 78 become "78563412" after byte reversal and "12345678" after
                            // passwordLittleEndian reverses the pairs again.
                            device_reload.setPassword(passwordLittleEndian(byteArrayToHexString(cursor.getBlob(cursor.getColumnIndex("DEVICE_PASSWD")))));
                            Log.i(TAG, "Password(byte)=" + cursor.getBlob(cursor.getColumnIndex("DEVICE_PASSWD")));
                            device_reload.setBroadcastID(cursor.getString(cursor.getColumnIndex("DEVICE_BROADCASTID")));
                            device_reload.setSoftwareVersion(cursor.getString(cursor.getColumnIndex("DEVICE_SWVER")));
                            device_reload.setHardwareVersion(cursor.getString(cursor.getColumnIndex("DEVICE_HWVER")));
                            device_reload.setFirmwareVersion(cursor.getString(cursor.getColumnIndex("DEVICE_FWVER")));
                            device_reload.setSystemId(cursor.getString(cursor.getColumnIndex("DEVICE_SYSID")));
                            mLastUpdated = cursor.getString(cursor.getColumnIndex("LastUpdated"));
                            // Rows from the database are added with the SQL flag, which skips the
                            // duplicate check, the insert and the server registration.
                            mLeDeviceListAdapter.addDevice(device_reload, true);

                            device_out = device_reload;

                            // A5 bands with A856 or A853 firmware get the two-page view and the
                            // plain band name; other A5 firmware gets the heart-rate page; non-A5
                            // hardware never shows heart rate.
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

            // Online, the sport target is downloaded first, and its receiver then fetches the
            // band; once downloaded the band is fetched directly. Offline, a stored
            // background-sync band is reconnected.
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
        // The upload chain starts here whether or not a band is bound; it also moves any temp
        // records left from a previous sync.
        uploadData();
        //sport record
        setSportView(userinfo.getUserName());

    }

    /**
     * Reads firmware, address and hardware from the first stored row. Only A883 and A856 bands are
     * handled: a connected band shows connected, otherwise the background service is restarted
     * when location is on.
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

        // The cursor and database are closed before any BLE call, since the device values have
        // already been copied out.
        cursor.close();
        db.close();

        if (device_reload.getFirmwareVersion() != null && device_reload.getMacAddress() != null && device_reload.getHardwareVersion() != null) {
            if (device_reload.getFirmwareVersion().equals("A883") || device_reload.getFirmwareVersion().equals("A856")) {
                mLsBleManager = LsBleManager.getInstance();
                if (mLsBleManager != null) {
                    DeviceConnectState resultState = mLsBleManager.checkDeviceConnectState(device_reload.getMacAddress());
                    Log.d(TAG, "DeviceConnectState =" + resultState);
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

    /**
     * Removes pedometer rows whose type is stored as '4' or '04'; rows of other device types
     * remain.
     */
    private void deleteDeviceDB(){
        db = openOrCreateDatabase("bt_device.db", MODE_PRIVATE, null);
        db.execSQL("DELETE FROM DEVICE_LIST WHERE DEVICE_TYPE = '4' OR DEVICE_TYPE = '04'");
        db.close();
    }


	
	/**
	 * Draws the sport page from today's records and the sport target, letting cached live values
	 * from the background service override the stored ones, and updates the not-uploaded counter.
	 */
	public void setSportView(String UserName)
	{
		Log.d(TAG, "setSportView");
		
		btnSport.setBackgroundResource(R.drawable.tabswitcher_short);
		btnSport.setTextColor(Color.BLACK);
		btnSleep.setBackgroundDrawable(null);
		btnSleep.setTextColor(0xFF93845F);
		btnHeartRate.setBackgroundDrawable(null);
		btnHeartRate.setTextColor(0xFF93845F);	
		setBtn.setVisibility(View.VISIBLE);
		RelativeLayout setLayout = (RelativeLayout) findViewById(R.id.rl_btnSet);
		if (setLayout != null)
		setLayout.setVisibility(View.VISIBLE);
		
			GetDateTimeUtil gutil = new GetDateTimeUtil();
			// Only the date part of the current time is used, and the first ten characters are the
			// day key for the query.
			String today = gutil.getDateTime().split(" ")[0];
			int userid = dbHelper.getUserIdByUserName(UserName);
			String useridstr = String.valueOf(userid);
			
			SportRecord[] getAutoSpt = dbHelper.getAutoSportDataByData(UserName, today.substring(0, 10));
			SportConfig[] getAutoSptCfg = dbHelper.getAutoSportConfigData(useridstr);
			
			double TargetRate;
			
			sportTargetProgress.setProgress(0);	
			sportTodayStepsTv.setText("0");
			sportDistanceTv.setText("0");
			sportCalorieTv.setText("0");
			sportExerciseTimeTv.setText("0");
			
			sportReachingRateTv.setText(getResources().getString(R.string.reaching_rate)+":" + "0" + "%");
			
			// A null config shows the no-setting target; otherwise the first config's target is
			// cached in autoTargetSteps.
			if ( getAutoSptCfg == null)
	    	{
				sportTargetTv.setText(getResources().getString(R.string.target)+":"+getResources().getString(R.string.no_setting));
	    		
	    	}
			else {
				autoTargetSteps = getAutoSptCfg[0].getTargetFootSteps();
				sportTargetTv.setText(getResources().getString(R.string.target)+":"+String.valueOf(autoTargetSteps)+getResources().getString(R.string.step_unit));
			}
			
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(NewSmartBandRecord.this);
			// Live values cached by onBlePedoDataReceived; an empty string means none, and then
			// the stored record is shown instead.
			String stepsTemp = sp.getString("Steps_temp", "");
			String exerciseTimeTemp = sp.getString("ExerciseTime_temp", "");
			String caloriesTemp = sp.getString("Calories_temp", "");
			String distanceTemp = sp.getString("Distance_temp", "");
			
			Log.d(TAG, "steps="+stepsTemp+" exerciseTime="+exerciseTimeTemp+" calories="+caloriesTemp+" distance="+distanceTemp);
			
			if (getAutoSpt.length != 0)
			{
				Log.d(TAG, "getAutoSpt.length > 0");
				// The last record returned for today is taken as the current total.
				SportRecord last_SportRecord = getAutoSpt[getAutoSpt.length - 1];
				
				if ( getAutoSptCfg == null)
		    	{	
					Log.i(TAG,"No Sport Config Data");	
					TargetRate = 0;
		    	}
				else 
				{
					int autoSptCfg_count = getAutoSptCfg.length;
					if (autoSptCfg_count == 0) {
						Log.i(TAG,"Sport Config size = 0");	
						TargetRate = 0;
					}else {
						// Reaching rate in percent, capped at 100: 6500 steps against a 10000
						// target gives 65.0, and a zero target gives 0.
						if (autoTargetSteps == 0)
							TargetRate = 0;
						else if(stepsTemp.equals("")){
							TargetRate = ((double)last_SportRecord.getfootsteps() / autoTargetSteps)*100;
						}else {
							// The cached steps must be an integer string, since they are parsed
							// with Integer.valueOf.
							TargetRate = ((double)Integer.valueOf(stepsTemp) / autoTargetSteps)*100;
						}
						if (TargetRate > 100)
							TargetRate = 100;
						Log.i(TAG,"TargetRate = "+TargetRate);		
					}	
				}
				
				sportTargetProgress.setProgress((int) TargetRate);			
				
				if(stepsTemp.equals(""))
					sportTodayStepsTv.setText(String.valueOf(last_SportRecord.getfootsteps()));
				else
					sportTodayStepsTv.setText(stepsTemp);

				if(distanceTemp.equals(""))
					sportDistanceTv.setText(String.format("%.0f", Float.valueOf(last_SportRecord.getdistance())));
				else
					sportDistanceTv.setText(String.format("%.0f", Float.valueOf(distanceTemp)));
					
				if(caloriesTemp.equals(""))
					sportCalorieTv.setText(String.valueOf((int)last_SportRecord.getCalorie()));
				else
					sportCalorieTv.setText(caloriesTemp);

				if(exerciseTimeTemp.equals(""))
					sportExerciseTimeTv.setText(String.valueOf(last_SportRecord.getRunMinutes()));
				else
					sportExerciseTimeTv.setText(exerciseTimeTemp);
				
				sportReachingRateTv.setText(getResources().getString(R.string.reaching_rate)+":" + String.format("%.1f", TargetRate) + "%");
					
			}else {
				Log.d(TAG, "getAutoSpt.length = 0");
				
				if ( getAutoSptCfg == null)
		    	{	
					TargetRate = 0;
		    	}
				else 
				{
					int autoSptCfg_count = getAutoSptCfg.length;
					if (autoSptCfg_count == 0) {
						TargetRate = 0;	
					}else {
						if (autoTargetSteps == 0)
							TargetRate = 0;
						else if(stepsTemp.equals("")){
							TargetRate = 0;
						}else {
							TargetRate = ((double)Integer.valueOf(stepsTemp) / autoTargetSteps)*100;
						}
						if (TargetRate > 100)
							TargetRate = 100;			
					}	
				}
				
				sportTargetProgress.setProgress((int) TargetRate);	
				
				// Without stored records only the cached live values are written; the fields keep
				// the zeros set above otherwise.
				if(!stepsTemp.equals(""))
					sportTodayStepsTv.setText(stepsTemp);

				if(!distanceTemp.equals(""))
					sportDistanceTv.setText(String.format("%.0f", Float.valueOf(distanceTemp)));
					
				if(!caloriesTemp.equals(""))
					sportCalorieTv.setText(caloriesTemp);

				if(!exerciseTimeTemp.equals(""))
					sportExerciseTimeTv.setText(exerciseTimeTemp);
				
				sportReachingRateTv.setText(getResources().getString(R.string.reaching_rate)+":" + String.format("%.1f", TargetRate) + "%");
			}	
			int count = dbHelper.getNotUploadSportRecordCountByUserName(userinfo.getUserName());
	         TextView tvNotUploadCount = (TextView) findViewById(R.id.tvHeader);
	         tvNotUploadCount.setText(getResources().getString(R.string.sportRecord) + String.valueOf(count)+getResources().getString(R.string.how_many_not_uploaded));
			
	}
	
	/**
	 * Draws the sleep page from the first sleep record returned for the user and hides the sport
	 * settings button; without records every field shows a dash placeholder.
	 */
	private void setSleepView(String UserName)
	{
		Log.d(TAG, "setSleepView");
		
		btnSleep.setBackgroundResource(R.drawable.tabswitcher_short);
		btnSleep.setTextColor(Color.BLACK);
		btnSport.setBackgroundDrawable(null);
		btnSport.setTextColor(0xFF93845F);
		btnHeartRate.setBackgroundDrawable(null);
		btnHeartRate.setTextColor(0xFF93845F);	
		
		setBtn.setVisibility(View.INVISIBLE);
		RelativeLayout setLayout = (RelativeLayout) findViewById(R.id.rl_btnSet);
		if (setLayout != null)
		setLayout.setVisibility(View.GONE);
		
		GetDateTimeUtil gutil = new GetDateTimeUtil();
		String s = gutil.getDateTime().split(" ")[0];
		int userid = dbHelper.getUserIdByUserName(UserName);
		String useridstr = String.valueOf(userid);
		
		// Element 0 of this query is what the page treats as the latest night.
		SleepRecord[] sleepRecord = dbHelper.getSleepDataInTimeIntervalByUserId(useridstr, "", "", "" , true);
		
		if (sleepRecord.length != 0)
		{
			sleepTargetProgress.setProgress(0);	
			
			SleepRecord lastSleepRecord = sleepRecord[0];
			
			sleepDateTv.setText(lastSleepRecord.getSleepStartTime().split(" ")[0]);
			// Total sleep is light plus deep minutes; awake minutes are shown separately and not
			// included.
			sleepTotalTimeTv.setText(minutes2HourString(lastSleepRecord.getLightMinutes() + lastSleepRecord.getDeepMinutes()));
			lightSleepTv.setText(minutes2HourString(lastSleepRecord.getLightMinutes()));
			deepSleepTv.setText(minutes2HourString(lastSleepRecord.getDeepMinutes()));
			awakeSleepTv.setText(minutes2HourString(lastSleepRecord.getAwakeMinutes()));
			
			// Start and end times must be "date time" strings; only hours and minutes are shown.
			sleepTimeTv.setText(lastSleepRecord.getSleepStartTime().split(" ")[1].split(":")[0]+":"
					+lastSleepRecord.getSleepStartTime().split(" ")[1].split(":")[1]);
			wakeUpTimeTv.setText(lastSleepRecord.getSleepEndTime().split(" ")[1].split(":")[0]+":"
					+lastSleepRecord.getSleepEndTime().split(" ")[1].split(":")[1]);	
			
		}else {
			sleepTargetProgress.setProgress(0);	
			
			sleepDateTv.setText("--");
			sleepTotalTimeTv.setText("-h-m");
			lightSleepTv.setText("-h-m");
			deepSleepTv.setText("-h-m");
			awakeSleepTv.setText("-h-m");
			sleepTimeTv.setText("--:--");
			wakeUpTimeTv.setText("--:--");
		}
		
		int count = dbHelper.getNotUploadSleepRecordCountByUserName(userinfo.getUserName());
        TextView tvNotUploadCount = (TextView) findViewById(R.id.tvHeader);
        tvNotUploadCount.setText(getResources().getString(R.string.sleepRecord) + String.valueOf(count)+getResources().getString(R.string.how_many_not_uploaded));
	}

	/**
	 * Draws today's heart-rate summary from the first record of the day: latest non-zero reading
	 * and its slot time, and the average, maximum and minimum of all non-zero readings.
	 */
	private void setHeartRateView(String UserName)
	{
		Log.d(TAG, "setHeartRateView");
		btnHeartRate.setBackgroundResource(R.drawable.tabswitcher_short);
		btnHeartRate.setTextColor(Color.BLACK);
		btnSport.setBackgroundDrawable(null);
		btnSport.setTextColor(0xFF93845F);
		btnSleep.setBackgroundDrawable(null);
		btnSleep.setTextColor(0xFF93845F);	
		setBtn.setVisibility(View.GONE);	
		
		GetDateTimeUtil gutil = new GetDateTimeUtil();
		String today = gutil.getDateTime().split(" ")[0];
		int userid = dbHelper.getUserIdByUserName(UserName);
		String useridstr = String.valueOf(userid);
		
		int count = dbHelper.getNotUploadHeartRateRecordCountByUserName(userinfo.getUserName());
        TextView tvNotUploadCount = (TextView) findViewById(R.id.tvHeader);
        tvNotUploadCount.setText(getResources().getString(R.string.heart_rate_record) + String.valueOf(count)+getResources().getString(R.string.how_many_not_uploaded));
		
		HeartRateRecord[] hrRecord = dbHelper.getHeartRateDataInTimeIntervalByUserId(useridstr, today, today, "", true);
		
		int lastValue = 0;
		int index = 0;
		
			if (hrRecord.length > 0)
			{
				String[] value = hrRecord[0].getHeartRateValueArray().split(",");
				
				int max = 0, min = 0, hrCount=0, total = 0;
				// Empty and zero slots are skipped; the last non-zero slot gives the shown value
				// and time, and the others feed the statistics.
				for(int i=0; i<value.length; i++){
					if(!value[i].equals("") && Integer.valueOf(value[i])!=0){
						lastValue = Integer.valueOf(value[i]);
						index = i;
						hrCount++;
						
						total = total + Integer.valueOf(value[i]);
						if(hrCount==1){
							max = Integer.valueOf(value[i]);
							min = Integer.valueOf(value[i]);
						}else{
							if(Integer.valueOf(value[i])> max){
								max = Integer.valueOf(value[i]);
							}
							if(Integer.valueOf(value[i])< min){
								min = Integer.valueOf(value[i]);
							}
						}
					}
				}
				
				if(lastValue==0){
					heartRateTv.setText(R.string.data_empty);
		    		heartRateTimeTv.setText("");
		    		averageHeartRateTv.setText("-");
		    		maxmumHeartRateTv.setText("-");
		    		minimumHeartRateTv.setText("-");
				}else{
					heartRateTv.setText(String.valueOf(lastValue));
					// The slot index is passed one-based to the time conversion.
					heartRateTimeTv.setText(CommonFunction.indexToTime(index+1));
					
					// The average is rounded: 430 over 6 readings is 71.67 and is shown as 72.
					averageHeartRateTv.setText(String.valueOf(Math.round((float)total / hrCount)));
					maxmumHeartRateTv.setText(String.valueOf(max));
					minimumHeartRateTv.setText(String.valueOf(min));
					
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(NewSmartBandRecord.this);
					String heartRateTemp = sp.getString("HeartRate_temp", "");
					String heartRateTimeTemp = sp.getString("HeartRateTime_temp", "");
					
					// A cached live reading replaces the shown value and time but leaves the day's
					// statistics untouched.
					if(!heartRateTemp.equals("") && !heartRateTemp.equals("0")){
						heartRateTv.setText(heartRateTemp);
						heartRateTimeTv.setText(heartRateTimeTemp);
					}
				}
			} else {
				averageHeartRateTv.setText("-");
	    		maxmumHeartRateTv.setText("-");
	    		minimumHeartRateTv.setText("-");
	    		
	    		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(NewSmartBandRecord.this);
				String heartRateTemp = sp.getString("HeartRate_temp", "");
				String heartRateTimeTemp = sp.getString("HeartRateTime_temp", "");
				
				if(!heartRateTemp.equals("") && !heartRateTemp.equals("0")){
					heartRateTv.setText(heartRateTemp);
					heartRateTimeTv.setText(heartRateTimeTemp);
				}else{
		    		heartRateTv.setText(R.string.data_empty);
		    		heartRateTimeTv.setText("");
				}
			}
	}
	
	/**
	 * Formats minutes as hours and minutes: 135 gives "2h15m" and 45 gives "45m".
	 */
	private String minutes2HourString(int input)
	{
		int hour,minutes;
		hour = input/(int)60;
		minutes = input - hour*60;
		if (hour == 0)
		{
			return String.valueOf(minutes) + "m";
		} else {
			return String.valueOf(hour)+ "h" + String.valueOf(minutes) + "m";
		}
	}
	
	/**
	 * Absolute difference in whole minutes between two yyyy/MM/dd HH:mm:ss strings, each truncated
	 * to the minute first, so 10:00:59 to 10:05:00 gives 5. Either string empty gives 0.
	 */
	private long dateDiffMinutes(String date1, String date2) {

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		Date newDate1 = null;
		Date newDate2 = null;
		long result = 0;
		String testD1 = date1; // input Date
		String testD2 = date2; // input Date
		if((testD1.length()!= 0) && (testD2.length()!= 0))
		{
			try {
				newDate1 = formatter.parse(testD1);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			try {
				newDate2 = formatter.parse(testD2);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			long diff;
			if(newDate2.getTime() / 60000 > newDate1.getTime() / 60000)
			{
				diff = (newDate2.getTime() / 60000) - (newDate1.getTime() / 60000);
			}
			else
			{
				diff = (newDate1.getTime() / 60000) - (newDate2.getTime() / 60000);
			}
	
			result = diff; // result in minutes
		}
		return result;
	}
	
	/**
	 * Saves a sleep record only when start and end differ and lie at least five minutes apart, so
	 * single-sample segments are dropped; database errors are shown as a toast.
	 */
	private void saveSleepRecordToDB(String senddate, String enddate, long light, long deep, long awake, String rawdata)
	{
		Log.i(TAG, "saveSleepRecordToDB "+senddate+" "+enddate+" "+light+" "+ deep+" "+ rawdata);
		
		
		if (!senddate.equals(enddate) && dateDiffMinutes(senddate,enddate) >= 5 )
		{
			String sdate = senddate;
			String edate = enddate;
			int userId  = dbHelper.getUserIdByUserName(userinfo.getUserName());

			try
			{
			    dbHelper.addSleepRecord(userId, sdate, edate, light, deep, awake, rawdata);
			    
			}
			catch(Exception ex){
				Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
			}
			finally
			{
			}
		}
	}

	/**
	 * Stores one pedometer record as a sport record. The match is on the first 16 characters of
	 * its date, yyyy/MM/dd HH:mm, so a second record in the same minute updates with the latest
	 * server id instead of inserting.
	 */
	public void saveAutoSportToDB(Pedometer_Object pedometerData) {
		
		Log.i(TAG, "saveAutoSportToDB");
		
		int autosportcount = dbHelper.getSportRecordCountByUserNameAndDate(userinfo.getUserName(), pedometerData.getDate().substring(0, 16));
		int userid = dbHelper.getUserIdByUserName(userinfo.getUserName());
		
		if (autosportcount==0)
		{
			Log.i(TAG, "save to loccal");
			SportRecord addSpt;
			int sportId = 0;
			addSpt = new SportRecord(userid, "420", getResources().getString(R.string.smart_band), null, (float)pedometerData.getCalories(), pedometerData.getExerciseTime(), 
						pedometerData.getDate(), String.valueOf(pedometerData.getDistance()), pedometerData.getWalksteps() + pedometerData.getRunsteps(),
						"Y", null, null, null, null, null, null, null, null, null, sportId, 0);
			
			saveSportRecord(addSpt);

		}
		else
		{
			Log.i(TAG, "update to loccal");
			SportRecord addSpt;
			int serverId;
			serverId = dbHelper.getLatestSeverId();
			addSpt = new SportRecord(userid, "420", getResources().getString(R.string.smart_band), null, (float)pedometerData.getCalories(), 
					pedometerData.getExerciseTime(), pedometerData.getDate(), String.valueOf(pedometerData.getDistance()), 
					pedometerData.getWalksteps() + pedometerData.getRunsteps(), "Y", null, null, null, null, null, null, null,
					null, null, serverId, 1);

			updateAutoSportRecord(addSpt);
		}
		
	}
	
	/**
	 * Inserts a sport record; a database error is shown as a toast rather than thrown.
	 */
	public void saveSportRecord(SportRecord spt)
	{
		try
		{
		    dbHelper.addSportRecord(spt);
		}
		catch(Exception ex){
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
		finally
		{
		}
	}
	
	/**
	 * Updates an automatic sport record; a database error is shown as a toast.
	 */
	public void updateAutoSportRecord(SportRecord spt)
	{
		try
		{
		      dbHelper.updateAutoSportRecord(spt);  
		}
		catch(Exception ex)
		{
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
		finally
		{
		}
	}
	
	/**
	 * Sends the given sleep records to the upload service, whose result arrives at
	 * onUploadJsonSleepRecordService, and shows the processing dialog.
	 */
	public void uploadJsonSleepRecordService(SleepRecord[] uploadSlp) {

		Intent intent_push_sleepdata = new Intent();
    	intent_push_sleepdata.setClass(this, SleepRecordUploadService.class);
    	intent_push_sleepdata.putExtra("FromActivity", NewSmartBandRecord.class.toString());
    	intent_push_sleepdata.putExtra("SlpData", uploadSlp);

    	startService(intent_push_sleepdata);
    	
		showProcessingDialog();
	}
	
	 /**
	  * Only the sport type and auto-measure flag of the first record go into the intent, so the
	  * array must be non-empty; the service's result arrives at onUploadJsonSportRecordService.
	  */
	 public void uploadJsonSportRecordService(SportRecord[] uploadSpt){
    	
		 String sportType = uploadSpt[0].getSportType();
		 String autoMeasure = uploadSpt[0].getautomeasure() ;
		 
    	Intent intent_push_sportdata = new Intent();
    	intent_push_sportdata.setClass(this, SportRecordJsonUploadService.class);
    	intent_push_sportdata.putExtra("FromActivity", NewSmartBandRecord.class.toString());
    	intent_push_sportdata.putExtra("SportType", sportType);
    	intent_push_sportdata.putExtra("AutoMeasure", autoMeasure);
    	startService(intent_push_sportdata);
    	
    	showProcessingDialog();
	 }
	
	 /**
	  * Sends the given heart-rate records to the upload service, whose result arrives at
	  * onUploadJsonHeartRateRecordService.
	  */
	 public void uploadJsonHeartRateRecordService(HeartRateRecord[] uploadHr)
	 {
		 Intent intent_push_hr = new Intent();
		 intent_push_hr.setClass(this, HeartRateRecordUploadService.class);
		 intent_push_hr.putExtra("FromActivity", NewSmartBandRecord.class.toString());
		 intent_push_hr.putExtra("HrData", uploadHr);
		 startService(intent_push_hr);
		 
		 showProcessingDialog();
	 }
	
	 /**
	  * Starts the fetch of original sleep records only when the network is available.
	  */
	 private void getOriginalSleepRecords() {
			if(commonfun.haveInternet(this,false) == true)
			{
				Log.d(TAG, "getOriginalSleepRecords");
				Intent i = new Intent();
				i.setClass(this, GetOriginalSleepRecordsService.class);
				startService(i);
			}
	 }

	/**
	 * Only the first raw sleep record is sent, with its UTC, hex array and local id; the next one
	 * is sent when the receiver re-enters uploadData.
	 */
	private void addOriginalSleepRecords(A5SleepRecord[] uploadRawSlp) {
		Log.d(TAG, "addOriginalSleepRecords");
		Intent i = new Intent();
		i.setClass(this, AddOriginalSleepRecordsService.class);
		i.putExtra("UTC",
				String.valueOf(uploadRawSlp[0].getSleepUTC()));
		i.putExtra("SLEEP_ARRAY",
				uploadRawSlp[0].getSleepArray());
		i.putExtra("SLEEP_ID",
				String.valueOf(uploadRawSlp[0].getSleepId()));
		startService(i);
	}

	/**
	 * Collects the server ids of raw sleep records with flag 3; the joined ids are logged and only
	 * decide whether the delete service is started.
	 */
	private void deleteOriginalSleepRecords() {
		if (commonfun.haveInternet(this, false)) {
			int userid = dbHelper.getUserIdByUserName(userinfo.getUserName());

			String strId = "";
			A5SleepRecord[] sleepRecord = dbHelper.getA5SleepRecordTemp(userid,
					3);
			for (int i = 0; i < sleepRecord.length; ++i) {
				if (sleepRecord[i].getServerId() != 0) {
					if (strId.length() == 0) {
						strId += sleepRecord[i].getServerId();
					} else {
						strId += ("," + sleepRecord[i].getServerId());
					}
				}
			}

			Log.d(TAG, "deleteOriginalSleepRecords strId=" + strId);
			if (strId.length() > 0) {
				Intent i = new Intent();
				i.setClass(this, DeleteOriginalSleepRecordsService.class);
				startService(i);
			}
		}

	}

	/**
	 * Runs the analysis on a new thread and posts its result code to mAnalyzeHandler; nothing
	 * starts while inAnalyzeFlag is set.
	 */
	private void analyzeSleepThread() {
		if (!inAnalyzeFlag) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = analyzeA5SleepRecord();
					Log.d(TAG, "analyzeSleepThread msg=" + msg.what);
					mAnalyzeHandler.sendMessage(msg);
				}
			}).start();
		}
	}

	/**
	 * Each sample is two hex characters for 300 seconds, so the array covers length × 150 seconds.
	 * With head 1000 and 6 characters the next record should start at 1900: one at 2500 gets 600 /
	 * 300 = 2 "FF" fillers before it, one at 1600 is dropped, one at 1900 is appended.
	 */
	private String mergeSleepRawData(String headSleepUTC, String sleepArray,
			A5SleepRecord sRecord) {
		Long lngNextUTC = Long.parseLong(headSleepUTC) + sleepArray.length()
				* 150;// 每筆資料間隔以半筆為單位計算
		if (Long.parseLong(sRecord.getSleepUTC()) > lngNextUTC) {
			// 代表上一筆跟這筆資料有空隙,進行資料合併
			int intDiff = (int) (Long.parseLong(sRecord.getSleepUTC()) - lngNextUTC) / 300;
			for (int j = 0; j < intDiff; j++) {
				sleepArray += "FF";
			}
			sleepArray += sRecord.getSleepArray();
			Log.d(TAG, "sleep data insert " + intDiff + " 0xFF");
		} else if (Long.parseLong(sRecord.getSleepUTC()) < lngNextUTC) {
			int intDiff = (int) (lngNextUTC - Long
					.parseLong(sRecord.getSleepUTC())) / 300;
			Log.d(TAG, "duplicate sleep, do not merge diff=" + intDiff);

		} else if (Long.parseLong(sRecord.getSleepUTC()) == lngNextUTC) {
			Log.d(TAG, "sleep data merge ok");
			sleepArray += sRecord.getSleepArray();
		}

		return sleepArray;
	}

	/**
	 * True when merged data reaches the wake hour. The end hour is taken from head + length × 150,
	 * and the data must also hold more than wakeHour × 24 characters: with wake hour 12 that is
	 * more than 288 characters, twelve hours of samples.
	 */
	private boolean overWakeUpTime(int intWakeupTime, String strHeadSleepUTC,
			String strSleepRawData) {
		boolean blnResult = true;
		Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();

		// 設置時間輸出的格式
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		sdf.setTimeZone(tz);
		Long lngLastUTC = Long.parseLong(strHeadSleepUTC)
				+ strSleepRawData.length() * 150;
		int intLastHour = Integer.valueOf(sdf.format(
				new Date(lngLastUTC * 1000)).split(" ")[1].split(":")[0]);
		if (intLastHour < intWakeupTime
				|| strSleepRawData.length() <= intWakeupTime * 12 * 2) {
			Log.d(TAG, "Over WakeUpTime fail LastUTC=" + lngLastUTC
					+ " LastHour=" + intLastHour);
			blnResult = false;
		} else {
			Log.d(TAG, "Over WakeUpTime success LastUTC=" + lngLastUTC
					+ " LastHour=" + intLastHour);
		}

		return blnResult;

	}

	// 截去起床時間之後的睡眠資料，回傳起床時間之前的部分
	private String deleteOverWakeUpTimeSleepRawData(int intWakeupTime,
			String strSleepUTC, String strSleepRawData) {
		// Returns the part of a record before the wake hour. The loop steps 300 seconds per two
		// characters until the hour reaches the wake hour and returns that prefix; a record
		// already at or past it returns an empty string, which the caller ignores.
		Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();

		// 設置時間輸出的格式
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		sdf.setTimeZone(tz);
		String strSleepRawDataResult = "";
		Long lngStartUTC = Long.parseLong(strSleepUTC);
		// End time is start + samples × 300 seconds: 24 characters are 12 samples, one hour.
		Long lngEndUTC = Long.parseLong(strSleepUTC)
				+ strSleepRawData.length() / 2 * 300;// 每個睡眠資料間格300秒
		int intStartHour = Integer.valueOf(sdf.format(
				new Date(lngStartUTC * 1000)).split(" ")[1].split(":")[0]);
		int intEndHour = Integer.valueOf(sdf
				.format(new Date(lngEndUTC * 1000)).split(" ")[1].split(":")[0]);
		// 起始小時不大於設定的起床時間且結束小時不小於設定的起床時間，或者結束小時不小於設定的起床時間且資料長度足夠，才進行截斷
		if ((intStartHour <= intWakeupTime && intEndHour >= intWakeupTime)
				|| (intEndHour >= intWakeupTime && strSleepRawData.length() >= (intWakeupTime * 12 * 2))) {
			for (int j = 2; j <= strSleepRawData.length(); j += 2) {
				// 由資料的起始計算到起床時間小時
				if (intStartHour < intWakeupTime) {
					// 每一次加上一個UTC，累加一次睡眠資料，設定每次累加兩個字元(一個資料)時，UTC加上300秒
					lngStartUTC += 300;
					intStartHour = Integer.valueOf(sdf.format(
							new Date(lngStartUTC * 1000)).split(" ")[1]
							.split(":")[0]);
					strSleepRawDataResult = strSleepRawData.substring(0, j);
				} else {
					Log.d(TAG, "searchWakeUpTime Success StartHour:"
							+ Integer.valueOf(sdf.format(
									new Date(Long.parseLong(strSleepUTC) * 1000))
									.split(" ")[1].split(":")[0])
							+ " EndHour:" + intEndHour
							+ " array=" + strSleepRawData + " newArray="
							+ strSleepRawDataResult);
					return strSleepRawDataResult;
				}

			}
		}
		Log.d(TAG,
				"searchWakeUpTime Fail StartHour:"
						+ Integer.valueOf(sdf.format(
								new Date(Long.parseLong(strSleepUTC) * 1000))
								.split(" ")[1].split(":")[0]) + " EndHour:"
						+ intEndHour);
		return strSleepRawDataResult;

	}

	/**
	 * Finds where a night starts: it steps through samples five minutes at a time until the local
	 * hour reaches intSleepTime and returns the record from that sample on. A record starting at
	 * 17:50 loses its first two samples; with no match the UTC stays null.
	 */
	private A5SleepRecord searchSleepStartTime(int intSleepTime,
			A5SleepRecord sleepRecord) {
		A5SleepRecord resultRecord = new A5SleepRecord();

		// 取得當地時區
		Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();

		// 設置時間輸出的格式
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		sdf.setTimeZone(tz);
		String strSleepArray = sleepRecord.getSleepArray();
		Long lngUTC = Long.parseLong(sleepRecord.getSleepUTC());
		int intHour = Integer.valueOf(sdf.format(new Date(lngUTC * 1000))
				.split(" ")[1].split(":")[0]);
		for (int j = 2; j <= sleepRecord.getSleepArray().length(); j += 2) {
			if (intHour >= intSleepTime) {
				resultRecord.setSleepUTC(String.valueOf(lngUTC));
				resultRecord.setSleepArray(strSleepArray);
				break;
			}
			lngUTC += 300;
			intHour = Integer
					.valueOf(sdf.format(new Date(lngUTC * 1000)).split(" ")[1]
							.split(":")[0]);
			strSleepArray = sleepRecord.getSleepArray().substring(j);
		}
		return resultRecord;
	}

	/**
	 * True when the record's last sample is within ten minutes of now; the last sample starts
	 * (samples − 1) × 300 seconds after the UTC, so 6 characters add 600 seconds.
	 */
	private boolean checkLastSleepRawDataIsNow(A5SleepRecord sRecord) {
		boolean blnResult = true;

		Long lngLastUTC = Long.parseLong(sRecord.getSleepUTC());
		if (sRecord.getSleepArray().length() > 2) {
			lngLastUTC += (sRecord.getSleepArray().length() - 2) * 150;
		}

		Calendar cal = Calendar.getInstance();
		long lngTimeNow = cal.getTimeInMillis() / 1000;

		if (lngTimeNow - lngLastUTC > 600) {
			// 距離上筆睡眠資料超過十分鐘
			Log.d(TAG,
					"Fail checkLastSleepRecordIsNow lastSleepUTC:"
							+ lngLastUTC + " Array:"
							+ sRecord.getSleepArray() + " NowUTC:" + lngTimeNow);
			blnResult = false;
		} else {
			Log.d(TAG,
					"Success checkLastSleepRecordIsNow lastSleepUTC:"
							+ lngLastUTC + " Array:"
							+ sRecord.getSleepArray() + " NowUTC:" + lngTimeNow);
		}
		return blnResult;
	}

	// 因呼叫睡眠演算法分析，判斷是否需進行合併等等判斷
	private int analyzeA5SleepRecord() {
		// Returns 3 when there is no unanalyzed raw sleep or the newest record is older than ten
		// minutes, 1 when at least one analysis produced results, and 2 otherwise or when an
		// analysis already runs.
		Log.d(TAG, "analyzeA5SleepRecord");
		int intResult;
		int userid = dbHelper.getUserIdByUserName(userinfo.getUserName());
		A5SleepRecord[] slpNotAnalyzedSRecord = dbHelper.getA5SleepRecordTemp(
				userid, 1);
		Log.d(TAG, "Not Analyzed sleep length=" + slpNotAnalyzedSRecord.length);

		if (inAnalyzeFlag) {
			intResult = 2;
		} else {
			inAnalyzeFlag = true;
			int intAnalyzeResultCount = 0;
			final int intUtcOffset = 300;// 睡眠資料時間最小間格 5分 300秒
			Calendar mCalendar = new GregorianCalendar();
			TimeZone mTimeZone = mCalendar.getTimeZone();
			// getRawOffset ignores daylight saving, and integer division keeps whole hours only,
			// so a +5:30 zone counts as 5.
			int mGMTOffset = mTimeZone.getRawOffset() / 1000 / 3600;
			Log.d(TAG, "mGMTOffset=" + mGMTOffset);
	       
			//依據每個裝置有所不同
			final int intTimeZone = mGMTOffset;
			// 取得當地時區
			Calendar cal = Calendar.getInstance();
			TimeZone tz = cal.getTimeZone();
			// 設置時間輸出的格式
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			sdf.setTimeZone(tz);

			//stored analyze result
			ArrayList<LSSleepAnalyzeResult> lstSleepAnalyzeResultFinal = null;
			String strHeadSleepUTC = "0";
			String strSleepRawData = "";
			String strSleepId = "";
			boolean blnHaveSleepResult = false;
			boolean blnFoundSleepStartTime = false;

			boolean blnOverWakeUpTime = false;// 最後一筆資料超過設定的起床時間
			boolean blnLastSleepRawDataIsNow = false;// 目前這筆睡眠資料是否在十分鐘內

			// Layer 1 查詢起始睡眠時間
			int intSleepStartTime = 18;// 以18點作為睡眠起始時間
			int intSleepEndTime = 12;// 以12點作為起床時間

			// 沒有睡眠資料，或最後一筆睡眠資料距今超過十分鐘，則不進行分析
			if (slpNotAnalyzedSRecord.length == 0
					|| !checkLastSleepRawDataIsNow(slpNotAnalyzedSRecord[slpNotAnalyzedSRecord.length - 1])) {
				// Analysis only runs when the newest unanalyzed record is current; otherwise
				// nothing is changed and the handler shows the incomplete-data toast.
				intResult = 3;
			} else {
				// Layer 2 找出睡眠起始時間
				for (int i1 = 0; i1 < slpNotAnalyzedSRecord.length; i1++) {
					A5SleepRecord sRecord = slpNotAnalyzedSRecord[i1];
					Log.d(TAG,
							"SleepId=" + sRecord.getSleepId() + " ServerId="
									+ sRecord.getServerId() + " UTC="
									+ sRecord.getSleepUTC() + "("
									+ sdf.format(new Date(Long.parseLong(sRecord.getSleepUTC()) * 1000))
									+ ") Array=" + sRecord.getSleepArray());

					// A fresh record each pass; its null UTC marks records that are merged into an
					// open night rather than starting one.
					A5SleepRecord startTimeRecord = new A5SleepRecord();

					// Layer 3 找到睡眠起始點後，連接更多後面的UTC及睡眠資料
					if (!blnFoundSleepStartTime) {
						startTimeRecord = searchSleepStartTime(intSleepStartTime,sRecord);
						// Ids are joined with a leading comma, for example ",12,13", and every id
						// is added whether or not a night start was found in it.
						strSleepId += ("," + String.valueOf(sRecord.getSleepId()));
						if (startTimeRecord.getSleepUTC() != null) {
							Log.d(TAG, "Search StartSleepTime Success strSleepId=" + strSleepId);
							blnFoundSleepStartTime = true;
							strHeadSleepUTC = startTimeRecord.getSleepUTC();
							strSleepRawData = startTimeRecord.getSleepArray();
						} else {
							Log.d(TAG, "Search StartSleepTime fail strSleepId=" + strSleepId);
						}

					}
					if (blnFoundSleepStartTime) {
						// The record that opened the night is already in strSleepRawData, so only
						// later records are checked, trimmed and merged.
						if (startTimeRecord.getSleepUTC() == null) {
							// 假如上一層已找到睡眠起始時間，後面的UTC及sleepArray則執行下列動作
							// Layer 4
							// 檢查目前讀取到的睡眠資料有沒有超過設定的起床時間，並截去起床時間之後的資料
							if (overWakeUpTime(intSleepEndTime, strHeadSleepUTC,
									strSleepRawData + sRecord.getSleepArray())) {
								blnOverWakeUpTime = true;
							} else {
								blnOverWakeUpTime = false;
							}
							blnLastSleepRawDataIsNow = checkLastSleepRawDataIsNow(sRecord);
							// The record is cut at the wake hour before merging; an unchanged or
							// empty result keeps the record as it was.
							String strBeforeWakeUpRawData = deleteOverWakeUpTimeSleepRawData(intSleepEndTime, sRecord.getSleepUTC(), sRecord.getSleepArray());
							if (!sRecord.getSleepArray().equals(strBeforeWakeUpRawData) && !strBeforeWakeUpRawData.equals(""))
							{
								sRecord.setSleepArray(strBeforeWakeUpRawData);
							}

							// Layer 5 合併資料
							strSleepRawData = mergeSleepRawData(strHeadSleepUTC, strSleepRawData, sRecord);
							// Merged record ids are collected so the whole night can be flagged as
							// analyzed together.
							strSleepId += ("," + String.valueOf(sRecord.getSleepId()));
							Log.d(TAG, "Merge slep raw data strSleepId=" + strSleepId);

						}
						// layer 5 執行演算法
						if (blnOverWakeUpTime || blnLastSleepRawDataIsNow) {

							// The algorithm gets the merged hex data, the head UTC, the 300-second
							// spacing and the zone offset in seconds, once the night passes the
							// wake hour or its data is current.
							Log.d(TAG, "headSleepUTC=" + strHeadSleepUTC
									+ "("
									+ sdf.format(new Date(Long.parseLong(strHeadSleepUTC) * 1000))
									+ ") sleepArray=" + strSleepRawData);
							//call sleep analyze algorithm
							ArrayList<LSSleepAnalyzeResult> lstSleepAnalyzeResultTemp = LSSleepAnalyze.dataAnalysis(strSleepRawData, Long
									.parseLong(strHeadSleepUTC), intUtcOffset,
									intTimeZone * 3600,
									LSSleepAnalyzeVersion.LSSleepAnalyzeVersion_V1);

							//若LSSleepAnalyze有值得話，執行後一行
							if (lstSleepAnalyzeResultTemp.size() > 0) {
								// Only a non-empty result replaces the kept result, so a failed
								// pass leaves any earlier result for saving.
								lstSleepAnalyzeResultFinal = lstSleepAnalyzeResultTemp;
								//一個睡眠資料區段可能是一次睡著加半夜起床再睡一次這個狀況，所以可能會有0~n筆睡眠資料
								for (LSSleepAnalyzeResult sleep : lstSleepAnalyzeResultFinal) {
									Log.d(TAG, "SleepAnalyze Analyze Success  SleepTime:" + sleep.sleepTimeUTC + "("+ sdf
													.format(new Date(sleep.sleepTimeUTC * 1000L))
													+ ") GetupTime:" + sleep.getupTimeUTC + "(" + sdf.format(new Date(sleep.getupTimeUTC * 1000L)) + ")");
								}

								blnHaveSleepResult = true;
								++intAnalyzeResultCount;

							} else {
								Log.d(TAG, "SleepAnalyze Analyze Fail");
							}

						}

						// 執行演算法後，將上傳旗標設2為以分析
						if (blnOverWakeUpTime) {
							//update睡眠資料旗標
							dbHelper.updateOrDeleteA5SleepRecordTemp(userid, strSleepId, "2");
							// Once past the wake hour the night's ids are flagged 2, the state is
							// reset for the next night, and any result is saved as sleep records.
							Log.d(TAG, "UploadFlag = 2 sleepId=" + strSleepId);
							
							blnLastSleepRawDataIsNow = false;
							blnOverWakeUpTime = false;

							blnFoundSleepStartTime = false;
							strSleepRawData = "";
							strHeadSleepUTC = "";
							strSleepId = "";
							if (blnHaveSleepResult) {
								blnHaveSleepResult = false;
								if (lstSleepAnalyzeResultFinal != null && lstSleepAnalyzeResultFinal.size() > 0) {
									saveAnalyzeResultSleepRecord(lstSleepAnalyzeResultFinal);

									for (LSSleepAnalyzeResult sleep : lstSleepAnalyzeResultFinal) {
										Log.d(TAG, "Save SleepRecord  SleepTime:" + sleep.sleepTimeUTC + "("+ sdf
														.format(new Date(sleep.sleepTimeUTC * 1000L))
														+ ") GetupTime:" + sleep.getupTimeUTC + "("+ sdf
														.format(new Date(sleep.getupTimeUTC * 1000L))
														+ ")");
									}
								}

							}

						}

					}
				}

				// After the loop, a result not yet saved is saved and its ids flagged 2.
				if (blnHaveSleepResult) {
					dbHelper.updateOrDeleteA5SleepRecordTemp(userid,strSleepId, "2");
					Log.d(TAG, "UploadFlag = 2 sleepId=" + strSleepId);
					if(lstSleepAnalyzeResultFinal!=null&& lstSleepAnalyzeResultFinal.size()>0){			
						saveAnalyzeResultSleepRecord(lstSleepAnalyzeResultFinal);
						for (LSSleepAnalyzeResult sleep : lstSleepAnalyzeResultFinal) {
							Log.d(TAG, "Save SleepRecord  SleepTime:"+ sleep.sleepTimeUTC
									+ "("+ sdf.format(new Date(sleep.sleepTimeUTC * 1000L))
									+ ") GetupTime:"+ sleep.getupTimeUTC
									+ "("+ sdf.format(new Date(sleep.getupTimeUTC * 1000L))	+ ")");
						}
					}
				}

				// 判斷是否有進行睡眠分析
				if (intAnalyzeResultCount > 0) {
					intResult = 1;
				} else {
					intResult = 2;
				}
				Log.d(TAG, "SleepAnalyze AnalyzeResultCount="
						+ intAnalyzeResultCount + " strSleepId=" + strSleepId);
			}
		}
		return intResult;
	}

    /**
     * True from the start of pairing until cancelBTLink ends it; cancelBTLink and onDestroy call
     * cancelPairingProcess while it is set.
     */
    private boolean isPairingProcess = false;
    /**
     * Releases only a held lock and nulls the field, so calling it again is harmless.
     */
    private void releaseWakeLock(){
        if(wakeLock != null && wakeLock.isHeld()){
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Turns each analysis result into a sleep record: minute totals per stage and a JSON timeline
     * of sleepTime and sleepLevel points, starting with level "5" at the sleep time, saved through
     * saveSleepRecordToDB.
     */
    void saveAnalyzeResultSleepRecord(ArrayList<LSSleepAnalyzeResult> result) {
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();

        /* date formatter in local timezone */
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        sdf.setTimeZone(tz);

        for (final LSSleepAnalyzeResult sleep : result) {
            String startTime = sdf.format(new Date(sleep.sleepTimeUTC * 1000L));
            String endTime = sdf.format(new Date(sleep.getupTimeUTC * 1000L));
            long light = 0;
            long deep = 0;
            long awake = 0;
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

                // Stages are chosen by enum ordinal: 3 and unknown ordinals add to deep with one
                // level "0" point at the end, 2 adds light with level "3" points every five
                // minutes, and 1 adds awake with level "5" points. A 12-minute light stage gives
                // points at +5 and +10 minutes.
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
            saveSleepRecordToDB(startTime, endTime, light, deep, awake, jsonArray.toString());
        }
    }

    /**
     * Rebuilds the pager with three pages, shows the heart-rate tab and returns to the sport page.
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
     * Rebuilds the pager with sport and sleep only, hides the heart-rate tab and returns to the
     * sport page.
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
     * Stores a heart-rate band. Empty firmware becomes A882, and any firmware other than A856,
     * A853 and A883 is also stored as A882. The local row is replaced and the UI updated; A883 and
     * A856 then go to the background service, other firmware to the manual link button.
     */
    private void saveHRMSmartWristband(String ADDR, String fw, String dn, String lu, boolean show) {
        Log.d(TAG, "saveHRMSmartWristband");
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
        // Server times use T and slashes; they are stored as "yyyy-MM-dd HH:mm:ss", and
        // getHRMSmartWristbandService converts them back.
        mLastUpdated = lu.replace("T", " ").replace("/", "-");
        tmpDev.setDeviceType("04");
        tmpDev.setBroadcastID(ADDR);
        tmpDev.setModelNumber(dn);

        tmpDev.setSoftwareVersion("B0");
        tmpDev.setHardwareVersion(dn);
        tmpDev.setFirmwareVersion(fw);
        tmpDev.setManufactureName("GSH");
        tmpDev.setSystemId(null);

        // Any stored pedometer row is removed first, so only this band remains.
        deleteDeviceDB(); // Truncate Device

        // With an empty address nothing is stored and device_out is unchanged, but the link step
        // below still runs.
        if (ADDR.length() > 0) {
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
            // The address doubles as password; twelve hex characters pack into six bytes.
            insertStmt.bindBlob(7, hexStringToByteArray(tmpDev.getPassword()));
            insertStmt.bindString(8, String.valueOf(tmpDev.getBroadcastID()));
            insertStmt.bindString(9, String.valueOf(tmpDev.getSoftwareVersion()));
            insertStmt.bindString(10, String.valueOf(tmpDev.getHardwareVersion()));
            if (tmpDev.getModelNumber() == null)
                insertStmt.bindString(11, "null");
            else
                insertStmt.bindBlob(11, tmpDev.getManufactureName().getBytes());
            insertStmt.bindString(12, String.valueOf(tmpDev.getFirmwareVersion()));
            // A null system id is stored as the text "null", since String.valueOf(null) on an
            // Object gives that string.
            insertStmt.bindString(13, String.valueOf(tmpDev.getSystemId()));
            insertStmt.bindString(14, tmpDev.getDeviceSn());
            insertStmt.bindString(15, String.valueOf(mLastUpdated));
            insertStmt.executeInsert();
            db.close();

            mLeDeviceListAdapter.clear();
            mLeDeviceListAdapter.addDevice(tmpDev, true);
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

        // Background-sync firmware hides the manual button; it reappears showing connected if the
        // band is already connected, otherwise the service is restarted when location is on.
        if (fw.equals("A883") || fw.equals("A856")){
            btnBTlink.setVisibility(View.GONE);
            btnBTlink.setClickable(false);
            if (mLsBleManager != null) {
                DeviceConnectState resultState = mLsBleManager.checkDeviceConnectState(ADDR);
                Log.d(TAG, "DeviceConnectState =" + resultState);
                if (resultState.equals(DeviceConnectState.CONNECTED_SUCCESS)){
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

    /**
     * Stops the tick runnables and the processing dialog when hidden; the background service and
     * its sync counter keep running.
     */
    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        countHandler.removeCallbacks(countRunnable);
        pairCountHandler.removeCallbacks(pairCountRunnable);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    /**
     * Clears the cached live values, releases the wake lock and stops all ticks, then ends
     * Bluetooth work per firmware and unregisters the receivers registered in onCreate.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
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
        if (LeSupport) {
            if (mLsBleManager != null || mLsBleManagerA2 != null) {
                if (isPairingProcess) {
                    mLsBleManagerA2.cancelPairingProcess();
                }

                if (device_out != null && device_out.getFirmwareVersion()!=null) {
                    if (device_out.getFirmwareVersion().equals("A883") || device_out.getFirmwareVersion().equals("A856")) {
                        // A connected background-sync band keeps its service running after this
                        // activity is gone; otherwise the service is stopped.
                        mLsBleManager = LsBleManager.getInstance();
                        if (mLsBleManager != null) {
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
                        // Manual-link bands are stopped on the manager matching their hardware, A5
                        // on the older one and others on A2.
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

                if(device_out==null){
                    unregisterReceiver(onBleStartDataReceiveService);
                }
            }
            Log.i(TAG, "Stop Scan BT (onDestroy)");
        }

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

    /**
     * Any leftover link dialog is closed. A883 and A856 bands with unanalyzed raw sleep start an
     * analysis, then the current page is redrawn.
     */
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
                A5SleepRecord sleepRecord[] = dbHelper.getA5SleepRecordTemp(userid, 1);
                if (sleepRecord.length > 0) {
                    analyzeSleepThread();
                }
            }
        }
        setView(false);
    }

    /**
     * Leaving the screen ends any manual link, which for such bands also starts the upload chain.
     */
    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        cancelBTLink();
        if(BTprogressDialog != null && BTprogressDialog.isShowing()) {
            BTprogressDialog.cancel();
        }
    }


    /**
     * Handles three results: a scanned QR code binds a band, returning from location settings
     * restarts the background service, and enabling Bluetooth reinitializes the manager and
     * restarts it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "get requestCode = " + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {//掃描回傳的QRCODE
                String MacAddress = data.getExtras().getString ("MacAddress");
                String FirmwareVersion = "";
                // A 17-character code with one comma holds address and firmware, for example
                // "AABBCCDDEEFF,A883"; the address must then be 12 hex characters.
                if(MacAddress.length()==17 && MacAddress.split(",").length==2){
                    FirmwareVersion = MacAddress.split(",")[1];
                    MacAddress = MacAddress.split(",")[0];
                }
                if(FirmwareVersion.equals(""))
                    FirmwareVersion = "A882";

                Log.d(TAG, "MacAddress:" + MacAddress + "length:" + MacAddress.length());
                if(commonfun.haveInternet(this,false)) {
                    if (MacAddress.length() == 12 && CommonFunction.isHexNumber(MacAddress)) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                        progressDialog = ProgressDialog.show(NewSmartBandRecord.this, "",
                                getResources().getString(R.string.processing), true, false);

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        Date now = new Date();
                        String strnow = sdf.format(now);

                        Intent it = new Intent();
                        it.setClass(NewSmartBandRecord.this, AddHRMSmartWristbandService.class);
                        it.putExtra("MacAddress", MacAddress);
                        it.putExtra("FirmwareVersion", FirmwareVersion);
                        it.putExtra("Type", "A5");
                        it.putExtra("CreateDate", strnow);
                        startService(it);
                    } else {
                        Toast.makeText(this, "QR Code Error!", Toast.LENGTH_LONG).show();
                    }
                }else
                    Toast.makeText(this, R.string.network_not_stable, Toast.LENGTH_LONG).show();
            }

            if (requestCode == 2) {// location source settings
                Log.d(TAG, "REQUEST_LOCATION_SOURCE OK");
                if(device_out != null && device_out.getFirmwareVersion() != null &&
                        (device_out.getFirmwareVersion().equals("A883") || device_out.getFirmwareVersion().equals("A856"))) {
                    mLsBleManager = LsBleManager.getInstance();
                    if (null != mLsBleManager) {
                        Log.d(TAG, "status=" + mLsBleManager.getLsBleManagerStatus());
                        stopBleDataReceiveService();
                        startBleDataReceiveService(device_out.getMacAddress(), device_out.getFirmwareVersion(), device_out.getHardwareVersion());
                    }
                }
            }
            if (requestCode == 0) {// enable bluetooth
                Log.d(TAG, "REQUEST_ENABLE_BT result OK");
                if(device_out != null && device_out.getFirmwareVersion() != null &&
                        (device_out.getFirmwareVersion().equals("A883") || device_out.getFirmwareVersion().equals("A856"))) {
                    mLsBleManager = LsBleManager.getInstance();
                    if (null != mLsBleManager) {
                        Log.d(TAG, "status=" + mLsBleManager.getLsBleManagerStatus());
                        stopBleDataReceiveService();
                        mLsBleManager.initialize(this);
                        startBleDataReceiveService(device_out.getMacAddress(), device_out.getFirmwareVersion(), device_out.getHardwareVersion());
                    }
                }
            }
        }
    }

    /**
     * Restarts this activity and finishes the current instance.
     */
    public void Back(){
        Intent intent = new Intent();
        intent.setClass(this, NewSmartBandRecord.class);
        startActivity(intent);
        this.finish();
    }

    /**
     * Shows a message dialog only for bands whose firmware is known and is neither A883 nor A856.
     */
    public void Back(String msg) {
        if(device_out != null && device_out.getFirmwareVersion() != null && !device_out.getFirmwareVersion().equals("A883") && !device_out.getFirmwareVersion().equals("A856")) {
            if (this.alertDialog != null && this.alertDialog.isShowing()) {
                this.alertDialog.dismiss();
                this.alertDialog = null;
            }
            this.alertDialog = getAlertMessageDialog("", msg);
            this.alertDialog.show();
        }
    }

    /**
     * Builds a dialog with a centred message whose OK button only closes it.
     */
    private AlertDialog getAlertMessageDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View msgView = LayoutInflater.from(this).inflate(R.layout.center_text_dialog, null);
        ((TextView) msgView.findViewById(R.id.tvMessage)).setText(message);
        builder.setView(msgView);
        builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        return builder.create();
    }

    /**
     * Goes to the main page instead of the previous activity and finishes this one.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        i.setClass(this, MyMainPage.class);
        startActivity(i);
        finish();
    }

    @Override
    public void onPageScrollStateChanged(int position) {
        Log.i("onPageScrollStateChanged", "point ="+position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    /**
     * Redraws the newly selected page only when it differs from new_point. Opening the sleep page
     * also starts an analysis when unanalyzed raw sleep exists.
     */
    @Override
    public void onPageSelected(int position) {
        Log.i("onPageSelected", "point ="+position);
        if(new_point!=position) {
            switch (position) {
                case 0:
                    setSportView(userinfo.getUserName());
                    mViewPager.setCurrentItem(0);
                    break;
                case 1:
                    setSleepView(userinfo.getUserName());
                    mViewPager.setCurrentItem(1);
                    A5SleepRecord[] sleepRecord = dbHelper.getA5SleepRecordTemp(dbHelper.getUserIdByUserName(userinfo.getUserName()), 1);
                    if (sleepRecord.length > 0) {
                        analyzeSleepThread();
                    }
                    break;
                case 2:
                    setHeartRateView(userinfo.getUserName());
                    mViewPager.setCurrentItem(2);
                    break;
            }
        }
        new_point=position;
    }

    /**
     * Redraws the sport page and moves the pager to it.
     */
    public void onClickSport(View V) {
        setSportView(userinfo.getUserName());
        mViewPager.setCurrentItem(0);
	}

    /**
     * Redraws the sleep page and moves the pager to it.
     */
    public void onClickSleep(View V) {
        setSleepView(userinfo.getUserName());
        mViewPager.setCurrentItem(1);
    }

    /**
     * Redraws the heart-rate page and moves the pager to it.
     */
    public void onClickHeartRate(View V) {
        setHeartRateView(userinfo.getUserName());
        mViewPager.setCurrentItem(2);
    }

	/**
	 * Shares a screenshot of the whole window. It is saved to external storage when possible,
	 * otherwise internally and shared through a content URI; the share text follows the current
	 * page.
	 */
	public void goToShare(View v)
	{
        View v1 = NewSmartBandRecord.this.getWindow().getDecorView().getRootView();
        v1.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
        v1.setDrawingCacheEnabled(false);

        String filename = "Record.png";
        File shareFile = CommonFunction.saveBmpToExternal(bitmap, filename);
        Uri fileUri = null;
        if(null == shareFile) {
            shareFile = CommonFunction.saveBmpToInternal(this, bitmap, filename);
            try {
                fileUri = FileProvider.getUriForFile(
                        this,
                        "tw.com.draveria.fileprovider",
                        shareFile);
            } catch (IllegalArgumentException e) {
                Log.d("TAG", "The file can't be shared");
                e.printStackTrace();
            }
        }else {
            fileUri = Uri.fromFile(shareFile);
        }

        String strText = "";
        if (new_point == 0) {
            strText = getString(R.string.from) + getString(R.string.app_name)+ getString(R.string.str_share_steps_from) +"\n\n";
        } else if (new_point == 1) {
            strText = getString(R.string.from) + getString(R.string.app_name)+ getString(R.string.str_share_sleep_from) +"\n\n";
        } else if (new_point == 2) {
            strText = getString(R.string.from) + getString(R.string.app_name)+ getString(R.string.str_share_heart_rate_from) +"\n\n";
        }
        String strLink = "";
        CommonFunction.shareCheckResult(this, strText, strLink, fileUri);
	}

	/**
	 * Opens the chart for the current page and finishes this activity.
	 */
	public void goToChartActivity(View v)
	{
		Intent intent = new Intent();
        if(new_point==0) {
            intent.setClass(this, Smart_band_sport_chart.class);
        } else if (new_point==1) {
            intent.setClass(this, Smart_band_sleep_chart.class);
        } else if (new_point==2) {
            intent.setClass(this, Smart_band_heart_rate_chart.class);
        }
		startActivity(intent);
		finish();
	}

	@SuppressWarnings("deprecation")
	public void onClickTitleBarButton(View v)
	{
	}

    /**
     * Shows the band's QR code for rebinding. Background-sync and A853 firmware encode
     * "address,firmware", others only the address. Save stores the image and then unbinds the band
     * on the server.
     */
    private void showQrDialog(){
        if(device_out != null && device_out.getFirmwareVersion() != null) {
            try {
                Bitmap bitmap = null;
                if(device_out.getFirmwareVersion().equals("A883") || device_out.getFirmwareVersion().equals("A856") || device_out.getFirmwareVersion().equals("A853")){
                    bitmap = encodeAsBitmap(device_out.getMacAddress() + "," + device_out.getFirmwareVersion());
                } else {
                    bitmap = encodeAsBitmap(device_out.getMacAddress());
                }

                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                View view = LayoutInflater.from(this).inflate(R.layout.image_text_dialog, null);
                ImageView qr_image = (ImageView) view.findViewById(R.id.imageView_qr);
                qr_image.setImageBitmap(bitmap);
                TextView qr_tv = (TextView) view.findViewById(R.id.tvMessage);
                if (!device_out.getFirmwareVersion().equals("")) {
                    qr_tv.setText(device_out.getMacAddress() + "," + device_out.getFirmwareVersion());
                } else {
                    qr_tv.setText(device_out.getMacAddress() + ",A882");
                }
                alert.setView(view);
                alert.setIcon(R.drawable.bt_icon);
                alert.setMessage(R.string.save_bt_devices_mac_address);
                alert.setTitle(R.string.delete_bt_devices);
                alert.setPositiveButton(R.string.strSave, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int sumthin) {
                        View v1 = view;
                        v1.setDrawingCacheEnabled(true);
                        Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
                        v1.setDrawingCacheEnabled(false);

                        String filename = "LS405-B6_" + device_out.getMacAddress() + ".png";
                        CommonFunction.saveBmpToDefaultDCIM(bitmap, filename);

                        if (commonfun.haveInternet(NewSmartBandRecord.this, false)) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.cancel();
                            }
                            progressDialog = ProgressDialog.show(NewSmartBandRecord.this, "", getResources().getString(R.string.processing), true, false);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                            Date now = new Date();
                            String strnow = sdf.format(now);

                            Intent it = new Intent();
                            it.setClass(NewSmartBandRecord.this, DeleteHRMSmartWristbandService.class);
                            // The adapter's first device supplies the address, so a bound band
                            // must be in the list.
                            it.putExtra("MacAddress", mLeDeviceListAdapter.getDevice(0).getMacAddress());
                            it.putExtra("LastUpdated", strnow);
                            startService(it);
                        } else {
                            Toast.makeText(NewSmartBandRecord.this, getResources().getString(R.string.no_internet_connection_right_now), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                alert.setNegativeButton(R.string.strCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int sumthin) {
                    }
                });
                alert.show();
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Encodes a 500 × 500 QR bitmap, or returns null when the writer rejects the input. Rows are
     * packed with width w and setPixels uses WIDTH as stride, so both must agree.
     */
    private Bitmap encodeAsBitmap(String contents) throws WriterException {
        int WHITE = 0xFFFFFFFF;
        int BLACK = 0xFF000000;
        int WIDTH = 500;
        BitMatrix result;
        try {
            result = new MultiFormatWriter().encode(contents,
                    BarcodeFormat.QR_CODE, WIDTH, WIDTH, null);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, WIDTH, 0, 0, w, h);
        return bitmap;
    }

	/**
	 * Opens the sport settings with a source marker for this screen.
	 */
	public void goToSportSet(View v)
	{
		Intent intent = new Intent();
		intent.putExtra("SOURCE", "NEW_BAND");
		intent.setClass(this, SportSet.class);
		startActivity(intent);
	}

    /**
     * Shows the modal processing dialog for manual-link bands; background-sync bands only lose any
     * open one; without a band nothing happens.
     */
    private void showProcessingDialog(){
        Log.d(TAG, "showProcessingDialog");
        if(device_out != null && device_out.getFirmwareVersion() != null) {
            if (!device_out.getFirmwareVersion().equals("A883") && !device_out.getFirmwareVersion().equals("A856")) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                progressDialog = ProgressDialog.show(NewSmartBandRecord.this, "",
                        getResources().getString(R.string.processing), true, false);
            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            }
        }
    }

    /**
     * Closes the processing dialog, redraws the page given by new_point (sport when out of range),
     * and shows the success dialog once after a successful upload chain for manual-link bands.
     */
    private void setView(boolean showBackResultDialog){
        Log.d(TAG, "setView");
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        if (new_point == 0) {
            setSportView(userinfo.getUserName());
        } else if (new_point == 1) {
            setSleepView(userinfo.getUserName());
        } else if (new_point == 2) {
            setHeartRateView(userinfo.getUserName());
        } else {
            setSportView(userinfo.getUserName());
        }
        if(device_out != null && device_out.getFirmwareVersion() != null && !device_out.getFirmwareVersion().equals("A883") && !device_out.getFirmwareVersion().equals("A856") && showBackResultDialog && uploadResult == 0) {
            Log.d(TAG, "show back dialog");
            uploadResult = -1;
            Back(getResources().getString(R.string.smart_band_record_upload));
        }
    }

    /**
     * Moves sleep, heart-rate and sport temp rows into their record tables, then uploads the first
     * pending item: raw sleep, sport, one heart-rate day, one sleep day. Each service's receiver
     * calls this again; when nothing is left the page is redrawn, and A882 or A853 bands start a
     * sleep analysis.
     */
    private void uploadData(){
        Log.d(TAG, "uploadData");
        PedometerDataArray = new ArrayList<Pedometer_Object>();
        PedometerDataArray.clear();
        PedometerDataArray = dbHelper.getNotUploadSleepRecordTempByUserName(userinfo.getUserName());
        if(PedometerDataArray.size()>0) {//sleep raw data
            // parserSleepData always returns true, so the sleep temp rows are always deleted once
            // parsed.
            if(parserSleepData())
                dbHelper.deleteSleepRecordTemp(userinfo.getUserName());
        }
        if(dbHelper.getHeartRateRecordTempCountByUserName(userinfo.getUserName()) > 0){//heart rate data
            dbHelper.copyHeartRateTempToHeartRateRecord(userinfo.getUserName());
            dbHelper.deleteHeartRateRecordTemp(userinfo.getUserName());
        }
        if(dbHelper.getSportRecordTempCountByUserName(userinfo.getUserName()) > 0){//sport data
            dbHelper.copySportRecordTempToSportRecord(userinfo.getUserName());
            dbHelper.deleteSportRecordTemp(userinfo.getUserName(), "");
        }
        if(commonfun.haveInternet(this,false)) {
            int userid = dbHelper.getUserIdByUserName(userinfo.getUserName());
            A5SleepRecord[] uploadRawSlp = dbHelper.getA5SleepRecordTemp(userid, 0);//sleep raw data
            Log.d(TAG, "uploadRawSlp.length="+uploadRawSlp.length);
            if(uploadRawSlp.length>0) {
                addOriginalSleepRecords(uploadRawSlp);
            }else {
                SportRecord[] uploadSpt = dbHelper.getNotUploadSportRecordByUserName(
                        userinfo.getUserName(), null, "Y"); //sport data
                Log.d(TAG, "uploadSpt.length="+uploadSpt.length);
                if (uploadSpt.length > 0) {
                    uploadJsonSportRecordService(uploadSpt);
                } else {
                    HeartRateRecord[] uploadHr = dbHelper.getNotUploadHeartRateRecordByUserName(
                            userinfo.getUserName()); //heart rate data
                    Log.d(TAG, "uploadHr.length="+uploadHr.length);
                    if (uploadHr.length > 0) {
                        // Only one heart-rate day goes per round; the next round picks the
                        // following day.
                        HeartRateRecord[] uploadHrOneDay = {uploadHr[0]};
                        uploadJsonHeartRateRecordService(uploadHrOneDay);
                    } else {
                        SleepRecord[] uploadSlp = dbHelper.getNotUploadSleepRecordByUserName(
                                userinfo.getUserName()); //sleep data
                        Log.d(TAG, "uploadSlp.length="+uploadSlp.length);
                        if (uploadSlp.length > 0) {
                            SleepRecord[] uploadSlpOneDay = {uploadSlp[0]};
                            uploadJsonSleepRecordService(uploadSlpOneDay);
                        } else {
                            setView(true);
                            if(device_out != null && device_out.getFirmwareVersion() != null && (device_out.getFirmwareVersion().equals("A882") || device_out.getFirmwareVersion().equals("A853"))) {
                                A5SleepRecord[] sleepRecord = dbHelper.getA5SleepRecordTemp(userid, 1);
                                if (sleepRecord.length > 0) {
                                    analyzeSleepThread();
                                }
                            }
                        }
                    }
                }
            }
        }else{
            setView(false);
        }
    }

    /**
     * Splits sorted pedometer rows into sleep segments: status 1 opens one, status 2 adds to it
     * and status 3 closes and saves it. Minutes between rows are assigned by intensity level below
     * 3 deep, below 5 light, otherwise awake.
     */
    private boolean parserSleepData() {
        Pedometer_Object Pedometer_data = new Pedometer_Object();
        int ArraySize = PedometerDataArray.size();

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
                // For a closing row the interval is measured from the last status-2 row, since
                // status 3 does not update checkTime.
                long interval = dateDiffMinutes(checkTime,Pedometer_data_tmp.getDate());
                // Gaps over five minutes count as deep except the last five minutes: a 10-minute
                // gap at level 4 adds 5 deep and 5 light, while a 3-minute gap at level 1 adds 3
                // deep.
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
                        Log.i(TAG, "interval> 5 deep = deep + interval -5, awake+5");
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
                // With an open segment the record is saved and start and end reset; without one,
                // the first timeline entry serves as start.
                if(startTime.length() != 0 && endTime.length() !=0 && jsonArray.toString().length() !=0){
                    sleepStatus = false;
                    saveSleepRecordToDB(startTime, endTime, light, deep, awake, jsonArray.toString());
                    startTime = ""; endTime = "";
                } else if (startTime.length() == 0) {
                    try {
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
                sleepStatus = true;
                Log.i(TAG, "Pedometer Measurement Data : "
                        + "Date - " + Pedometer_data_tmp.getDate() + " "
                        + "Sleep Status:" + Pedometer_data_tmp.getSleepStatus() + " "
                        + "Intensity Level:" + Pedometer_data_tmp.getIntensityLevel());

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

        PedometerDataArray.clear();
        // A segment still open after the last row is saved with its last timeline entry as end
        // time.
        if(sleepStatus && endTime.length() == 0) {
            try {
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
     * Ends a link. The wake lock, dialog and received count are always reset; the rest only while
     * bt_on. Manual-link bands then stop the manager matching their hardware and start the upload
     * chain; without a band only the A2 search is stopped.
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
            bt_handler.removeCallbacks(bt_runnable);
            pairCountHandler.removeCallbacks(pairCountRunnable);
            if(LeSupport){
                if(mLsBleManager != null || mLsBleManagerA2 != null){
                    if(isPairingProcess)
                        mLsBleManagerA2.cancelPairingProcess();

                    if (device_out!=null && device_out.getFirmwareVersion()!=null){
                        if ( !device_out.getFirmwareVersion().equals("A883") && !device_out.getFirmwareVersion().equals("A856")){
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
        // Toggles the manual link: a running one is cancelled; otherwise the band is searched and
        // paired when none is bound, or synced on the manager matching its hardware.
        Log.d(TAG, "btLink() bt_on=" + bt_on);

        if(bt_on)
            cancelBTLink();
        else{
            // The wake lock is taken on the handler's queue, replacing any lock from a previous
            // link.
            powerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (wakeLock != null)
                        wakeLock.release();
                    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    // Keeps the screen on dimmed and turns it on when acquired.
                    wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "AccelOn");
                    wakeLock.acquire();
                }
            });

            if(BTprogressDialog != null && BTprogressDialog.isShowing())
                BTprogressDialog.cancel();

            // When location is off needGps shows its prompt and nothing else happens.
            if(!needGps()){
                if (mLsBleManager.isSupportLowEnergy()) {
                    if (mLsBleManager.isOpenBluetooth()) {
                        Log.d(TAG, "btLink() bt_on = true;");
                        bt_on = true;
                        discover_device = false;
                        bleStatusTv.setText("");
                        btnBTlink.setBackgroundResource(R.drawable.bt_button);
                        // An empty list means no band is bound, so a pairing search starts with
                        // PAIR broadcasts, four retries and the one-second counter.
                        if (mLeDeviceListAdapter.getCount() == 0) {
                            showBTProgressDialog(getResources().getString(R.string.search) + "..." + "\n" +
                                            getResources().getString(R.string.press_10_seconds),
                                    getResources().getString(R.string.strCancel));
                            mBroadcastType = BroadcastType.PAIR;

                            Log.i(TAG, "only scan pair device");
                            bt_repeater = 0;
                            isPairingProcess = false;
                            isScanning = mLsBleManagerA2.searchLsDevice(mSearchCallback, getDeviceTypes(), getBroadcastType());

                            bt_handler.postDelayed(bt_runnable, 8000);
                            bt_handler.postDelayed(bt_runnable, 16001);
                            bt_handler.postDelayed(bt_runnable, 24002);
                            bt_handler.postDelayed(bt_runnable, 32003);

                            measurementDataWaitCount = 0;
                            pairCountHandler.postDelayed(pairCountRunnable, 1000);
                            Log.i(TAG, "Start Scan BT (initial)");
                        } else {
                            if (device_out != null && device_out.getHardwareVersion() != null) {
                                // A5 bands other than A883 and A856 sync on the older manager;
                                // others use the A2 manager.
                                if (device_out.getHardwareVersion().equals("A5")){
                                    if (!device_out.getFirmwareVersion().equals("A883") && !device_out.getFirmwareVersion().equals("A856")){
                                        showBTProgressDialog(getResources().getString(R.string.search) + "..." + "\n",
                                                getResources().getString(R.string.strCancel));
                                        LsDeviceInfo deviceA5 = new LsDeviceInfo();
                                        deviceA5.setProtocolType("A5");
                                        // The older manager receives the address with colons
                                        // inserted.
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

                                        PedometerDataArray.clear();
                                        measurement_data_cnt = 0;
                                        measurementDataWaitCount = 0;

                                        List<LsDeviceInfo>  lsDeviceList = new ArrayList<com.calrovia.ble.bean.LsDeviceInfo>();
                                        lsDeviceList.add(deviceA5);
                                        // setMeasureDevice replaces the manager's device list with
                                        // just this band.
                                        mLsBleManager.setMeasureDevice(lsDeviceList);

                                        String pedo_height = dbHelper.getUserHeight(userinfo.getUserName());
                                        String pedo_weight = dbHelper.getUserWeight(userinfo.getUserName());
                                        com.calrovia.ble.bean.PedometerUserInfo pedometerUserInfo = new com.calrovia.ble.bean.PedometerUserInfo();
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
                                        // Starts the data watchdog that ends the sync when the
                                        // band goes idle.
                                        countHandler.postDelayed(countRunnable, 1000);
                                    }
                                } else {
                                    showBTProgressDialog(getResources().getString(R.string.search) + "..." + "\n" +
                                                    getResources().getString(R.string.click_pedometer_button),
                                            getResources().getString(R.string.strCancel));
                                    mBroadcastType = BroadcastType.NORMAL;

                                    Log.i(TAG, "only scan normal device");

                                    // Renamed and marked A2 in the same way as countRunnable's
                                    // protocol switch.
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
                                    device_outA2.setHardwareVersion(device_out.getFirmwareVersion());
                                    device_outA2.setMacAddress(device_out.getMacAddress());
                                    device_outA2.setManufactureName(device_out.getManufactureName());
                                    device_outA2.setModelNumber(device_out.getModelNumber());
                                    device_outA2.setPassword(device_out.getPassword());
                                    device_outA2.setProtocolType(device_out.getProtocolType());
                                    device_outA2.setSoftwareVersion(device_out.getSoftwareVersion());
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
                        // With Bluetooth off the system enable request opens; its result returns
                        // with request code 0.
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

	

	/**
	 * Syncs the bound band; without one a toast asks the user to bind first.
	 */
	public void onCallBTLink(View v)
	{
		Log.d(TAG,"onCallBTLink()");
		if (mLeDeviceListAdapter.getCount()==0)
		{
			Toast.makeText(NewSmartBandRecord.this, R.string.please_bind_device, Toast.LENGTH_SHORT).show();
		}
		else
		{
	    	btLink();
		}
	}
	/**
	 * Without a band, a chooser offers pairing by search or binding by QR scan on either of the
	 * other two rows. An A5 band shows the QR dialog, which unbinds it; other bands ask for
	 * confirmation and remove the user key on the server.
	 */
	public void onCalldeleteBT(View v)
	{
		Log.d(TAG,"onCalldeleteBT()");
		if(mLeDeviceListAdapter.getCount()==0)
		{
		    View IPdialog_view = LayoutInflater.from(this).inflate(R.layout.single_select_with_image_item, null); 		       
		    
		       
		    final AlertDialog selectAlertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.strSelect).setView(IPdialog_view)
		      .setNegativeButton(R.string.strCancel, new DialogInterface.OnClickListener() { //加入取消按鈕事件
						public void onClick(DialogInterface dialoginterface, int i) {
						}
					})
		      .setCancelable(false)
		      .show();
			
			RelativeLayout rl01, rl02, rl03;
			rl01 = (RelativeLayout) IPdialog_view.findViewById(R.id.RelativeLayout01);
			rl02 = (RelativeLayout) IPdialog_view.findViewById(R.id.RelativeLayout02);
			rl03 = (RelativeLayout) IPdialog_view.findViewById(R.id.RelativeLayout03);

			rl01.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					selectAlertDialog.dismiss();
					btLink();
				}
			});
			
			rl02.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					selectAlertDialog.dismiss();
					// The shared intent is launched with request code 1, which onActivityResult
					// reads as a QR result.
					intent.setClass(NewSmartBandRecord.this, CameraTestActivity.class);
					startActivityForResult(intent, 1);
				}
			});
			
			rl03.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					selectAlertDialog.dismiss();
					intent.setClass(NewSmartBandRecord.this, CameraTestActivity.class);
					startActivityForResult(intent, 1);
				}
			});
		    
		}
		else if(device_out!=null)
		{
			if(device_out.getHardwareVersion()!=null)
			{
				if(device_out.getHardwareVersion().equals("A5"))
				{
					showQrDialog();
				}
				else
				{
					 new AlertDialog.Builder(this)
				     .setTitle(R.string.delete_bt_devices)
				     .setIcon(R.drawable.bt_icon)
				     .setMessage(R.string.if_delete_bt_devices)
				     .setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() { //加入確定按鈕事件
				      public void onClick(DialogInterface dialoginterface, int i) {
				      
				       mLsBleManager.stopSearch();
						isScanning = false;
						
						   if (commonfun.haveInternet(NewSmartBandRecord.this,false)) { //判斷net是有連線嗎
							     SimpleDateFormat   sdf   =   new   SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss" );    
							     Date   now   =   new   Date(); 
							     String   strnow   =   sdf.format(now);     
							     Intent it = new Intent();
							     it.setClass(NewSmartBandRecord.this, DeleteUserKeyByUserService.class);
							     // The list's first device supplies the id, so the list must not
							     // be empty.
							     it.putExtra("DeviceId", mLeDeviceListAdapter.getDevice(0).getDeviceId());
							     it.putExtra("LastUpdated", strnow);
							     startService(it);     
						   } else {
						    Toast.makeText(NewSmartBandRecord.this, NewSmartBandRecord.this.getResources().getString(R.string.no_internet_connection_right_now), Toast.LENGTH_SHORT).show();
						    
						   }

				      }
				     })
				     .setNegativeButton(R.string.strCancel, new DialogInterface.OnClickListener() { //加入取消按鈕事件
				      public void onClick(DialogInterface dialoginterface, int i) {

				       Log.i(TAG, "Cancel Delete ");
				       mLsBleManager.stopSearch();
							isScanning = false;

				      }
				     })
				     .setCancelable(false)
				     .show();
				}
			}
		}
		
	

	}
	
	

	
	/**
	 * Asks the server synchronously which band the user has. Result 0 replaces the local row with
	 * each returned entry; other results, after clearing on 5, query the heart-rate band service.
	 * Any exception falls back to reconnecting from the local database.
	 */
	private void getUserDeviceInfo()
	{
		if(commonfun.haveInternet(this,false))
		{
			Log.i(TAG, "getUserDeviceInfo");
	        
	        try
	        {
	            // Set up the request object
	        	 SoapObject rpc = new SoapObject("http://tempuri.org/", "GetNewUserKeyByUserV2");
	        	 
	        	 PropertyInfo pi = new PropertyInfo();
	             // 姓名
	             pi.setName("userAccount");
	             pi.setValue(userinfo.getUserName());
	             rpc.addProperty(pi);


		         PropertyInfo pi1 = new PropertyInfo();
		         // 密碼
		         pi1.setName("password");
		         pi1.setValue(userinfo.getUserPwd());
		         rpc.addProperty(pi1);
	            // Create the SOAP envelope 
	             SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
	                     SoapEnvelope.VER11);	             	   	             
	             envelope.bodyOut = rpc;
	             envelope.dotNet = true;
	             envelope.setOutputSoapObject(rpc);
	             MarshalDate md = new MarshalDate();
	             md.register(envelope);
	             // Set up the transport object
	             HttpTransportGolden ht = new HttpTransportGolden("https://cloud1.service-host.example/WebService/HistoryRecord.asmx");
	             ht.debug = false;
	             ht.call("http://tempuri.org/"+"GetNewUserKeyByUserV2", envelope);
	             SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
	             // The result property name is the method name plus "Result".
	             int result = Integer.valueOf(resultsRequestSOAP.getProperty("GetNewUserKeyByUserV2"+"Result").toString());
	             if(result==0)
	             {
	            	 String jsonCloudKeyData = resultsRequestSOAP.getProperty("jsonCloudKeyData").toString();
	            	    JSONTokener jsonParser = new JSONTokener(jsonCloudKeyData);
	            	    JSONArray jsonArray = (JSONArray)jsonParser.nextValue();
	            	    for(int i = 0 ; i < jsonArray.length() ; i++)
	            	    {
	            	    	// The pedometer rows are removed before each entry, so only the last
	            	    	// entry returned stays stored.
	            	    	deleteDeviceDB();
	            	    	 // create a JSONObject for fetching single user data
	            	         JSONObject json = jsonArray.getJSONObject(i);
	            	      LsDeviceInfo deviceInfo = new LsDeviceInfo();

	            	      String strDeviceId = json.getString("DeviceId").toUpperCase();
	            	      if(strDeviceId.length()>0)
	            	      {
	            	    	  // A password of "0" or empty marks a heart-rate band, stored through
	            	    	  // saveHRMSmartWristband.
	            	    	  if(json.getString("PasswordForApp").equals("0")||json.getString("PasswordForApp").length()==0)
	            	    	  {
	            	    		  
	            	    		  String type = "";
	            	    		  String firmwareVersion = "";
	            	    		  if(!json.isNull("FirmwareVersion"))
	                    		  {
	                    			  firmwareVersion = json.getString("FirmwareVersion");
	                    		  }
	            	    		  if(!json.isNull("Type"))
	                    		  {
	            	    			  type = json.getString("Type");
	                    		  }
	            	    		  
	            	    		  
	            	    		  saveHRMSmartWristband(strDeviceId.toUpperCase(),firmwareVersion,type,json.getString("newLastUpdated"),false);
	            	    		  continue;
	            	    	  }
	            	    	  deviceInfo.setDeviceId(strDeviceId);
		            	      deviceInfo.setDeviceSn(json.getString("DeviceSN").toUpperCase());   
		            	      deviceInfo.setDeviceName("0405A-PEDOMETER");	
		            	      // The device id is reversed pair by pair into a colon-separated
		            	      // address.
		            	      deviceInfo.setMacAddress(deviceIdToMacAddress(json.getString("DeviceId")).toUpperCase());
		            	      Log.i(TAG, "getLong passwordStr:" + Long.toHexString(json.getLong("PasswordForApp")));			            	      
		            	      // The password is masked to 32 unsigned bits: -1 becomes ffffffff.
		            	      long unsignedValue=json.getLong("PasswordForApp")&0xFFFFFFFFL;
		            	      Log.i(TAG, "unsignedValue passwordStr:" + Long.toHexString(unsignedValue));			            	      
		            	      deviceInfo.setPassword(passwordLittleEndian(Long.toHexString(unsignedValue).toUpperCase()));
		            	      if(strDeviceId.length()>4)
		            	      {
		            	    	  // Ids longer than four characters replace the password with the
		            	    	  // id from index 4 on.
		            	    	  deviceInfo.setPassword(strDeviceId.substring(4,deviceInfo.getDeviceId().length()).toUpperCase());
		            	      }
		            	      
		            	      String strdate = json.getString("newLastUpdated");
		          			  mLastUpdated = strdate;
		            	      // Its value is discarded; the call only throws when the key is
		            	      // missing, which sends control to the catch fallback.
		            	      json.getString("FirmwareVersion");
	
		            	      deviceInfo.setDeviceType("04");
		            	      deviceInfo.setBroadcastID(json.getString("UserKey").toUpperCase());
		            	      deviceInfo.setModelNumber("LS405");
		            	      deviceInfo.setSoftwareVersion("B0");
		            	      deviceInfo.setHardwareVersion("A3");
		            	      deviceInfo.setFirmwareVersion("2.1");
		            	      deviceInfo.setManufactureName("GSH");
		            	      deviceInfo.setSystemId(null);
	
					         db = openOrCreateDatabase("bt_device.db", Context.MODE_PRIVATE, null);
						 
					         // every value is bound as a parameter
					         String insertdb = "INSERT INTO DEVICE_LIST (DEVICE_ID,DEVICE_SN,DEVICE_ADDRESS,DEVICE_TYPE,DEVICE_MODELNUM,DEVICE_NAME,DEVICE_PASSWD,DEVICE_BROADCASTID,DEVICE_SWVER,DEVICE_HWVER,DEVICE_MANUFNAME,DEVICE_FWVER,DEVICE_SYSID,DEVICE_RANDOMNUM,LastUpdated) "
					         		+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"; 
					         SQLiteStatement insertStmt = db.compileStatement(insertdb); 
					         insertStmt.clearBindings(); 
					         insertStmt.bindString(1, deviceInfo.getDeviceId());
					         insertStmt.bindString(2, deviceInfo.getDeviceSn());
					         insertStmt.bindString(3, deviceInfo.getMacAddress());
					         insertStmt.bindString(4, deviceInfo.getDeviceType());
					         if(deviceInfo.getModelNumber()==null)
					         {
					        	 insertStmt.bindString(5, "null");	 
					         }
					         else
					         {
					        	 insertStmt.bindBlob(5, deviceInfo.getModelNumber().getBytes());
					         }
					         insertStmt.bindString(6, deviceInfo.getDeviceName());
					         insertStmt.bindBlob(7, hexStringToByteArray(deviceInfo.getPassword()));					    	   
					         insertStmt.bindString(8, deviceInfo.getBroadcastID());
					         insertStmt.bindString(9, deviceInfo.getSoftwareVersion());
					         insertStmt.bindString(10, deviceInfo.getHardwareVersion());
					         if(deviceInfo.getModelNumber()==null)
					         {
					        	 insertStmt.bindString(11, "null");    
					         }
					         else
					         {
					        	 insertStmt.bindBlob(11, deviceInfo.getManufactureName().getBytes());	 
					         }	         
					         insertStmt.bindString(12, deviceInfo.getFirmwareVersion());
					         insertStmt.bindString(13, String.valueOf(deviceInfo.getSystemId()));
					         insertStmt.bindString(14, deviceInfo.getDeviceSn());
					         insertStmt.bindString(15, strdate);
					         insertStmt.executeInsert();
					         db.close();
			            	  
							 mLeDeviceListAdapter.clear();	   
							 mLeDeviceListAdapter.addDevice(deviceInfo,true);
							 mLeDeviceListAdapter.notifyDataSetChanged();
							 device_out=deviceInfo;	
							 have_ring_pared=true;
							 Display_bt_device.setText(getResources().getString(R.string.GSH_smart_band));
							 btnBTdel.setText(R.string.unbind);	
							 btnBTlink.setVisibility(Button.VISIBLE);	
							 btnBTlink.setClickable(true);
	            	      }
	            	      else
	            	      {
	            	    	  // An entry with an empty device id clears the stored band.
	            	    	  clearDeviceDB();
	            	      }

	            	  }

	        }
	        else
	        {
	        	 if(result==5)
	        	 {
	        		 clearDeviceDB();
	        	 }
	        	 // A non-zero result asks the heart-rate band service, whose receiver stores the
	        	 // band or reconnects from local data.
	        	 getHRMSmartWristbandService();
	        }
		 }
		 catch (Exception ex) 
		 { 
				 Log.i(TAG, ex.toString());
				 StringWriter errors = new StringWriter();
				 ex.printStackTrace(new PrintWriter(errors));
				 Log.i(TAG, errors.toString());
				 connectPedoFromLocalDB();
		 }
		}
	}
	
	/**
	 * Sends mLastUpdated in server form, with T between date and time and dashes in the date.
	 */
	private void getHRMSmartWristbandService()
	{
		Intent it = new Intent();
        it.setClass(NewSmartBandRecord.this, GetHRMSmartWristbandService.class);
        it.putExtra("LastUpdated", mLastUpdated.replace(" ", "T").replace("/", "-"));
        startService(it);
	}
	
	/**
	 * Returns the bytes as lowercase hex in reverse order: bytes 01 AB give "ab01".
	 */
	public static String byteArrayToHexString(byte[] byt) {
	    final char[] HEX_CHARS = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
	    StringBuilder sb = new StringBuilder();
	    for(int i=byt.length-1;i>=0;--i){
	        int b = byt[i]&0xff;
	        sb.append( new char[]{HEX_CHARS[b>>4],HEX_CHARS[b&0xf]});
	    }
	    return sb.toString();
	}
	
	/**
	 * Reverses the id pair by pair with colons: "A1B2C3" gives "C3:B2:A1"; an odd first character
	 * is dropped, and empty input gives an empty string.
	 */
	public String deviceIdToMacAddress(String deviceId)
	{
		String data = "";
		if(deviceId.length()>0)
		{ 
			for(int i=deviceId.length()-2;i>=0;i=i-2)
			{ 
				if(data.length()==0)
				{ 
					data = deviceId.substring(i, i+2);
				}
				else
				{
					data = data + ":" + deviceId.substring(i, i+2);	
				}
			} 
			Log.d(TAG,"deviceIdToMacAddress=" + deviceId + "=>" + data);
		} 
		return data;
	}
	
	/**
	 * Reverses the four byte pairs of an 8-character hex password: "12345678" gives "78563412";
	 * any other length gives an empty string.
	 */
	public String passwordLittleEndian(String data)
	{
		String output = "";
		String temp = "";
		Log.d(TAG,"input password=" + data);
		if(data.length()==8)
		{
			for(int i=6;i>=0;i=i-2)
			{
				temp = data.substring(i, i+2);
				output = output + temp;
			}
		}
		Log.d(TAG,"output password=" + output);
		return output;
	}
	/**
	 * Packs hex pairs into bytes; an odd length drops the last character, so "ABC" gives one byte
	 * 0xAB.
	 */
	public static byte[] hexStringToByteArray(String s) {
	    int len;
	    if(s.length()%2==0)
	    {
	    	 len = s.length();
	    }
	    else
	    {
	    	 len = s.length()-1;	
	    }
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2) {
	        data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
	                             + Character.digit(s.charAt(i+1), 16));
	    }
	    return data;
	}
	/**
	 * Inserts colons every two characters: "AABBCC" gives "AA:BB:CC". Input that already has
	 * colons is returned as is, and an odd last character is dropped.
	 */
	public String macAddressInsertColon(String deviceId)
	{
		String data = "";
		if(!deviceId.contains(":"))
		{
			if(deviceId.length()>0)
			{ 
				for(int i=0;i<=deviceId.length()-2;i=i+2)
				{ 
					if(data.length()==0)
					{ 
						data = deviceId.substring(i, i+2);
					}
					else
					{
						data = data + ":" + deviceId.substring(i, i+2);	
					}
					
				} 
				Log.d(TAG,"macAddressInsertColon=" + deviceId + "=>" + data);
			} 	
		}
		else
		{
			 data = deviceId;
		}

		return data;
	}
	
	/**
	 * Formats each value's low byte as two uppercase hex digits: 1, 255 and 300 give "01FF2C".
	 */
	public String listToHex(List<Integer> data)
	{
		String result = "";
		for(int i=0;i<data.size();i++)
		{
			result = result + String.format("%02X", Integer.valueOf(data.get(i)) & 0xff);
		}
		return result;
	}
	
	
	/**
	 * With Bluetooth on it shows searching and starts the background service with address,
	 * firmware and type; with Bluetooth off it requests enabling (request code 0); without BLE it
	 * does nothing.
	 */
	public void startBleDataReceiveService(String macAddress, String firmwareVersion, String type)
	{
		Log.d(TAG, "startBleDataReceiveService()");
		
		if(mLsBleManager.isSupportLowEnergy())	
		{
			//檢查手機是否有開啟藍芽
			if(mLsBleManager.isOpenBluetooth())
			{
				Log.d(TAG, "bluetooth power on");
				bleStatusTv.setText(R.string.ble_searching);
				btnBTlink.setVisibility(View.VISIBLE);
				btnBTlink.setBackgroundResource(R.drawable.bt_button);
				CommonFunction.startFlick(btnBTlink, 1000);
				
	            Intent intent = new Intent(NewSmartBandRecord.this, BleStartDataReceiveService.class);
	            intent.putExtra("MacAddress",macAddress);
	            intent.putExtra("FirmwareVersion", firmwareVersion);
	            intent.putExtra("Type", type);
				startService(intent);
			}
			else
			{
				Log.d(TAG, "bluetooth power off");
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			    startActivityForResult(enableBtIntent, 0);		    
			}
		}
		
	}
	
	/**
	 * Stops the sync tick, clears the status, detaches the band from the older manager and stops
	 * the background service.
	 */
	public void stopBleDataReceiveService()
	{
		Log.d(TAG, "stopBleDataReceiveService()");
		
		bleSyncCountHandler.removeCallbacks(bleSyncCountRunnable);
		bleStatusTv.setText("");
		mLsBleManager = LsBleManager.getInstance();
		if(mLsBleManager!=null)
		{
			mLsBleManager.setMeasureDevice(null);
			mLsBleManager.stopDataReceiveService();
		}
		Intent intent = new Intent(NewSmartBandRecord.this, BleStartDataReceiveService.class);
		stopService(intent);
	}
	
	/**
	 * Resets everything to unbound: UI, stored rows, adapter, device_out, and mLastUpdated back to
	 * the default time that getHRMSmartWristbandService sends when nothing is bound.
	 */
	public void clearDeviceDB(){
		RelativeLayout btnTitle = (RelativeLayout) findViewById(R.id.rl_btnTitle);
		btnTitle.setVisibility(View.GONE);
		
		CommonFunction.stopFlick(btnBTlink);
		btnBTlink.setVisibility(View.VISIBLE);
		btnBTlink.setClickable(true);
		bleStatusTv.setText("");
		btnBTlink.setBackgroundResource(R.drawable.bt_button_pressed);
		
		deleteDeviceDB();
		mLeDeviceListAdapter.clear();
		mLeDeviceListAdapter.notifyDataSetChanged();
		have_ring_pared=false;
		Display_bt_device.setText(getResources().getString(R.string.not_match_smart_band));
		btnBTdel.setText(R.string.bind);
		device_out = null;
		mLastUpdated = "2009-01-01 00:00:00";
	}
	
	
	/**
	 * Only logs the connection state of the bound band; nothing changes when it is connected.
	 */
	private void checkBleStatus() {
		if(device_out!=null)
		{
			if(device_out.getMacAddress()!=null)
			{
				mLsBleManager = LsBleManager.getInstance();
				if(mLsBleManager!=null)
				{
					Log.d(TAG,"checkBleStatus " + mLsBleManager.checkDeviceConnectState(device_out.getMacAddress()));
					if(mLsBleManager.checkDeviceConnectState(device_out.getMacAddress()).equals(DeviceConnectState.CONNECTED_SUCCESS))
					{

					}
				}
			}
		}
	}
	/**
	 * Enables all GATT services or only the user-defined ones for the bound band, which must not
	 * be null.
	 */
	private void callReminderControl(Boolean status) {
		mLsBleManager = LsBleManager.getInstance();
		if(mLsBleManager!=null)
		{
			if(status){
				mLsBleManager.setEnableGattServiceType(macAddressInsertColon(device_out.getMacAddress()), GattServiceType.ALL);
			}
			else {
				mLsBleManager.setEnableGattServiceType(macAddressInsertColon(device_out.getMacAddress()), GattServiceType.USER_DEFINED);
			} 
		}
	}
	
	

	/**
	 * 檢查GPS是否開啟，未開啟則顯示提示視窗
	 */
	@Override
	public boolean needGps() {
		boolean result=false;
		//檢查版本是否支援
		if(android.os.Build.VERSION.SDK_INT >22){
			boolean gpsEnable = commonfun.isGpsEnable(this);
			if(!gpsEnable){
				// An existing prompt that is still showing is left alone; result is true either
				// way while location is off, below API 23 always false.
				if(gpsAlertDialog!=null){
					if(!gpsAlertDialog.isShowing()){
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(R.string.remind);
						builder.setMessage(R.string.need_turn_on_gps);
						builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivityForResult(intent, 2);
							}
						});

						gpsAlertDialog = builder.create();
						gpsAlertDialog.setCanceledOnTouchOutside(false);
						gpsAlertDialog.setCancelable(false);
						gpsAlertDialog.show();
					}

				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.remind);
					builder.setMessage(R.string.need_turn_on_gps);
					builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivityForResult(intent, 2);
						}
					});

					gpsAlertDialog = builder.create();
					gpsAlertDialog.setCanceledOnTouchOutside(false);
					gpsAlertDialog.setCancelable(false);
					gpsAlertDialog.show();
				}
				result=true;
			}
		}

		return result;
	}

	//底下選單，我的資料，點選到我的資料
	public void goToTabMe(View view) {
		// These tab methods launch through the shared intent and finish this activity.
		intent.setClass(this, me_main.class);
		startActivity(intent);
		this.finish();
	}
	//底下選單，我的量測，點選到新增的我的量測
	public void goToTabMeasure(View view) {
		// The NewOrEdit flag is put on the shared intent, so it also travels with later launches
		// from it.
		bData.putBoolean("NewOrEdit", true);
		intent.putExtras(bData);
		intent.setClass(this, wgt_add.class);
		startActivity(intent);
		this.finish();
	}
	//底下選單，我的運動，點選到新增的我的運動
	public void goToTabSport(View view) {
		bData.putBoolean("NewOrEdit", true);
		intent.putExtras(bData);
		intent.setClass(this, NewOrEditSportRecord.class);
		startActivity(intent);
		this.finish();
	}
	//底下選單，我的飲食，點選到新增的我的飲食
	public void goToTabMeal(View view) {
		bData.putBoolean("NewOrEdit", true);
		intent.putExtras(bData);
		intent.setClass(this, NewOrEditMealRecord.class);
		startActivity(intent);
		this.finish();
	}
	public void goToTabMenu(View view) {
		intent.setClass(this, MyMainPage.class);
		startActivity(intent);
		this.finish();
	}

	/**
	 * Holds the name view of one list row.
	 */
	static class ViewHolder {
		TextView deviceName;
	}
	
	/**
	 * Bound band list. addDevice keeps it free of duplicate addresses for new bands and stores
	 * each new band in the database and on the server.
	 */
	private class LeDeviceListAdapter extends BaseAdapter {
		private ArrayList<LsDeviceInfo> mLeDevices;
		private LayoutInflater mInflator;

		public LeDeviceListAdapter(Context c) {
			super();
			mLeDevices = new ArrayList<LsDeviceInfo>();
			mInflator = LayoutInflater.from(c);
			// The list is created empty, so the clear only resets state.
			clear();
		}

		public void addDevice(LsDeviceInfo device, boolean SQL_device) {
			boolean device_contains = false;

			LsDeviceInfo device1 = new LsDeviceInfo();
			int device_cnt = getCount();
			Log.i(TAG, "ArrayList device count : " + device_cnt);

			// Rows loaded from the database skip the duplicate check, the insert and the server
			// call.
			if(SQL_device) device_contains = false;
			else{
				if(device_cnt >= 1){
					for (int index = 0; index < device_cnt; index++) {
						device1 = getDevice(index);

						String deviceaddress_new = device.getMacAddress();
						String deviceaddress_old = device1.getMacAddress();
						Log.i(TAG, "Add Device Check Address : " + index + ", " + deviceaddress_new + ", " + deviceaddress_old);

						// A band whose address is already listed is not added again.
						if (deviceaddress_new.equals(deviceaddress_old)) {
							device_contains = true;
							Log.i(TAG, "Add Device Check True");
						}
					}

					if (!device_contains) {
						Log.i(TAG, "Add Device Check False 2");
					}
				} else {
					Log.i(TAG, "Add Device Check False 1");
				}
			}

			if(!device_contains) {
				mLeDevices.add(device);
				Log.i(TAG, "add device to Arraylist : " + device.getDeviceName() + ", " + device.getMacAddress() + ", " + device.getBroadcastID());

				if(!SQL_device){
					Log.i(TAG, "add new device to SQL");

					// Mode 0 is MODE_PRIVATE.
					db = openOrCreateDatabase("bt_device.db", 0, null);
					String query = "INSERT INTO DEVICE_LIST " +
							"(DEVICE_ID," +
							"DEVICE_SN," +
							"DEVICE_ADDRESS," +
							"DEVICE_TYPE," +
							"DEVICE_MODELNUM," +
							"DEVICE_NAME," +
							"DEVICE_PASSWD," +
							"DEVICE_BROADCASTID," +
							"DEVICE_SWVER," +
							"DEVICE_HWVER," +
							"DEVICE_MANUFNAME," +
							"DEVICE_FWVER," +
							"DEVICE_SYSID," +
							"DEVICE_RANDOMNUM," +
							"LastUpdated) " +
							"values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
					SQLiteStatement insertStmt = db.compileStatement(query);

					insertStmt.clearBindings();
					insertStmt.bindString(1, String.valueOf(device.getDeviceId()));
					insertStmt.bindString(2, String.valueOf(device.getDeviceSn()));
					insertStmt.bindString(3, String.valueOf(device.getMacAddress()));
					insertStmt.bindString(4, String.valueOf(device.getDeviceType()));
					if(device.getModelNumber() == null)
						insertStmt.bindString(5, "null");
					else
						insertStmt.bindBlob(5, device.getModelNumber().getBytes());
					insertStmt.bindString(6, String.valueOf(device.getDeviceName()));
					insertStmt.bindBlob(7, hexStringToByteArray(device.getPassword()));
					insertStmt.bindString(8, String.valueOf(device.getBroadcastID()));
					insertStmt.bindString(9, String.valueOf(device.getSoftwareVersion()));
					insertStmt.bindString(10, String.valueOf(device.getHardwareVersion()));
					if(device.getManufactureName() == null)
						insertStmt.bindString(11, "null");
					else
						insertStmt.bindBlob(11, device.getManufactureName().getBytes());
					insertStmt.bindString(12, String.valueOf(device.getFirmwareVersion()));
					insertStmt.bindString(13, String.valueOf(device.getSystemId()));
					insertStmt.bindString(14, device.getDeviceSn());
					insertStmt.bindString(15, String.valueOf(mLastUpdated));

					insertStmt.executeInsert();

					db.close();

					Intent serv = new Intent();
					serv.setClass(NewSmartBandRecord.this, AddUserKeyByUserService.class);
					serv.putExtra("DeviceId", device.getDeviceId());
					serv.putExtra("DeviceSN", device.getDeviceSn());
					serv.putExtra("UserKey", device.getBroadcastID());
					serv.putExtra("PasswordForApp", passwordLittleEndian(device.getPassword()));
					// The server receives the time with T in place of the space.
					serv.putExtra("LastUpdated", mLastUpdated.replace(' ', 'T'));
					startService(serv);
				}
			} else {
				Log.i(TAG, "device already in device_list");
			}

			// Test
			device1 = getDevice(0);
			Log.i(TAG, "Debugxx0 :" + device_cnt + ", " +
					device1.getDeviceName() + ", " +
					device1.getMacAddress() + ", " +
					device1.getBroadcastID() + ", " +
					device1.getDeviceId() + ", " +
					device1.getDeviceSn() + ", " +
					device1.getFirmwareVersion() + ", " +
					device1.getHardwareVersion() + ", " +
					device1.getManufactureName() + ", " +
					device1.getModelNumber() + ", " +
					device1.getSoftwareVersion() + ", " +
					device1.getSystemId() + ", " +
					device1.getDeviceType() + ", " +
					"****" + ", " +
					device1.hashCode());

			// The second entry is only logged when the list has just grown from one to two.
			if(device_cnt == 1 && getCount() > 1) {
				device1 = getDevice(device_cnt);
				Log.i(TAG, "Debugxx1 :" + device_cnt + ", " +
					device1.getDeviceName() + ", " +
					device1.getMacAddress() + ", " +
					device1.getBroadcastID() + ", " +
					device1.getDeviceId() + ", " +
					device1.getDeviceSn() + ", " +
					device1.getFirmwareVersion() + ", " +
					device1.getHardwareVersion() + ", " +
					device1.getManufactureName() + ", " +
					device1.getModelNumber() + ", " +
					device1.getSoftwareVersion() + ", " +
					device1.getSystemId() + ", " +
					device1.getDeviceType() + ", " +
					"****" + device1.hashCode());
			}
		}

		/**
		 * Returns the listed band with the same address, or null when none matches or the list is
		 * empty.
		 */
		public LsDeviceInfo checkDevice(LsDeviceInfo device) {
			int device_cnt = getCount();

			if(device_cnt >= 1){
				for (int index = 0; index < device_cnt; index++) {
					LsDeviceInfo device1 = getDevice(index);

					String deviceaddress_new = device.getMacAddress();
					String deviceaddress_old = device1.getMacAddress();

					if (deviceaddress_new.equals(deviceaddress_old)) {//已經加入列表
						Log.i(TAG, "Check Device True");
						return device1;
					}
				}
				Log.i(TAG, "Check Device False 2");
				return null;
			}
			Log.i(TAG, "Check Device False 1");
			return null;
		}

		/**
		 * Throws when the position is out of range, so callers must check the count.
		 */
		public LsDeviceInfo getDevice(int position) {
			return mLeDevices.get(position);
		}

		public void clear() {
			mLeDevices.clear();
		}

		@Override
		public int getCount() {
			return mLeDevices.size();
		}

		@Override
		public Object getItem(int i) {
			return mLeDevices.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		/**
		 * Reuses the row view through its holder and shows the device name, or a placeholder when
		 * the name is empty.
		 */
		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			Log.i(TAG, "Get View");

			ViewHolder viewHolder;
			// General ListView optimization code.
			if (view == null) {
				//Key:在LeDeviceListAdapter這個BaseAdapter的getView()去設定物件
				view = mInflator.inflate(R.layout.new_or_edit_sport_bt, null);
				viewHolder = new ViewHolder();
				viewHolder.deviceName = (TextView) view.findViewById(R.id.BtTexV);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			LsDeviceInfo device = mLeDevices.get(i);
			String deviceName = device.getDeviceName();
			if (deviceName != null && deviceName.length() > 0)
				viewHolder.deviceName.setText(deviceName);
			else
				viewHolder.deviceName.setText("No Device Pared");

			// Test
			Log.i(TAG, "Debug :" + i + ", " +
					device.getDeviceName() + ", " +
					device.getMacAddress() + ", " +
					device.getBroadcastID() + ", " +
					device.getDeviceId() + ", " +
					device.getDeviceSn() + ", " +
					device.getFirmwareVersion() + ", " +
					device.getHardwareVersion() + ", " +
					device.getManufactureName() + ", " +
					device.getModelNumber() + ", " +
					device.getSoftwareVersion() + ", " +
					device.getSystemId() + ", " +
					device.getDeviceType() + ", " +
					"****" + ", " +
					device.hashCode());

			return view;
		}
	}
}
