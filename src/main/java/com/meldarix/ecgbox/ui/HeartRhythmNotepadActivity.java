/*
 * Lets the user edit the memo of one heart-rate record passed in the intent extra "data". On save,
 * or on back after confirming in a dialog, a changed memo is written to the local database first.
 * If the network is up and unsent memos exist, the activity then starts AddECGHRRecordService
 * behind a progress dialog and waits for a broadcast with action
 * "ADD_ECG_HR_RECORD_SERVICE_FROM_MEMO". The receiver for that broadcast is registered in onCreate
 * and removed in onDestroy. Every path ends by opening the history screen and finishing this one.
 */
package com.meldarix.ecgbox.ui;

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
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldarix.ecgbox.ECG_RES;
import com.meldarix.ecgbox.database.ECGHRRecordDataEntity;
import com.meldarix.ecgbox.database.ECGHRRecordDataSource;
import com.meldarix.ecgbox.helper.Helper;
import com.meldarix.ecgbox.helper.NetworkHelper;
import com.meldarix.ecgbox.service.AddECGHRRecordService;
import com.meldarix.ecgbox.utility.BaseActivity;

import java.util.ArrayList;

public class HeartRhythmNotepadActivity extends BaseActivity {
	private static final String TAG = "HR_NP_Activity";

	private ECGHRRecordDataEntity data = null;

	private TextView tv_record_time = null;
	private EditText et_memo = null;
	private TextView action_right = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		mCustomTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ECG_RES.HEART_RHYTHM_LAYOUT.NOTEPAD);
		setupNormalTitleNoAction(this, HeartRhythmHistoryActivity.class, Helper.R.getStringId(mContext, ECG_RES.STRING.HR_HISTORY_NOTEPAD_TITLE));

		// findView and both exit paths dereference this record. If the extra is missing, the calls
		// in findView throw and are caught and logged there.
		data = getIntent().getParcelableExtra("data");

		findView();

		// The receiver only gets intents that carry this action and the default category.
		IntentFilter if_AddECGHRRecordServiceFromMemo = new IntentFilter("ADD_ECG_HR_RECORD_SERVICE_FROM_MEMO");
		if_AddECGHRRecordServiceFromMemo.addCategory(Intent.CATEGORY_DEFAULT);
		if (Build.VERSION.SDK_INT >= 33) {
			// On API 33 and later, registration must state export status; RECEIVER_NOT_EXPORTED
			// keeps broadcasts from other apps out.
			registerReceiver(onAddECGHRRecordServiceFromMemo, if_AddECGHRRecordServiceFromMemo, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(onAddECGHRRecordServiceFromMemo, if_AddECGHRRecordServiceFromMemo);
		}
	}

	@Override
	protected void onDestroy() {
		// Paired with the registration in onCreate, so the receiver does not outlive the activity.
		unregisterReceiver(onAddECGHRRecordServiceFromMemo);
		super.onDestroy();
	}

	private void findView() {
		try {
			action_right = (TextView) findViewByName("action_btn_right");
			if (action_right != null) {
				// The title's right button is relabeled and becomes the save action.
				action_right.setText(getStringId("ecg_heart_rhythm_notepad_save"));
				action_right.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						saveActivity();
					}
				});
			}

			ImageView action_left = (ImageView) findViewById(Helper.R.getIdByName(mContext, "id", "action_btn_left"));
			if (action_left != null) {
				action_left.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						backActivity();
					}
				});
			}

			tv_record_time = (TextView) findViewByName("tv_record_time");
			if (tv_record_time != null) {
				tv_record_time.setText(data.getRecordTimeHistory());
			}

			et_memo = (EditText) findViewByName("et_memo");

			// The box is prefilled only when the stored memo has non-whitespace text; otherwise it
			// stays empty.
			if (data.getMemo() != null && data.getMemo() != "" && !data.getMemo().trim().equals("")) {
				et_memo.setText(data.getMemo());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}

	private void saveActivity() {
		try {
			// The comparison is against the stored memo. A record with a null memo and an
			// untouched empty box compares "" with null, gets false, and so takes the save path.
			if (!et_memo.getText().toString().equals(data.getMemo())) {
				Log.d(TAG, "memo change");

				// The memo is written locally before any upload attempt, so the edit is kept even
				// when offline or when the upload fails.
				dbHelper().updateECGHRRecordMemo(data.getId(), et_memo.getText().toString(), 1);

				if (NetworkHelper.haveInternet(this, false)) {
					// This query returns every memo not yet uploaded, not only this record's.
					ArrayList<ECGHRRecordDataEntity> list = new ECGHRRecordDataSource(getApplicationContext()).getNotUploadECGHRRecordMemo();
					// The upload starts only while unsent memos remain. When it does not start,
					// this branch returns to history.
					if (list != null && list.size() > 0) {
						CallService_AddECGHRRecord();
						return;
					}
				}
				gotoHistoryActivity();
			}
			else {
				Log.d(TAG, "memo no change");
				gotoHistoryActivity();
			}
		}
		catch (Exception e) {
			// Any exception while saving still leaves the screen for history.
			gotoHistoryActivity();
		}
	}

	@Override
	protected final void backActivity() {
		try {
			if (!et_memo.getText().toString().equals(data.getMemo())) {
				Log.d(TAG, "memo change");

				// The dialog is built and shown on the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(HeartRhythmNotepadActivity.this).setMessage(getResources().getString(getStringId("ecg_memo_change_confirm")));
						builder.setPositiveButton(Helper.R.getStringId(mContext, "ecg_confirm"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Confirming follows the same write-then-maybe-upload steps as
								// saveActivity.
								dbHelper().updateECGHRRecordMemo(data.getId(), et_memo.getText().toString(), 1);

								if (NetworkHelper.haveInternet(HeartRhythmNotepadActivity.this, false)) {
									ArrayList<ECGHRRecordDataEntity> list = new ECGHRRecordDataSource(getApplicationContext()).getNotUploadECGHRRecordMemo();
									if (list != null && list.size() > 0) {
										CallService_AddECGHRRecord();
										return;
									}
								}
								gotoHistoryActivity();
							}
						});
						builder.setNegativeButton(Helper.R.getStringId(mContext, "ecg_cancel"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Cancelling returns to history without writing the edit.
								gotoHistoryActivity();
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					}
				});
			}
			else {
				Log.d(TAG, "memo no change");
				gotoHistoryActivity();
			}
		}
		catch (Exception e) {
			gotoHistoryActivity();
		}
	}

	private void CallService_AddECGHRRecord() {
		// The dialog is kept in the inherited progressDialog field so the receiver can close it
		// when the service reports back.
		progressDialog = ProgressDialog.show(HeartRhythmNotepadActivity.this, "", getResources().getString(getStringId("ecg_processing")), true);
		Intent intent = new Intent();
		intent.setClass(this, AddECGHRRecordService.class);
		// Tags the request with the calling screen's name.
		intent.putExtra("fromActivity", "HeartRhythmNotepadActivity");
		startService(intent);
	}

	private void gotoHistoryActivity() {
		Intent intent = new Intent();
		intent.setClass(this, HeartRhythmHistoryActivity.class);
		startActivity(intent);
		// Finishing here keeps the notepad from staying in the back stack behind the new history
		// screen.
		this.finish();
	}

	BroadcastReceiver onAddECGHRRecordServiceFromMemo = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes the dialog opened by CallService_AddECGHRRecord if it is still visible.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}

			// A "result" extra equal to "0" shows the success toast; any other value shows the
			// failure toast. The broadcast must carry extras with this key.
			if (intent.getExtras().getString("result").equals("0")) {
				Toast.makeText(HeartRhythmNotepadActivity.this, getResources().getString(getStringId("ecg_record_upload_success")), Toast.LENGTH_SHORT).show();
			}
			else {
				Toast.makeText(HeartRhythmNotepadActivity.this, getResources().getString(getStringId("ecg_record_upload_fail")), Toast.LENGTH_SHORT).show();
			}

			gotoHistoryActivity();
		}
	};
}
