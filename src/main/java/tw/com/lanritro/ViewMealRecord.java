/*
 * Shows the signed-in user's meal records in a grid, grouped under date headers, and keeps them in
 * sync with a SOAP web service through a chain of background services. On launch with NewOrEdit
 * set, or on restart, it offers to upload records not yet sent and asks the server how many
 * records are newer than the local ones. If there are any, the user can download them; otherwise
 * calorie and then diet comment services run in turn, each reporting back by a broadcast that
 * starts the next step. The last step redraws the grid. After an upload or download, the activity
 * relaunches itself through one of the Back overloads instead of updating in place.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.CommentData;
import com.zendarel.entity.MealLimit;
import com.zendarel.entity.MealRecord;
import com.zendarel.entity.UserInfo;
import com.zendarel.service.DownLoadMealRecordService;
import com.zendarel.service.GetCalorieService;
import com.zendarel.service.GetDietCommentService;
import com.zendarel.service.NewMealRecordUploadService;
import com.zendarel.utility.ActivityNoMenu;
import com.zendarel.utility.MyMealBaseAdapter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.draveria.R;

public class ViewMealRecord extends ActivityNoMenu {
    
	/**
	 * Broadcast actions, one per background step; the four receivers below are registered for
	 * these actions in onCreate and unregistered in onDestroy.
	 */
	public static final String UploadMealRecordService = "draveria_UPLOAD_MEAL_RECORD_SERVICE";
	public static final String DownLoadMealRecordService = "draveria_DOWN_LOAD_MEAL_RECORD_SERVICE";
	public static final String GetCalorieService = "draveria_GET_CALORIE_SERVICE";
	public static final String GetDietCommentService = "draveria_GET_DIET_COMMENT_SERVICE";
	
	private GridView grid;

	private IntentFilter ifUploadMealRecordService;
	
	/**
	 * Runs parallel to the adapter's rows: -1 marks a date header, any other value is the record's
	 * index in the array LoadGrid read. Item clicks look up the clicked row here, so it must be
	 * replaced whenever the adapter is.
	 */
	private List<Integer> CheckType = new java.util.ArrayList<Integer>();
	private ProgressDialog progressDialog;
	private AlertDialog alertDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView; the custom title layout can only
		// be applied after both, and only when the feature was granted.
		boolean on = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	    setContentView(R.layout.meal_allview);
	    if(on)getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.titlebar);
		TextView myTitleText = (TextView) findViewById(R.id.textView1);
		if ( myTitleText != null ) {
			myTitleText.setText(R.string.str30DaysMealRecord);
		}
		Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
		if ( myTitleBtn != null ) {
			myTitleBtn.setText(R.string.strSave);
			myTitleBtn.setVisibility(android.widget.Button.INVISIBLE);		
		}
		ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title);
		if ( myTitleImgView != null ){
			myTitleImgView.setVisibility(android.widget.ImageView.INVISIBLE);
		}
		
		// Receivers are registered before LoadGrid and before any service is started, so a result
		// broadcast cannot arrive while no receiver is listening.
		ifUploadMealRecordService = new IntentFilter(UploadMealRecordService);
		ifUploadMealRecordService.addCategory(Intent.CATEGORY_DEFAULT);   
	    registerAppReceiver(onUploadMealRecordService, ifUploadMealRecordService);
	    
	    IntentFilter ifDownLoadMealRecordService = new IntentFilter(DownLoadMealRecordService);
	    ifDownLoadMealRecordService.addCategory(Intent.CATEGORY_DEFAULT);   
	    registerAppReceiver(onDownLoadMealRecordService, ifDownLoadMealRecordService);
	    
	    IntentFilter ifGetCalorieService = new IntentFilter(GetCalorieService);
	    ifGetCalorieService.addCategory(Intent.CATEGORY_DEFAULT);   
	    registerAppReceiver(onGetCalorieService, ifGetCalorieService);
	    
	    IntentFilter ifGetDietCommentService = new IntentFilter(GetDietCommentService);
	    ifGetDietCommentService.addCategory(Intent.CATEGORY_DEFAULT);   
	    registerAppReceiver(onGetDietCommentService, ifGetDietCommentService);
	    
	    grid = (GridView)findViewById(R.id.gvMealRecord);
	    try{
	    	grid.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> av, View v, 
						int position, long id) {
					// Header rows are skipped; for example rows [date1, r0, r1, date2, r2] have
					// types [-1, 0, 1, -1, 2], so tapping position 3 only logs.
					if (CheckType.get(position) != -1){
						try{
				    		MealRecord mel = (MealRecord)av.getItemAtPosition(position);
					    	Intent intent = new Intent();
					    	Bundle bData = new Bundle();
					    	bData.putBoolean("NewOrEdit", false);
					    	intent.putExtra("melData", mel);
					    	intent.putExtras(bData);
					    	intent.setClass(ViewMealRecord.this, NewOrEditMealRecord.class);
					        // This screen finishes after opening the editor, so the editor does
					        // not return to this instance.
					        startActivity(intent);
					        finish();
				    	}catch(Exception ex){
					    	AlertDialog.Builder b = new AlertDialog.Builder(ViewMealRecord.this);
					    	b.setMessage(ex.toString());
					    	b.show();
				    	}
					}
					else
						Log.i("ViewMealRecord","position =" + CheckType.get(position));	
			    }
		    });
	    }catch(Exception ex){
	    	AlertDialog.Builder b = new AlertDialog.Builder(ViewMealRecord.this);
	    	b.setMessage(ex.toString());
	    	b.show();
	    }
	    
	    // Back(String) relaunches this activity with this extra, so a message from the previous
	    // instance is shown here.
	    if (getIntent().getStringExtra("upload_msg") != null) {
	   		alertDialog = getAlertMessageDialog("", getIntent().getStringExtra("upload_msg"));
		    alertDialog.show();
        }
	    
	    LoadGrid();  
	    // Sync only runs when launched with NewOrEdit true, which Back(true) sets after a finished
	    // download; Back() and Back(String) leave it false, so those relaunches skip the network
	    // checks.
	    if (getIntent().getBooleanExtra("NewOrEdit", false)){
	    	if (commonfun.haveInternet(this, false)){
		    	checkNotUploadData();
	    		
	    		//先看看資料要不要下載 再來看有木有東西要抓卡路里
	    		checkNotDownLoadData();
		    }
		    else
		    	Back(getResources().getString(R.string.network_not_stable_try_again_later));
	    }
	}

	BroadcastReceiver onDownLoadMealRecordService=new BroadcastReceiver(){
		@Override
 		public void onReceive(Context context, Intent intent) {
 			if (progressDialog != null && progressDialog.isShowing()){
 				progressDialog.cancel();			
 			}
 			// Any result other than "0" shows an error and leaves the screen as it is; on success
 			// the relaunch with NewOrEdit true runs the upload and download checks again.
 			if (intent.getStringExtra("result").equals("0")){				
 				Toast.makeText(ViewMealRecord.this, R.string.finish_download, 2000).show();
 				Back(true);
 			}else{
 				Toast.makeText(ViewMealRecord.this, R.string.unknow_error, 2000).show();
 			}
		}
	};
	BroadcastReceiver onGetCalorieService = new BroadcastReceiver(){ //洗資料完成後開始抓評論資料
		@Override
 		public void onReceive(Context context, Intent intent) {
			if (intent.getStringExtra("result").equals("0")){
				//成功後開始抓評論資料
				dbHelper.deleteAgedCommentData();
				String strIds = dbHelper.getAllCommentDataIds();
				
				Log.i("test", "GetDietCommentService strIds = " + strIds);
				
 				Intent it = new Intent();
 			    it.setClass(getApplicationContext(), GetDietCommentService.class);
 			    it.putExtra("strId", strIds);
 			    startService(it);//結束後轉到GetDietCommentService裡
			}
		}
	};
	BroadcastReceiver onGetDietCommentService = new BroadcastReceiver(){
		@Override
 		public void onReceive(Context context, Intent intent) {
			if (intent.getStringExtra("result").equals("0")){
				// Last step of the chain: the grid is rebuilt so fresh calories and comments show.
				LoadGrid();
			};
		}
	};
	/**
	 * From API 33 a non-exported flag is passed, so only this app and the system can deliver these
	 * broadcasts; older versions use the plain overload.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
	}
	private AlertDialog getAlertMessageDialog(String title, String message){
		Builder builder = new Builder(this);
		View msgView = LayoutInflater.from(this).inflate(R.layout.center_text_dialog, null);
        TextView tvMessage = (TextView)msgView.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        builder.setView(msgView);
		// The OK button has no action of its own; clicking it only closes the dialog.
		builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		return builder.create();
	}
	
	public void checkNotUploadData(){
		//檢查是否有未上傳的資料
		int count = dbHelper.getNotUploadMealRecordCountByUserName(userinfo.getUserName()); 
	    // Any non-zero count opens the upload prompt; its OK button checks the network and starts
	    // the upload.
	    if (count != 0)
	    {
	    	alertDialog = getAlertDialog(getResources().getString(R.string.upload_confirm), getResources().getString(R.string.photo_spend_lots_of_time));
		    alertDialog.show();
	    }
	}
	
	public void checkNotDownLoadData(){
		
		DatabaseHelper dh = new DatabaseHelper(this);
		String id = "", date = "";
		try
		{			
			// The ids and dates built below are comma-joined lists in record order, e.g. server
			// ids 5 and 9 give "5,9"; a blank update date is replaced by a fixed default timestamp
			// so both lists keep the same number of entries.
			MealRecord[] data = dh.getMealRecordByUserName(dh.getUserIdByUserName(userinfo.getUserName()));
			Log.i("pauldev"," checkNotDownLoadData data.length="+data.length);
			if (data != null)
			{
				for(int i = 0; i < data.length; i++)
				{
					id += data[i].getServerId() + "";
					
					if (data[i].getMealUpdateDate() != null && data[i].getMealUpdateDate().trim().length() > 0) {
						date += data[i].getMealUpdateDate();
					}
					else
					{
						date += "1900-01-01 00:00:00";
					}	
					if (i != data.length - 1)
					{
						id += ",";
						date += ",";
					}				
				}								
			}
			
			Log.i("pauldev id=", id);
			Log.i("pauldev ViewMealRecord date=", date);
		}
		catch(Exception ex)
		{
			Log.i("pauldev",ex.getMessage());
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			Log.i("pauldev", errors.toString());
		}
		
		final String ids = id;
		final String dates = date;
		// The SOAP call blocks, so it runs on its own thread; the user name and password from
		// userinfo are sent along with the id and date lists.
		new Thread(new Runnable(){
			@Override
			public void run() {
				try
				{
					String NAMESPACE = "http://tempuri.org/";
					String URL = "https://api.mealservice.example/WebService/HistoryRecord.asmx";
					String SOAP_ACTION = NAMESPACE + "GetDietRecordCount";
			
					SoapObject rpc = new SoapObject(NAMESPACE, "GetDietRecordCount");
			
					PropertyInfo pi = new PropertyInfo();
					pi.setName("userAccount");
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
			
					PropertyInfo pi3 = new PropertyInfo();
					pi3.setName("strUpdateDate");
					pi3.setValue(dates);
					rpc.addProperty(pi3);
			
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.bodyOut = rpc;
					// Sets ksoap2's .NET-compatible encoding, and MarshalDate lets the envelope
					// serialize date values.
					envelope.dotNet = true;
					envelope.setOutputSoapObject(rpc);
			
					MarshalDate md = new MarshalDate();
					md.register(envelope);
			
					HttpTransportGolden ht= new HttpTransportGolden(URL);
					ht.debug = false;
					ht.call(SOAP_ACTION, envelope);
			
					int result = 0;
					int jsonMealCount = 0;
					double jsonMealCost = 0;
			
					SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
					// A missing property or a non-numeric value throws here; the catch below only
					// logs, so the user sees nothing and neither the prompt nor the calorie step
					// runs.
					result = Integer.valueOf(resultsRequestSOAP.getProperty("GetDietRecordCountResult").toString());
					jsonMealCount = Integer.parseInt(resultsRequestSOAP.getProperty("jsonMealCount").toString());
					jsonMealCost = Double.parseDouble(resultsRequestSOAP.getProperty("jsonMealCost").toString());
					if (jsonMealCount > 0){
						final int count = jsonMealCount;
						final double cost = jsonMealCost;
						// Dialogs may only be built and shown on the main thread, so the prompt is
						// posted there from this worker thread.
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								alertDialog = getDownLoadDialog(count,Math.round(cost),getResources().getString(R.string.photo_spend_lots_of_time));
								alertDialog.show();
							}
						});
					}
					else{
						// With nothing new on the server, the chain moves on to filling in
						// calories for records that have none; its broadcast leads to
						// onGetCalorieService.
						String strIds = dbHelper.getAllEmptyMealCalorieIds();
				
						Intent it = new Intent();
					    it.setClass(getApplicationContext(), GetCalorieService.class);
					    it.putExtra("strId", strIds);
					    startService(it);//結束後轉到GetCalorieService
					}
			
				}
				catch(Exception ex)
				{
					Log.i("pauldev",ex.toString());
					StringWriter errors = new StringWriter();
					ex.printStackTrace(new PrintWriter(errors));
					Log.i("pauldev", errors.toString());
				}		
			}
		}).start();
	      
	}

	private AlertDialog getDownLoadDialog(int mealCount, double cost, String message){
		Builder builder = new Builder(this);
		View addView = LayoutInflater.from(this).inflate(R.layout.center_titled_on_dialog, null);
		
		// The caller passes Math.round(cost), so for example 0.4 rounds to 0 and is raised to 1;
		// because cost is a double, the title shows it as "1.0".
		if (cost < 1)
			cost = 1;
		
		TextView tvTitle = (TextView) addView.findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.confirm_download_total) + mealCount + getResources().getString(R.string.how_many_data_spend) + cost +  getResources().getString(R.string.second) + "？");
        TextView tvMessage = (TextView) addView.findViewById(R.id.tvLine2);
        tvMessage.setText(message);
        
        String positiveString;
        // Only the button label is capped at 200, e.g. 350 pending records read as 200;
        // downLoadMealRecordService sends no count to the service.
        if (mealCount > 200){
        	positiveString = getResources().getString(R.string.download_confirm) + "200" + getResources().getString(R.string.download_count);
        }
        else{
        	positiveString = getResources().getString(R.string.download_confirm) + mealCount + getResources().getString(R.string.download_count);
        }
        		
        builder.setView(addView);
		builder.setPositiveButton(positiveString, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The network is checked again on click, since it may have dropped while the
				// dialog was open.
				if (commonfun.haveInternet(ViewMealRecord.this, false))
				{					
					downLoadMealRecordService();
				}
			    else
			    	Back(getResources().getString(R.string.network_not_stable_try_again_later));
			}
		});
		builder.setNegativeButton(R.string.strCancel, new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int which) {						
			}
		});	    
	    return builder.create();
	}

	/**
	 * The title text comes from the caller; the positive button reloads the un-uploaded records at
	 * click time instead of using the count checked earlier.
	 */
	private AlertDialog getAlertDialog(String title, String message){
		Builder builder = new Builder(this);
		View addView = LayoutInflater.from(this).inflate(R.layout.center_titled_on_dialog, null);
        TextView tvTitle = (TextView) addView.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        TextView tvMessage = (TextView) addView.findViewById(R.id.tvLine2);
        tvMessage.setText(message);
        builder.setView(addView);
		builder.setPositiveButton(R.string.upload_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (commonfun.haveInternet(ViewMealRecord.this, false))
				{
					MealRecord[] uploadMel = dbHelper.getNotUploadMealRecordByUserName(userinfo.getUserName(), null);
				    uploadMealRecordService(uploadMel);
				}
			    else
			    	Back(getResources().getString(R.string.network_not_stable_try_again_later));
			}
		});
		builder.setNegativeButton(R.string.strCancel, new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int which) {						
			}
		});	    
	    return builder.create();
	}
	
	public void uploadMealRecordService(MealRecord[] mel){
	    Intent intent = new Intent();
	    intent.setClass(this, NewMealRecordUploadService.class);
	    intent.putExtra("FromActivity", ViewMealRecord.class.toString());
	    intent.putExtra("MelDatas" , mel);
	    startService(intent);
	    // Indeterminate and not cancelable, so the user cannot dismiss it;
	    // onUploadMealRecordService cancels it when the service reports back.
	    progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.processing), true, false);
	}
	
	public void downLoadMealRecordService(){
		Intent intent = new Intent();
	    intent.setClass(this, DownLoadMealRecordService.class);
	    startService(intent);
	    // As with uploads, this dialog stays until onDownLoadMealRecordService cancels it.
	    progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.downloading_meal_data), true, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters exactly the four receivers registered in onCreate.
		unregisterReceiver(onUploadMealRecordService);
		unregisterReceiver(onDownLoadMealRecordService);
		unregisterReceiver(onGetCalorieService);
		unregisterReceiver(onGetDietCommentService);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Both checks run again each time the user returns; the upload prompt does not need the
		// network up front because its button checks it.
		LoadGrid();
		
		//再次回到Activity檢查有沒有可以上傳的餐點資料
		checkNotUploadData(); 
		
		//再次回到Activity檢查有沒有可以下載的餐點資料
		if (commonfun.haveInternet(this, false)){
			checkNotDownLoadData();
		}
	}
	
	public void LoadGrid(){

		try{
			// Records come from the database in the order it returns them; a header is added the
			// first time a date appears, so a later record whose date was already seen is still
			// added, after whatever rows come before it.
			MealRecord[] mrs = dbHelper.getMealRecordByUserName(dbHelper.getUserIdByUserName(userinfo.getUserName()));
			int count = mrs.length;
			MealRecord mr;
			int index = 0;
			
			String date;				
			List<Object> listData = new java.util.ArrayList<Object>();
			List<Integer> listType = new java.util.ArrayList<Integer>();
			HashMap<String, DateComment> mapDateComment= new HashMap<String, DateComment>();
			DateComment LastDateComment = new DateComment();
			DateComment CurrDateComment = new DateComment();
			for(index=0;index<count;index++){
				mr = mrs[index];				
				date = mr.getMealDate();
				
				// a date header (-1) starts each new day
				if (!listData.contains(date)){
					listData.add(date);
					listType.add(-1);
					// When a new date begins, the day just finished is marked continued if its
					// comment id is positive and equals the day before it; e.g. two days both with
					// comment 7 mark the second day continued.
					if (CurrDateComment.CommentId > 0 && CurrDateComment.CommentId == LastDateComment.CommentId){
						CurrDateComment.isContinued = true;
					} 
					LastDateComment = CurrDateComment;
					// Each day gets a fresh DateComment stored under its date, so the adapter can
					// find a header's comment state by date string.
					CurrDateComment = new DateComment();
					
					mapDateComment.put(date, CurrDateComment);
				}
				
				listData.add(mr);
				listType.add(index);
				
				// The day's comment id ends up as that of the last record with a positive id.
				if (mr.getCommentID() > 0)
					CurrDateComment.CommentId = mr.getCommentID();
			}
			// The loop only checks a day when the next date starts, so the final day is checked
			// here.
			if (CurrDateComment.CommentId > 0 && CurrDateComment.CommentId == LastDateComment.CommentId){
				CurrDateComment.isContinued = true;
			}
			
			List<MealLimit> listMelLimit = dbHelper.getAllMealLimit();
			
			// Replaced together with the adapter so click positions match the rows just built.
			CheckType = listType;//傳跟adopter一致的 顯示哪些是計算的哪些不是
			
			HashMap<Integer, CommentData> mapCommentData = dbHelper.getAllCommentData();
	        
			MyMealBaseAdapter mba = new MyMealBaseAdapter(this,listData,listType,listMelLimit, mapCommentData, mapDateComment);
			grid.setAdapter(mba);
		}catch(Exception ex){
	    	AlertDialog.Builder b = new AlertDialog.Builder(ViewMealRecord.this);
	    	b.setMessage(ex.toString());
	    	b.show();
	    }
		
	}

	BroadcastReceiver onUploadMealRecordService = new BroadcastReceiver(){

    	@Override
    	public void onReceive(Context ctxt, Intent intent) {
   			if (progressDialog != null && progressDialog.isShowing()){
    			progressDialog.cancel();			
    		}
    		// The checks use contains and run in a fixed order, so a result holding several codes
    		// takes the first match; for example "02" goes to the "2" branch, never to "0".
    		String result = intent.getExtras().getString("result");
    		result = result.trim();
    		if (result.contains("A5"))
    		{
    			Back(getString(R.string.meal_add_havecomment));
    		}
    		else{
	    		if (result.contains("2")){
	    			// This local userinfo is read before logout so the user name can still be
	    			// passed to the login screen.
	    			UserInfo userinfo = dbHelper.getLoginUserInfo();
					dbHelper.logoutUser();
					Intent it = new Intent();
		    		it.putExtra("name", userinfo.getUserName());
		    		it.setClass(ViewMealRecord.this, login.class);
		    		
		    		Builder builder = new Builder(ViewMealRecord.this);
					View msgView = LayoutInflater.from(ViewMealRecord.this).inflate(R.layout.center_text_dialog, null);
		            TextView tvMessage = (TextView)msgView.findViewById(R.id.tvMessage);
		            tvMessage.setText(getString(R.string.cert_error));
		            builder.setView(msgView);
					builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(it);
							finish();
						}
					});
		            AlertDialog dialog = builder.create();
		            // Not cancelable, so the only way out is OK, which opens the login screen and
		            // finishes this one.
		            dialog.setCanceledOnTouchOutside(false);   
		            dialog.setCancelable(false);
		            dialog.show();
	    		}
	    		else{
		    		if (result.contains("0")){
		    			Back();
		    		}
		    		else{
		    			if (result.contains("A3")){
		    				// The grid is redrawn at once; the OK button then runs the download
		    				// check again if the network is up.
		    				LoadGrid();
		    				
		    				Builder builder = new Builder(ViewMealRecord.this);
		    				View msgView = LayoutInflater.from(ViewMealRecord.this).inflate(R.layout.center_text_dialog, null);
		       	            TextView tvMessage = (TextView)msgView.findViewById(R.id.tvMessage);
		       	            tvMessage.setText(getString(R.string.data_exists_please_see_fooddata_again));
		       	            builder.setView(msgView);
		       				builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
		       					@Override
		       					public void onClick(DialogInterface dialog, int which) {
		       						if (commonfun.haveInternet(ViewMealRecord.this, false)){
		       							checkNotDownLoadData();
		       						}
		       				    }
		       				});
		       	            
		       	            AlertDialog dialog = builder.create();
		       	            dialog.setCanceledOnTouchOutside(false);   
		       	            dialog.setCancelable(false);
		       	            dialog.show();

		    			}
		    			else{
		    				// Any result matching none of the codes relaunches this screen with a
		    				// failure message.
		    				Back(getResources().getString(R.string.upload_meal_data_failed));
		    			}
			    	}
	    		}
    		}

    	}
    	
    };

    @Override
	public void onBackPressed(){
    	Intent intent = new Intent();
    	intent.setClass(this, NewOrEditMealRecord.class);
    	// Back leaves for the record editor in new-record mode instead of returning to whatever
    	// screen came before.
    	intent.putExtra("NewOrEdit", true);
        startActivity(intent);
        finish();
	}
    
    
    /**
     * Relaunches this screen with no extras, so the new instance only loads the grid and skips the
     * upload and download checks.
     */
    public void Back(){
    	Intent intent = new Intent();
    	intent.setClass(this, ViewMealRecord.class);

        startActivity(intent);
        finish();
    }    
    /**
     * Relaunches this screen; passing true makes onCreate run the upload and download checks
     * again.
     */
    public void Back(boolean isNewOrEdit){
    	Intent intent = new Intent();
    	intent.setClass(this, ViewMealRecord.class);
    	intent.putExtra("NewOrEdit", isNewOrEdit);
        startActivity(intent);
        finish();
    }
    /**
     * Relaunches this screen so the new instance shows msg in a message dialog from onCreate.
     */
    public void Back(String msg){
    	Intent i = new Intent();
		i.setClass(this, ViewMealRecord.class);
    	i.putExtra("upload_msg" , msg);
		startActivity(i);
    	finish();
	}

    /**
     * LoadGrid builds one instance per date and hands them to the adapter in a map keyed by date.
     * A new instance starts with CommentId 0 and isContinued false as Java field defaults, and
     * LoadGrid only treats ids above 0 as comments.
     */
    public class DateComment{    	
    	public int CommentId;
    	public boolean isContinued;
    	
    	public void DateComment
    	(){
    		CommentId = -1;
    		isContinued = false;
    	}
    }
}
