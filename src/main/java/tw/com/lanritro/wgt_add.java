/*
 * Lets the user record a weight and body-composition reading, either new or as an edit of a stored
 * one. Each value is shown on a horizontal ruler whose scroll offset maps to the number through
 * the screen density. Values come from the stored record (getLastRecord or getModifyRecord, then
 * refreshRecordView), from the user dragging a ruler (touch listener plus the handler polling
 * loop), or from a Bluetooth LE scale through the BLEManager callback, whose status changes drive
 * scanning, connecting, timeouts and disconnect retries. A finished reading is written locally by
 * InsertWeightData and, when online, passed to WeightRecordUploadService, whose answer returns as
 * a broadcast to ResponseReceiver. Gender and user-info services also answer by broadcast, and the
 * gender and age set here steer the BMI and body-fat colouring.
 */
package tw.com.lanritro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.FileProvider;
import com.zendarel.entity.IHealthData;
import com.zendarel.entity.MemberData;
import com.zendarel.entity.UserInfo;
import com.zendarel.entity.WeightRecord;
import com.zendarel.service.GetMemberGenderService;
import com.zendarel.service.GetUserInfoService;
import com.zendarel.service.WeightRecordUploadService;
import com.zendarel.utility.DateTimePicker;
import com.zendarel.utility.GetDateTimeUtil;
import com.zendarel.utility.MainActivity;
import com.meldarix.api.BLEManager;
import com.meldarix.api.BleManagerCallback;
import com.meldarix.api.BloodGlucoseData;
import com.meldarix.api.BloodPressureData;
import com.meldarix.api.BluetoothStatus;
import com.meldarix.api.TemperatureData;
import com.meldarix.api.WeightScaleData;
import com.meldarix.weightscale.WS0102B00000000BleDevice;
import com.meldarix.weightscale.WS0202B00000000BleDevice;
import com.meldarix.weightscale.WS0202B0001BleDevice;
import com.meldarix.weightscale.WSGBP950BleDevice;
import com.meldarix.weightscale.WSGSH1030001BleDevice;
import com.meldarix.weightscale.WSGSH1030002BleDevice;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.selvotor.utility.WebViewPopupWindow;
import org.selvotor.utility.bluetooth.BluetoothChannelFactory;

import tw.com.draveria.R;

/**
 * 填寫或編輯體重紀錄的Activity
 */
public class wgt_add extends MainActivity implements Runnable {
    private AlertDialog alertDialog;
    /**
     * Dialog shown by showCancelWaitDialog while a cancelled scan or connection winds down;
     * initialBleStatus dismisses it.
     */
    private ProgressDialog waitProgressDialog;
    /**
     * One dialog reused for both BLE phases: initialBleScan titles it as searching, the CONNECTED
     * callback retitles it as sending, and initialBleStatus dismisses it.
     */
    private ProgressDialog BTprogressDialog;
    /**
     * Shown by UploadBysService while the upload service runs; ResponseReceiver or onStop cancels
     * it.
     */
    ProgressDialog progressDialog;
    /**
     * The only id that showdialog handles.
     */
    private final static int DATETIMESELECTOR_ID = 5;
    /**
     * Measurement time shown in the header, laid out as "yyyy/MM/dd HH:mm"; the substring offsets
     * in onCreate and the wheel dialog depend on that zero-padded layout, and InsertWeightData
     * appends seconds when saving.
     */
    private String strDate;
    /**
     * Server id of the record being edited, empty for a new record; it goes into the saved
     * WeightRecord only when the device is online.
     */
    private String strServerID;
    private String strReceiveDate;
    /**
     * Original date of the record being edited; when it is non-empty, SaveInLocal updates the row
     * with that date instead of adding a new one.
     */
    private String strOrgDate;
    private String strLastUpdate;

    /**
     * Values of the record on screen as strings, indexed 0 weight, 1 body fat, 2 waistline, 3
     * buttock, 4 water, 5 muscle, 6 bone, 7 BMR, 8 visceral fat level, 9 impedance;
     * refreshRecordView parses it into the float fields.
     */
    public String[] WeightNow;
    /**
     * Target and starting records from the database ("T" and "B"); index 0 is compared with
     * weight, 1 with body fat and 3 with buttock when differences are worked out.
     */
    public String[] WeightTarget;
    public String[] WeightBegin;
    /**
     * Date and time parts used to seed the pickers; onCreate fills them from strDate, so mMonth
     * there is 1-based.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;

    private TextView tx_Weight;
    private TextView tx_BodyFat;
    private TextView tx_Buttock;
    private TextView tx_Waistline;
    private TextView tx_WeightRmk;
    private TextView tx_BodyFatRmk;
    private TextView tx_ButtockRmk;
    private TextView tx_WaistlineRmk;
    public TextView tx_wgtWarningMessage;
    public TextView tx_bodyFatWarningMessage;
    private TextView tx_wgtbmi;
    public TextView tx_btstatus;
    private TextView tx_wgtWater;
    private TextView tx_wgtMuscle;
    private TextView tx_wgtBone;
    private TextView tx_wgtbmr;
    private TextView tx_wgtVfatLevel;
    private TextView tx_wgtProtein;
    private TextView tx_FatMass;
    private TextView tx_MetabolismPower;

    private String strHeight;

    /**
     * Impedance as text, "0" when the record or device has none; InsertWeightData saves it for
     * automatic and edited records.
     */
    private String impedance = "0";
    private String BMR = "0";
    private String visceralFatLevel = "0";

    private Intent intent = new Intent();
    private Bundle bData = new Bundle();
    /**
     * Last seen scroll offset, shared by every ruler; isScrolling compares the current offset with
     * it to tell whether a ruler is still moving.
     */
    private int position = 0;
    /**
     * True for a new entry, false when editing; read from the intent with a default of true, it
     * decides the title, the tab bar, the Bluetooth button and where Back goes.
     */
    private boolean NewOrEdit = true;

    /**
     * Numeric copies of the shown values; refreshRecordView and onClickTitleBarButton set them and
     * InsertWeightData reads them.
     */
    public float fweight = 0;
    public float fbodyfat = 0;
    public float fwaistlint = 0;
    public float fbuttock = 0;

    private GetDateTimeUtil getdatetime = new GetDateTimeUtil();

    ImageButton mybtBtn;
    WebViewPopupWindow p;

    private float fwater = 0;
    private float fmuscle = 0;
    private float fbone = 0;
    private float fBMR = 0;
    private float fvisceralFat = 0;
    private float fprotein = 0;

    private static String TAG = "wgt_add";

    public static final String GetMemberGenderService = "draveria_GET_MEMBER_GENDER_SERVICE";
    public static final String GetUserInfoService = "draveria_GET_USER_INFO_SERVICE";
    public static final String DownLoadWeightRecordService = "draveria_DOWN_LOAD_WEIGHT_RECORD_SERVICE";
    public static final String PREF_SCALE_LEARNED = "PREF_SCALE_LEARNED";

    private TextView tvUnuploadCount;

    /**
     * Static, so the value from the last gender broadcast carries over to later instances; any
     * result other than "0" sets it to false.
     */
    private static boolean isMale = true;

    public final int BLUE = 0xff0000ff;
    public final int RED = 0xffff0000;

    private ResponseReceiver receiver;

    /**
     * Age used for the BMI message and body-fat thresholds; onCreate derives it from the stored
     * birthday or falls back to 18.
     */
    private static int mAge = 18;
    public String WaistlineTage = "0";
    public String BodyFatlineTage = "0";

    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Set in onCreate from today's date; a parse failure there is swallowed and leaves it
     * unchanged.
     */
    private static Calendar c;

    /**
     * Becomes true once Bluetooth is found available or switched on; lifecycle methods only call
     * cancelBle when it is set.
     */
    private boolean LeSupport = false;
    private boolean weight_record_downloading = false;
    private int userIsFemale = 0;

    private BLEManager mBLEManager;
    /**
     * Set when a scale reading arrives and cleared by whichever path saves it, so a reading is
     * saved once even though disconnect, error and the retry watchdog all try.
     */
    private boolean BLEGetNewData;
    /**
     * Set by cancelBle after it resets state; if a connection still completes while it is set, the
     * CONNECTED branch closes it instead of waiting for data.
     */
    private boolean waitCancelFlag = false;
    private Handler waitCancelHandler = new Handler();
    private Handler waitConnectedHandler = new Handler();
    /**
     * Current and previous BLE status; the error branch of the callback acts on preBleStatus,
     * which the callback updates only at its end.
     */
    private BluetoothStatus bleStatus = BluetoothStatus.BLE_STATUS_IDLE;
    private BluetoothStatus preBleStatus = BluetoothStatus.BLE_STATUS_IDLE;

    private Handler mHandler = new Handler();
    /**
     * True while a scan session is active; onClickBtBtn uses it as the on/off toggle and rnbReScan
     * does nothing once it is false.
     */
    private boolean blnBtOn = false;
    /**
     * Counts rnbReScan runs in one session; initialBleScan resets it to 0.
     */
    private int intScanRepeaterCount = 0;
    private Handler scanHandler = new Handler();

    private Handler waitDisconnectHandler = new Handler();
    /**
     * Number of disconnect attempts by rnbWaitDisconnect; initialBleStatus resets it to 0.
     */
    private int intDisconnectCount = 0;

    private BluetoothDevice connectDevice = null;

    /**
     * Address of the last discovered device, saved with automatic records and cleared after each
     * save and for manual entries.
     */
    private String MacAddress = "";

    /**
     * Tells onRequestResult which action the granted permission was for: true for Bluetooth, false
     * for sharing.
     */
    private boolean bt_or_share = true;

    /**
     * Latest measurement; the BLE callback replaces it for each reading and checkDeviceAndSaveData
     * and BThandler read it.
     */
    public IHealthData HD = new IHealthData(0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,
            0,0,0,0,0,0,0);
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    BluetoothChannelFactory btChannelFactory = new BluetoothChannelFactory();
    BluetoothDevice device = null;
    boolean isbtdevice = false;

    final String btDeviceName1 = "OSERIO-FWP-511";
    final String btDeviceName2 = "0202B 00000000";
    final String btDeviceName3 = "0102B 00000000";
    final String btPasswd = "0000"; //密碼

    private boolean bt_on = false;

    /**
     * Polls a ruler after touch: each message carries the ruler's view id, the handler turns its
     * scroll offset into a value, updates the matching texts, and re-sends itself every 100 ms
     * until the offset stops changing.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){

        public void handleMessage(Message msg){

            // Only ruler ids are handled; other message codes fall through untouched.
            if ( (msg.what == R.id.hsv_wgtWeightRuler) ||( msg.what == R.id.hsv_wgtBodyFatRuler) ||
                    ( msg.what == R.id.hsv_wgtWaterRuler)||( msg.what == R.id.hsv_wgtMuscleRuler)||
                    ( msg.what == R.id.hsv_wgtBoneRuler)||( msg.what == R.id.hsv_wgtVfatLevelRuler)||
                    ( msg.what == R.id.hsv_wgtProteinRuler)	)  {

                // Converts the ruler's pixel offset back into a value, e.g. 6520 px at 320 dpi
                // gives 6520*160/(320*50) = 65.2.
                String strTarget = GetScrollNum("" + ((HorizontalScrollView)findViewById(msg.what)).getScrollX());
                if (msg.what == R.id.hsv_wgtWeightRuler) {
                    // DecimalFormat("#.#") drops a trailing ".0", so a difference of 5.0 formats
                    // as "5" and is padded to "5.0"; -0.04 formats as "-0", hence both "0.0" and
                    // "-0.0" mean no change.
                    String strDiffTemp = new DecimalFormat("#.#").format(Float.valueOf(strTarget) - Float.valueOf(WeightBegin[0]));
                    if (strDiffTemp.indexOf('.') == -1) {
                        strDiffTemp = strDiffTemp + ".0";
                    }
                    if (!WeightTarget[0].equals("0")) {
                        if (strTarget.equals("0")) {
                            String strwgtlineAdd = "<font color='#4169E1'>" + getResources().getString(R.string.not_measure) + "</font>";
                        } else if (strDiffTemp.equals("0.0") || strDiffTemp.equals("-0.0")) {
                        } else {
                            if ((Float.valueOf(strTarget) - Float.valueOf(WeightBegin[0])) >= 0) {
                                String strwgtlineAdd = "<font color='#4169E1'>(+" + strDiffTemp + ")</font>";
                            } else {
                                String strwgtlineAdd = "<font color='#4169E1'>(" + strDiffTemp + ")</font>";
                            }
                        }
                    }

                    // Recolours weight and BMI: red with the over-limit message when the BMI
                    // message contains the overweight or obesity text, blue otherwise.
                    if ((!strHeight.equals("") || !strTarget.equals(""))) {
                        double Ftbmi = NewOrEditMemberPlan.getBMI(strHeight, strTarget);
                        String bmimsg = NewOrEditMemberPlan.getBmiMessage(Ftbmi, isMale, mAge, wgt_add.this);
                        if (bmimsg.contains(getResources().getString(R.string.weight_over))
                                || bmimsg.contains(getResources().getString(R.string.obesity))) {
                            tx_Weight.setTextColor(0xffff0000);
                            tx_wgtbmi.setTextColor(0xffff0000);
                            tx_wgtWarningMessage.setTextColor(0xffff0000);
                            tx_wgtWarningMessage.setText(R.string.weight_BMI_over);
                        } else {
                            tx_Weight.setTextColor(0xff0000ff);
                            tx_wgtbmi.setTextColor(0xff0000ff);
                            tx_wgtWarningMessage.setTextColor(0xff0000ff);
                            tx_wgtWarningMessage.setText(R.string.weight_BMI_good);
                        }
                        tx_Weight.setText(strTarget);
                        tx_wgtbmi.setText("BMI: " + String.valueOf(Ftbmi));
                        // Protein and fat mass depend on weight, so they are recomputed from the
                        // current texts whenever the weight ruler moves.
                        tx_wgtProtein.setText(getProteinValue());
                        tx_FatMass.setText(getResources().getString(R.string.fat_mass)+"(FM): "+getFatMassValue()+getResources().getString(R.string.kilogram));
                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(dm);
                        int dpiClassification = dm.densityDpi;
                        // Pixels per unit on the rulers: 50 dp per unit, e.g. 320 dpi gives
                        // 320*50/160 = 100 px.
                        float fValue = (dpiClassification * 50) / 160.0f;
                        ((HorizontalScrollView)findViewById(R.id.hsv_wgtProteinRuler)).smoothScrollTo((int) (Float.valueOf(getProteinValue()) * fValue), 0);
                    }
                } else if (msg.what == R.id.hsv_wgtBodyFatRuler) {
                    String strwgtlineTemp = new DecimalFormat("#.#").format(Float.valueOf(strTarget));
                    String strDiffTemp = new DecimalFormat("#.#").format(Float.valueOf(strTarget) - Float.valueOf(WeightBegin[1]));
                    if (strDiffTemp.indexOf('.') == -1) {
                        strDiffTemp = strDiffTemp + ".0";
                    }

                    if (!WeightTarget[1].equals("0")) {
                        if (strTarget.equals("0")) {
                            String strwgtlineAdd = "<font color='#4169E1'>" + getResources().getString(R.string.not_measure) + "</font>";
                        } else if (strDiffTemp.equals("0.0") || strDiffTemp.equals("-0.0")) {
                        } else {
                            if ((Float.valueOf(strTarget) - Float.valueOf(WeightBegin[1])) >= 0) {
                                String strwgtlineAdd = "<font color='#4169E1'>(+" + strDiffTemp + ")</font>";
                            } else {
                                String strwgtlineAdd = "<font color='#4169E1'>(" + strDiffTemp + ")</font>";
                            }
                        }
                    }

                    // getBodyFatResult applies the sex- and age-dependent limit to the new
                    // body-fat value.
                    if (getBodyFatResult(isMale, mAge, Float.valueOf(strTarget))) {
                        tx_BodyFat.setTextColor(0xffff0000);
                        tx_bodyFatWarningMessage.setTextColor(0xffff0000);
                        tx_bodyFatWarningMessage.setText(getResources().getString(R.string.bodyfat_over));
                    } else {
                        tx_BodyFat.setTextColor(0xff0000ff);
                        tx_bodyFatWarningMessage.setTextColor(0xff0000ff);
                        tx_bodyFatWarningMessage.setText(getResources().getString(R.string.bodyfat_good));
                    }
                    tx_BodyFat.setText(strwgtlineTemp);
                    // Fat mass depends on body fat too, so it is refreshed here as well.
                    tx_FatMass.setText(getResources().getString(R.string.fat_mass)+"(FM): "+getFatMassValue()+getResources().getString(R.string.kilogram));
                } else if (msg.what == R.id.hsv_wgtWaterRuler) {
                    String strwgtlineTemp = new DecimalFormat("#.#").format(Float.valueOf(strTarget));
                    String strDiffTemp = new DecimalFormat("#.#").format(Float.valueOf(strTarget) - Float.valueOf(WeightBegin[1]));
                    if (strDiffTemp.indexOf('.') == -1) {
                        strDiffTemp = strDiffTemp + ".0";
                    }
                    tx_wgtWater.setText(strwgtlineTemp);
                    // Protein depends on water, so its text and ruler follow each water change.
                    tx_wgtProtein.setText(getProteinValue());
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int dpiClassification = dm.densityDpi;
                    float fValue = (dpiClassification * 50) / 160.0f;
                    ((HorizontalScrollView)findViewById(R.id.hsv_wgtProteinRuler)).smoothScrollTo((int) (Float.valueOf(getProteinValue()) * fValue), 0);
                } else if (msg.what == R.id.hsv_wgtMuscleRuler) {
                    String strwgtlineTemp = new DecimalFormat("#.#").format(Float.valueOf(strTarget));
                    String strDiffTemp = new DecimalFormat("#.#").format(Float.valueOf(strTarget) - Float.valueOf(WeightBegin[1]));
                    if (strDiffTemp.indexOf('.') == -1) {
                        strDiffTemp = strDiffTemp + ".0";
                    }
                    tx_wgtMuscle.setText(strwgtlineTemp);
                    // Protein also depends on muscle, so it is refreshed here too.
                    tx_wgtProtein.setText(getProteinValue());
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int dpiClassification = dm.densityDpi;
                    float fValue = (dpiClassification * 50) / 160.0f;
                    ((HorizontalScrollView)findViewById(R.id.hsv_wgtProteinRuler)).smoothScrollTo((int) (Float.valueOf(getProteinValue()) * fValue), 0);
                } else if (msg.what == R.id.hsv_wgtBoneRuler) {
                    String strwgtlineTemp = new DecimalFormat("#.#").format(Float.valueOf(strTarget));
                    String strDiffTemp = new DecimalFormat("#.#").format(Float.valueOf(strTarget) - Float.valueOf(WeightBegin[1]));
                    if (strDiffTemp.indexOf('.') == -1) {
                        strDiffTemp = strDiffTemp + ".0";
                    }
                    tx_wgtBone.setText(strwgtlineTemp);
                } else if (msg.what == R.id.hsv_wgtVfatLevelRuler) {
                    String strwgtlineTemp = new DecimalFormat("#.#").format(Float.valueOf(strTarget));
                    String strDiffTemp = new DecimalFormat("#.#").format(Float.valueOf(strTarget) - Float.valueOf(WeightBegin[1]));
                    if (strDiffTemp.indexOf('0') == -1) {
                        strDiffTemp = strDiffTemp + ".0";
                    }
                    tx_wgtVfatLevel.setText(strwgtlineTemp);
                } else if (msg.what == R.id.hsv_wgtProteinRuler) {
                    String strwgtlineTemp = new DecimalFormat("#.#").format(Float.valueOf(strTarget));
                    String strDiffTemp = new DecimalFormat("#.#").format(Float.valueOf(strTarget) - Float.valueOf(WeightBegin[1]));
                    if (strDiffTemp.indexOf('0') == -1) {
                        strDiffTemp = strDiffTemp + ".0";
                    }
                    tx_wgtProtein.setText(strwgtlineTemp);
                }

                // isScrolling also stores the offset in position; if it moved since the last poll,
                // another poll is scheduled 100 ms later.
                if(isScrolling(((HorizontalScrollView)findViewById(msg.what)).getScrollX())){
                    position=((HorizontalScrollView)findViewById(msg.what)).getScrollX();
                    sendMessageDelayed(obtainMessage(msg.what),100);
                }
            }
        }
    };

    /**
     * Receives the gender service result and sets isMale before recolouring body fat.
     */
    BroadcastReceiver onGetMemberGenderService = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctxt, Intent intent) {
            String result = intent.getExtras().getString("result");
            String data;

            // Result "0" carries the gender in the "isMale" extra; "4", "2" and any other result
            // fall back to female.
            if (result.equals("0")) {
                data = intent.getExtras().getString("isMale").toString();
                isMale = Boolean.parseBoolean(data);

            } else if (result.equals("4")) {
                isMale = false;
            } else if (result.equals("2")) {
                isMale = false;
            } else {
                isMale = false;
            }
            while (BodyFatlineTage != "0") {
                if (getBodyFatResult(isMale, mAge, Float.valueOf(BodyFatlineTage))) {
                    tx_BodyFat.setTextColor(0xffff0000);
                    tx_bodyFatWarningMessage.setTextColor(0xffff0000);
                    tx_bodyFatWarningMessage.setText(R.string.bodyfat_over);
                } else {
                    tx_BodyFat.setTextColor(0xff0000ff);
                    tx_bodyFatWarningMessage.setTextColor(0xff0000ff);
                    tx_bodyFatWarningMessage.setText(R.string.bodyfat_good);
                }
            }

        }
    };

    /**
     * Receives the user-info service result; only result "2" changes state here.
     */
    BroadcastReceiver onGetUserInfoService = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctxt, Intent intent) {
            String result = intent.getStringExtra("result").trim();
            // For "0" and "4" the member data is only logged.
            if (result.equals("0") || result.equals("4")) {
                MemberData mem = intent.getParcelableExtra("data");
                Log.i(TAG, "mem.getBirDay=" + mem.getBirDay() + " mem.getGender=" + mem.getGender());
            } else if (result.equals("2")) {
                final UserInfo userinfo = dbHelper.getLoginUserInfo();
                dbHelper.logoutUser();
                final Intent it = new Intent();
                it.putExtra("name", userinfo.getUserName());
                it.setClass(wgt_add.this, login.class);

                AlertDialog.Builder builder = new AlertDialog.Builder(wgt_add.this);
                View msgView = LayoutInflater.from(wgt_add.this).inflate(R.layout.center_text_dialog, null);
                TextView tvMessage = (TextView) msgView.findViewById(R.id.tvMessage);
                tvMessage.setText(getString(R.string.cert_error));
                builder.setView(msgView);

                builder.setPositiveButton(R.string.submit,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(it);
                                finish();
                            }
                        });

                AlertDialog dialog = builder.create();
                // The dialog cannot be dismissed by touching outside or Back, so the user must go
                // through login.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();

            }
        }
    };

    /**
     * Handles codes from the classic Bluetooth reader in run(): 1 connecting, 2 data received, 3
     * and 4 no connection, 5 no devices, 6 a confirmation for a doubtful reading.
     */
    @SuppressLint("HandlerLeak")
    Handler BThandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    tx_btstatus.setText(R.string.connecting_bt);
                    break;

                // Copies the reading from HD into the rulers and texts, then recolours weight, BMI
                // and body fat as refreshRecordView does.
                case 2:
                    impedance = String.valueOf(HD.getImpedance());
                    BMR = String.valueOf(HD.getBMR());
                    visceralFatLevel = String.valueOf(HD.getVisceralFatLevel());
                    fBMR = HD.getBMR();
                    fvisceralFat = HD.getVisceralFatLevel();
                    // Protein is worked out from the float fields fmuscle, fweight and fwater, not
                    // from HD.
                    fprotein = (fmuscle - fweight * (fwater / 100)) / fweight * 100f;
                    String strWeight = String.valueOf(HD.getKWeight());
                    String strBodyFat = String.valueOf(HD.getBf());
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int dpiClassification = dm.densityDpi;
                    float fValue = (dpiClassification * 50) / 160;
                    ((HorizontalScrollView) findViewById(R.id.hsv_wgtWeightRuler)).smoothScrollTo((int) (HD.getKWeight() * fValue), 0);
                    ((HorizontalScrollView) findViewById(R.id.hsv_wgtBodyFatRuler)).smoothScrollTo((int) (HD.getBf() * fValue), 0);
                    ((HorizontalScrollView) findViewById(R.id.hsv_wgtWaterRuler)).smoothScrollTo((int) (HD.getWater() * fValue), 0);
                    ((HorizontalScrollView) findViewById(R.id.hsv_wgtMuscleRuler)).smoothScrollTo((int) (HD.getMuscle() * fValue), 0);
                    ((HorizontalScrollView) findViewById(R.id.hsv_wgtBoneRuler)).smoothScrollTo((int) (HD.getBone() * fValue), 0);
                    ((HorizontalScrollView) findViewById(R.id.hsv_wgtVfatLevelRuler)).smoothScrollTo((int) (fvisceralFat * fValue), 0);
                    ((HorizontalScrollView) findViewById(R.id.hsv_wgtProteinRuler)).smoothScrollTo((int) (fprotein * fValue), 0);


                    tx_wgtWater.setText(new DecimalFormat("#.#").format(HD.getWater()));
                    tx_wgtMuscle.setText(new DecimalFormat("#.#").format(HD.getMuscle()));
                    tx_wgtBone.setText(new DecimalFormat("#.#").format(HD.getBone()));

                    String lbmr = new DecimalFormat("#").format(HD.getBMR());
                    tx_wgtbmr.setText("BMR: " + lbmr + getResources().getString(R.string.kcal));
                    // Height is reloaded from the database because the BMI below needs it.
                    strHeight = dbHelper.getUserHeight(userinfo.getUserName());
                    tx_wgtVfatLevel.setText(new DecimalFormat("#.#").format(fvisceralFat));
                    tx_wgtProtein.setText(new DecimalFormat("#.#").format(fprotein));
                    Toast.makeText(wgt_add.this, "Weight=" + String.valueOf(HD.getKWeight()) + " BMI=" + String.valueOf(NewOrEditMemberPlan.getBMI(strHeight, strWeight)), 2000).show();

                    if (!strHeight.equals("0") || !strWeight.equals("")) {
                        double Ftbmi = NewOrEditMemberPlan.getBMI(strHeight,strWeight);
                        String bmimsg = NewOrEditMemberPlan.getBmiMessage(Ftbmi, isMale, mAge,wgt_add.this);
                        if(bmimsg.contains(getResources().getString(R.string.weight_over)) || bmimsg.contains(getResources().getString(R.string.obesity))){
                            tx_Weight.setTextColor(0xffff0000);
                            tx_wgtbmi.setTextColor(0xffff0000);
                            tx_wgtWarningMessage.setTextColor(0xffff0000);
                            tx_wgtWarningMessage.setText(R.string.weight_BMI_over);
                        } else {
                            tx_Weight.setTextColor(0xff0000ff);
                            tx_wgtbmi.setTextColor(0xff0000ff);
                            tx_wgtWarningMessage.setTextColor(0xff0000ff);
                            tx_wgtWarningMessage.setText(R.string.weight_BMI_good);
                        }
                        tx_Weight.setText(strWeight);
                        tx_wgtbmi.setText("BMI: " + String.valueOf(Ftbmi));

                        // The header time is set to now because a fresh reading was received.
                        strDate = getdatetime.getDateTime();
                        SetDateText(strDate);

                    }

                    if(getBodyFatResult(isMale, mAge, Float.valueOf(strBodyFat))){
                        tx_BodyFat.setTextColor(0xffff0000);
                        tx_bodyFatWarningMessage.setTextColor(0xffff0000);
                        tx_bodyFatWarningMessage.setText(R.string.bodyfat_over);
                    } else {
                        tx_BodyFat.setTextColor(0xff0000ff);
                        tx_bodyFatWarningMessage.setTextColor(0xff0000ff);
                        tx_bodyFatWarningMessage.setText(R.string.bodyfat_good);
                    }

                    tx_BodyFat.setText(strBodyFat);


                    tx_btstatus.setText("");
                    break;

                // Codes 3 and 4 show the same message with different toast durations.
                case 3:
                    Toast.makeText(wgt_add.this, R.string.please_connect_weight_meter_first, 10000).show();
                    tx_btstatus.setText("");
                    break;
                case 4:
                    Toast.makeText(wgt_add.this, R.string.please_connect_weight_meter_first, 2000).show();
                    tx_btstatus.setText("");
                    break;
                case 5:
                    Toast.makeText(wgt_add.this, R.string.no_bt_devices, 2000).show();
                    tx_btstatus.setText("");
                    break;

                // Lets the user either measure again, which restarts the Bluetooth flow through
                // onCallBT, or open the scale instructions.
                case 6:
                    tx_btstatus.setText("");

                    AlertDialog.Builder builder = new AlertDialog.Builder(wgt_add.this);
                    builder.setTitle(R.string.scale_data_error_confirm_save);
                    builder.setMessage(getResources().getString(R.string.weight) + ":" + new DecimalFormat("#.#").format(HD.getKWeight()) + "\n" +
                            getResources().getString(R.string.bodyfat) + ":" + new DecimalFormat("#.#").format(HD.getBf()) + "\n" +
                            getResources().getString(R.string.water_rate) + ":" + new DecimalFormat("#.#").format(HD.getWater()) + "\n" +
                            getResources().getString(R.string.muscle) + ":" + new DecimalFormat("#.#").format(HD.getMuscle()) + "\n" +
                            getResources().getString(R.string.bone) + ":" + new DecimalFormat("#.#").format(HD.getBone()));
                    builder.setPositiveButton(R.string.measure_again, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onCallBT(null);
                        }
                    });
                    builder.setNegativeButton(R.string.measure_instruction, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(wgt_add.this, ManualScaleActivity.class);
                            startActivity(intent);
                        }
                    });
                    builder.show();

                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Watchdog armed after a scale reading: asks the manager to disconnect once a second and, if
     * no DISCONNECTED status has reset it by the tenth run, saves and closes itself.
     */
    final Runnable rnbWaitDisconnect = new Runnable(){
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    // UI update here
                    Log.d(TAG, "rnbWaitDisconnect intDisconnectCount=" + intDisconnectCount);
                    // Trace: armed 2 s after the reading, runs 1 to 9 retry disconnect every
                    // second, and run 10, about 11 s after the reading, takes the else branch.
                    if (++intDisconnectCount < 10) {
                        if (mBLEManager != null) {
                            mBLEManager.disconnectDevice();
                        }
                        // A new Handler is created for each re-post, so removeCallbacks must go
                        // through the current waitDisconnectHandler field.
                        waitDisconnectHandler = new Handler();
                        waitDisconnectHandler.postDelayed(rnbWaitDisconnect, 1000);
                    } else {
                        // Saves the reading here only if no DISCONNECTED or error callback already
                        // did.
                        if (BLEGetNewData) {
                            BLEGetNewData = false;
                            checkDeviceAndSaveData(connectDevice);
                        }
                        if (mBLEManager != null) {
                            mBLEManager.close();
                        }
                        initialBleStatus();
                    }
                }
            });
        }
    };

    /**
     * Runs after the wait set by showCancelWaitDialog to close the manager and reset the BLE
     * state, which also dismisses the wait dialog.
     */
    final Runnable rnbWaitCancel = new Runnable(){
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    // UI update here
                    if (mBLEManager != null) {
                        mBLEManager.close();
                    }
                    initialBleStatus();
                }
            });
        }
    };

    /**
     * Timeout armed when connecting starts; if the status is still CONNECTING after 10 s, it
     * closes the manager, resets and starts a new scan.
     */
    final Runnable rnbWaitConnected = new Runnable(){
        public void run() {
            if (bleStatus == BluetoothStatus.BLE_STATUS_CONNECTING) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // UI update here
                        if (mBLEManager != null) {
                            mBLEManager.close();
                        }
                        initialBleStatus();
                        // The 500 ms gap leaves time for close() before the scan restarts.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                initialBleScan();
                            }
                        }, 500);
                    }
                });
            }
        }
    };

    /**
     * Rescan step posted four times by initialBleScan at 15, 30, 45 and 60 s; the first three
     * restart the scan after a growing pause, the fourth gives up.
     */
    Runnable rnbReScan = new Runnable() {
        @Override
        public void run() {
            if (blnBtOn) {
                intScanRepeaterCount++;
                // Trace: run 1 stops the scan and restarts it 2000 ms later, run 2 after 4000 ms,
                // run 3 after 6000 ms; run 4 reaches count 4 and takes the else branch.
                if (intScanRepeaterCount < 4) {
                    if(Build.VERSION.SDK_INT < 21) {
                        mBLEManager.scanLeDevice(false);
                    }else{
                        mBLEManager.scanLeDevice21(false);
                    }
                    // The restart happens only if the status is still SCANNING, so a device found
                    // in the meantime is not disturbed.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (bleStatus == BluetoothStatus.BLE_STATUS_SCANNING) {
                                if(Build.VERSION.SDK_INT < 21) {
                                    mBLEManager.scanLeDevice(true);
                                }else{
                                    mBLEManager.scanLeDevice21(true);
                                }
                            }
                        }
                    }, intScanRepeaterCount * 1000 * 2);
                    Log.i(TAG, "rnbReScan " + intScanRepeaterCount);
                } else {
                    // After the fourth run: stop scanning, reset and ask the user to try again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mBLEManager != null) {
                                if(Build.VERSION.SDK_INT < 21) {
                                    mBLEManager.scanLeDevice(false);
                                }else{
                                    mBLEManager.scanLeDevice21(false);
                                }
                            }
                            initialBleStatus();
                            Toast.makeText(wgt_add.this, R.string.ble_please_try_again, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
    };

    /**
     * Callback from BLEManager; status changes are applied on the UI thread, where they also
     * update the dialogs and button.
     */
    private BleManagerCallback.bleManagerCallback bleCallback = new BleManagerCallback.bleManagerCallback() {
        public void onUpdateStatus(final BluetoothDevice device, final BluetoothStatus status, final int errorCode) {
            Log.d(TAG, "onUpdateStatus status=" + status + " errorCode=" + errorCode + " preBleStatus=" + preBleStatus);
            // 使用 runOnUiThread 機制才可更新 UI 控件狀態
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // bleStatus is updated before branching so that cancelBle sees the latest
                    // state.
                    bleStatus=status;
                    if (status==BluetoothStatus.BLE_STATUS_CONNECTING) {
                        waitConnectedHandler = new Handler();
                        // Arms the 10 s connection timeout; a new Handler is stored so the
                        // CONNECTED branch can remove it.
                        waitConnectedHandler.postDelayed(rnbWaitConnected, 10000);
                    } else if (status==BluetoothStatus.BLE_STATUS_CONNECTED) {
                        // Connection succeeded, so the timeout is removed.
                        waitConnectedHandler.removeCallbacks(rnbWaitConnected);
                        // The user cancelled while connecting; close at once instead of waiting
                        // for data.
                        if (waitCancelFlag) {
                            if (mBLEManager != null) {
                                mBLEManager.close();
                            }
                            initialBleStatus();
                            return;
                        } else {
                            // Clears any previous reading so that only data from this connection
                            // is saved.
                            BLEGetNewData = false;
                            if (BTprogressDialog == null) {
                                BTprogressDialog = new ProgressDialog(wgt_add.this);
                            }

                            BTprogressDialog.setTitle(getResources().getString(R.string.smart_weight_meter_data_sending));
                            BTprogressDialog.setMessage(getResources().getString(R.string.processing));
                            BTprogressDialog.setCancelable(false);
                            // Cancel closes the manager and resets state; a reading not yet saved
                            // is dropped because initialBleStatus does not save.
                            BTprogressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.strCancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (mBLEManager != null) {
                                        mBLEManager.close();
                                    }
                                    initialBleStatus();
                                }
                            });
                            BTprogressDialog.show();
                        }
                    } else if (status==BluetoothStatus.BLE_STATUS_DISCONNECTED) {
                        // Disconnect ends the session: close, reset, then save the reading if one
                        // arrived and was not saved yet.
                        if (mBLEManager != null) {
                            mBLEManager.close();
                        }
                        initialBleStatus();
                        if (BLEGetNewData) {
                            BLEGetNewData = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    checkDeviceAndSaveData(device);
                                }
                            });
                        }
                    } else if (status==BluetoothStatus.BLE_ERROR) {
                        // An error while scanning or connecting closes or stops what was running
                        // and starts a new scan 500 ms later.
                        if (preBleStatus == BluetoothStatus.BLE_STATUS_SCANNING || preBleStatus == BluetoothStatus.BLE_STATUS_CONNECTING) {
                            if (mBLEManager != null) {
                                if (preBleStatus == BluetoothStatus.BLE_STATUS_CONNECTING) {
                                    mBLEManager.close();
                                } else {
                                    if(Build.VERSION.SDK_INT < 21) {
                                        mBLEManager.scanLeDevice(false);
                                    }else{
                                        mBLEManager.scanLeDevice21(false);
                                    }
                                }
                            }
                            initialBleStatus();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    initialBleScan();
                                }
                            }, 500);
                        } else if (preBleStatus == BluetoothStatus.BLE_STATUS_CONNECTED) {
                            // An error after connecting still saves a received reading; with no
                            // reading it shows the error code.
                            if (mBLEManager != null) {
                                mBLEManager.close();
                            }
                            initialBleStatus();
                            if (BLEGetNewData) {
                                BLEGetNewData = false;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkDeviceAndSaveData(device);
                                    }
                                });
                            } else {
                                String strMessage = getResources().getString(R.string.ble_please_try_again);
                                Toast.makeText(wgt_add.this, strMessage + " (error:" + errorCode + ")", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    // Stored last, so the error branch of the next call sees the status this call
                    // handled.
                    preBleStatus=status;
                }
            });
        }

        // Only weight-scale data is used; the other measurement callbacks do nothing.
        @Override
        public void onReceiveBloodPressureMeasurementData(BluetoothDevice device, BloodPressureData data) {

        }

        @Override
        public void onReceiveTemperatureMeasurementData(BluetoothDevice arg0, TemperatureData arg1) {


        }

        @Override
        public void onReceiveBloodGlucoseMeasurementData(BluetoothDevice arg0, BloodGlucoseData arg1) {


        }

        @Override
        public void onReceiveLogMessage(final String message) {

        }

        // A found device cancels every pending rnbReScan run, so scanning is not restarted while
        // connecting.
        @Override
        public void onDiscoverDevice(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            Log.d(TAG, "onDiscoverDevice " + device.getName() + " " + device.getAddress() + " " + rssi);
            // Kept for saving with the automatic record.
            MacAddress = device.getAddress();
            scanHandler.removeCallbacks(rnbReScan);
        }

        @Override
        public void onReceiveEcgMeasurementData(BluetoothDevice arg0, int arg1, byte[] arg2) {

        }

        // Builds a fresh HD from the scale data, then schedules the disconnect that leads to
        // saving.
        @Override
        public void onReceiveWeightScaleMeasurementData(final BluetoothDevice device, final WeightScaleData data) {
            StringBuilder logBuilder = new StringBuilder();
            logBuilder.append("onReceiveWeightScaleMeasurementData ")
                    .append("device=").append(device.getName())
                    .append(" Weight=").append(data.getWeight())
                    .append(" PBF=").append(data.getPbf())
                    .append(" BMI=").append(data.getBmi())
                    .append(" Muscle=").append(data.getMuscle())
                    .append(" Bone=").append(data.getBone())
                    .append(" Bodywater=").append(data.getBodywater())
                    .append(" Basalmetabolism=").append(data.getBasalmetabolism())
                    .append(" VisceralFatLevel=").append(data.getVisceralFatLevel())
                    .append(" Impedance=").append(data.getImpedance());
            Log.i(TAG, logBuilder.toString());
            // Kept for the rnbWaitDisconnect fallback, which has no device argument.
            connectDevice = device;
            BLEGetNewData = true;
            // A new object each time, so fields the scale did not send stay 0 instead of holding
            // old values.
            HD = new IHealthData(0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,
                    0,0,0,0,0,0,0);
            HD.setKWeight((float) data.getWeight());
            HD.setBf((float) data.getPbf());

            // Water outside 0 to 100 percent is stored as 0.
            if ((float) data.getBodywater() >= 0 && (float) data.getBodywater() <= 100) {
                HD.setWater((float) data.getBodywater());
            } else {
                HD.setWater(0f);
            }

            // Muscle, bone and BMR are kept only when positive, otherwise 0.
            if ((float) data.getMuscle() > 0) {
                HD.setMuscle((float) data.getMuscle());
            } else {
                HD.setMuscle(0f);
            }
            if ((float) data.getBone() > 0) {
                HD.setBone((float) data.getBone());
            } else {
                HD.setBone(0f);
            }
            if ((float) data.getBasalmetabolism() > 0) {
                // The cast to int drops the fraction of the basal metabolism.
                HD.setBMR((int) data.getBasalmetabolism());
            } else {
                HD.setBMR(0);
            }

            HD.setImpedance((float) data.getImpedance());
            HD.setVisceralFatLevel((float) data.getVisceralFatLevel());
            Log.i(TAG, "Bone=" + HD.getBone() + " Water=" + HD.getWater() + " Weight=" + HD.getKWeight() + " bfp=" + HD.getBf());
            // Asks for a disconnect 1 s after the reading; the DISCONNECTED status then saves it.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mBLEManager != null) {
                        mBLEManager.disconnectDevice();
                    }
                }
            }, 1000);

            runOnUiThread(new Runnable() {
                public void run() {
                    // Any earlier watchdog is removed before a new one is armed 2 s out, so
                    // repeated readings do not stack watchdogs.
                    waitDisconnectHandler.removeCallbacks(rnbWaitDisconnect);
                    waitDisconnectHandler = new Handler();
                    waitDisconnectHandler.postDelayed(rnbWaitDisconnect, 2000);
                }
            });
        }
    };

    /**
     * Builds the screen; the order matters because refreshRecordView's delayed part and the date
     * parsing depend on fields set earlier here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView, as the platform requires for window features.
        boolean customTitleSupported = requestWindowFeature( Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.wgt_add);

        // On the first launch ever, opens the scale instructions once.
        checkScaleInfo();

        // Target and starting records are loaded before refreshRecordView, whose delayed part
        // compares values with them.
        WeightTarget =  dbHelper.getBasicWwightRecord(userinfo.getUserName(), "T");
        btChannelFactory.setOserioUserTargetWeight(WeightTarget[0]);
        WeightBegin =  dbHelper.getBasicWwightRecord(userinfo.getUserName(), "B");

        // Default true means a new entry when the caller passes no flag.
        NewOrEdit = getIntent().getBooleanExtra("NewOrEdit", true);
        strReceiveDate = getIntent().getStringExtra("date");

        View tabview = findViewById(R.id.fragment_tab);
        CommonFunction.setFragmentTab(tabview, 1);

        // The tab bar shows only for new entries.
        if(NewOrEdit){
            tabview.setVisibility(View.VISIBLE);
        } else {
            tabview.setVisibility(View.GONE);
        }

        if (customTitleSupported) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_new);
        }

        RelativeLayout shareLayout = (RelativeLayout) findViewById(R.id.rl_btnshare);
        if (shareLayout != null) shareLayout.setVisibility(RelativeLayout.VISIBLE);

        RelativeLayout setLayout = (RelativeLayout) findViewById(R.id.rl_btnSet);
        if (setLayout != null) setLayout.setVisibility(RelativeLayout.GONE);

        RelativeLayout TitleBar = (RelativeLayout)findViewById(R.id.rlTitleBarNew);
        if(TitleBar != null){
            // In edit mode the list and chart buttons are removed from the title bar, and in
            // landscape the menu button too.
            if(NewOrEdit == false){
                TitleBar.removeView(findViewById(R.id.rl_btnlist));
                TitleBar.removeView(findViewById(R.id.rl_btnchart));
                if(orient == Configuration.ORIENTATION_LANDSCAPE) {
                    TitleBar.removeView(findViewById(R.id.rl_btnMenu));
                }
            }
        }

        // Listens for the upload service result handled by ResponseReceiver.
        IntentFilter filter = new IntentFilter("draveria_WGT_UPLOAD_DATA");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new ResponseReceiver();
        // From API 33 on, a runtime-registered receiver must declare whether it is exported; this
        // one is not.
        if (Build.VERSION.SDK_INT >= 33) {
        	registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
        	registerReceiver(receiver, filter);
        }

        TextView myTitleText = (TextView) findViewById(R.id.textView1);
        if (myTitleText != null) {
            if (NewOrEdit) {
                myTitleText.setText(R.string.wgt_strNewWeightRecord);
            } else {
                myTitleText.setText(R.string.wgt_strEditWeightRecord);
            }
        }
        Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
        if (myTitleBtn != null) {
            myTitleBtn.setText(R.string.strSave);
            myTitleBtn.setVisibility(Button.VISIBLE);
        }
        ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title);
        if (myTitleImgView != null)
            myTitleImgView.setVisibility(ImageView.INVISIBLE);

        RelativeLayout infoRelativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout_info);
        infoRelativeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent intent= new Intent();
                intent.setClass(wgt_add.this, ManualScaleActivity.class);
                startActivity(intent);
            }
        });

        RelativeLayout noteRelativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout_note);
        noteRelativeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent intent= new Intent();
                intent.setClass(wgt_add.this, BodyInfoActivity.class);
                // An empty weight is sent as 0 to avoid parsing an empty string.
                intent.putExtra("Weight",WeightNow[0].isEmpty() ? 0f : Float.valueOf(WeightNow[0]));
                intent.putExtra("Bmr",fBMR);
                intent.putExtra("Fat",fbodyfat);
                intent.putExtra("Fwater",fwater);
                intent.putExtra("Fmuscle",fmuscle);
                intent.putExtra("Fbone",fbone);
                intent.putExtra("FvisceralFat",fvisceralFat);
                intent.putExtra("Fprotein",fprotein);
                startActivity(intent);
            }
        });


        setNotUploadCount();

        TextView view = (TextView) findViewById(R.id.tv_wgtAddHeader);
        // Height falls back to "170" when none is stored.
        strHeight = dbHelper.getUserHeight(userinfo.getUserName());
        if (strHeight == null) {
            strHeight = "170";
        }
        // Age comes from the stored birthday, or 18 when none is stored.
        String bd = dbHelper.getBirthdayInUserTable(userinfo.getUserName());
        if (bd != null && !bd.equals("")) {
            mAge = CommonFunction.birthdayToAge(bd);
        } else {
            mAge = 18;
        }

        // With no date extra this is a new entry based on the latest record; otherwise the record
        // at that date is loaded for editing and its date becomes strOrgDate.
        if (strReceiveDate == null) {
            strServerID = "";
            getLastRecord();
            refreshRecordView();
            strLastUpdate = "";
        } else {
            getModifyRecord(strReceiveDate);
            refreshRecordView();
            strOrgDate = strReceiveDate;
            strLastUpdate = getIntent().getStringExtra("LastUpdate");
        }

        // Receivers are registered before their services start, so no answer is missed.
        IntentFilter ifGetMemberGenderService = new IntentFilter(GetMemberGenderService);
        IntentFilter ifGetUserInfoService = new IntentFilter(GetUserInfoService);
        ifGetMemberGenderService.addCategory(Intent.CATEGORY_DEFAULT);
        ifGetUserInfoService.addCategory(Intent.CATEGORY_DEFAULT);

        if (Build.VERSION.SDK_INT >= 33) {
        	registerReceiver(onGetMemberGenderService, ifGetMemberGenderService, Context.RECEIVER_NOT_EXPORTED);
        	registerReceiver(onGetUserInfoService, ifGetUserInfoService, Context.RECEIVER_NOT_EXPORTED);
        } else {
        	registerReceiver(onGetMemberGenderService, ifGetMemberGenderService);
        	registerReceiver(onGetUserInfoService, ifGetUserInfoService);
        }
        getMemberGenderService();
        getUserInfoService();

        //Date to substring
        mYear = Integer.valueOf(strDate.substring(0, 4));
        // These substrings assume strDate as "yyyy/MM/dd HH:mm": year at 0-3, month 5-6, day 8-9,
        // and below hour 11-12 and minute 14-15.
        mMonth = Integer.valueOf(strDate.substring(5, 7));
        mDay = Integer.valueOf(strDate.substring(8, 10));
        //Time to substring
        mHour = Integer.valueOf(strDate.substring(11, 13));
        mMinute = Integer.valueOf(strDate.substring(14, 16));

        // The text views are looked up after refreshRecordView, which works because its view
        // updates run 100 ms later on the handler.
        tx_Weight = (TextView) findViewById(R.id.tx_wgtWeight);
        tx_BodyFat = (TextView) findViewById(R.id.tx_wgtBodyFat);
        tx_wgtbmi = (TextView) findViewById(R.id.tx_wgtbmi);
        tx_btstatus = (TextView) findViewById(R.id.tx_btstatus);
        tx_wgtWarningMessage= (TextView)findViewById(R.id.tx_wgtWarningMessage);
        tx_bodyFatWarningMessage= (TextView)findViewById(R.id.tx_bodyFatWarningMessage);
        tx_wgtWater = (TextView) findViewById(R.id.tx_wgtWater);
        tx_wgtMuscle = (TextView) findViewById(R.id.tx_wgtMuscle);
        tx_wgtBone = (TextView) findViewById(R.id.tx_wgtBone);
        tx_wgtbmr = (TextView) findViewById(R.id.tx_wgtbmr);
        tx_wgtVfatLevel = (TextView) findViewById(R.id.tx_wgtVfatLevel);
        tx_wgtProtein=(TextView) findViewById(R.id.tx_wgtProtein);
        tx_FatMass=(TextView)findViewById(R.id.tx_fatmass);
        tx_MetabolismPower=(TextView)findViewById(R.id.tx_mp);

        // Ruler touch listener: on move or lift it posts the ruler's id to the polling handler
        // after 100 ms.
        View.OnTouchListener T = new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event){
                int eventaction=event.getAction();
                switch(eventaction){
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_UP:
                        handler.sendMessageDelayed(handler.obtainMessage(v.getId()), 100);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;

                }
                // Returning false leaves scrolling to the HorizontalScrollView itself.
                return false;

            }
        };
        // Consumes all touches, so the protein ruler can only be moved by code.
        View.OnTouchListener TF = new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event){
                return true;

            }
        };

        ((HorizontalScrollView)findViewById(R.id.hsv_wgtWeightRuler)).setOnTouchListener(T);
        ((HorizontalScrollView)findViewById(R.id.hsv_wgtBodyFatRuler)).setOnTouchListener(T);
        ((HorizontalScrollView)findViewById(R.id.hsv_wgtWaterRuler)).setOnTouchListener(T);
        ((HorizontalScrollView)findViewById(R.id.hsv_wgtMuscleRuler)).setOnTouchListener(T);
        ((HorizontalScrollView)findViewById(R.id.hsv_wgtBoneRuler)).setOnTouchListener(T);
        ((HorizontalScrollView)findViewById(R.id.hsv_wgtVfatLevelRuler)).setOnTouchListener(T);
        ((HorizontalScrollView)findViewById(R.id.hsv_wgtProteinRuler)).setOnTouchListener(TF);


        // Only the "yyyy/MM/dd" prefix is parsed; parse ignores the trailing time.
        try{
            DateFormat formatter ;
            formatter = new SimpleDateFormat("yyyy/MM/dd");
            Date date = formatter.parse(new GetDateTimeUtil().getDateTime());
            c = Calendar.getInstance();
            c.setTime(date);
        }catch(Exception e){}

        // A message handed over by the caller is shown once on entry.
        if (getIntent().getStringExtra("upload_msg") != null) {
            alertDialog = getAlertMessageDialog("",getIntent().getStringExtra("upload_msg"));
            alertDialog.show();
        }
        mybtBtn = (ImageButton) findViewById(R.id.bt_wgt);

        // Bluetooth measuring is offered only for new entries.
        if(NewOrEdit){
            mybtBtn.setVisibility(View.VISIBLE);
        }else{
            mybtBtn.setVisibility(View.INVISIBLE);
        }

        // Sets up the BLE manager; scanning starts only when the user taps the Bluetooth button.
        initialBle();
    }

    /**
     * Stops any BLE session and cancels the upload dialog when the screen is no longer visible.
     */
    protected void onStop() {
        Log.i(TAG, "onStop()");
        super.onStop();

        if (mBLEManager != null) {
            Log.i(TAG, "onStop() isInitial=" + mBLEManager.isInitial());
        }

        if (LeSupport && bt_on) {
            bt_on = false;
        }

        if (LeSupport && blnBtOn) {
            cancelBle();
        }

        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        }
    }

    /**
     * Undoes onCreate: the three receivers registered there are removed, any BLE session is
     * cancelled and the manager is released.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        super.onDestroy();
        if (mBLEManager != null) {
            Log.i(TAG, "onDestroy() isInitial=" + mBLEManager.isInitial());
        }
        // These calls must stay paired with the registrations in onCreate; unregistering a
        // receiver that is not registered throws.
        unregisterReceiver(receiver);
        unregisterReceiver(onGetMemberGenderService);
        unregisterReceiver(onGetUserInfoService);

        if (LeSupport) {
            cancelBle();
        }
        if (mBLEManager != null) {
            mBLEManager.uninitial();
        }
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();
        if (mBLEManager != null) {
            Log.i(TAG, "onResume() isInitial=" + mBLEManager.isInitial());
        }
    }

    /**
     * Cancels an active BLE session when the screen loses focus.
     */
    @Override
    public void onPause() {
        Log.i(TAG, "onPause()");
        super.onPause();
        if (mBLEManager != null) {
            Log.i(TAG, "onPause() isInitial=" + mBLEManager.isInitial());
        }
        if (LeSupport && blnBtOn) {
            cancelBle();
        }
    }

    /**
     * Builds a WeightRecord from the float fields and strDate, saves it locally, and uploads all
     * not-yet-uploaded records when online; autoMeasure marks a scale reading.
     */
    public void InsertWeightData(boolean autoMeasure)
    {
        Log.i(TAG, "InsertWeightData");
        String strWeight = String.valueOf(fweight);
        String strBodyFat = String.valueOf(fbodyfat);
        // Waistline and buttock are taken from the loaded record.
        String strWaistLine = String.valueOf(fwaistlint);
        String strButtock = String.valueOf(fbuttock);
        String strWater = String.valueOf(fwater);
        String strMuscle = String.valueOf(fmuscle);
        String strBone = String.valueOf(fbone);

        // "A" is the status for new and automatic records; only a manual edit uses "U".
        String strStatus = "A";
        String strBmr;
        String strVisceralfat;
        String strImpedance;
        String strautoMeasure;

        // Automatic readings keep BMR, visceral fat and impedance from the scale.
        if(autoMeasure){
            strBmr = String.valueOf((int) fBMR);
            strVisceralfat = String.valueOf(fvisceralFat);
            strImpedance = impedance;
            strautoMeasure = "Y";
        } else {
            // A manual new entry has no BMR or impedance, so both are saved as "0".
            if (NewOrEdit) {
                strBmr = "0";
                strVisceralfat = String.valueOf(fvisceralFat);
                strImpedance = "0";
            } else {
                strBmr = String.valueOf((int) fBMR);
                strVisceralfat = String.valueOf(fvisceralFat);
                strImpedance = impedance;
                strStatus = "U";
            }
            strautoMeasure = "N";
            // A manual entry is not tied to a scale address.
            MacAddress = "";
        }

        Log.d(TAG, "strWeight=" + strWeight + " strBodyFat=" + strBodyFat + " strWater=" + strWater + " strMuscle=" + strMuscle + " strBone=" + strBone + " strBmr=" + strBmr + " strVisceralfat=" + strVisceralfat);

        if (commonfun.haveInternet(wgt_add.this, false)) {
            // The stored date gets the current second appended, giving "yyyy/MM/dd HH:mm:ss".
            WeightRecord wgt = new WeightRecord(userinfo.getUserName(),
                    strDate + ":" + getdatetime.getSecond(),
                    strWeight,strBodyFat,strWaistLine,strButtock,strBone,strMuscle,strWater,1,strServerID,strImpedance,strBmr,strVisceralfat,strStatus,strautoMeasure,MacAddress,strLastUpdate);

            // Saved locally first, so the upload list below includes this record and the reading
            // survives a failed upload.
            SaveInLocal(wgt);

            WeightRecord[] wgtList = dbHelper.getNotUploadWeightRecordByUserName(userinfo.getUserName(),null);
            Log.i("xxx", "(NewOrEdit && ok_add), " + NewOrEdit + strDate);
            UploadBysService(wgtList);
        } else {

            // Offline, the record is saved without a server id and Back reports success straight
            // away.
            WeightRecord wgt = new WeightRecord(userinfo.getUserName(),
                    strDate + ":" + getdatetime.getSecond(),
                    strWeight,strBodyFat,strWaistLine,strButtock,strBone,strMuscle,strWater,1,"",strImpedance,strBmr,strVisceralfat,strStatus,strautoMeasure,MacAddress,strLastUpdate);

            SaveInLocal(wgt);

            Back(getResources().getString(R.string.save_success));
        }
        // Cleared so the next record does not reuse this address.
        MacAddress = "";
    }

    public void CheckTime(View v)
    {
        showDateTimeDialogWithWheel();
    }

    /**
     * Shows a blocking progress dialog and starts the upload service with the records; the result
     * comes back as a broadcast to ResponseReceiver.
     */
    private void UploadBysService(WeightRecord[] wgt){
        progressDialog = ProgressDialog.show(wgt_add.this, "", getResources().getString(R.string.processing), true);
        Intent intent = new Intent();
        intent.setClass(this,WeightRecordUploadService.class);
        intent.putExtra("FromActivity", wgt_add.class.toString());
        intent.putExtra("WgtDatas",wgt);
        startService(intent);
    }

    /**
     * Updates the row at strOrgDate when editing, otherwise adds a row, then stores the weight as
     * the user's current weight; any exception is shown as a toast.
     */
    private void SaveInLocal(WeightRecord w)
    {
        try {
            if (strOrgDate != null && strOrgDate.length() != 0) {
                dbHelper.updateWeightRecordByDate(w,strOrgDate);
            } else {
                dbHelper.addWeightRecord(w);
            }
            dbHelper.updateUserWeight(userinfo.getUserName(), w.getWeight());
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Save button: reads the six shown values from their texts and saves them as a manual entry;
     * each text must parse as a float or parseFloat throws.
     */
    public void onClickTitleBarButton(View v)
    {   Log.i("onClickTitleBarButton","onClickTitleBarButton");
        fweight= Float.parseFloat(tx_Weight.getText().toString());
        fbodyfat= Float.parseFloat(tx_BodyFat.getText().toString());
        fwater= Float.parseFloat(tx_wgtWater.getText().toString());
        fmuscle= Float.parseFloat(tx_wgtMuscle.getText().toString());
        fbone= Float.parseFloat(tx_wgtBone.getText().toString());
        fvisceralFat= Float.parseFloat(tx_wgtVfatLevel.getText().toString());

        InsertWeightData(false);

    }

    /**
     * Returns true when the offset differs from the stored position, and stores the new offset
     * either way, e.g. 6520 then 6520 gives false.
     */
    public boolean isScrolling(int cPosition){
        boolean result=true;
        if(cPosition==position){
            result=false;
        }
        position=cPosition;
        return result;
    }

    /**
     * Inverse of the ruler mapping: value = pixels * 160 / (dpi * 50), rounded to one decimal,
     * e.g. 9780 px at 480 dpi gives 65.2.
     */
    private String GetScrollNum(String strTarget){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int dpiClassification = dm.densityDpi;
        Float fTarget = Float.parseFloat(strTarget);
        fTarget = fTarget * 160.0f / (dpiClassification * 50);
        return new DecimalFormat("#.#").format(fTarget);
    }

    /**
     * Receives the upload service result; the progress dialog is closed first in every case.
     */
    public class ResponseReceiver extends BroadcastReceiver {
        public static final String myService1 = "draveria_WGT_UPLOAD_DATA";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (progressDialog != null) {
                if(progressDialog.isShowing()){
                    progressDialog.cancel();
                }
            }
            String result = intent.getExtras().getString("result").trim();

            // "0" means uploaded; Back then reloads or leaves as NewOrEdit requires.
            if(result.equals("0")){
                Back(getResources().getString(R.string.weightRecord_upload));
            } else if (result.equals("2")) {
                // "2" logs the user out and forces a new login, as in onGetUserInfoService.
                final UserInfo userinfo = dbHelper.getLoginUserInfo();
                dbHelper.logoutUser();
                final Intent it = new Intent();
                it.putExtra("name", userinfo.getUserName());
                it.setClass(wgt_add.this, login.class);

                AlertDialog.Builder builder = new AlertDialog.Builder(wgt_add.this);
                View msgView = LayoutInflater.from(wgt_add.this).inflate(R.layout.center_text_dialog, null);
                TextView tvMessage = (TextView)msgView.findViewById(R.id.tvMessage);
                tvMessage.setText(getString(R.string.cert_error));
                builder.setView(msgView);

                builder.setPositiveButton(R.string.submit,
                        new DialogInterface.OnClickListener() {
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
                // Any other result reports failure; the local copy saved before the upload
                // remains.
                Back(getResources().getString(R.string.weightRecord_upload_failed));
            }
        }
    }

    /**
     * Builds a date-time picker dialog seeded with the m-fields; the SetDateTime listener set
     * after show() replaces the first one and is the one that updates strDate.
     */
    public void showdialog(int id) {
        switch (id) {
            case DATETIMESELECTOR_ID:

                final Dialog mDateTimeDialog = new Dialog(this);
                final RelativeLayout mDateTimeDialogView = (RelativeLayout) getLayoutInflater().inflate(R.layout.date_time_dialog, null);
                final DateTimePicker mDateTimePicker = (DateTimePicker) mDateTimeDialogView.findViewById(R.id.DateTimePicker);

                // Seeds the picker with the stored parts; mMonth comes from strDate or from an
                // earlier pick.
                mDateTimePicker.updateDate(mYear, mMonth, mDay);
                mDateTimePicker.updateTime(mHour, mMinute);

                ((Button) mDateTimeDialogView.findViewById(R.id.SetDateTime)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mDateTimePicker.clearFocus();

                        mYear = Integer.valueOf(mDateTimePicker.get(Calendar.YEAR));
                        mMonth = Integer.valueOf(mDateTimePicker.get(Calendar.MONTH));
                        mDay = Integer.valueOf(mDateTimePicker.get(Calendar.DAY_OF_MONTH));

                        mHour = Integer.valueOf(mDateTimePicker.get(Calendar.HOUR_OF_DAY));
                        mMinute = Integer.valueOf(mDateTimePicker.get(Calendar.MINUTE));

                        String time;

                        if (mDateTimePicker.is24HourView()) {
                            time = mDateTimePicker.get(Calendar.HOUR_OF_DAY) + ":" + mDateTimePicker.get(Calendar.MINUTE);
                        } else {
                            time = mDateTimePicker.get(Calendar.HOUR) + ":" +
                                    mDateTimePicker.get(Calendar.MINUTE) + " " + (mDateTimePicker.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");
                        }
                        // Pads single-digit parts, e.g. hour 7 and minute 5 give "7:5", which
                        // becomes "07" and "05".
                        String[] myTimes = time.split(":");
                        String hour;
                        String min;
                        if (myTimes[0].length() == 1) {
                            hour = "0" + myTimes[0];
                        } else {
                            hour = myTimes[0];
                        }
                        if (myTimes[1].length() == 1) {
                            min = "0" + myTimes[1];
                        } else {
                            min = myTimes[1];
                        }
                        // Calendar.MONTH counts from 0, so 1 is added before padding, e.g. 2
                        // becomes "03".
                        String date = mDateTimePicker.get(Calendar.YEAR) + "/" + (mDateTimePicker.get(Calendar.MONTH) + 1) + "/" + mDateTimePicker.get(Calendar.DAY_OF_MONTH);
                        String[] dates = date.split("/");
                        String mon;
                        String d;
                        if (dates[1].length() == 1) {
                            mon = "0" + dates[1];
                        } else {
                            mon = dates[1];
                        }
                        if (dates[2].length() == 1) {
                            d = "0" + dates[2];
                        } else {
                            d = dates[2];
                        }

                        String setDate = dates[0] + "/" + mon + "/" + d + " " + hour + ":" + min;
                        mDateTimeDialog.dismiss();
                    }
                });

                ((Button) mDateTimeDialogView.findViewById(R.id.CancelDialog)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mDateTimeDialog.cancel();
                    }
                });
                // Forces 24-hour mode, so the AM/PM branch above is not taken after this.
                mDateTimePicker.setIs24HourView(true);
                mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mDateTimeDialog.setContentView(mDateTimeDialogView);
                mDateTimeDialog.show();

                ((Button) mDateTimeDialogView.findViewById(R.id.SetDateTime)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mDateTimePicker.clearFocus();

                        mYear = Integer.valueOf(mDateTimePicker.get(Calendar.YEAR));
                        mMonth = Integer.valueOf(mDateTimePicker.get(Calendar.MONTH));
                        mDay = Integer.valueOf(mDateTimePicker.get(Calendar.DAY_OF_MONTH));

                        mHour = Integer.valueOf(mDateTimePicker.get(Calendar.HOUR_OF_DAY));
                        mMinute = Integer.valueOf(mDateTimePicker.get(Calendar.MINUTE));

                        String time;

                        if (mDateTimePicker.is24HourView()) {
                            time = mDateTimePicker.get(Calendar.HOUR_OF_DAY) + ":" + mDateTimePicker.get(Calendar.MINUTE);
                        } else {
                            time = mDateTimePicker.get(Calendar.HOUR) + ":" +
                                    mDateTimePicker.get(Calendar.MINUTE) + " " + (mDateTimePicker.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");
                        }
                        String[] myTimes = time.split(":");
                        String hour;
                        String min;
                        if (myTimes[0].length() == 1) {
                            hour = "0" + myTimes[0];
                        } else {
                            hour = myTimes[0];
                        }
                        if (myTimes[1].length() == 1) {
                            min = "0" + myTimes[1];
                        } else {
                            min = myTimes[1];
                        }
                        String date = mDateTimePicker.get(Calendar.YEAR) + "/" + (mDateTimePicker.get(Calendar.MONTH) + 1) + "/" + mDateTimePicker.get(Calendar.DAY_OF_MONTH);
                        String[] dates = date.split("/");
                        String mon;
                        String d;
                        if (dates[1].length() == 1) {
                            mon = "0" + dates[1];
                        } else {
                            mon = dates[1];
                        }
                        if (dates[2].length() == 1) {
                            d = "0" + dates[2];
                        } else {
                            d = dates[2];
                        }

                        String setDate = dates[0] + "/" + mon + "/" + d + " " + hour + ":" + min;
                        TextView view = (TextView) findViewById(R.id.tv_wgtAddHeader);
                        // The padded "yyyy/MM/dd HH:mm" string becomes the new measurement time
                        // and is shown in the header.
                        strDate = setDate;
                        SetDateText(strDate);
                        mDateTimeDialog.dismiss();
                    }
                });

                ((Button) mDateTimeDialogView.findViewById(R.id.CancelDialog)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mDateTimeDialog.cancel();
                    }
                });
                break;
        }
    }

    /**
     * Shows a wheel picker seeded with the current m-fields; on confirm the picked string becomes
     * strDate and its parts are parsed back into the m-fields.
     */
    protected void showDateTimeDialogWithWheel(){
        final com.landaNix.picker.DateTimePicker dt = new com.landaNix.picker.DateTimePicker(wgt_add.this, 365, 5);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.measure_time);

        // The parts are joined without zero padding, e.g. month 3 is written as "3".
        dt.setDateTime(String.valueOf(mYear) + "/" + String.valueOf(mMonth) + "/" + String.valueOf(mDay) + " " + String.valueOf(mHour) + ":" +String.valueOf(mMinute));
        builder.setView(dt);
        builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String setDate = dt.getDateTime();

                // Parsing uses fixed offsets, so the picker's result must be zero-padded
                // "yyyy/MM/dd HH:mm".
                mYear = Integer.valueOf(setDate.substring(0, 4));
                mMonth = Integer.valueOf(setDate.substring(5, 7));
                mDay = Integer.valueOf(setDate.substring(8, 10));

                mHour = Integer.valueOf(setDate.substring(11, 13));
                // The minute is taken from offset 14 to the end of the string.
                mMinute = Integer.valueOf(setDate.substring(14));

                strDate = setDate;
                SetDateText(strDate);
            }
        });
        builder.setNegativeButton(R.string.strCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            } });
        builder.show();
    }

    /**
     * Edit mode returns to the record list; new mode goes to the main page; both close this
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (NewOrEdit == false) {
            Intent intent= new Intent();
            intent.setClass(this,wgt_refresh_swipe_list.class);
            intent.putExtra("NewOrEdit",false);
            startActivity(intent);
            finish();
        } else {
            Intent intent= new Intent();
            intent.setClass(this,MyMainPage.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * After a save or upload: new mode stays here, reloading the latest record and showing msg in
     * a dialog when non-empty; edit mode goes to the list and shows msg as a toast.
     */
    public void Back(String msg) {
        Log.d(TAG, "Back " + msg);
        if (NewOrEdit == true) {
            setNotUploadCount();
            getLastRecord();
            refreshRecordView();
            if(msg.length() > 0){
                alertDialog = getAlertMessageDialog("", msg);
                alertDialog.show();
            }
        } else {
            Intent intent= new Intent();
            intent.setClass(this,wgt_refresh_swipe_list.class);
            intent.putExtra("NewOrEdit",false);
            startActivity(intent);
            finish();

            Toast.makeText(wgt_add.this, msg, 2000).show();
        }
    }

    /**
     * Shows the measurement time in the header, the label in black and the time in a second
     * colour, through HTML markup.
     */
    protected void SetDateText(String strTarget){
        String strRecDate = "<font color='#000000'>"+ getResources().getString(R.string.measure_time) + ": " +"</font><font color='#385487'>"+strTarget+"</font>";
        TextView view = (TextView) findViewById(R.id.tv_wgtAddHeader);
        view.setText(Html.fromHtml(strRecDate), TextView.BufferType.SPANNABLE);
    }

    /**
     * Sharing first asks for storage permission; onRequestResult calls goShare when it is granted.
     */
    public void goToShare(View v){
        bt_or_share = false;
        // 需要取得的權限
        String[] requestPermissionArray = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
        // 觸發權限要求的對話盒
        startRequest(requestPermissionArray);
    }

    /**
     * Captures the scroll view as a PNG, saves it to external storage or, failing that, internal
     * storage, and shares it with a text and link.
     */
    public void goShare(){
        ScrollView weightSV = (ScrollView)findViewById(R.id.sv_wgtAdd);
        Bitmap bitmap = CommonFunction.getViewBitmap(this, weightSV);
        String filename = "WeightResult.png";
        File shareFile = CommonFunction.saveBmpToExternal(bitmap, filename);
        if(shareFile == null){
            shareFile = CommonFunction.saveBmpToInternal(this, bitmap, filename);
        }
        Uri fileUri;
        if (Build.VERSION.SDK_INT < 23) {
            fileUri = Uri.fromFile(shareFile);
        } else {
            fileUri = FileProvider.getUriForFile(this, "tw.com.draveria.fileprovider", shareFile);
        }
        String strText = this.getString(R.string.from) + this.getString(R.string.app_name) + this.getString(R.string.str_share_weight_from) + "\n\n";
        String strLink = this.getString(R.string.str_share_link);
        CommonFunction.shareCheckResult(this, strText, strLink, fileUri);
    }

    public void goToHistoryList(View v){
        Intent intent = new Intent();
        intent.setClass(this, wgt_refresh_swipe_list.class);
        startActivity(intent);
        finish();
    }

    public void goToChartActivity(View v){
        Intent intent= new Intent();
        intent.setClass(this,wgt_chart.class);
        startActivity(intent);
        finish();
    }

    /**
     * Shows how many of the user's weight records are not uploaded yet.
     */
    public void setNotUploadCount() {
        int count = dbHelper.getNotUploadWeightRecordCountByUserName(userinfo.getUserName());
        tvUnuploadCount = (TextView) findViewById(R.id.tvHeader);
        tvUnuploadCount.setText(getResources().getString(R.string.weightRecord_) + String.valueOf(count) + getResources().getString(R.string.how_many_not_uploaded));
    }

    /**
     * Builds, without showing, a dialog that shows message with an OK button that only closes it;
     * title is not used.
     */
    private AlertDialog getAlertMessageDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View msgView = LayoutInflater.from(this).inflate(R.layout.center_text_dialog, null);
        TextView tvMessage = (TextView) msgView.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        builder.setView(msgView);

        builder.setPositiveButton(R.string.submit,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        return builder.create();
    }

    /**
     * Starts the gender service only when online; the answer arrives at onGetMemberGenderService.
     */
    public void getMemberGenderService() {
        if (commonfun.haveInternet(this, true)) {

            Intent intent = new Intent();
            intent.setClass(this, GetMemberGenderService.class);

            startService(intent);
        }
    }

    /**
     * Starts the user-info service only when online; the answer arrives at onGetUserInfoService.
     */
    public void getUserInfoService() {
        if (commonfun.haveInternet(this, true)) {

            Intent intent = new Intent();
            intent.setClass(this, GetUserInfoService.class);
            startService(intent);
        }
    }

    /**
     * From API 21 on, location permission is requested first and onRequestResult continues; below
     * 21 the Bluetooth toggle runs directly.
     */
    public void onCallBT(View view) {
        if (Build.VERSION.SDK_INT >= 21) {
            bt_or_share = true;
            // 需要取得的權限
            String[] requestPermissionArray = { Manifest.permission.ACCESS_FINE_LOCATION };
            // 觸發權限要求的對話盒
            startRequest(requestPermissionArray);
        } else {
            onClickBtBtn();
        }
    }

    /**
     * Continues the action that asked for permission; only a result of 334 continues, any other
     * shows the permission toast.
     */
    @Override
    protected void onRequestResult(int result) {
        if (result == 334) {
            if(bt_or_share) {
                // For Bluetooth, location services may also be needed; requestForGps answers
                // through onGpsEnableResult.
                if(!needGps()) {
                    onClickBtBtn();
                } else {
                    requestForGps();
                }
            } else {
                goShare();
            }
        } else {
            Toast.makeText(wgt_add.this, getResources().getString(R.string.feature_need_permission), 2000).show();
        }
    }

    /**
     * As in onRequestResult, only 334 goes on to the Bluetooth toggle.
     */
    @Override
    protected void onGpsEnableResult(int result) {
        if(result == 334){
            onClickBtBtn();
        } else {
            Toast.makeText(this, R.string.need_turn_on_gps, 2000).show();
        }
    }

    /**
     * Runnable body for the classic Bluetooth reader: connects, reads the last data into HD and
     * reports through BThandler with code 2, or code 3 when no data came back.
     */
    public void run()  {
        Log.i("xxx", "abcdefg" + device.getName());
        Message m = new Message();

        btChannelFactory.getChannel(btDeviceName1, btPasswd); //Connect the BT device
        btChannelFactory.setBtDevice(device); //Inject the BT Device
        HD = btChannelFactory.getLastData(HD); //Get the BT measuring data
        if (HD != null){
            m.what = 2; //message to Weight Record
            BThandler.sendMessage(m);
        }else{
            m.what = 3; //message to no data
            BThandler.sendMessage(m);
            // With no data HD is reset to zeros so later reads do not meet null.
            HD= new IHealthData(0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,
                    0,0,0,0,0,0,0);
        }

        isbtdevice = false;
    }

    public void onClickWgtBtUserGuide(View v){
        Intent intent = new Intent();
        intent.setClass(this, wgtBtUserGuide.class);
        startActivity(intent);
    }

    /**
     * Loads the newest stored record into WeightNow and sets the measurement time to now, so a new
     * entry starts from the last values.
     */
    private void getLastRecord(){
        Log.d(TAG, "getLastRecord()");
        WeightRecord latestWeightRecord = dbHelper.getWeightRecordNewest(userinfo.getUserName());
        WeightNow = new String[]{latestWeightRecord.getWeight(),
                latestWeightRecord.getBodyFat(),
                latestWeightRecord.getWaistLine(),
                latestWeightRecord.getButtock(),
                latestWeightRecord.getWater(),
                latestWeightRecord.getMuscle(),
                latestWeightRecord.getBone(),
                latestWeightRecord.getBasalMetabolism(),
                latestWeightRecord.getVisceralFatLevel(),
                latestWeightRecord.getImpedance()};

        strDate = getdatetime.getDateTime();

    }

    /**
     * Loads the record at the given date for editing; its server id is kept for the upload.
     */
    private void getModifyRecord(String strReceiveDate){
        Log.d(TAG, "getModifyRecord()");
        WeightRecord w;
        w = dbHelper.getWeightRecordByDate(strReceiveDate,userinfo.getUserName());
        strServerID = w.getServerID();
        // With no stored weight for this date, the date is reset to now and WeightNow is filled
        // with empty values.
        if (w.getWeight() ==null) {
            WeightNow = new String[]{"", "", "", "", "", "", "", "", "", ""};
            GetDateTimeUtil getdatetime = new GetDateTimeUtil();
            strDate = getdatetime.getDateTime();
            SetDateText(strDate);
        } else {
            WeightNow = new String[]{w.getWeight(),
                    w.getBodyFat(),
                    w.getWaistLine(),
                    w.getButtock(),
                    w.getWater(),
                    w.getMuscle(),
                    w.getBone(),
                    w.getBasalMetabolism(),
                    w.getVisceralFatLevel(),
                    w.getImpedance()};

            Log.i("Golden_debug", "From Edit"+ strReceiveDate + ", " + WeightNow[0] + ", " + WeightNow[1] + ", " + WeightNow[2] + "," + WeightNow[3]);

            // drop the seconds part of the received date
            if(strReceiveDate.split(":").length < 3){
                // With fewer than three colon-separated parts the date has no seconds and is used
                // as is.
                strDate = strReceiveDate;
            }else{
                strDate = strReceiveDate.split(":")[0]+":"+strReceiveDate.split(":")[1];
            }
        }
    }

    /**
     * Parses WeightNow into the float fields at once, then after 100 ms moves the rulers and fills
     * the texts, colours and derived values.
     */
    private void refreshRecordView(){
        Log.d(TAG, "refreshRecordView()");
        SetDateText(strDate);
        // Empty strings become 0; indices 7 to 9 are also checked for null.
        if (WeightNow[0].isEmpty()) {
            fweight = 0;
        } else {
            fweight = Float.valueOf(WeightNow[0]);
        }
        if (WeightNow[1].isEmpty()) {
            fbodyfat = 0;
        } else {
            fbodyfat = Float.valueOf(WeightNow[1]);
        }
        if (WeightNow[2].isEmpty()) {
            fwaistlint = 0;
        } else {
            fwaistlint = Float.valueOf(WeightNow[2]);
        }
        if (WeightNow[3].isEmpty()) {
            fbuttock = 0;
        } else {
            fbuttock = Float.valueOf(WeightNow[3]);
        }
        if (WeightNow[4].isEmpty()) {
            fwater = 0;
        } else {
            fwater = Float.valueOf(WeightNow[4]);
        }
        if (WeightNow[5].isEmpty()) {
            fmuscle = 0;
        } else {
            fmuscle = Float.valueOf(WeightNow[5]);
        }
        if (WeightNow[6].isEmpty()) {
            fbone = 0;
        } else {
            fbone = Float.valueOf(WeightNow[6]);
        }
        if ((WeightNow[7] == null) || WeightNow[7].isEmpty()) {
            fBMR = 0;
        } else {
            fBMR = Float.valueOf(WeightNow[7]);
        }
        if ((WeightNow[8] == null) || (WeightNow[8].isEmpty())) {
            fvisceralFat = 0;
        } else {
            fvisceralFat = Float.valueOf(WeightNow[8]);
        }
        if ((WeightNow[9] == null) || (WeightNow[9].isEmpty())) {
            impedance = "0";
        } else {
            impedance = WeightNow[9];
        }
        // The 100 ms delay lets the layout and text views exist before the rulers are scrolled.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int dpiClassification = dm.densityDpi;
                // Same mapping as in the handler: value times densityDpi*50/160 pixels.
                float fValue = (dpiClassification * 50) / 160.0f;
                ((HorizontalScrollView)findViewById(R.id.hsv_wgtWeightRuler)).smoothScrollTo((int) (fweight * fValue), 0);
                ((HorizontalScrollView)findViewById(R.id.hsv_wgtBodyFatRuler)).smoothScrollTo((int) (fbodyfat * fValue), 0);
                ((HorizontalScrollView)findViewById(R.id.hsv_wgtWaterRuler)).smoothScrollTo((int) (fwater * fValue), 0);
                ((HorizontalScrollView)findViewById(R.id.hsv_wgtMuscleRuler)).smoothScrollTo((int) (fmuscle * fValue), 0);
                ((HorizontalScrollView)findViewById(R.id.hsv_wgtBoneRuler)).smoothScrollTo((int) (fbone * fValue), 0);
                tx_wgtWater.setText(new DecimalFormat("#.#").format(fwater));
                tx_wgtMuscle.setText(new DecimalFormat("#.#").format(fmuscle));
                tx_wgtBone.setText(new DecimalFormat("#.#").format(fbone));
                tx_wgtVfatLevel.setText(new DecimalFormat("#.#").format(fvisceralFat));
                // Protein percentage is (muscle - weight*water/100) / weight * 100. For example,
                // 35 kg muscle, 60 kg weight and 50 % water give (35-30)/60*100 = 8.3. A weight of
                // 0 makes this division by zero, and NaN is shown as 0.
                fprotein=(fmuscle-fweight*(fwater/100f))/fweight*100f;
                if (Float.isNaN(fprotein)) fprotein = 0;
                Log.e("protein","muscle = "+fmuscle+"water = "+fwater+"weight = "+fweight);
                ((HorizontalScrollView)findViewById(R.id.hsv_wgtVfatLevelRuler)).smoothScrollTo((int) (fvisceralFat * fValue), 0);
                ((HorizontalScrollView)findViewById(R.id.hsv_wgtProteinRuler)).smoothScrollTo((int) (fprotein * fValue), 0);
                tx_wgtProtein.setText(new DecimalFormat("#.#").format(fprotein));

                String strWeight = new DecimalFormat("#.#").format(fweight);

                // Difference from the starting weight, padded with ".0" as in the handler.
                String strTemp = new DecimalFormat("#.#").format(fweight - Float.valueOf(WeightBegin[0]));
                if (strTemp.indexOf('.') == -1) {
                    strTemp = strTemp + ".0";
                }
                if (fweight == 0) {
                    String strwgtlineAdd = getResources().getString(R.string.not_measure);
                } else {
                    if (strTemp.equals("0.0") || strTemp.equals("-0.0")) {
                    } else {
                        if ((fweight - Float.valueOf(WeightBegin[0])) > 0) {
                            final String strwgtlineAdd = "<font color='#4169E1'>(+" + strTemp + ")</font>";
                        } else {
                            final String strwgtlineAdd = "<font color='#4169E1'>(" + strTemp + ")</font>";
                        }
                    }
                }

                // Height is re-read from the database; with "0" the BMI, fat mass and metabolism
                // texts are left unchanged.
                strHeight = dbHelper.getUserHeight(userinfo.getUserName());

                if ((strHeight.equals("0") || strWeight.equals(""))) {
                } else {
                    // The height in centimetres is also handed to the classic Bluetooth channel.
                    btChannelFactory.setOserioUserHeight(strHeight); //in CM

                    double Ftbmi = NewOrEditMemberPlan.getBMI(strHeight, strWeight);
                    String bmimsg = NewOrEditMemberPlan.getBmiMessage(Ftbmi, isMale, mAge, wgt_add.this);
                    if (bmimsg.contains(getResources().getString(R.string.weight_over)) || bmimsg.contains(getResources().getString(R.string.obesity))) {
                        tx_Weight.setTextColor(0xffff0000);
                        tx_wgtbmi.setTextColor(0xffff0000);
                        tx_wgtWarningMessage.setTextColor(0xffff0000);
                        tx_wgtWarningMessage.setText(R.string.weight_BMI_over);
                    } else {
                        tx_Weight.setTextColor(0xff0000ff);
                        tx_wgtbmi.setTextColor(0xff0000ff);
                        tx_wgtWarningMessage.setTextColor(0xff0000ff);
                        tx_wgtWarningMessage.setText(R.string.weight_BMI_good);

                    }
                    tx_Weight.setText(strWeight);
                    tx_wgtbmi.setText("BMI: " + String.valueOf(Ftbmi));

                    // Fat mass is weight times body fat percent, e.g. 70 kg at 25 % gives 17.5 kg.
                    tx_FatMass.setText(getResources().getString(R.string.fat_mass)+"(FM): "+String.format("%.1f",((fweight*fbodyfat)/100.0))+getResources().getString(R.string.kilogram));
                    // Metabolism power is BMR per kilogram, e.g. 1500 kcal at 60 kg gives 25.0.
                    tx_MetabolismPower.setText(getResources().getString(R.string.metabolism_power)+"(MP): "+String.format("%.1f",(fBMR/fweight)));
                }


                // BMR is shown as a whole number.
                String lbmr = new DecimalFormat("#").format(fBMR);
                tx_wgtbmr.setText("BMR: " + lbmr + getResources().getString(R.string.kcal));

                String strBodyFat =  new DecimalFormat("#.#").format(fbodyfat);
                strTemp = new DecimalFormat("#.#").format(fbodyfat - Float.valueOf(WeightBegin[1]));
                if (strTemp.indexOf('.') == -1) {
                    strTemp = strTemp + ".0";
                }
                if (!WeightTarget[1].equals("0")) {
                    if (fbodyfat == 0) {
                        String strwgtlineAdd = "<font color='#4169E1'>" + getResources().getString(R.string.not_measure) + "</font>";
                    } else if (strTemp.equals("0.0") || strTemp.equals("-0.0")) {
                    } else {
                        if ((fbodyfat - Float.valueOf(WeightBegin[1])) > 0) {
                            String strwgtlineAdd = "<font color='#4169E1'>(+" + strTemp + ")</font>";
                        } else {
                            String strwgtlineAdd = "<font color='#4169E1'>(" + strTemp + ")</font>";
                        }
                    }
                }

                // Body-fat colour follows the same limits as the ruler handler.
                if (getBodyFatResult(isMale, mAge, fbodyfat)) {
                    tx_BodyFat.setTextColor(0xffff0000);
                    tx_bodyFatWarningMessage.setTextColor(0xffff0000);
                    tx_bodyFatWarningMessage.setText(R.string.bodyfat_over);
			    } else {
                    tx_BodyFat.setTextColor(0xff0000ff);
                    tx_bodyFatWarningMessage.setTextColor(0xff0000ff);
                    tx_bodyFatWarningMessage.setText(R.string.bodyfat_good);
			    }

                tx_BodyFat.setText(strBodyFat);

                String strButtock= new DecimalFormat("#.#").format(fbuttock);
                strTemp = new DecimalFormat("#.#").format(fbuttock - Float.valueOf(WeightBegin[3]));
                if (strTemp.indexOf('.') == -1) {
                    strTemp = strTemp + ".0";
                }
                if (!WeightTarget[3].equals("0")) {
                    if (fbuttock == 0) {
                        String strwgtlineAdd = "<font color='#4169E1'>" + getResources().getString(R.string.not_measure) + "</font>";
                    } else if (strTemp.equals("0.0") || strTemp.equals("-0.0")) {
                    } else {
                        if ((fbuttock - Float.valueOf(WeightBegin[3])) > 0) {
                            String strwgtlineAdd = "<font color='#4169E1'>(+" + strTemp + ")</font>";
                        } else {
                            String strwgtlineAdd = "<font color='#4169E1'>(" + strTemp + ")</font>";
                        }
                    }
                }
            }
        }, 100);

    }
    /**
     * Protein percent from the current texts as (muscle - weight*water/100)/weight*100, e.g. 45,
     * 70 and 55 give (45-38.5)/70*100 = 9.3; results are clamped to 0 and 97.4, and a weight of 0
     * or less gives "0".
     */
    private String getProteinValue(){
        float muscle = Float.parseFloat(tx_wgtMuscle.getText().toString());
        float weight = Float.parseFloat(tx_Weight.getText().toString());
        float water = Float.parseFloat(tx_wgtWater.getText().toString());
        String s;
        if(weight<=0){
            s="0";
        }else{
            float protein=(muscle-weight*(water/100))/weight*100;
            if ( protein<= 0) {
                s = "0";
            } else if (protein >= 97.4) {
                s = "97.4";
            } else {
                s = new DecimalFormat("#.#").format(protein);
            }
        }
        return s;
    }
    /**
     * Fat mass in kilograms from the current texts, e.g. 60 kg at 30 % gives "18".
     */
    private String getFatMassValue(){
        float weight = Float.parseFloat(tx_Weight.getText().toString());
        float bodyfat = Float.parseFloat(tx_BodyFat.getText().toString());
        return new DecimalFormat("#.#").format(weight*bodyfat/100.0);
    }
    /**
     * True when body fat exceeds the limit for sex and age: men 22, 23 or 25 and women 35, 36 or
     * 37 for under 40, 40 to 59 and 60 or over; e.g. a woman of 45 at 36.5 is over, a man of 30 at
     * exactly 22.0 is not.
     */
    private boolean getBodyFatResult(boolean isMale, int age, float bodyFat){
        boolean isOver = false;
        if(isMale){
            if(age < 40){
                if(bodyFat > 22.0){
                    isOver = true;
                }
            }else if(age < 60){
                if(bodyFat > 23.0){
                    isOver = true;
                }
            }else{
                if(bodyFat > 25.0){
                    isOver = true;
                }
            }
        }else{
            if(age < 40){
                if(bodyFat > 35.0){
                    isOver = true;
                }
            }else if(age < 60){
                if(bodyFat > 36.0){
                    isOver = true;
                }
            }else{
                if(bodyFat > 37.0){
                    isOver = true;
                }
            }
        }
        return isOver;
    }
    /**
     * Handles the Bluetooth-enable request; a result of -1 (RESULT_OK) starts the scan.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT && resultCode == -1) {
            Log.d("wgt_add", "onActivityResult REQUEST_ENABLE_BT RESULT_OK");
            LeSupport = true;
            // The button is disabled for 500 ms while Bluetooth settles, then the scan starts.
            mybtBtn.setEnabled(false);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mybtBtn.setEnabled(true);
                    initialBleScan();
                }
            }, 500);
        }
    }

    /**
     * Shows the scale instructions the first time only; the flag is stored before the screen
     * opens.
     */
    private void checkScaleInfo() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        Boolean isLearned = sp.getBoolean(PREF_SCALE_LEARNED, false);
        if (!isLearned) {
            sp.edit().putBoolean(PREF_SCALE_LEARNED, true).apply();
            Intent intent = new Intent(this, ManualScaleActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Registers the supported scale types with the manager, giving the first three the user's sex,
     * age and height from the database.
     */
    private void setupBleDevice() {
        Log.d(TAG, "setupBleDevice()");
        String height = dbHelper.getUserHeight(userinfo.getUserName());
        // A stored height of "0" is replaced by 170.
        if (height.equals("0")) {
            height = "170";
        }
        String bd = dbHelper.getBirthdayInUserTable(userinfo.getUserName());
        // A missing birthday is replaced by a fixed default.
        if (bd == null || bd.equals("")) {
            bd = "1980-01-01";
        }
        String gender = dbHelper.getGenderInUserTable(userinfo.getUserName());
        // A stored gender that is non-empty and not "0" gives userIsFemale 0; an empty, missing or
        // "0" gender gives 1.
        if (gender != null && !gender.equals("") && !gender.equals("0")) {
            gender = "0";
        } else {
            gender = "1";
        }
        userIsFemale = Integer.valueOf(gender);
        Log.i(TAG, "userIsFemale=" + userIsFemale);
        if (mBLEManager != null) {
            // The list is cleared first, so repeated taps do not register devices twice.
            mBLEManager.clearAllDevice();

            WS0202B00000000BleDevice ws0202B00000000BleDevice = new WS0202B00000000BleDevice();
            ws0202B00000000BleDevice.setUserInfo(userIsFemale, CommonFunction.birthdayToAge(bd), Double.valueOf(height));
            mBLEManager.addDevice(ws0202B00000000BleDevice.bleDevice);

            WS0202B0001BleDevice ws0202B0001BleDevice = new WS0202B0001BleDevice();
            ws0202B0001BleDevice.setUserInfo(userIsFemale, CommonFunction.birthdayToAge(bd), Double.valueOf(height));
            mBLEManager.addDevice(ws0202B0001BleDevice.bleDevice);

            WSGBP950BleDevice wsGBP950BleDevice = new WSGBP950BleDevice();
            // This model gets the height rounded to a whole number.
            wsGBP950BleDevice.setUserInfo(userIsFemale, CommonFunction.birthdayToAge(bd), Math.round(Double.valueOf(height)));
            mBLEManager.addDevice(wsGBP950BleDevice.bleDevice);

            // The last three types are registered without user data.
            WS0102B00000000BleDevice ws0102B00000000BleDevice = new WS0102B00000000BleDevice();
            mBLEManager.addDevice(ws0102B00000000BleDevice.bleDevice);

            WSGSH1030001BleDevice wsGSH1030001BleDevice = new WSGSH1030001BleDevice();
            mBLEManager.addDevice(wsGSH1030001BleDevice.bleDevice);

            WSGSH1030002BleDevice wsGSH1030002BleDevice = new WSGSH1030002BleDevice();
            mBLEManager.addDevice(wsGSH1030002BleDevice.bleDevice);
        }
    }

    /**
     * Gets the manager singleton and registers the callback; without a manager the Bluetooth
     * button is disabled.
     */
    private void initialBle() {
        Log.d(TAG, "initialBle()");
        mBLEManager = BLEManager.getInstance();
        if (mBLEManager != null) {
            mBLEManager.Initial(getApplicationContext(), bleCallback);
            bleStatus = BluetoothStatus.BLE_STATUS_IDLE;
            preBleStatus = BluetoothStatus.BLE_STATUS_IDLE;
        } else {
            mybtBtn.setEnabled(false);
        }
    }

    /**
     * Starts a scan session when Bluetooth is supported and on: scanning begins after 1 s, the
     * search dialog shows, and four rescan steps are scheduled; if Bluetooth is off, the enable
     * request is started instead.
     */
    private void initialBleScan() {
        Log.d(TAG, "initialBleScan()");
        if (mBLEManager != null) {
            bleStatus = BluetoothStatus.BLE_STATUS_IDLE;
            preBleStatus = BluetoothStatus.BLE_STATUS_IDLE;
            if (mBLEManager.isSupportBluetooth()) {
                if (mBLEManager.isBluetoothAvailable()) {
                    mybtBtn.setEnabled(true);
                    LeSupport = true;
                    // The scan starts only if blnBtOn is still true after 1 s, so a cancel in that
                    // second stops it from starting.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (blnBtOn) {
                                if(Build.VERSION.SDK_INT < 21) {
                                    mBLEManager.scanLeDevice(true);
                                }else{
                                    mBLEManager.scanLeDevice21(true);
                                }
                            }
                        }
                    }, 1000);
                    // Set after posting but before the delayed start runs, so cancelBle sees
                    // SCANNING.
                    bleStatus = BluetoothStatus.BLE_STATUS_SCANNING;
                    blnBtOn = true;
                    mybtBtn.setBackgroundResource(R.drawable.bt_button);
                    // The screen is kept on for the session; initialBleStatus releases it.
                    setScreenOn();

                    // A dialog still showing from an earlier phase is closed before it is reused.
                    if (BTprogressDialog != null && BTprogressDialog.isShowing()) {
                        BTprogressDialog.dismiss();
                    }
                    if (BTprogressDialog == null) {
                        BTprogressDialog = new ProgressDialog(this);
                    }
                    BTprogressDialog.setTitle(getResources().getString(R.string.searching_smart_weight_meter));
                    BTprogressDialog.setMessage(getResources().getString(R.string.processing));
                    BTprogressDialog.setCancelable(false);
                    // Cancel goes through cancelBle, which handles the current BLE state.
                    BTprogressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.strCancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelBle();
                        }
                    });
                    BTprogressDialog.show();

                    // The rescan steps share intScanRepeaterCount, so it is reset before they are
                    // posted.
                    intScanRepeaterCount = 0;
                    scanHandler.postDelayed(rnbReScan, 15000);
                    scanHandler.postDelayed(rnbReScan, 30000);
                    scanHandler.postDelayed(rnbReScan, 45000);
                    scanHandler.postDelayed(rnbReScan, 60000);
                } else {
                    // The result arrives in onActivityResult with REQUEST_ENABLE_BT.
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                }
            } else {
                mybtBtn.setEnabled(false);
            }
        } else {
            mybtBtn.setEnabled(false);
        }
    }

    /**
     * Returns all BLE bookkeeping to idle: counters, the four timers, both statuses, the session
     * and cancel flags, the dialogs, the button image and the screen-on flags.
     */
    private void initialBleStatus() {
        Log.d(TAG, "initialBleStatus()");
        intDisconnectCount = 0;
        waitDisconnectHandler.removeCallbacks(rnbWaitDisconnect);
        scanHandler.removeCallbacks(rnbReScan);
        waitCancelHandler.removeCallbacks(rnbWaitCancel);
        waitConnectedHandler.removeCallbacks(rnbWaitConnected);
        bleStatus = BluetoothStatus.BLE_STATUS_IDLE;
        preBleStatus = BluetoothStatus.BLE_STATUS_IDLE;
        blnBtOn = false;
        // Also clears waitCancelFlag, so callers that need it set it again after this call.
        waitCancelFlag = false;
        if (waitProgressDialog != null && waitProgressDialog.isShowing()) {
            waitProgressDialog.dismiss();
        }
        if (BTprogressDialog != null && BTprogressDialog.isShowing()) {
            BTprogressDialog.dismiss();
        }
        // The pressed image marks the Bluetooth button as idle; initialBleScan sets the other
        // image for an active session.
        mybtBtn.setBackgroundResource(R.drawable.bt_button_pressed);
        releaseScreenOn();
    }

    // keep screen on, show when locked, turn screen on, dismiss keyguard
    private void setScreenOn() {
        // releaseScreenOn clears the same mask, so the two values must stay equal.
        getWindow().addFlags(6815872);
    }

    private void releaseScreenOn() {
        getWindow().clearFlags(6815872);
    }

    /**
     * Shows a blocking wait dialog and schedules rnbWaitCancel after time ms to close the manager
     * and reset.
     */
    private void showCancelWaitDialog(int time) {
        Log.d(TAG, "showCancelWaitDialog");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                waitProgressDialog = new ProgressDialog(wgt_add.this);
                waitProgressDialog.setTitle(getResources().getString(R.string.processing));
                waitProgressDialog.setCancelable(false);
                waitProgressDialog.show();
            }
        });
        // A new Handler is stored so initialBleStatus can remove this callback.
        waitCancelHandler = new Handler();
        waitCancelHandler.postDelayed(rnbWaitCancel, time);
    }

    /**
     * Toggle for the Bluetooth button: an active session is cancelled, otherwise devices are set
     * up and scanning starts.
     */
    public void onClickBtBtn() {
        Log.d(TAG, "onCallBTbp downloading=" + weight_record_downloading + " blnBtOn=" + blnBtOn);
        if (blnBtOn) {
            cancelBle();
        } else {
            // Devices must be registered before the scan, so the manager can match what it finds.
            setupBleDevice();
            initialBleScan();
        }
    }

    /**
     * Stops the BLE session according to its state: scanning and connecting get a wait before
     * closing, connected or finished states close at once.
     */
    private void cancelBle() {
        Log.d(TAG, "cancelBle() bleStatus=" + bleStatus);
        if (bleStatus == BluetoothStatus.BLE_STATUS_SCANNING) {
            if (mBLEManager != null) {
                if(Build.VERSION.SDK_INT < 21) {
                    mBLEManager.scanLeDevice(false);
                }else{
                    mBLEManager.scanLeDevice21(false);
                }
            }
            initialBleStatus();
            // Set after initialBleStatus because that call clears it.
            waitCancelFlag = true;
            showCancelWaitDialog(3000);
        } else if (bleStatus == BluetoothStatus.BLE_STATUS_CONNECTED || bleStatus == BluetoothStatus.BLE_ERROR
                || bleStatus == BluetoothStatus.BLE_STATUS_DISCONNECTED) {
            // These states are closed at once.
            if (mBLEManager != null) {
                mBLEManager.close();
            }
            initialBleStatus();
        } else if (bleStatus == BluetoothStatus.BLE_STATUS_CONNECTING
                || bleStatus == BluetoothStatus.BLE_STATUS_DISCONNECTING) {
            // A connection in progress gets 5 s, during which a late CONNECTED is closed because
            // waitCancelFlag is set.
            initialBleStatus();
            waitCancelFlag = true;
            showCancelWaitDialog(5000);
        } else {
            initialBleStatus();
        }
    }

    /**
     * Saves a BLE reading: keeps impedance only for device names containing "0202B" or "G-950",
     * puts the reading into WeightNow with waistline and buttock as "0", and saves it as an
     * automatic record timestamped now.
     */
    private void checkDeviceAndSaveData(BluetoothDevice device) {
        if (device.getName().contains("0202B") || device.getName().contains("G-950")) {
            impedance = String.format("%.1f", HD.getImpedance());
        } else {
            impedance = "0";
        }
        // Locale.US keeps a dot as the decimal sign in the weight passed to getBMI.
        Toast.makeText(this, "Weight=" + String.valueOf(HD.getKWeight()) + " BMI=" + String.valueOf(NewOrEditMemberPlan.getBMI(strHeight, String.format(java.util.Locale.US, "%3.1f", HD.getKWeight()))), 2000).show();
        WeightNow = new String[]{String.valueOf(HD.getKWeight()),
                String.valueOf(HD.getBf()),
                "0",
                "0",
                String.valueOf(HD.getWater()),
                String.valueOf(HD.getMuscle()),
                String.valueOf(HD.getBone()),
                String.valueOf(HD.getBMR()),
                String.valueOf(HD.getVisceralFatLevel()),
                impedance};
        strDate = getdatetime.getDateTime();
        // refreshRecordView sets the float fields before returning, so InsertWeightData saves this
        // reading even though the view updates come 100 ms later.
        refreshRecordView();
        InsertWeightData(true);
    }

    /**
     * Uses the shared intent field, so extras put by earlier tab taps travel along.
     */
    public void goToTabMe(View view) {
        intent.setClass(this, me_main.class);
        startActivity(intent);
        finish();
    }

    /**
     * This tab does nothing when tapped.
     */
    public void goToTabMeasure(View view) {
    }

    /**
     * The NewOrEdit flag goes into the shared bundle and intent so the sport screen opens in
     * new-entry mode.
     */
    public void goToTabSport(View view) {
        bData.putBoolean("NewOrEdit", true);
        intent.putExtras(bData);
        intent.setClass(this, NewOrEditSportRecord.class);
        startActivity(intent);
        finish();
    }

    /**
     * Same as the sport tab but opens the meal screen.
     */
    public void goToTabMeal(View view) {
        bData.putBoolean("NewOrEdit", true);
        intent.putExtras(bData);
        intent.setClass(this, NewOrEditMealRecord.class);
        startActivity(intent);
        finish();
    }

    /**
     * Goes to the main page and closes this screen.
     */
    public void goToTabMenu(View view) {
        intent.setClass(this, MyMainPage.class);
        startActivity(intent);
        finish();
    }

}
