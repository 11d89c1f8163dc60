/*
 * Shows stored temperature readings as a scrollable trend chart for one day, one
 * Sunday-to-Saturday week or one calendar month, with average, highest and lowest values beside
 * it. Each change of period, date or ear/forehead mode goes through updateScreen, which works out
 * the date bounds, queries the local data source, fills the chart views and refreshes the three
 * value labels. When asked, and when the network is up, it also starts a service that counts the
 * server records for the period. A broadcast reply then offers a download through a second
 * service, whose reply redraws the screen from local data. The shared fields targetDate,
 * startDate, endDate, data_list and date_list carry state between these steps.
 */
package com.meldarix.temperature.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.meldarix.temperature.database.TemperatureRecordDataEntity;
import com.meldarix.temperature.database.TemperatureRecordDataSource;
import com.meldarix.temperature.helper.Helper;
import com.meldarix.temperature.service.GetTemperatureRecordByDateService;
import com.meldarix.temperature.service.GetTemperatureRecordCountByDateService;
import com.meldarix.temperature.utility.BaseActivity;
import com.meldarix.temperature.utility.TemperatureStartup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint({ "NewApi", "NewApi", "NewApi", "NewApi", "NewApi", "NewApi", "NewApi", "NewApi" })
public class TemperatureChartActivity extends BaseActivity {
	
	private TextView m_tvAvg;//平均
	private TextView m_tvMax;//最高
	private TextView m_tvMin;//最低
	
	private final static String TAG = "TemperatureChartActivity";

	private CheckBox m_btnDay;
	private CheckBox m_btnWeekly;
	private CheckBox m_btnMonthly;
	private TextView tvDate;
	private HorizontalScrollView m_HorizontalScrollView;
	private ViewGroup vChart1;

	// Picks both the date bounds built in updateTargetDate and the local query used in setupData.
	public enum VIEW_RANGE {
		DAY, WEEKLY, MOTHLY
	}

	// setupData maps EAR_TREND to record type 0 and FOREHEAD to type 1 for the local queries.
	public enum VIEW_POINT {
		EAR_TREND, FOREHEAD
	}

	private VIEW_POINT m_ViewPoint = VIEW_POINT.EAR_TREND;
	private VIEW_RANGE m_ViewRange = VIEW_RANGE.DAY;
	// These statistics are recomputed by setupData on each refresh and reset to 0 by clearData, so
	// a period with no records shows 0.0 for all three.
	private float minValue = 0;
	private float maxValue = 0;
	private float avgValue = 0;
	
	// Any moment inside the wanted period; updateTargetDate derives startDate and endDate from it.
	Date targetDate = new Date();
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
	// Used for the dates passed to the local data source and for the day and week labels.
	SimpleDateFormat dateFormatNew = new SimpleDateFormat("yyyy/MM/dd");

	// Parallel lists: the value at index i was recorded at the Calendar at the same index in
	// date_list.
	List<Float> data_list = new ArrayList<Float>();
	List<Calendar> date_list = new ArrayList<Calendar>();

	boolean redraw = false;

	private TrendScrollChart m_TrendScrollChart = null;
	private TrendChartCurrent m_TrendChart2 = null;
	private TrendChartLabel m_TrendChartLabel = null;

	// Null until updateTargetDate first runs; afterwards both hold midnight (hours, minutes and
	// seconds zeroed) of the period's first and last day.
	private Date startDate = null;
	private Date endDate = null;

	// Local record store, read both for the chart data and for the server ids sent to the
	// services.
	private TemperatureRecordDataSource tempDs;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getApplicationContext();
		mCustomTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView("temperature_sdk_chart_layout");
		
		// The charts and tempDs must exist before findView, because findView ends in
		// updateViewRange, which calls updateScreen and uses all of them.
		m_TrendChart2 = new TrendChartCurrent(this);
		m_TrendChartLabel = new TrendChartLabel(this);
		m_TrendScrollChart = new TrendScrollChart(this);
		m_TrendScrollChart.setOnDrawDoneEvent(onCallback);
	
		tempDs = new TemperatureRecordDataSource(getApplicationContext());
		
		// Both receivers are registered before findView, so the reply to the count request started
		// during findView can be received.
		IntentFilter ifGetTemperatureRecordCountByDateService = new IntentFilter(
				"GetTemperatureRecordCountByDateService");
		ifGetTemperatureRecordCountByDateService
				.addCategory(Intent.CATEGORY_DEFAULT);
		registerAppReceiver(onGetTemperatureRecordCountByDateService,
				ifGetTemperatureRecordCountByDateService);

		IntentFilter ifGetTemperatureRecordByDateServiceFromChart = new IntentFilter(
				"GetTemperatureRecordByDateServiceFromChart");
		ifGetTemperatureRecordByDateServiceFromChart
				.addCategory(Intent.CATEGORY_DEFAULT);
		registerAppReceiver(onGetTemperatureRecordByDateServiceFromChart,
				ifGetTemperatureRecordByDateServiceFromChart);
		
		findView();
		
		vChart1 = (ViewGroup) findViewByName("chart1");
		vChart1.addView(m_TrendChartLabel);
		
		ViewGroup vChart2 = (ViewGroup) findViewByName("chart2");
		vChart2.addView(m_TrendChart2);

		// A second full refresh; if the count request from findView is still pending, the flag
		// keeps updateScreen from starting another one.
		updateScreen(true);
	}
	
	// From API 33 (TIRAMISU) the receiver is registered as not exported, so only broadcasts from
	// this app reach it; older versions use the plain overload.
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each receiver registered in onCreate is unregistered here; a receiver left registered
		// would leak this activity.
		unregisterReceiver(onGetTemperatureRecordCountByDateService);
		unregisterReceiver(onGetTemperatureRecordByDateServiceFromChart);
	}

	// True while a count request is in flight; set by
	// callServiceGetTemperatureRecordCountByDateService and cleared by the count reply.
	private boolean getTemperatureRecordCountByDateServiceFlag = false;

	// Handles the count service's reply. Only a result of "0" continues, and only a count above
	// zero shows the dialog offering the download.
	BroadcastReceiver onGetTemperatureRecordCountByDateService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			// Cleared before the extras check, so a reply without extras still lets later
			// refreshes ask again.
			getTemperatureRecordCountByDateServiceFlag = false;
			if (intent.getExtras() == null) {
				return;
			}
			String result = intent.getExtras().getString("result");
			Log.d(TAG, "onGetTemperatureRecordCountByDateService result="
					+ result);
			if ("0".equals(result)) {
				final int count = intent.getExtras().getInt(COUNT);
				// The cost extra is a double truncated to int and raised to at least 1; for
				// example 0.4 becomes 0 and then 1, while 2.7 becomes 2.
				int cost1 = (int) intent.getExtras().getDouble(COST);
				if (cost1 < 1)
					cost1 = 1;
				final int cost = cost1;
				if (count > 0) {
					runOnUiThread(new Runnable() {
						public void run() {
							AlertDialog alert = new AlertDialog.Builder(TemperatureChartActivity.this)
									.setMessage(
											getResources().getString(
													getStringId("tempsdk_sync_message"), count, cost))
									.setPositiveButton(
											Helper.R.getStringId(mContext, "tempsdk_submit"),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// The download starts only if the network is
													// available when the button is pressed, not just
													// when the dialog was shown.
													if (Helper.network
															.haveInternet(
																	TemperatureChartActivity.this,
																	false))
														callServiceGetTemperatureRecordByDateServiceFromChart();
												}
											})
									.setNegativeButton(
											Helper.R.getStringId(mContext, "tempsdk_cancel"),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).create();
							alert.show();
						}
					});
				}
			}
		}
	};

	// Handles the download service's reply; on a result of "0" the screen is rebuilt from the
	// local data it stored.
	BroadcastReceiver onGetTemperatureRecordByDateServiceFromChart = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			if (intent.getExtras() == null) {
				return;
			}
			String result = intent.getExtras().getString("result");
			Log.d(TAG,
					"onGetTemperatureRecordByDateServiceFromChart result="
							+ result);
			if ("0".equals(result)) {
				runOnUiThread(new Runnable() {
					public void run() {
						// Passing false skips the count check, so a finished download does not
						// start another count request and dialog.
						updateScreen(false);
					}
				});
			}
		}
	};

	// Asks the count service about the current startDate..endDate period. The FROM_ACTIVITY extra
	// holds the same string as the action that onGetTemperatureRecordCountByDateService listens
	// for.
	private void callServiceGetTemperatureRecordCountByDateService() {
		Log.d(TAG, "callServiceGetTemperatureRecordCountByDateService");
		getTemperatureRecordCountByDateServiceFlag = true;
		progressDialog = ProgressDialog.show(TemperatureChartActivity.this, "",
				getResources().getString(getStringId("tempsdk_processing")), true);
		try {
			Intent intent = new Intent();
			intent.setClass(this,
					GetTemperatureRecordCountByDateService.class);
			intent.putExtra(FROM_ACTIVITY,
					"GetTemperatureRecordCountByDateService");

			// The date extras use TemperatureRecordDataEntity.FORMAT_DATE with fixed times of day
			// appended, while the local query below uses dateFormatNew.
			intent.putExtra(ID, TemperatureStartup.username);
			intent.putExtra(PASSWORD, TemperatureStartup.password);
			intent.putExtra(START_DATE,
					TemperatureRecordDataEntity.FORMAT_DATE.format(startDate)
							+ " 00:00:00");
			intent.putExtra(END_DATE,
					TemperatureRecordDataEntity.FORMAT_DATE.format(endDate)
							+ " 24:00:00");

			// Joins the server ids of local records in the period, skipping records whose id is
			// -1; ids 5, -1 and 9 give "5,9", and no matching records give an empty string.
			String strId = "";
			ArrayList<TemperatureRecordDataEntity> list = tempDs
					.getTemperatureRecordByDate(dateFormatNew.format(startDate),
							dateFormatNew.format(endDate));
			Log.i(TAG, "get local data count " + list.size());
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getServerId() != -1) {
					if (strId.equals("")) {
						strId += list.get(i).getServerId();
					} else {
						strId += "," + list.get(i).getServerId();
					}
				}
			}

			intent.putExtra(SERVER_ID, strId);
			startService(intent);

		} catch (Exception e) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}		
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}
	}

	// Builds the same request as the count call but sends it to the download service, with no
	// in-flight flag and no try/catch.
	private void callServiceGetTemperatureRecordByDateServiceFromChart() {
		Log.d(TAG, "callServiceGetTemperatureRecordByDateServiceFromChart");
		progressDialog = ProgressDialog.show(TemperatureChartActivity.this, "",
				getResources().getString(getStringId("tempsdk_processing")), true);
		Intent intent = new Intent();
		intent.setClass(this, GetTemperatureRecordByDateService.class);
		intent.putExtra(FROM_ACTIVITY, "GetTemperatureRecordByDateServiceFromChart");

		intent.putExtra(ID, TemperatureStartup.username);
		intent.putExtra(PASSWORD, TemperatureStartup.password);
		intent.putExtra(START_DATE, TemperatureRecordDataEntity.FORMAT_DATE
				.format(startDate) + " 00:00:00");
		intent.putExtra(END_DATE, TemperatureRecordDataEntity.FORMAT_DATE
				.format(endDate) + " 24:00:00");

		String strId = "";
		ArrayList<TemperatureRecordDataEntity> list = tempDs
				.getTemperatureRecordByDate(dateFormatNew.format(startDate),
						dateFormatNew.format(endDate));
		Log.i(TAG, "get local data count " + list.size());
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getServerId() != -1) {
				if (strId.equals("")) {
					strId += list.get(i).getServerId();
				} else {
					strId += "," + list.get(i).getServerId();
				}
			}
		}

		intent.putExtra(SERVER_ID, strId);
		startService(intent);
	}

	// Order matters: the value labels and tvDate are looked up before initViewRange, whose
	// updateScreen call writes to them. Any exception is logged and not rethrown, so the activity
	// keeps running.
	private void findView() {
		try {
			initRefValue();
			initTargetDate();
			initHorizontalScrollView();
			initViewRange();
			initTitle();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}
	
	// Sets the ear title to match m_ViewPoint's starting value, EAR_TREND.
	private void initTitle() {
        TextView action_title = (TextView) findViewById(Helper.R.getIdByName(mContext, "id", "action_title"));
        String title = getResources().getString(  Helper.R.getStringId(mContext, "tempsdk_ear_chart_title"));
        action_title.setText(title);
	}

	private void initRefValue() {
		m_tvAvg = (TextView) findViewByName("tvAvg");
        m_tvMax = (TextView) findViewByName("tvMax");
        m_tvMin = (TextView) findViewByName("tvMin");
	}

	public void onClickRightBtn(View view) {
		showDialog(ID_VIEW_POINT_DIALOG);
	}

	// Passed to showDialog; the framework calls onCreateDialog with this id and reuses the dialog
	// it builds on later calls.
	public static final int ID_VIEW_POINT_DIALOG = 20;

	// Builds a list dialog that switches between ear and forehead readings; any other id gets an
	// empty dialog from the bare builder.
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch (id) {
		case ID_VIEW_POINT_DIALOG:
			final CharSequence[] items = {
					getResources().getString(getStringId("tempsdk_type0")),
					getResources().getString(getStringId("tempsdk_type1")) };

			builder.setTitle(getResources().getString(
					getStringId("tempsdk_choose")));
			builder.setNegativeButton(
					getResources().getString(getStringId("tempsdk_cancel")),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissDialog(ID_VIEW_POINT_DIALOG);
						}
					});

			// Item 0 selects the ear chart and item 1 the forehead chart; each choice refreshes
			// the chart and then sets the matching title.
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					String title = "";
					switch (item) {
					case 0:
						title = getResources().getString(
								Helper.R.getStringId(mContext, "tempsdk_ear_chart_title"));
						m_ViewPoint = VIEW_POINT.EAR_TREND;
						// A mode change keeps the same period, so no new count request is made.
						updateScreen(false);
						break;

					case 1:
						title = getResources().getString(
								Helper.R.getStringId(mContext, "tempsdk_forehead_chart_title"));
						m_ViewPoint = VIEW_POINT.FOREHEAD;
						updateScreen(false);
						break;
					}
					TextView action_title = (TextView) findViewById(Helper.R.getIdByName(mContext, "id", "action_title"));
					action_title.setText(title);
				}
			});

			break;
		}
		return builder.create();
	}

	private void initTargetDate() {
		findViewByName("btnLeft")
				.setOnTouchListener(new View.OnTouchListener() {
					// This acts only when the finger is lifted, so one press moves the date once.
					// Returning false lets the view handle the event as usual.
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP)
							updateTagerDate(-1);
						return false;
					}
				});

		// The left container and its button both step back one period, so a touch on either area
		// works.
		findViewByName("llLeft").setOnTouchListener(
				new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP)
							updateTagerDate(-1);
						return false;
					}
				});

		tvDate = (TextView) findViewByName("tvDate");
		
		findViewByName("btnRight")
				.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP)
							updateTagerDate(1);
						return false;
					}
				});

		findViewByName("llRight").setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP)
							updateTagerDate(1);
						return false;
					}
				});

	}

	private void initHorizontalScrollView() {
		m_HorizontalScrollView = (HorizontalScrollView) findViewById(Helper.R
				.getId(mContext, "chart_scrollview"));
		m_HorizontalScrollView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// When the finger is lifted the chart snaps to an item via setScrollPosition; returning
		// false leaves scrolling to the view itself.
		m_HorizontalScrollView
				.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View view, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							setScrollPosition();
						}
						return false;
					}
				});
	}

	// Moves targetDate by one unit of the current range: 1 day, 7 days or 1 calendar month times
	// offset. updateTargetDate then snaps to whichever month the new date falls in.
	private void updateTagerDate(int offset) {
		// The day counts only apply to DAY and WEEKLY; monthly steps use Calendar.MONTH below, so
		// the 30 is never applied.
		int days = 0;
		switch (m_ViewRange) {
		case DAY:
			days = 1;
			break;

		case WEEKLY:
			days = 7;
			break;

		case MOTHLY:
			days = 30;
			break;
		}

		days *= offset;

		Calendar c = Calendar.getInstance();
		c.setTime(targetDate);
		// Calendar clamps the day of month when adding months, so day 31 moved forward into a
		// 30-day month lands on day 30.
		if (m_ViewRange == VIEW_RANGE.MOTHLY) {
			c.add(Calendar.MONTH, offset);
		} else {
			c.add(Calendar.DATE, days);
		}
		targetDate = c.getTime();

		updateScreen(true);
	}

	private void initViewRange() {
		m_btnDay = (CheckBox) findViewByName("btnDay");
		m_btnWeekly = (CheckBox) findViewByName("btn_weekly");
		m_btnMonthly = (CheckBox) findViewByName("btn_monthly");

		// Choosing a range also resets targetDate to the current time, so the new range opens on
		// the period that contains today.
		m_btnDay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				m_ViewRange = VIEW_RANGE.DAY;
				targetDate = new Date();
				updateViewRange();
			}
		});

		m_btnWeekly.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				m_ViewRange = VIEW_RANGE.WEEKLY;
				targetDate = new Date();
				updateViewRange();
			}
		});

		m_btnMonthly.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				m_ViewRange = VIEW_RANGE.MOTHLY;
				targetDate = new Date();
				updateViewRange();
			}
		});
		// Runs once at start-up to apply the default DAY range, which also performs the first
		// updateScreen.
		updateViewRange();
	}

	// All three buttons are first set to the unselected look and state, then only the one matching
	// m_ViewRange is marked, so exactly one shows as selected.
	private void updateViewRange() {
		int off_id = getDrawableId("tempsdk_btn_30days_s");
		int on_id = getDrawableId("tempsdk_btn_30days");
		
		m_btnDay.setBackgroundResource(off_id);
		m_btnWeekly.setBackgroundResource(off_id);
		m_btnMonthly.setBackgroundResource(off_id);
		
		m_btnDay.setTextColor(getColorByName("tempsdk_btn_unselect"));
		m_btnWeekly.setTextColor(getColorByName("tempsdk_btn_unselect"));
		m_btnMonthly.setTextColor(getColorByName("tempsdk_btn_unselect"));
		
		m_btnDay.setChecked(false);
		m_btnWeekly.setChecked(false);
		m_btnMonthly.setChecked(false);

		switch (m_ViewRange) {
		case DAY:
			m_btnDay.setTextColor(getColorByName("tempsdk_btn_select"));
			m_btnDay.setChecked(true);
			m_btnDay.setBackgroundResource(on_id);
			break;
		case WEEKLY:
			m_btnWeekly.setTextColor(getColorByName("tempsdk_btn_select"));
			m_btnWeekly.setChecked(true);
			m_btnWeekly.setBackgroundResource(on_id);
			break;
		case MOTHLY:
			m_btnMonthly.setTextColor(getColorByName("tempsdk_btn_select"));
			m_btnMonthly.setChecked(true);
			m_btnMonthly.setBackgroundResource(on_id);
			break;
		}

		updateScreen(true);
	}

	private void clearData() {
		data_list.clear();
		date_list.clear();
		avgValue = 0;
		minValue = 0;
		maxValue = 0;
	}

	// The scroll chart reports the value for its current position when it finishes drawing; it is
	// copied into the current-value chart, which is redrawn.
	TrendScrollChart.onDrawDoneEvent onCallback = new TrendScrollChart.onDrawDoneEvent() {
		public void responseValue(float currentVal) {
			m_TrendChart2.currentVal = currentVal;
			m_TrendChart2.invalidate();
		}
	};

	// The order is required: updateTargetDate sets the bounds that setupData queries, and
	// addScrollContent and updateRefValue read the lists and statistics that setupData fills.
	void updateScreen(boolean checkDownload) {
		updateTargetDate();
		setupData();
		addScrollContent();
		updateRefValue();

		if (checkDownload) {
			// 如果有補上下載
			if (Helper.network.haveInternet(this, false)) {
				if (getTemperatureRecordCountByDateServiceFlag == false)
					callServiceGetTemperatureRecordCountByDateService();
			}
		}
	}
	
	void updateRefValue() {		
		// Each label is the title, a colon and the value to one decimal place; an average of 36.57
		// shows as 36.6.
		m_tvAvg.setText(String.valueOf(getResources().getString(  Helper.R.getStringId(mContext, "tempsdk_average_title"))) + ":" + String.format("%2.1f", avgValue));
		m_tvMax.setText(String.valueOf(getResources().getString(  Helper.R.getStringId(mContext, "tempsdk_highest_title"))) + ":" + String.format("%2.1f", maxValue));
		m_tvMin.setText(String.valueOf(getResources().getString(  Helper.R.getStringId(mContext, "tempsdk_lowest_title"))) + ":" + String.format("%2.1f", minValue));
	}

	// Turns targetDate into startDate, endDate and the tvDate label. DAY uses the same midnight
	// for both bounds and a label of that date; failures are logged, and the label is left
	// unchanged.
	public void updateTargetDate() {

		Calendar c = Calendar.getInstance();
		c.setTime(targetDate);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		String dateString = dateFormatNew.format(targetDate);

		try {
			switch (m_ViewRange) {
			case DAY:
				startDate = c.getTime();
				endDate = c.getTime();
				break;
			case WEEKLY:
				// With Sunday as the first day of the week, setting DAY_OF_WEEK stays in the same
				// week: a Wednesday gives the preceding Sunday as start and the following Saturday
				// as end.
				c.setFirstDayOfWeek(Calendar.SUNDAY);
				c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
				startDate = c.getTime();

				c.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
				endDate = c.getTime();

				dateString = dateFormatNew.format(startDate) + "~"
						+ dateFormatNew.format(endDate);
				break;
			case MOTHLY:

				// Start is day 1 and end is the month's real last day, so a 30-day month gives day
				// 1 to day 30 and a 31-day month day 1 to day 31.
				c.set(Calendar.DATE, 1);
				startDate = c.getTime();

				c.set(Calendar.DATE, c.getActualMaximum(Calendar.DAY_OF_MONTH));
				endDate = c.getTime();

				// The month label uses the default locale's month name, for example year, a dash
				// and the short month.
				dateString = (new SimpleDateFormat("yyyy-MMM")).format(startDate);

				break;
			}

			tvDate.setText(dateString);

		} catch (Exception e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}
		Log.i(TAG, "Target Date : " + dateString);
	}

	// Only when the period has data does this put the scroll chart back into the scroll view; with
	// no data the view is left as it is.
	private void addScrollContent() {
		if (data_list != null && data_list.size() > 0) {
			if (m_HorizontalScrollView != null) {
				m_HorizontalScrollView.removeAllViews();
				m_HorizontalScrollView.addView(m_TrendScrollChart);

				// The scroll to the right end runs 100 ms later on the main thread, after the
				// newly added child has been laid out; scrolling at once could act before its
				// width is known.
				Handler handler = new Handler();
			    handler.postDelayed(new Runnable() {
			        @Override
			        public void run() {
			        	m_HorizontalScrollView.fullScroll(View.FOCUS_RIGHT);
			        }
			    }, 100);
			}
		}
	}

	// Waits until scrolling has stopped, then snaps to the current item
	private void setScrollPosition() {
		// Samples scrollX, then compares it again 50 ms later; while it keeps changing the check
		// repeats, and once two samples match it scrolls to the current item's offset.
		final int position = m_HorizontalScrollView.getScrollX();
		Handler handler = new Handler();
	    handler.postDelayed(new Runnable() {
	        @Override
	        public void run() {
	        	if( position == m_HorizontalScrollView.getScrollX() ){
	        		m_HorizontalScrollView.scrollTo(m_TrendScrollChart.getCurrentItemOffsetPosition(), 0);
	        	}else{
	        		setScrollPosition();
	        	}
	        }
	    }, 50);

	}

	// Loads the records for the current mode and period, fills data_list, date_list and the
	// statistics, and sets up the chart's value range and labels.
	private void setupData() {
		ArrayList<TemperatureRecordDataEntity> list = new ArrayList<TemperatureRecordDataEntity>();
		
		int type = 0;
		
		switch (m_ViewPoint) {
		case EAR_TREND:
			type = 0;
			break;
		case FOREHEAD:
			type = 1;
			break;
		}
		
		// MOTHLY uses the same range query as WEEKLY, with the month's first and last day as
		// bounds.
		switch (m_ViewRange) {
		case DAY:
			list = tempDs.getTemperatureRecordByDay(dateFormatNew.format(startDate), type);				
			break;
		case WEEKLY:
			list = tempDs.getTemperatureRecordByWeekly(dateFormatNew.format(startDate), dateFormatNew.format(endDate), type);
			break;
		case MOTHLY:
			list = tempDs.getTemperatureRecordByWeekly(dateFormatNew.format(startDate), dateFormatNew.format(endDate), type);
			break;
		}
			
		
		clearData();

		// With no records the lists stay empty after clearData, and the charts are only redrawn
		// with the cleared data.
		if (list == null || list.size() == 0) {
			m_TrendChart2.setViewPoint(m_ViewPoint);
			m_TrendScrollChart.invalidate();
			m_TrendChartLabel.invalidate();
		}

		if (list != null && list.size() > 0) {
			float sumValue = 0;
			// Starting values chosen so the first reading always replaces both; they are only used
			// when the list is not empty.
			minValue = 9999999f;
			maxValue = -1;

			// Walks the list from the end, so data_list and date_list hold the records in the
			// reverse of the order the query returned.
			for (int i = list.size() - 1; i >= 0; i--) {
				float _value = list.get(i).getValue();
				Calendar cal = Calendar.getInstance();
				try {
					// If the record time cannot be parsed, the Calendar keeps the current time and
					// the value is still added, so the two lists stay the same length.
					cal.setTime(TemperatureRecordDataEntity.FORMAT2.parse(list.get(i).getRecordTime()));
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				date_list.add(cal);
				// Values are rounded to one decimal using Locale.US so the decimal point parses
				// back; 36.57 is stored as 36.6. The statistics use the unrounded values.
				data_list.add(Float.parseFloat(String.format(Locale.US, "%2.1f", _value)));

				if (minValue > _value)
					minValue = _value;

				if (maxValue < _value)
					maxValue = _value;

				sumValue += _value;

			}

			// Plain mean of the raw values; readings 36.0 and 37.0 give 36.5.
			avgValue = sumValue / list.size();

			m_TrendScrollChart.setViewRange(m_ViewRange);
			m_TrendChart2.setViewPoint(m_ViewPoint);
			
			m_TrendScrollChart.setDataList(data_list);
			m_TrendScrollChart.setDateList(date_list);

			List<String> dS1_rular = new ArrayList<String>();
			dS1_rular.clear();

			// Fixed scale: labels 34, 37, 40 and 43, a range of 3 × 4 = 12 and a minimum of 34 − 3
			// = 31, so the plotted span is 31 to 43 whatever the data.
			float gap = 3f;
			int floorLine = 34;

			dS1_rular.add(String.valueOf(floorLine));
			dS1_rular.add(String.valueOf((int) (floorLine + gap)));
			dS1_rular.add(String.valueOf((int) (floorLine + gap * 2)));
			dS1_rular.add(String.valueOf((int) (floorLine + gap * 3)));

			m_TrendChartLabel.setLabel(dS1_rular);

			m_TrendScrollChart.setRange(Float.valueOf(String
					.valueOf(gap * 4)));

			m_TrendScrollChart.setValueMin(floorLine - gap);
			m_TrendChartLabel.invalidate();
			m_TrendScrollChart.invalidate();
		}
	}
	
	// Splits on spaces and keeps characters 5 to 9 of the first part, the month-day part of a
	// "yyyy-MM-dd" style date, with the second part unchanged.
	public String[] splitDate(String date) {
		String[] strDate = date.split(" ");
		if (strDate[0] != null) {
			strDate[0] = strDate[0].substring(5, 10);
		}

		if (strDate[1] == null) {
			strDate[1] = "";
		}

		return strDate;
	}
	
	// Leaving through this hook just finishes the activity, and onDestroy then unregisters the
	// receivers.
	@Override
	protected final void backActivity() {
		Log.d(TAG, "backActivity()");			
		finish();
	}

	public void onClickLeftBtn(View view) {
		finish();
	}
}
