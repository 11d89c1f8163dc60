/*
 * Edits one temperature record passed in the launching intent. It fills the memo, the shown time
 * and a four-wheel picker from the record, and it lets the user choose a new time in a dialog. On
 * save it writes the record to the local data source with its update flag set, then starts a
 * service to upload it. A receiver registered in onCreate and removed in onDestroy gets the reply,
 * closes the progress dialog, shows success or failure and finishes the screen. The picker keeps
 * the value as location, tens minus three, units and tenths wheels, and the code converts both
 * ways with that offset.
 */
package com.meldarix.temperature.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.meldarix.temperature.database.TemperatureRecordDataEntity;
import com.meldarix.temperature.database.TemperatureRecordDataSource;
import com.meldarix.temperature.helper.Helper;
import com.meldarix.temperature.service.UpdateTemperatureRecordService;
import com.meldarix.temperature.utility.BaseActivity;
import com.meldarix.temperature.utility.TemperatureStartup;
import com.meldarix.temperature.landaNix.picker.TemperatureDateTimePicker;
import com.meldarix.temperature.landaNix.picker.TemperatureItemPicker;
import com.meldarix.temperature.landaNix.util.OnWheelScrollFinishListener;

import java.text.DecimalFormat;

public class TemperatureModifyActivity extends BaseActivity {
    private static final String TAG = "TemperatureModifyActivity";
    /**
     * The full record time, separated by "/", a space and ":"; the time dialog parses it and
     * rebuilds it zero-padded.
     */
    private String dateString;
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    /**
     * The dialog's result does not set this, so the seconds read when the dialog opens are carried
     * into the rebuilt time.
     */
    private int mSecond;
    private TextView textView_record_time;
    private EditText editText_memo;
    private TemperatureItemPicker tempPick;
    private TemperatureRecordDataSource tempDs;
    private TemperatureRecordDataEntity entity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getApplicationContext();


        mCustomTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView("temperature_sdk_modify_layout");

        // Registered before the record is loaded so the reply to an upload started here can
        // arrive; onDestroy unregisters it.
        IntentFilter ifUpdateTemperatureRecordService = new IntentFilter("UpdateTemperatureRecordService");
        ifUpdateTemperatureRecordService.addCategory(Intent.CATEGORY_DEFAULT);
        // From API 33 a receiver registered at run time must state whether it is exported;
        // RECEIVER_NOT_EXPORTED accepts broadcasts only from this app.
        if (Build.VERSION.SDK_INT >= 33) {
        	registerReceiver(onUpdateTemperatureRecordService, ifUpdateTemperatureRecordService, Context.RECEIVER_NOT_EXPORTED);
        } else {
        	registerReceiver(onUpdateTemperatureRecordService, ifUpdateTemperatureRecordService);
        }

        // If this is missing, initialView finishes the activity at once.
        entity = getIntent().getParcelableExtra(TEMPERATURE_ENTITY);

        tempDs = new TemperatureRecordDataSource(getApplicationContext());
        findView();
        initialView();

    }

    private void findView() {
        textView_record_time = (TextView) findViewByName("textView_record_time");
        editText_memo = (EditText) findViewByName("editText_memo");

        tempPick = (TemperatureItemPicker) findViewByName("picker_temp");
    }

    /**
     * Clamps the picker after a scroll: a value above MAX_VALUE or below MIN_VALUE is replaced by
     * that bound, and the location wheel stays as it is. The bound is formatted as "00.0", and its
     * first, second and fourth characters become the tens, units and tenths wheels, with 3 taken
     * off the tens; e.g. "42.0" would set 1, 2 and 0.
     */
    private OnWheelScrollFinishListener onScrollFinish = new OnWheelScrollFinishListener() {
        @Override
        public void onScrollingFinished(float value) {
            Log.d(TAG, "onScrollingFinished value=" + value);

            int type = tempPick.getONEIdx();
            DecimalFormat formatter = new DecimalFormat("00.0");

            if (value > MAX_VALUE) {
                String maxString = formatter.format(MAX_VALUE);
                int wheelItem1 = Integer.valueOf((String) maxString.subSequence(0, 1));
                int wheelItem2 = Integer.valueOf((String) maxString.subSequence(1, 2));
                int wheelItem3 = Integer.valueOf((String) maxString.subSequence(3, 4));
                tempPick.setItem(type, wheelItem1 - 3, wheelItem2, wheelItem3);

            } else if (value < MIN_VALUE) {
                String minString = formatter.format(MIN_VALUE);
                int wheelItem1 = Integer.valueOf((String) minString.subSequence(0, 1));
                int wheelItem2 = Integer.valueOf((String) minString.subSequence(1, 2));
                int wheelItem3 = Integer.valueOf((String) minString.subSequence(3, 4));
                tempPick.setItem(type, wheelItem1 - 3, wheelItem2, wheelItem3);
            }
        }
    };

    private void initialView() {

        if (entity != null) {

            editText_memo.setText(entity.getMemo());

            textView_record_time.setText(entity.getRecordTime().split(":")[0] + ":" + entity.getRecordTime().split(":")[1]);

            // The digits are split the same way as in the scroll clamp: 36.7 formats to "36.7",
            // which gives tens index 0 (3 minus 3), units 6 and tenths 7, and the location goes to
            // the first wheel.
            int wheelItem0 = entity.getLocation();
            DecimalFormat formatter = new DecimalFormat("00.0");
            String value = formatter.format(entity.getValue());
            int wheelItem1 = Integer.valueOf((String) value.subSequence(0, 1));
            int wheelItem2 = Integer.valueOf((String) value.subSequence(1, 2));
            int wheelItem3 = Integer.valueOf((String) value.subSequence(3, 4));
            tempPick.setItem(wheelItem0, wheelItem1 - 3, wheelItem2, wheelItem3);

            tempPick.addScrollFinishListener(onScrollFinish);

            // Kept in full, with seconds, because the screen shows the time only to the minute.
            dateString = entity.getRecordTime();

        } else {
            finish();
        }

    }

    /**
     * With no connection it toasts and finishes. Otherwise it shows a progress dialog and starts
     * the upload service with the stored account credentials and the record id, and the broadcast
     * receiver later closes the dialog.
     */
    private void callServiceUpdateTemperatureRecord() {

        if (!Helper.network.haveInternet(TemperatureModifyActivity.this, false)) {
            Toast.makeText(TemperatureModifyActivity.this, Helper.R.getStringId(this, "tempsdk_internet_error"), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            progressDialog = ProgressDialog.show(TemperatureModifyActivity.this, "",
                    getResources().getString(getStringId("tempsdk_processing")), true);

            Intent intent = new Intent();
            intent.setClass(TemperatureModifyActivity.this, UpdateTemperatureRecordService.class);
            intent.putExtra(FROM_ACTIVITY, "UpdateTemperatureRecordService");
            intent.putExtra(ID, TemperatureStartup.username);
            intent.putExtra(PASSWORD, TemperatureStartup.password);
            intent.putExtra(RECORD_ID, entity.getId());

            startService(intent);

        }

    }

    @Override
    protected final void backActivity() {

        Log.d(TAG, "backActivity()");
        finish();
    }

    public void onClickLeftBtn(View view) {
        finish();

    }

    /**
     * Copies the main layout, or the whole window when that layout is absent, into a bitmap
     * through the drawing cache, saves it as a PNG and passes its Uri with share text to the share
     * helper. A file saved to external storage gets a file Uri. When that save fails, the image
     * goes to internal storage and is exposed through a FileProvider, since other apps cannot read
     * a file Uri into private storage.
     */
    public void goToShare(View view) {

        View v1 = getWindow().getDecorView().findViewById(Helper.R.getId(TemperatureModifyActivity.this, "relativeLayout_main"));

        if(v1 == null) {
            v1 = getWindow().getDecorView().getRootView();
        }

        v1.setDrawingCacheEnabled(true);
        // The copy is taken while the cache is on; turning the cache off on the next line drops
        // the cached bitmap.
        Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
        v1.setDrawingCacheEnabled(false);

        String filename = "TemperatureResult" + ".png";


        java.io.File shareFile = null;

        Uri fileUri = null;

        shareFile = Helper.bmp.saveBmpToExternal(bitmap, filename);

        if (shareFile == null) { // 無法存到外部儲存空間時
            shareFile = Helper.bmp.saveBmpToInternal(this, bitmap, filename); // 則存取手機之檔案空間

            try {

                // If the provider cannot serve this path, fileUri stays null.
                fileUri = FileProvider.getUriForFile(this,
                        "tw.com.gsh.temperatur.fileprovider", shareFile);

            } catch (IllegalArgumentException e) {
                Log.d("TAG", "The file can't be shared");
                e.printStackTrace();
            }

        } else

        {
            fileUri = Uri.fromFile(shareFile);
        }


        String strText = String.valueOf(getString(getStringId("tempsdk_share_from"))) + getString(getStringId("tempsdk_app_name"))
                + getString(getStringId("tempsdk_add_record_title")) + "\n\n";

        String strLink = getString(getStringId("tempsdk_str_share_link"));

        Helper.network.shareCheckResult(TemperatureModifyActivity.this, strText, strLink, fileUri);

    }

    /**
     * Needs a connection first; without one only a toast is shown and nothing is saved. The local
     * record is updated and flagged before the upload starts, so the local change stays even if
     * the upload fails.
     */
    public void onClickSvae(View view) {

        if (!Helper.network.haveInternet(TemperatureModifyActivity.this, false)) {
            Toast.makeText(TemperatureModifyActivity.this, Helper.R.getStringId(this, "tempsdk_internet_error"), Toast.LENGTH_SHORT).show();
        } else {

            entity.setRecordTime(dateString);
            entity.setMemo(editText_memo.getText().toString());

            int wheelItem0 = tempPick.getONEIdx();
            entity.setLocation(wheelItem0);
            // Rebuilds the value as (tens+3)(units).(tenths); e.g. indices 0, 6 and 7 give "36.7".
            String value = String.valueOf(tempPick.getTWOIdx() + 3) + String.valueOf(tempPick.getTHREEIdx()) + "." + String.valueOf((tempPick.getFOURIdx()));
            entity.setValue(Float.parseFloat(value));
            entity.setUpdate(1);
            tempDs.updateTemperatureRecordById(entity);

            callServiceUpdateTemperatureRecord();
        }

    }

    BroadcastReceiver onUpdateTemperatureRecordService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The dialog is cancelled only if it is still showing.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.cancel();

            Bundle bundle = intent.getExtras();
            String result = bundle.getString("result");

            // "0" means success and any other result means failure; the activity finishes in both
            // cases.
            if (result.equals("0")) {

                Toast.makeText(TemperatureModifyActivity.this, Helper.R.getStringId(TemperatureModifyActivity.this, "tempsdk_upload_success"), Toast.LENGTH_SHORT).show();
            } else {

                Toast.makeText(TemperatureModifyActivity.this, Helper.R.getStringId(TemperatureModifyActivity.this, "tempsdk_upload_fail"), Toast.LENGTH_SHORT).show();
            }

            finish();

        }
    };

    public void onClickTime(View view) {

        showDateTimeDialogWithWheel();

    }

    /**
     * Splits dateString (year/month/day hour:minute:second) into fields and puts year to minute
     * into a date-time picker. On confirm it reads fixed positions of the picker's text, which
     * expects a zero-padded year/month/day hour:minute layout, then rebuilds dateString with the
     * seconds kept from before. Cancel changes nothing.
     */
    protected void showDateTimeDialogWithWheel() {
        Log.d(TAG, "showDateTimeDialogWithWheel() nowString=" + dateString);

        final TemperatureDateTimePicker dt = new TemperatureDateTimePicker(this, 365, 1);

        AlertDialog.Builder builder = new AlertDialog.Builder(TemperatureModifyActivity.this);

        builder.setTitle(Helper.R.getStringId(TemperatureModifyActivity.this, "tempsdk_measure_time"));

        mYear = Integer.valueOf(dateString.split("/")[0]);
        mMonth = Integer.valueOf(dateString.split("/")[1]);
        mDay = Integer.valueOf(dateString.split("/")[2].split(" ")[0]);
        mHour = Integer.valueOf(dateString.split(":")[0].split(" ")[1]);
        mMinute = Integer.valueOf(dateString.split(":")[1]);
        mSecond = Integer.valueOf(dateString.split(":")[2]);

        // Fields are passed without zero padding; e.g. minute 5 goes in as ":5".
        dt.setDateTime(mYear + "/" + mMonth + "/" + mDay + " " + mHour + ":" + mMinute);

        builder.setView(dt);

        builder.setPositiveButton(Helper.R.getStringId(this, "tempsdk_submit"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                String setDate = dt.getDateTime();
                mYear = Integer.valueOf(setDate.substring(0, 4));
                mMonth = Integer.valueOf(setDate.substring(5, 7));
                mDay = Integer.valueOf(setDate.substring(8, 10));
                mHour = Integer.valueOf(setDate.substring(11, 13));
                mMinute = Integer.valueOf(setDate.substring(14, 16));

                // Padding rebuilds the fixed-width layout; e.g. hour 8, minute 5 and second 30 end
                // in "08:05:30".
                dateString = String.format("%04d", mYear) + "/"
                        + String.format("%02d", mMonth) + "/"
                        + String.format("%02d", mDay) + " "
                        + String.format("%02d", mHour) + ":"
                        + String.format("%02d", mMinute) + ":"
                        + String.format("%02d", mSecond);

                textView_record_time.setText(dateString.split(":")[0]
                        + ":"
                        + dateString.split(":")[1]);

                Log.d(TAG, "set dateString=" + dateString);


            }
        });


        builder.setNegativeButton(Helper.R.getStringId(this, "tempsdk_cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });


        builder.show();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.i(TAG, "onDestroy");

        // Pairs with the registration in onCreate.
        unregisterReceiver(onUpdateTemperatureRecordService);
    }
}
