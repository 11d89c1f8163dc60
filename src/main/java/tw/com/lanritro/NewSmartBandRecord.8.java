package tw.com.lanritro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.zendarel.entity.A5SleepRecord;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.FileProvider;
import com.zendarel.entity.HeartRateRecord;
import com.zendarel.entity.SleepRecord;
import com.zendarel.entity.SportRecord;
import com.zendarel.entity.UserInfo;
import com.zendarel.service.AddHRMSmartWristbandService;
import com.zendarel.service.DeleteHRMSmartWristbandService;
import com.zendarel.utility.MainActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.LsDeviceInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tw.com.draveria.R;

@SuppressLint("NewApi")
public class NewSmartBandRecord extends MainActivity implements ViewPager.OnPageChangeListener {
    private String TAG = "NewSmartBandRecord";
    public static final String AddHRMSmartWristbandService = "draveria_ADD_HRM_SMART_WRISTBAND_SERVICE";
    public static final String DeleteHRMSmartWristbandService = "draveria_DELETE_HRM_SMART_WRISTBAND_SERVICE";
    private AlertDialog alertDialog;
    public UserInfo userinfo;
    private ViewPager mViewPager;
    private int new_point = 0;
    private ProgressDialog progressDialog;
    private LeDeviceListAdapter mLeDeviceListAdapter;
    private LsDeviceInfo device_out;
    private int uploadResult;

    private List<Pedometer_Object> PedometerDataArray;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "get requestCode = " + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {//掃描回傳的QRCODE
                // This assumes the scan result always carries extras with a "MacAddress" string; a
                // missing extra fails here.
                String MacAddress = data.getExtras().getString ("MacAddress");
                String FirmwareVersion = "";
                // A 17-character value is taken as "address,firmware". Splitting it leaves an
                // address shorter than 12 hex characters, which then fails the check below and
                // shows the QR error toast.
                if(MacAddress.length()==17){
                    FirmwareVersion = MacAddress.split(",")[1];
                    MacAddress = MacAddress.split(",")[0];
                }
                // With no firmware part in the scanned value, the band is registered as A882.
                if(FirmwareVersion.equals(""))
                    FirmwareVersion = "A882";

                Log.d(TAG, "MacAddress:" + MacAddress + "length:" + MacAddress.length());
                if(commonfun.haveInternet(this,false)) {
                    // Only a 12-character hex address is sent to the add service; the progress
                    // dialog opened here stays up until something else cancels it.
                    if (MacAddress.length() == 12 && CommonFunction.isHexNumber(MacAddress)) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                        progressDialog = ProgressDialog.show(NewSmartBandRecord.this, "",
                                getResources().getString(R.string.processing), true, false);

                        // The create date is local device time without a zone offset, for example
                        // 2024-01-05T09:30:00.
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

            // After the location settings screen returns, only A883 and A856 bands restart the BLE
            // receive service. The old service is stopped first so two receivers never run at
            // once.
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
            // Same as the location case, but the manager is initialized again before the restart,
            // because Bluetooth has just been switched on.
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
     * This reopens this same activity and finishes the current one, which rebuilds the screen from
     * scratch.
     */
    public void Back(){
        Intent intent = new Intent();
        intent.setClass(this, NewSmartBandRecord.class);
        startActivity(intent);
        this.finish();
    }

    /**
     * The message is shown only for bands whose firmware is known and is neither A883 nor A856.
     * Any dialog already on screen is dismissed first so two never stack.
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
     * Back always goes to MyMainPage rather than to the previous activity in the stack.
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
     * new_point keeps the last selected page, so the views are rebuilt only when the page actually
     * changes. For the sleep page, sleep analysis starts when there are A5 sleep records with flag
     * 1.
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

    public void onClickSport(View V) {
        setSportView(userinfo.getUserName());
        mViewPager.setCurrentItem(0);
	}

    public void onClickSleep(View V) {
        setSleepView(userinfo.getUserName());
        mViewPager.setCurrentItem(1);
    }

    public void onClickHeartRate(View V) {
        setHeartRateView(userinfo.getUserName());
        mViewPager.setCurrentItem(2);
    }

	/**
	 * This captures the whole window into a bitmap, then turns the drawing cache off again. The
	 * external copy is shared by a file Uri. If external saving fails, an internal copy is shared
	 * through the FileProvider authority instead.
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

        // A page index outside 0 to 2 leaves the share text empty.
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
	 * This activity finishes after the chart opens. With a page index outside 0 to 2, the intent
	 * has no target class.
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
     * A883, A856 and A853 encode "address,firmware" in the QR code; other bands encode only the
     * address. The caption always shows a firmware part and falls back to A882 when it is empty.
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
                    // Saving stores the dialog image in DCIM and then asks the service to delete
                    // the band. The delete uses the address of the first adapter entry, not
                    // device_out.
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

    private Bitmap encodeAsBitmap(String contents) throws WriterException {
        int WHITE = 0xFFFFFFFF;
        int BLACK = 0xFF000000;
        int WIDTH = 500;
        BitMatrix result;
        // The side passed to the writer is a request; the matrix it returns sets the real size of
        // the bitmap.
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
        // The stride passed here is WIDTH, not w. The two only agree when the returned matrix is
        // exactly WIDTH pixels wide.
        bitmap.setPixels(pixels, 0, WIDTH, 0, 0, w, h);
        return bitmap;
    }

	public void goToSportSet(View v)
	{
		Intent intent = new Intent();
		intent.putExtra("SOURCE", "NEW_BAND");
		intent.setClass(this, SportSet.class);
		startActivity(intent);
	}

    /**
     * A883 and A856 bands never get a blocking progress dialog here; any open one is only
     * cancelled.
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
     * A page index outside 0 to 2 falls back to the sport view. The upload message shows only once
     * per success: uploadResult is set to -1 as soon as it is used.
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
     * Temporary sleep, heart rate and sport rows are moved into their record tables first. Temp
     * sleep rows are deleted only when parsing succeeds.
     */
    private void uploadData(){
        Log.d(TAG, "uploadData");
        PedometerDataArray = new ArrayList<Pedometer_Object>();
        PedometerDataArray.clear();
        PedometerDataArray = dbHelper.getNotUploadSleepRecordTempByUserName(userinfo.getUserName());
        if(PedometerDataArray.size()>0) {//sleep raw data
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
            // Only one kind of upload starts per call, in this order: raw sleep, sport, then one
            // heart rate record, then one sleep record. The view refreshes only when nothing is
            // left to upload.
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
                        // Only the first pending heart rate record is sent in this call.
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
                            // For A882 and A853 bands, sleep analysis runs after the refresh when
                            // A5 sleep records with flag 1 exist.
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
            // Without internet, nothing is uploaded and the result dialog is not shown.
            setView(false);
        }
    }
}
