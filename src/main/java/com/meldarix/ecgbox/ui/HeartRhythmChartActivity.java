/*
 * Shows a scrollable trend of either heart rate or vitality age for one day, week or month of
 * locally stored heart-rhythm records, with average, highest and lowest values beneath. The shared
 * state targetDate, m_ViewRange and m_ViewPoint drives updateScreen. It first turns targetDate
 * into StartDate and EndDate, then loads and summarises records, then fills the label, scroll and
 * current-value chart views; StartDate and EndDate must be set before any query or service call
 * uses them. When asked to check downloads and the device is online, it sends the server ids
 * already held locally to a count service. That service's broadcast reply may open a confirm
 * dialog that starts a download service, whose own reply redraws from the database without
 * checking again.
 */
package com.meldarix.ecgbox.ui;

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

import com.meldarix.ecgbox.ECGBox;
import com.meldarix.ecgbox.ECG_RES;
import com.meldarix.ecgbox.database.ECGHRRecordDataEntity;
import com.meldarix.ecgbox.database.ECGHRRecordDataSource;
import com.meldarix.ecgbox.helper.Helper;
import com.meldarix.ecgbox.helper.RHelper;
import com.meldarix.ecgbox.service.GetECGHRRecordByDateService;
import com.meldarix.ecgbox.service.GetECGHRRecordCountByDateService;
import com.meldarix.ecgbox.utility.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 心跳節律趨勢圖，心律年齡趨勢圖
 */
@SuppressLint("NewApi")
public class HeartRhythmChartActivity extends BaseActivity {
	/**     檢視範圍      */
	public enum VIEW_RANGE { DAY, WEEKLY, MOTHLY};
	/**     觀察面向      */
	public enum VIEW_POINT { HR_TREND, VITALITY_AGE};
	private static final String TAG = "HR_ChartActivity";
	/**
	 * Dialog id passed to showDialog by the title's right button and handled first in
	 * onCreateDialog.
	 */
	public static final int ID_VIEW_POINT_DIALOG = 20;//view point dialog id
	
	
    private TextView tvDate;//檢視的日期
    private ViewGroup vChart1;//Chart區域Left
    private HorizontalScrollView  m_HorizontalScrollView;//Chart區域Right
    private TextView  m_tvAvg;//title
    private TextView  m_tvMax;//title
    private TextView  m_tvMin;//title
    private CheckBox  m_btnDay;//下方Day tab
    private CheckBox  m_btnWeekly;//下方weekly tab
    private CheckBox  m_btnMonthly;//下方month tab
    
    //for Life Trend
    private VIEW_POINT m_ViewPoint = VIEW_POINT.HR_TREND;
    /**
     * Length of the period shown; a tab click changes it and resets targetDate to now.
     */
    private VIEW_RANGE m_ViewRange = VIEW_RANGE.DAY;//預設顯示day
    /**
     * Whole-number statistics of the loaded period, reset to 0 by clearData so an empty period
     * shows 0 for all three.
     */
    private int minHR = 0;
    private int maxHR = 0;
    private int avgHR = 0;
    /**
     * Any instant inside the period to show; updateTargetDate derives the period's first and last
     * day from it, and the arrows move it by one period.
     */
    Date targetDate = new Date();
    /**
     * Dot-separated day format used for the local database queries; dateFormatNew below formats
     * only the header text.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    SimpleDateFormat dateFormatNew = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * Parallel lists filled by setupData: entry i of data_list is the value recorded at entry i of
     * date_list.
     */
    List<Float> data_list = new ArrayList<Float>();
    List<Calendar> date_list = new ArrayList<Calendar>();

    boolean redraw=false;
    private TrendScrollChart m_TrendScrollChart  = null;//chart
    private TrendChartCurrent m_TrendChart2      = null;
    private TrendChartLabel   m_TrendChartLabel  = null;
    /**
     * First and last day of the current period at midnight, both null until updateTargetDate first
     * runs.
     */
    private Date StartDate = null;
    private Date EndDate = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this.getApplicationContext();
        // Window features must be requested before setContentView, which Android enforces, so this
        // call has to stay above it.
        mCustomTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ECG_RES.HEART_RHYTHM_LAYOUT.CHART);
        setupMoreTitle(this, RHelper.getStringId(mContext, ECG_RES.STRING.HR_HISTORY_TITLE), actionRightClick);
        
        
        // The three chart views are created before findView because findView already reaches
        // setupData through updateViewRange, and setupData calls methods on all three.
        m_TrendChart2 = new TrendChartCurrent(this);
        m_TrendChartLabel = new TrendChartLabel(this);
        m_TrendScrollChart = new TrendScrollChart(this);
        

        
        m_TrendScrollChart.setOnDrawDoneEvent(onCallback);


	    findView();
	    vChart1 = (ViewGroup) findViewByName("chart1");
	    vChart1.addView(m_TrendChartLabel);
	    ViewGroup vChart2 = (ViewGroup) findViewByName("chart2");
	    vChart2.addView(m_TrendChart2);
	    // findView has already run updateScreen(true) once through updateViewRange; this repeats
	    // it with the charts attached, and if the first call started a count request, the pending
	    // flag keeps this one from starting another.
	    updateScreen(true);
	    
	    
	    IntentFilter if_GetECGHRRecordCountByDateService = new IntentFilter("GET_ECG_HR_RECORD_COUNT_BY_DATE_SERVICE");
		if_GetECGHRRecordCountByDateService.addCategory(Intent.CATEGORY_DEFAULT);
		// From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED so only broadcasts
		// from this app reach it; older versions take no flag.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(onGetECGHRRecordCountByDateService, if_GetECGHRRecordCountByDateService, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(onGetECGHRRecordCountByDateService, if_GetECGHRRecordCountByDateService);
		}
	    
	    
		IntentFilter if_GetECGHRRecordByDateServiceFromChart = new IntentFilter("GET_ECG_HR_RECORD_BY_DATE_SERVICE_FROM_CHART");
		if_GetECGHRRecordByDateServiceFromChart.addCategory(Intent.CATEGORY_DEFAULT);
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(onGetECGHRRecordByDateServiceFromChart, if_GetECGHRRecordByDateServiceFromChart, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(onGetECGHRRecordByDateServiceFromChart, if_GetECGHRRecordByDateServiceFromChart);
		}
    }

    /**
     * The scroll chart reports a value once it has drawn; it is copied into the current-value
     * view, which is then redrawn to show it.
     */
    TrendScrollChart.onDrawDoneEvent onCallback = new TrendScrollChart.onDrawDoneEvent() {
		@Override
		public void responseValue(float val) {
			m_TrendChart2.currentVal = val;
			m_TrendChart2.invalidate();
		}
	};

	@Override
	protected void onDestroy() {
		// Removes the two receivers registered in onCreate before the activity goes away.
		unregisterReceiver(onGetECGHRRecordCountByDateService);
		unregisterReceiver(onGetECGHRRecordByDateServiceFromChart);
		
		super.onDestroy();
	}
	
	
	/**
	 * True while a count request is outstanding; updateScreen starts no new count request while it
	 * is set, and the count receiver clears it.
	 */
	private boolean CallingGetECGHRRecordCountByDateService = false;
	
	BroadcastReceiver onGetECGHRRecordCountByDateService=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// Cleared first so later period changes can ask again even when this reply reports an
			// error.
			CallingGetECGHRRecordCountByDateService = false;
			
			if(progressDialog!=null && progressDialog.isShowing()){
				progressDialog.cancel();
			}

			// Every result goes to onApiResponse; only "0" goes on to read the record count and
			// cost.
			String result = intent.getExtras().getString("result");
			Log.i(TAG, "onGetECGHRRecordCountByDateService  back  result= "  + result);
			
			onApiResponse(result);
			
			if(result.equals("0")){
				final int jsonECGHRCount = intent.getExtras().getInt("jsonECGHRCount");
				// Cost is truncated to int and raised to at least 1: 0.5 gives 1, 3.7 gives 3.
				int _jsonECGHRCost 		   = 1;
				if((int)intent.getExtras().getDouble("jsonECGHRCost")>=1){
					_jsonECGHRCost = (int)intent.getExtras().getDouble("jsonECGHRCost");
				}
				final int jsonECGHRCost = _jsonECGHRCost;

				// With zero records to fetch no dialog opens; otherwise the message shows the
				// count and cost, and confirming starts the download only if still online.
				if(jsonECGHRCount>0){ //Display sync heart rhythm data dialog
					runOnUiThread(new Runnable() {
						public void run() {
							AlertDialog.Builder builder = new AlertDialog.Builder(HeartRhythmChartActivity.this)
					  		.setMessage(getResources().getString(getStringId("ecg_heart_rhythm_history_sync_message"),jsonECGHRCount,jsonECGHRCost))
					  		.setPositiveButton(RHelper.getStringId(mContext, "ecg_confirm"),   new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if (Helper.network.haveInternet(HeartRhythmChartActivity.this, false)) {
										CallService_GetECGHRRecordByDateService();
									}
								}
							})
							.setNegativeButton(RHelper.getStringId(mContext, "ecg_cancel"),  new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {}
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
	 * Sends the current period to the count service together with the server ids of records
	 * already stored locally for the same days. A progress dialog covers the screen until a reply
	 * arrives or starting the service throws.
	 */
	private void CallService_GetECGHRRecordCountByDateService() {
		Log.d(TAG, "CallService_GetECGHRRecordCountByDateService()");
		CallingGetECGHRRecordCountByDateService = true;


		progressDialog = ProgressDialog.show(HeartRhythmChartActivity.this, "", getResources().getString(getStringId("ecg_processing")), true);
		try {
			
			//Download from Server
			Intent intent 	= new Intent();
			intent.setClass(this, GetECGHRRecordCountByDateService.class);
			intent.putExtra("id", 			ECGBox.startup.username);
			intent.putExtra("password", 	ECGBox.startup.password);
			// The period goes out as whole days, from 00:00:00 of StartDate to 24:00:00 of
			// EndDate, in the entity's date format.
			intent.putExtra("startDate", 	ECGHRRecordDataEntity.FORMAT_DATE.format(StartDate) 	+ " 00:00:00");
			intent.putExtra("endDate", 		ECGHRRecordDataEntity.FORMAT_DATE.format(EndDate)   	+ " 24:00:00");
			
			//本機DB
			ECGHRRecordDataSource dataSource = new ECGHRRecordDataSource(getApplicationContext());
			// Local records of the same period, queried with the dot-separated day strings.
			ArrayList<ECGHRRecordDataEntity> localECGHRRecordDataEntitys 	= dataSource.getECGHRRecordByDate(dateFormat.format(StartDate), dateFormat.format(EndDate));
			Log.i(TAG, "get local data count " + localECGHRRecordDataEntitys.size());	
			String strId = "";
			// Builds a comma-separated list of server ids, skipping records whose id is still
			// DEFAULT_SERVER_ID; ids 12, 15 and 40 give "12,15,40", and no such ids give an empty
			// string.
			for (int i = 0; i < localECGHRRecordDataEntitys.size(); i++) {
				if(localECGHRRecordDataEntitys.get(i).getServer_id() != ECGHRRecordDataEntity.DEFAULT_SERVER_ID){
					if(strId.equals(""))
					strId = localECGHRRecordDataEntitys.get(i).getServer_id()+"";
					else
					strId = strId + "," + localECGHRRecordDataEntitys.get(i).getServer_id();
				}
			}
			
			intent.putExtra("strId", strId);
			startService(intent);
		} catch (Exception e) {
			// Any exception before startService closes the progress dialog here, since no reply
			// will arrive to close it.
			if(progressDialog!=null && progressDialog.isShowing()){
				progressDialog.cancel();
			}
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Reply of the download service started from the confirm dialog.
	 */
	BroadcastReceiver onGetECGHRRecordByDateServiceFromChart=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {

			if(progressDialog!=null && progressDialog.isShowing()){
				progressDialog.cancel();
			}

			String result = intent.getExtras().getString("result");
			onApiResponse(result);
			
			// On success the screen is rebuilt from the database with checkDownload false, so a
			// finished download does not lead straight into another count request.
			if(result.equals("0")){
				runOnUiThread(new Runnable() {
					public void run() {
						updateScreen(false);
					}
				});
			}
		}
	};

	/**
	 * Mirrors the count request but starts the download service and marks the request as coming
	 * from this activity; its local ids come from the weekly query over the same StartDate to
	 * EndDate.
	 */
	private void CallService_GetECGHRRecordByDateService() {
		progressDialog = ProgressDialog.show(HeartRhythmChartActivity.this, "", getResources().getString(getStringId("ecg_processing")), true);
		try {
			Intent intent 	= new Intent();
			intent.setClass(this, GetECGHRRecordByDateService.class);
			intent.putExtra("fromActivity","HeartRhythmChartActivity");
			intent.putExtra("id", 			ECGBox.startup.username);
			intent.putExtra("password", 	ECGBox.startup.password);
			intent.putExtra("startDate", 	ECGHRRecordDataEntity.FORMAT_DATE.format(StartDate) 		+ " 00:00:00");
			intent.putExtra("endDate", 		ECGHRRecordDataEntity.FORMAT_DATE.format(EndDate) 		+ " 24:00:00");
			
			
			
			ECGHRRecordDataSource dataSource = new ECGHRRecordDataSource(getApplicationContext());
			ArrayList<ECGHRRecordDataEntity> localECGHRRecordDataEntitys 	= dataSource.getECGHRRecordByWeekly(dateFormat.format(StartDate), dateFormat.format(EndDate));
			String strId = "";
			for (int i = 0; i < localECGHRRecordDataEntitys.size(); i++) {
				if(localECGHRRecordDataEntitys.get(i).getServer_id() != ECGHRRecordDataEntity.DEFAULT_SERVER_ID){
					if(strId.equals(""))
						strId = localECGHRRecordDataEntitys.get(i).getServer_id()+"";
					else
						strId = strId + "," + localECGHRRecordDataEntitys.get(i).getServer_id();
				}
			}
			
			
			intent.putExtra("strId", strId);
			startService(intent);
		} catch (Exception e) {
			if(progressDialog!=null && progressDialog.isShowing()){
				progressDialog.cancel();
			}
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}
	}
	

		

	

	
	/**
	 * Each init step finds its views by name; an exception in one is logged and skips the steps
	 * after it, leaving their fields unset.
	 */
	private void findView() {
		try {
			initRefValue();            //最下方的參考值
			initTargetDate();          //Header檢視日期
			initHorizontalScrollView();//上方ScrollView
			initViewRange();           //下方Day,weekly...button

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}
	
	/**     Initial  Refresh reference value        */
	private void initRefValue() {
		m_tvAvg = (TextView) findViewByName("tvAvg");
		m_tvMax = (TextView) findViewByName("tvMax");
		m_tvMin = (TextView) findViewByName("tvMin");
	}
	
	/**     Title right action button event        */
	private View.OnClickListener actionRightClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showDialog(ID_VIEW_POINT_DIALOG); //觀察面向 Dialog
		}
	};
	


	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = null;

		switch (id) {
		case ID_VIEW_POINT_DIALOG://Title右邊的選單
			// The items of data to be set a choice Dialog
			final CharSequence[] itemsData = {getResources().getString(getStringId("ecg_hr_trend")),getResources().getString(getStringId("ecg_vitality_age_title"))};

			// Building Choice Dialog
			builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(getStringId("ecg_ecg_choose")));

			//Cancel
			builder.setNegativeButton(getResources().getString(getStringId("ecg_cancel")), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dismissDialog(ID_VIEW_POINT_DIALOG);
				}
			});
			//setItems
			builder.setItems(itemsData, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Choosing an item switches the view point and redraws with checkDownload
					// false, since the period and its records are unchanged; the title is then set
					// to the chosen name.
					String title = "";

					switch (which) {
					case 0: //心跳節律
						title 
						= getResources().getString(RHelper.getStringId(HeartRhythmChartActivity.this.mContext, "ecg_hr_trend"));
						m_ViewPoint = VIEW_POINT.HR_TREND;
						updateScreen(false);
						break;
					case 1: //心律年齡
						title 
						= getResources().getString(RHelper.getStringId(HeartRhythmChartActivity.this.mContext, "ecg_vitality_age_title"));
						m_ViewPoint = VIEW_POINT.VITALITY_AGE;
						updateScreen(false);
						break;
					}
					TextView action_title = (TextView) findViewById(RHelper.getIdByName(HeartRhythmChartActivity.this.mContext, "id", "action_title"));

					action_title.setText(title);
				}
			});
			
			return builder.create();

		default:
			builder = new AlertDialog.Builder(this);

			switch (id) {
			case 0:
				return null;
			case 2:
				builder.setMessage(getResources().getString(getStringId("ecg_api_resp_username_passwrod_error")));
				break;
			default:
				builder.setMessage(getResources().getString(getStringId("ecg_api_resp_network_error")));
				break;
			}
			builder.setPositiveButton(getResources().getString(getStringId("ecg_confirm")), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.setCancelable(true);
			return builder.create();
		}
	}	

	

	/**     Header檢視日期Title        */
	private void initTargetDate() {
		// left button
		findViewByName("btnLeft").setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN moves the date, so one tap moves exactly one period.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				updateTagerDate(-1); //上一個時間的點
				return true; // consumed, so llLeft around it does not move the date again
			}
		});

		// left layout
		findViewByName("llLeft").setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				updateTagerDate(-1);//上一個時間的點
				// Returning false leaves the touch to the layout's own handling.
				return false;
			}
		});

		// content
		tvDate = (TextView) findViewByName("tvDate");

		// right button
		findViewByName("btnRight").setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				updateTagerDate(1);//下一個時間的點
				return true; // consumed, so llRight around it does not move the date again
			}
		});

		// right layout
		findViewByName("llRight").setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				updateTagerDate(1);//下一個時間的點
				return false;
			}
		});

	}

	/**     初始化ScrollView        */
	private void initHorizontalScrollView() {

		m_HorizontalScrollView = (HorizontalScrollView) findViewById(RHelper.getId(mContext, "chart_scrollview"));
		
		m_HorizontalScrollView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		m_HorizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				// When the finger lifts the view may still be flinging, so setScrollPosition waits
				// for scrolling to stop before snapping; returning false keeps the scroll view's
				// own handling.
				if(event.getAction() == MotionEvent.ACTION_UP){
					setScrollPosition();
				}
				return false;
			}
		});
	}
	
	/**     left or right button event        */
	private void updateTagerDate(int position) {
		// The monthly step is one calendar month; the 30 below is not used for it.
		int days = 0;
		
		// Days per step for each range; position is -1 or +1 from the arrows, so WEEKLY with -1
		// gives -7 days.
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
		
		days *= position;
		
		Calendar c = Calendar.getInstance();
		c.setTime(targetDate);
		// Months are added as calendar months, so one step forward from the 15th lands on the 15th
		// of the next month whatever its length.
		if (m_ViewRange == VIEW_RANGE.MOTHLY) c.add(Calendar.MONTH, position);
		else c.add(Calendar.DATE, days);
		targetDate = c.getTime();
		// checkDownload is true because a new period may have records on the server.
		updateScreen(true);
	}
	
	/**     Day,Weekly..Tab        */
	private void initViewRange() {
		m_btnDay = (CheckBox) findViewByName("btnDay");
		m_btnWeekly = (CheckBox) findViewByName("btn_weekly");
		m_btnMonthly = (CheckBox) findViewByName("btn_monthly");

		m_btnDay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				m_ViewRange = VIEW_RANGE.DAY;
				// A tab click always returns to the period that holds today.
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

		// Paints the initial tab and triggers the first updateScreen.
		updateViewRange();
	}

	/**     Update Day,Weekly..Tab layout        */
	private void updateViewRange() {
		int off_id 	= getDrawableId("ecg_btn_30days_s");//背景色
		int on_id 	= getDrawableId("ecg_btn_30days");//背景色
		
		

		// All three tabs are reset to the unselected look before the selected one is highlighted,
		// so exactly one shows as checked.
		m_btnDay.setBackgroundResource(off_id);
		m_btnWeekly.setBackgroundResource(off_id);
		m_btnMonthly.setBackgroundResource(off_id);
		
		m_btnDay.setTextColor(getColorByName("ecg_btn_unselect"));
		m_btnWeekly.setTextColor(getColorByName("ecg_btn_unselect"));
		m_btnMonthly.setTextColor(getColorByName("ecg_btn_unselect"));
		
		m_btnDay.setChecked(false);
		m_btnWeekly.setChecked(false);
		m_btnMonthly.setChecked(false);

		switch (m_ViewRange) {
		case DAY:
			m_btnDay.setTextColor(getColorByName("ecg_btn_select"));
			m_btnDay.setChecked(true);
			m_btnDay.setBackgroundResource(on_id);
			break;
		case WEEKLY:
			m_btnWeekly.setTextColor(getColorByName("ecg_btn_select"));
			m_btnWeekly.setChecked(true);
			m_btnWeekly.setBackgroundResource(on_id);
			break;
		case MOTHLY:
			m_btnMonthly.setTextColor(getColorByName("ecg_btn_select"));
			m_btnMonthly.setChecked(true);
			m_btnMonthly.setBackgroundResource(on_id);
			break;
		}

		updateScreen(true);
	}

	
	private void clearData(){
		data_list.clear();
		date_list.clear();
		
		avgHR = 0;
		minHR = 0;
		maxHR = 0;
	}
	
	
	/**     Left or Right or Day,Weekly ..Tab button event        */
	void updateScreen(boolean checkDownload) {
		// Order matters: updateTargetDate sets StartDate and EndDate, setupData queries with them
		// and fills the lists, addScrollContent checks those lists before attaching the chart, and
		// updateRefValue shows the statistics setupData computed.
		updateTitle();
		
		updateTargetDate();
		setupData();
		addScrollContent();
		
		updateRefValue();
		if(checkDownload){
			if (Helper.network.haveInternet(HeartRhythmChartActivity.this, false)) {
				// Only one count request runs at a time; a period change while one is pending does
				// not ask about the new period.
				if(CallingGetECGHRRecordCountByDateService == false){
					CallService_GetECGHRRecordCountByDateService();
				}
			}
		}
	}
	
	/**     Refresh reference value        */
	void updateRefValue() {
	    // Each line is the label, a colon and the integer value, such as the average label
	    // followed by ":75".
	    m_tvAvg.setText(getResources().getString(RHelper.getStringId(mContext, "ecg_average_title"))+":"+avgHR);
	    m_tvMax.setText(getResources().getString(RHelper.getStringId(mContext, "ecg_highest_title"))+":"+maxHR);
	    m_tvMin.setText(getResources().getString(RHelper.getStringId(mContext, "ecg_lowest_title"))+":"+minHR);
	}
	
	/**     updateTitle        */
	void updateTitle() {
		String title = "";
		switch (m_ViewPoint) {
		case HR_TREND:
			title = getResources().getString(RHelper.getStringId(mContext, "ecg_hr_trend"));
			break;
		case VITALITY_AGE:
			title =  getResources().getString(RHelper.getStringId(mContext, "ecg_vitality_age_title"));
			break;
		default:
			break;
		}
		

		TextView action_title = (TextView) findViewById(RHelper.getIdByName(mContext, "id", "action_title"));
		action_title.setText(title);
	}
	
	/**     更新檢視日期Title       */
	public void updateTargetDate() {
		// Works on a copy of targetDate with hour, minute and second zeroed, so the period
		// boundaries fall on midnights; targetDate itself is not changed.
		Calendar c = Calendar.getInstance(); 
		c.setTime(targetDate);

		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		
		String dateString = dateFormatNew.format(targetDate);
		
		try {
			switch (m_ViewRange) {
			case DAY:
				// A day period starts and ends on the same midnight.
				StartDate = c.getTime();
				EndDate = c.getTime();
				
				break;
			case WEEKLY:
				// With Sunday as first day, setting DAY_OF_WEEK moves within targetDate's week: a
				// Wednesday gives the Sunday before it and the Saturday after it.
				c.setFirstDayOfWeek(Calendar.SUNDAY);
				c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
				StartDate = c.getTime();
				
				c.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
				EndDate = c.getTime();
				dateString = dateFormatNew.format(StartDate) + "~" + dateFormatNew.format(EndDate);
				break;
			case MOTHLY:
				c.set(Calendar.DAY_OF_MONTH, 1);
				StartDate = c.getTime();
				// getActualMaximum gives 28 to 31 depending on month and year, so EndDate is that
				// month's last day.
				int lastDate = c.getActualMaximum(Calendar.DATE);
				c.set(Calendar.DAY_OF_MONTH, lastDate);
				EndDate = c.getTime();
				// The month header uses the default locale's short month name.
				dateString = new SimpleDateFormat("yyyy-MMM").format(StartDate);
				
			}
			// The header is set for all three ranges; for DAY it is the single day in slash
			// format.
			tvDate.setText(dateString);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}
		Log.i(TAG, "Target Date : " + dateString);
	}
	
	/**     初始化Chart        */
	private void addScrollContent() {
		// The chart is attached only when there is data; for an empty period the existing scroll
		// content stays in place.
		if(data_list!=null && data_list.size()>0 && m_HorizontalScrollView!=null){
		m_HorizontalScrollView.removeAllViews();
		m_HorizontalScrollView.addView(m_TrendScrollChart);
		
			Handler handler=new Handler();      
			// Delayed by 100 ms so the chart has been laid out before the view scrolls to its
			// right end.
			handler.postDelayed(new Runnable(){   
				public void run() {    
					m_HorizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
				}       
			}, 100L); 
		}
	}    
	
	/**     Snap the chart to the current item once scrolling has stopped        */
	private void setScrollPosition(){
		// Samples scrollX, checks it again 50 ms later and repeats until two samples match; only
		// then is the view snapped to the offset the scroll chart reports for its current item.
		final int position = m_HorizontalScrollView.getScrollX();
		Handler handler=new Handler();      
		handler.postDelayed(new Runnable(){   
			public void run() {
				if(position==m_HorizontalScrollView.getScrollX()) {
					m_HorizontalScrollView.scrollTo(m_TrendScrollChart.getCurrentItemOffsetPosition(), 0);
				}
				else {
					setScrollPosition();
				}
			}
		}, 50L);
	}    
	
	/**
	 * 資料orientation
	 */
	private void setupData() {
		
		// The month case uses the same range query as the week case, with the month's first and
		// last day.
		ArrayList<ECGHRRecordDataEntity> localECGHRRecordDataEntitys = new ArrayList<ECGHRRecordDataEntity>();
		switch (m_ViewRange) {
		case DAY:
			localECGHRRecordDataEntitys 	= new ECGHRRecordDataSource(getApplicationContext()).getECGHRRecordByDay(dateFormat.format(StartDate));
			break;
		case WEEKLY:
			localECGHRRecordDataEntitys 	= new ECGHRRecordDataSource(getApplicationContext()).getECGHRRecordByWeekly(dateFormat.format(StartDate), dateFormat.format(EndDate));
			break;
		case MOTHLY:
			localECGHRRecordDataEntitys 	= new ECGHRRecordDataSource(getApplicationContext()).getECGHRRecordByWeekly(dateFormat.format(StartDate), dateFormat.format(EndDate));;
			break;
		}
		
		// Cleared after the query so an empty load leaves zeros rather than the previous period's
		// values.
		clearData();// data list  initial
		
		if (localECGHRRecordDataEntitys == null
				|| localECGHRRecordDataEntitys.size() == 0){
			  
			// With no records the charts are only redrawn, with the view point updated, and the
			// label and scale setters below are skipped.
			m_TrendChart2.setViewPoint(m_ViewPoint);
			m_TrendChart2.invalidate();
			m_TrendScrollChart.invalidate();
			m_TrendChartLabel.invalidate();
			return;
		}
		
		if (localECGHRRecordDataEntitys != null && localECGHRRecordDataEntitys.size() > 0) {
			int sum = 0;
			// Sentinels so the first value sets both min and max.
			minHR = 9999999;
			maxHR = -1;
			// Walks the records from last to first, so the lists hold them in reverse of the order
			// the data source returned.
			for(int i=localECGHRRecordDataEntitys.size()-1;i>=0;i--) {
				int _value=0;
				switch (m_ViewPoint) {
				case HR_TREND:
					_value = localECGHRRecordDataEntitys.get(i).getHeartbeat();
					break;
				case VITALITY_AGE:
					_value = localECGHRRecordDataEntitys.get(i).getVitalityAge();
					break;
				}
				
				Calendar  cal=Calendar.getInstance();
				try {
					// If the record time does not parse, the trace is printed and the entry keeps
					// the current time.
					cal.setTime(ECGHRRecordDataEntity.FORMAT.parse(localECGHRRecordDataEntitys.get(i).getRecordTime()));
				} catch (ParseException e) {

					e.printStackTrace();
				}
				date_list.add(cal); //data list   calendar
				data_list.add(Float.parseFloat(_value+"")); //data list  data
				if(minHR > _value) minHR = _value;
				if(maxHR < _value) maxHR = _value;
				sum += _value;
			}

			// Integer division truncates: 60, 75 and 91 sum to 226 and give an average of 75.
			avgHR = sum/localECGHRRecordDataEntitys.size();
			
			m_TrendScrollChart.setViewRange(m_ViewRange); //day, weekly or a month range.
			m_TrendChart2.setViewPoint(m_ViewPoint);      //HR Lift trend  or   Vitality Age
			m_TrendScrollChart.setDataList(data_list);    //建立的data list("Float" type)  for chart
			m_TrendScrollChart.setDateList(date_list);    //for every day serial date
			
			// A second pass over the float values finds the chart scale, separate from the integer
			// statistics above.
			float max=0 ,min=0, gap=0;
			for(int i=0;i<data_list.size();i++){
				float val =  data_list.get(i).floatValue();
				if(i==0){max=val; min=val;}
				else{
					if(val<min) min=val;
					if(val>max) max=val;
				}
			}

			// With one value the axis starts at gap: a single 72 gives max 80 and gap
			// 10*round(2.5)=30, so labels 30, 60, 90, 120.
			if((double)data_list.size()<=1) {
				max = (float)10* Math.round(max/10.0+0.5);

				gap = (float)10*Math.round((max/4.0)/10.0+0.5);
				min = gap;
			}
			else {
				// With several values the top gets 10 of headroom and the bottom drops about 10,
				// both to multiples of 10: min 62 and max 95 give max 110, min 50 and gap 20, so
				// labels 50, 70, 90, 110.
				max = (float)10* Math.round((max+10)/10.0+0.5);
				if(min>10) {
					min = (float)10 * Math.round((min-10)/10.0-0.5);
				}
				else {
					// Values of 10 or less put the bottom of the axis at 0.
					min=0;
				}
				gap = (float)10*Math.round(((max-min)/4.0)/10.0+0.5);
			}

			Log.d(TAG, "max="+max+" min="+min+" gap="+gap+" rect.width()="+m_TrendChartLabel.rect.width());

			// Four labels at min plus 0, 1, 2 and 3 gaps.
			List<String> dS1_rular= new ArrayList<String>();
			dS1_rular.clear();

			dS1_rular.add(String.valueOf((int)min));
			dS1_rular.add(String.valueOf((int)(min+gap)));
			dS1_rular.add(String.valueOf((int)(2*gap+min)));
			dS1_rular.add(String.valueOf((int)(3*gap+min)));

			m_TrendChartLabel.setLabel(dS1_rular);
			m_TrendChartLabel.invalidate();

			// The scroll chart spans four gaps starting one gap below min, so 30 to 110 for the
			// several-values example and 0 to 120 for the single 72.
			m_TrendScrollChart.setRange(Float.valueOf(String.valueOf(gap * 4)));
			m_TrendScrollChart.setValueMin(min-gap);
			m_TrendScrollChart.invalidate();
	    }
	} // END of SetupData
	
	

	
	 /**
	  * Splits a database date-time string at spaces and keeps characters 5 to 9 of the first part,
	  * so a first part shaped like yyyy.MM.dd becomes MM.dd; the input needs at least one space
	  * and a first part of ten or more characters.
	  */
	 public String[] splitDate(String datetime) //split dateTime string of database.
	 {
		 String[] arr_datetime = datetime.split(" ");
		 
         if (arr_datetime[0] != null)
         {
             arr_datetime[0] = arr_datetime[0].substring(5, 10);
         }
         
         if (arr_datetime[1] == null) arr_datetime[1] = "";

		 return arr_datetime;
	 }	
}
