/*
 * Shows a month calendar of the logged-in user's exercise records, with a grid of the records for
 * the picked day, and syncs those records with a server. onCreate builds the grids, wires month
 * navigation and day taps, and registers three broadcast receivers. When the activity is launched
 * with NewOrEdit true and a connection is available, it also checks for local records still to
 * upload and asks a SOAP web service how many server records are missing locally. Uploads and
 * downloads run in background services, and each one reports back by broadcast. The matching
 * receiver closes the shared progressDialog, and most outcomes end by relaunching this activity,
 * sometimes with a message in upload_msg.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallaNo.adapter.CalendarAdapter;
import com.zallaNo.adapter.DayOfWeekAdapter;
import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.SportRecord;
import com.zendarel.entity.UserInfo;
import com.zendarel.service.DownLoadSportRecordService;
import com.zendarel.service.SportRecordJsonUploadService;
import com.zendarel.service.SportRecordUploadService;
import com.zendarel.utility.GetDateTimeUtil;
import com.zendarel.utility.MainActivity;
import com.zendarel.utility.SportRecordByDateAdapter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;

import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.draveria.R;

public class SportCalendar extends MainActivity {


	/**
	 * Broadcast actions that the three services send back; each one is matched by an IntentFilter
	 * registered in onCreate.
	 */
	public static final String UploadSportRecordService = "draveria_UPLOAD_SPORT_RECORD_SERVICE";
	public static final String UploadJsonSportRecordService = "draveria_UPLOAD_JSON_SPORT_RECORD_SERVICE";
	public static final String DownLoadSportRecordService = "draveria_DOWN_LOAD_SPORT_RECORD_SERVICE";
	private CommonFunction commonFun = new CommonFunction();
	
	/**
	 * Month currently displayed. The previous and next handlers change it in place, and both
	 * LoadGrid and the CalendarAdapter read it.
	 */
	public Calendar month;
	private String dateTimeOfExercisePicked;
	protected static GetDateTimeUtil getTimeUtil = new GetDateTimeUtil();
	/**
	 * Today's date without hour and minute, fixed when the instance is created.
	 */
	private final String today = getTimeUtil.getToDayWithoutHHmm();
	/**
	 * These are static, so the selection state survives the frequent relaunches of this activity.
	 */
	public static int TODAY_POSITION = 0 ;
	public static int lastFocusedPosition = 0;
	public static boolean isFromNewSport = false;
	/**
	 * The selected date in yyyy/MM/dd form, e.g. 2024/03/07. onCreate resets it to today, and
	 * month navigation sets it to the first day of the shown month.
	 */
	public static String lastPickedDate = getTimeUtil.getToDayWithoutHHmm();
	
	public CalendarAdapter adapter;
	public Handler handler;
	public ArrayList<String> items; // container to store calendar items which needs showing the event marker
	/**
	 * Day text color and selected-day text color. onCreate overwrites them by orientation, and the
	 * day-click handler uses them to paint cells and restore them.
	 */
	public int TEXT_COLOR = 0xffffbd48;
	public int FOCUS_COLOR = 0xffff0000;
	private GridView gvSportRecord;
	private AlertDialog alertDialog;
	/**
	 * One progress dialog shared by whichever upload or download is running. Every receiver
	 * cancels it before acting on the result.
	 */
	private ProgressDialog progressDialog;
	private IntentFilter ifUploadSportRecordService;
	
	/**
	 * Rebuilds the marker list. items is cleared first so days of the previously shown month do
	 * not stay marked, then LoadGrid refills it for the current month before the adapter redraws.
	 */
	public Runnable calendarUpdater = new Runnable() 
	{
		@Override
		public void run() 
		{
			items.clear();
			LoadGrid();
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Loads userinfo before any view is built, because the record grids below are queried by
		// the user name.
		checkLogin();
		// requestWindowFeature has to come before setContentView. Its return value tells
		// initTitlebar whether the custom title layout can be installed.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.calendar);
		initTitlebar(customTitleSupported);
		Configuration conf = getResources().getConfiguration();

		// Portrait and landscape use different text and focus colors, so the later cell repainting
		// matches the layout in use.
		if (conf.orientation != Configuration.ORIENTATION_LANDSCAPE) {
			//Not in landscape
			TEXT_COLOR = 0xffffbd48;
			FOCUS_COLOR = 0xffff0000;

		} else {

			TEXT_COLOR = 0xff000000;
			FOCUS_COLOR = 0xffea5514;
		}
		month = Calendar.getInstance();
		onNewIntent(getIntent());

		items = new ArrayList<String>();
		
		gvSportRecord = (GridView) findViewById(R.id.gvSportRecord);
		
		// Marks that the calendar opened on today rather than on a navigated month; both
		// navigation handlers clear it.
		isFromNewSport = true;
		lastPickedDate = getTimeUtil.getToDayWithoutHHmm();
		SportRecordByDateAdapter sportRecordByDateAdapter = new SportRecordByDateAdapter(this, lastPickedDate, userinfo.getUserName());
		gvSportRecord.setAdapter(sportRecordByDateAdapter);
		adapter = new CalendarAdapter(this, month, lastPickedDate);
		GridView gvDays = (GridView)findViewById(R.id.gvDays);
		
		gvDays.setAdapter(adapter);
		GridView gvDayOfWeek = (GridView)findViewById(R.id.gvDayOfWeek);
		gvDayOfWeek.setAdapter(new DayOfWeekAdapter(this));
		handler = new Handler();
		// Posting instead of calling directly runs the marker load on a later pass of the main
		// looper, after onCreate has finished wiring the views.
		handler.post(calendarUpdater); // generate some calendar items


		TextView title  = (TextView) findViewById(R.id.title);
		title.setText(DateFormat.format("MMMM yyyy", month));

		ImageView previous  = (ImageView) findViewById(R.id.ivPrevious);
		final ImageView next  = (ImageView) findViewById(R.id.ivNext);
        // Hidden at start because the calendar opens on the current month and moving past it is
        // not offered.
        next.setVisibility(View.INVISIBLE);
		previous.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In January, set jumps to December of the previous year on day 1. In any other
				// month, add steps back by one.
				if(month.get(Calendar.MONTH)== month.getActualMinimum(Calendar.MONTH)) {
					month.set((month.get(Calendar.YEAR)-1),month.getActualMaximum(Calendar.MONTH),1);
					
				} else {
					month.add(Calendar.MONTH, -1);
				}

				// Shows next once the shown month lies before the current one. For example, with
				// the current month May (MONTH 4) and April shown (3), the test 3 <= 4-1 holds and
				// next appears.
				if(month.get(Calendar.YEAR)< Calendar.getInstance().get(Calendar.YEAR) || month.get(Calendar.MONTH) <= Calendar.getInstance().get(Calendar.MONTH) -1){
					next.setVisibility(View.VISIBLE);
                }
				isFromNewSport = false;
				TODAY_POSITION = 0;
				// Navigating selects the first day of the month, e.g. April 2024 gives 2024/04/01.
				// MONTH is zero based, so one is added and the result padded to two digits.
				lastPickedDate = month.get(Calendar.YEAR)+"/"+commonFun.putZeroIn2Digit(
						""+(month.get(Calendar.MONTH)+1))+"/01";
				SportRecordByDateAdapter sportRecordByDateAdapter = new SportRecordByDateAdapter(SportCalendar.this, 
						lastPickedDate, userinfo.getUserName());
				gvSportRecord.setAdapter(sportRecordByDateAdapter);
				// Rebuilds the day cells for the new month and reloads the record markers.
				refreshCalendar();
				
				
			}
		});

		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirrors previous: in December the year rolls over to January, otherwise add
				// moves one month forward.
				if(month.get(Calendar.MONTH)== month.getActualMaximum(Calendar.MONTH)) { 
					month.set((month.get(Calendar.YEAR)+1),month.getActualMinimum(Calendar.MONTH),1);
				} else {
					month.add(Calendar.MONTH, 1);
				}
				// Next stays visible only while the shown month is still earlier than the current
				// one. With the current month May, moving to April leaves it shown and moving to
				// May hides it.
				if(month.get(Calendar.YEAR)< Calendar.getInstance().get(Calendar.YEAR) || month.get(Calendar.MONTH) < Calendar.getInstance().get(Calendar.MONTH)){
					next.setVisibility(View.VISIBLE);
				}else{
					next.setVisibility(View.INVISIBLE);
				}
				isFromNewSport = false;
				TODAY_POSITION = 0;
				lastPickedDate = month.get(Calendar.YEAR)+"/"+commonFun.putZeroIn2Digit(""+
						(month.get(Calendar.MONTH)+1))+"/01";
				SportRecordByDateAdapter sportRecordByDateAdapter = new SportRecordByDateAdapter(SportCalendar.this, 
						lastPickedDate, userinfo.getUserName());
				gvSportRecord.setAdapter(sportRecordByDateAdapter);
			
				refreshCalendar();

			}
		});

		gvDays.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
				TextView date  = (TextView) v.findViewById(R.id.tvCalendarItemDate);
				// Padding cells before the first day and after the last day have empty text and
				// are ignored.
				if (date.getText().equals("")){ //click no date
					return;
				}
				Log.i("xxx","click data :" + date.getText());
				//get date
				Calendar calendarPickedDate = Calendar.getInstance();
				// Builds the picked day at 00:00 of the shown month, using the day number taken
				// from the cell.
				calendarPickedDate.set(
						month.get(Calendar.YEAR), 
						month.get(Calendar.MONTH),
						Integer.parseInt(date.getText().toString()),
						0, 0);

				Calendar rightNow = Calendar.getInstance();
				// Only days that have already started can be selected. Today qualifies because its
				// midnight is before now, while taps on future days do nothing.
				if (calendarPickedDate.before(rightNow)){
					String strYear = month.get(Calendar.YEAR) + "";
					String strMonth = (month.get(Calendar.MONTH)+1) + "";
					String strDate  = (String) date.getText();
					// Built in the same yyyy/MM/dd form as lastPickedDate so the two can be
					// compared as strings. For example, year 2024, MONTH 2 and day "7" give
					// 2024/03/07.
					String currentPickedDate = strYear+"/"+
							commonfun.putZeroIn2Digit(strMonth)+"/"+
							commonfun.putZeroIn2Digit(strDate);
					
					//show record of sport by this date
					if (!lastPickedDate.equals(currentPickedDate)){
						
						// Both flags must be read before lastPickedDate is overwritten below.
						boolean blLastPickIsToday = getTimeUtil.isToday(lastPickedDate);
						
						boolean blIsChangeMonth = isChangeMonth(lastPickedDate, currentPickedDate);
						SportRecordByDateAdapter sportRecordByDateAdapter = new SportRecordByDateAdapter(SportCalendar.this,
								currentPickedDate, userinfo.getUserName());
						gvSportRecord.setAdapter(sportRecordByDateAdapter);
						// The tapped cell is repainted directly as pressed, and today's cell gets
						// its own pressed background.
						date.setTextColor(FOCUS_COLOR);
						
						if (getTimeUtil.isToday(currentPickedDate)){
							v.setBackgroundResource(R.drawable.item_background_today_pressed);
						}else{
							v.setBackgroundResource(R.drawable.item_background_pressed);
						}
						lastPickedDate = currentPickedDate;
						
						// isChangeMonth is true when both dates share year and month. Only then is
						// the previously focused cell repainted to its normal look; if the old
						// pick was today, its position comes from TODAY_POSITION.
						if (blIsChangeMonth){ 
							if (blLastPickIsToday) lastFocusedPosition = TODAY_POSITION;

							//change value from pressed to 50
							View lastFocusedView = parent.getChildAt(lastFocusedPosition);
							TextView lastFocusedDate = 
									(TextView) lastFocusedView.findViewById(R.id.tvCalendarItemDate);
							if (blLastPickIsToday){
								lastFocusedDate.setTextColor(Color.WHITE);
								lastFocusedView.setBackgroundResource(R.drawable.item_background_today_50);
							}else{
								lastFocusedView.setBackgroundResource(R.drawable.item_background_50);
								lastFocusedDate.setTextColor(TEXT_COLOR);
							}
						}
						
						// Remembered so that the next tap in this month can restore this cell.
						lastFocusedPosition = position;
					}
				}
			}

			
			// Compares the first seven characters, the yyyy/MM prefix. For example, 2024/03/07 and
			// 2024/03/21 give true; a string shorter than seven characters makes substring throw.
			public boolean isChangeMonth(String lastPickedDate, String currentPickedDate) {
				
				//
				// lastPickedDate and currentPickedDate should be xxxx/xx/xx format, or exception 
				// may occur cause data format is not compatible.
				//
				String lastPickedYearMonth = lastPickedDate.substring(0, 7);
				String currentPickedYearMonth = currentPickedDate.substring(0, 7);
	
				return lastPickedYearMonth.equals(currentPickedYearMonth);
			}
		});


		gvDays.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				//Create a New One

				Intent intent = new Intent();
				Bundle bData = new Bundle();
				// Opens the record screen in create mode for lastPickedDate, the last tapped date,
				// whichever cell was long-pressed. This activity is finished so the editor
				// replaces it.
				bData.putBoolean("NewOrEdit", true);
				bData.putString("pickedDate", lastPickedDate);
				intent.putExtras(bData);
				intent.setClass(SportCalendar.this, NewOrEditSportRecord.class);
				startActivity(intent);
				finish();
				return true;
			}
			
		});
		

		gvSportRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				SportRecord sportRecord = (SportRecord) parent.getItemAtPosition(position);

				if(sportRecord != null){
					try {
						// Records with sport type 420 are not opened. Any other record is passed
						// whole under sptData to the editor in edit mode.
						if (!sportRecord.getSportType().equals("420")) {
							Intent intent = new Intent();
							Bundle bData = new Bundle();
							bData.putBoolean("NewOrEdit", false);
							intent.putExtra("sptData",sportRecord);
							intent.putExtras(bData);
							intent.setClass(SportCalendar.this, NewOrEditSportRecord.class);
							startActivity(intent);
							finish();
						}
						 
					}catch (Exception ex){
						// An error while starting the editor is shown in a plain dialog; the stack
						// trace only goes into a StringWriter.
						AlertDialog.Builder errorBuilder = new AlertDialog.Builder(SportCalendar.this);
						errorBuilder.setMessage(ex.toString());
						errorBuilder.show();
						StringWriter errors = new StringWriter(); 
						ex.printStackTrace(new PrintWriter(errors));
					}

				}
			}
		});
		
		//註冊廣播物件
		ifUploadSportRecordService = new IntentFilter(UploadSportRecordService);
		ifUploadSportRecordService.addCategory(Intent.CATEGORY_DEFAULT);
		// From API 33 the export flag is passed, and RECEIVER_NOT_EXPORTED accepts only broadcasts
		// from this app; older versions use the two-argument form. Each receiver registered here
		// is unregistered in onDestroy.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(onUploadSportRecordService, ifUploadSportRecordService, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(onUploadSportRecordService, ifUploadSportRecordService);
		}
		
		IntentFilter ifUploadJsonSportRecordService = 
				new IntentFilter(UploadJsonSportRecordService);
		ifUploadJsonSportRecordService.addCategory(Intent.CATEGORY_DEFAULT);
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(onUploadJsonSportRecordService, ifUploadJsonSportRecordService, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(onUploadJsonSportRecordService, ifUploadJsonSportRecordService);
		}
		Log.i("pauldev"," ifDownLoadSportRecordService registerReceiver before");
		IntentFilter ifDownLoadSportRecordService = 
				new IntentFilter(DownLoadSportRecordService);
		ifDownLoadSportRecordService.addCategory(Intent.CATEGORY_DEFAULT);
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(onDownLoadSportRecordService, ifDownLoadSportRecordService, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(onDownLoadSportRecordService, ifDownLoadSportRecordService);
		}
		
		// A message passed by Back(String) from the previous instance is shown once this calendar
		// is up.
		if(getIntent().getStringExtra("upload_msg") != null)
		{
			alertDialog = 
					getAlertMessageDialog("",getIntent().getStringExtra("upload_msg"));
			alertDialog.show();
		}
		// Sync checks run only when the activity is launched with NewOrEdit true, e.g. by
		// BackAndCheck after a finished download. Without a connection the activity relaunches
		// with a network message instead.
		if(getIntent().getBooleanExtra("NewOrEdit", false)){
			if(commonfun.haveInternet(SportCalendar.this, false)){
				checkNotUploadData();
				checkNotDownLoadData();
			}else{
				Back(getResources().getString(R.string.network_not_stable_try_again_later));
			}
		}
	}
	
	/**
	 * Starts the download service and covers the screen with an indeterminate, non-cancelable
	 * dialog, which onDownLoadSportRecordService closes when the service reports back.
	 */
	public void downLoadSportRecordService(){
		Intent intent = new Intent();
		intent.setClass(SportCalendar.this, DownLoadSportRecordService.class);
		startService(intent); //開始執行背景服務工作
		
		 progressDialog = 
					ProgressDialog.show(this, "", 
				    getResources().getString(R.string.downloading_exercise_data), 
				    true, 
				    false);
	}
	
	/**
	 * Unregisters the same three receivers that onCreate registered.
	 */
	public void onDestroy(){
		super.onDestroy();
		unregisterReceiver(onUploadSportRecordService);
		unregisterReceiver(onUploadJsonSportRecordService);
		unregisterReceiver(onDownLoadSportRecordService);
	}
	
	private void checkLogin(){
		userinfo = dbHelper.getLoginUserInfo();
		// An empty user name means nobody is logged in, so the login screen is started and this
		// activity is finished.
		if ( userinfo.getUserName().length() == 0 ){
			Intent intent = new Intent();
			intent.setClass(SportCalendar.this, login.class);
			startActivity(intent);
			finish();
		}
	}
	
	private void initTitlebar(boolean customTitleSupported){
		
		// The custom title layout is installed only if the window accepted the feature. Each title
		// view is null-checked because findViewById returns null when the layout lacks that id.
		if ( customTitleSupported ) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        }
		
		TextView myTitleText = (TextView) findViewById(R.id.textView1);
        if ( myTitleText != null) {
     	   myTitleText.setText(R.string.str30DaysSportRecord);
        }
        
        Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
        if ( myTitleBtn != null) {
        	myTitleBtn.setText(R.string.strToday);
        	myTitleBtn.setVisibility(View.VISIBLE);
        }
        
        ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title);
        if ( myTitleImgView != null) {
        	myTitleImgView.setVisibility(View.INVISIBLE);
        }
	}

	//回到今天日曆
	public void onClickTitleBarButton(View v){
		
		// Relaunching resets the month, the selected date and the record grid to today.
		Intent intent = new Intent();
		intent.setClass(SportCalendar.this, SportCalendar.class);
		startActivity(intent);
		finish();
	}

	public void refreshCalendar()
	{
		TextView title  = (TextView) findViewById(R.id.title);
		// The adapter first rebuilds its day cells from month. The marker list is then reloaded
		// through calendarUpdater, which notifies the adapter again.
		adapter.refreshDays();
		adapter.notifyDataSetChanged();
		handler.post(calendarUpdater); // generate some calendar items

		title.setText(android.text.format.DateFormat.format("MMMM yyyy", month));
	}
	
	private AlertDialog getAlertMessageDialog(String title, String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 LayoutInflater myInflater = LayoutInflater.from(this);
         View addView = myInflater.inflate(R.layout.center_text_dialog, null);
         
         TextView tvMessage = (TextView) addView.findViewById (R.id.tvMessage);
         tvMessage.setText(message);
         builder.setView(addView);
        
		builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int Button) {
			}
		});
		return builder.create();
	}
	
	public void checkNotUploadData(){
		// A non-zero count of records not yet uploaded brings up the upload confirmation built by
		// getAlertDialog.
		int count = dbHelper.getNotUploadSportRecordCountByUserName(userinfo.getUserName());
		if ( count != 0 ){
			alertDialog = 
					getAlertDialog(
						getResources().getString(R.string.upload_confirm),
						getResources().getString(R.string.photo_spend_lots_of_time)
					);
			alertDialog.show();
		}
	}
	
	public void checkNotDownLoadData(){
		// Collects the server IDs of the user's local records as a comma list, e.g. IDs 12, 15 and
		// 20 give "12,15,20". With no records, or on an error, the list stays empty and the
		// request is still sent.
		DatabaseHelper dh = new DatabaseHelper(SportCalendar.this);
		String strId = "";
		try {
			
			SportRecord[] sr = dh.getSportRecordByUserName(dh.getUserIdByUserName(userinfo.getUserName()));
			if (sr != null){
					//取得目前既有資料
					Log.i("pauldev",""+sr.length);
					for (int x = 0; x < sr.length; x++) {

						strId = strId + "" + sr[x].getServerId();
						if (x != (sr.length - 1)) {
							strId = strId + ",";
						}

					}
			}
		}catch (Exception ex){
			Log.i("pauldev", ex.getMessage()+"xx");
			StringWriter errors = new StringWriter(); 
			ex.printStackTrace(new PrintWriter(errors));
			Log.i("pauldev", errors.toString()+"xxx");
		}
		//檢查是否有差值
		final String ids = strId;
		// The SOAP call runs on a new thread because Android refuses network access on the main
		// thread. The resulting dialog is posted back with runOnUiThread.
		new Thread(new Runnable(){
			@Override
			public void run() {
				SoapObject request = null;
				SoapObject resultsRequestSOAP = null;
				String SOAP_ACTION;
				String METHOD_NAME;
				String NAMESPACE = "http://tempuri.org/";
				String URL = "https://service.fitness-records.example/WebService/HistoryRecord.asmx";
				int jsonSportCount = 0 ;
				double jsonSportCost = 0 ;
				int result = 0 ;
				try{
			
					SOAP_ACTION = NAMESPACE + "GetSportRecordCount";
			
					METHOD_NAME = "GetSportRecordCount";
			
					request = new SoapObject(NAMESPACE, METHOD_NAME);
			
					// The request carries the account, the password and the ID list, so the
					// service can compare them with what the device already holds.
					PropertyInfo paramenter1 = new PropertyInfo();
					paramenter1.setName("userAccount");
					paramenter1.setValue(userinfo.getUserName());
					request.addProperty(paramenter1);
			
					paramenter1 = new PropertyInfo();
					paramenter1.setName("password");
					paramenter1.setValue(userinfo.getUserPwd());
					request.addProperty(paramenter1);
			
						paramenter1 = new PropertyInfo();
						paramenter1.setName("strId");
						paramenter1.setValue(ids);
						request.addProperty(paramenter1);
				
						// In ksoap2, 110 is the value for SOAP 1.1. dotNet true makes the envelope
						// use the encoding style an ASP.NET service expects.
						SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
						envelope.bodyOut = request;
						envelope.dotNet = true;
						envelope.setOutputSoapObject(request);
				
						MarshalDate date = new MarshalDate();
						date.register(envelope);
			
						HttpTransportGolden transport = new HttpTransportGolden(URL);
				
				
						transport.debug = false;
						transport.call(SOAP_ACTION, envelope);
						resultsRequestSOAP = (SoapObject) envelope.bodyIn;
						// Reads the count result plus jsonSportCount and jsonSportCost, which feed
						// the download prompt. A missing property or a bad number throws, and the
						// exception is only logged.
						result = Integer.valueOf(resultsRequestSOAP.getProperty("GetSportRecordCountResult").toString());
						jsonSportCount = Integer.parseInt(resultsRequestSOAP.getProperty("jsonSportCount").toString());
						jsonSportCost = Double.parseDouble(resultsRequestSOAP.getProperty("jsonSportCost").toString());
						Log.i("pauldev","result ="+result);
						Log.i("pauldev","jsonSportCount="+jsonSportCount);
						Log.i("pauldev","jsonSportCost="+jsonSportCost);
						// When the service reports nothing to download, no dialog appears.
						if ( jsonSportCount > 0 ){
							final int count = jsonSportCount;
							final double cost = jsonSportCost;
							runOnUiThread(new Runnable(){
								@Override
								public void run() {
									alertDialog = 
											getDownLoadDialog(count, Math.round(cost), 
													    getResources().getString(R.string.photo_spend_lots_of_time) 
													    );
									alertDialog.show();
								}
							});
						}
			
				}catch (Exception ex) {
					Log.i("pauldev", ex.toString());
					StringWriter errors = new StringWriter(); 
					ex.printStackTrace(new PrintWriter(errors));
					Log.i("pauldev", errors.toString());
				}
			}
		}).start();
	}
	
	/**
	 * The title shows the full count and the cost the caller rounded, with a minimum of 1. For
	 * example, a cost of 0.4 rounds to 0 and is shown as 1.0, because displayCost is a double.
	 */
	private AlertDialog getDownLoadDialog(int count, double cost, 
			String message){
		
		Log.i("pauldev"," getDownLoadDialog");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 LayoutInflater myInflater = LayoutInflater.from(this);
		 View addView = myInflater.inflate(R.layout.center_titled_on_dialog, null);
		 
		 double displayCost;
		 if (cost < 1)
			 displayCost = 1;
			else
				displayCost = cost;
		 
		TextView tvTitle = (TextView) addView.findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.confirm_download_total) +
        		count+
        		getResources().getString(R.string.how_many_data_spend)+
        		displayCost+
        		getResources().getString(R.string.second)+"？");
        
        TextView tvMessage = (TextView) addView.findViewById(R.id.tvLine2);
        tvMessage.setText(message);
        
        String positiveString;
        // The button label caps the count at 200, so 350 records read as 200 while the title still
        // says 350. The download is started the same way in both cases.
        if ( count > 200 )
        positiveString = getResources().getString(R.string.download_confirm) +
        "200"+getResources().getString(R.string.download_count);
        else
        positiveString = getResources().getString(R.string.download_confirm) +
        count+getResources().getString(R.string.download_count);
        
		builder.setView(addView);
		builder.setPositiveButton(positiveString, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int Button) {
				
				// The network is checked again at click time because the dialog may have stayed
				// open for a while.
				if(commonfun.haveInternet(SportCalendar.this, false)){
					downLoadSportRecordService();
				}else{
					Back(getResources().getString(R.string.network_not_stable_try_again_later));
				}
			}
		});
		builder.setNegativeButton(R.string.strCancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		return builder.create();
	}
	
	private AlertDialog getAlertDialog(String title, String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater  myInflater = LayoutInflater.from(this);
		View addView = myInflater.inflate(R.layout.center_titled_on_dialog, null);

		TextView tvTitle = (TextView) addView.findViewById(R.id.tvTitle);
		tvTitle.setText(title);

        TextView tvMessage = (TextView) addView.findViewById(R.id.tvLine2);
        tvMessage.setText(message);
        
		builder.setView(addView);
		builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int Button) {
				
				// Records flagged N are uploaded first. When there are none, the JSON upload
				// starts directly; after a successful N upload, onUploadSportRecordService moves
				// on to the JSON step.
				if(commonfun.haveInternet(SportCalendar.this, false)){
					SportRecord[] uploadSpt = 
							dbHelper.getNotUploadSportRecordByUserName(
									userinfo.getUserName(), null,"N"); 

					if (uploadSpt.length > 0){ //uploadSportRecordService
						uploadSportRecordService(uploadSpt);
					}else{//uploadJsonSportRecordService
						uploadJsonSportRecordService();
					}
				}else{
					Back(getResources().getString(R.string.network_not_stable_try_again_later));
				}
			}
		});
		builder.setNegativeButton(R.string.strCancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		return builder.create();
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		
	}
	
	public void uploadJsonSportRecordService(){
		SportRecord[] uploadSpt = dbHelper.getNotUploadSportRecordByUserName(
				userinfo.getUserName(), null,"Y"); 

		// With no Y-flagged records left, the chain ends by relaunching the calendar.
		if ( uploadSpt.length == 0)
			Back();
		else {
			// Only the first pending record's sport type and automeasure value are passed to the
			// service.
			String sportType = uploadSpt[0].getSportType();
			String autoMeasure = uploadSpt[0].getautomeasure();
			Intent intent = new Intent();
			intent.setClass(SportCalendar.this, SportRecordJsonUploadService.class);
			intent.putExtra("FromActivity", SportCalendar.class.toString());
			intent.putExtra("SportType", sportType);
			intent.putExtra("AutoMeasure", autoMeasure);
			startService(intent); //開始執行背景服務工作
			
			progressDialog = 
					ProgressDialog.show(this, "", 
				    getResources().getString(R.string.processing), 
				    true, 
				    false);
		}
	}
	
	public void uploadSportRecordService(SportRecord[] spt){
		Intent intent = new Intent();
		intent.setClass(SportCalendar.this, SportRecordUploadService.class);
		intent.putExtra("FromActivity", SportCalendar.class.toString());
		// The records travel in the intent under SptDatas, and FromActivity names this class for
		// the service.
		intent.putExtra("SptDatas", spt);
		startService(intent); //開始執行背景服務工作
		
		progressDialog = 
				ProgressDialog.show(this, "", 
			    getResources().getString(R.string.processing), 
			    true, 
			    false);
	}
	
	/**
	 * The back key leads to the new-record screen rather than simply closing the calendar.
	 */
	public void onBackPressed() {
		
		Intent intent = new Intent();
		intent.setClass(SportCalendar.this, NewOrEditSportRecord.class);
		intent.putExtra("NewOrEdit", true);
		startActivity(intent);
		finish();
		
    }
	
	//collect the days of the shown month that have sport records
	public void LoadGrid(){ 
		// Marks each day of the shown month that has at least one record. A failure while loading
		// or parsing shows the exception in a dialog.
		try 
		{
			SportRecord[] srs = dbHelper.getSportRecordByUserName(
					dbHelper.getUserIdByUserName(userinfo.getUserName()));

			int count = srs.length;
			for (int i = 0; i < count; i += 1) {
				SportRecord sr = srs[i];
				String strDateTime  = sr.getRecordTime(); // get date
				String strYear = "";
				String strMonth = "";
				String strDate = "";
				// Record time is read as yyyy/MM/dd with an optional time after a space. For
				// example, "2024/03/07 18:30" gives year 2024, month 03 and day 07.
				if (strDateTime.split(" ").length > 0){
				    strYear  = strDateTime.split(" ")[0].split("/")[0];
					strMonth = strDateTime.split(" ")[0].split("/")[1];
					strDate  = strDateTime.split(" ")[0].split("/")[2];
				}else{
					strYear = strDateTime.split("/")[0];
					strMonth = strDateTime.split("/")[1];
					strDate  = strDateTime.split("/")[2];
				}
				
				String strSportType = sr.getSportTypeName();
				// Record months are one based and Calendar.MONTH is zero based, so 03 becomes 2
				// for March. Day strings keep their leading zero, and a day already in items is
				// skipped.
				int itemMonth = Integer.parseInt(strMonth)-1;
				if(itemMonth == month.get(Calendar.MONTH) && Integer.parseInt(strYear) == month.get(Calendar.YEAR) && !(items.contains(strDate)))
				{
					items.add(strDate);
				}
				
			}
			Log.i("xxx","list view size : "+ items.size());
		} 
		catch (Exception ex)
		{
			AlertDialog.Builder errorBuilder = new AlertDialog.Builder(this);
			errorBuilder.setMessage(ex.toString());
			errorBuilder.show();
			StringWriter errors = new StringWriter(); 
			ex.printStackTrace(new PrintWriter(errors));
			Log.i("pauldev", errors.toString());
		}
	}
	
	BroadcastReceiver onUploadJsonSportRecordService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes the progress dialog first so the follow-up dialog or relaunch is not hidden
			// behind it.
			if ( progressDialog != null && progressDialog.isShowing() )
				progressDialog.cancel();
			
			// 取得資料
			String result = intent.getExtras().getString("result").trim();

			// "0" means success and relaunches the calendar. "2" logs the user out locally and
			// forces a login through a dialog that cannot be dismissed. Any other value relaunches
			// with an upload-failed message.
			if ( result.equals("0") ){
				
				Back();
			}else if (result.equals("2")){
				//登入失效
				UserInfo userinfo = dbHelper.getLoginUserInfo();
				dbHelper.logoutUser();

				final Intent loginIntent = new Intent();
				loginIntent.putExtra("name", userinfo.getUserName());
				loginIntent.setClass(SportCalendar.this, login.class);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(SportCalendar.this);
				View msgView = LayoutInflater.from(SportCalendar.this).inflate(
						R.layout.center_text_dialog, null);
				TextView tvMessage = (TextView) msgView.findViewById(R.id.tvMessage);
				tvMessage.setText(getString(R.string.cert_error));
				builder.setView(msgView);
				builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						startActivity(loginIntent);
						finish();
					} 
				
				});
				AlertDialog aDialog = builder.create();
				aDialog.setCanceledOnTouchOutside(false);
				aDialog.setCancelable(false);
				aDialog.show(); 
			}
			else{
				Back(getResources().getString(R.string.exerciseRecord_upload_failed));
			}
		}
	};
	
	BroadcastReceiver onUploadSportRecordService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if ( progressDialog != null && progressDialog.isShowing() )
				progressDialog.cancel();
			
			// A successful upload continues with the JSON upload, and a failure relaunches with a
			// message.
			boolean result = intent.getExtras().getBoolean("result");
			if (result){
				uploadJsonSportRecordService();
			}else{
				Back(getResources().getString(R.string.exerciseRecord_upload_failed));
			}
		}
		
    };
    
    BroadcastReceiver onDownLoadSportRecordService = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ( progressDialog != null && progressDialog.isShowing() )
				progressDialog.cancel();
				String result = intent.getStringExtra("result");
				// On "0" the relaunch uses BackAndCheck, so the new instance runs the upload and
				// download checks again. Other results relaunch without the checks, and a missing
				// result makes equals throw.
				if(result.equals("0"))
				{
					Toast.makeText(SportCalendar.this, R.string.finish_download, 2000).show();
					
					BackAndCheck();
				}
				else {
					Toast.makeText(SportCalendar.this, R.string.cannot_connect_to_internet, 2000).show();
					Back();
				}
		}
    	
    };
        
	/**
	 * Restarts this activity and finishes the current one, so onCreate rebuilds everything from
	 * the database.
	 */
	public void Back(){
		Intent intent = new Intent();
		intent.setClass(SportCalendar.this, SportCalendar.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * NewOrEdit true makes the new instance rerun checkNotUploadData and checkNotDownLoadData when
	 * online.
	 */
	public void BackAndCheck(){
		Intent intent = new Intent();
		intent.setClass(SportCalendar.this, SportCalendar.class);
		intent.putExtra("NewOrEdit", true);
		startActivity(intent);
		finish();
	}

	/**
	 * msg travels as upload_msg, and the new instance's onCreate shows it in a message dialog.
	 */
	public void Back(String msg){
		
		Intent i = new Intent();
		i.setClass(this, SportCalendar.class);
		i.putExtra("upload_msg",msg);
		startActivity(i);
		finish();
	}
}
