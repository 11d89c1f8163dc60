/*
 * Lists the logged-in user's stored blood glucose records and can upload the ones not yet
 * uploaded. In onCreate, a confirm dialog appears if dbHelper reports any not-uploaded records.
 * Confirming while online starts UpdateBloodGlucoseRecordService with those records and shows a
 * progress dialog. The service's result comes back as a broadcast to
 * onUpdateBloodGlucoseRecordService, which closes the progress dialog and leaves for the login
 * screen or for NewOrEditBloodglucose with a message in "upload_msg". The two receivers are
 * registered in onCreate and unregistered in onDestroy, so they only run while this activity
 * exists.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.entity.BloodGlucoseData;
import com.zendarel.entity.UserInfo;
import com.zendarel.service.UpdateBloodGlucoseRecordService;
import com.zendarel.utility.ActivityNoMenu;
import com.zendarel.utility.GluListAdapter;

import tw.com.draveria.R;

public class GLU_list extends ActivityNoMenu{
	
    /**
     * Action the upload-result filter in onCreate matches; a broadcast must carry exactly this
     * action to reach onUpdateBloodGlucoseRecordService.
     */
    public static final String UpdateBloodGlucoseRecordService = "draveria_UPLOAD_BG_RECORD_SERVICE";
    public static final String DownLoadBGRecordService = "draveria_DOWN_LOAD_BLOODGLUSCOSE_SERVICE";
    private AlertDialog alertDialog;
    private AlertDialog alertDialog_msg;
    /**
     * Filled once in onCreate from getDataList; stays null if loading threw, and then no adapter
     * is attached.
     */
    BloodGlucoseData[] Glus =null; 	
    /**
     * Only assigned when an upload is started from the confirm dialog, so it can still be null
     * when an upload result arrives.
     */
    private ProgressDialog progressDialog;

    
    /**
     * Only a result other than "0" causes a reaction, a generic error toast; a "0" result is
     * silent.
     */
    BroadcastReceiver onDownLoadBGRecordService= new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String result= intent.getStringExtra("result");
		    if(!result.equals("0"))
			{
			   
			   Toast.makeText(GLU_list.this, R.string.unknow_error, 2000).show();
			}
		}
	};
	
	
    BroadcastReceiver onUpdateBloodGlucoseRecordService= new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Closed before any branch so that no outcome, success or failure, leaves the
			// non-cancelable spinner on screen.
			if(progressDialog != null && progressDialog.isShowing())
			   progressDialog.cancel();
			Bundle bundle=intent.getExtras();
			// Trimmed so a result such as "0 " or "2\n" still matches the comparisons below.
			String result= bundle.getString("result").trim();
			if(result.equals("0"))
			{
				Log.i("onUpLoadBGRecordService","UpLoad Success");
				Back(getResources().getString(R.string.GLURecord_upload));
			}
			else
			{
				if(result.equals("2"))
				{
					// Certificate rejected: log the user out and return to the login screen
					UserInfo userinfo=dbHelper.getLoginUserInfo();
					dbHelper.logoutUser();
					final Intent it=new Intent();
					it.putExtra("name",userinfo.getUserName());
					it.setClass(GLU_list.this,login.class);
					Builder builder = new AlertDialog.Builder(GLU_list.this);
	        		LayoutInflater inflater = LayoutInflater.from(GLU_list.this);
	        		View msgView = inflater.inflate(R.layout.center_text_dialog,null);
	        		
	        		TextView tvMessage= (TextView)msgView.findViewById(R.id.tvMessage);
	        		tvMessage.setText(getString(R.string.cert_error));
	        		builder.setView(msgView);

			        builder.setPositiveButton(R.string.submit,new DialogInterface.OnClickListener() 
					          {
					          public void onClick(DialogInterface dialog, int which) 
					          {
					        	  startActivity(it);
					        	  finish();
					          }
					          });
			   
			        AlertDialog dialog = builder.create();
			        dialog.setCanceledOnTouchOutside(false);
			        // With outside touch and back both disabled, the button is the only way out,
			        // and it always opens login and finishes this screen.
			        dialog.setCancelable(false);
			        dialog.show();
				}
				else
				{
				   Log.i("onUpLoadBGRecordService","UpLoad Fail");
				   Back(getResources().getString(R.string.GLURecord_upload_failed));
				
			    }
		    }
			
		}
	};
	
	
	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must run before setContentView; its result decides below whether the custom title layout
        // is applied.
        boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);	
		setContentView(R.layout.glu_allview_new);
		// Built every time but shown only when at least one record is not uploaded; for example, a
		// count of 3 shows it and 0 skips it.
		alertDialog = getAlertDialog("", getResources().getString(R.string.upload_confirm));
		int count=dbHelper.getNotUploadGLURecordCountByUserName(userinfo.getUserName());
		if(count!=0)
			alertDialog.show();
		IntentFilter ifDownLoadBPRecordService = new IntentFilter(DownLoadBGRecordService);
		ifDownLoadBPRecordService.addCategory(Intent.CATEGORY_DEFAULT);
		// RECEIVER_NOT_EXPORTED exists only from API 33, so older versions use the two-argument
		// overload; the second filter below follows the same split.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(onDownLoadBGRecordService,ifDownLoadBPRecordService, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(onDownLoadBGRecordService,ifDownLoadBPRecordService);
		}
		IntentFilter ifUpdateBloodGlucoseRecordService = new IntentFilter(UpdateBloodGlucoseRecordService);
		ifUpdateBloodGlucoseRecordService.addCategory(Intent.CATEGORY_DEFAULT);
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(onUpdateBloodGlucoseRecordService, ifUpdateBloodGlucoseRecordService, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(onUpdateBloodGlucoseRecordService, ifUpdateBloodGlucoseRecordService);
		}

		if(customTitleSupported ) {
		    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, 
		    R.layout.titlebar);
		}
		
		// Null checks are needed because these views come from the custom title layout, which is
		// set only when the window feature was granted.
		TextView myTitleText = (TextView) findViewById(R.id.textView1);
		if (myTitleText != null) {
		    myTitleText.setText(R.string.str90DaysGLURecord);
		}	
		Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
	    if (myTitleBtn != null) {
		    myTitleBtn.setText(R.string.strSave);
		    myTitleBtn.setVisibility(Button.INVISIBLE);
	    }
	    ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title);
	    if (myTitleImgView != null) {
	    	myTitleImgView.setVisibility(ImageView.INVISIBLE);
	    }
		
	    final ListView listView = (ListView)findViewById(R.id.llallGroupItems); 
	 		
		Glus = this.getDataList();
		if(Glus!=null && listView!=null)
		{
		   GluListAdapter gluListAdapter = new GluListAdapter(GLU_list.this,userinfo.getUserName(), Glus);
		   listView.setAdapter(gluListAdapter);
		   listView.setOnItemClickListener(new OnItemClickListener(){
			 @Override
			 public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			 {
			   // The adapter items are BloodGlucoseData objects; NewOrEdit false with the record
			   // under "date" opens the editor on that record, and this list is finished.
			   BloodGlucoseData bloodglucosedata = (BloodGlucoseData)listView.getItemAtPosition(position);
			   Log.i("GLU_list",String.valueOf(bloodglucosedata.getServerId()));
			   Intent i1=new Intent();
			   i1.putExtra("NewOrEdit",false);
			   i1.putExtra("date", bloodglucosedata);
			   i1.setClass(GLU_list.this, NewOrEditBloodglucose.class);
			   startActivity(i1);
			   finish();
			 
			 }
		   });  
		}
		
		// Any "upload_msg" text in the starting intent is shown once in the centered message
		// dialog.
		if(getIntent().getStringExtra("upload_msg")!=null)
		{
			alertDialog_msg = getAlertMessageDialog("", getIntent().getStringExtra("upload_msg"));
		    alertDialog_msg.show();
		}
		
	}
	
	/**
	 * Returns null instead of throwing; the exception text is shown in a plain dialog so the
	 * screen still opens with an empty list.
	 */
	private BloodGlucoseData[] getDataList() 
    {
		BloodGlucoseData[] datas;
		try {
	    	datas = dbHelper.getgluRecordArrayByUserName(userinfo.getUserName());
	    } 
		catch (Exception ex) 
	    {
	    		datas=null;
	    		AlertDialog.Builder b = new AlertDialog.Builder(this);
	    		b.setMessage(ex.toString());
	    		b.show();
	    }
		
	    return datas;
    }
	
	
	
	
	private AlertDialog getAlertDialog(String title, String message)
	{
	    
		Builder builder=new Builder(GLU_list.this);
        
	    builder.setMessage(message);
	    builder.setPositiveButton(R.string.submit,new DialogInterface.OnClickListener() 
	    {
	          public void onClick(DialogInterface dialog, int which) 
	          {
	        	  //指定使用Service
	        	  if(commonfun.haveInternet(GLU_list.this,false))
	        	  {
	        	      // Queried at click time rather than in onCreate, so the upload sends what is
	        	      // unsent in the database at that moment.
	        	      BloodGlucoseData[] bgList=dbHelper.getNotUploadGLURecordByUserName(userinfo.getUserName(),null);
	        	      Intent intent = new Intent();
	      		      intent.setClass(GLU_list.this,UpdateBloodGlucoseRecordService.class);
	      		      intent.putExtra("GLUDatas", bgList);
	      		      // Class.toString yields "class tw.com.lanritro.GLU_list", and that is the
	      		      // exact text sent.
	      		      intent.putExtra("FromActivity",GLU_list.class.toString());
	      		      startService(intent);
	      		      // Indeterminate and not cancelable; only the upload receiver closes it.
	      		      progressDialog =ProgressDialog.show(GLU_list.this, "",getResources().getString(R.string.processing),  
				          true, false);
	        	  }
	        	  else
	        	  {
	        		  // When offline, no upload is attempted: the editor opens in new-record mode
	        		  // with a message of the two strings joined by a full-width comma and
	        		  // newline, ending in a full-width exclamation mark.
	        		  Intent i=new Intent();
	        		  i.setClass(GLU_list.this, NewOrEditBloodglucose.class);
	        		  i.putExtra("NewOrEdit",true);
	        		  i.putExtra("upload_msg", getResources().getString(R.string.network_not_stable_stop_upload)+"，\n"+getResources().getString(R.string.please_try_again)+"！");
	        		  startActivity(i);	
	        		  finish();
	        	  }
	        	  
	          }
	    });
	   
	    // Cancel only dismisses, and the records stay not uploaded, so the prompt returns the next
	    // time onCreate runs.
	    builder.setNegativeButton(R.string.strCancel,new DialogInterface.OnClickListener() 
	    {
	          public void onClick(DialogInterface dialog, int which) 
	          {
	        	
	          }

	    });
	    return builder.create(); 
	}
	
	
	
	/**
	 * Back always goes to the editor in new-record mode, not to whatever screen came before.
	 */
	@Override     
	public void onBackPressed() 
	{
	     Intent intent = new Intent();
	     intent.setClass(GLU_list.this,NewOrEditBloodglucose.class);
		 intent.putExtra("NewOrEdit",true);
		 startActivity(intent);
		 finish();	
	}
	
	
	/**
	 * Same centered layout as the certificate dialog; OK has an empty handler, so it only
	 * dismisses.
	 */
	private AlertDialog getAlertMessageDialog(String title, String message)
	{
	    
		Builder builder=new Builder(GLU_list.this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View msgView = inflater.inflate(R.layout.center_text_dialog,null);
        TextView textview=(TextView)msgView.findViewById(R.id.tvMessage);
        textview.setText(message);
        builder.setView(msgView);

	    builder.setPositiveButton(R.string.submit,new DialogInterface.OnClickListener() 
	    {
	          public void onClick(DialogInterface dialog, int which) 
	          {
	        	 
	          }
	    });
	    return builder.create(); 
	}
	
	/**
	 * Each unregisterReceiver matches a registerReceiver in onCreate.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(onDownLoadBGRecordService);
		unregisterReceiver(onUpdateBloodGlucoseRecordService);

    }
	
	/**
	 * Returns to the editor with no NewOrEdit or message extras.
	 */
	public void Back()
	{
		Intent i=new Intent();
	    i.setClass(GLU_list.this, NewOrEditBloodglucose.class);
		startActivity(i);
		finish();
	}
	
	/**
	 * The upload receiver uses this for success and failure texts, under the same "upload_msg" key
	 * that onCreate reads.
	 */
	public void Back(String msg)
	{
		Intent i=new Intent();
		i.setClass(GLU_list.this, NewOrEditBloodglucose.class);
		i.putExtra("upload_msg",msg);
		startActivity(i);
		finish();
	}
	
}
