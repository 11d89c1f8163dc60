/*
 * Shows local temperature records in a list and keeps them in step with a server through a chain
 * of started services whose results return as broadcasts. onCreate registers one receiver per
 * result action and fills the list from the database. When online, it then either fetches the last
 * 30 days (no stored version, or row-version flag 0) or asks for the remote version. Each receiver
 * closes the shared progress dialog and, on result "0", starts the next step: date fetch, version
 * check, record count, then a user-confirmed sync that stores the new version and reloads the
 * list.
 */
package com.meldarix.temperature.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.meldarix.temperature.database.TemperatureRecordDataEntity;
import com.meldarix.temperature.database.TemperatureRecordDataSource;
import com.meldarix.temperature.database.TemperatureVersionDataSource;
import com.meldarix.temperature.helper.Helper;
import com.meldarix.temperature.service.GetTemperatureRecordByDateService;
import com.meldarix.temperature.service.GetTemperatureRecordCountByVersionService;
import com.meldarix.temperature.service.GetTemperatureRecordVersionService;
import com.meldarix.temperature.service.SyncTemperatureRecordService;
import com.meldarix.temperature.utility.BaseActivity;
import com.meldarix.temperature.utility.TemperatureStartup;

import java.util.ArrayList;
import java.util.Calendar;

public class TemperatureListActivity extends BaseActivity {
	private static final String TAG = "TemperatureListActivity";
	private ListView lv_temperature;
	private TemperatureRecordDataSource tempDs;
	private TemperatureVersionDataSource versionDs;
	/**
	 * Set only by the version receiver. It is stored as the first version when the database has
	 * none; otherwise it is passed to checkNeedDownload.
	 */
	private String remoteVersion = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		mCustomTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView("temperature_sdk_list_layout");

		// Each action name matches the FROM_ACTIVITY value put into the corresponding service
		// intent below. All four receivers are registered before any service is started in this
		// method.
		IntentFilter ifGetTemperatureRecordVersionService = new IntentFilter("GetTemperatureRecordVersionService");
		ifGetTemperatureRecordVersionService.addCategory(Intent.CATEGORY_DEFAULT);
		registerAppReceiver(onGetTemperatureRecordVersionService, ifGetTemperatureRecordVersionService);

		IntentFilter ifGetTemperatureRecordCountByVersionService = new IntentFilter("GetTemperatureRecordCountByVersionService");
		ifGetTemperatureRecordCountByVersionService.addCategory(Intent.CATEGORY_DEFAULT);
		registerAppReceiver(onGetTemperatureRecordCountByVersionService, ifGetTemperatureRecordCountByVersionService);

		IntentFilter ifSyncTemperatureRecordServiceFromList = new IntentFilter("SyncTemperatureRecordServiceFromList");
		ifSyncTemperatureRecordServiceFromList.addCategory(Intent.CATEGORY_DEFAULT);
		registerAppReceiver(onSyncTemperatureRecordServiceFromList, ifSyncTemperatureRecordServiceFromList);

		IntentFilter ifGetTemperatureRecordByDateServiceFromList = new IntentFilter("GetTemperatureRecordByDateServiceFromList");
		ifGetTemperatureRecordByDateServiceFromList.addCategory(Intent.CATEGORY_DEFAULT);
		registerAppReceiver(onGetTemperatureRecordByDateServiceFromList, ifGetTemperatureRecordByDateServiceFromList);

		// Both data sources must exist before initialView and the version checks below, because
		// those steps read tempDs and versionDs.
		tempDs = new TemperatureRecordDataSource(getApplicationContext());
		versionDs = new TemperatureVersionDataSource(getApplicationContext());

		findView();
		initialView();

		// 先處理online 更新
		if (Helper.network.haveInternet(this, false)) {
			// With no stored version there is nothing to compare against, so the full date-range
			// fetch runs instead of the version check.
			if (versionDs.getLastVersions().equals("")) {
				callServiceGetTemperatureRecordByDateService();
			} else {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
				int rowVersionFlag = sp.getInt(PREF_TEMPERATURE_ROW_VERSION_FLAG, 0);
				if (rowVersionFlag == 0) {
					// 第一次取得資料
					callServiceGetTemperatureRecordByDateService();
				} else {
					// 取得Version 去比較
					callServiceGetTemperatureRecordVersionService();
				}
			}
		} else {
			// Offline, only this message is shown, and the list keeps what initialView loaded from
			// the local database.
			Toast.makeText(this, Helper.R.getStringId(this, "tempsdk_internet_error"), Toast.LENGTH_SHORT).show();
		}
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33 the receivers are registered with the not-exported flag, so other apps
		// cannot send them broadcasts; older releases use the plain overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	private void findView() {
		lv_temperature = (ListView) findViewByName("listView_temperature_history");
	}

	/**
	 * Builds a fresh adapter from every stored record each time it runs. It is called from
	 * onCreate, onResume and, on the UI thread, from the sync and date-fetch receivers, so the
	 * list reflects the database after each step.
	 */
	private void initialView() {
		// add items on the list
		ArrayList<TemperatureRecordDataEntity> list = tempDs.getAllTemperatureRecord();
		TemperatureListAdapter adapter = new TemperatureListAdapter(getApplicationContext(), list);
		adapter.setListItemEvent(onListItemClick);
		lv_temperature.setAdapter(adapter);
	}

	View.OnClickListener onListItemClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Expects the clicked row's tag to hold its record entity, which is passed whole to
			// the edit screen.
			TemperatureRecordDataEntity entiry = (TemperatureRecordDataEntity) v.getTag();
			Intent intent = new Intent();
			intent.setClass(TemperatureListActivity.this, TemperatureModifyActivity.class);
			intent.putExtra(TemperatureListActivity.TEMPERATURE_ENTITY, entiry);
			startActivity(intent);
		}
	};

	private void callServiceGetTemperatureRecordByDateService() {
		Log.d(TAG, "callServiceGetTemperatureRecordByDateService");
		// Every service call assigns a new dialog to the shared progressDialog field, and
		// whichever receiver answers cancels the one currently showing.
		progressDialog = ProgressDialog.show(this, "", getResources().getString(getStringId("tempsdk_processing")), true);

		// 取最近30天的資料
		Calendar cal = Calendar.getInstance();
		// The end date is today's date and the start is 30 days earlier. The added times cover the
		// start day from midnight through the whole of today.
		String endDate = TemperatureRecordDataEntity.FORMAT_DATE.format(cal.getTime());
		cal.add(Calendar.DATE, -30);
		String startDate = TemperatureRecordDataEntity.FORMAT_DATE.format(cal.getTime());
		startDate += " 00:00:00";
		endDate += " 24:00:00";

		Intent intent = new Intent();
		intent.setClass(this, GetTemperatureRecordByDateService.class);
		intent.putExtra(FROM_ACTIVITY, "GetTemperatureRecordByDateServiceFromList");
		intent.putExtra(ID, TemperatureStartup.username);
		intent.putExtra(PASSWORD, TemperatureStartup.password);
		intent.putExtra(START_DATE, startDate);
		intent.putExtra(END_DATE, endDate);
		intent.putExtra(SERVER_ID, "");
		startService(intent);
	}

	private void callServiceGetTemperatureRecordVersionService() {
		Log.d(TAG, "callServiceGetTemperatureRecordVersionService");
		progressDialog = ProgressDialog.show(this, "", getResources().getString(getStringId("tempsdk_processing")), true);
		Intent intent = new Intent();
		intent.setClass(this, GetTemperatureRecordVersionService.class);
		intent.putExtra(FROM_ACTIVITY, "GetTemperatureRecordVersionService");
		intent.putExtra(ID, TemperatureStartup.username);
		intent.putExtra(PASSWORD, TemperatureStartup.password);
		startService(intent);
	}

	/**
	 * Called with the locally stored version, not remoteVersion, so the count is requested
	 * relative to what this device last saved.
	 */
	private void callServiceGetTemperatureRecordCountByVersionService(String version) {
		Log.d(TAG, "callServiceGetTemperatureRecordCountByVersionService version=" + version);
		progressDialog = ProgressDialog.show(this, "", getResources().getString(getStringId("tempsdk_processing")), true);

		Intent intent = new Intent();
		intent.setClass(this, GetTemperatureRecordCountByVersionService.class);
		intent.putExtra(FROM_ACTIVITY, "GetTemperatureRecordCountByVersionService");
		intent.putExtra(ID, TemperatureStartup.username);
		intent.putExtra(PASSWORD, TemperatureStartup.password);
		intent.putExtra(VERSION, version);
		startService(intent);
	}

	private void callServiceSyncTemperatureRecordServiceFromList(String version) {
		Log.d(TAG, "callServiceSyncTemperatureRecordServiceFromList version=" + version);
		progressDialog = ProgressDialog.show(this, "", getResources().getString(getStringId("tempsdk_processing")), true);

		Intent intent = new Intent();
		intent.setClass(this, SyncTemperatureRecordService.class);
		intent.putExtra(FROM_ACTIVITY, "SyncTemperatureRecordServiceFromList");
		intent.putExtra(ID, TemperatureStartup.username);
		intent.putExtra(PASSWORD, TemperatureStartup.password);
		intent.putExtra(VERSION, version);
		startService(intent);
	}

	@Override
	protected final void backActivity() {
		Log.d(TAG, "backActivity()");
		finish();
	}

	public void onClickLeftBtn(View v) {
		finish();
	}

	BroadcastReceiver onGetTemperatureRecordVersionService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			// The service has to put a "result" string in the extras, because it is read and
			// compared without a null check; any value but "0" only closes the dialog.
			String result = intent.getExtras().getString("result");
			Log.d(TAG, "onGetTemperatureRecordVersionService result=" + result);
			if (result.equals("0")) {// 成功
				remoteVersion = intent.getExtras().getString(VERSION);
				Log.d(TAG, "remoteVersion=" + remoteVersion + " DB_version=" + versionDs.getLastVersions());
				// The first version received is stored as is and no sync follows; later launches
				// compare against it.
				if (versionDs.getLastVersions().equals("")) {
					Log.d(TAG, "DB version is empty");
					versionDs.insert(remoteVersion); // 新增第一筆時的version
				} else {
					if (versionDs.checkNeedDownload(remoteVersion)) {
						Log.d(TAG, "need sync.");
						// 先取得需同步的筆數,再詢問使用者
						if (Helper.network.haveInternet(TemperatureListActivity.this, false)) {
							TemperatureListActivity.this.callServiceGetTemperatureRecordCountByVersionService(versionDs.getLastVersions());
						}
					} else {
						Log.d(TAG, "don't need sync.");
					}
				}
			}

		}
	};

	BroadcastReceiver onGetTemperatureRecordCountByVersionService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			String result = intent.getExtras().getString("result");
			Log.d(TAG, "onGetTemperatureRecordCountByVersionService result=" + result);
			if (result.equals("0")) {// 成功
				final int count = intent.getExtras().getInt(COUNT);
				int cost = 1; // 預設為1
				// The cost extra is a double truncated to an int and is used only when that int is
				// at least 1. For example, 2.7 gives 2, and 0.5 truncates to 0, so the default of
				// 1 stays.
				if ((int) (intent.getExtras().getDouble(COST)) >= 1) {
					cost = (int) (intent.getExtras().getDouble(COST));
				}

				// With zero pending records no dialog appears, and the stored version is left
				// unchanged.
				if (count > 0) {
					final int tmpCost = cost;
					runOnUiThread(new Runnable() {
						public void run() {
							AlertDialog alert = new AlertDialog.Builder(TemperatureListActivity.this)
									.setMessage(getResources().getString(getStringId("tempsdk_sync_message"), count, tmpCost))
									.setPositiveButton(Helper.R.getStringId(mContext, "tempsdk_submit"), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											// 確定要同步了
											if (Helper.network.haveInternet(TemperatureListActivity.this, false)) {
												// Internet is checked again at confirm time, since
												// the dialog may stay open for a while; the sync is
												// sent the local version.
												TemperatureListActivity.this.callServiceSyncTemperatureRecordServiceFromList(versionDs.getLastVersions());
											}
										}
									})
									.setNegativeButton(Helper.R.getStringId(mContext, "tempsdk_cancel"), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											// Canceled.
										}
									}).create();
							alert.show();
						}
					});
				}
			}
		}
	};

	BroadcastReceiver onSyncTemperatureRecordServiceFromList = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			String result = intent.getExtras().getString("result");
			Log.d(TAG, "onSyncTemperatureRecordServiceFromList result=" + result);
			if (result.equals("0")) {// 成功
				String maxVersion = intent.getExtras().getString(VERSION);
				// An empty version from the server leaves the stored version alone, but the list
				// is still reloaded below.
				if (!maxVersion.equals("")) {
					if (versionDs.getLastVersions().equals("")) {
						// 新增第一筆時的version
						Log.d(TAG, "insert rowVersion" + maxVersion);
						versionDs.insert(maxVersion);
					} else {
						// 更新rowVersion
						Log.d(TAG, "update rowVersion" + maxVersion);
						versionDs.update(maxVersion);
					}
				}
				runOnUiThread(new Runnable() {
					public void run() {
						initialView();
					}
				});
			}
		}
	};

	BroadcastReceiver onGetTemperatureRecordByDateServiceFromList = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			String result = intent.getExtras().getString("result");
			Log.d(TAG, "onGetTemperatureRecordByDateServiceFromList result=" + result);
			if (result.equals("0")) {// 成功
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(TemperatureListActivity.this);
				// Setting the flag to 1 makes later launches take the version-compare path instead
				// of fetching 30 days again.
				sp.edit().putInt(PREF_TEMPERATURE_ROW_VERSION_FLAG, 1).apply();
				if (Helper.network.haveInternet(TemperatureListActivity.this, false)) {
					callServiceGetTemperatureRecordVersionService();
				}
			}
			// The reload runs whatever the result, so records saved before a failure still appear.
			runOnUiThread(new Runnable() {
				public void run() {
					initialView();
				}
			});
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		// Reloading here picks up edits made in the modify screen. On first start it runs again
		// right after onCreate's own load.
		initialView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		// These four must match the receivers registered in onCreate.
		unregisterReceiver(onGetTemperatureRecordVersionService);
		unregisterReceiver(onGetTemperatureRecordCountByVersionService);
		unregisterReceiver(onSyncTemperatureRecordServiceFromList);
		unregisterReceiver(onGetTemperatureRecordByDateServiceFromList);
	}
}
