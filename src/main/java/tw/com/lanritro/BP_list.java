/*
 * Lists the user's stored blood-pressure records and offers to upload any that have not been
 * uploaded yet. onCreate shows an upload prompt when records are pending, registers a receiver for
 * the upload service's result and fills the list from the database. Confirming the prompt while
 * online starts the upload service with the pending records and shows a modal progress dialog. The
 * receiver closes that dialog and routes the result: success or failure returns to the entry
 * screen with a message, and an invalid login logs the user out and opens the login screen.
 * Tapping a list row opens that record for editing.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendarel.entity.BloodPressureData;
import com.zendarel.entity.UserInfo;
import com.zendarel.service.UpdateBloodPressureRecordService;
import com.zendarel.utility.ActivityNoMenu;
import com.zendarel.utility.BpListAdapter;

import tw.com.draveria.R;

public class BP_list extends ActivityNoMenu {

	/**
	 * Records read by getDataList; stays null when the database read throws, which leaves the list
	 * without an adapter.
	 */
	BloodPressureData[] bps = null;

	private AlertDialog alertDialog;
	private ProgressDialog progressDialog;
	private AlertDialog alertDialog_msg;

	/**
	 * Action of the broadcast that onUpLoadBPRecordService is registered for.
	 */
	public static final String UpdateBloodPressureRecordService = "draveria_UPLOAD_BP_RECORD_SERVICE";
	private IntentFilter ifUpdateBloodPressureRecordService;

	// Receives the UpdateBloodPressureRecordService upload result
	BroadcastReceiver onUpLoadBPRecordService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent i) {
			// progressDialog is only created in uploadBPRecordService, so it may still be null if
			// no upload has started here.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}

			// Result codes handled here: "0" means success, "2" means the login is no longer
			// valid, and any other value counts as failure.
			String result = i.getExtras().getString("result").trim();

			if (result.equals("0")) {
				Log.i("onUpLoadBPRecordService", "UpLoad Success");
				Back(getResources().getString(R.string.BPRecord_upload));
			} else if (result.equals("2")) {
				// Login no longer valid: log out and return to the login screen
				UserInfo userinfo = dbHelper.getLoginUserInfo();
				dbHelper.logoutUser();
				final Intent it = new Intent();
				it.putExtra("name", userinfo.getUserName());
				it.setClass(BP_list.this, login.class);
				// The dialog cannot be dismissed by touching outside it or by going back, so the
				// user must press OK, which opens login with the user name and closes this screen.
				AlertDialog.Builder builder = new AlertDialog.Builder(BP_list.this);
				View msgView = LayoutInflater.from(BP_list.this).inflate(
						R.layout.center_text_dialog, null);
				TextView tvMessage = (TextView) msgView.findViewById(R.id.tvMessage);
				tvMessage.setText(getString(R.string.cert_error));
				builder.setView(msgView);
				builder.setPositiveButton(R.string.submit,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								startActivity(it);
								finish();
							}
						});
				AlertDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.show();
			} else {
				Log.i("onUpLoadBPRecordService", "UpLoad Fail");
				Back(getResources().getString(R.string.BPRecord_upload_failed));
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.bp_allview_new);

		// The prompt is built on every creation but shown only when at least one record of this
		// user is still not uploaded.
		alertDialog = getAlertDialog("", getResources().getString(R.string.upload_confirm));
		int count = dbHelper.getNotUploadBPRecordCountByUserName(userinfo.getUserName());
		if (count != 0) {
			alertDialog.show();
		}
		ifUpdateBloodPressureRecordService = new IntentFilter(UpdateBloodPressureRecordService);
		ifUpdateBloodPressureRecordService.addCategory(Intent.CATEGORY_DEFAULT);
		// The RECEIVER_NOT_EXPORTED flag constant exists from API 33, so older devices use the
		// overload without flags.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(onUpLoadBPRecordService, ifUpdateBloodPressureRecordService, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(onUpLoadBPRecordService, ifUpdateBloodPressureRecordService);
		}

		if (customTitleSupported)
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.titlebar);

		// Top of the title bar
		TextView myTitleText = (TextView) findViewById(R.id.textView1);
		if (myTitleText != null) {
			myTitleText.setText(R.string.str90DaysBPRecord);
		}
		Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
		if (myTitleBtn != null) {
			myTitleBtn.setText(R.string.strSave);
			myTitleBtn.setVisibility(View.INVISIBLE);
		}
		ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title);
		if (myTitleImgView != null) {
			myTitleImgView.setVisibility(View.INVISIBLE);
		}

		final ListView listView = (ListView) findViewById(R.id.llallGroupItems);

		bps = getDataList();
		if(bps!=null && listView!=null){
			BpListAdapter bpListAdapter=new BpListAdapter(this, userinfo.getUserName(), bps);
			listView.setAdapter(bpListAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The tapped record goes to the edit screen as the "date" extra, with
					// NewOrEdit false to select edit mode.
					BloodPressureData bloodpressureData = (BloodPressureData) listView.getItemAtPosition(position);
					Log.i("BP_list", String.valueOf(bloodpressureData.getServerId()));
					Intent intent = new Intent();
					intent.putExtra("NewOrEdit", false);
					intent.putExtra("date", bloodpressureData);
					intent.setClass(BP_list.this, NewOrEditBloodPressure.class);
	
					startActivity(intent);
					finish();
				}
	
			});
		}

		// Another screen can pass an upload result text in "upload_msg"; it is shown here once,
		// after the list is set up.
		if (getIntent().getStringExtra("upload_msg") != null) {
			alertDialog_msg = getAlertMessageDialog("", getIntent().getStringExtra("upload_msg"));
			alertDialog_msg.show();
		}
	}

	private BloodPressureData[] getDataList() {
		BloodPressureData[] datas = null;

		try {
			// Any exception is shown in a plain dialog with its text instead of being thrown, and
			// a null result is returned.
			datas = dbHelper.getbpRecordArrayByUserName(userinfo.getUserName());
		} catch (Exception ex) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setMessage(ex.toString());
			b.show();
			datas = null;
		}

		return datas;
	}

	private AlertDialog getAlertDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.submit,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						// Only records not yet uploaded are sent. When offline, the user is sent
						// to the entry screen in "new" mode with a notice to try again, and this
						// screen closes.
						if (commonfun.haveInternet(BP_list.this, false)) {
							BloodPressureData[] bpList = dbHelper
									.getNotUploadBPRecordByUserName(
											userinfo.getUserName(), null);
							uploadBPRecordService(bpList);
						} else {

							Intent i = new Intent();
							i.setClass(BP_list.this,
									NewOrEditBloodPressure.class);
							i.putExtra("NewOrEdit", true);
							i.putExtra(
									"upload_msg",
									getResources()
											.getString(
													R.string.network_not_stable_stop_upload)
											+ "，\n"
											+ getResources().getString(
													R.string.please_try_again)
											+ "！");
							startActivity(i);
							finish();

						}
					}
				});

		// Cancel only dismisses the prompt, so pending records stay pending until the next time
		// this screen is created.
		builder.setNegativeButton(R.string.strCancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
					}
				});

		AlertDialog dialog = builder.create();
		return dialog;

	}

	// Connect user to UploadBPRecordService for Upload BPRecord
	public void uploadBPRecordService(BloodPressureData[] bp) {
		// The sender's class name and the record array travel as extras; the result comes back
		// asynchronously through the registered receiver.
		Intent intent = new Intent();
		intent.setClass(this, UpdateBloodPressureRecordService.class);
		intent.putExtra("FromActivity", BP_list.class.toString());
		intent.putExtra("BPDatas", bp);

		startService(intent);

		// Indeterminate and not cancelable, so the user waits until the receiver cancels it when
		// the result broadcast arrives.
		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.processing),
				true, false);
	}

	@Override
	public void onBackPressed() {
		Back();
	}

	public void Back() {
		// Opens the entry screen without a NewOrEdit or message extra and closes this list.
		Intent i = new Intent();
		i.setClass(this, NewOrEditBloodPressure.class);

		startActivity(i);
		finish();
	}

	public void Back(String msg) {
		Intent i = new Intent();
		i.setClass(this, NewOrEditBloodPressure.class);
		// Same as Back() but passes the text in "upload_msg", the same extra that onCreate here
		// reads for its message dialog.
		i.putExtra("upload_msg", msg);

		startActivity(i);
		finish();
	}

	private AlertDialog getAlertMessageDialog(String title, String message) {
		// Only the message is used; it is shown centered through the custom layout, and OK just
		// closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View msgView = LayoutInflater.from(this).inflate(
				R.layout.center_text_dialog, null);
		TextView tvMessage = (TextView) msgView.findViewById(R.id.tvMessage);
		tvMessage.setText(message);
		builder.setView(msgView);
		builder.setPositiveButton(R.string.submit,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
					}
				});

		AlertDialog dialog = builder.create();
		return dialog;

	}

	// 停止接收 UploadBPRecordService 廣播資料
	@Override
	public void onDestroy() {
		Log.i("OnDestroy", "onDestroy");
		super.onDestroy();
		// Pairs with the registration in onCreate; the receiver is registered only there, so it is
		// unregistered exactly once here.
		unregisterReceiver(onUpLoadBPRecordService);
	}

}
