package tw.com.lanritro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.circleprogress.DonutProgress;
import com.zendarel.entity.UserInfo;
import com.zendarel.utility.MainActivity;
import com.zendarel.utility.TabSwitcher;
import com.calrovia.ble.ReceiveDataCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.bleA2.LsBleManagerA2;
import com.calrovia.bleA2.PairCallbackA2;
import com.calrovia.bleA2.ReceiveDataCallbackA2;
import com.calrovia.bleA2.SearchCallbackA2;
import com.calrovia.bleA2.commom.BroadcastType;
import com.calrovia.bleA2.commom.DeviceType;
import java.util.List;

/**
 * Activity that manages a smart band's Bluetooth pairing, data sync and the
 * sport, sleep and heart rate views.
 */
@SuppressLint("NewApi")
public class NewSmartBandRecord extends MainActivity implements
		ViewPager.OnPageChangeListener {
	private String TAG = NewSmartBandRecord.class.getSimpleName();

	private Intent intent = new Intent();;
	private Bundle bData = new Bundle();

	private Cursor cursor;
	private int new_point = 0;
	/**
	 * Both colours are final but have no initializer here, so every constructor must assign them
	 * exactly once or the class will not compile.
	 */
	public final int fcous_color;
	public final int nonfcous_color;

	/**
	 * Request codes passed to startActivityForResult; each must stay distinct so onActivityResult
	 * can tell the results apart.
	 */
	private final static int REQUEST_ENABLE_BT = 0;
	private final static int CAMERA_SCAN_REQUEST = 1;
	private final static int REQUEST_LOCATION_SOURCE = 2;
	/**
	 * Page indexes for mViewPager; they must match the order in which the sport, sleep and heart
	 * rate views are added to its adapter.
	 */
	private final static int SPORT_VIEW = 0;
	private final static int SLEEP_VIEW = 1;
	private final static int HEART_RATE_VIEW = 2;
	private PowerManager.WakeLock wakeLock;
	private ProgressDialog progressDialog;
	private AlertDialog alertDialog;
	private AlertDialog gpsAlertDialog;

	private Handler countHandler;
	private boolean discover_device;
	private boolean bt_on;
	private boolean have_ring_pared;
	private boolean LeSupport;

	// Bluetooth setup
	private ProgressDialog BTprogressDialog;
	private Handler bt_handler;
	private int bt_repeater;

	ImageButton btnBTlink;
	Button btnBTdel;
	private TextView Display_bt_device;
	private LeDeviceListAdapter mLeDeviceListAdapter;

	Button setBtn;
	public UserInfo userinfo;

	TabSwitcher.OnItemClickLisener onItemClickLisener;
	private ViewPager mViewPager;
	View viewSport, viewSleep;
	private View viewHeartRate;

	Button btnSport, btnSleep, btnHeartRate;

	private TextView heartRateTv;
	private TextView averageHeartRateTv;
	private TextView minimumHeartRateTv;
	private TextView maxmumHeartRateTv;
	private TextView heartRateTimeTv;

	private DonutProgress sleepTargetProgress;
	private TextView sleepTotalTimeTv;
	private TextView deepSleepTv;
	private TextView lightSleepTv;
	private TextView awakeSleepTv;
	private TextView sleepTimeTv;
	private TextView wakeUpTimeTv;
	private TextView sleepDateTv;

	private TextView bleStatusTv;

	private DonutProgress sportTargetProgress;
	private TextView sportReachingRateTv;
	private TextView sportTodayStepsTv;
	private TextView sportTargetTv;
	private TextView sportDistanceTv;
	private TextView sportCalorieTv;
	private TextView sportExerciseTimeTv;

	private boolean isScanning;

	private String mDeviceName;
	private String mDeviceAddress;
	private String mDeviceModelnum;
	private String mDeviceType;
	private String mDeviceBroadcastID;
	private BroadcastType mBroadcastType;

	private List<Pedometer_Object> PedometerDataArray;
	private Pedometer_Object PedometerData;
	/**
	 * measurement_data_cnt counts received measurement records; measurementDataWaitCount counts
	 * waits for further data before the sync is treated as finished.
	 */
	private int measurement_data_cnt, measurementDataWaitCount;

	/**
	 * Device types passed to the scan, which limit which devices the search reports.
	 */
	private List<DeviceType> mScanDeviceType;
	private Handler powerHandler;
	private boolean sleepStatus;
	private Handler pairCountHandler;

	/**
	 * True while a pairing attempt is running, so scan and sync steps can tell a pairing session
	 * from a normal data sync.
	 */
	private boolean isPairingProcess;

	private int autoTargetSteps;
	/**
	 * Scan timeout count for device discovery; the unit depends on how the counting handler
	 * schedules its runnable.
	 */
	private static final int PEDO_SCAN_TIMEOUT = 15; //device scanning timeout
	/**
	 * Sync timeout count, kept shorter than the scan timeout.
	 */
	private static final int PEDO_SYNC_TIMEOUT = 8; //device sync timeout

	/**data sync**/
	public static final String DownLoadSportConfigService = "draveria_DOWN_LOAD_SPORT_CONFIG_SERVICE";
	/**
	 * Preference key recording that the sport step target has already been downloaded, so the
	 * download runs only once.
	 */
	public static final String PREF_SPORT_TARGET = "sport_target_downloaded";// sport step downloaded marker
	public static final String UploadJsonSleepRecordService = "draveria_UPLOAD_JSON_SLEEP_RECORD_SERVICE";
	public static final String UploadJsonSportRecordService = "draveria_UPLOAD_JSON_SPORT_RECORD_SERVICE";
	private String message;
	private int uploadResult;

	/**
	 * Preference key recording that the user has viewed the manual, so it is not shown again.
	 */
	public static final String PREF_USER_LEARNED = "Smartband_manual_user_learned";// mark user manual learned
	private boolean inAnalyzeFlag;
	public static final String AddUserKeyByUser_Service = "draveria_ADD_USERKEY_BY_USER_SERVICE";
	public static final String DeleteUserKeyByUser_Service = "draveria_DELETE_USERKEY_BY_USER_SERVICE";
	private boolean isLearned;

	private Handler mAnalyzeHandler;
	public static final String GetOriginalSleepRecordsService = "draveria_GET_ORIGINAL_SLEEP_RECORDS_SERVICE";
	public static final String AddOriginalSleepRecordsService = "draveria_ADD_ORIGINAL_SLEEP_RECORDS_SERVICE";
	public static final String DeleteOriginalSleepRecordsService = "draveria_DELETE_ORIGINAL_SLEEP_RECORDS_SERVICE";
	/**
	 * Preference keys under which the sleep end and start times are stored in SharedPreferences.
	 */
	public static final String PREF_SLEEP_END = "PREF_SLEEP_END";// store sleep end time in SP
	public static final String PREF_SLEEP_START = "PREF_SLEEP_START";// store sleep start time in SP

	public static final String UploadJsonHeartRateRecordService = "draveria_UPLOAD_JSON_HEART_RATE_RECORD_SERVICE";
	public static final String DeleteHRMSmartWristbandService = "draveria_DELETE_HRM_SMART_WRISTBAND_SERVICE";
	public static final String AddHRMSmartWristbandService = "draveria_ADD_HRM_SMART_WRISTBAND_SERVICE";
	public static final String UpdateHRMSmartWristbandService = "draveria_UPDATE_HRM_SMART_WRISTBAND_SERVICE";
	public static final String GetHRMSmartWristbandService = "draveria_GET_HRM_SMART_WRISTBAND_SERVICE";

	/**database variable**/
	public static final String DATABASE_TABLE = "DEVICE_LIST";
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
	private SQLiteDatabase db;
	/**
	 * Timestamp stored in the LastUpdated column when a device record is written.
	 */
	private String mLastUpdated;// upadate record timestamp

	/** broadcast sync process **/
	private int bleSyncCount;// smartband sync counting

	private Handler bleSyncCountHandler;

	/** UPLOAD or NOT UPLOAD UI**/
	public static final int ALL = 1;
	public static final int UN_UPLOAD = 0;
	public static final int UPLOAD = 2;
	public static final int DELETE = 3;

	/**
	 * Columns are created in COLUMN1..COLUMN16 order after the _id key; only DEVICE_MODELNUM is
	 * declared not null, so an insert that leaves it out fails while every other column may be
	 * left empty.
	 */
	private static final String SCRIPT_CREATE_DATABASE = "CREATE TABLE "
			+ DATABASE_TABLE + " (_id INTEGER PRIMARY KEY, " + COLUMN1
			+ " TEXT, " + COLUMN2 + " TEXT, " + COLUMN3 + " TEXT, " + COLUMN4
			+ " TEXT, " + COLUMN5 + " TEXT, " + COLUMN6 + " BLOB not null, "
			+ COLUMN7 + " TEXT, " + COLUMN8 + " BLOB, " + COLUMN9 + " TEXT, "
			+ COLUMN10 + " TEXT, " + COLUMN11 + " TEXT, " + COLUMN12
			+ " BLOB, " + COLUMN13 + " TEXT, " + COLUMN14 + " TEXT,"
			+ COLUMN15 + " BLOB, " + COLUMN16 + " TEXT)";

	private LsDeviceInfo device_out;
	private LsBleManagerA2 mLsBleManagerA2;
	private SearchCallbackA2 mSearchCallback;// searching callback
	private PairCallbackA2 mPairCallback;// paireing callback
	/**
	 * Callback for the older band protocol, which uses the com.calrovia.ble callback type rather
	 * than the A2 one.
	 */
	private ReceiveDataCallback mReceiveDataCallback;// A01 receiving data callback
	/**
	 * Callback for A2 protocol bands, registered with mLsBleManagerA2.
	 */
	private ReceiveDataCallbackA2 mReceiveDataCallbackA2;// A2 receiving data callback

	Runnable bleSyncCountRunnable;

	/**********************************************************
	 * intent status change
	 **********************************************************/
	public static final String BleDeviceConnectStateChange = "draveriaBLE_DEVICE_CONNECT_STATE_CHANGE";

	public static final String BlePedoDataReceived = "draveria_BLE_PEDO_DATA_RECEIVED";
	public static final String BleDataReceiving = "draveria_BLE_DATA_RECEIVING";
	public static final String BleStartDataReceiveService= "draveria_BLE_START_DATA_RECEIVE_SERVICE";

	Runnable countRunnable;
	Runnable pairCountRunnable;
	Runnable bt_runnable;

	/**
	 * listen BleDeviceConnectStateChange status
	 * */
	BroadcastReceiver onBleDeviceConnectStateChange;

	BroadcastReceiver onBleDataReceiving;

	BroadcastReceiver onBlePedoDataReceived;

	BroadcastReceiver onBleStartDataReceiveService;

	BroadcastReceiver onGetHRMSmartWristbandService;

	BroadcastReceiver onUpdateHRMSmartWristbandService;

	BroadcastReceiver onAddHRMSmartWristbandService;

	BroadcastReceiver onDeleteHRMSmartWristbandService;

	BroadcastReceiver onUploadJsonHeartRateRecordService;

	BroadcastReceiver onDeleteOriginalSleepRecordsService;

	BroadcastReceiver onAddOriginalSleepRecordsService;

	BroadcastReceiver onGetOriginalSleepRecordsService;

	BroadcastReceiver onDeleteUserKeyByUserService;

	BroadcastReceiver onAddUserKeyByUserService;

	BroadcastReceiver onUploadJsonSportRecordService;

	BroadcastReceiver onUploadJsonSleepRecordService;

	BroadcastReceiver onDownLoadSportConfigService;

}
