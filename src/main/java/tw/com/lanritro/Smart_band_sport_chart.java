/*
 * Shows the logged-in user's automatically measured smart band step counts as a day, week or month
 * bar chart, and syncs those records with a server. On creation it registers two broadcast
 * receivers, offers to upload local records not yet sent, and asks a SOAP web service how many
 * server records are missing locally. Both jobs run in services that report back by broadcast, and
 * after a download the activity restarts itself through back(). Charting shares resultCalendar and
 * the string fields: getStartEndDate sets the range, getLinesVales builds JavaScript array text,
 * and drawChart loads an HTML asset whose onPageFinished callback pushes that data into the page.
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
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.SportConfig;
import com.zendarel.entity.SportRecord;
import com.zendarel.entity.UserInfo;
import com.zendarel.service.DownLoadAutoSportRecordService;
import com.zendarel.service.SportRecordJsonUploadService;
import com.zendarel.utility.ActivityNoMenu;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.draveria.R;

/**
 * Period navigation depends on resultCalendar being left where getLinesVales moved it, so the
 * mode, arrow and chart methods must keep their shared order of calendar changes.
 */
public class Smart_band_sport_chart extends ActivityNoMenu {
	
	/**
	 * Action names the two receivers are registered for; a service reports its result by
	 * broadcasting an intent with the matching action.
	 */
	public static final String UploadJsonSportRecordService = "draveria_UPLOAD_JSON_SPORT_RECORD_SERVICE";
	public static final String DownLoadAutoSportRecordServiceString = "draveria_DOWN_LOAD_AUTO_SPORT_RECORD_SERVICE";
	private String TAG = "Smart_band_sport_chart";
	private ProgressBar mProgressBar;
	private WebView myWebView;
	private String strStartDate;
	private String strEndDate;
	/**
	 * Cursor for the displayed period. In day mode it stays on the shown day. In week and month
	 * mode, when records were found, it ends up on the first day of the next period after drawing.
	 */
	private Calendar resultCalendar;
	/**
	 * xAxisName, linesValue and color hold the inside of JavaScript array literals, such as "'0','
	 * ',' ','3'". They are spliced between brackets in refreshLine, so the trailing comma is
	 * stripped before use.
	 */
	private String xAxisName;
	private String linesValue;
	private String color;
	private TextView dateTv;
	private Button leftBtn;
	private Button rightBtn;
	private AlertDialog alertDialog;
	private ProgressDialog progressDialog;
	
	public enum ActionMode {
		DAY_MODE, WEEK_MODE, MONTH_MODE
	}

	private ActionMode currentMode = ActionMode.DAY_MODE;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

	/**
	 * Y-axis maximum. It is reset to 30 on each load and raised to 1.2 times the largest bar, so
	 * the chart always has some headroom.
	 */
	private int maxValue = 30;
	
	private String xLabel;
	private String yLabel;
	/**
	 * Rotation for the x-axis labels passed to the page: 0 for day and month, -60 for the longer
	 * week date labels.
	 */
	private int angle = 0;
	Button btnDay;
	Button btnWeek;
	Button btnMonth;
    /**
     * Created during activity construction on the main thread, so runnables posted to it touch
     * views on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Daily step goal taken from the first auto sport config entry; it stays 0 when no config
     * exists.
     */
    private int targetFootSteps = 0;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, so this call comes first.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.smart_band_sport_chart);
		
		initialTitleBar(customTitleSupported);
		
		btnDay = (Button) findViewById(R.id.btnSportDayMode);
		btnWeek = (Button) findViewById(R.id.btnSportWeekMode);
		btnMonth = (Button) findViewById(R.id.btnSportMonthMode);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		dateTv = (TextView) findViewById(R.id.textView_date);
		myWebView = (WebView) findViewById(R.id.wvSmartBandSportChart);
		leftBtn = (Button)findViewById(R.id.button_left);
		rightBtn = (Button)findViewById(R.id.button_right);	
		
		// Swaps in the pressed image on down and restores it on up. Returning false leaves the
		// event unconsumed, so normal click handling still happens.
		leftBtn.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View arg0, MotionEvent motionEvent) {
		    	if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) 
		    		leftBtn.setBackgroundResource(R.drawable.btn_previous_0);
		    	if(motionEvent.getAction() == MotionEvent.ACTION_UP) 
		    		leftBtn.setBackgroundResource(R.drawable.btn_previous);

				return false;
		    }
		});			

		rightBtn.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View arg0, MotionEvent motionEvent) {

		    	if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)
		    		rightBtn.setBackgroundResource(R.drawable.btn_next_0);
		    	if(motionEvent.getAction() == MotionEvent.ACTION_UP)
		    		rightBtn.setBackgroundResource(R.drawable.btn_next);

				return false;
		    }
		});		
		
		// setBackground only exists from API 16, so older devices use the deprecated
		// setBackgroundDrawable. Day starts as the selected segment.
		if(Build.VERSION.SDK_INT < 16)
		{
			btnDay.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_l));	
			btnWeek.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_m_p));	
			btnMonth.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_r_p));	
		}
		else
		{
			btnDay.setBackground(getResources().getDrawable(R.drawable.chart_btn_l));
			btnWeek.setBackground(getResources().getDrawable(R.drawable.chart_btn_m_p));
			btnMonth.setBackground(getResources().getDrawable(R.drawable.chart_btn_r_p));
		}

		// CATEGORY_DEFAULT is added to the filter; broadcasts sent with no categories still match
		// it.
		IntentFilter ifUploadJsonSportRecordService = new IntentFilter(UploadJsonSportRecordService);
		ifUploadJsonSportRecordService.addCategory(Intent.CATEGORY_DEFAULT);
		// From API 33 a runtime-registered receiver must declare whether it is exported. Not
		// exported means broadcasts from other apps are not delivered to it.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(onUploadJsonSportRecordService, ifUploadJsonSportRecordService, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(onUploadJsonSportRecordService, ifUploadJsonSportRecordService);
		}
		IntentFilter ifDownLoadAutoSportRecordService = new IntentFilter(DownLoadAutoSportRecordServiceString);
		ifDownLoadAutoSportRecordService.addCategory(Intent.CATEGORY_DEFAULT);
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(onDownLoadAutoSportRecordService, ifDownLoadAutoSportRecordService, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(onDownLoadAutoSportRecordService, ifDownLoadAutoSportRecordService);
		}
		
		// back(String) restarts this activity with this extra, so a message from the previous
		// instance is shown once here.
		if(getIntent().getStringExtra("upload_msg") != null) {
			alertDialog = getAlertMessageDialog("", getIntent().getStringExtra("upload_msg")); 
			alertDialog.show();
		}
    	
    	// The upload prompt and the server count query are skipped without connectivity; only a
    	// warning is shown.
    	if (commonfun.haveInternet(this, false)) {
    		checkNotUploadAutoSportData();
    		checkNotDownLoadAutoSportData();    		
    	} else {
    		alertDialog = getAlertMessageDialog("", getResources().getString(R.string.network_not_stable_try_again_later));
    		alertDialog.show();    		
    	}
    	    	    		    	
    	// Matches the day segment background chosen above, since day is the initial mode.
    	btnDay.setTextColor(ContextCompat.getColor(this,R.color.selected_button_text));
    	btnWeek.setTextColor(ContextCompat.getColor(this,R.color.unselected_button_text));
    	btnMonth.setTextColor(ContextCompat.getColor(this,R.color.unselected_button_text));
    	
		// load chart
		resultCalendar = Calendar.getInstance();		
		// The user name fetched here keys every local query and server call made by the chart
		// methods.
		userinfo = dbHelper.getLoginUserInfo();
		int userid = dbHelper.getUserIdByUserName(userinfo.getUserName());
		String useridstr = String.valueOf(userid);
	    // get rings's target steps
	    SportConfig[] getAutoSptCfg = dbHelper.getAutoSportConfigData(useridstr);  
	    // Only the first config entry is read, and only when the query returned an array.
	    if(getAutoSptCfg != null) {          
	        targetFootSteps = getAutoSptCfg[0].getTargetFootSteps();
	    }
		// The first load shows today in day mode, because resultCalendar was just set to now.
		loadChart(true);
	}
	
	// ask whether to upload records that are not uploaded yet
	public void checkNotUploadAutoSportData()
	{
		SportRecord[] uploadSpt;
		// Asks the database for records of this user that have not been uploaded, passing null and
		// "Y" as the further filters. A prompt appears only when at least one exists.
		uploadSpt = dbHelper.getNotUploadSportRecordByUserName(userinfo.getUserName(),null,"Y");

		if (uploadSpt.length != 0)
		{

			alertDialog = getUploadDialog(getResources().getString(R.string.upload_confirm), "", uploadSpt); 				            		
			alertDialog.show();			
		
		}
	}
	
	/**
	 * Only the sport type and auto-measure flag of the first record reach the service; the records
	 * themselves are not passed. Upload runs in SportRecordJsonUploadService, and
	 * onUploadJsonSportRecordService closes the progress dialog when the result arrives.
	 */
	public void uploadJsonSportRecordService(SportRecord[] uploadSpt) {
		
		if (uploadSpt.length != 0)
		{
			String sportType = uploadSpt[0].getSportType();
			String autoMeasure = uploadSpt[0].getautomeasure();
    		Intent intent = new Intent();
    		intent.setClass(this, SportRecordJsonUploadService.class);
    		intent.putExtra("FromActivity", Smart_band_sport_chart.class.toString());
			intent.putExtra("SportType", sportType);
			intent.putExtra("AutoMeasure", autoMeasure);
    		startService(intent);
    		// A new indeterminate, non-cancelable progress dialog is shown unless one is already
    		// visible, so the user waits until a receiver cancels it.
    		if(progressDialog != null) {
    			if(!progressDialog.isShowing())
    				progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.processing), true, false);
    		} else
    			progressDialog = ProgressDialog.show(this,"",getResources().getString(R.string.processing), true, false);    			        		    			
		}
		
	}	
	
	/**
	 * Handles the upload service result code: "0" is success and "2" logs the user out and sends
	 * them to login. Any other value is reported as a failed upload.
	 */
	BroadcastReceiver onUploadJsonSportRecordService = new BroadcastReceiver() {
		@Override
        public void onReceive(Context ctxt, Intent intent)
        {
			// The progress dialog is closed first, whatever the outcome.
			if(progressDialog != null && progressDialog.isShowing())
				progressDialog.cancel();		

        	String result = intent.getExtras().getString("result").trim();
        	Log.d(TAG, "onUploadJsonSportRecordService " + result);        	
    		if(result.equals("0")) {
				 alertDialog = getAlertMessageDialog("", getResources().getString(R.string.smart_band_record_upload));
				 alertDialog.show();
    		}else if(result.equals("2")){// 憑證錯誤時的訊息
    			// The user name is read before logoutUser so it can be handed to the login screen.
    			UserInfo userinfo = dbHelper.getLoginUserInfo();
    			
				dbHelper.logoutUser();				
				Intent it =  new  Intent(); 
	            it.putExtra("name", userinfo.getUserName());
	            it.setClass(Smart_band_sport_chart.this, login. class); 
	            
	            final Intent finalIt = it;
	            AlertDialog.Builder builder = new AlertDialog.Builder(Smart_band_sport_chart.this);
	            // Inflate and set the layout for the dialog
	            // Pass null as the parent view because its going in the dialog layout
	            View msgView = LayoutInflater.from(Smart_band_sport_chart.this).inflate(R.layout.center_text_dialog, null);
				TextView myTextView = (TextView) msgView.findViewById(R.id.tvMessage);
				myTextView.setText(getString(R.string.cert_error));
				
	            builder.setView(msgView);
				// Add action buttons
				builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener()
				{
		            @Override
		            public void onClick(DialogInterface dialog, int id) 
		            {
		            	startActivity(finalIt); 
	      				finish();
		            }
	      			});
				
	            // The dialog cannot be dismissed by touching outside or pressing back, so the only
	            // way on is the button that opens login and finishes this activity.
	            AlertDialog alertDialog = builder.create();
	            alertDialog.setCanceledOnTouchOutside(false);
	            alertDialog.setCancelable(false);
	            alertDialog.show();
    		}else{
    			alertDialog = getAlertMessageDialog("", getResources().getString(R.string.smart_band_record_upload_failed));
 				alertDialog.show();
    		}
        			
        }
    };	     
    
    /**
     * Sends the server the ids of auto records already stored locally for the last 90 days, and
     * receives how many records could be downloaded and an estimated cost. If any exist, the user
     * is offered a download.
     */
    public void checkNotDownLoadAutoSportData()
    {
        Log.d(TAG, "checkNotDownLoadAutoSportData()");
    	DatabaseHelper dh = new DatabaseHelper(this);
    	// records of the last 90 days

    	Calendar cal = Calendar.getInstance();
		// The range runs from today back 90 days; both ends are formatted "yyyy/MM/dd" to match
		// the query.
		String end = dateFormat.format(cal.getTime());
    	cal.add(Calendar.DATE, (-90));
		String start = dateFormat.format(cal.getTime());
    	
    	SportRecord[] uploadSpt;
        uploadSpt = dh.getAutoSportDataInTimeIntervalByUser(userinfo.getUserName(), start, end);
        String id = "";
        
        if (uploadSpt.length != 0)
        {
        	// Joins the server ids with commas, with no comma after the last. For example, ids 12
        	// and 15 give "12,15"; no records give an empty string.
        	for(int i=0;i<uploadSpt.length;i++)
        	{
        		id += "";
        		id += uploadSpt[i].getServerId();
				if(i!=uploadSpt.length-1)
					id += ",";
		    }
	    }
        Log.i(TAG, "length="+uploadSpt.length+" id="+id);
        
		final String ids = id;
		// Network calls cannot run on the main thread, so the request runs on a new thread and
		// only the dialog is posted back to the UI thread.
		new Thread(new Runnable(){
			@Override
			public void run() {
		    	try
				{	            
		            // Create request
		            SoapObject rpc = new SoapObject("http://tempuri.org/", "GetRingRecordCount");
		            // Property which holds input parameters
		            PropertyInfo paramPI = new PropertyInfo();
		            // Set Name
		            paramPI.setName("id");
		            // Set Value
		            paramPI.setValue(userinfo.getUserName());
		            // Add the property to request object
		            rpc.addProperty(paramPI);
		            // Property which holds input parameters
		            PropertyInfo paramPI1 = new PropertyInfo();
		            // Set Name
		            paramPI1.setName("password");
		            // Set Value
		            paramPI1.setValue(userinfo.getUserPwd());
		            // Add the property to request object
		            rpc.addProperty(paramPI1);
		            // Property which holds input parameters
		            PropertyInfo paramPI2 = new PropertyInfo();
		            // Set Name
		            paramPI2.setName("strId");  
		            paramPI2.setValue(ids);
		            // Add the property to request object
		            rpc.addProperty(paramPI2);            

		            // SOAP 1.1 envelope with dotNet set, so the request uses the element and
		            // namespace form an ASP.NET service expects. MarshalDate lets dates be
		            // serialized.
		            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		            envelope.bodyOut = rpc;    
            
		            // Set output SOAP object
		            envelope.dotNet = true;
		            envelope.setOutputSoapObject(rpc);
            
		            new MarshalDate().register(envelope);            
                            
		            HttpTransportGolden ht = new HttpTransportGolden("https://cloud1.example/WebService/HistoryRecord.asmx");			
		            ht.debug = false;
            
		            ht.call("http://tempuri.org/GetRingRecordCount", envelope);       
					SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;

					// Three properties are read from the response. The first is only logged; count
					// decides whether to prompt, and cost feeds the dialog text.
					int result = Integer.valueOf(resultsRequestSOAP.getProperty("GetRingRecordCountResult").toString());     
					int count = Integer.parseInt(resultsRequestSOAP.getProperty("jsonRingCount").toString());          
					double cost = Double.parseDouble(resultsRequestSOAP.getProperty("jsonRingCost").toString());            
					Log.d(TAG, "GetRingRecordCountResult result =" +result + " count="+count+ " cost="+cost);	

					// Nothing is shown when no server records are missing. Parse or network
					// failures fall to the catch and are only logged.
					if(count > 0){
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								// cost is rounded to a whole number before the dialog clamps it to
								// at least 1.
								alertDialog = getDownLoadDialog(count, Math.round(cost),"");
								alertDialog.show();
							}
						});
					}				

				}
				catch(Exception ex)
				{
					Log.d(TAG, ex.toString());				            			
					StringWriter errors = new StringWriter();					            			
					ex.printStackTrace(new PrintWriter(errors));					            			
					Log.d(TAG, errors.toString());
				}					    
			}
		}).start();

    }

    /**
     * The download service gets no extras. Its boolean result arrives in
     * onDownLoadAutoSportRecordService, which closes the progress dialog opened here.
     */
    public void downLoadAutoSportRecordService() {
		
		Intent intent = new Intent();
		intent.setClass(this, DownLoadAutoSportRecordService.class);
		startService(intent);
		if(progressDialog != null) {
			if(!progressDialog.isShowing())
				progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.processing), true, false);
		} else
			progressDialog = ProgressDialog.show(this,"",getResources().getString(R.string.processing), true, false);    			        		
		
	}
	
	/**
	 * Builds the upload confirmation. Confirm re-checks connectivity and starts the upload, or
	 * restarts this screen with a network message; cancel only dismisses.
	 */
	private AlertDialog getUploadDialog(String title, String message, final SportRecord[] uploadSpt)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View addView = LayoutInflater.from(this).inflate(R.layout.center_titled_on_dialog, null);
		TextView tvTitle = (TextView) addView.findViewById(R.id.tvTitle);
		tvTitle.setText(title);
		TextView tvMessage = (TextView) addView.findViewById(R.id.tvLine2);
		tvMessage.setText(message);
		builder.setView(addView);
		// Add the buttons
		builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener()
		{
            @Override
            public void onClick(DialogInterface dialog, int id) 
            {
            	if (commonfun.haveInternet(Smart_band_sport_chart.this, false)) {
            		uploadJsonSportRecordService(uploadSpt);
            	} else {
            		back(getResources().getString(R.string.network_not_stable_try_again_later));
            	}			   	
            }
			});
		builder.setNegativeButton(R.string.strCancel, new DialogInterface.OnClickListener()
		{
            @Override
            public void onClick(DialogInterface dialog, int id) 
            {
	
            }
            });
		// Create the AlertDialog 
		return builder.create();
	}
	
	/**
	 * Builds the download prompt from the server count and cost. Confirm re-checks connectivity
	 * before starting the download service.
	 */
	private AlertDialog getDownLoadDialog(int count, double cost, String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View addView = LayoutInflater.from(this).inflate(R.layout.center_titled_on_dialog, null);
		// The rounded cost is clamped to at least 1. For example, a cost of 0.4 rounds to 0 and is
		// shown as 1; since the value is a double it prints as "1.0".
		if(cost < 1)
			cost = 1;
		TextView tvTitle = (TextView) addView.findViewById(R.id.tvTitle);
		tvTitle.setText(getResources().getString(R.string.confirm_download_total) + count + getResources().getString(R.string.how_many_data_spend) + cost + getResources().getString(R.string.second) + "？");
		TextView tvMessage = (TextView) addView.findViewById(R.id.tvLine2);
		tvMessage.setText(message);
		// Check download count over 200
		String positiveString = "";
		// Only the button label is capped. A count of 250 reads as 200 on the button, while the
		// title still shows 250; the count itself is not passed to the service.
		if(count > 200)
			positiveString = getResources().getString(R.string.download_confirm) + "200" + getResources().getString(R.string.download_count);
		else
			positiveString = getResources().getString(R.string.download_confirm) + count + getResources().getString(R.string.download_count);
			
		builder.setView(addView);
		builder.setPositiveButton(positiveString, new DialogInterface.OnClickListener()
		{
            @Override
            public void onClick(DialogInterface dialog, int id) 
            {
			    if (commonfun.haveInternet(Smart_band_sport_chart.this, false)) {
			    	downLoadAutoSportRecordService();
			    }else{
			    	back(getResources().getString(R.string.network_not_stable_try_again_later));
				}
		   	
            }
			});
		builder.setNegativeButton(R.string.strCancel, new DialogInterface.OnClickListener()
		{
            @Override
            public void onClick(DialogInterface dialog, int id) 
            {
	
            }
            });
		// Create the AlertDialog 
		return builder.create();
	}
	
	/**
	 * Both outcomes show a toast and restart the activity through back(), so the chart is rebuilt
	 * from the database and the sync checks run again.
	 */
	BroadcastReceiver onDownLoadAutoSportRecordService = new BroadcastReceiver() {
		@Override
        public void onReceive(Context ctxt, Intent intent)
        {
            if(progressDialog != null && progressDialog.isShowing())
				progressDialog.cancel();	        	
        	boolean result = intent.getExtras().getBoolean("result");
        	Log.d(TAG, "onDownLoadAutoSportRecordService " + result);
        	if(result) {
				Toast.makeText(Smart_band_sport_chart.this, R.string.finish_download, 2000).show();				            			
				back();
        	} else 	{		            			
            	Toast.makeText(Smart_band_sport_chart.this, R.string.cannot_connect_to_internet, 2000).show();        			
				back();
			}		            		            	
        }
    };
    
	/**
	 * Builds a single-button dialog that shows only the message text; the button just dismisses
	 * it.
	 */
	private AlertDialog getAlertMessageDialog(String title, String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		View msgView = LayoutInflater.from(this).inflate(R.layout.center_text_dialog, null);
		TextView myTextView = (TextView) msgView.findViewById(R.id.tvMessage);
		myTextView.setText(message);
		builder.setView(msgView);
		// Add action buttons
		builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener()
		{
            @Override
            public void onClick(DialogInterface dialog, int id) 
            {
            }
			});
		return builder.create();			
	}	
	
	/**
	 * Computes the date range and chart strings for currentMode. It draws only when getLinesVales
	 * produced bar values; otherwise, when clearChart is set, it blanks the WebView so the
	 * previous period's bars do not remain.
	 */
	private void loadChart(boolean clearChart) {
		getStartEndDate(currentMode); 
		
		getLinesVales(currentMode);
	
		if(linesValue.length() != 0) {
			drawChart();
			// set delay for flood screen
			if(Build.VERSION.SDK_INT > 10) {
				try {	
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} else {
			if(clearChart) {		
				// WebView clearView() is deprecated since API 18
				if (Build.VERSION.SDK_INT >= 18) {
					// about:blank replaces the page on API 18 and up, where clearView is
					// deprecated.
					myWebView.loadUrl("about:blank");
				  } else {
					myWebView.clearView();
				  }							
			}
		}
		
	}
	
	/**
	 * Sets strStartDate and strEndDate for the mode and moves resultCalendar to the range's last
	 * day in week and month mode. getLinesVales relies on that position to rewind or size the
	 * month. Week mode sets its header text later in getLinesVales.
	 */
	private void getStartEndDate(ActionMode currentMode) {
		switch(currentMode) {
			case DAY_MODE:
			    // A day range has equal start and end, so the query returns that date's records.
			    strStartDate = dateFormat.format(resultCalendar.getTime());
			    strEndDate = dateFormat.format(resultCalendar.getTime());
		    	dateTv.setText(strStartDate);
		    	
				break;
			case WEEK_MODE:
			    strStartDate = dateFormat.format(resultCalendar.getTime());
				// Adding a week and subtracting a day lands on the sixth day after the start,
				// giving a 7-day inclusive range.
				resultCalendar.add(Calendar.WEEK_OF_YEAR, +1);
				resultCalendar.add(Calendar.DAY_OF_YEAR, -1);						
				strEndDate = dateFormat.format(resultCalendar.getTime());
				break;
			case MONTH_MODE:
			    strStartDate = dateFormat.format(resultCalendar.getTime());
				// Adding a month and subtracting a day gives the month's last day. A 30-day month
				// yields the 1st through the 30th.
				resultCalendar.add(Calendar.MONTH, +1);
	    		resultCalendar.add(Calendar.DAY_OF_YEAR, -1);
				strEndDate = dateFormat.format(resultCalendar.getTime());
	
		    	// The header shows year and month from the start date, joined by "-" and followed
		    	// by the localized month word.
		    	dateTv.setText(strStartDate.split("/")[0] + "-" + strStartDate.split("/")[1] + getResources().getString(R.string.month));
				break;
		}
		Log.d(TAG, "strStartDate=" + strStartDate + " strEndDate=" + strEndDate);
	}
	
    // 取得資料
	private void getLinesVales(ActionMode currentMode) {	
		maxValue = 30;
		xAxisName = "";
		color = "";
		String xData = "";
		linesValue = "";
		SportRecord[] sportRecords = dbHelper.getSportAutoRecordInTimeIntervalByUserName(userinfo.getUserName(), strStartDate, strEndDate);
		switch(currentMode) {
			case DAY_MODE:
			{
				angle = 0;
				xLabel = getResources().getString(R.string.hour_label);
				yLabel = getResources().getString(R.string.steps);
			    
			    // 24 hours
			    int[] dataArray = new int[24];
				if(sportRecords != null){
					for(int i=0; i< sportRecords.length; i++) {
						SportRecord sr = sportRecords[i];
						Log.d(TAG, sr.getRecordTime() + " " + sr.getfootsteps());
						// Record times are expected as "date HH:...". The hour picks the slot, and
						// a later record for the same hour overwrites an earlier one.
						int hour = Integer.valueOf(sr.getRecordTime().split(" ")[1].split(":")[0]);
						dataArray[hour] = sr.getfootsteps();
					}
					
					// stored values are cumulative, so each bar shows the difference to the previous hour
					int lastValue = 0;
					for(int i = 0; i<24; i++) {
						color += "'#4291F1',";
						
						// Only every third hour gets a label (0, 3, 6 … 21); the others get a
						// blank so all 24 bars keep their slots.
						if(i % 3 == 0) {
							xAxisName += "'" + String.valueOf(i) + "',";
						} else {
							xAxisName += "' ',";
						}
						
						// Hours with no value plot 0 and leave lastValue alone, so the next
						// non-zero hour is compared with the last hour that had data.
						if(dataArray[i] == 0) {
							xData += "'" + String.valueOf(dataArray[i]) + "',";	
							
						} else {
							// A value below the previous one means the running total dropped, so
							// the raw value is plotted. For example, 1200 then 1500 plots 300,
							// while 1500 then 400 plots 400.
							if((dataArray[i] - lastValue) < 0) {
								xData += "'" + String.valueOf(dataArray[i]) + "',";	
							} else {
								xData += "'" + String.valueOf(dataArray[i] - lastValue) + "',";	
							}
							// The 1.2 factor uses the signed difference: a 300-step hour raises
							// maxValue from 30 to 360.
							if((int)((dataArray[i] - lastValue) * 1.2) > maxValue)
								maxValue = (int)((dataArray[i] - lastValue) * 1.2);
							lastValue = dataArray[i];
					    }
					}
					
					// Each builder ends with a trailing comma, which is removed here; the length
					// check skips empty strings.
					if(xAxisName.length() > 1) 
		    	        xAxisName = xAxisName.substring(0, xAxisName.length() - 1);
		    	    
		    	    if(color.length() > 1) 
		    	    	color = color.substring(0, color.length() - 1);
		    	    
		    	    if(xData.length() > 1) 
		    	    	linesValue = xData.substring(0, xData.length() - 1);    

		    	    Log.d(TAG, "DAY_MODE linesValue=" + linesValue);
				}
	    	    
				break;
			}
				
			case WEEK_MODE:
				angle = -60;
				
				if(sportRecords != null) {
			    	xLabel = getResources().getString(R.string.date);
					yLabel = getResources().getString(R.string.steps);
				    // 7 days
				    xData = "";
				    int[] dataArray = new int[7];
				    
				    // Moves the calendar back from the week's last day to its first day, undoing
				    // getStartEndDate, so the loop walks the 7 displayed days.
				    resultCalendar.add(Calendar.WEEK_OF_YEAR, -1);
				    resultCalendar.add(Calendar.DAY_OF_YEAR, +1);
					String startDateInMonday = dateFormat.format(resultCalendar.getTime());
	    	    	dateTv.setText(startDateInMonday + "~" + strEndDate);
	    	    	
				    // Each pass labels the day as MM/dd and plots the steps of the first record
				    // whose date part equals that day, or 0. It then advances a day, so the
				    // calendar ends on the next week's first day.
				    for (int i = 0;i < 7; i++)
					{					    	
						String checkDate = dateFormat.format(resultCalendar.getTime());
						Log.d(TAG, "checkDate=" + checkDate);
						xAxisName += "'" + checkDate.split("/")[1] + "/" + checkDate.split("/")[2] + "',";
						color += "'#4291F1',";
						checkDate = dateFormat.format(resultCalendar.getTime());
						for (int j=0; j< sportRecords.length;j++)
						{
							
							SportRecord sr = sportRecords[j];
							// The slot is cleared before each comparison, so after the loop it
							// holds either the matched record's steps or 0.
							dataArray[i] = 0;	
							if (sr.getRecordTime().split(" ")[0].equals(checkDate))
							{
								dataArray[i] = sr.getfootsteps();
								
								// Only a value above the current maximum raises it, to 1.2 times
								// that value: 5000 steps gives 6000.
								if(sr.getfootsteps() > maxValue)
									maxValue = (int)(sr.getfootsteps() * 1.2);

								break;
							}
					    }				
					    
						xData += "'" + String.valueOf(dataArray[i]) + "',";
						resultCalendar.add(Calendar.DAY_OF_YEAR, +1);
					}

				    if(xAxisName.length() > 1) 
		    	        xAxisName = xAxisName.substring(0, xAxisName.length() - 1);
		    	    
		    	    if(color.length() > 1) 
		    	    	color = color.substring(0, color.length() - 1);
		    	    
		    	    if(xData.length() > 1) 
		    	    	linesValue = xData.substring(0, xData.length() - 1);

				    Log.d(TAG, "WEEK_MODE xAxisName=" + xAxisName + " color=" + color + " linesValue=" + linesValue);
				}
			    
				break;
				
			case MONTH_MODE:
				angle = 0;
				
				if(sportRecords != null) {
			    	xLabel = getResources().getString(R.string.date);
					yLabel = getResources().getString(R.string.steps);
				    // days of the month
				    xData = "";
				    // The calendar still sits on the month's last day here, so this gives the
				    // month length, such as 28 or 31, before rewinding to the 1st.
				    int maxDate = resultCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				    int[] dataArray = new int[maxDate];
				    resultCalendar.set(Calendar.DAY_OF_MONTH, 1);
				    
				    for (int i = 0;i < dataArray.length; i++)
					{					    	
						String checkDate = dateFormat.format(resultCalendar.getTime());
						Log.d(TAG, "checkDate=" + checkDate);
						color += "'#4291F1',";
						//修正每月天數變動的bug
						if(Integer.valueOf(checkDate.split("/")[2])%5 != 0)
						{
							if(Integer.valueOf(checkDate.split("/")[2])==1)//第一個參數若是1也一定加進去 
								xAxisName += "'" + checkDate.split("/")[2].replaceAll("^0","")+ "',";
							else
								xAxisName += "'" + " "+ "',";
						}
						else //只有5的倍數才能進來
						{
							xAxisName += "'" + checkDate.split("/")[2].replaceAll("^0","")+ "',";
						}

						for (int j=0; j< sportRecords.length;j++)
						{
							SportRecord sr = sportRecords[j];
							dataArray[i] = 0;
							if (sr.getRecordTime().split(" ")[0].equals(checkDate))
							{
								dataArray[i] = sr.getfootsteps();
								
								if(sr.getfootsteps() > maxValue)
								{
									maxValue = (int)(sr.getfootsteps() * 1.2);
								}
								break;
							}
					    }				
					    
						xData += "'" + String.valueOf(dataArray[i]) + "',";
						// After the last day this leaves the calendar on the 1st of the next
						// month, which onClickBtnNext and onClickBtnLast rely on.
						resultCalendar.add(Calendar.DAY_OF_YEAR, +1);
					}
				    
		    	    if(xAxisName.length() > 1) 
		    	        xAxisName = xAxisName.substring(0, xAxisName.length() - 1);
		    	    
		    	    if(color.length() > 1) 
		    	    	color = color.substring(0, color.length() - 1);				    
				    
		    	    if(xData.length() > 1) 
		    	    	linesValue = xData.substring(0, xData.length() - 1);

				    Log.d(TAG, "MONTH_MODE xAxisName=" + xAxisName + " color=" + color + " linesValue=" + linesValue);
				}
			    
				break;
		}
	}
	   
	   /**
	    * Maxima of three or more digits are rounded up to the next hundred: 360 becomes 400, 1234
	    * becomes 1300 and 6000 stays 6000. Two-digit values such as 30 are kept. The page is then
	    * reloaded, and the data is sent only once loading finishes.
	    */
	   private void drawChart() {
			if(String.valueOf(maxValue).length() > 2)
				maxValue  = (int) Math.ceil(maxValue/100.0)*100;	
			
			mProgressBar.setVisibility(View.VISIBLE);
			myWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);				
			// Exposes this activity to page scripts under the name "Android"; JavaScript must be
			// enabled for the later javascript: calls to run.
			myWebView.addJavascriptInterface(this, "Android");
			myWebView.getSettings().setJavaScriptEnabled(true);
			myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			// Caching is off, so the chart asset is loaded fresh on every draw.
			myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			myWebView.setWebChromeClient(new WebChromeClient());
			myWebView.getSettings().setNeedInitialFocus(false);		
			myWebView.setWebViewClient(new MyWebViewClient());				 
			myWebView.getSettings().setDefaultTextEncodingName("UTF-8");
			myWebView.loadUrl("file:///android_asset/sportBarChart.html");			

		}
	   
	   	
	/**
	 * Hooks page loading so the chart data is injected only after the HTML asset has finished
	 * loading and its functions exist.
	 */
	class MyWebViewClient extends WebViewClient {            
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		    super.onPageStarted(view, url, favicon);
		}
		
		@Override
        public void onPageFinished(WebView view, String url) {
            // refreshLine runs before the base call, but its work is posted, so it executes after
            // this callback returns.
            refreshLine();
            super.onPageFinished(view, url); 
        }  
        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
        	// Any load error shows a short toast; the progress bar stays visible because
        	// refreshLine is not reached.
        	Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_SHORT)
                    .show();
            super.onReceivedError(view, errorCode, description, failingUrl);
        } 
        
		/**
		 * Calls gotData with labels, values, maximum, angle and colors, then gotData2 with axis
		 * titles and the step goal. Day mode draws without a target line, while week and month use
		 * drawBar.
		 */
		private void refreshLine(){

	            handler.post(new Runnable() {

	                @Override
	                public void run() {
						if(currentMode == ActionMode.DAY_MODE)
						myWebView.loadUrl(String.format("javascript:gotData([%s],[%s],%s,%s,[%s]);gotData2('%s','%s', %s);drawBarNoTarget();", 
								xAxisName, linesValue, maxValue, angle, color, xLabel, yLabel, targetFootSteps));
						else
						{
							// keep the target line inside the chart
							if(targetFootSteps > maxValue)
								maxValue = (int) (targetFootSteps * 1.2);
							
							myWebView.loadUrl(String.format("javascript:gotData([%s],[%s],%s,%s,[%s]);gotData2('%s','%s', %s);drawBar();", 
							xAxisName, linesValue, maxValue, angle, color, xLabel, yLabel, targetFootSteps));
						}
						// Hides the progress bar that drawChart made visible.
						mProgressBar.setVisibility(View.INVISIBLE);
	                }
	     		    	            	
	            });
			
		}        
	            	                     
	}
	   
	/**
	 * Selects day mode, restyles the three segments and reloads today's chart.
	 */
	@SuppressLint("NewApi")
	public void onClickBtnDayMode(View v) {
	    currentMode = ActionMode.DAY_MODE;
	    if(Build.VERSION.SDK_INT < 16)
		{
	    	v.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_l));	
	    	btnWeek.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_m_p));	
	    	btnMonth.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_r_p));
		}
		else
		{
			v.setBackground(getResources().getDrawable(R.drawable.chart_btn_l));
			btnWeek.setBackground(getResources().getDrawable(R.drawable.chart_btn_m_p));
			btnMonth.setBackground(getResources().getDrawable(R.drawable.chart_btn_r_p));
		}		
	    ((Button)v).setTextColor(ContextCompat.getColor(this,R.color.selected_button_text));
    	btnWeek.setTextColor(ContextCompat.getColor(this,R.color.unselected_button_text));
    	btnMonth.setTextColor(ContextCompat.getColor(this,R.color.unselected_button_text));
	    
	    // Day mode always restarts from the current date, dropping any position left by week or
	    // month browsing.
	    resultCalendar = Calendar.getInstance();
	    
		loadChart(true);
	}  
	
	/**
	 * Selects week mode and starts from the current week.
	 */
	@SuppressLint("NewApi")
	public void onClickBtnWeekMode(View v) {
	    currentMode = ActionMode.WEEK_MODE;
	    if(Build.VERSION.SDK_INT < 16)
		{
	    	v.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_m));
	    	btnDay.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_l_p));	
	    	btnMonth.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_r_p));	
		}
		else
		{
			v.setBackground(getResources().getDrawable(R.drawable.chart_btn_m));
			btnDay.setBackground(getResources().getDrawable(R.drawable.chart_btn_l_p));
			btnMonth.setBackground(getResources().getDrawable(R.drawable.chart_btn_r_p));
		}		
	    ((Button)v).setTextColor(ContextCompat.getColor(this,R.color.selected_button_text));
	    btnDay.setTextColor(ContextCompat.getColor(this,R.color.unselected_button_text));
    	btnMonth.setTextColor(ContextCompat.getColor(this,R.color.unselected_button_text));	    
	    
	    resultCalendar = Calendar.getInstance();
		// The time is zeroed, then DAY_OF_WEEK is set to the locale's first day of the week, which
		// moves the calendar to the start of the current week.
		resultCalendar.set(Calendar.HOUR_OF_DAY, 0);
	    resultCalendar.clear(Calendar.MINUTE);
	    resultCalendar.clear(Calendar.SECOND);
	    resultCalendar.clear(Calendar.MILLISECOND);
	    resultCalendar.set(Calendar.DAY_OF_WEEK, resultCalendar.getFirstDayOfWeek());
		loadChart(true);
	}  
	
	/**
	 * Selects month mode and starts from the 1st of the current month.
	 */
	@SuppressLint("NewApi")
	public void onClickBtnMonthMode(View v) {
	    currentMode = ActionMode.MONTH_MODE;
	    if(Build.VERSION.SDK_INT < 16)
		{
	    	v.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_r));	
	    	btnDay.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_l_p));	
	    	btnWeek.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_m_p));	
		}
		else
		{
			v.setBackground(getResources().getDrawable(R.drawable.chart_btn_r));	
			btnDay.setBackground(getResources().getDrawable(R.drawable.chart_btn_l_p));
			btnWeek.setBackground(getResources().getDrawable(R.drawable.chart_btn_m_p));
		}		

	    ((Button)v).setTextColor(ContextCompat.getColor(this,R.color.selected_button_text));
	    btnDay.setTextColor(ContextCompat.getColor(this,R.color.unselected_button_text));
    	btnWeek.setTextColor(ContextCompat.getColor(this,R.color.unselected_button_text));	    
	    
	    resultCalendar = Calendar.getInstance();
	    // getStartEndDate needs the calendar on the 1st so its month-plus-one minus-one-day step
	    // reaches that month's last day.
	    resultCalendar.set(Calendar.DAY_OF_MONTH, 1);
		loadChart(true);
	} 
	
	/**
	 * Back leaves for NewSmartBandRecord and finishes this activity instead of returning to
	 * whatever started it.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
	    intent.setClass(this, NewSmartBandRecord.class);
		startActivity(intent);
		finish();
	}	
	
	/**
	 * When the custom title is supported the title bar layout is installed; the title is set and
	 * its button and image are made invisible (4 is View.INVISIBLE). Each view is touched only if
	 * found.
	 */
	private void initialTitleBar(boolean customTitleSupported) {		
		if (customTitleSupported) {  
		    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		}		
		
		TextView myTitleText = (TextView) findViewById(R.id.textView1);
		
		if ( myTitleText != null) {
			myTitleText.setText(R.string.smart_band_sport_chart_title);
		}
		
		Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
	    if ( myTitleBtn != null) {
	      myTitleBtn.setVisibility(4);
	    }	
	    
		ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title);
	    if ( myTitleImgView != null) {
	      myTitleImgView.setVisibility(4);
	    }			
	}
	
	/**
	 * Week mode subtracts 2 weeks because drawing left the calendar on the next week's first day.
	 * Month mode first steps back a day to reach the shown month, goes to its 1st, then one month
	 * earlier.
	 */
	public void onClickBtnLast(View v) {
		switch(currentMode) {
			case DAY_MODE:
				resultCalendar.add(Calendar.DAY_OF_YEAR, -1);
				break;
			case WEEK_MODE:
				resultCalendar.add(Calendar.WEEK_OF_YEAR, -2);
				break;
			case MONTH_MODE:
				resultCalendar.add(Calendar.DAY_OF_YEAR, -1);
				resultCalendar.set(Calendar.DAY_OF_MONTH, 1);
				resultCalendar.add(Calendar.MONTH, -1);
				break;
		}
		loadChart(true);
	}  	
	
	// in week and month mode the calendar already points to the next period after drawing
	public void onClickBtnNext(View v) {
		// Only day mode moves the calendar here; the other modes reload from where drawing left
		// it.
		switch(currentMode) {
			case DAY_MODE:
				resultCalendar.add(Calendar.DAY_OF_YEAR, +1);
				break;
		}
		loadChart(true);
	}

    /**
     * Starts a fresh instance of this activity and finishes the current one, so onCreate reruns:
     * the chart is rebuilt and the sync checks repeat.
     */
    public void back() {
    	Intent i = new Intent();
        i.setClass(Smart_band_sport_chart.this, Smart_band_sport_chart.class);
        startActivity(i);
        finish();
    }
    
    /**
     * Same restart as back(), carrying the message that the new instance's onCreate shows in a
     * dialog.
     */
    public void back(String msg) {
    	Intent i = new Intent();
        i.setClass(Smart_band_sport_chart.this, Smart_band_sport_chart.class);
        i.putExtra("upload_msg", msg);
        startActivity(i);
        finish();
    }    

	@Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();            
                    
		// The progress dialog is cancelled on stop so it does not stay open for a screen no longer
		// shown.
		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.cancel();
    }	
    
	@Override
	public void onDestroy() {
	    Log.d(TAG, "onDestroy");        
	    super.onDestroy();
	    // Both receivers were registered in onCreate, so each is unregistered once here.
	    unregisterReceiver(onUploadJsonSportRecordService);
		unregisterReceiver(onDownLoadAutoSportRecordService);	

	}	
}
