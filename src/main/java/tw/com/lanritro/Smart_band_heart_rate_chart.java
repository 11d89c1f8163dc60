/*
 * Shows a user's stored heart-rate readings as a line chart, drawn by a bundled HTML page in a
 * WebView, for one day, one week or one month at a time. It also syncs the local records with a
 * remote SOAP web service. On start it offers to upload records not yet sent and asks the server
 * how many records it can send back; a dialog confirms each step before a background service does
 * the work. The services report back through two broadcast receivers, which close the shared
 * progress dialog and act on a result code. Chart state lives in fields: getStartEndDate and
 * getLinesVales fill them from resultCalendar and the database, and the page reads them once it
 * has loaded.
 */
package tw.com.lanritro;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import com.zendarel.entity.HeartRateRecord;
import com.zendarel.entity.UserInfo;
import com.zendarel.service.DownLoadHeartRateRecordService;
import com.zendarel.service.HeartRateRecordUploadService;
import com.zendarel.utility.ActivityNoMenu;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.draveria.R;

public class Smart_band_heart_rate_chart extends ActivityNoMenu {
	private static final String TAG = "Smart_band_heart_rate_chart";
  	/**
  	 * Chart granularity. The chosen mode decides how getStartEndDate widens the range, how
  	 * getLinesVales groups readings, and how the previous and next buttons move resultCalendar.
  	 */
  	public static enum ActionMode { 
		DAY_MODE, WEEK_MODE, MONTH_MODE
	}
  	private ProgressDialog progressDialog;
	/**
	 * Broadcast action whose intents carry an upload result code in the "result" extra. onCreate
	 * registers onUploadJsonHeartRateRecordService for it and onDestroy unregisters it.
	 */
	public static final String UploadJsonHeartRateRecordService = "draveria_UPLOAD_JSON_HEART_RATE_RECORD_SERVICE";
	/**
	 * Broadcast action whose intents carry a download result code in the "result" extra, handled
	 * by onDownLoadJsonHeartRateRecordService.
	 */
	public static final String DownLoadJsonHeartRateRecordService = "draveria_DOWN_LOAD_JSON_HEART_RATE_RECORD_SERVICE";
	/**
	 * Holds only the most recently created message dialog. Creating a new one replaces the
	 * reference without dismissing an older one still on screen.
	 */
	private AlertDialog alertDialog;
  	/**
  	 * Day mode is the starting state, which matches the button styling set in onCreate and the
  	 * first loadChart call.
  	 */
  	private ActionMode currentMode=ActionMode.DAY_MODE;
  	Button btnDay;
    Button btnWeek;
    Button btnMonth;
    private Button leftBtn;
    private Button rightBtn;
	private TextView dateTv;
	private WebView myWebView;
	private ProgressBar mProgressBar;
	/**
	 * Anchor date for the chart. Loading a week or month chart moves it past the range shown, and
	 * the previous and next handlers rely on that.
	 */
	private Calendar resultCalendar;
	/**
	 * Format of every date string here: the range bounds, the x-axis labels, and the keys compared
	 * against each record's getHeartRateDate.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
	private String strStartDate;
	private String strEndDate;
	/**
	 * Comma-separated y values, one per x slot, with null where a slot has no reading. It is
	 * handed to the page as the body of a JavaScript array.
	 */
	private String linesValue;
	/**
	 * Y-axis bounds passed to the page. getLinesVales resets them to 180 and 60 and replaces them
	 * only when records were found.
	 */
	private int maxValue = 180;
	private int minValue = 60;
	/**
	 * Comma-separated, single-quoted x-axis labels, with a blank ' ' where a slot gets no label.
	 */
	private String xAxisName;
	/**
	 * Passed to the page as the fifth gotData argument. Week mode sets -60 and the other modes set
	 * 0.
	 */
	private int angle = 0;
	private String xLabel;
	private String yLabel;
	private String title;
	private String color;
	/**
	 * Created along with the activity on the main thread, so work posted to it runs there.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Builds the screen, registers both result receivers, shows any message passed in by
	 * back(String), starts the sync checks when online and draws today's day chart. The custom
	 * title feature must be requested before setContentView. initialTitleBar runs after it so that
	 * the title views exist.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		boolean customTitleSupported = requestWindowFeature( Window.FEATURE_CUSTOM_TITLE );
			
		setContentView(R.layout.smart_band_heart_rate_chart);
		initialTitleBar(customTitleSupported);
		
		btnDay = (Button)findViewById(R.id.btnDayMode);
		btnWeek = (Button)findViewById(R.id.btnWeekMode);
		btnMonth = (Button)findViewById(R.id.btnMonthMode);
		mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
		dateTv = (TextView)findViewById(R.id.textView_date);
		myWebView = (WebView)findViewById(R.id.wvSmartBandChart);
		leftBtn = (Button)findViewById(R.id.button_left);
		rightBtn = (Button)findViewById(R.id.button_right);
		
		// Swaps to the pressed image on touch down and back on release. Returning false leaves the
		// event to the normal click handling.
		leftBtn.setOnTouchListener(new OnTouchListener() {
			   @Override public boolean onTouch(View arg0,MotionEvent motionEvent) {
				   if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
					 leftBtn.setBackgroundResource(R.drawable.btn_previous_0);}
				   if(motionEvent.getAction() == MotionEvent.ACTION_UP){
					 leftBtn.setBackgroundResource(R.drawable.btn_previous);}
				   return false;
				}
		});
		
		rightBtn.setOnTouchListener(new OnTouchListener() {
			   @Override public boolean onTouch(View arg0, MotionEvent motionEvent) {
				   	if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
					 
				   	rightBtn.setBackgroundResource(R.drawable.btn_next_0);}
				   	if(motionEvent.getAction() == MotionEvent.ACTION_UP){
			   		rightBtn.setBackgroundResource(R.drawable.btn_next);}
				   	return false;
				}
		});
		
		// setBackground needs API 16, so older releases use setBackgroundDrawable. The day button
		// gets the selected image and the others get the "_p" images, which every handler here
		// uses for unselected buttons.
		if(Build.VERSION.SDK_INT<16){
			btnDay.setBackgroundDrawable( this.getResources().getDrawable(R.drawable.chart_btn_l));
	    	btnWeek.setBackgroundDrawable( this.getResources().getDrawable(R.drawable.chart_btn_m_p));
	    	btnMonth.setBackgroundDrawable( this.getResources().getDrawable(R.drawable.chart_btn_r_p));
		}else{
			btnDay.setBackground( this.getResources().getDrawable(R.drawable.chart_btn_l));
	    	btnWeek.setBackground( this.getResources().getDrawable(R.drawable.chart_btn_m_p));
	    	btnMonth.setBackground( this.getResources().getDrawable(R.drawable.chart_btn_r_p));
		}
		
    	btnDay.setTextColor(ContextCompat.getColor(Smart_band_heart_rate_chart.this,R.color.selected_button_text ));
    	btnWeek.setTextColor(ContextCompat.getColor(Smart_band_heart_rate_chart.this,R.color.unselected_button_text ));
    	btnMonth.setTextColor(ContextCompat.getColor(Smart_band_heart_rate_chart.this,R.color.unselected_button_text ));
    	
    	IntentFilter ifUploadJsonHeartRateRecordService=new IntentFilter(UploadJsonHeartRateRecordService);
		ifUploadJsonHeartRateRecordService.addCategory(Intent.CATEGORY_DEFAULT);
		// From API 33 the receiver is registered as not exported, so broadcasts from other apps do
		// not reach it.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(onUploadJsonHeartRateRecordService, ifUploadJsonHeartRateRecordService, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(onUploadJsonHeartRateRecordService, ifUploadJsonHeartRateRecordService);
		}
		
		IntentFilter ifDownLoadJsonHeartRateRecordService=new IntentFilter(DownLoadJsonHeartRateRecordService);
		ifDownLoadJsonHeartRateRecordService.addCategory(Intent.CATEGORY_DEFAULT);
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(onDownLoadJsonHeartRateRecordService, ifDownLoadJsonHeartRateRecordService, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(onDownLoadJsonHeartRateRecordService, ifDownLoadJsonHeartRateRecordService);
		}
    	
		// This extra is set when back(String) restarted the activity, for example after a confirm
		// button was pressed with no network.
		if(getIntent().getStringExtra("upload_msg")!=null){
			alertDialog = getAlertMessageDialog("",getIntent().getStringExtra("upload_msg") );
			alertDialog.show();
		}
    	
    	// The upload offer appears at once, while the download offer may arrive later from the
    	// worker thread, so both dialogs can be open together.
    	if(commonfun.haveInternet(this, false)){
    		checkNotUploadHeartRateData();
    		checkNotDownLoadHeartRateData();
    	}
    	else{
    		alertDialog = getAlertMessageDialog("", getResources().getString(R.string.network_not_stable_try_again_later));
    		alertDialog.show();	
    	}
    	
    	// Holds the current date and time; day mode uses only the formatted date.
    	resultCalendar = Calendar.getInstance();
    	loadChart(true);
	
	}
		
	
	
	/**
	 * Offers an upload only when the database holds records of the logged-in user that are not yet
	 * uploaded. An empty result shows nothing.
	 */
	public void checkNotUploadHeartRateData(){
		HeartRateRecord[] uploadHr = dbHelper.getNotUploadHeartRateRecordByUserName(userinfo.getUserName());			
		if(uploadHr.length!=0){
			alertDialog = getUploadDialog(getResources().getString(R.string.upload_confirm),"",uploadHr);
			alertDialog.show();
		}
	}
	
	/**
	 * Hands the records to the upload service through the "HrData" extra and shows a
	 * non-cancelable spinner, which onUploadJsonHeartRateRecordService closes when the result
	 * arrives. An empty array starts nothing.
	 */
	public void uploadJsonHeartRateRecordService(HeartRateRecord[] uploadHr){
		if(uploadHr.length != 0){
			Intent intent = new Intent();
			intent.setClass(Smart_band_heart_rate_chart.this, HeartRateRecordUploadService.class );		
			intent.putExtra("FromActivity", Smart_band_heart_rate_chart.class.toString());
			intent.putExtra("HrData",uploadHr);			
			startService(intent);			
			
			// A new spinner is shown only if none is already showing, so repeated calls do not
			// stack dialogs.
			if(progressDialog!=null){
	  			if(!progressDialog.isShowing())
	  				progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.processing), true, false); 
	  		}else
	  			progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.processing), true, false);
		}
	}
	
	/**
	 * Sends the server the id and last-update time of the local records from the past 90 days. The
	 * server answers with how many records are there to download and an estimated cost, which the
	 * user is then asked to confirm. The SOAP call runs on a worker thread.
	 */
	public void checkNotDownLoadHeartRateData(){	
		Log.d(TAG,"checkNotDownLoadHeartRateData()");
		DatabaseHelper dh = new DatabaseHelper(Smart_band_heart_rate_chart.this);		
		
		Calendar cal = Calendar.getInstance();
		// The pattern contains no space, so split(" ")[0] returns the whole date. The range runs
		// from 90 days ago to today.
		String end = dateFormat.format(cal.getTime()).split(" ")[0];
		cal.add(Calendar.DATE, -90); 
		String start = dateFormat.format(cal.getTime()).split(" ")[0];
		int userid = dbHelper.getUserIdByUserName(userinfo.getUserName());
		HeartRateRecord[] uploadHr = dh.getHeartRateDataInTimeIntervalByUserId(String.valueOf(userid),start, end, "", true);	
		JSONArray jsonArray = new JSONArray();		
		if(uploadHr.length!=0){
			for(int i=0;i<uploadHr.length;i++){
				// Only records that already carry a server id are reported, each as its id and its
				// last-update time with slashes turned into dashes.
				if(uploadHr[i].getServerId() != 0){
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("strId", String.valueOf(uploadHr[i].getServerId()));
						jsonObject.put("LastUpdated", uploadHr[i].getLastUpdate().replace("/", "-"));
						jsonArray.put(jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}					
				}	

			}										
		}
		Log.d(TAG,"jsonArray="+jsonArray.toString());
		
		// Dialogs and logout are passed back with runOnUiThread, because views may only be touched
		// from the main thread.
		new Thread(new Runnable(){
			@Override
			public void run() {
				try
				{
					SoapObject rpc = new SoapObject("http://tempuri.org/", "HeartRateRecordCount");
			
					PropertyInfo pi=new PropertyInfo();
					pi.setName("UserAccount");
					pi.setValue(userinfo.getUserName());
					rpc.addProperty(pi);
			
					pi=new PropertyInfo();
					pi.setName("Password");
					pi.setValue(userinfo.getUserPwd());
					rpc.addProperty(pi);
			
					// The JSON text of an empty array is "[]", so a length of 2 or less means no
					// records; that case is sent as an empty string.
					if(jsonArray.toString().length()>2)
					{
						pi=new PropertyInfo();
						pi.setName("jsonstrIdandLastUpdated");
						pi.setValue(jsonArray.toString());
						rpc.addProperty(pi);
					}
					else
					{
						pi=new PropertyInfo();
						pi.setName("jsonstrIdandLastUpdated");
						pi.setValue("");
						rpc.addProperty(pi);
					}

			        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);	        
			        envelope.bodyOut = rpc;	  
			        // Uses the .NET-style encoding that ksoap2 offers, and registers MarshalDate
			        // so date values can be marshalled.
			        envelope.dotNet = true;   
			        envelope.setOutputSoapObject(rpc);
	      
			        MarshalDate md = new MarshalDate();
			        md.register(envelope);
			        HttpTransportGolden ht = 
			        new HttpTransportGolden("https://ws.service.example/WebService/HeartRate.asmx");
			        ht.debug = false;	        	     	 
			        ht.call("http://tempuri.org/HeartRateRecordCount", envelope);  
	        
			        SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;	      	       
	        
			        String result = resultsRequestSOAP.getProperty("HeartRateRecordCountResult").toString();
			        // Result code 0 means the count and cost fields are present. Code 6 triggers a
			        // logout, and any other code does nothing.
			        if(result.equals("0")){	        		        
			        		int count = Integer.parseInt(resultsRequestSOAP.getProperty("jsonHeartRateCount").toString());
			        		double cost = Double.parseDouble(resultsRequestSOAP.getProperty("jsonHeartRateCost").toString());
			        		Log.d(TAG,"HeartRateRecordCountResult result ="+ result+" count="+count+" cost="+cost);  
			        		if(count>0){
			        			// The cost is shown as whole seconds with a floor of one: 0.3
			        			// becomes 1 and 2.6 rounds to 3.
			        			if(cost<1)
			        				cost=1;
			        			final long seconds = Math.round(cost);
			        			runOnUiThread(new Runnable(){
			        				@Override
			        				public void run() {
			        					alertDialog = getDownLoadDialog(getResources().getString(R.string.confirm_download_total)+count+
			        						getResources().getString(R.string.how_many_data_spend)+seconds+
			        						getResources().getString(R.string.second)+"？" ,"");
			        					alertDialog.show();
			        				}
			        			});
			        		}	        			        			        		
		   	       	}	        
			        else if(result.equals("6")){
			        	runOnUiThread(new Runnable(){
			        		@Override
			        		public void run() {
			        			commonfun.Logout(Smart_band_heart_rate_chart.this,false);
			        		}
			        	});
			        }	        	       
				}
				catch (Exception ex){
					// Any failure, including a network error or a missing property, is only
					// logged, so the user simply sees no download offer.
					Log.d(TAG,ex.toString());
					StringWriter errors = new StringWriter();
					ex.printStackTrace(new PrintWriter(errors));
					Log.d(TAG, errors.toString());     
				}
			}
		}).start();
	}
	
	
	/**
	 * Starts the download service with no extras and shows the same single non-cancelable spinner
	 * as the upload path. onDownLoadJsonHeartRateRecordService closes it.
	 */
	public void downLoadHeartRateRecordService() {       		
		
		Intent intent = new Intent();       	   	
		intent.setClass(Smart_band_heart_rate_chart.this, DownLoadHeartRateRecordService.class );	
		startService(intent);
		
		if(progressDialog!=null){
  			if(!progressDialog.isShowing())
  				progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.processing), true, false); 
  		}else
  			progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.processing), true, false);			
	}
	
	/**
	 * Builds, but does not show, a confirm dialog with a centred title. Submit uploads the
	 * captured records if a network is present. Otherwise back(String) restarts this activity,
	 * which then shows the message from onCreate. Cancel only closes the dialog.
	 */
	private AlertDialog getUploadDialog( String title , String message ,final HeartRateRecord[] uploadHr){
				
		AlertDialog.Builder builder = new AlertDialog.Builder( this );	  
				
		LayoutInflater li = LayoutInflater.from(this);  
		View addView = li.inflate( R.layout.center_titled_on_dialog, null);  
		
		TextView tvTitle = (TextView)(TextView) addView.findViewById(R.id.tvTitle);
		tvTitle.setText(title);
		
		TextView tvMessage = (TextView)(TextView) addView.findViewById(R.id.tvLine2);
		tvMessage.setText( message );
		builder.setView(addView);		
		
		builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(commonfun.haveInternet(Smart_band_heart_rate_chart.this,false))
					uploadJsonHeartRateRecordService(uploadHr);
				else	
					back(getResources().getString(R.string.network_not_stable_try_again_later));
			}
		});


		builder.setNegativeButton(R.string.strCancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
	
		return builder.create();		  

	}

	/**
	 * Same shape as the upload dialog, but submit starts the download service. Its message comes
	 * from the worker thread with the record count and seconds filled in.
	 */
	private AlertDialog getDownLoadDialog( String title , String message ){
				
		AlertDialog.Builder builder = new AlertDialog.Builder( this );	  
				
		LayoutInflater li = LayoutInflater.from(this);  
		View addView = li.inflate( R.layout.center_titled_on_dialog, null);  
		
		TextView tvTitle = (TextView)(TextView) addView.findViewById(R.id.tvTitle);
		tvTitle.setText(title);
		
		TextView tvMessage = (TextView)(TextView) addView.findViewById(R.id.tvLine2);
		tvMessage.setText( message );
		builder.setView(addView);		
		
		builder.setPositiveButton(R.string.download_heart_rate_data_confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(commonfun.haveInternet(Smart_band_heart_rate_chart.this,false))
					downLoadHeartRateRecordService();
				else
					back(getResources().getString(R.string.network_not_stable_try_again_later));
			}
		});


		builder.setNegativeButton(R.string.strCancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
	
		return builder.create();			  

	}
	
	 /**
	  * A one-button message dialog whose button only closes it.
	  */
	 private AlertDialog getAlertMessageDialog(String title, String message) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        LayoutInflater inflater = LayoutInflater.from(this);
	        View msgView = inflater.inflate(R.layout.center_text_dialog, null);
	        TextView tvMessage = (TextView) msgView.findViewById(R.id.tvMessage);
	        tvMessage.setText( message );
	        builder.setView(msgView);

	        builder.setPositiveButton(R.string.submit,
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                    	
	                    }
	                });
	        return builder.create();
	 }
	 
	
	 /**
	  * Recomputes the range and series for currentMode, then reloads the chart page. Both helpers
	  * move resultCalendar, so each must run once and in this order.
	  */
	 private void loadChart(boolean clearChart){
		 	getStartEndDate(currentMode);
			getLinesVales(currentMode);
			
			if(linesValue.length()!=0){				
				drawChart();
				if(Build.VERSION.SDK_INT>10)
				{
					try 
					{
						Thread.sleep(100);
					} 
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
					
				}
			}
			else{
				// When no series was built, the old chart is cleared: with about:blank from API
				// 18, and with clearView before that.
				if(clearChart){
					if ( Build.VERSION.SDK_INT >= 18)
			        {  
						myWebView.loadUrl("about:blank");
					}
					else
					{  
						myWebView.clearView();
					}  	
				}			
			}			
		 	
	 }
		
	 /**
	  * Turns resultCalendar into inclusive start and end strings. Day mode leaves the calendar as
	  * it is. Week and month modes move it to the last day of the range (one period on, minus one
	  * day), e.g. from the first of a 31-day month to day 31; getLinesVales then walks it forward
	  * again.
	  */
	 private void getStartEndDate(ActionMode currentMode){
			switch(currentMode){
			
			case DAY_MODE:	
				strStartDate=dateFormat.format( resultCalendar.getTime());
				strEndDate=dateFormat.format( resultCalendar.getTime());
				dateTv.setText(strStartDate);
				break;
			case WEEK_MODE:
				strStartDate=dateFormat.format( resultCalendar.getTime());
				resultCalendar.add(Calendar.WEEK_OF_YEAR, 1);
				resultCalendar.add(Calendar.DAY_OF_YEAR, -1);
				strEndDate=dateFormat.format( resultCalendar.getTime());
				break;
			case MONTH_MODE:
				strStartDate=dateFormat.format( resultCalendar.getTime());
				resultCalendar.add(Calendar.MONTH, 1);
				resultCalendar.add(Calendar.DAY_OF_YEAR, -1);
				strEndDate=dateFormat.format( resultCalendar.getTime());
				// The month label is year-month taken from the start string plus the month
				// resource text. Week mode sets its label in getLinesVales instead.
				dateTv.setText(strStartDate.split("/")[0]+"-"+strStartDate.split("/")[1]+getResources().getString(R.string.month));
				break;
			}
			Log.d(TAG,"strStartDate="+strStartDate+" strEndDate="+strEndDate);
		}
	 
	 /**
	  * Loads the user's records for the range and builds the x labels, y values, axis bounds and
	  * summary title for the page. Day mode plots each reading of the first record, while week and
	  * month modes plot one rounded daily average per day. Every empty slot becomes null so that
	  * the page keeps the x positions.
	  */
	 private void getLinesVales(ActionMode currentMode) {
			title ="";
	    	maxValue = 180 ;
	    	minValue = 60;
	    	xAxisName = "";
			
			color = "'#4291F1'";
			
			String xData = "";
			linesValue="";
			int dateCount = 0;
			int dateTotal = 0;
			int total=0, min=0, max=0, count=0;
			
			int userid = dbHelper.getUserIdByUserName(userinfo.getUserName());
			HeartRateRecord[] hr  = dbHelper.getHeartRateDataInTimeIntervalByUserId(String.valueOf(userid),strStartDate, strEndDate, "", true);						
			switch(currentMode){
			
			case DAY_MODE:
				angle=0;
				xLabel= getResources().getString(R.string.hour_label);
				yLabel= getResources().getString(R.string.heart_rate);
				// There are 288 slots, one per five minutes. Every 36th slot (every three hours)
				// is labelled with its hour i/12, so the labels run 0, 3, 6 up to 21.
				for(int i=0;i<24*12;i++){															
					if(i%36==0){
						xAxisName += "'"+String.valueOf(i/12)+"',";
					}else{
						xAxisName += "' ',";
					}
					// Only the first record of the range is read. Slot i takes the i-th
					// comma-separated value; a missing, empty or zero value is plotted as null and
					// left out of the statistics.
					if(hr.length>0){
						String[] value = hr[0].getHeartRateValueArray().split(",");
						if(value.length>i && !value[i].equals("")){
							if(Integer.valueOf(value[i])!=0){
								xData+=value[i]+",";
								count++;
								total+=Integer.valueOf(value[i]);
								// The first plotted reading seeds both max and min.
								if(count==1){
									max=Integer.valueOf(value[i]);
									min=Integer.valueOf(value[i]);
								}else{
									if(Integer.valueOf(value[i])>max)
										max=Integer.valueOf(value[i]);
									if(Integer.valueOf(value[i])<min)
										min=Integer.valueOf(value[i]);
								}
							}else{				
								xData += "null,";
							}
						}else{
							xData += "null,";
						}										
					}else{
						xData += "null,";
					}
				}
				
				// Drops the trailing comma from each list.
				if(xAxisName.length()>1)
					xAxisName=xAxisName.substring(0, xAxisName.length()-1);
				if(xData.length()>1)
					linesValue=xData.substring(0, xData.length()-1);
				
				// The floor is 90% of the minimum, and the span up to 110% of the maximum is cut
				// down to a multiple of 5. For min 70 and max 140: the floor is 63, 140*1.1 gives
				// 154, the span 91 becomes 90, and the ceiling is 153.
				if(hr.length>0){
					title=getResources().getString(R.string.heart_rate_average)+"="+Math.round(total/(float)count)+", "
							+getResources().getString(R.string.heart_rate_maxmum)+"="+max+", "
							+getResources().getString(R.string.heart_rate_minimum)+"="+min;
					minValue = (int)(min*0.9);
					maxValue = (int)(max*1.1)-minValue;
					maxValue = minValue+maxValue/5*5;
				}
				Log.d(TAG,"DAY_MODE linesValue="+linesValue+"\nxAxisName="+xAxisName);
				break;
				
			case WEEK_MODE:
				angle=-60;
				xLabel= getResources().getString(R.string.date);
				yLabel= getResources().getString(R.string.heart_rate);
				
				// Steps back from the last day of the week to its first day, which is also where
				// the day loop begins. The label shows first day ~ last day.
				resultCalendar.add(Calendar.WEEK_OF_YEAR, -1);
				resultCalendar.add(Calendar.DAY_OF_YEAR, 1);
				String startDateInMonday = dateFormat.format( resultCalendar.getTime());
				dateTv.setText(startDateInMonday+"~"+strEndDate);
				for(int i=0;i<7;i++)
				{	
					String checkDate=dateFormat.format( resultCalendar.getTime());
					Log.d(TAG,"checkDate="+checkDate);
					// Labels are MM/dd, taken from the yyyy/MM/dd string.
					xAxisName+="'"+checkDate.split("/")[1]+"/"+checkDate.split("/")[2]+"',";
							
					boolean checkFlag=false;
					// A day matches a record only if getHeartRateDate equals the formatted date
					// exactly. The first match is used and the loop then breaks.
					for(HeartRateRecord hrRecord:hr){
						if(hrRecord.getHeartRateDate().equals(checkDate)){
							checkFlag=true;
							String[] value = hrRecord.getHeartRateValueArray().split(",");
							count=0;
							total=0;
							Log.d(TAG,"value.length="+value.length);
							// Empty and zero readings are skipped, and the day's point is
							// round(total/count). For example, readings 70, 0, 81 give 151/2 =
							// 75.5, which is plotted as 76.
							for(int j=0;j<value.length;j++){
								if(value[j].equals(""))
									continue;
								if(Integer.valueOf(value[j])!=0){
									count++;
									total+=Integer.valueOf(value[j]);
								}
							}
							
							// A matched day with no nonzero reading is plotted as null and is not
							// counted in dateCount.
							if(total>0){		
								dateCount++;
								xData+= String.valueOf(Math.round(total/(float)count))+",";
								dateTotal+=Math.round(total/(float)count);
								if(dateCount==1){
									max=Math.round(total/(float)count);
									min=Math.round(total/(float)count);
								}else{
									if(Math.round(total/(float)count)>max)
										max=Math.round(total/(float)count);
									if(Math.round(total/(float)count)<min)
										min=Math.round(total/(float)count);
								}	

							}										
							else{
								xData += "null,";
							}
							break;
						}
					}			
					if(!checkFlag)
						xData += "null,";
					// After seven steps the calendar sits on the first day of the following week,
					// so the next button needs no extra move in this mode.
					resultCalendar.add(Calendar.DAY_OF_YEAR,1);
				}		
				
				if(xAxisName.length()>1)
					xAxisName=xAxisName.substring(0, xAxisName.length()-1);
				if(xData.length()>1)
					linesValue=xData.substring(0, xData.length()-1);
				
				if(hr.length>0){
					// The title average is the rounded mean of the daily averages, so each plotted
					// day counts once however many readings it had.
					title=getResources().getString(R.string.heart_rate_average)+"="+Math.round(dateTotal/(float)dateCount)+", "
							+getResources().getString(R.string.heart_rate_maxmum)+"="+max+", "
							+getResources().getString(R.string.heart_rate_minimum)+"="+min;
					minValue = (int)(min*0.9);
					maxValue = (int)(max*1.1)-minValue;
					maxValue = minValue+maxValue/5*5;
				}
				Log.d(TAG,"WEEK_MODE xAxisName="+xAxisName+"\nlinesValue="+linesValue);
				break;
				
			case MONTH_MODE:
				angle=0;
				xLabel= getResources().getString(R.string.date);
				yLabel= getResources().getString(R.string.heart_rate);
						
				// resultCalendar is on the last day of the month here, so this is the month's
				// length. The array only sets how many times the loop runs.
				int daysInMonth =  resultCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);	
				int[] dataArray = new int[daysInMonth];
				
				resultCalendar.set(Calendar.DAY_OF_MONTH, 1);
				for(int i=0;i<dataArray.length;i++)
				{	
					String checkDate=dateFormat.format( resultCalendar.getTime());
					Log.d(TAG,"checkDate="+checkDate);
					// Day 1 and multiples of 5 are labelled without a leading zero ("05" becomes
					// "5"), and other days get a blank. A 30-day month shows 1, 5, 10, 15, 20, 25
					// and 30.
					if(Integer.valueOf(checkDate.split("/")[2])%5!=0)
						if(Integer.valueOf(checkDate.split("/")[2])==1)
							xAxisName+="'"+checkDate.split("/")[2].replaceAll("^0", "")+"',";
						else
							xAxisName+="' ',";
					else
						xAxisName+="'"+checkDate.split("/")[2].replaceAll("^0", "")+"',";
					boolean checkFlag = false;
					for(HeartRateRecord hrRecord:hr){
						if(hrRecord.getHeartRateDate().equals(checkDate)){
							checkFlag = true;
							String[] value = hrRecord.getHeartRateValueArray().split(",");
							count=0;
							total=0;
							for(int j=0;j<value.length;j++){
								if(value[j].equals(""))
									continue;
								if(Integer.valueOf(value[j])!=0){
									count++;
									total+=Integer.valueOf(value[j]);
								}
							}
							if(total>0){									
								dateCount++;
								xData+= String.valueOf(Math.round(total/(float)count))+",";
								dateTotal+=Math.round(total/(float)count);
								if(dateCount==1){
									max=Math.round(total/(float)count);
									min=Math.round(total/(float)count);
								}else{
									if(Math.round(total/(float)count)>max)
										max=Math.round(total/(float)count);
									if(Math.round(total/(float)count)<min)
										min=Math.round(total/(float)count);
								}	

							}										
							else{
								xData += "null,";
							}
							break;
						}
					}			
					if(!checkFlag)
						xData += "null,";
					
						// The loop ends on the first day of the next month, which the next button
						// relies on.
						resultCalendar.add(Calendar.DAY_OF_YEAR,1);
				}			
				
				if(xAxisName.length()>1)
					xAxisName=xAxisName.substring(0, xAxisName.length()-1);
				if(xData.length()>1)
					linesValue=xData.substring(0, xData.length()-1);

				
				if(hr.length>0){
					title=getResources().getString(R.string.heart_rate_average)+"="+Math.round(dateTotal/(float)dateCount)+", "
							+getResources().getString(R.string.heart_rate_maxmum)+"="+max+", "
							+getResources().getString(R.string.heart_rate_minimum)+"="+min;
					minValue = (int)(min*0.9);
					maxValue = (int)(max*1.1)-minValue;
					maxValue = minValue+maxValue/5*5;
				}
				Log.d(TAG,"MONTH_MODE xAxisName="+xAxisName+"\nlinesValue="+linesValue);
				break;
			}
		}
	 
	 /**
	  * Reloads the bundled chart page with scripts enabled and no caching. Drawing happens later,
	  * when MyWebViewClient sees the page finish, and the progress bar stays visible until then.
	  */
	 private void drawChart() {	
			mProgressBar.setVisibility(View.VISIBLE);
			myWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			myWebView.addJavascriptInterface(this, "Android");
			myWebView.getSettings().setJavaScriptEnabled(true);	
			myWebView.getSettings().setRenderPriority(RenderPriority.HIGH);		
			myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			myWebView.setWebChromeClient(new WebChromeClient());
	    	myWebView.getSettings().setNeedInitialFocus(false);
			myWebView.setWebViewClient(new MyWebViewClient());		
	    	myWebView.getSettings().setDefaultTextEncodingName("UTF-8");
			myWebView.loadUrl("file:///android_asset/heartRateChart.html");				
		}
		/**
		 * Switches to day mode on today's date, restyles the three buttons with the tapped one
		 * selected, and redraws.
		 */
		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	 public void onClickBtnDayMode(View v){	
		 currentMode=ActionMode.DAY_MODE;
		 if(Build.VERSION.SDK_INT<16){	
			 v.setBackgroundDrawable( this.getResources().getDrawable(R.drawable.chart_btn_l));
		 	 btnWeek.setBackgroundDrawable( this.getResources().getDrawable(R.drawable.chart_btn_m_p));
		  	 btnMonth.setBackgroundDrawable( this.getResources().getDrawable(R.drawable.chart_btn_r_p));
		 }else{
			 v.setBackground( this.getResources().getDrawable(R.drawable.chart_btn_l));
			 btnWeek.setBackground( this.getResources().getDrawable(R.drawable.chart_btn_m_p));
		  	 btnMonth.setBackground( this.getResources().getDrawable(R.drawable.chart_btn_r_p));
		 }

	    	btnDay.setTextColor(ContextCompat.getColor(Smart_band_heart_rate_chart.this,R.color.selected_button_text ));
	    	btnWeek.setTextColor(ContextCompat.getColor(Smart_band_heart_rate_chart.this,R.color.unselected_button_text ));
	    	btnMonth.setTextColor(ContextCompat.getColor(Smart_band_heart_rate_chart.this,R.color.unselected_button_text ));

	    	resultCalendar = Calendar.getInstance();
			loadChart(true);
	 }
	 	    
	 /**
	  * The week-mode anchor is midnight on the first day of the current week, using the calendar's
	  * locale-dependent first day of the week.
	  */
	 @SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	 public void onClickBtnWeekMode(View v){	
		    currentMode=ActionMode.WEEK_MODE;	    	
		    if(Build.VERSION.SDK_INT<16){		    	
		    	v.setBackgroundDrawable( this.getResources().getDrawable(R.drawable.chart_btn_m));
			 	btnDay.setBackgroundDrawable( this.getResources().getDrawable(R.drawable.chart_btn_l_p));
			  	btnMonth.setBackgroundDrawable( this.getResources().getDrawable(R.drawable.chart_btn_r_p));
		    }else{
		    	v.setBackground( this.getResources().getDrawable(R.drawable.chart_btn_m));
			 	btnDay.setBackground( this.getResources().getDrawable(R.drawable.chart_btn_l_p));
			  	btnMonth.setBackground( this.getResources().getDrawable(R.drawable.chart_btn_r_p));
		    }

	    	btnDay.setTextColor(ContextCompat.getColor(Smart_band_heart_rate_chart.this,R.color.unselected_button_text ));
	    	btnWeek.setTextColor(ContextCompat.getColor(Smart_band_heart_rate_chart.this,R.color.selected_button_text ));
	    	btnMonth.setTextColor(ContextCompat.getColor(Smart_band_heart_rate_chart.this,R.color.unselected_button_text ));
	    	
	    	resultCalendar = Calendar.getInstance();
	    	resultCalendar.set(Calendar.HOUR_OF_DAY, 0);
	    	resultCalendar.clear(Calendar.MINUTE);
	    	resultCalendar.clear(Calendar.SECOND);
	    	resultCalendar.clear(Calendar.MILLISECOND);
	    	resultCalendar.set(Calendar.DAY_OF_WEEK, resultCalendar.getFirstDayOfWeek());
			loadChart(true);
	 }

	 /**
	  * The month-mode anchor is the first day of the current month; its time of day is kept.
	  */
	 @SuppressLint("NewApi")
	 @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	 public void onClickBtnMonthMode(View v){
		    currentMode=ActionMode.MONTH_MODE;
		    
		    if(Build.VERSION.SDK_INT<16){
		    	v.setBackgroundDrawable( this.getResources().getDrawable(R.drawable.chart_btn_r));
			 	btnDay.setBackgroundDrawable( this.getResources().getDrawable(R.drawable.chart_btn_l_p));
			  	btnWeek.setBackgroundDrawable( this.getResources().getDrawable(R.drawable.chart_btn_m_p));
		    }else{
		    	v.setBackground( this.getResources().getDrawable(R.drawable.chart_btn_r));
			 	btnDay.setBackground( this.getResources().getDrawable(R.drawable.chart_btn_l_p));
			  	btnWeek.setBackground( this.getResources().getDrawable(R.drawable.chart_btn_m_p));
		    }

	    	btnDay.setTextColor(ContextCompat.getColor(Smart_band_heart_rate_chart.this,R.color.unselected_button_text ));
	    	btnWeek.setTextColor(ContextCompat.getColor(Smart_band_heart_rate_chart.this,R.color.unselected_button_text ));
	    	btnMonth.setTextColor(ContextCompat.getColor(Smart_band_heart_rate_chart.this,R.color.selected_button_text ));
	    	
	    	resultCalendar = Calendar.getInstance();
	    	resultCalendar.set(Calendar.DAY_OF_MONTH, 1);

			loadChart(true);
	 }
	 
	 /**
	  * Opens NewSmartBandRecord and finishes this screen instead of using the default back
	  * behaviour.
	  */
	 public void onBackPressed() 
	 {
		 Intent intent = new Intent();	  
		 intent.setClass(this, NewSmartBandRecord.class );	  	  	  
		 startActivity(intent);	  
		 this.finish();
	 }
	 /**
	  * Fills the custom title bar when it is supported. Each view is null-checked because it may
	  * be absent from the window.
	  */
	 private void initialTitleBar(boolean customTitleSupported) {
			if ( customTitleSupported )
			{ // 載入客製的 Title Bar 
				  getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
			}
			
			TextView myTitleText = (TextView) findViewById(R.id.textView1);
			if ( myTitleText != null )
			{
				myTitleText.setText(R.string.heart_rate);
			}
			
			Button myTitleBtn =  (Button) findViewById(R.id.btnTitle);
			if(myTitleBtn != null ){
				myTitleBtn.setVisibility( Button.INVISIBLE );
			}
			
			ImageView myTitleImgView =  (ImageView) findViewById(R.id.imgView_title);
			if(myTitleImgView != null ){
				myTitleImgView.setVisibility( ImageView.INVISIBLE );
			}	
		}
	 
	 /**
	  * Moves to the previous period. Week and month loads leave the calendar one period ahead, so
	  * week mode goes back two weeks. Month mode first steps back to the last day of the current
	  * month, then to its first day, then one month earlier.
	  */
	 public void onClickBtnLast(View v){	
		 
		switch(currentMode){
			
			case DAY_MODE:	
				resultCalendar.add(Calendar.DAY_OF_YEAR,-1);
				break;
			case WEEK_MODE:
				resultCalendar.add(Calendar.WEEK_OF_YEAR, -2);
				break;
			case MONTH_MODE:	
				resultCalendar.add(Calendar.DAY_OF_YEAR, -1);
				resultCalendar.set(Calendar.DAY_OF_MONTH, 1);
				resultCalendar.add(Calendar.MONTH, -1);// move to last month	
				break;
		}
		loadChart(true);
	 }
	 
	 /**
	  * Day mode moves one day forward. Week and month modes need no move, because loading already
	  * left the calendar at the start of the next period.
	  */
	 public void onClickBtnNext(View v){
		
		 switch(currentMode){
		 	case DAY_MODE:
				resultCalendar.add(Calendar.DAY_OF_YEAR,1);
				break;
		 } 
		 loadChart(true);
	 }
	 
	 /**
	  * Restarts this activity, which redraws the chart from the database and runs the upload and
	  * download checks again.
	  */
	 public void back(){
    	Intent intent = new Intent();	  
 		intent.setClass(this, Smart_band_heart_rate_chart.class );	  	  	  
 		startActivity(intent);	  
 		this.finish();
    }
    
    /**
     * Same restart, but with a message that onCreate shows in a dialog.
     */
    public void back(String msg){
    	Intent i = new Intent();	  
        i.setClass(this, Smart_band_heart_rate_chart.class );	  
        i.putExtra("upload_msg", msg);
        startActivity(i);	  
        this.finish();
    }
    /**
     * Closes a spinner that is still showing, so it is not left open once the screen stops.
     */
    @Override
	 protected void onStop() {
		Log.d(TAG,"onStop");
		super.onStop();		
		if(progressDialog!=null)
			if(progressDialog.isShowing())
				progressDialog.cancel();    			   
	   }  
    
	 /**
	  * These calls must match the two registerReceiver calls in onCreate, because unregistering a
	  * receiver that is not registered throws.
	  */
	 @Override
	 public void onDestroy() {
		Log.d(TAG,"onDestroy");
		super.onDestroy();
		unregisterReceiver(onUploadJsonHeartRateRecordService);
		unregisterReceiver(onDownLoadJsonHeartRateRecordService);
	 }
	
		
	 /**
	  * Closes the spinner, then acts on the result code. Code 0 reports success, 2 logs the user
	  * out and sends them to login, 5 shows a specific error, 6 calls commonfun.Logout, and any
	  * other code shows a failure message.
	  */
	 BroadcastReceiver onUploadJsonHeartRateRecordService=new BroadcastReceiver() {
		  @Override
		  public void onReceive(Context ctxt, Intent intent) {

			if(progressDialog!=null)
	    		if(progressDialog.isShowing())
	    			progressDialog.cancel();    			    	
	    	
		    // The "result" extra must be present; it is trimmed before the comparison.
		    String result = intent.getExtras().getString("result").trim();
		    Log.d(TAG,"onUploadJsonSportRecordService "+result);
		    if(result.equals("0")){//上傳成功
		    	alertDialog = getAlertMessageDialog("", getResources().getString(R.string.smart_band_record_upload)); 
		    	alertDialog.show();	    		
		    }else if(result.equals("2")){
		    	//帳密錯誤          	
            	final UserInfo userinfo= dbHelper.getLoginUserInfo();					
    			// Runs after the login info was read, so the user name is still available for the
    			// login screen's "name" extra.
    			dbHelper.logoutUser();
    			final Intent it = new Intent();
    			it.putExtra("name", userinfo.getUserName());
    			it.setClass(Smart_band_heart_rate_chart.this, login.class);
    			
    			AlertDialog.Builder builder = new AlertDialog.Builder(Smart_band_heart_rate_chart.this);	        						        	
    	        LayoutInflater inflater     = LayoutInflater.from(Smart_band_heart_rate_chart.this);
    	        View svChoice = inflater.inflate(R.layout.center_text_dialog, null);
    				       				
    			TextView tvMsg = (TextView)(TextView) svChoice.findViewById(R.id.tvMessage);
    			tvMsg.setText(getString( R.string.cert_error ));

    	        builder.setView(svChoice);
    			builder.setPositiveButton(R.string.submit,
	    	        new DialogInterface.OnClickListener() {
	    	        	 public void onClick(DialogInterface dialog, int whichButton) {		                       
	    	        		 startActivity(it);     	        		
	    	        		 finish();      
	    	        	 }
    	        });
    	    
    	        AlertDialog alert = builder.create();
    	        // The dialog can only be closed by its button, so the user always ends at the
    	        // login screen.
    	        alert.setCanceledOnTouchOutside(false);
    			alert.setCancelable(false);
    	        alert.show(); 
		    }	
		    else if (result.equals("5")){
		    	alertDialog = getAlertMessageDialog("", getResources().getString(R.string.smart_band_record_upload_error_5));	
		    	alertDialog.show();	   
		   	}else if(result.equals("6")){
				commonfun.Logout(Smart_band_heart_rate_chart.this,false);	          
			}else{//上傳失敗
				alertDialog = getAlertMessageDialog("", getResources().getString(R.string.smart_band_record_upload_failed)); 
		    	alertDialog.show();	    							    		
			}	
		}
	 };

	 /**
	  * Closes the spinner and acts on the download result. Code 0 and any unknown code show a
	  * toast and restart this activity through back(), so the chart is rebuilt. Code 6 logs out.
	  */
	 BroadcastReceiver onDownLoadJsonHeartRateRecordService=new BroadcastReceiver() {
		  @Override
		  public void onReceive(Context ctxt, Intent intent) {

			if(progressDialog!=null)
	    		if(progressDialog.isShowing())
	    			progressDialog.cancel();    			    	
	    	
		    String result = intent.getExtras().getString("result");
		    Log.d(TAG,"onDownLoadJsonHeartRateRecordService "+result);
		    if(result.equals("0")){//下載成功	    		
		    	Toast.makeText(Smart_band_heart_rate_chart.this, R.string.finish_download,2000).show();
		    	back();
		   
		   	}else if(result.equals("6")){
		   		commonfun.Logout(Smart_band_heart_rate_chart.this,false);	          
			}else{//下載失敗			
				Toast.makeText(Smart_band_heart_rate_chart.this, R.string.cannot_connect_to_internet,2000).show();
				back();								    		
			}	
		}
	 };
		    
	 /**
	  * Injects the chart data once the page is ready, because the page's script functions exist
	  * only after it has loaded.
	  */
	 class MyWebViewClient extends WebViewClient {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {	
				super.onPageStarted(view, url, favicon);			
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				refreshLine();
				super.onPageFinished(view, url);
				
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_SHORT).show();
				super.onReceivedError(view, errorCode, description, failingUrl);				
			}
			
			/**
			 * Posts the gotData call, followed by drawLine, to the main thread and then hides the
			 * progress bar. The field values are read when the post runs, so the page gets the
			 * latest series. Labels and title are wrapped in single quotes here, while the x
			 * labels and color already carry their own quotes.
			 */
			private void refreshLine(){
				handler.post(new Runnable() {	    
				    public void run() {	    	
				    	myWebView.loadUrl(String.format("javascript:gotData([%s],[%s],%s,%s,%s,[%s],'%s','%s','%s');drawLine();",
								xAxisName,linesValue,minValue,maxValue,angle,color,xLabel,yLabel,title));		    	    
				    	mProgressBar.setVisibility(View.INVISIBLE);  
				    }
				}); 
			}

		}
}
