/*
 * Shows a month calendar of breath-training records, marking days that have local records and
 * listing the records of one picked day. onCreate registers two broadcast receivers, builds the
 * grids, and posts calendarUpdater, which fills items through LoadGrid and hands them to the
 * calendar adapter. When a network is available, the activity asks a service for a count of server
 * records in the shown month. Its receiver offers a dialog that starts a second service to
 * download them, and that reply refreshes both grids. The month buttons move month and targetDate
 * together, and lastPickedDate holds the picked day as a slash-separated date.
 */
package com.meldarix.ecgbox.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldarix.ecgbox.ECGBox;
import com.meldarix.ecgbox.ECG_RES;
import com.meldarix.ecgbox.database.ECGBreathRecordDataEntity;
import com.meldarix.ecgbox.database.ECGBreathRecordDataSource;
import com.meldarix.ecgbox.helper.Helper;
import com.meldarix.ecgbox.helper.NetworkHelper;
import com.meldarix.ecgbox.helper.RHelper;
import com.meldarix.ecgbox.service.GetECGBreathRecordCountByDateService;
import com.meldarix.ecgbox.service.GetECGBreathRecordService;
import com.meldarix.ecgbox.utility.BaseActivity;
import com.meldarix.ecgbox.utility.BreathCalendarAdapter;
import com.meldarix.ecgbox.utility.BreathDayOfWeekAdapter;
import com.meldarix.ecgbox.utility.BreathRecordAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BreathTrainingCalendarActivity extends BaseActivity {
	
	private ImageView previous, next;
	private TextView textView_date;
	private GridView gvRecord;
	private static final String TAG = "BreathTrainingCalendarActivity";
	/**
	 * Static and public, so it outlives this instance and can be read elsewhere. onCreate resets
	 * it, and it is compared as a whole string and by its first seven characters (year and month).
	 */
	public static String lastPickedDate = getNowWithoutHHmm();
	/**
	 * Read by the click handler only when the last picked day was today. Each month change and
	 * onCreate reset it to 0.
	 */
	public static int todayPosition = 0;
	/**
	 * Position of the last focused tile in the days grid, used as a child index when its look is
	 * reverted.
	 */
	public static int lastFocusedPosition = 0;
	private BreathCalendarAdapter calAdapter;
	/**
	 * Day-of-month strings of the target month that have local records, filled by LoadGrid and
	 * passed to the calendar adapter.
	 */
	private ArrayList<String> items;
	/**
	 * Created in onCreate, so posted runnables run on the main thread.
	 */
	private Handler handler;
	/**
	 * targetDate chooses which month LoadGrid queries. The month buttons set it to the
	 * displayed month.
	 */
	private Date startDate, endDate, targetDate = new Date();
	/**
	 * The month on screen. Only its year and month fields drive the display and the picked-date
	 * strings.
	 */
	private Calendar month;

	private ECGBreathRecordDataEntity data;

	// AdapterView.OnItemClickListener // 在使用GridView Layout中是listener扮演催化劑的角色
	AdapterView.OnItemClickListener dayItemClickListener = new AdapterView.OnItemClickListener() {
		// Handles a tap on a day tile. Blank tiles and days after now are ignored, as is a tap on
		// the already picked day. Otherwise the record list is rebuilt for that day, the tile is
		// drawn as focused, and the previous tile may be restored.
		public void onItemClick(AdapterView<?> parent, View v, 
								int position, long id) {// parent==GridView(每個record的監聽器) v==(此view點到的view)
			RHelper helper = Helper.R;
			TextView date = (TextView) v.findViewById(RHelper.getIdByName(mContext, "id", "tvCalendarItemDate"));

			// deactive empty day item
			if (!date.getText().equals("")) {
				Log.i(TAG, "click data :" + date.getText());
				Calendar calendarPickedDate = Calendar.getInstance();
				// Hour and minute are zeroed, so any day up to and including today is before
				// rightNow and passes the check below.
				calendarPickedDate.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), Integer.parseInt(date.getText().toString()), 0, 0);;
				Calendar rightNow = Calendar.getInstance();
				
				// deactive day item after today
				if (calendarPickedDate.before(rightNow)) {
					String strYear = new StringBuilder().append(month.get(Calendar.YEAR)).toString();
					String strMonth = new StringBuilder().append(month.get(Calendar.MONTH)+1).toString();
					String strDate = (String) date.getText();
					// Builds a zero-padded date. For example, month index 2 and tile text "7" give
					// "yyyy/03/07", matching the format of lastPickedDate so the equality test
					// below works.
					String currentPickedDate = new StringBuilder().append(strYear).append("/").append(String.format("%02d", Integer.valueOf(strMonth))).append("/").append(String.format("%02d", Integer.valueOf(strDate))).toString();
					// deactive repeated tile click
					if (!lastPickedDate.equals(currentPickedDate)) {
						// The record adapter takes the date with dots, matching the "yyyy.MM.dd"
						// record times that LoadGrid parses.
						BreathRecordAdapter breathRecordAdapter = new BreathRecordAdapter(BreathTrainingCalendarActivity.this, currentPickedDate.replace("/", "."));
						gvRecord.setAdapter(breathRecordAdapter);

						// GUI of current focus tile [new]
						date.setTextColor(getColorByName("ecg_calendar_focus_color"));
						if (isToday(currentPickedDate)) {
							RHelper helper1 = Helper.R;
							v.setBackgroundResource(RHelper.getIdByName(mContext, "drawable", "ecg_cal_today_tile"));// today tile background
						}
						else {
							RHelper helper1 = Helper.R;
							v.setBackgroundResource(RHelper.getIdByName(mContext, "drawable", "ecg_cal_select"));// selected tile background
						}

						// GUI of last focus tile [revert]
						boolean blLastPickIsToday = isToday(lastPickedDate);
						boolean blIsChangeMonth = isChangeMonth(lastPickedDate, currentPickedDate);
						lastPickedDate = currentPickedDate;
						// Because isChangeMonth returns true for the same year and month, the old
						// tile is restored only when the previous pick lies in the shown month.
						// After a month change, position 0 is used as todayPosition.
						if (blIsChangeMonth) {
							if (blLastPickIsToday)
								lastFocusedPosition = todayPosition;
							// getChildAt indexes the grid's current child views, so this assumes
							// the tile at lastFocusedPosition is a child of the grid.
							View lastFocusedView = (View) parent.getChildAt(lastFocusedPosition);
							RHelper helper1 = Helper.R;
							TextView lastFocusedDate = (TextView) lastFocusedView.findViewById(RHelper.getIdByName(mContext, "id", "tvCalendarItemDate"));
							if (blLastPickIsToday) {
								lastFocusedDate.setTextColor(Color.WHITE);
								RHelper helper2 = Helper.R;
								lastFocusedView.setBackgroundResource(RHelper.getIdByName(mContext, "drawable", "ecg_cal_today_tile"));
							}
							else {
								RHelper helper2 = Helper.R;
								lastFocusedView.setBackgroundResource(RHelper.getIdByName(mContext, "drawable", "ecg_monthcalendardatetitle"));
								lastFocusedDate.setTextColor(getColorByName("ecg_calendar_text_color"));
							}
						}

						 
						// Saved so that the next tap can restore this tile.
						lastFocusedPosition = position;
					}
					
				}
			}
		}
		
		// true when both dates lie in the same year and month
		public boolean isChangeMonth(String lastPickedDate, String currentPickedDate) {
			// Characters 0 to 6 of "yyyy/MM/dd" are "yyyy/MM".
			String lastPickedYearMonth = lastPickedDate.substring( 0, 7);;
			String currentPickedYearMonth = currentPickedDate.substring( 0, 7);;
			if (lastPickedYearMonth.equals(currentPickedYearMonth))
				return true;
			return false;
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();

		// The no-title feature is requested before setContentView, which Android requires for
		// window features.
		mCustomTitleSupported = requestWindowFeature( Window.FEATURE_NO_TITLE);

		setContentView(ECG_RES.BREATHING_TRAINING_LAYOUT.CALENDAR);
		RHelper helper = Helper.R;
		setupNormalTitle(this, RHelper.getStringId(mContext, ECG_RES.STRING.BT_CALENDAR_TITLE));

		// Register a broadcast receiver to receive the breath record count
		// for sync response
		IntentFilter if_GetECGBreathRecordCountByDateService = new IntentFilter(
				"GetECGBreathRecordCountByDateService");
		if_GetECGBreathRecordCountByDateService.addCategory(Intent.CATEGORY_DEFAULT);
		// The flag constant exists from API 33. RECEIVER_NOT_EXPORTED keeps other apps from
		// sending to this receiver.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(onGetECGBreathRecordCountByDateService, if_GetECGBreathRecordCountByDateService, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(onGetECGBreathRecordCountByDateService, if_GetECGBreathRecordCountByDateService);
		}

		// Register a broadcast receiver to receive the downloaded breath records
		// for sync response
		IntentFilter if_GetECGBreathRecordByDateService = new IntentFilter(
				"GetECGBreathRecordService");
		if_GetECGBreathRecordByDateService.addCategory(Intent.CATEGORY_DEFAULT);
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(onGetECGBreathRecordService, if_GetECGBreathRecordByDateService, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(onGetECGBreathRecordService, if_GetECGBreathRecordByDateService);
		}

		// 初始化
		todayPosition = 0;
		month = Calendar.getInstance();
		lastPickedDate = getNowWithoutHHmm();

		initTitle();
		findView();
		initialView();

		items = new ArrayList<String>();
		handler = new Handler();
		// Runs after onCreate returns, once calAdapter and items exist, to mark the days that have
		// records.
		handler.post(calendarUpdater);
		
		NetworkHelper network = Helper.network;
		// Without a network, no count is requested and only local records are shown.
		if(network.haveInternet(BreathTrainingCalendarActivity.this,false)){
	        java.util.Calendar c = java.util.Calendar.getInstance();
	        c.setTime(targetDate);
	        c.set(java.util.Calendar.HOUR_OF_DAY, 0);// modify the hour as 0
	        c.set(java.util.Calendar.MINUTE, 0);// modify the minute as 0
	        c.set(java.util.Calendar.SECOND, 0);// modify the second as 0 
			// The range runs from the first to the last day of the current month, at 00:00:00, the
			// same as setRecordRange computes.
			c.set(Calendar.DAY_OF_MONTH, 1);
			startDate = c.getTime();
			c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
			endDate = c.getTime();
			downloadRecordCount();
		}
	}

	private void findView() {

		previous = (ImageView) findViewByName("ivPrevious");
		next = (ImageView) findViewByName("ivNext");
		textView_date = (TextView) findViewByName("textView_date");

	}

	private void initialView() {
		// The pattern gives the year, two spaces, and the full month name.
		textView_date.setText(DateFormat.format("yyyy  MMMM", month));
		// The view opens on the current month, so the forward button starts hidden.
		next.setVisibility(View.INVISIBLE);
		// Adapter - GridView
		GridView gvDayOfWeek = (GridView) findViewByName("gvDayOfWeek");
		
		gvDayOfWeek.setAdapter(new BreathDayOfWeekAdapter(this));

		// The adapter gets the month calendar and the picked date, which it may use to highlight
		// that day.
		calAdapter = new BreathCalendarAdapter( this, month, lastPickedDate);
		GridView gvDays = (GridView) findViewByName("gvDays");
		gvDays.setAdapter(calAdapter);
		gvDays.setOnItemClickListener( dayItemClickListener);

		// Record GridView
		gvRecord = (GridView) findViewByName("gvRecord");
		BreathRecordAdapter breathRecordAdapter = new BreathRecordAdapter(
				this, lastPickedDate.replace("/", "."));
		gvRecord.setAdapter(breathRecordAdapter);

	}

	private void refreshCalendar() {
		calAdapter.refreshDays();
		calAdapter.notifyDataSetChanged();
		// Reposting calendarUpdater rebuilds items for the new targetDate, because refreshDays
		// alone does not reload the record marks.
		handler.post(calendarUpdater); // reload the days that have records

		textView_date.setText(DateFormat.format("yyyy  MMMM", month));
	}

	private void initTitle() {
		RHelper helper = Helper.R;
		final TextView action_right = (TextView) findViewById(RHelper
				.getIdByName(mContext, "id", "action_btn_right"));
		// The today button restarts this activity and finishes the current one, so onCreate resets
		// month, lastPickedDate and the static positions.
		action_right.setText(getStringId("ecg_today"));
		action_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BreathTrainingCalendarActivity.this, BreathTrainingCalendarActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Steps one month back. From the first month of the year it wraps to the last month of the
	 * year before, with day 1.
	 */
	public void onClickBtnLast(View view) {
		if (month.get( Calendar.MONTH) == month.getActualMinimum( Calendar.MONTH)) {
			month.set( (month.get(Calendar.YEAR) - 1), month.getActualMaximum(Calendar.MONTH), 1);
		} 
		else {
			month.set( Calendar.MONTH, month.get(Calendar.MONTH) - 1);
		}
		// Going back always leaves a later month to return to. This method only ever shows the
		// forward button and never hides it.
		if (month.get( Calendar.YEAR) < Calendar.getInstance().get( Calendar.YEAR) || month.get( Calendar.MONTH) <= Calendar.getInstance().get( Calendar.MONTH)-1) {
			next.setVisibility(View.VISIBLE);
		}
		
		todayPosition = 0;
		
		Calendar c = Calendar.getInstance();
		c.setTime(month.getTime());
		// Keeps targetDate moving with the displayed month, so LoadGrid marks that month's days.
		targetDate = c.getTime();
		
		// The default pick is day 01 of the shown month. If the shown month number equals today's
		// month number, today's date is used instead. Only the month part is compared.
		lastPickedDate = new StringBuilder().append(month.get( Calendar.YEAR)).append("/").append(String.format("%02d", Integer.valueOf(month.get(Calendar.MONTH)+1))).append("/").append("01").toString();
		if (String.format("%02d", Integer.valueOf(month.get(Calendar.MONTH)+1)).equals(getNowWithoutHHmm().split("/")[1])) {
			lastPickedDate = getNowWithoutHHmm();
		}
		BreathRecordAdapter breathRecordAdapter = new BreathRecordAdapter ( this, lastPickedDate.replace( "/", "."));
		gvRecord.setAdapter(breathRecordAdapter);
		// Must follow the targetDate update so the posted calendarUpdater queries the new month.
		refreshCalendar();
		
		NetworkHelper network = Helper.network;
        if (network.haveInternet(BreathTrainingCalendarActivity.this, false)) {
			// Recomputes startDate and endDate from the new targetDate before the count request
			// uses them.
			setRecordRange();
			downloadRecordCount();
		}
		
	}

	/** click next month button change next month */ 
	public void onClickBtnNext(View view) {
		// Mirrors onClickBtnLast. From the last month of the year it wraps to January of the next
		// year, with day 1.
		if (month.get( Calendar.MONTH) == month.getActualMaximum( Calendar.MONTH)) {
			month.set( (month.get(Calendar.YEAR) + 1), month.getActualMinimum(Calendar.MONTH), 1);
		} 
		else {
			month.set( Calendar.MONTH, month.get( Calendar.MONTH) + 1);
		}
		// Hides the forward button once the shown year and month reach the current ones, so future
		// months cannot be opened.
		if (month.get( Calendar.YEAR) >= Calendar.getInstance().get( Calendar.YEAR) && month.get( Calendar.MONTH) >= Calendar.getInstance().get( Calendar.MONTH)) {
			next.setVisibility(View.INVISIBLE);
		} 
		else {
			next.setVisibility(View.VISIBLE);
		}
		
		todayPosition = 0;
		
		Calendar c = Calendar.getInstance();
		c.setTime(month.getTime());
		targetDate = c.getTime();
		
		lastPickedDate = new StringBuilder().append(month.get( Calendar.YEAR)).append("/").append(String.format("%02d", Integer.valueOf( month.get(Calendar.MONTH)+1))).append("/").append("01").toString();
		if (String.format("%02d", Integer.valueOf(month.get(Calendar.MONTH)+1)).equals(getNowWithoutHHmm().split("/")[1])) {
			lastPickedDate = getNowWithoutHHmm();
		}
		BreathRecordAdapter breathRecordAdapter = new BreathRecordAdapter ( BreathTrainingCalendarActivity.this, lastPickedDate.replace("/", "."));
		gvRecord.setAdapter(breathRecordAdapter);
		refreshCalendar();

		NetworkHelper network = Helper.network;
        if(network.haveInternet(BreathTrainingCalendarActivity.this,false)){
			setRecordRange();
			downloadRecordCount();
		}
	}


	/** collects the days of the target month that have breath records */
	public void LoadGrid() {
		//get startDay , endDay for query 
		try {
			// This pattern formats both query bounds, and LoadGrid reads the record times back in
			// the same dotted layout.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
	    	Calendar c = Calendar.getInstance();
	        c.setTime(targetDate);
	        c.set(java.util.Calendar.HOUR_OF_DAY, 0);// set hour as 0
	        c.set(java.util.Calendar.MINUTE, 0);// set minute as 0
	        c.set(java.util.Calendar.SECOND, 0);// set sec as 0 
			
	        c.set(Calendar.DAY_OF_MONTH,1);
			// LoadGrid also overwrites the shared startDate and endDate, which the download
			// methods read later.
			startDate=c.getTime();
			
			c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
			endDate=c.getTime();
			
			//query local records of the month
			ECGBreathRecordDataSource datasource = new ECGBreathRecordDataSource(this);        
			// The end bound is the last day of the month at 00:00:00.
			ArrayList<ECGBreathRecordDataEntity> list = datasource.getECGBreathRecordByDate(dateFormat.format(startDate), dateFormat.format(endDate)) ;
			for (ECGBreathRecordDataEntity br : list) {
				// Takes the date part of "yyyy.MM.dd HH:mm:ss" and its third dotted field, for
				// example "07". Each day is added once.
				String strDate = br.getRecordTime().split(" ")[0].split("\\.")[2];
				if (!items.contains(strDate))
					items.add(strDate);
			}
		}
		catch(Exception e){} 
	}

	//Download data
	private void downloadRecord() {
		// The dialog stays up until the record receiver cancels it, or until the catch below does
		// when the service cannot be started.
		progressDialog = ProgressDialog.show(this, "", getResources().getString(getStringId("ecg_processing")), true);
		try {
			Intent intent = new Intent();
			intent.setClass(this, GetECGBreathRecordService.class);
			intent.putExtra("id", ECGBox.startup.username);
			intent.putExtra("password", ECGBox.startup.password);
			intent.putExtra("startDate", (new StringBuilder()).append(ECGBreathRecordDataEntity.FORMAT_DATE.format(startDate)).append(" 00:00:00").toString());
			// Using 24:00:00 on the end day makes the requested range cover the whole last day of
			// the month.
			intent.putExtra("endDate", (new StringBuilder()).append(ECGBreathRecordDataEntity.FORMAT_DATE.format(endDate)).append(" 24:00:00").toString());
			startService(intent);// call the service and send the data to the following receiver
		}
		catch(Exception e) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}
	}

	// Sets startDate and endDate to the first and last day of targetDate's month at 00:00:00.
	private void setRecordRange() {
		Calendar c = Calendar.getInstance();
		c.setTime(targetDate);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.DAY_OF_MONTH, 1);
		startDate = c.getTime();
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		endDate = c.getTime();
	}

	//Download data count
	private void downloadRecordCount() {
		// Same request shape as downloadRecord, but the target service returns only a count and a
		// cost.
		progressDialog = ProgressDialog.show(this, "", getResources().getString(getStringId("ecg_processing")), true);
		try {
			Intent intent = new Intent();
			intent.setClass(this, GetECGBreathRecordCountByDateService.class);
			intent.putExtra("id", ECGBox.startup.username);
			intent.putExtra("password", ECGBox.startup.password);
			intent.putExtra("startDate", (new StringBuilder()).append(ECGBreathRecordDataEntity.FORMAT_DATE.format(startDate)).append(" 00:00:00").toString());
			intent.putExtra("endDate", (new StringBuilder()).append(ECGBreathRecordDataEntity.FORMAT_DATE.format(endDate)).append(" 24:00:00").toString());
			startService(intent);
		}
		catch (Exception e) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}
	}

	public Runnable calendarUpdater = new Runnable() {
		@Override
		public void run() {
			// LoadGrid only appends, so items is cleared first to drop the marks from the previous
			// month.
			items.clear();
			LoadGrid(); // prepare data
			calAdapter.setItems(items); // render configuration of data according items
			calAdapter.notifyDataSetChanged(); // auto refresh
		}
	};

	BroadcastReceiver onGetECGBreathRecordCountByDateService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.cancel();
			// A result of "0" is treated as success, and any other value is ignored apart from the
			// log.
			String result = intent.getExtras().getString("result");
			Log.i(TAG, "onGetECGBreathRecordCountByDateService  back  result= " + result);
			if (result.equals("0")) {
				final int jsonECGHRCount = intent.getExtras().getInt("jsonECGBreathCount");
				// The cost is cut to an int and kept at least 1. For example, 0.4 becomes 1 and
				// 2.7 becomes 2.
				final int jsonECGHRCost = (int)intent.getExtras().getDouble("jsonECGBreathCost") < 1? 1 : (int)intent.getExtras().getDouble("jsonECGBreathCost");
				// The dialog is shown only when the server reports at least one record. Confirming
				// downloads the month, and the negative button does nothing.
				if (jsonECGHRCount > 0) {
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							AlertDialog.Builder builder = new AlertDialog.Builder(BreathTrainingCalendarActivity.this)
								.setMessage( getResources().getString( getStringId("ecg_heart_rhythm_history_sync_message"), jsonECGHRCount, jsonECGHRCost));
							RHelper helper = Helper.R;
							AlertDialog.Builder builder1 = builder
								.setPositiveButton( RHelper.getStringId( mContext, "ecg_confirm"), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										NetworkHelper network = Helper.network;
							        	// The network is checked again at confirm time, because
							        	// the dialog may have been open for some time.
							        	if(network.haveInternet(BreathTrainingCalendarActivity.this, false)){
											downloadRecord(); 
										}
									}
								});
							RHelper helper1 = Helper.R;
							AlertDialog.Builder builder2 = builder1
								.setNegativeButton( RHelper.getStringId( mContext, "ecg_cancel"), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										
									}
								});
							AlertDialog alert = builder2.create();
							alert.show();
						}
					});
				}
			}
		}
	};

	BroadcastReceiver onGetECGBreathRecordService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			String result = intent.getExtras().getString("result");
			Log.i(TAG, "onGetECGBreathRecordService  back  result= " + result);
			if (result.equals("0")) {
				// On success the day list is rebuilt for the current pick, and refreshCalendar
				// reposts calendarUpdater to requery the local records.
				final BreathRecordAdapter breathRecordAdapter = new BreathRecordAdapter(
						BreathTrainingCalendarActivity.this, lastPickedDate
								.replace("/", "."));
				gvRecord.setAdapter(breathRecordAdapter);

				refreshCalendar();
			}
		}
	};

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Unregisters both receivers that onCreate registered, once each.
		unregisterReceiver(onGetECGBreathRecordCountByDateService);
		unregisterReceiver(onGetECGBreathRecordService);
	}
}
