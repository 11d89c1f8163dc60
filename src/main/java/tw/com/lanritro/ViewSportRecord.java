/*
 * Lists the signed-in user's sport records in a grid, grouped under date header rows, and lets the
 * user open one record for editing. It also offers to upload records that are still pending.
 * onCreate sets up the title bar, registers the upload receiver, builds the upload confirmation
 * dialog and wires grid clicks, then calls LoadGrid and checkNotUploadData; onRestart repeats
 * those two calls. Confirming the dialog starts SportRecordUploadService with the pending records
 * and shows a progress dialog. The receiver closes that dialog on the result broadcast and returns
 * to SportMainPage, passing an error message when the upload failed.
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
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.entity.SportRecord;
import com.zendarel.service.SportRecordUploadService;
import com.zendarel.utility.ActivityNoMenu;
import com.zendarel.utility.MySportBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import tw.com.draveria.R;

public class ViewSportRecord extends ActivityNoMenu {
	private GridView grid;
	/**
	 * Action name shared with the IntentFilter built in onCreate; broadcasts carrying this action
	 * and the default category reach onUploadSportRecordService.
	 */
	public static final String UploadSportRecordService="draveria_UPLOAD_SPORT_RECORD_SERVICE";
	private IntentFilter ifUploadSportRecordService;
	private AlertDialog alertDialog;
	private ProgressDialog progressDialog;
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // requestWindowFeature must come before setContentView; its return value decides below
        // whether the custom title layout can be applied.
        boolean customTitleSupported = requestWindowFeature( Window.FEATURE_CUSTOM_TITLE);
    	 
    	 setContentView(R.layout.sport_allview);
    	 
    	 if ( customTitleSupported ) {
    	        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
    	 }
    	 TextView myTitleText = (TextView)this.findViewById(R.id.textView1);
    	 if ( myTitleText != null ) {
    	        myTitleText.setText(R.string.str30DaysSportRecord); 
    	 }
    	 Button myTitleBtn = (Button)this.findViewById(R.id.btnTitle);
    	 if (myTitleBtn != null)
    	 {
    		 myTitleBtn.setText(R.string.strSave);
    		 // The button gets its Save text but stays hidden, so the title bar shows only the
    		 // heading.
    		 myTitleBtn.setVisibility(View.INVISIBLE);
    	 }
    	 ImageView myTitleImgView = (ImageView)this.findViewById(R.id.imgView_title);
    	 if (myTitleImgView != null)
    	 {
    		 myTitleImgView.setVisibility(View.INVISIBLE);
    	 }
    	 
    	 ifUploadSportRecordService=new IntentFilter(UploadSportRecordService);
    	 ifUploadSportRecordService.addCategory(Intent.CATEGORY_DEFAULT);
    	 // From API 33 on, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this
    	 // receiver; older versions only support the two-argument call.
    	 if (Build.VERSION.SDK_INT >= 33) {
    	 	registerReceiver(onUploadSportRecordService, ifUploadSportRecordService, Context.RECEIVER_NOT_EXPORTED);
    	 } else {
    	 	registerReceiver(onUploadSportRecordService, ifUploadSportRecordService);
    	 }
    	 
    	 // Built once here and reused by every later checkNotUploadData call, so it has to exist
    	 // before the call at the end of onCreate; its message is empty.
    	 alertDialog=getAlertDialog(getResources().getString(R.string.upload_confirm),"");
    	 
    	 grid=(GridView)findViewById(R.id.gvSportRecord);
    	
    	 try{
    		 
             grid.setOnItemClickListener(new OnItemClickListener(){
             	@Override
     			public void onItemClick(AdapterView<?> parent, View v,
     					int position, long id) {
             		try
 	        		{
 	        			SportRecord spt=(SportRecord)parent.getItemAtPosition(position);
 	        			Intent intent=new Intent();
 	        			Bundle bData=new Bundle();
     					// NewOrEdit is false and the clicked record goes in as sptData; finish()
     					// removes this list, so the next screen decides where the user goes
     					// afterwards.
     					bData.putBoolean("NewOrEdit",false);
     					intent.putExtra("sptData",spt);
 	        			intent.putExtras(bData);
     					intent.setClass(ViewSportRecord.this,NewOrEditSportRecord.class);
         				startActivity(intent);
         				finish();
         				
 	        		}catch(Exception ex)
 	        		{
 	        			Builder b=new AlertDialog.Builder(ViewSportRecord.this);
 	    		        b.setMessage(ex.toString());
 	    		        b.show();
 	        		}
     			}
     		});
    		 
         }catch(Exception ex)
 		{
 			Builder b=new AlertDialog.Builder(this);
 	        b.setMessage(ex.toString());
 	        b.show();
 		}
    	 // The grid is filled first, then the dialog may pop up over it if uploads are pending.
    	 LoadGrid();
    	 //add for notice user that there is  data not upload
    	 checkNotUploadData();
    }
    @Override
	public void onRestart(){
		super.onRestart();
	    LoadGrid();
	    checkNotUploadData();
	}
    @Override
	public void onDestroy(){
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(onUploadSportRecordService);
	}
    public void checkNotUploadData(){
    	int count=dbHelper.getNotUploadSportRecordCountByUserName(userinfo.getUserName());
    	// Any non-zero count shows the confirmation; with zero pending records nothing is shown.
    	if(count!=0){
    		alertDialog.show();
    	}
    }
    public void LoadGrid(){
    	 try
		 {
    		 
			// The user name is first turned into a user id, and the records are fetched by that
			// id.
			SportRecord[] srs=dbHelper.getSportRecordByUserName(dbHelper.getUserIdByUserName(userinfo.getUserName()));
			
			int count=srs.length;
			//show date line and type data
			List listData=new ArrayList();
			List<Integer> listType=new ArrayList<Integer>();
			for(int i=0;i<count;i++){
				SportRecord sr=srs[i];
				// Only the text before the first space is used as the date key, so records from
				// the same day share one header.
				String[] date=sr.getRecordTime().split(" ");
				// contains searches the whole list, so a date gets one header at most. Example:
				// records r0 and r1 on day A and r2 on day B give listData [A, r0, r1, B, r2] and
				// listType [-1, 0, 1, -1, 2].
				if(!listData.contains(date[0])){
					//不包含時間要加入
					listData.add(date[0]);
					//type 是標題
					listType.add(-1);
				}
				listData.add(sr);
				//不是標題就是sport record
				listType.add(i);
			}
			MySportBaseAdapter mba=new MySportBaseAdapter(this,listData,listType);
			grid.setAdapter(mba);
		 }catch(Exception ex)
		{
			Builder b=new AlertDialog.Builder(this);
	        b.setMessage(ex.toString());
	        b.show();
		}
    }
    private AlertDialog getAlertDialog(String title,final String message){
    	AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Uploading only starts when a connection is reported; otherwise the user is sent
				// back with the network message.
				if(commonfun.haveInternet(ViewSportRecord.this, false)){
					//取得沒有上傳過的資料，這裡是數據資料，所以只存在sport record資料表
					SportRecord[] uploadSpt=dbHelper.getNotUploadSportRecordByUserName(userinfo.getUserName(),null,"N");
					//上傳資料到database
					uploadSportRecordService(uploadSpt);
				}else{
					//網路無法連線
					Back(getResources().getString(R.string.network_not_stable_try_again_later));
				}
			}
		});					
		builder.setNegativeButton(R.string.strCancel, new DialogInterface.OnClickListener() {
						
			public void onClick(DialogInterface dialog, int which) {
							
			}
		});
		// The negative button's empty handler only lets the dialog close.
		return builder.create();
    }
    public void uploadSportRecordService(SportRecord[] spt){
    	Intent intent=new Intent();
    	intent.setClass(this, SportRecordUploadService.class);
    	// Class.toString yields "class " followed by the full class name, and that string is what
    	// the service receives.
    	intent.putExtra("FromActivity", ViewSportRecord.class.toString());
    	intent.putExtra("SptDatas", spt); // not ArrayList
    	startService(intent);
    	//progress
    	progressDialog=ProgressDialog.show(this, "", getResources().getString(R.string.processing), true, false);
    }
	BroadcastReceiver onUploadSportRecordService=new BroadcastReceiver(){
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			boolean result;
			//close progress dialog
			if (progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			Bundle bData=intent.getExtras();
			//返回回傳結果
			result=bData.getBoolean("result");
			if (result){
				Back();
			}else{
				Back(getResources().getString(R.string.upload_exercise_data_failed));
			}
			
		}
			
	  };

  @Override
  public void onBackPressed() {
	  // Back always leads to SportMainPage rather than to whatever screen came before.
	  Back();
  }
  public void Back(){
		Intent i =new Intent();
		i.setClass(this, SportMainPage.class);
		startActivity(i);
		finish();
  }
  /**
   * Same as Back(), but hands SportMainPage an upload_msg extra to show.
   */
  public void Back(String msg){
		Intent i =new Intent();
		i.setClass(this, SportMainPage.class);
		i.putExtra("upload_msg", msg);
		startActivity(i);
		finish();
}
}
