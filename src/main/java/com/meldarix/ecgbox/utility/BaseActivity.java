/*
 * Base activity holding shared intent keys and training settings plus helpers for dialogs, custom
 * title bars, name-based resource lookup and current-time strings. The lookup and title helpers
 * resolve layouts, ids, strings and colors through RHelper using mContext, which this class never
 * assigns, so a subclass must set it before calling them. API reply codes go through
 * onApiResponse, which picks a dialog id, and showDialog then has onCreateDialog build that
 * dialog. The back key goes to backActivity, while the title helpers either just finish or start a
 * given activity and then finish.
 */
package com.meldarix.ecgbox.utility;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldarix.ecgbox.ECGBox;
import com.meldarix.ecgbox.ECG_RES;
import com.meldarix.ecgbox.database.ECGHRRecordDataSource;
import com.meldarix.ecgbox.helper.RHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class BaseActivity extends FragmentActivity {

    /**
     * Static, so one instance is shared by every activity of this class and its subclasses.
     */
    public static ECGBox mECG = null;

    public static final String RECORD_ID = "recordId";

    public final static String FROM_ACTIVITY = "fromActivity";

    public static final String BATTERY_VALUE = "battery_value";

    public static final String ON_BLE_STATUS_CHANGE = "onBleStatusChange";
    public static final String ON_DISCONNECT = "onDisconnect";

    public static final String MACADDRESS = "mac_address";

    public static final int HEART_RHYTHM = 0;
    public static final int BREATHING_TRAINING = 1;

    public static final String TRAINING_LEVEL = "training_level";
    public static final int PRIMARY_LEVEL = 0;
    public static final int INTERMEDIATE_LEVEL = 1;
    /**
     * The inhale, aspirate, hold, cycle and second constants below come in one set per level, told
     * apart only by prefix; every level uses 20 cycles.
     */
    public static final int ADVANCED_LEVEL = 2;
    // advance.
    public static final int advanced_inhale = 4;
    public static final int advanced_aspirate = 6;
    public static final int advanced_hold = 2;
    public static final int advanced_cycle = 20;
    public static final int advanced_second = 240;
    // intermediate.
    public static final int intermediate_inhale = 3;
    public static final int intermediate_aspirate = 5;
    public static final int intermediate_hold = 2;
    public static final int intermediate_cycle = 20;
    public static final int intermediate_second = 200;
    // primary.
    public static final int primary_inhale = 2;
    public static final int primary_aspirate = 4;
    public static final int primary_hold = 1;
    public static final int primary_cycle = 20;
    public static final int primary_second = 150;

    // no signal time.
    public static final int no_signal_time = 2;

    public static final String GO_TO_HR_TREND = "goToHrTrend";

    /**
     * training no signal stop time.
     */
    public static final int training_no_signal_stop_time = 10;

    public static final int training_signal_wait_time = 10;

    protected ProgressDialog progressDialog;
    private static final String TAG = "BaseActivity";

    protected Context mContext;

    /**
     * Builds a new ECGHRRecordDataSource on each call, so each caller gets its own instance.
     */
    protected ECGHRRecordDataSource dbHelper() {
        return new ECGHRRecordDataSource(mContext);
    }

    protected boolean mCustomTitleSupported;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // The system back key is routed to backActivity().
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for the back key stops the default handling, so overriding backActivity
        // is how a subclass changes what back does.
        boolean ret = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backActivity();
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    public final static int ID_RESP_0_DIALOG = 0;
    public final static int ID_RESP_1_DIALOG = 1;
    public final static int ID_RESP_2_DIALOG = 2;

    /**
     * Builds the dialogs asked for through showDialog: id 2 gives the username/password message,
     * id 1 and any unknown id the network error, and id 0 no dialog at all.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
            case ID_RESP_2_DIALOG: {
                String strAlert = getResources().getString(getStringId("ecg_api_resp_username_passwrod_error"));
                builder.setMessage(strAlert);
                break;
            }

            case ID_RESP_0_DIALOG:
                return null;

            case ID_RESP_1_DIALOG:
            default: {
                String strAlert = getResources().getString(getStringId("ecg_api_resp_network_error"));
                builder.setMessage(strAlert);
                break;
            }
        }
        // The empty listener still closes the dialog, as a positive button does by default.
        builder.setPositiveButton(getResources().getString(getStringId("ecg_confirm")),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        // Lets the back key dismiss the dialog as well.
        builder.setCancelable(true);
        return builder.create();
    }

    /**
     * Maps a reply code to a dialog: "2" shows the username/password error, "0" shows nothing, and
     * any other string, such as "1", shows the network error; result must not be null.
     */
    protected void onApiResponse(String result) {

        if (result.equals("2")) {
            showDialog(ID_RESP_2_DIALOG);
        } else if (!result.equals("0") && !result.equals("2")) {
            showDialog(ID_RESP_1_DIALOG);
        }

    }

    /**
     * onKeyDown routes the back key here, so overriding this method changes what back does.
     */
    protected void backActivity() {
        finish();
    }

    /**
     * Resolves the layout by its resource name through RHelper instead of a compiled R id.
     */
    protected void setContentView(String layout_name) {
        setContentView(RHelper.getIdByName(mContext,
                "layout", layout_name));
    }

    protected void initCustomTitle(boolean customTitleSupported) {
        // Passing "" makes the two-argument overload fall back to the normal action bar layout.
        initCustomTitle(customTitleSupported, "");
    }


    protected void initCustomTitle(boolean customTitleSupported, String actionbar_name) {
        if (customTitleSupported) {
            // An empty name, as passed by the one-argument overload, selects the layout named by
            // ECG_RES.ACTION_BAR.NORMAL.
            if (actionbar_name == "") {
                actionbar_name = ECG_RES.ACTION_BAR.NORMAL;
            }

            // setFeatureInt for FEATURE_CUSTOM_TITLE only takes effect if the activity requested
            // that window feature before setContentView.
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                    RHelper.getIdByName(mContext, "layout", actionbar_name));
        }
    }

    /**
     * Wires the standard title bar: the left button starts the activity named by backClassName and
     * then finishes this one, the title shows resourceID and the right button's text is cleared.
     */
    protected void setupNormalTitle(final Context packageContext, final String backClassName, int resourceID) {
        try {
            ImageView action_left = (ImageView) findViewById(RHelper.getIdByName(mContext,
                    "id", "action_btn_left"));
            TextView action_title = (TextView) findViewById(RHelper.getIdByName(mContext,
                    "id", "action_title"));
            TextView action_right = (TextView) findViewById(RHelper.getIdByName(mContext,
                    "id", "action_btn_right"));

            // If the layout has no left button this call throws, the catch below logs it and the
            // title lines after it never run.
            action_left.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The target is named by class name inside packageContext's package.
                    intent.setClassName(packageContext, backClassName);
                    startActivity(intent);

                    // Finishing after the start removes this activity from the back stack, so back
                    // from the new one does not return here.
                    finish();
                }
            });

            if (action_title != null)
                action_title.setText(resourceID);
            if (action_right != null)
                action_right.setText("");
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * Same as the name-based version, but the target is a Class and the right button is left
     * untouched.
     */
    protected void setupNormalTitle(final Context packageContext, final Class<?> backClass, int resourceID) {
        try {
            ImageView action_left = (ImageView) findViewById(RHelper.getIdByName(mContext,
                    "id", "action_btn_left"));
            TextView action_title = (TextView) findViewById(RHelper.getIdByName(mContext,
                    "id", "action_title"));

            action_left.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(packageContext, backClass);
                    startActivity(intent);

                    finish();
                }
            });

            if (action_title != null)
                action_title.setText(resourceID);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, ex.toString());
        }
    }

    protected void setupNormalTitle(final Context packageContext, int resourceID) {
        try {
            ImageView action_left = (ImageView) findViewById(RHelper.getIdByName(mContext,
                    "id", "action_btn_left"));
            TextView action_title = (TextView) findViewById(RHelper.getIdByName(mContext,
                    "id", "action_title"));
            TextView action_right = (TextView) findViewById(RHelper.getIdByName(mContext,
                    "id", "action_btn_right"));

            // Only finishes, so the user returns to whatever activity lies below on the back
            // stack.
            action_left.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });

            if (action_title != null)
                action_title.setText(resourceID);
            if (action_right != null)
                action_right.setText("");
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * Sets only the title and clears the right button's text; no click handler is attached.
     */
    protected void setupNormalTitleNoAction(final Context packageContext, final Class<?> backClass, int resourceID) {
        try {
            TextView action_title = (TextView) findViewById(RHelper.getIdByName(mContext,
                    "id", "action_title"));
            TextView action_right = (TextView) findViewById(RHelper.getIdByName(mContext,
                    "id", "action_btn_right"));

            if (action_title != null)
                action_title.setText(resourceID);
            if (action_right != null)
                action_right.setText("");
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * Like the Class-based title, but the right button gets the caller's listener instead of
     * having its text cleared.
     */
    protected void setupMoreTitle(final Context packageContext, final Class<?> backClass, int resourceID,
                                  View.OnClickListener onClickListener) {
        try {
            ImageView action_left = (ImageView) findViewById(RHelper.getIdByName(mContext,
                    "id", "action_btn_left"));
            TextView action_title = (TextView) findViewById(RHelper.getIdByName(mContext,
                    "id", "action_title"));
            // The right button is cast to ImageView here, unlike the TextView of the plain titles;
            // a TextView there throws ClassCastException, which the catch below logs.
            ImageView action_right = (ImageView) findViewById(RHelper.getIdByName(mContext,
                    "id", "action_btn_right"));

            action_left.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(packageContext, backClass);
                    startActivity(intent);

                    finish();
                }
            });

            if (action_title != null)
                action_title.setText(resourceID);

            action_right.setOnClickListener(onClickListener);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * Left button only finishes; the right button gets the caller's listener.
     */
    protected void setupMoreTitle(final Context packageContext, int resourceID, View.OnClickListener onClickListener) {
        try {
            ImageView action_left = (ImageView) findViewById(RHelper.getIdByName(mContext,
                    "id", "action_btn_left"));
            TextView action_title = (TextView) findViewById(RHelper.getIdByName(mContext,
                    "id", "action_title"));
            ImageView action_right = (ImageView) findViewById(RHelper.getIdByName(mContext,
                    "id", "action_btn_right"));

            action_left.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });

            if (action_title != null)
                action_title.setText(resourceID);

            action_right.setOnClickListener(onClickListener);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * Formats the current date in the default time zone as yyyy/MM/dd, the form isToday compares
     * against.
     */
    protected static String getNowWithoutHHmm() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        Date date = new Date();
        return dateFormat.format(date);
    }

    protected String getNow() {
        return getNow("yyyy.MM.dd HH:mm");
    }

    /**
     * A new SimpleDateFormat is made per call; an invalid pattern makes its constructor throw
     * IllegalArgumentException.
     */
    protected String getNow(String format) {
        DateFormat dateFormat = new SimpleDateFormat(format);
        Date date = new Date();

        return dateFormat.format(date);
    }

    protected int getDrawableId(String name) {
        return RHelper.getDrawableId(mContext, name);
    }

    protected int getStringId(String name) {
        return RHelper.getStringId(mContext, name);
    }

    /**
     * From API 23 the color is read through ContextCompat, on older releases through
     * Resources.getColor.
     */
    protected int getColorByName(String name) {

        int version = Build.VERSION.SDK_INT;
        if (version >= 23) {
            return ContextCompat.getColor(mContext, RHelper.getColorId(mContext, name));
        } else {
            return mContext.getResources().getColor(RHelper.getColorId(mContext, name));
        }
    }

    protected int getId(String name) {
        return RHelper.getId(mContext, name);
    }

    protected View findViewByName(String name) {
        return findViewById(getId(name));
    }

    /**
     * Integer division truncates toward zero, so 125 seconds gives 2 here and 5 from getSeconds,
     * while -65 gives -1 and -5.
     */
    protected int getMinutes(int second) {
        int minutes = (int) (second / 60);
        return minutes;
    }

    protected int getSeconds(int second) {
        int seconds = second % 60;
        return seconds;
    }


    /**
     * True only when the string equals today's date in exactly the yyyy/MM/dd form; a string with
     * a time part or other separators never matches.
     */
    protected boolean isToday(String strRecordTime) {

        String strToday = getNowWithoutHHmm();

        if (strToday.equals(strRecordTime))
            return true;
        else
            return false;
    }

    /**
     * Current local time with seconds, as yyyy.MM.dd HH:mm:ss in the device's default time zone.
     */
    protected String getNowSystemTimeZone() {

        final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        FORMAT.setTimeZone(tz);
        return FORMAT.format(new Date());
    }
}
