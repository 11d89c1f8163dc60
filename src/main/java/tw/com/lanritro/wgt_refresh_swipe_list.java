/*
 * Adds pull-to-refresh sync and swipe-to-delete to the weight record list inherited from wgt_list.
 * A header pull starts a full download when the stored server version is empty. Otherwise it
 * starts a count service, and that service's broadcast decides whether to run a sync service; the
 * sync broadcast saves the new version and rebuilds the list. Swiping a row offers delete after
 * confirmation: the record is either marked locally or sent to a delete service, whose broadcast
 * closes the progress dialog and rebuilds the list. The three receivers live from onCreate to
 * onDestroy, and setListView reattaches the listeners each time the list is rebuilt.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import com.baoyz.swipemenulistview.RefreshSwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.zendarel.entity.WeightRecord;
import com.zendarel.service.DeleteWeightRecordService;
import com.zendarel.service.GetMeasureRecordCountService;
import com.zendarel.service.GetMeasureRecordSyncService;

import tw.com.draveria.R;

public class wgt_refresh_swipe_list extends wgt_list {

	private RefreshSwipeMenuListView listView;

	/**
	 * Actions for the three IntentFilters in onCreate; a broadcast reaches a receiver only with
	 * its action and the default category.
	 */
	public static final String DeleteWeightRecordService = "draveria_DELETE_WEIGHT_RECORD_SERVICE";
	public static final String GetMRecordCountByVersionService = "draveria_GET_MEASURE_RECORD_COUNT_BY_VERSION_SERVICE";
	public static final String GetMRecordSyncService = "draveria_GET_MEASURE_RECORD_SYNC_SERVICE";

	/**
	 * Closes the progress dialog opened by deleteWeightRecordService before reading the result.
	 * "0" rebuilds the list so the deleted row disappears, "2" logs the user out, and any other
	 * code shows the connection toast.
	 */
	BroadcastReceiver onDeleteWeightRecordService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			String result = intent.getStringExtra("result");
			if (result.equals("0")) {
				setListView();
				Log.i("onDeleteWeightRecordService", "delete weight record success");
			}
			else if (result.equals("2")) {
				userLogOut();
			}
			else {
				Log.i("onDeleteWeightRecordService", "delete weight record fail");
				Toast.makeText(wgt_refresh_swipe_list.this, R.string.cannot_connect_to_internet, 2000).show();
			}
		}
	};

	/**
	 * Second step of a refresh. On "0", a positive recordCount starts the sync service and leaves
	 * the header refresh open until the sync broadcast; zero ends it with the last-update variant.
	 * Any other result ends the refresh first, then "2" logs out and the rest show the toast.
	 * recordCount must parse as an integer, or Integer.valueOf throws.
	 */
	BroadcastReceiver onGetMeasureRecordCountService = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String result = intent.getStringExtra("result");
			String recordCount = intent.getStringExtra("recordCount");
			String costTime = intent.getStringExtra("costTime");
			if (result.equals("0")) {
				Log.i("onGetMeasureRecordCountService", "recordCount: " + recordCount + " , costTime: " + costTime);
				if (Integer.valueOf(recordCount) > 0) {
					getMRecordSyncService();
				} else {
					listView.onHeaderRefreshCompleteOnLastUpdate();
				}
			}
			else {
				listView.onHeaderRefreshComplete();
				if (result.equals("2")) {
					userLogOut();
				} else {
					Log.i("onGetMeasureRecordCountService", "DownLoad Fail");
					Toast.makeText(wgt_refresh_swipe_list.this, R.string.cannot_connect_to_internet, 2000).show();
				}
			}
		}
	};

	/**
	 * Last step of a refresh. On "0" the header completes, the returned version is stored with
	 * addorUpdateMeasureServerVersion, and the list is rebuilt. Here result "1" triggers logout,
	 * and other codes show the toast.
	 */
	BroadcastReceiver onGetMeasureRecordSyncService = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String result = intent.getStringExtra("result");
			if (result.equals("0")) {
				listView.onHeaderRefreshCompleteOnLastUpdate();
				String version = intent.getStringExtra("version");
				dbHelper.addorUpdateMeasureServerVersion(version);
				setListView();
				Log.i("onGetMeasureRecordSyncService", "Download Success");
			} 
			else {
				listView.onHeaderRefreshComplete();
				if (result.equals("1")) {
					userLogOut();
				} else {
					Log.i("onGetMeasureRecordSyncService", "DownLoad Fail");
					Toast.makeText(wgt_refresh_swipe_list.this, R.string.cannot_connect_to_internet, 2000).show();
				}
			}
		}
	};

	/**
	 * Builds one red delete item per row, so the item index reported to onMenuItemClick is 0 for
	 * delete.
	 */
	private SwipeMenuCreator list_swipeMenu_Creator = new SwipeMenuCreator() {
		@Override
		public void create(SwipeMenu menu) {
			SwipeMenuItem delItem = new SwipeMenuItem(getApplicationContext());
			delItem.setBackground(new ColorDrawable(Color.RED));
			delItem.setWidth(dp2px(75));
			delItem.setTitle(R.string.delete);
			delItem.setTitleSize(20);
			delItem.setTitleColor(Color.WHITE);
			menu.addMenuItem(delItem);
		}
	};

	private RefreshSwipeMenuListView.OnHeaderRefreshListener onHeaderRefreshListener = new RefreshSwipeMenuListView.OnHeaderRefreshListener() {

		@Override
		public void onReFresh() {
			// With no network the toast is shown and the header is completed at once, so the pull
			// indicator does not stay open. An empty stored server version starts the inherited
			// full download and completes the header right away. Otherwise only the count service
			// starts, and its receiver completes the header.
			if (commonfun.haveInternet(wgt_refresh_swipe_list.this, false)) {
				if (dbHelper.getMeasureLastServerVersion().equals("")) {
					downloadWeightRecordService();
					listView.onHeaderRefreshComplete();
				} else {
					getMRecordCountByVersionService();
				}
			} 
			else {
				Toast.makeText(wgt_refresh_swipe_list.this, R.string.cannot_connect_to_internet, 2000).show();
				listView.onHeaderRefreshComplete();
			}
		}
	};

	private RefreshSwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener = new RefreshSwipeMenuListView.OnMenuItemClickListener() {
		@Override
		public void onMenuItemClick(int position, SwipeMenu mennu, int index) {
			// position indexes the inherited wrs array; setListView attaches this listener only
			// when wrs is non-null.
			switch (index) {
			case 0:
				alertDialog = getDelAlertDialog("", getResources().getString(R.string.delete_confirm), wrs[position]);
				alertDialog.show();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter ifDeleteWeightRecordService = new IntentFilter(DeleteWeightRecordService);
		ifDeleteWeightRecordService.addCategory(Intent.CATEGORY_DEFAULT);
		// RECEIVER_NOT_EXPORTED exists only from API 33; the same check repeats for each receiver.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(onDeleteWeightRecordService, ifDeleteWeightRecordService, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(onDeleteWeightRecordService, ifDeleteWeightRecordService);
		}

		IntentFilter ifGetMeasureRecordCountService = new IntentFilter(GetMRecordCountByVersionService);
		ifGetMeasureRecordCountService.addCategory(Intent.CATEGORY_DEFAULT);
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(onGetMeasureRecordCountService, ifGetMeasureRecordCountService, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(onGetMeasureRecordCountService, ifGetMeasureRecordCountService);
		}

		IntentFilter ifGetMeasureRecordSyncService = new IntentFilter(GetMRecordSyncService);
		ifGetMeasureRecordSyncService.addCategory(Intent.CATEGORY_DEFAULT);
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(onGetMeasureRecordSyncService, ifGetMeasureRecordSyncService, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(onGetMeasureRecordSyncService, ifGetMeasureRecordSyncService);
		}
	}

	@Override
	public void onBackPressed() {
		// Defers to the inherited back handling, unlike wgt_main, which ignores back.
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		// Unregisters the three receivers registered in onCreate. Unregistering one that is not
		// registered throws IllegalArgumentException, so each must be removed exactly once.
		super.onDestroy();
		unregisterReceiver(onDeleteWeightRecordService);
		unregisterReceiver(onGetMeasureRecordCountService);
		unregisterReceiver(onGetMeasureRecordSyncService);
	}

	@Override
	public void setListView() {
		super.setListView();

		listView = (RefreshSwipeMenuListView) findViewById(R.id.llallGroupItems);
		listView.setOnHeaderRefreshListener(onHeaderRefreshListener);
		if (wrs != null) {
			listView.setMenuCreator(list_swipeMenu_Creator);
			listView.setOnMenuItemClickListener(onMenuItemClickListener);
		} else {
			listView.setMenuCreator(null);
			listView.setOnMenuItemClickListener(null);
		}
	}

	/**
	 * Converts dp to pixels for the display density and truncates, e.g. 75 dp at density 2.0 gives
	 * 150 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * The title argument is unused, and confirming requires a network for both branches. A record
	 * with an empty server ID is only marked "D" locally by date and user name, and the list is
	 * rebuilt. Any other record goes to the delete service. getServerID must not return null.
	 */
	private AlertDialog getDelAlertDialog(String title, String message, final WeightRecord wgt) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.submit, new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				if (commonfun.haveInternet(wgt_refresh_swipe_list.this, false)) {
					if (wgt.getServerID().length() == 0) {
						dbHelper.updateWeightRecordStatusByDate(wgt.getDate(), wgt.getUserName(), "D");
						setListView();
					}
					else {
						deleteWeightRecordService(wgt);
					}
				} 
				else {
					Toast.makeText(wgt_refresh_swipe_list.this, R.string.cannot_connect_to_internet, 2000).show();
				}
			}
		});
		builder.setNegativeButton(R.string.strCancel, null);
		return builder.create();
	}

	/**
	 * Starts the delete service, then makes sure the progress dialog is showing. An existing
	 * dialog is cancelled and shown again, and a new one is created non-cancelable.
	 * onDeleteWeightRecordService cancels it when the result arrives.
	 */
	private void deleteWeightRecordService(WeightRecord wgt) { // delete , call service
		Intent intent = new Intent();
		intent.setClass(this, DeleteWeightRecordService.class);
		intent.putExtra("wgt", wgt);
		startService(intent);
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.cancel();
			}
		} 
		else {
			progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.processing), true, false);
		}
		progressDialog.show();
	}

	/**
	 * Starts the count service with no extras; its result comes back through
	 * onGetMeasureRecordCountService.
	 */
	private void getMRecordCountByVersionService() {
		Intent intent = new Intent();
		intent.setClass(this, GetMeasureRecordCountService.class);
		startService(intent);
	}

	/**
	 * Started only from onGetMeasureRecordCountService when recordCount is above zero.
	 */
	private void getMRecordSyncService() {
		Intent intent = new Intent();
		intent.setClass(this, GetMeasureRecordSyncService.class);
		startService(intent);
	}

}
