/*
 * Shows the logged-in user's weight records from the local database in a list, and syncs them with
 * a server through three services that report back by broadcast. On creation it builds the list,
 * registers the three receivers, and if online either asks to upload unsent records or, when the
 * stored server version is empty, starts a download. A successful download refreshes the list and
 * then requests the measure version, whose receiver stores it and closes the progress dialog. A
 * result of "2" from the upload or version service logs the user out. Tapping a row or pressing
 * back opens wgt_add and finishes this activity.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.entity.UserInfo;
import com.zendarel.entity.WeightRecord;
import com.zendarel.service.DownLoadWeightRecordService;
import com.zendarel.service.GetMeasureVersionService;
import com.zendarel.service.WeightRecordUploadService;
import com.zendarel.utility.ActivityNoMenu;
import com.zendarel.utility.WgtListAdapter;

import java.util.ArrayList;

import tw.com.draveria.R;

public class wgt_list extends ActivityNoMenu {

	public AlertDialog alertDialog;
	public ProgressDialog progressDialog;
	protected static final WeightRecord[][] WeightRecord = null;
	/**
	 * Array last loaded by setListView; stays null when the query returned null or threw.
	 */
	WeightRecord [] wrs = null;
	/**
	 * Action strings matched by the IntentFilters built in onCreate, each paired with the default
	 * category.
	 */
	public static final String UpLoadWeightRecordService = "draveria_UPLOAD_WEIGHT_RECORD_SERVICE";
	public static final String DownLoadWeightRecordService = "draveria_DOWN_LOAD_WEIGHT_RECORD_SERVICE";
	public static final String GetMeasureVersionService = "draveria_GET_MEASURE_VERSION_SERVICE";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflate our UI from its XML layout description.
		boolean useTitleBar = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.wgt_allview_pull_to_refresh);

		iniTitlebar(useTitleBar);
		setListView();

		IntentFilter ifGetMeasureVersionService = new IntentFilter(GetMeasureVersionService);
		ifGetMeasureVersionService.addCategory(Intent.CATEGORY_DEFAULT);
		// From API 33 the three-argument overload with RECEIVER_NOT_EXPORTED keeps the receiver
		// from being reachable by other apps; older levels use the two-argument form.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(onGetMeasureVersionService, ifGetMeasureVersionService, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(onGetMeasureVersionService, ifGetMeasureVersionService);
		}

		// Built before recordUpdateOrDownload, which may show it straight away.
		alertDialog = getAlertDialog("", getResources().getString(R.string.upload_confirm));
		// The download and upload receivers are registered below, after this call may already have
		// started one of those services.
		recordUpdateOrDownload();

		IntentFilter ifDownLoadWeightRecordService = new IntentFilter(DownLoadWeightRecordService);
		ifDownLoadWeightRecordService.addCategory(Intent.CATEGORY_DEFAULT);
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(onDownLoadWeightRecordService, ifDownLoadWeightRecordService, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(onDownLoadWeightRecordService, ifDownLoadWeightRecordService);
		}

		IntentFilter ifUpLoadWeightRecordService = new IntentFilter(UpLoadWeightRecordService);
		ifUpLoadWeightRecordService.addCategory(Intent.CATEGORY_DEFAULT);
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(onUpLoadWeightRecordService, ifUpLoadWeightRecordService, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(onUpLoadWeightRecordService, ifUpLoadWeightRecordService);
		}
	}

	/**
	 * Does nothing when offline. With unsent records it shows the upload confirmation; with none
	 * it downloads only if the stored server version is the empty string. Example: 3 unsent
	 * records gives the dialog; 0 unsent and a version already stored gives nothing.
	 */
	protected void recordUpdateOrDownload() {
		int count = dbHelper.getNotUploadWeightRecordCountByUserName(userinfo.getUserName());
		if(commonfun.haveInternet(this,false)) { 
			if(count != 0) {
				alertDialog.show();
			}
			else {
				if(dbHelper.getMeasureLastServerVersion().equals("")) {
					downloadWeightRecordService();
				}
			}
		}
	}

	private void iniTitlebar(boolean useTitleBar) {
		if (useTitleBar) {
			// default is portrait
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		}

		// Each title view is null-checked because the custom title layout is only set when
		// useTitleBar was true.
		TextView myTitleText = (TextView) this.findViewById(R.id.textView1);
		if (myTitleText != null) {
			myTitleText.setText(R.string.str30DaysWeightRecord);
		}

		Button myTitleBtn = (Button) this.findViewById(R.id.btnTitle);
		if (myTitleBtn != null) {
			myTitleBtn.setText(R.string.strSave);
			myTitleBtn.setVisibility(View.INVISIBLE);
		}

		ImageView myTitleImgView = (ImageView) this.findViewById(R.id.imgView_title);
		if (myTitleImgView != null)
			myTitleImgView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Rebuilt after each successful upload or download, replacing the adapter and click listener
	 * every time.
	 */
	public void setListView(){ 

		ListView listView = (ListView) findViewById(R.id.llallGroupItems);
		listView.setDividerHeight(0);
		wrs = getDataList();

		if (wrs!=null) {

			WgtListAdapter wgtListAdapter = new WgtListAdapter(this, userinfo.getUserName(), wrs);
			listView.setAdapter(wgtListAdapter);
			//註冊ListView的OnItemClickListener 
			listView.setOnItemClickListener( 
					new AdapterView.OnItemClickListener(){ 
						@Override 
						public void onItemClick(AdapterView<?> parent, View view, int position, long id){

							// The cast relies on the WgtListAdapter set above returning
							// WeightRecord items.
							WeightRecord weightRecord = (WeightRecord) listView.getItemAtPosition(position);

							Intent intent = new Intent();
							// Passes false plus the record's date and last-update value to
							// wgt_add; finish() removes this list from the back stack.
							intent.putExtra("NewOrEdit", false);
							intent.putExtra("date", weightRecord.getDate());
							intent.putExtra("LastUpdate", weightRecord.getLastUpdate());
							intent.setClass(wgt_list.this, wgt_add.class);
							startActivity(intent);
							finish();

						} 
					} 
					); 
		}
		else {
			// Fallback when loading failed: a single blank row, with the highlight cleared and
			// clicks disabled so the row does nothing.
			ArrayList<String> content = new ArrayList<String>();
			content.add("");
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, content);
			listView.setAdapter(adapter);
			listView.setSelector(android.R.color.transparent); //清除點擊亮片
			listView.setOnItemClickListener(null); // 取消注冊點擊事件
		}
	}
	/**
	 * Any exception is shown in a dialog with its text and null is returned, which sends
	 * setListView to the blank-row branch.
	 */
	private WeightRecord[] getDataList() {
		WeightRecord [] weightRecord = null;
		try{
			weightRecord = dbHelper.getWeightRecordArrayByUserName(userinfo.getUserName() , false);
		}
		catch(Exception ex){
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setMessage(ex.toString());
			b.show();
		}

		return weightRecord;
	}

	private AlertDialog getAlertDialog (String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		// Confirm uploads every unsent record for the user, or toasts when the connection is gone
		// by the time of the tap.
		builder.setPositiveButton(R.string.submit,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(commonfun.haveInternet(wgt_list.this,false)) {
					WeightRecord [] wgtList = dbHelper.getNotUploadWeightRecordByUserName(
							userinfo.getUserName(),null);

					uploadWeightRecordService(wgtList);
				}
				else {
					Toast.makeText(wgt_list.this, R.string.cannot_connect_to_internet, 2000).show();
				}
			}
		});

		// Cancel skips the upload but still follows the zero-count path of recordUpdateOrDownload.
		builder.setNegativeButton(R.string.strCancel,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				if(commonfun.haveInternet(wgt_list.this,false)) {
					if(dbHelper.getMeasureLastServerVersion().equals("")) {
						downloadWeightRecordService();
					}
				}
			}
		});

		return builder.create();
	}

	/**
	 * The caller's class name goes in FromActivity and the records in WgtDatas; the non-cancelable
	 * progress dialog stays up until onUpLoadWeightRecordService closes it.
	 */
	public void uploadWeightRecordService(WeightRecord [] wgt) {
		Intent intent = new Intent();
		intent.setClass(this,WeightRecordUploadService.class);
		intent.putExtra("FromActivity", wgt_list.class.toString());
		intent.putExtra("WgtDatas", wgt);
		startService(intent);
		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.processing), true, false);
	}

	/**
	 * If a dialog exists and is showing it is cancelled and then shown again below; if none exists
	 * one is created. It stays visible through the download and the version request that follows.
	 */
	protected void downloadWeightRecordService() {
		Intent intent = new Intent();
		intent.setClass(this, DownLoadWeightRecordService.class);
		startService(intent);

		if (progressDialog != null) {
			if (progressDialog.isShowing())
				progressDialog.cancel();
		}
		else
			progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.processing), true, false);

		progressDialog.show();
	}

	private void getMeasureVersionService() {
		Intent intent = new Intent();
		intent.setClass(this, GetMeasureVersionService.class);
		startService(intent);
	}

	/**
	 * Closes the progress dialog, then branches on the trimmed result: "0" success, "2" logout,
	 * anything else a failure toast.
	 */
	BroadcastReceiver onUpLoadWeightRecordService = new BroadcastReceiver() {
		public void onReceive(Context ctxt, Intent intent) {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.cancel();

			String result = intent.getExtras().getString("result").trim();
			if(result.equals("0")) {
				Log.i("onUpLoadWeightRecordService","UpLoad Success");
				// Reruns the check; once the unsent count is zero and no version is stored, this
				// starts the download.
				recordUpdateOrDownload();
				setListView();
				Toast.makeText(wgt_list.this, R.string.weightRecord_upload, 2000).show();
			}
			else if (result.equals("2")){
				userLogOut();
			}
			else {
				Log.i("onUpLoadWeightRecordService","UpLoad Fail");
				Toast.makeText(wgt_list.this, R.string.weightRecord_upload_failed, 2000).show();
			}
		}
	};

	/**
	 * On success the progress dialog is left open on purpose, because getMeasureVersionService
	 * chains the next step and its receiver closes it.
	 */
	BroadcastReceiver onDownLoadWeightRecordService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String result = intent.getStringExtra("result");
			if (result.equals("0")) {
				Log.i("onDownLoadWeightRecordService", "DownLoad Success");
				setListView();

				getMeasureVersionService();
			}
			else {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				Log.i("onDownLoadWeightRecordService", "Download Fail");
				Toast.makeText(wgt_list.this, R.string.cannot_connect_to_internet, 2000).show();
			}
		}
	};

	/**
	 * Always closes the progress dialog, whatever the result, so it ends both the download chain
	 * and any failed step.
	 */
	BroadcastReceiver onGetMeasureVersionService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String result = intent.getStringExtra("result").trim();
			Log.i("onGetMeasureVersionService", "result: " + result);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			if (result.equals("0")) {
				String version = intent.getStringExtra("version");
				// Read only for the log line; the new version overwrites it, so later
				// recordUpdateOrDownload calls skip the download.
				String oldversion = dbHelper.getMeasureLastServerVersion();
				Log.d("onGetMeasureVersionService", "version: " + version + ", oldversion: " + oldversion);
				dbHelper.addorUpdateMeasureServerVersion(version);
			} 
			else if(result.equals("2")) {
				userLogOut();
			}
			else {
				Log.i("onGetMeasureVersionService", "DownLoad Fail");
				Toast.makeText(wgt_list.this, R.string.cannot_connect_to_internet, 2000).show();
			}
		}
	};

	protected void userLogOut(){

		// Read before logoutUser so the user name is still available to pass to the login screen.
		UserInfo userinfo = dbHelper.getLoginUserInfo();
		dbHelper.logoutUser();

		final Intent i = new Intent(); 
		i.putExtra("name", userinfo.getUserName());
		i.setClass(wgt_list.this,login.class);
		// The dialog cannot be dismissed by back or an outside touch, so its only button is the
		// way out, to login with finish().
		AlertDialog.Builder builder = new AlertDialog.Builder(wgt_list.this);
		View msgView= LayoutInflater.from(this).inflate(R.layout.center_text_dialog, null);

		TextView tvMessage = (TextView) msgView.findViewById(R.id.tvMessage);
		tvMessage.setText(R.string.cert_error);

		builder.setView(msgView);

		builder.setPositiveButton(R.string.submit,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i2) {
				startActivity(i);
				finish();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false); // 消除 Touch 外側

		// dialog.setCancelable(false) 只针对返回键其作用, 对Home键无效
		dialog.setCancelable(false);

		dialog.show();
	}

	/**
	 * Back always leads to wgt_add, not to whatever activity opened this one.
	 */
	public void onBackPressed() {
		Back();
	}

	public void Back() {
		Intent i = new Intent(); 
		i.setClass(wgt_list.this,wgt_add.class);
		startActivity(i);
		finish();

	}

	/**
	 * Same as Back(), with an upload_msg extra for wgt_add.
	 */
	public void Back(String msg) {
		Intent i = new Intent(); 
		i.setClass(wgt_list.this,wgt_add.class);
		i.putExtra("upload_msg", msg);
		startActivity(i);
		finish();

	}

	/**
	 * Unregisters all three receivers registered in onCreate; each pair must match, or Android
	 * reports a leaked or unknown receiver.
	 */
	public void onDestroy() {

		super.onDestroy();
		this.unregisterReceiver(onDownLoadWeightRecordService);
		this.unregisterReceiver(onUpLoadWeightRecordService);
		this.unregisterReceiver(onGetMeasureVersionService);
	}
}
