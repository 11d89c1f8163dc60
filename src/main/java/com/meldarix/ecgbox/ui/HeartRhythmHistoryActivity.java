/*
 * Lists locally stored heart-rhythm records and keeps them in step with a remote service through a
 * chain of background services that report back by broadcast. onCreate shows the local list,
 * registers four receivers and, when online, starts either a 30-day fetch by date or a version
 * check, choosing by whether a local version exists and by a preference flag. A successful date
 * fetch sets that flag and triggers the version check; a differing remote version leads to a
 * record count query, a confirmation dialog, and then a sync whose highest version is saved
 * locally before the list is reloaded. Each service call shows a progress dialog that the matching
 * receiver cancels.
 */
package com.meldarix.ecgbox.ui;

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

import com.meldarix.ecgbox.ECGBox;
import com.meldarix.ecgbox.ECG_RES;
import com.meldarix.ecgbox.database.ECGHRRecordDataEntity;
import com.meldarix.ecgbox.database.ECGHRRecordDataSource;
import com.meldarix.ecgbox.database.ECGHRVersionDataSource;
import com.meldarix.ecgbox.helper.Helper;
import com.meldarix.ecgbox.helper.RHelper;
import com.meldarix.ecgbox.service.GetECGHRRecordByDateService;
import com.meldarix.ecgbox.service.GetECGHRRecordCountByVersionService;
import com.meldarix.ecgbox.service.GetECGHRRecordVersionService;
import com.meldarix.ecgbox.service.SyncECGHRRecordService;
import com.meldarix.ecgbox.utility.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;

public class HeartRhythmHistoryActivity extends BaseActivity {

    private final static String TAG = "HR_HistoryActivity";

    /**
     * Holds the last synced version string; an empty value from getLastVersions means none has
     * been stored yet.
     */
    ECGHRVersionDataSource ds;
    /**
     * Last version reported by the version service; set only on a successful reply.
     */
    String RemoteVersion = "";
    ListView lv_hr_history = null;
    /**
     * Tapping a row opens the notepad screen with the row's record, taken from the view tag the
     * adapter set, and finishes this screen so it leaves the back stack.
     */
    View.OnClickListener onListItemClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ECGHRRecordDataEntity entiry = (ECGHRRecordDataEntity) v.getTag();
            Intent intent = new Intent();
            // Class
            intent.setClass(HeartRhythmHistoryActivity.this,
                    HeartRhythmNotepadActivity.class);
            // Bundle
            intent.putExtra("data", entiry);
            // Start
            startActivity(intent);
            // Finish
            HeartRhythmHistoryActivity.this.finish();
        }

    };
    /**
     * Memo button handler; it behaves exactly like the row handler, passing the tagged record
     * under the "data" extra.
     */
    View.OnClickListener onEditMemoClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ECGHRRecordDataEntity entiry = (ECGHRRecordDataEntity) v.getTag();
            Intent intent = new Intent();
            // Class
            intent.setClass(HeartRhythmHistoryActivity.this,
                    HeartRhythmNotepadActivity.class);
            // Bundle
            intent.putExtra("data", entiry);
            // Start
            startActivity(intent);
            // Finish
            HeartRhythmHistoryActivity.this.finish();

        }
    };
    /**
     * Handles the reply to the 30-day date fetch; like every receiver here it first cancels the
     * progress dialog, since any reply ends the wait.
     */
    BroadcastReceiver onGetECGHRRecordByDateServiceFromHistory = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            }

            // The result goes to onApiResponse whatever its value; only "0" then takes the success
            // branch.
            String result = intent.getExtras().getString("result");
            onApiResponse(result);

            if (result.equals("0")) {
                // success
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(HeartRhythmHistoryActivity.this);
                // Setting the flag to 1 makes later launches that have a stored version go
                // straight to the version check instead of refetching 30 days.
                sp.edit().putInt("PREF_ECG_HISTORY_ROW_VERSION_FLAG", 1).apply();
                if (Helper.network.haveInternet(HeartRhythmHistoryActivity.this, false)) {
                    // Chains into the version check so the local version is set or compared right
                    // after the fetch.
                    CallService_GetECGHRRecordVersion();
                }

            }

            // The list is reloaded on failure too, showing whatever the database holds.
            runOnUiThread(new Runnable() {

                public void run() {

                    refresh();

                }

            });
        }

    };
    /**
     * Handles the version reply: stores the remote version if none exists locally, otherwise asks
     * ds.checkNeedDownload whether records must be fetched.
     */
    BroadcastReceiver onGetECGHRRecordVersionService = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            }

            String result = intent.getExtras().getString("result");
            onApiResponse(result);

            if (result.equals("0")) {
                // success

                RemoteVersion = intent.getExtras().getString("version");

                if (ds.getLastVersions().equals("")) {

                    // no version yet
                    Log.d(TAG, "onGetECGHRRecordVersionService ds.insert rowVersion" + RemoteVersion);

                    // A first version is stored without a count query or sync, so this branch only
                    // records the remote version.
                    ds.insert(RemoteVersion);


                } else if (ds.checkNeedDownload(RemoteVersion)) {
                    Log.i(TAG, "onGetECGHRRecordVersionService data not same, must be sync");

                    if (Helper.network.haveInternet(HeartRhythmHistoryActivity.this, false)) {

                        // The count is asked for relative to the local version, not the remote
                        // one.
                        CallService_GetECGHRRecordCountByVersionService(ds.getLastVersions());
                    }

                } else {
                    Log.i(
                            TAG,
                            "onGetECGHRRecordVersionService RemoteVersion=" + RemoteVersion
                                    + " ds.getLastVersions="
                                    + ds.getLastVersions());
                }


            }

        }

    };
	/**
	 * Handles the count reply and, when records are pending, asks the user to confirm a sync.
	 */
	BroadcastReceiver onGetECGHRRecordCountByVersionService = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            }

            String result = intent.getExtras().getString("result");
            onApiResponse(result);

            if (result.equals("0")) {
                // success
                int jsonECGHRCount = intent.getExtras().getInt("jsonECGHRCount");
                // The cost arrives as a double and is cut to an int; anything below 1, such as 0.5
                // truncated to 0, is replaced by 1, so the message never shows a cost under 1.
                int jsonECGHRCost = (int) intent.getExtras().getDouble("jsonECGHRCost");

                jsonECGHRCost = jsonECGHRCost >= 1 ? (int) intent.getExtras()
                        .getDouble("jsonECGHRCost") : 1;
                
                // With a count of zero nothing is shown and no sync starts.
                if (jsonECGHRCount > 0) {

                    // Copied into finals so the dialog code inside the Runnable can read them.
                    final int cost = jsonECGHRCost;
                    final int count = jsonECGHRCount;
                    runOnUiThread(new Runnable() {
                        public void run() {

		                        	// The message string takes the count and the cost as its two
		                        	// format arguments, in that order.
		                        	AlertDialog.Builder builder = new AlertDialog.Builder(
		                        			HeartRhythmHistoryActivity.this)
		                        			.setMessage(HeartRhythmHistoryActivity.this
		                        					.getResources()
		                        					.getString(
		                        							getStringId("ecg_heart_rhythm_history_sync_message")
		                        							, count, cost));
		                        			builder.setPositiveButton(RHelper.getStringId(mContext,"ecg_confirm"),

		                        			new DialogInterface.OnClickListener() {

		                        				public void onClick(
		                        						DialogInterface dialog,
		                        						int which) {

		                        					if (Helper.network.haveInternet(HeartRhythmHistoryActivity.this, false)) {

		                        						// The sync starts from the local version read at the
		                        						// moment the button is pressed.
		                        						CallService_SyncECGHRRecordService(ds.getLastVersions());
		                        					}

		                        				}
		                        			});
		                        			builder.setNegativeButton(RHelper.getStringId(mContext,"ecg_cancel"),

		                        			new DialogInterface.OnClickListener() {

		                        				// Cancel only closes the dialog and leaves the
		                        				// stored version unchanged.
		                        				public void onClick(
		                        						DialogInterface dialog,
		                        						int which) {

		                        					// do nothing

		                        				}
		                        			});

		                        		AlertDialog alert = builder.create();
		                        		alert.show();

                        }
                    });

                }
            }

        }

    };
	/**
	 * Handles the sync reply by saving maxVersion as the local version, then reloading the list.
	 */
	BroadcastReceiver onSyncECGHRRecordService = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            }

            String result = intent.getExtras().getString("result");
            onApiResponse(result);

            if (result.equals("0")) {
                // success

                final String maxVersion = intent.getExtras().getString("maxVersion");

                // An empty maxVersion leaves the stored version as it is.
                if (!maxVersion.equals("")) {

                    // Insert when no version is stored yet, and update the existing one otherwise.
                    if (ds.getLastVersions().equals("")) {
                        // no version yet
                        Log.d(TAG, "onSyncECGHRRecordService ds.insert rowVersion" + maxVersion);
                        ds.insert(maxVersion);
                    } else {
                        Log.d(TAG, "onSyncECGHRRecordService ds.update rowVersion" + maxVersion);
                        ds.update(maxVersion);
                    }
                }

            }

            runOnUiThread(new Runnable() {

                public void run() {

                    refresh();

                }

            });
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the title setup and ds are created, since both take it.
        mContext = getApplicationContext();

        mCustomTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ECG_RES.HEART_RHYTHM_LAYOUT.HISTORY);

        // create title
        setupNormalTitle(this, RHelper.getStringId(mContext, ECG_RES.STRING.HR_HISTORY_TITLE));

        // Initialization
        findView();

        // initialize ds
        ds = new ECGHRVersionDataSource(mContext);

        // The local list is shown before any network call, so the screen has content even offline.
        refresh();


        // Each action string has to match what the corresponding service broadcasts; the
        // date-fetch and sync actions carry a FROM_HISTORY suffix, and those two calls also send a
        // fromActivity extra.
        IntentFilter if_GetECGHRRecordVersionService = new IntentFilter("GET_ECG_HR_RECORD_VERSION_SERVICE");
        if_GetECGHRRecordVersionService.addCategory(Intent.CATEGORY_DEFAULT);
        registerAppReceiver(onGetECGHRRecordVersionService,
                if_GetECGHRRecordVersionService);

        IntentFilter if_GetECGHRRecordCountByVersionService = new IntentFilter("GET_ECG_HR_RECORD_COUNT_BY_VERSION_SERVICE");
        if_GetECGHRRecordCountByVersionService.addCategory(Intent.CATEGORY_DEFAULT);
        registerAppReceiver(onGetECGHRRecordCountByVersionService,
                if_GetECGHRRecordCountByVersionService);

        IntentFilter if_SyncECGHRRecordService = new IntentFilter("SYNC_ECG_HR_RECORD_SERVICE_FROM_HISTORY");
        if_SyncECGHRRecordService.addCategory(Intent.CATEGORY_DEFAULT);
        registerAppReceiver(onSyncECGHRRecordService,
                if_SyncECGHRRecordService);
        IntentFilter if_GetECGHRRecordByDateServiceFromHistory = new IntentFilter("GET_ECG_HR_RECORD_BY_DATE_SERVICE_FROM_HISTORY");
        if_GetECGHRRecordByDateServiceFromHistory.addCategory(Intent.CATEGORY_DEFAULT);
        registerAppReceiver(onGetECGHRRecordByDateServiceFromHistory,
                if_GetECGHRRecordByDateServiceFromHistory);

        Log.d(TAG, "ds.getLastVersions()=" + ds.getLastVersions());

        // Offline, only the local list is shown. With no stored version, or a flag not yet set to
        // 1 by a successful date fetch, the 30-day fetch runs; otherwise only the version check
        // runs.
        if (Helper.network.haveInternet(this, false)) {
            if (ds.getLastVersions().equals("")) {

                CallService_GetECGHRRecordByDateService();
            } else {
                // check flag
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(HeartRhythmHistoryActivity.this);
                int rowVersionFlag = sp.getInt("PREF_ECG_HISTORY_ROW_VERSION_FLAG", 0);
                if (rowVersionFlag == 0) {
                    CallService_GetECGHRRecordByDateService();
                } else {
                    CallService_GetECGHRRecordVersion();
                }
            }
        }
    }

    /**
     * From Android 13 (API 33) the receivers are registered as not exported, so broadcasts from
     * other apps do not reach them; older releases take the two-argument call.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters exactly the four receivers registered in onCreate; unregistering one that
        // was never registered would throw.
        unregisterReceiver(onGetECGHRRecordVersionService);
        unregisterReceiver(onGetECGHRRecordCountByVersionService);
        unregisterReceiver(onSyncECGHRRecordService);
        unregisterReceiver(onGetECGHRRecordByDateServiceFromHistory);
        super.onDestroy();
    }

    /**
     * Click handler that opens HeartRhythmNumberMeansActivity; the view argument is unused.
     */
    public void goToNumberMean(View view) {
        Intent intent = new Intent();
        intent.setClass(this, HeartRhythmNumberMeansActivity.class);
        startActivity(intent);
    }

    /**
     * A failure to find the list is logged and leaves lv_hr_history null, which makes refresh do
     * nothing.
     */
    private void findView() {

        try {

            lv_hr_history = (ListView) findViewByName("lv_hr_history");

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, ex.toString());
        }

    }

    /**
     * Rebuilds the adapter from every stored record on each call instead of updating the existing
     * one, and wires both click handlers into it.
     */
    private void refresh() {

        if (lv_hr_history != null) {

            // This local ds is the record source and shadows the version-source field of the same
            // name.
            ECGHRRecordDataSource ds = new ECGHRRecordDataSource(
                    getApplicationContext());
            ArrayList<ECGHRRecordDataEntity> list = ds.getAllECGHRRecord();
            HeartRhythmHistoryAdapter adapter = new HeartRhythmHistoryAdapter(
                    getApplicationContext(), list);
            adapter.setEvent(onEditMemoClick);
            adapter.setListItemEvent(onListItemClick);
            lv_hr_history.setAdapter(adapter);
        }

    }
    /**
     * Requests records for the 30 days up to today; the reply arrives in
     * onGetECGHRRecordByDateServiceFromHistory.
     */
    private void CallService_GetECGHRRecordByDateService() {

    	// The progress dialog cannot be cancelled by the user and stays until a receiver cancels
    	// it.
    	progressDialog = ProgressDialog.show(
    			HeartRhythmHistoryActivity.this, "", this.getResources()
                .getString(getStringId("ecg_processing")), true);
		
        Calendar cal = Calendar.getInstance();
        String endDate = ECGHRRecordDataEntity.FORMAT_DATE.format(cal.getTime());
        // The calendar moves back 30 days from now, so the range runs from the start of that day
        // to the end of today, as set by the appended time suffixes.
        cal.add(Calendar.DAY_OF_MONTH, -30);
        String startDate = ECGHRRecordDataEntity.FORMAT_DATE.format(cal.getTime());
        startDate = startDate + " 00:00:00";
        endDate = endDate + " 24:00:00";
        Intent intent = new Intent();
		// Class 
		intent.setClass(HeartRhythmHistoryActivity.this,
                GetECGHRRecordByDateService.class
                );

        intent.putExtra("fromActivity", "HeartRhythmHistoryActivity");

        // Bundle
		intent.putExtra("id", ECGBox.startup.username);
		intent.putExtra("password", ECGBox.startup.password);
        intent.putExtra("startDate", startDate);
        intent.putExtra("endDate", endDate);
        // An empty strId is sent with every date request from this screen.
        intent.putExtra("strId", "");

		// Start
		startService(intent);
	}

    /**
     * Asks only for the remote version; its reply arrives in onGetECGHRRecordVersionService.
     */
    private void CallService_GetECGHRRecordVersion() {

        progressDialog = ProgressDialog.show(HeartRhythmHistoryActivity.this, "", this
                .getResources()
                .getString(getStringId("ecg_processing")), true);

        Intent intent = new Intent();
        // Class

        intent.setClass(this, GetECGHRRecordVersionService.class);
        // Bundle

        intent.putExtra("id", ECGBox.startup.username);
        intent.putExtra("password", ECGBox.startup.password);

        // Start

        startService(intent);

    }

    /**
     * The count reply arrives in onGetECGHRRecordCountByVersionService.
     */
    private void CallService_GetECGHRRecordCountByVersionService(String Version) {

        progressDialog = ProgressDialog.show(HeartRhythmHistoryActivity.this, "", this
                .getResources()
                .getString(getStringId("ecg_processing")), true);

        Intent intent = new Intent();
        // Class
        intent.setClass(this, GetECGHRRecordCountByVersionService.class);

        // Bundle
        intent.putExtra("id", ECGBox.startup.username);
        intent.putExtra("password", ECGBox.startup.password);
        intent.putExtra("version", Version);
        // Start
        startService(intent);
    }

    /**
     * Starts the sync from the given version; the reply, carrying maxVersion, arrives in
     * onSyncECGHRRecordService.
     */
    private void CallService_SyncECGHRRecordService(String version) {

        progressDialog = ProgressDialog.show(HeartRhythmHistoryActivity.this, "", this
                .getResources()
                .getString(getStringId("ecg_processing")), true);

        Intent intent = new Intent();
        // Class
        intent.setClass(HeartRhythmHistoryActivity.this, SyncECGHRRecordService.class);

        //Bundle
        intent.putExtra("fromActivity", "HeartRhythmHistoryActivity");
        intent.putExtra("id", ECGBox.startup.username);
        intent.putExtra("password", ECGBox.startup.password);
        intent.putExtra("version", version);
        // Start
        startService(intent);
    }

}
