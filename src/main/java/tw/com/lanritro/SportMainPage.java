/*
 * Shows the user's exercise summary. On create and on each restart it first fills the screen from
 * HTML cached in the local database. When online, it then starts GetSportInfoService, whose reply
 * comes back as a broadcast to the inner ResponseReceiver. Fresh HTML goes through
 * setSportMainPageInfo, which saves it back to the cache and splits the text of its span elements
 * into tokens shown in several TextViews. Two tappable rows lead to the new-record and
 * view-records screens, and a count of records not yet uploaded tints the view-records label. The
 * receiver is registered in onCreate and unregistered in onDestroy through the shared receiver
 * field.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.service.GetSportInfoService;
import com.zendarel.utility.MainActivity;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import tw.com.draveria.R;

public class SportMainPage extends MainActivity {
	private AlertDialog alertDialog;
	private View rlNew;
	private View rlView;
	private TextView tvViewSport;
	private TextView tvNotUploadCount;
	private ResponseReceiver receiver;
	@Override
	public void onCreate(Bundle savedInstanceState) {             
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must run before setContentView, or Android throws, and the custom
		// title layout is only applied when the feature was granted.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.sportmainpage);  
		
		if ( customTitleSupported ) {
		    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		}
		// The title views belong to the titlebar layout, so the null checks cover the case where
		// the custom title was not applied.
		TextView myTitleText = (TextView) findViewById(R.id.textView1);
		if ( myTitleText != null ) {
		    myTitleText.setText(R.string.strSport);
		}
		Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
		if ( myTitleBtn != null ) {
			myTitleBtn.setText(R.string.strSave);
			myTitleBtn.setVisibility(View.INVISIBLE);
		}
		ImageView myTitleImgView= (ImageView) findViewById(R.id.imgView_title);
		if ( myTitleImgView != null ) {
			myTitleImgView.setVisibility(View.INVISIBLE);
		}
		TextView txtDate = (TextView) findViewById(R.id.tvUpdateTime);
	    commonfun.GetNowTimeTitle(txtDate,this);
	    // The filter's action must equal ResponseReceiver.GetSportInfoService for onReceive to be
	    // called at all.
	    IntentFilter ifGetSportInfoService = new IntentFilter(ResponseReceiver.GetSportInfoService);
		ifGetSportInfoService.addCategory(Intent.CATEGORY_DEFAULT); 
		
		receiver = new ResponseReceiver();
		// From Android 13 a receiver registered at runtime must say whether it is exported, and
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, ifGetSportInfoService, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, ifGetSportInfoService);
		}
		
		getSportInfoService();
		
		rlNew = (View) findViewById(R.id.rlNewSportRec); 
		rlNew.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				Intent intent=new Intent();
				Bundle bData = new Bundle();
				bData.putBoolean("NewOrEdit",true);
				intent.putExtras(bData);		
				intent.setClass(SportMainPage.this, NewOrEditSportRecord.class);
		        startActivity(intent);
		        // finish() drops this page from the back stack, and reopening it runs onCreate
		        // again, including a fresh receiver registration.
		        finish();
			 }
		});
		
		rlView = (View) findViewById(R.id.rlViewSportRec);
		rlView.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 Intent intent=new Intent();
				 intent.setClass(SportMainPage.this, ViewSportRecord.class);
		         startActivity(intent);	 
		         finish();
			 }
		});
		
		// When the starting intent carries upload_msg, its text is shown once in a dialog with an
		// empty title.
		if ( getIntent().getStringExtra("upload_msg") != null ) {
			alertDialog = getAlertMessageDialog("",getIntent().getStringExtra("upload_msg"));
			alertDialog.show();
		}
		
		tvViewSport = (TextView) findViewById(R.id.tvViewSport);
		// tvViewSport must be assigned before setNotUploadCount, which recolours it.
		setNotUploadCount();
	} 
	
	/**
	 * onCreate does not run when the activity comes back from being stopped, so the summary and
	 * the pending-upload count are refreshed here.
	 */
	@Override
    public void onRestart() {
       super.onRestart();
       getSportInfoService();
       setNotUploadCount();
    }
	
	/**
	 * Counts the current user's records not yet uploaded and colours the label blue when any are
	 * pending or black at zero. A count of 3, for example, gives the text "3" followed by the
	 * how_many_not_uploaded string.
	 */
	public void setNotUploadCount() {
		int count = dbHelper.getNotUploadSportRecordCountByUserName(userinfo.getUserName());
		if (count > 0 )
			tvViewSport.setTextColor(Color.BLUE);
		else 
			tvViewSport.setTextColor(Color.BLACK);
		tvNotUploadCount = (TextView) findViewById(R.id.tvNotUploadCount);
		tvNotUploadCount.setText(String.valueOf(count) + getResources().getString(R.string.how_many_not_uploaded));
	}
   @Override
   public void onStart() {
       super.onStart();

   }

   @Override
   public void onDestroy() {
       super.onDestroy();
       // Pairs with the registration in onCreate, and without it the receiver would outlive the
       // destroyed activity.
       unregisterReceiver(receiver);
   }
   
   /**
    * Runs a two-stage load. Cached HTML under ol_SportHtml is rendered at once if it is non-empty
    * and not the literal anyType{}. The service is then started only when haveInternet reports a
    * connection, and its result arrives later through ResponseReceiver.
    */
   public void getSportInfoService() {
	   String strResult = dbHelper.GetHtmlData(userinfo.getUserName(), "ol_SportHtml");
	   if ( strResult != null && strResult.length() > 0 && !strResult.equals("anyType{}") ) {
		   setSportMainPageInfo(strResult);
	   }
	   if (commonfun.haveInternet(this,true)) {
	      	Intent intent=new Intent();
	      	intent.setClass(this, GetSportInfoService.class);
	      	startService(intent);
	   }
   }
   
   /**
    * Jsoup joins all span texts with spaces, which are then split on single spaces, so each field
    * must be one token at a fixed position: 0 day, 1 week, 3 exercise days, 4 exercise times, 5
    * weeks meeting the goal, and 6 and 7 the weekly target. A missing token, marker character or
    * null input throws, and the catch shows the exception text, leaving views already set
    * unchanged.
    */
   public void setSportMainPageInfo(String infohtml) { 
	 try {
	   if ( !infohtml.equals("") && !infohtml.equals("anyType{}") ) {
		// The cache is written before parsing, so HTML that later fails to parse still replaces
		// the stored copy.
		dbHelper.UpdateHtml(userinfo.getUserName(), "ol_SportHtml", infohtml);
		Document doc = Jsoup.parse(infohtml); //傳出的HTML 字串
		//所有span的text合併後，再用空白分開來使用
		String [] myInfos = doc.getElementsByTag("span").text().split(" ");
		//===== 第X天 (第X週)
		TextView tvInfoData = (TextView) findViewById(R.id.tvInfoData); 
		// The week number runs from index 2 up to the first 週, so a token such as (第3週) yields 3.
		int index1 = myInfos[1].indexOf("週"); 
		String week = myInfos[1].substring(2,index1);
		// Each value is wrapped in a font tag so Html.fromHtml draws it blue between the localized
		// label strings.
		String test1 = getResources().getString(R.string.first)
						+"<font color='#4169E1'>"+myInfos[0]+"</font>"
						+getResources().getString(R.string.day)
						+"("+getResources().getString(R.string.first)+"<font color='#4169E1'>"+week+"</font>"
						+getResources().getString(R.string.week)+")"; 
		tvInfoData.setText(Html.fromHtml(test1), TextView.BufferType.SPANNABLE);
		
		//===== 使用運動狀況, 運動狀況 X天
		TextView tvSOEDD = (TextView) findViewById(R.id.tvSumOfExerciseDayData);
		String test2 = "<font color='#4169E1'>"+myInfos[3]+"</font>"
						+getResources().getString(R.string.day);  
		tvSOEDD.setText(Html.fromHtml(test2), TextView.BufferType.SPANNABLE);
		//=====
		TextView tvSOETD = (TextView) findViewById(R.id.tvSumOfExerciseTimesData); 
		String test3 = "<font color='#4169E1'>"+myInfos[4]+"</font>"
				+getResources().getString(R.string.times);  
		tvSOETD.setText(Html.fromHtml(test3), TextView.BufferType.SPANNABLE);
		//===== 運動報告, X週達到運動目標
		TextView tvSS = (TextView) findViewById(R.id.tvSportSummary); 
		String test4 = "<font color='#4169E1'>"+myInfos[5]+"</font>"
						+ getResources().getString(R.string.week)
						+getResources().getString(R.string.reach_exercise_goal);  
		tvSS.setText(Html.fromHtml(test4), TextView.BufferType.SPANNABLE);
		//===== 運動目標, 每週X次每次X分鐘
		TextView tvST = (TextView) findViewById(R.id.tvSportTarget); 
		//每週 次
		int index2 = myInfos[6].indexOf("次");  
		// Skips three leading characters and stops before 次, so a token such as (每週3次 yields 3.
		String times = myInfos[6].substring(3,index2);
		//每次 分鐘 
		int index3 = myInfos[7].indexOf("分");  
		// Minutes run from the start of the token up to 分, so 30分鐘) yields 30.
		String minutes = myInfos[7].substring(0,index3);
		String test5 = "("+getResources().getString(R.string.every_week)
					   +"<font color='#4169E1'>"+times+"</font>"
					   +getResources().getString(R.string.times)+","+getResources().getString(R.string.every_time)
					   +"<font color='#4169E1'>"+minutes+"</font>"
						+getResources().getString(R.string.minute)+")";  
		tvST.setText(Html.fromHtml(test5), TextView.BufferType.SPANNABLE);
	   }
	 }
	 catch(Exception ex) {
		 AlertDialog.Builder b=new AlertDialog.Builder(SportMainPage.this);
	     b.setMessage(ex.toString());
	     b.show();
	 }
   }
   
   /**
    * Builds the dialog without showing it, with center_text_dialog as the body holding the
    * message. The title argument is not used, and the positive button only dismisses.
    */
   private AlertDialog getAlertMessageDialog( String title, String message ) {
		// 宣告AlertDialog.Builder物件
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
					
		View msgView = LayoutInflater.from(this).inflate(R.layout.center_text_dialog, null);
		 
		TextView tvMsg = (TextView) msgView.findViewById(R.id.tvMessage);
		tvMsg.setText(message); 
		
		builder.setView(msgView);
		builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
							
			}
		});
			
		return builder.create();
   }
   
   /**
    * Back always opens MyMainPage and finishes this page instead of returning to whatever screen
    * opened it.
    */
   public void onBackPressed() { 
	   Intent intent=new Intent();
	   intent.setClass(this, MyMainPage.class);
	   startActivity(intent);
       finish();
   }
   
   /**
    * As an inner class it can call the activity's methods. A result of 4 goes to
    * goAndSetMemberPlan, 2 goes to Logout, and any other value is treated as data whose infohtml
    * extra is rendered.
    */
   public class ResponseReceiver extends BroadcastReceiver
   {
	   /**
	    * This action string builds the IntentFilter in onCreate and is checked again in onReceive.
	    */
	   public static final String GetSportInfoService = "draveria_GET_SPORT_INFO_SERVICE";
	  
	   @Override
	   public void onReceive(Context context, Intent intent) {
		   if( intent.getAction().equals(GetSportInfoService) )
		   {
			   if ( intent.getStringExtra("result").equals("4") ) {
			    	//會員證驗證失敗，更改註冊碼
				    commonfun.goAndSetMemberPlan(SportMainPage.this,true);
			   }
			   else if ( intent.getStringExtra("result").equals("2") ) {
				   commonfun.Logout(SportMainPage.this,false);
			   }
			   else { 
		    	   setSportMainPageInfo(intent.getStringExtra("infohtml"));
			   }
		   }
	   }
	}
    
}
