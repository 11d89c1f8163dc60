/*
 * Shows one user's sleep records from a local database as bar charts in a WebView, and moves
 * records between the device and a SOAP web service. There are three views: a single night's sleep
 * stages in order (day), daily hour totals over a week, and daily hour totals over a month. Each
 * view change or previous/next press calls loadChart. loadChart moves the resultCalendar cursor
 * through getStartEndDate and getLinesVales, which fill string fields that are already JavaScript
 * array bodies. drawChart then loads the page, and MyWebViewClient passes those fields to the
 * page's drawing functions. Uploads and downloads run in started services, and two broadcast
 * receivers pick up their results.
 */
package tw.com.lanritro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.SleepRecord;
import com.zendarel.entity.UserInfo;
import com.zendarel.service.SleepRecordDownloadService;
import com.zendarel.service.SleepRecordUploadService;
import com.zendarel.utility.ActivityNoMenu;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.draveria.R;

public class Smart_band_sleep_chart extends ActivityNoMenu{
	private String TAG = "Smart_band_sleep_chart";
	/**
	 * Broadcast actions that the two receivers are registered for in onCreate. They are public so
	 * the services can address their result intents here.
	 */
	public static final String UploadJsonSleepRecordService = "draveria_UPLOAD_JSON_SLEEP_RECORD_SERVICE";
	public static final String DownloadJsonSleepRecordService = "draveria_DOWNLOAD_JSON_SLEEP_RECORD_SERVICE";
	private AlertDialog alertDialog;
	private ProgressDialog progressDialog;
	Button btnWeek, btnDay, btnMonth;
	private WebView myWebView;
	private TextView dateTv;
	private ProgressBar mProgressBar;
	/**
	 * Selects the date range, the record query, the aggregation in getLinesVales and the
	 * JavaScript function that refreshLine calls.
	 */
	public enum ActionMode {
		DAY_MODE,
		WEEK_MODE,
		MONTH_MODE
	}
	private Button leftBtn, rightBtn;
	/**
	 * Week and month charts only: comma-joined per-day hour totals for each stage, in the same
	 * order as the entries of xAxisName.
	 */
	private String deepValue, lightValue, awakeValue;
	/**
	 * The screen starts in day mode, matching the button styling set up in onCreate.
	 */
	private ActionMode currentMode = ActionMode.DAY_MODE;
	/**
	 * Cursor through dates for week and month views. Each load leaves it on the first day after
	 * the range it just drew, so loading again shows the next range.
	 */
	private Calendar resultCalendar;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
	private String strStartDate, strEndDate;
	/**
	 * Record id of the night on screen in day mode. It is -1 when no record was found in the last
	 * query, and loadChart then leaves the WebView as it is.
	 */
	private int chartSleepId = -1;
	/**
	 * First argument to gotData/gotData2. It is 0 for hour-scaled nights and month charts, and -60
	 * for minute-scaled nights and week charts.
	 */
	private int angle = 0;
	/**
	 * Direction flag passed with querySleepDate to the day query: true after Previous, false after
	 * Next.
	 */
	private boolean queryLeft = true;
	/**
	 * Start time of the night last drawn. The day query uses it as its anchor; empty means no
	 * anchor.
	 */
	private String querySleepDate = "";
	/**
	 * Stage of the segment still being built by mergeSameSleepType: "" for none, "D", "L" or "A".
	 */
	private String preSleepType = "";
	/**
	 * Length, in x-axis units, of the pending segment named by preSleepType; it is not yet written
	 * into linesValue.
	 */
	private float preLinesValue = 0;
	/**
	 * linesValue, color and yLabel grow in step, one entry per bar segment, so index i of each
	 * describes the same segment. refreshLine overwrites color and yLabel for week and month
	 * charts.
	 */
	private String linesValue, color, yLabel, xLabel, xAxisName;
	/**
	 * Created during construction on the main thread, so runnables it posts run on the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Upper bound of the y-axis for week and month charts, passed as the last argument to
	 * gotData2.
	 */
	private float yMax = 0;
	
	
	@SuppressLint("NewApi") @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView; Android rejects window features requested after content
		// is set.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.smart_band_sleep_chart);
		
		initialTitleBar(customTitleSupported);
		btnDay = (Button)findViewById(R.id.btnSportDayMode);
		btnWeek = (Button)findViewById(R.id.btnSportWeekMode);
		btnMonth = (Button)findViewById(R.id.btnSportMonthMode);
		mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
		dateTv = (TextView)findViewById(R.id.textView_date);
		myWebView = (WebView)findViewById(R.id.wvSmartBandSportChart);
		leftBtn = (Button)findViewById(R.id.button_left);
		rightBtn = (Button)findViewById(R.id.button_right);
		// Swaps to the pressed drawable on touch down and back on release. Returning false leaves
		// the event unconsumed, so the button's normal click handling still fires.
		leftBtn.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					leftBtn.setBackgroundResource(R.drawable.btn_previous_0);
				}
				if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
					leftBtn.setBackgroundResource(R.drawable.btn_previous);
				}
				return false;
			}
		});
		rightBtn.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					rightBtn.setBackgroundResource(R.drawable.btn_next_0);
				}
				if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
					rightBtn.setBackgroundResource(R.drawable.btn_next);
				}
				return false;
			}
		});
		
		// Day button shown as selected, the other two as not selected, to match the initial
		// currentMode. setBackground is only available from Jelly Bean on.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
		{
			btnDay.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_l));
			btnWeek.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_m_p));
			btnMonth.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_r_p));
		} else{
			btnDay.setBackground(getResources().getDrawable(R.drawable.chart_btn_l));
			btnWeek.setBackground(getResources().getDrawable(R.drawable.chart_btn_m_p));
			btnMonth.setBackground(getResources().getDrawable(R.drawable.chart_btn_r_p));
		}
		btnDay.setTextColor(ContextCompat.getColor(this, R.color.selected_button_text));
		btnWeek.setTextColor(ContextCompat.getColor(this, R.color.unselected_button_text));
		btnMonth.setTextColor(ContextCompat.getColor(this, R.color.unselected_button_text));
		
		// Receivers are registered before any service is started here, so a quick result broadcast
		// is not missed. onDestroy unregisters both.
		IntentFilter ifUploadJsonSleepRecordService = new IntentFilter(Smart_band_sleep_chart.UploadJsonSleepRecordService);
		ifUploadJsonSleepRecordService.addCategory(Intent.CATEGORY_DEFAULT);
		// From API 33 a runtime receiver must state whether it is exported; these are
		// app-internal, so they are marked not exported.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(onUploadJsonSleepRecordService, ifUploadJsonSleepRecordService, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(onUploadJsonSleepRecordService, ifUploadJsonSleepRecordService);
		}
		
		IntentFilter ifDownloadJsonSleepRecordService = new IntentFilter(Smart_band_sleep_chart.DownloadJsonSleepRecordService);
		ifDownloadJsonSleepRecordService.addCategory(Intent.CATEGORY_DEFAULT);
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(onDownloadJsonSleepRecordService, ifDownloadJsonSleepRecordService, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(onDownloadJsonSleepRecordService, ifDownloadJsonSleepRecordService);
		}
		
		// Set by back(String) when this activity restarts itself after a network failure in a
		// dialog.
		if(getIntent().getStringExtra("upload_msg") != null){
			alertDialog = getAlertMessageDialog("", getIntent().getStringExtra("upload_msg"));
			alertDialog.show();
		}
		
		// Both sync checks run only with a connection: first the prompt for local records not yet
		// uploaded, then the server count of records to download. Each may open its own dialog.
		if(commonfun.haveInternet(Smart_band_sleep_chart.this, false)){
			checkNotUploadSleepData();
	    	checkNotDownLoadSleepData();
    	}else{
    		alertDialog = getAlertMessageDialog("", getResources().getString(R.string.network_not_stable_try_again_later));
			alertDialog.show();
    	}
		// The calendar starts at now, and the first load is day mode with clearChart true.
		resultCalendar = Calendar.getInstance();
		dateTv.setText(dateFormat.format(resultCalendar.getTime()));
		loadChart(true);
    }
    
	/**
	 * Asks the user to upload only when the database holds at least one record for this user that
	 * is not yet uploaded.
	 */
	public void checkNotUploadSleepData(){
    	Log.d(TAG, "checkNotUploadSleepData()");
    	SleepRecord[] uploadSlp = dbHelper.getNotUploadSleepRecordByUserName(userinfo.getUserName());
    	
    	if(uploadSlp.length != 0) // have not uploaded sleep data before
		{
			alertDialog = getUploadDialog(getResources().getString(R.string.upload_confirm), "", uploadSlp);
			alertDialog.show();
		}
    }
    
    /**
     * The records go to SleepRecordUploadService in the intent, and onUploadJsonSleepRecordService
     * receives the result.
     */
    public void uploadJsonSleepRecordService(SleepRecord[] uploadSlp)
	{
		Intent intent = new Intent();
		intent.setClass(Smart_band_sleep_chart.this, SleepRecordUploadService.class);
    	intent.putExtra("FromActivity", Smart_band_sleep_chart.class.toString());
    	intent.putExtra("SlpData", uploadSlp);
		startService(intent);
		
		// A new progress dialog is created only when none is showing, so repeated calls do not
		// stack dialogs. Either receiver or onStop cancels it.
		if(progressDialog != null){
    		if(!progressDialog.isShowing())
    			progressDialog = ProgressDialog.show(Smart_band_sleep_chart.this, "", getResources().getString(R.string.processing), true, false);
    	}else
    		progressDialog = ProgressDialog.show(Smart_band_sleep_chart.this, "", getResources().getString(R.string.processing), true, false);
	}
    
	/**
	 * No extras are sent, and onDownloadJsonSleepRecordService receives the outcome.
	 */
	public void downLoadSleepRecordService(){
    	Intent intent = new Intent();
    	intent.setClass(Smart_band_sleep_chart.this, SleepRecordDownloadService.class);
    	startService(intent);
    	
    	if(progressDialog != null){
    		if(!progressDialog.isShowing())
    			progressDialog = ProgressDialog.show(Smart_band_sleep_chart.this, "", getResources().getString(R.string.processing), true, false);
    	}else
    		progressDialog = ProgressDialog.show(Smart_band_sleep_chart.this, "", getResources().getString(R.string.processing), true, false);
    }
    
	/**
	 * Collects the server ids of records this user uploaded in the past year and sends them to the
	 * server. The server answers with how many records it holds beyond those, plus a cost figure.
	 * When that count is positive, a download prompt opens.
	 */
	public void checkNotDownLoadSleepData(){
    	Log.d(TAG, "checkNotDownLoadSleepData()");
    	DatabaseHelper dh = new DatabaseHelper(this);
    	int userId = dh.getUserIdByUserName(userinfo.getUserName());
    	Calendar cal = Calendar.getInstance();
    	String end = dateFormat.format(cal.getTime());
    	// Window is from one year before today to today, both in yyyy/MM/dd form like the database
    	// dates.
    	cal.add(Calendar.YEAR, -1);
    	String start = dateFormat.format(cal.getTime());
    	
    	SleepRecord[] uploadSlp = dh.getSleepDataUploadedInTimeIntervalByUserId(String.valueOf(userId), start, end);
    	
    	String id = "";
    	if(uploadSlp.length != 0)
		{
    		// Joins ids with commas and no trailing comma: server ids 5, 9 and 12 give "5,9,12".
    		// No records gives an empty string.
    		for(int i = 0; i < uploadSlp.length; i++) {
    			id += "" + uploadSlp[i].getServerId();
    			if(i != (uploadSlp.length - 1))
    				id += ",";
    		}
		}
    	Log.i(TAG, "length="+uploadSlp.length+" id="+id);
    	
    	//check from server
		final String ids = id;
		// Network calls are not allowed on the main thread, so the request runs on a new thread,
		// and only the dialog goes back to the UI thread.
		new Thread(new Runnable(){
			@Override
			public void run() {
				try
		    	{
					SoapObject rpc = new SoapObject("http://tempuri.org/", "GetSleepRecordCount");
			
					PropertyInfo pi = new PropertyInfo();
					pi.setName("id");
					// The request carries the user name, password and id list as the named SOAP
					// parameters id, password and strId.
					pi.setValue(userinfo.getUserName());
					rpc.addProperty(pi);
			
					PropertyInfo pi1 = new PropertyInfo();
					pi1.setName("password");
					pi1.setValue(userinfo.getUserPwd());
					rpc.addProperty(pi1);
			
					PropertyInfo pi2 = new PropertyInfo();
					pi2.setName("strId");
					pi2.setValue(ids);
					rpc.addProperty(pi2);
			
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.bodyOut = rpc;
					// Sets the envelope up for a .NET-style service; setOutputSoapObject sets the
					// same body as bodyOut.
					envelope.dotNet = true;
					envelope.setOutputSoapObject(rpc);
			
					// Registers date marshalling so xsd:dateTime values can be serialized in this
					// envelope.
					MarshalDate dt = new MarshalDate();
					dt.register(envelope);
			
					HttpTransportGolden ht = new HttpTransportGolden("https://service.example/WebService/Sleep.asmx");     
					ht.debug = false;
			
					ht.call("http://tempuri.org/GetSleepRecordCount", envelope);
					SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
		            	
					// This runs the SOAP call on a worker thread; any failure, including a missing
					// property or bad number, is only logged and no dialog is shown.
					int result = Integer.valueOf(resultsRequestSOAP.getProperty("GetSleepRecordCountResult").toString());
					int count = Integer.parseInt(resultsRequestSOAP.getProperty("sleepCount").toString());
					double cost = Double.parseDouble(resultsRequestSOAP.getProperty("sleepCost").toString());
					Log.d(TAG, "GetSleepRecordCountResult result ="+result+" count="+count+" cost="+cost);
					// Dialogs must be created and shown on the UI thread, hence runOnUiThread.
					// Math.round of the cost is passed as a whole number of seconds.
					if(count > 0){
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								alertDialog = getDownLoadDialog(count, Math.round(cost), "");
								alertDialog.show();
							}
						});
			    	}
		    	}catch(Exception ex){
		    		Log.d(TAG, ex.toString());
		    		StringWriter errors = new StringWriter();
		    		ex.printStackTrace(new PrintWriter(errors));
		    		Log.d(TAG, errors.toString());
		    	}
			}
		}).start();
    }
	
	/**
	 * Confirm dialog for uploading the given records. Submit uploads when online; otherwise it
	 * restarts this activity with the network message. Cancel only dismisses.
	 */
	private AlertDialog getUploadDialog(String title, String message, final SleepRecord[] uploadSlp) {
		AlertDialog.Builder builder = new AlertDialog.Builder(Smart_band_sleep_chart.this);
	 	
	 	LayoutInflater inflater = LayoutInflater.from(Smart_band_sleep_chart.this); 
	 	View addView = inflater.inflate(R.layout.center_titled_on_dialog, null);
	 	
	 	TextView tvTitle = (TextView) addView.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
	 	
	 	TextView tvMessage = (TextView) addView.findViewById(R.id.tvLine2);
	 	tvMessage.setText(message);
	 	
	 	builder.setView(addView);
	 	builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener(){
	 		@Override
			public void onClick(DialogInterface dialog, int which)
			{	
				// The connection is checked again at click time, because it may have dropped since
				// the dialog opened.
				if(commonfun.haveInternet(Smart_band_sleep_chart.this, false))	
					uploadJsonSleepRecordService(uploadSlp);
				else
					back(getResources().getString(R.string.network_not_stable_try_again_later));
			}
		});
		builder.setNegativeButton(R.string.strCancel, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				
			}
		});
		return builder.create();
	}
	
	/**
	 * Download prompt whose title reads as count, then cost, then the seconds unit. Submit starts
	 * the download service when online; otherwise the activity restarts with the network message.
	 */
	private AlertDialog getDownLoadDialog(int count, double cost, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(Smart_band_sleep_chart.this);
	 	
	 	LayoutInflater inflater = LayoutInflater.from(Smart_band_sleep_chart.this); 
	 	View addView = inflater.inflate(R.layout.center_titled_on_dialog, null);
	 	
	 	// The cost shown is never below 1: a server cost of 0.3 displays as 1.0.
	 	if(cost < 1) cost = 1;
	 	
	 	TextView tvTitle = (TextView) addView.findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.confirm_download_total)+count+getResources().getString(R.string.how_many_data_spend)+cost+getResources().getString(R.string.second) + "？");
	 	
	 	TextView tvMessage = (TextView) addView.findViewById(R.id.tvLine2);
	 	tvMessage.setText(message);	 	
	 	
	 	String positiveString = "";
	 	// Only the button label is capped at 200, for example 350 records gives a label with 200.
	 	// The count sent to the service is not changed, because the service gets no count at all.
	 	if(count > 200)
        	positiveString = getResources().getString(R.string.download_confirm)+"200"+getResources().getString(R.string.download_count);
        else
        	positiveString = getResources().getString(R.string.download_confirm)+count+getResources().getString(R.string.download_count);

	 	builder.setView(addView);
	 	builder.setPositiveButton(positiveString, new DialogInterface.OnClickListener(){
	 		@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if(commonfun.haveInternet(Smart_band_sleep_chart.this, false))	
	        		downLoadSleepRecordService();
	        	else
	        		back(getResources().getString(R.string.network_not_stable_try_again_later));
			}
		});
		builder.setNegativeButton(R.string.strCancel, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				
			}
		});
		return builder.create();
	}
	
    /**
     * One-button message dialog built on the center_text_dialog layout. The title argument is not
     * used.
     */
    private AlertDialog getAlertMessageDialog(String title, String message) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(Smart_band_sleep_chart.this);
		
    	LayoutInflater inflater = LayoutInflater.from(Smart_band_sleep_chart.this); 
    	View msgView = inflater.inflate(R.layout.center_text_dialog, null);
    	
    	TextView tvMessage = (TextView) msgView.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
    	
    	builder.setView(msgView);
		builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				
			}
		});
		return builder.create();
    }
    
    /**
     * Rebuilds chart data for currentMode and draws it, or clears or keeps the WebView when there
     * is nothing to draw. clearChart is true for mode changes and range moves. It is false for
     * day-mode Previous/Next, so an earlier night stays on screen when no further record exists.
     */
    private void loadChart(boolean clearChart) {
    	Log.d(TAG, "loadChart()");
    	
    	mProgressBar.setVisibility(ProgressBar.VISIBLE);
    	// getStartEndDate must run first: it sets strStartDate/strEndDate and moves resultCalendar
    	// to the range end, and getLinesVales relies on both.
    	getStartEndDate(currentMode);		    	
    	getLinesVales(currentMode);
    		    	
    	// Week and month always give seven or more entries once their query returns an array. Day
    	// mode is empty when no record, no start/end time or no usable raw data was found.
    	if(linesValue.length() != 0) {
			drawChart();
			// Blocks the calling UI thread for 100 ms after the page load starts, on API levels
			// above 10.
			if(Build.VERSION.SDK_INT > 10) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
		}
    	else {
			mProgressBar.setVisibility(ProgressBar.INVISIBLE);
			// about:blank replaces the chart from API 18, where clearView is deprecated.
			if(clearChart)
			{
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
					myWebView.loadUrl("about:blank");
				else
					myWebView.clearView();
			}
			else
			{
				// With clearChart false the chart is cleared only if a record was found and still
				// gave no data. If no record was found, chartSleepId stays -1 and the earlier
				// night remains on screen.
				if(chartSleepId != -1)
				{
					if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
						myWebView.loadUrl("about:blank");
					else
						myWebView.clearView();
				}
			}
		}
    }
    
    /**
     * Week and month only. It formats the range start from the calendar, then moves the calendar
     * to the last day of the range and formats that as the end.
     */
    private void getStartEndDate(ActionMode currentMode) {
    	switch (currentMode) {
		// From a Sunday start, +1 week −1 day lands on the Saturday of the same week, so the range
		// covers seven days.
		case WEEK_MODE:
			strStartDate = dateFormat.format(resultCalendar.getTime());
			resultCalendar.add(Calendar.WEEK_OF_YEAR, 1);
			resultCalendar.add(Calendar.DAY_OF_YEAR, -1);
			strEndDate = dateFormat.format(resultCalendar.getTime());
			break;	
		// From the 1st, +1 month −1 day gives the month's last day. The label becomes year-month
		// plus the month suffix.
		case MONTH_MODE:
			strStartDate = dateFormat.format(resultCalendar.getTime());
			resultCalendar.add(Calendar.MONTH, 1);
			resultCalendar.add(Calendar.DAY_OF_YEAR, -1);
			strEndDate = dateFormat.format(resultCalendar.getTime());
			dateTv.setText(strStartDate.split("/")[0] + "-" + strStartDate.split("/")[1] + getResources().getString(R.string.month));
			break;		
		// Day mode uses neither field: its query passes empty start and end dates.
		default:
			break;
		}
    	
    	Log.d(TAG, "strStartDate="+strStartDate+" strEndDate="+strEndDate);
    }
    
    /**
     * Adds one raw interval to the run-length segments. intervalScale is the number of 5-minute
     * steps since the previous sample, and scale turns steps into x units (12 per hour, or 1 per
     * step). A finished segment is written into linesValue, color and yLabel only when the stage
     * changes and its length is positive.
     */
    private void mergeSameSleepType(int sleepLevel, long intervalScale, int scale) {
    	String deepString = getResources().getString(R.string.deep_sleep);
    	String lightString = getResources().getString(R.string.light_sleep);
    	String awakeString = getResources().getString(R.string.awake_sleep);
    	
    	// Levels below 3, including 0, join a deep segment with the whole interval. A level 5
    	// sample counts as awake, and a level above 5 matches no branch and is ignored.
    	if(sleepLevel < 3)   //1 or 2 is deep sleep, 3 or 4 is light sleep, 5 is awake
		{
			if(preSleepType.equals(""))
    		{
    			preSleepType = "D";
    			preLinesValue = intervalScale/(float)scale;
    		}
			else if(preSleepType.equals("D"))
    		{
    			preLinesValue += intervalScale/(float)scale;
    		}
			else
    		{
				// On a switch from light or awake to deep, the pending segment is written out with
				// its own colour, and a new deep segment starts from this interval.
				if(preSleepType.equals("L"))
    			{
    				if(preLinesValue > 0)
    				{
    					linesValue += "["+preLinesValue+"],";
    					color += "'#33FFFF',";
    					yLabel += "'"+lightString+"'," ;
    				}
    			}
    			else
    			{
    				if(preLinesValue > 0)
        			{
        				linesValue += "["+preLinesValue+"],";
        				color += "'#FFCC00',";
        				yLabel += "'"+awakeString+"'," ;
        			}
    			}
    			
    			preSleepType = "D";
    			preLinesValue =intervalScale/(float)scale;
    		}
		}
		else if(sleepLevel >= 3 && sleepLevel < 5)
		{
			// For light and awake samples, all but the last 5-minute step is credited to the
			// previous stage, or to deep when there is none or it is the same stage. Only the last
			// step goes to the new stage. Example with scale 12, pending D at 0.5 and a light
			// sample 4 steps later: D is written as 0.5 + 3/12 = 0.75, then L starts at 1/12.
			if(preSleepType.equals(""))
    		{
				if((intervalScale-1)/(float)scale > 0)
    			{
    				linesValue += "["+(intervalScale-1)/(float)scale+"],";
    				color += "'#0099FF',";
    				yLabel += "'"+deepString+"'," ;
    			}
    			preSleepType = "L";
    			preLinesValue = (float)1/scale;
    		}
			else if(preSleepType.equals("D"))
    		{
				// The gap before this light sample extends the pending deep segment before it is
				// written.
				preLinesValue += (intervalScale-1)/(float)scale;
    			if(preLinesValue > 0)
    			{
    				linesValue += "["+preLinesValue+"],";
    				color += "'#0099FF',";
    				yLabel += "'"+deepString+"'," ;
    			}
    			
    			preSleepType = "L";
    			preLinesValue = (float)1/scale;
    		}
			else if(preSleepType.equals("A"))
    		{
				preLinesValue += (intervalScale-1)/(float)scale;
    			if(preLinesValue > 0)
    			{
    				linesValue += "["+preLinesValue+"],";
    				color += "'#FFCC00',";
    				yLabel += "'"+awakeString+"'," ;
    			}
    			
    			preSleepType = "L";
    			preLinesValue = (float)1/scale;
    		}
			else if((intervalScale-1)/(float)scale > 0)
    		{
				// A light sample after light with a gap of two or more steps writes the pending
				// light run, then the gap as a deep bar, then starts a new one-step light run.
				if(preLinesValue > 0)
				{
					linesValue += "["+preLinesValue+"],";
					color += "'#33FFFF',";
					yLabel += "'"+lightString+"'," ;
				}
				
				linesValue += "["+(intervalScale-1)/(float)scale+"],";
				color += "'#0099FF',";
				yLabel += "'"+deepString+"'," ;
				
				preSleepType = "L";
    			preLinesValue = (float)1/scale;
    		}
			else
    		{
    			// Consecutive light samples one step apart (gap 1, so (1−1)/scale is 0) simply
    			// grow the light run by one step.
    			preSleepType = "L";
    			preLinesValue += (float)1/scale;
    		}
		}
		else if(sleepLevel == 5)
		{
			// The awake branch mirrors the light branch, with "A" and the awake colour in place of
			// "L".
			if(preSleepType.equals(""))
    		{
				if((intervalScale-1)/(float)scale > 0)
    			{
    				linesValue += "["+(intervalScale-1)/(float)scale+"],";
    				color += "'#0099FF',";
    				yLabel += "'"+deepString+"'," ;
    			}
    			
    			preSleepType = "A";
    			preLinesValue = (float)1/scale;
    		}
			else if(preSleepType.equals("D"))
    		{
				preLinesValue += (intervalScale-1)/(float)scale;
    			if(preLinesValue > 0)
    			{
    				linesValue += "["+preLinesValue+"],";
    				color += "'#0099FF',";
    				yLabel += "'"+deepString+"'," ;
    			}
    			
    			preSleepType = "A";
    			preLinesValue = (float)1/scale;
    		}
			else if(preSleepType.equals("L"))
    		{
				preLinesValue += (intervalScale-1)/(float)scale;
    			if(preLinesValue > 0)
    			{
    				linesValue += "["+preLinesValue+"],";
    				color += "'#33FFFF',";
    				yLabel += "'"+lightString+"'," ;
    			}
    			
    			preSleepType = "A";
    			preLinesValue = (float)1/scale;
    		}
			else if((intervalScale-1)/(float)scale > 0)
    		{
				if(preLinesValue > 0)
				{
					linesValue += "["+preLinesValue+"],";
					color += "'#FFCC00',";
					yLabel += "'"+awakeString+"'," ;
				}
				
				linesValue += "["+(intervalScale-1)/(float)scale+"],";
				color += "'#0099FF',";
				yLabel += "'"+deepString+"'," ;
				preSleepType = "A";
    			preLinesValue = (float)1/scale;
    		}
			else
    		{
    			preSleepType = "A";
    			preLinesValue += (float)1/scale;
    		}
		}
    }
    
    /**
     * Fills the chart strings for the mode. Day mode: one night's ordered stage segments.
     * Week/month mode: per-day hour totals for deep, light and awake. The pending-segment state is
     * reset first, so no run carries over from an earlier load.
     */
    private void getLinesVales(ActionMode currentMode) {
    	preSleepType = "";
    	preLinesValue = 0;
    	yLabel = "";
    	xAxisName = "";
    	color = "";
    	linesValue = ""; deepValue = ""; lightValue = ""; awakeValue = "";
    	yMax = 0;
    	
    	String deepString = getResources().getString(R.string.deep_sleep);
    	String lightString = getResources().getString(R.string.light_sleep);
    	String awakeString = getResources().getString(R.string.awake_sleep);
		int userid = dbHelper.getUserIdByUserName(userinfo.getUserName());
		String useridstr = String.valueOf(userid);
		SleepRecord[] sleepRecord;
		switch (currentMode) {
		case DAY_MODE:
			int totalSleepMinutes;
			String jsonSleepRawData;
			int firstHour, lastHour, firstScale, lastScale;
			// Day query with empty date bounds, anchored on querySleepDate in the queryLeft
			// direction. The last element of the result becomes the night shown.
			sleepRecord = dbHelper.getSleepDataInTimeIntervalByUserId(useridstr, "", "", querySleepDate, queryLeft);
			if(sleepRecord.length != 0)
			{
				SleepRecord sr = sleepRecord[sleepRecord.length-1];
				chartSleepId = sr.getSleepRecordId();
				// Stored as the anchor for the next Previous/Next press.
				querySleepDate = sr.getSleepStartTime();
				
				Log.d(TAG, "sr.getSleepStartTime()="+sr.getSleepStartTime()+" sr.getSleepEndTime()="+sr.getSleepEndTime());
				// Times are "yyyy/MM/dd HH:mm:ss". Splitting on ':' and '/' gives a header in the
				// form "yyyy/MM/dd HH:mm~MM/dd HH:mm", with seconds dropped and the end year left
				// out.
				if(sr.getSleepStartTime().length() != 0 && sr.getSleepEndTime().length() != 0) {					
					dateTv.setText(sr.getSleepStartTime().split(":")[0] + ":" + sr.getSleepStartTime().split(":")[1] + "~" + sr.getSleepEndTime().split("/")[1]
							+ "/" + sr.getSleepEndTime().split(":")[0].split("/")[2] + ":" + sr.getSleepEndTime().split(":")[1]);
					int index;
					totalSleepMinutes = sr.getDeepMinutes() + sr.getLightMinutes() + sr.getAwakeMinutes();
				    Log.d(TAG, "chartSleepId=" + chartSleepId + " totalSleepMinutes=" + totalSleepMinutes);
				    // A night over 60 minutes is drawn with one x unit per hour (scale 12).
				    // Shorter nights get one unit per 5 minutes (scale 1) and slanted labels.
				    if(totalSleepMinutes > 60) {
				    	angle = 0;
				    	firstHour = Integer.valueOf(sr.getSleepStartTime().split(" ")[1].split(":")[0]);
						lastHour = Integer.valueOf(sr.getSleepEndTime().split(" ")[1].split(":")[0]);
						int xHour = firstHour;
						index = 0;
						// Labels run hourly from the start hour to the end hour, wrapping 23 to 0.
						// Two more labels follow so the last partial hour fits. Example, start
						// 23:10 and end 06:40: labels 23,0,1,…,6,7 at indexes 0–8.
						while(xHour != lastHour) {
							xAxisName += "["+index+",\""+xHour+"\"],";
							index++;
							xHour++;
							if(xHour > 23)
								xHour = 0;
						}
						xAxisName += "["+index+",\""+xHour+"\"],";
						index++;
						xHour++;
						if(xHour > 23)
							xHour = 0;
						xAxisName += "["+index+",\""+xHour+"\"],";
						if(xAxisName.length() > 1)
							xAxisName = xAxisName.substring(0, xAxisName.length()-1);					
						Log.d(TAG, "xAxisName="+xAxisName);
						
						// Start minute as 5-minute steps, (minute+1)/5: minute 10 gives 2. The
						// leading near-white bar of 2/12 unit, labelled 'Y', shifts the first
						// stage bar to the start minute within the first hour.
						firstScale = (Integer.valueOf(sr.getSleepStartTime().split(" ")[1].split(":")[1])+1)/5;
						lastScale = (Integer.valueOf(sr.getSleepEndTime().split(" ")[1].split(":")[1])+1)/5;
						Log.d(TAG, "firstScale="+firstScale+" lastScale="+lastScale);
						linesValue += "["+firstScale/(float)12+"],";
						color += "'#FFFDF6',";
						yLabel += "'Y'," ;
						
						jsonSleepRawData = sr.getSleepRawData();
						try {
							JSONArray jsonArray = (JSONArray) new JSONTokener(jsonSleepRawData).nextValue();
							JSONObject preJson, nowJson;
							int sleepLevel;
							long intervalScale;
							// Each sample's stage applies to the interval since the sample before
							// it, so the loop starts at 1 and pairs j-1 with j. A single-sample
							// array adds no segment.
							for(int j = 1 ; j < jsonArray.length() ; j++) {
								preJson = jsonArray.getJSONObject(j-1);
								nowJson = jsonArray.getJSONObject(j);
								sleepLevel = Integer.valueOf(nowJson.getString("sleepLevel"));
								
								// Only pairs whose two timestamps are both at or after the
								// record's start time are counted.
								if(checkSleepRawDate(sr.getSleepStartTime(), preJson.getString("sleepTime")) && checkSleepRawDate(sr.getSleepStartTime(), nowJson.getString("sleepTime")))
								{
									intervalScale = dateDiffScale(nowJson.getString("sleepTime"), preJson.getString("sleepTime"));
									mergeSameSleepType(sleepLevel, intervalScale, 12);
								}
							}
							
							// The last run is still pending after the loop, so it is written out
							// here with its stage colour.
							if(!preSleepType.equals(""))
				    		{
								if(preSleepType.equals("D"))
				    			{
				    				linesValue += "["+preLinesValue+"],";
				    				color += "'#0099FF',";
				    				yLabel += "'"+deepString+"'," ;
				    			}
				    			else if(preSleepType.equals("L"))
				    			{
				    				linesValue += "["+preLinesValue+"],";
				    				color += "'#33FFFF',";
				    				yLabel += "'"+lightString+"'," ;
				    			}
				    			else if(preSleepType.equals("A"))
				    			{
				    				linesValue += "["+preLinesValue+"],";
				    				color += "'#FFCC00',";
				    				yLabel += "'"+awakeString+"'," ;
				    			}
				    		}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						
						// Drops the trailing comma from each joined list; a one-character string
						// is left as it is.
						if(linesValue.length() > 1)
							linesValue = linesValue.substring(0, linesValue.length()-1);
						if(color.length() > 1)
							color = color.substring(0, color.length()-1);
						if(yLabel.length() > 1)
							yLabel = yLabel.substring(0, yLabel.length()-1);
						
						Log.d(TAG, "linesValue="+linesValue);
				    	Log.d(TAG, "color="+color);
				    	Log.d(TAG, "yLabel="+yLabel);
				    }
				    else {
				    	// totalSleepMinutes gets 10 extra so the 5-minute labels run two steps
				    	// past the end of sleep.
				    	angle = -60;
				    	totalSleepMinutes += 10;
				    	index = 0;
				    	// Labels start at the start minute +1 and step by 5. When a step reaches
				    	// 60 the hour advances (24 wraps to 0) and minutes restart at 0. Start
				    	// 23:44 gives 23:45, 23:50, 23:55, 0:00, …
				    	int firstMinutes = Integer.valueOf(sr.getSleepStartTime().split(" ")[1].split(":")[1])+1;
				    	firstHour = Integer.valueOf(sr.getSleepStartTime().split(" ")[1].split(":")[0]);
						int xMinutes = firstMinutes;
						while(index * 5 < totalSleepMinutes) {
							if(xMinutes == 60) {
								firstHour++;
								xMinutes = 0;
								if(firstHour >= 24)
									firstHour = 0;
							}
							xAxisName += "["+index+",\""+firstHour+":"+String.format("%02d", xMinutes)+"\"],";
							index++;
							xMinutes += 5;
							if(xMinutes >= 60) {
								firstHour++;
								xMinutes = 0;
								if(firstHour >= 24)
									firstHour = 0;
							}
						}
						if(xAxisName.length() > 1)
							xAxisName = xAxisName.substring(0, xAxisName.length()-1);					
						Log.d(TAG, "xAxisName="+xAxisName);
                        
						jsonSleepRawData = sr.getSleepRawData();
						try {
							JSONArray jsonArray =  (JSONArray) new JSONTokener(jsonSleepRawData).nextValue();
							JSONObject preJson, nowJson;
							int sleepLevel;
							long intervalScale;
							for(int j = 1 ; j < jsonArray.length() ; j++) {
								preJson = jsonArray.getJSONObject(j-1);
								nowJson = jsonArray.getJSONObject(j);
								sleepLevel = Integer.valueOf(nowJson.getString("sleepLevel"));
								
								// Here only the earlier sample of each pair is checked against the
								// record's start time.
								if(checkSleepRawDate(sr.getSleepStartTime(), preJson.getString("sleepTime")))
								{
									intervalScale = dateDiffScale(nowJson.getString("sleepTime"), preJson.getString("sleepTime"));
									// With scale 1, each 5-minute step is one x unit, matching one
									// minute label per step.
									mergeSameSleepType(sleepLevel, intervalScale, 1);
								}
							}
							
							if(!preSleepType.equals(""))
				    		{
								if(preSleepType.equals("D"))
				    			{
				    				linesValue += "["+preLinesValue+"],";
				    				color += "'#0099FF',";
				    				yLabel += "'"+deepString+"'," ;
				    			}
				    			else if(preSleepType.equals("L"))
				    			{
				    				linesValue += "["+preLinesValue+"],";
				    				color += "'#33FFFF',";
				    				yLabel += "'"+lightString+"'," ;
				    			}
				    			else if(preSleepType.equals("A"))
				    			{
				    				linesValue += "["+preLinesValue+"],";
				    				color += "'#FFCC00',";
				    				yLabel += "'"+awakeString+"'," ;
				    			}
				    		}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						
						if(linesValue.length() > 1)
							linesValue = linesValue.substring(0, linesValue.length()-1);
						if(color.length() > 1)
							color = color.substring(0, color.length()-1);
						if(yLabel.length() > 1)
							yLabel = yLabel.substring(0, yLabel.length()-1);
						
						Log.d(TAG, "linesValue="+linesValue);
				    	Log.d(TAG, "color="+color);
				    	Log.d(TAG, "yLabel="+yLabel);
				    }
				}
			} 
			else {
				// No record in the requested direction: a toast says the oldest or newest record
				// is already on screen, and linesValue stays empty.
				if(queryLeft) 
					Toast.makeText(Smart_band_sleep_chart.this, R.string.the_latest_record, Toast.LENGTH_SHORT).show();
				else 
					Toast.makeText(this, R.string.the_newest_record, Toast.LENGTH_SHORT).show();
			}
			break;
		case WEEK_MODE:
			// The week query uses the start and end dates that getStartEndDate just set.
			angle = -60;
			sleepRecord = dbHelper.getSleepDataInTimeIntervalByUserId(useridstr, strStartDate, strEndDate, "", queryLeft);
			if(sleepRecord != null) {
				float[] deepDataArray = new float[7];
				float[] lightDataArray = new float[7];
				float[] awakeDataArray = new float[7];
				String checkDate;
				// Steps the calendar back from the range end to the range start, then walks seven
				// days. It finishes one day past the range end, which is where the next load
				// begins.
				resultCalendar.add(Calendar.WEEK_OF_YEAR, -1);
				resultCalendar.add(Calendar.DAY_OF_YEAR, 1);
				String startDateInMonday = dateFormat.format(resultCalendar.getTime());
				dateTv.setText(startDateInMonday + "~" + strEndDate);
				for(int i = 0 ; i < 7 ; i++) {
					checkDate = dateFormat.format(resultCalendar.getTime());
					Log.d(TAG, "checkDate="+checkDate);
					xAxisName += "["+"\""+checkDate.split("/")[1]+"/"+checkDate.split("/")[2]+"\""+"],";
					deepDataArray[i] = 0;
					lightDataArray[i] = 0;
					awakeDataArray[i] = 0;
					String preSleepStartTime = "";
					// A day's totals sum the minutes/60 of each record whose end date is that day.
					// A record is skipped when its start time equals that of the record just
					// before it in the array, so adjacent duplicates count once.
					for(int j = 0 ; j < sleepRecord.length ; j++) {
						SleepRecord sr = sleepRecord[j];
						if(sr.getSleepEndTime().split(" ")[0].equals(checkDate))
						{
							if(preSleepStartTime.equals("") || !preSleepStartTime.equals(sr.getSleepStartTime())) {
								deepDataArray[i] += sr.getDeepMinutes()/60f;
								lightDataArray[i] += sr.getLightMinutes()/60f;
								awakeDataArray[i] += sr.getAwakeMinutes()/60f;
							}
						}
						preSleepStartTime = sr.getSleepStartTime();
					}
					
					// yMax only grows: 1.5 × the day's total, truncated to whole hours once it
					// reaches 1. Example: 6 h deep+light, 1 h awake gives 10.5, stored as 10.
					// Below 1 the fraction is kept.
					if(yMax < (deepDataArray[i]+lightDataArray[i])*1.5) {
						if((deepDataArray[i]+lightDataArray[i]+awakeDataArray[i])*1.5 < 1)
							yMax = (deepDataArray[i]+lightDataArray[i]+awakeDataArray[i])*1.5f;
						else
							yMax = (int)((deepDataArray[i]+lightDataArray[i]+awakeDataArray[i])*1.5);
					}
					
					deepValue += deepDataArray[i]+",";
					lightValue += lightDataArray[i]+",";
					awakeValue += awakeDataArray[i]+",";
					resultCalendar.add(Calendar.DAY_OF_YEAR, 1);
				}				
				
				if(xAxisName.length() > 1) 
					xAxisName = xAxisName.substring(0, xAxisName.length()-1);
				if(deepValue.length() > 1) 
					deepValue = deepValue.substring(0, deepValue.length()-1);
				if(lightValue.length() > 1) 
					lightValue = lightValue.substring(0, lightValue.length()-1);
				if(awakeValue.length() > 1) 
					awakeValue = awakeValue.substring(0, awakeValue.length()-1);
				// linesValue is set only so loadChart sees data; gotData2 reads the three stage
				// strings.
				linesValue = deepValue;
				
				Log.d(TAG, "WEEK_MODE xAxisName="+xAxisName+"deepValue="+deepValue+" lightValue="+lightValue);
			}	
			break;
		case MONTH_MODE:
			angle = 0;
			sleepRecord = dbHelper.getSleepDataInTimeIntervalByUserId(useridstr, strStartDate, strEndDate, "", queryLeft);
			if(sleepRecord != null) {
				int j;
				// Read while the calendar is still on the last day of the month, so the maximum is
				// that month's length.
				int monthDays = resultCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				float[] deepDataArray = new float[monthDays];
				float[] lightDataArray = new float[monthDays];
				float[] awakeDataArray = new float[monthDays];
				String checkDate;
				resultCalendar.set(Calendar.DAY_OF_MONTH, 1);
				for(int i = 0 ; i < deepDataArray.length ; i++) {
					checkDate = dateFormat.format(resultCalendar.getTime());
					Log.d(TAG, "checkDate="+checkDate);
					// Only day 1 and multiples of 5 get a label, without a leading zero ("05"
					// becomes "5"). Other days get an empty label, so the array length still
					// matches the days.
					if(Integer.valueOf(checkDate.split("/")[2]) % 5 != 0) 
					{
						if(Integer.valueOf(checkDate.split("/")[2]) == 1)
	        				xAxisName += "["+"\""+checkDate.split("/")[2].replaceAll("^0", "")+"\""+"],";
	        			else
	        				xAxisName += "[\"\"],";
					}					
					else 
						xAxisName += "["+"\""+checkDate.split("/")[2].replaceAll("^0", "")+"\""+"],";
					deepDataArray[i] = 0;
					lightDataArray[i] = 0;
					awakeDataArray[i] = 0;
					String preSleepStartTime = "";
					for(j = 0 ; j < sleepRecord.length ; j++) {
						SleepRecord sr = sleepRecord[j];
						if(sr.getSleepEndTime().split(" ")[0].equals(checkDate))
						{
							if(preSleepStartTime.equals("") || !preSleepStartTime.equals(sr.getSleepStartTime())) {
								deepDataArray[i] += sr.getDeepMinutes()/60f;
								lightDataArray[i] += sr.getLightMinutes()/60f;
								awakeDataArray[i] += sr.getAwakeMinutes()/60f;
							}
						}
						preSleepStartTime = sr.getSleepStartTime();
					}
					
					// Same yMax rule as week mode, but the test here uses the full total including
					// awake time.
					if(yMax < (deepDataArray[i]+lightDataArray[i]+awakeDataArray[i])*1.5) {
						if((deepDataArray[i]+lightDataArray[i]+awakeDataArray[i])*1.5f < 1)
							yMax = (deepDataArray[i]+lightDataArray[i]+awakeDataArray[i])*1.5f;
						else
							yMax = (int) ((deepDataArray[i]+lightDataArray[i]+awakeDataArray[i])*1.5);
					}
					
					deepValue += deepDataArray[i]+",";
					lightValue += lightDataArray[i]+",";
					awakeValue += awakeDataArray[i]+",";
					// After the last day the calendar sits on the 1st of the next month, ready for
					// Next.
					resultCalendar.add(Calendar.DAY_OF_YEAR, 1);
				}				
				
				if(xAxisName.length() > 1) 
					xAxisName = xAxisName.substring(0, xAxisName.length()-1);
				if(deepValue.length() > 1) 
					deepValue = deepValue.substring(0, deepValue.length()-1);
				if(lightValue.length() > 1) 
					lightValue = lightValue.substring(0, lightValue.length()-1);
				if(awakeValue.length() > 1) 
					awakeValue = awakeValue.substring(0, awakeValue.length()-1);
				linesValue = deepValue;
				
				Log.d(TAG, "MONTH_MODE xAxisName="+xAxisName+"deepValue="+deepValue+" lightValue="+lightValue);
			}	
			break;
		}
	}
    
    // number of whole 5-minute intervals between the two times
    private long dateDiffScale(String date1, String date2) {
    	// Both times are cut to whole minutes before the difference is taken, so the order of the
    	// arguments does not matter. Example: 23:10:00 and 23:24:59 give 14 minutes, so 2 steps.
    	// An empty argument gives 0.
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");   
		
		Date newDate1 = null;
		Date newDate2 = null;
	    long result = 0;
		if(date1.length() != 0 && date2.length() != 0) {
			try {
				newDate1 = (Date)formatter.parse(date1);
			} catch (ParseException e2) {
				e2.printStackTrace();
			}
			
			try {
				newDate2 = (Date)formatter.parse(date2);
			} catch (ParseException e2) {
				e2.printStackTrace();
			}
			
			if(newDate2.getTime()/1000/60 > newDate1.getTime()/1000/60)
				result = newDate2.getTime()/1000/60 - newDate1.getTime()/1000/60;
			else
				result = newDate1.getTime()/1000/60 - newDate2.getTime()/1000/60;
			result = result/5;
		}
	       
       return result;
    }
    
    /**
     * True when date2 is at or after date1, and also true when either string is empty, so such
     * samples are not filtered out.
     */
    private boolean checkSleepRawDate(String date1, String date2) {
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");   

		Date newDate1 = null;
		Date newDate2 = null;
		boolean result = true;
		if(date1.length() != 0 && date2.length() != 0) {
			try {
				newDate1 = (Date)formatter.parse(date1);
			} catch (ParseException e2) {
				e2.printStackTrace();
			}
			
			try {
				newDate2 = (Date)formatter.parse(date2);
			} catch (ParseException e2) {
				e2.printStackTrace();
			}
			result = newDate2.getTime() >= newDate1.getTime() ? true : false;
		}
	       
       return result;
    }
    
    /**
     * Loads the chart page from the app's assets. The data is not in the URL: MyWebViewClient
     * injects it through JavaScript calls once the page starts loading. This activity is exposed
     * to the page's scripts under the name "Android".
     */
    private void drawChart() {
		// Software rendering for the WebView layer.
		myWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		
		myWebView.addJavascriptInterface(this, "Android");
		myWebView.getSettings().setJavaScriptEnabled(true);
    	mProgressBar.setVisibility(ProgressBar.VISIBLE);
    	myWebView.getSettings().setRenderPriority(RenderPriority.HIGH);
		myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		myWebView.setWebChromeClient(new WebChromeClient());
		myWebView.getSettings().setNeedInitialFocus(false);
		myWebView.setWebViewClient(new MyWebViewClient());
		myWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		myWebView.loadUrl("file:///android_asset/sleepBarChart.html");
    }
    
    /**
     * Day button: it restyles the three buttons and clears the anchor and shown id, so the next
     * query is not tied to the night that was shown before.
     */
    @SuppressLint("NewApi") public void onClickBtnDayMode(View v) {		
		currentMode = ActionMode.DAY_MODE;
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
        {
			v.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_l));
			btnWeek.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_m_p));
			btnMonth.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_r_p));
        } else{
        	v.setBackground(getResources().getDrawable(R.drawable.chart_btn_l));
			btnWeek.setBackground(getResources().getDrawable(R.drawable.chart_btn_m_p));
			btnMonth.setBackground(getResources().getDrawable(R.drawable.chart_btn_r_p));
        }
		((Button)v).setTextColor(ContextCompat.getColor(this, R.color.selected_button_text));
		btnWeek.setTextColor(ContextCompat.getColor(this, R.color.unselected_button_text));
		btnMonth.setTextColor(ContextCompat.getColor(this, R.color.unselected_button_text));
		resultCalendar = Calendar.getInstance();
		querySleepDate = "";
		chartSleepId = -1;
		loadChart(true);
	}
    
    /**
     * Week button: it moves the calendar to midnight on the locale's first day of the current
     * week. getStartEndDate then takes seven days from there.
     */
    @SuppressLint("NewApi") public void onClickBtnWeekMode(View v) {		
		currentMode = ActionMode.WEEK_MODE;
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
        {
			v.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_m));
        	btnDay.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_l_p));
			btnMonth.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_r_p));
        } else {
        	v.setBackground(getResources().getDrawable(R.drawable.chart_btn_m));
        	btnDay.setBackground(getResources().getDrawable(R.drawable.chart_btn_l_p));
			btnMonth.setBackground(getResources().getDrawable(R.drawable.chart_btn_r_p));
        }
		((Button)v).setTextColor(ContextCompat.getColor(this, R.color.selected_button_text));
		btnDay.setTextColor(ContextCompat.getColor(this, R.color.unselected_button_text));
		btnMonth.setTextColor(ContextCompat.getColor(this, R.color.unselected_button_text));
		resultCalendar = Calendar.getInstance();
		resultCalendar.set(Calendar.HOUR_OF_DAY, 0);
		resultCalendar.clear(Calendar.MINUTE);
		resultCalendar.clear(Calendar.SECOND);
		resultCalendar.clear(Calendar.MILLISECOND);
		// Locale-dependent: Sunday-first locales start the range on Sunday, Monday-first locales
		// on Monday.
		resultCalendar.set(Calendar.DAY_OF_WEEK, resultCalendar.getFirstDayOfWeek());
		loadChart(true);
	}
    
    /**
     * Month button: the calendar goes to the 1st of the current month, so the range is the whole
     * month.
     */
    @SuppressLint("NewApi") public void onClickBtnMonthMode(View v) {		
		currentMode = ActionMode.MONTH_MODE;
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
        {
			v.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_r));
			btnDay.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_l_p));
			btnWeek.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_m_p));
        }else{
			v.setBackground(getResources().getDrawable(R.drawable.chart_btn_r));
			btnDay.setBackground(getResources().getDrawable(R.drawable.chart_btn_l_p));
			btnWeek.setBackground(getResources().getDrawable(R.drawable.chart_btn_m_p));
        }
		((Button)v).setTextColor(ContextCompat.getColor(this, R.color.selected_button_text));
		btnDay.setTextColor(ContextCompat.getColor(this, R.color.unselected_button_text));
		btnWeek.setTextColor(ContextCompat.getColor(this, R.color.unselected_button_text));
		resultCalendar = Calendar.getInstance();
		resultCalendar.set(Calendar.DAY_OF_MONTH, 1);
		loadChart(true);
	}
    
    /**
     * Back opens NewSmartBandRecord and finishes this screen rather than returning to whatever
     * screen came before.
     */
    @Override
    public void onBackPressed()
    {
    	Intent intent = new Intent();
    	intent.setClass(this, NewSmartBandRecord.class);
    	startActivity(intent);
    	finish();
    }
	
	/**
	 * Fills in the shared title bar layout when the custom title was granted. The view lookups are
	 * null-checked because the title bar may be absent.
	 */
	private void initialTitleBar(boolean customTitleSupported)
	{
		if(customTitleSupported)
    	{
    		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
    	}		
		
		TextView myTitleText = (TextView) findViewById(R.id.textView1);
    	if ( myTitleText != null )
    	{
    		myTitleText.setText(R.string.smart_band_sleep_chart_title);
    	} 
    	
    	Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
		if(myTitleBtn != null)
		{
			myTitleBtn.setVisibility(View.INVISIBLE);
		}
		
		ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title);
		if(myTitleImgView != null)
		{
			myTitleImgView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Day mode asks for the next older night. Week and month modes rewind the cursor, which always
	 * sits just past the range on screen.
	 */
	public void onClickBtnPrevious(View v) {		
		switch (currentMode) {
		case DAY_MODE:
			chartSleepId = -1;
			queryLeft = true;
			loadChart(false);
			break;		
		case WEEK_MODE:
			// Two weeks back: one undoes the advance left by the last load, the other reaches the
			// previous week.
			resultCalendar.add(Calendar.WEEK_OF_YEAR, -2);
			loadChart(true);
			break;		
		case MONTH_MODE:
			// From the 1st of the month after the one shown: −1 day, then set the 1st, gives the
			// 1st of the shown month, and −1 month gives the 1st of the month before.
			resultCalendar.add(Calendar.DAY_OF_YEAR, -1);
			resultCalendar.set(Calendar.DAY_OF_MONTH, 1);
			resultCalendar.add(Calendar.MONTH, -1);
			loadChart(true);
			break;		
		default:
			break;
		}
	}
    
    /**
     * The cursor already sits on the next range after each load, so week and month only reload.
     * Day mode asks for the next newer night.
     */
    public void onClickBtnNext(View v) {
		switch (currentMode) {
		case DAY_MODE:
			chartSleepId = -1;
			queryLeft = false;
			loadChart(false);
			break;		
		case WEEK_MODE:
			// Each Next press moves one range forward.
			loadChart(true);
			break;		
		case MONTH_MODE:
			loadChart(true);
			break;		
		default:
			break;
		}
	}
    
    /**
     * Restarts this activity so onCreate runs again, which reloads the chart and repeats the sync
     * checks.
     */
    public void back()
    {
      	Intent i = new Intent();
      	i.setClass(Smart_band_sleep_chart.this, Smart_band_sleep_chart.class);
		startActivity(i);
		finish();
    }
    
    /**
     * Restarts with a message that onCreate shows in a dialog on the new instance.
     */
    public void back(String msg)
    {
      	Intent i = new Intent();
      	i.setClass(Smart_band_sleep_chart.this, Smart_band_sleep_chart.class);
      	i.putExtra("upload_msg", msg);
		startActivity(i);
		finish();
    }
    
	/**
	 * Pushes the prepared chart strings into the page once it is loaded.
	 */
	class MyWebViewClient extends WebViewClient {		
		@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Data is pushed at both page start and page finish; the post to the UI handler runs
			// the script after the current callback returns.
			refreshLine();
            super.onPageStarted(view, url, favicon);
        }

        @Override
		public void onPageFinished(WebView view, String url)
		{	
			refreshLine();
			super.onPageFinished(view, url);
		}
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
        		String failingUrl)
        {
        	Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_SHORT).show();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
        
        /**
         * Builds the JavaScript call from the chart fields. The string fields go in as literal
         * array bodies and single-quoted strings, so they must stay valid JavaScript.
         */
        private void refreshLine() {
        	handler.post(new Runnable() {
				
				@Override
				public void run() {
					if(currentMode == ActionMode.DAY_MODE) {
						xLabel = getResources().getString(R.string.hour_label);
						// Day chart arguments: angle, segment colours, x labels, segment lengths,
						// segment stage labels, then the x-axis title.
						myWebView.loadUrl(String.format("javascript:gotData(%d, [%s], [%s], [%s], [%s], '%s');drawBar();", angle, color, xAxisName, linesValue, yLabel, xLabel));
						mProgressBar.setVisibility(ProgressBar.INVISIBLE);
	 				}
		        	else {
		        		// Week/month arguments: angle, axis titles, three fixed stage colours, x
		        		// labels, the three per-day value lists, the legend and yMax formatted
		        		// with %f. getLinesVales resets the overwritten color and yLabel before
		        		// the next build.
		        		xLabel = getResources().getString(R.string.date);
						yLabel = getResources().getString(R.string.hour);
						color = "'#0099FF','#33FFFF','#FFCC00'";
						String legendValue = "'"+getResources().getString(R.string.deep_sleep)+"','"+getResources().getString(R.string.light_sleep)+"','"+getResources().getString(R.string.awake_sleep)+"'";
						myWebView.loadUrl(String.format("javascript:gotData2(%d, '%s', '%s', [%s], [%s], [%s], [%s], [%s], [%s], %f);drawBar2();", 
								angle, xLabel, yLabel, color, xAxisName, deepValue, lightValue, awakeValue, legendValue, yMax));
						mProgressBar.setVisibility(ProgressBar.INVISIBLE);
		        	}
					mProgressBar.setVisibility(ProgressBar.INVISIBLE);
				}
			});
        }
	}
	
	/**
	 * A progress dialog left open would leak past the visible screen, so it is cancelled when the
	 * activity stops.
	 */
	@Override
	protected void onStop() {
		Log.d(TAG, "onStop");
		super.onStop();
		if(progressDialog != null){
    		if(progressDialog.isShowing())
    			progressDialog.cancel();
    	}
	}
	
	/**
	 * Unregisters the two receivers registered in onCreate.
	 */
	@Override
	public void onDestroy()
	{
		Log.d(TAG, "onDestroy");
		super.onDestroy();
		unregisterReceiver(onUploadJsonSleepRecordService);
		unregisterReceiver(onDownloadJsonSleepRecordService);
	}
	
	/**
	 * Upload result: "0" shows success, "2" logs the user out and forces the login screen, and any
	 * other value shows failure. The progress dialog is closed first in every case.
	 */
	BroadcastReceiver onUploadJsonSleepRecordService=new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context ctxt, Intent intent)
		{
			if(progressDialog != null){
	    		if(progressDialog.isShowing())
	    			progressDialog.cancel();
	    	}
			
			// The service must send a non-null "result" string; surrounding spaces are trimmed
			// before it is compared.
			String result = intent.getExtras().getString("result").trim();
			Log.d(TAG, "onUploadJsonSleepRecordService "+result);
			
			if(result.equals("0"))
			{
				alertDialog = getAlertMessageDialog("", getResources().getString(R.string.smart_band_record_upload));
				alertDialog.show();	
			}
			else if (result.equals("2")) {
				
				// The user name is read before logoutUser runs, so it can be passed to the login
				// screen.
				UserInfo userinfo = dbHelper.getLoginUserInfo();
				dbHelper.logoutUser();
				//跳到登入畫面
				final Intent it=new Intent();
				it.putExtra("name", userinfo.getUserName());
				it.setClass(Smart_band_sleep_chart.this,login.class);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(Smart_band_sleep_chart.this);
			    LayoutInflater inflater = LayoutInflater.from(Smart_band_sleep_chart.this); 
			    View msgView = inflater.inflate(R.layout.center_text_dialog, null);
			    
			    TextView tvMessage=(TextView)msgView.findViewById(R.id.tvMessage);
			    tvMessage.setText(getString(R.string.cert_error));
			    
				builder.setView(msgView);
				builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						startActivity(it);
						finish();
					}
				});

				AlertDialog dialog=builder.create();
				// The dialog cannot be dismissed, so the only way on is the login screen.
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.show();
			}else{
				alertDialog = getAlertMessageDialog("", getResources().getString(R.string.smart_band_record_upload_failed));
				alertDialog.show();
			}
		}
	};
	
	/**
	 * Download result: either way the user sees a toast, and the activity restarts so the chart
	 * and the sync checks run again.
	 */
	BroadcastReceiver onDownloadJsonSleepRecordService=new BroadcastReceiver()
    {
		@Override
		public void onReceive(Context ctxt, Intent intent)
		{
			if(progressDialog != null){
	    		if(progressDialog.isShowing())
	    			progressDialog.cancel();
	    	}
			
			boolean result = intent.getExtras().getBoolean("result");
			Log.d(TAG, "onDownloadJsonSleepRecordService "+result);
			
			// true shows the finished message, and false shows the cannot-connect message.
			if(result)
			{
				Toast.makeText(Smart_band_sleep_chart.this, R.string.finish_download, 2000).show();
				back();
			}
			else {
				Toast.makeText(Smart_band_sleep_chart.this, R.string.cannot_connect_to_internet, 2000).show();
				back();
			}
		}
	};
}
