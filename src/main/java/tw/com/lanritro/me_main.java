/*
 * Shows the member's "Me" page in a WebView, using HTML cached in the local database or, when none
 * is cached, a bundled asset page chosen by locale. onCreate sends users with no stored login name
 * to WelcomePage. When online it starts the push-registration and member-plan services, then
 * registers ResponseReceiver for two broadcast actions and finally calls CallService to start
 * GetMeMainService. When that service broadcasts back, the receiver acts on its status code and
 * renders the cache again. A member-plan broadcast writes weight, body measures and meal times
 * through updateLocalData. The orientation saved in orient picks title layouts, asset folders and
 * the ORIENTATION extra throughout.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.MealLimit;
import com.zendarel.entity.MemberPlan;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.entity.UserInfo;
import com.zendarel.service.AndroidPNUploadService;
import com.zendarel.service.C2DMUploadService;
import com.zendarel.service.GetMeMainService;
import com.zendarel.service.GetMemberPlanService;
import com.zendarel.utility.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

import tw.com.draveria.R;

/**
 * The receiver registered in onCreate is released in onDestroy, so those two calls must stay
 * paired.
 */
public class me_main extends MainActivity {
	
	/**
	 * Shared by the goToTab methods, which put bData into it before each launch; each of those
	 * methods finishes this activity right after starting the next one.
	 */
	private Intent intent = new Intent();
	private Bundle bData = new Bundle();
	private WebView wvComment;
	protected UserInfo userinfo;
	protected CommonFunction commonfun = new CommonFunction();
	public DatabaseHelper dbHelper = new DatabaseHelper(this);
	protected SoHappyParameter par = new SoHappyParameter();
	private WebSettings websetting;
	private AlertDialog alertDialog;
	/**
	 * Set once in onCreate from the configuration; 2 equals Configuration.ORIENTATION_LANDSCAPE,
	 * so every orient != 2 test takes the portrait path. The receiver and CallService read it
	 * later, so it must be set before either runs.
	 */
	int orient;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws; its result
		// decides whether a custom title layout may be installed below.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.me_main_webview);
		View tabview = findViewById(R.id.fragment_tab);
		//修改風格: 顯示我
        CommonFunction.setFragmentTab(tabview, 0);
		tabview.setVisibility(View.VISIBLE);
		Configuration config = getResources().getConfiguration();
        orient = config.orientation;
		if (customTitleSupported) {
        	if (orient!=2)
        		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        	else
        		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebarhavemenu);    	    
        }
		//取資料
        userinfo = dbHelper.getLoginUserInfo();
        //判斷是否為登入狀態,如不是,則回歡迎畫面
        if ((userinfo.getUserName()==null)||(userinfo.getUserName().length()==0)){        	
			// A null or empty user name means no login is stored, so WelcomePage opens and this
			// activity finishes; finish only schedules teardown, so the rest of onCreate still
			// runs.
			Intent it = new Intent();
			it.setClass(me_main.this, WelcomePage.class);
			startActivity(it);
			finish();
        } else {
        	//有網路時上傳推播資訊,並取得 member plan data
        	if (commonfun.haveInternet(this, false)) {
	        	Configuration conf = getResources().getConfiguration();
	            int orient = conf.orientation;
	            // Push registration is only uploaded in portrait: zh-CN locales use
	            // AndroidPNUploadService and all other locales use C2DMUploadService.
	            if (orient != 2) {
	            	if( (Locale.getDefault().getLanguage().equals("zh")) && (Locale.getDefault().getCountry().equals("CN")) ) {
			    		Log.i("Android PN", "me_main ");
			    		Intent itC2DMUpload = new Intent();
				    	itC2DMUpload.setClass(this, AndroidPNUploadService.class);
				    	startService(itC2DMUpload);
	                } else {
		            	Intent itC2DMUpload = new Intent();
				    	itC2DMUpload.setClass(this, C2DMUploadService.class);
				    	startService(itC2DMUpload);
		            }
	            }
	            
	            // Started in either orientation whenever a network is present; its reply comes
	            // back to ResponseReceiver under the member-plan action.
	            Intent it = new Intent();
				it.setClass(this, GetMemberPlanService.class);
				startService(it);
			}
        }

        //設定此頁標題為"我"
        TextView myTitleText = (TextView) findViewById(R.id.textView1);
        if (myTitleText != null) {
        	myTitleText.setText(R.string.strMe); 
        }
        
	    Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
	    if (myTitleBtn != null) {
	         myTitleBtn.setVisibility(View.INVISIBLE);
	    }
	    
	    ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title);
	    if (myTitleImgView != null) {
	    	myTitleImgView.setVisibility(View.INVISIBLE);
	    }
	    
	    // Only msg is tested for null. If item is absent, string concatenation inserts the text
	    // null between the line break and the full-width comma.
	    if (getIntent().getStringExtra("msg") != null) {
	    	String item = getIntent().getStringExtra("item");	    	
	    	alertDialog = this.getAlertNoNetworkDialog("",getResources().getString(R.string.network_not_stable_can_not_get_data)+"\r\n"+item+"，"+getResources().getString(R.string.please_try_again)+"！");
	        alertDialog.show();
	    }
	    
	    if (getIntent().getStringExtra("memberplan") != null) {
	    	// The leading carriage return is kept in the message text passed to the dialog.
	    	alertDialog = this.getAlertNoNetworkDialog("","\r"+getResources().getString(R.string.save_plan_success));
	        alertDialog.show();
	    }
	    
	    TextView txtDate = (TextView) findViewById(R.id.tvUpdateTime);
		commonfun.GetNowTimeTitle(txtDate, this);
	    
	    //顯示webview : start
		wvComment = (WebView)findViewById(R.id.wvMain);
		wvComment.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// Color 0 is fully transparent, so the layout behind the WebView shows through.
		wvComment.setBackgroundColor(0);
		// Link taps go to MeMainWebViewClient instead of loading inside the view.
		wvComment.setWebViewClient(new MeMainWebViewClient());
	    
		websetting = wvComment.getSettings();
        //如果是平板電腦,要預設以200%的比例顯示
        if (orient!=2) {
	        // Only in portrait, and only when the screen size class is LARGE or XLARGE, does the
	        // page open at 200 percent zoom.
	        if ( ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) || ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) ){
		        if (websetting != null)
		        	wvComment.setInitialScale(200);
	        }
        }
        //禁止拖曳捲動webview
        wvComment.setOnTouchListener(new View.OnTouchListener() {		
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	// Consuming ACTION_MOVE stops the WebView from scrolling; down and up events still
            	// pass through, so links stay tappable.
            	if (event.getAction() == MotionEvent.ACTION_MOVE) {
            		return true;
            	} else {
            		return false;
            	}
            }
        });
	    //顯示webview : end
		
        IntentFilter filter = new IntentFilter(ResponseReceiver.GetMeMainService);
        IntentFilter ifGetMemberPlanService = new IntentFilter(ResponseReceiver.GetMemberPlanService);
        // Adding CATEGORY_DEFAULT lets broadcasts that carry that category match. One receiver
        // instance serves both filters and branches on the action in onReceive.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
    	ifGetMemberPlanService.addCategory(Intent.CATEGORY_DEFAULT);
    	receiver = new ResponseReceiver();
        // From API 33 a dynamically registered receiver can be marked not exported, so it only
        // gets broadcasts from inside this app.
        if (Build.VERSION.SDK_INT >= 33) {
        	registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        	registerReceiver(receiver, ifGetMemberPlanService, Context.RECEIVER_NOT_EXPORTED);
        } else {
        	registerReceiver(receiver, filter);
        	registerReceiver(receiver, ifGetMemberPlanService);
        }
    	
        // Cached HTML is stored per user under the ol_MeHtml key; null, empty or the literal
        // anyType{} all count as no cache and fall through to the bundled pages.
        String strHtml = dbHelper.GetHtmlData(userinfo.getUserName(), "ol_MeHtml");
    	if (strHtml != null && strHtml.length() > 0 && !strHtml.equals("anyType{}")) {
    		// Empty links become a relative link under the base URL, so tapping one reaches
    		// MeMainWebViewClient, which sends any URL without awards to NewsActivity.
    		strHtml = strHtml.replaceAll("href=\"\"", "href='elsewhere'");
    		if (orient != 2) {
    			strHtml = strHtml.replaceAll("images/", "file:///android_asset/images/");
    			wvComment.loadDataWithBaseURL("file:///android_asset/", strHtml, "text/html", "UTF-8", null);
    		} else {
    			strHtml = strHtml.replaceAll("images/", "file:///android_asset/me_main_big/images/");
    			wvComment.loadDataWithBaseURL("file:///android_asset/me_main_big/", strHtml, "text/html", "UTF-8", null);
    		}
    	} else
    	{
    		// In portrait only zh-TW, zh-CN and any en locale have their own page, and every other
    		// locale falls back to the zh-tw page; landscape always uses the single me_main_big
    		// home page.
    		if (orient != 2) {
	            //繁體屏
	    		if ( (Locale.getDefault().getLanguage().equals("zh")) && (Locale.getDefault().getCountry().equals("TW")) ) { 
	    			wvComment.loadUrl("file:///android_asset/home_zh-tw.htm"); 
	            //簡體屏         
	            } else if ( (Locale.getDefault().getLanguage().equals("zh")) && (Locale.getDefault().getCountry().equals("CN")) ) {  
	            	wvComment.loadUrl("file:///android_asset/home_zh-cn.htm");           
	            //美國屏
	            } else if ( (Locale.getDefault().getLanguage().equals("en")) ) {  
	            	wvComment.loadUrl("file:///android_asset/home_en-us.htm");          
	            //預設為繁體字
	            } else {  
	            	wvComment.loadUrl("file:///android_asset/home_zh-tw.htm");          
	            }
    		} else {
    			wvComment.loadUrl("file:///android_asset/me_main_big/home.htm");
    		}
    	}
        
        //宣告呼叫Service
        CallService();
	}
	
	/**
	 * Returns true for every URL, so no link ever loads inside the WebView. URLs containing awards
	 * open me_trophy and every other URL opens NewsActivity, with this activity left underneath.
	 */
	private class MeMainWebViewClient extends WebViewClient {
	   
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
		 
			Log.i("me_main", "URL=" + url);
			if ((url.contains("awards"))) {
				Intent intent = new Intent();
		    	intent.setClass(me_main.this, me_trophy.class);
		    	startActivity(intent);
			} else {
				Intent intent = new Intent();
		    	intent.setClass(me_main.this, NewsActivity.class);
		    	startActivity(intent);
			}
			return true;
		}
	}
    
	private ResponseReceiver receiver;
    public class ResponseReceiver extends BroadcastReceiver {
    	/**
    	 * Action strings the services broadcast; the GetMeMainService and GetMemberPlanService
    	 * actions are the two put into filters in onCreate.
    	 */
    	public static final String GetMeMainService = "draveria_GET_MEMAIN_INFO";
    	public static final String GetMemberPlanService = "draveria_GET_MEMBER_PLAN_SERVICE";
    	public static final String GetUrgeCurrentGroupService = "draveria_GET_URGECURRENTGROUP_SERVICE";
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		// 取回 Service 傳來的資料
    		if (intent.getAction().equals(GetMeMainService)) {				
        		int tmpCounter=0;
        		// The result extra is re-read on each pass. A non-null result ends the loop after
        		// one pass; a null one repeats until the counter reaches 1000 and nothing is acted
        		// on.
        		do{
        			tmpCounter++;
        			if (intent.getStringExtra("result")!=null) {
        				if (intent.getStringExtra("result").equals("4")) {
        					//狀態4要設定會員計畫
        					commonfun.goAndSetMemberPlan(me_main.this, true);
        					
        				}
        				else if (intent.getStringExtra("result").equals("2")) {
        					// The login record is read before logoutUser so the user name can
        					// still be handed to the login screen.
        					UserInfo userinfo = dbHelper.getLoginUserInfo();
                			//登出db
                    		dbHelper.logoutUser();
                    		
                			//導向login重新登入
                    		Intent it = new Intent();
                    		it.putExtra("name", userinfo.getUserName());
                    		it.setClass(me_main.this, login.class);		
                    		
                            AlertDialog.Builder builder = new AlertDialog.Builder(me_main.this);	       
                            View msgView = LayoutInflater.from(me_main.this).inflate(R.layout.center_text_dialog, null);
                            TextView tv = (TextView)msgView.findViewById(R.id.tvMessage);
                            tv.setText(getString(R.string.cert_error));
                            builder.setView(msgView);
	                        //設定按下確認時的動作:start
	                        builder.setPositiveButton(R.string.submit,new DialogInterface.OnClickListener() {
	        					//確認
	        					public void onClick(DialogInterface dialog, int which) {
	        	        			startActivity(it);
	        	        			finish();	
	        					}
	        				});
	                        //設定按下確認時的動作:end
	        	            AlertDialog dialog = builder.create();
	        	            // Cancelling and outside taps are both disabled, so the only way out
	        	            // is the confirm button, which opens login and finishes this activity.
	        	            dialog.setCanceledOnTouchOutside(false);	
	        	            dialog.setCancelable(false);
	        	            dialog.show();
        				}
        			}	
        		}while (intent.getStringExtra("result")==null && tmpCounter<1000);
        		
        		// Runs after every GetMeMainService broadcast whatever the result, and uses the
        		// userinfo field from onCreate rather than the local read in the result-2 branch.
        		String strHtml = dbHelper.GetHtmlData(userinfo.getUserName(), "ol_MeHtml");
    	        if (strHtml != null && strHtml.length() > 0 && !strHtml.equals("anyType{}")) {
    	        	strHtml = strHtml.replaceAll("href=\"\"", "href='elsewhere'");
            		if (orient != 2) {
            			strHtml = strHtml.replaceAll("images/", "file:///android_asset/images/");
            			wvComment.loadDataWithBaseURL("file:///android_asset/", strHtml, "text/html", "UTF-8", "");
            		} else {
            			strHtml = strHtml.replaceAll("images/", "file:///android_asset/me_main_big/images/");
            			wvComment.loadDataWithBaseURL("file:///android_asset/me_main_big/", strHtml, "text/html", "UTF-8", "");
            		}
    			}
    		} else if(intent.getAction().equals(GetMemberPlanService)) {
    			// The member-plan broadcast must carry a result extra. Only "0" applies the
    			// MemberPlan parcel under data, and any other value is ignored.
    			String result = intent.getStringExtra("result");
    			if (result.equals("0")) {
    				MemberPlan mp = intent.getParcelableExtra("data");
    				updateLocalData(mp);
    			}
    				
    		}
    	}
    }
    
    //宣告Service
    public void CallService() {
    	// Starts GetMeMainService and tells it PORTRAIT or LANDSCAPE from orient; its answer comes
    	// back to ResponseReceiver. onCreate calls this only after the receiver is registered.
    	Intent intent = new Intent();
    	//宣告GetMeMainService
    	intent.setClass(this, GetMeMainService.class);
    	//判斷Orientation為何
        if (orient!=2) {
        	intent.putExtra("ORIENTATION", "PORTRAIT");
        } else {
        	intent.putExtra("ORIENTATION", "LANDSCAPE");
        }
    	startService(intent);
    }
    
    public void onClick(View v) {
    	// Opens the trophy page and finishes this one, unlike the WebView award links, which leave
    	// this activity open.
    	Intent intent = new Intent();
    	intent.setClass(me_main.this, me_trophy.class);
    	startActivity(intent);
    	finish(); 
    }
    
    protected void onDestroy() {
		super.onDestroy();
		// Matches the single receiver instance registered twice in onCreate; one unregister call
		// removes both filters.
		unregisterReceiver(this.receiver);
    }
    
    /**
     * Opens a blocking HTTP connection on the calling thread, so it must not run on the main
     * thread, where Android throws a network exception. The whole body is read into memory, then
     * passed to commonfun.decodeFile; an IOException is printed and gives null.
     */
    public Bitmap getBitmapFromURL(String src) {
    	 
        try {
                URL url = new URL(src);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                byte[] bytes = IOUtils.toByteArray(input);
                
                Bitmap myBitmap = commonfun.decodeFile(bytes, 75);
        		return myBitmap;
        } catch (IOException e) {
                e.printStackTrace();
                return null;
        }
    }
    
    /**
     * Builds but does not show the dialog, so callers must call show. The title argument is never
     * used; only message goes into the centered text view.
     */
    private AlertDialog getAlertNoNetworkDialog(String title, String message) {	 
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);	       
	        View msgView = LayoutInflater.from(this).inflate(R.layout.center_text_dialog, null);
	        
            TextView tv = (TextView)msgView.findViewById(R.id.tvMessage);
            tv.setText(message);
	        
	        builder.setView(msgView);
	        //確認按鈕只關閉對話框
	        builder.setPositiveButton(R.string.submit,new DialogInterface.OnClickListener() {
				//確認
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
	        // The confirm listener is empty, and AlertDialog dismisses itself after a button
	        // click, so confirm only closes the dialog.
	        return builder.create(); 
    }
	
	/**
	 * 將memberplan中的ftWeight（體重）,ftBodyFat（體脂）,ftWaistline,ftButtocks
	 * 以type=B insert到basicWeight table中,
	 * 以curWeight更新user的體重,
	 * 更新所有餐別的餐別開始結束時間
	 * @param mp
	 */
	public void updateLocalData(MemberPlan mp) {		
		// Three separate try blocks apply the plan, so a failure in one step does not stop the
		// others; each exception is dropped without a log.
		UserInfo userinfo = dbHelper.getLoginUserInfo();
    	
    	try {
    		dbHelper.addBasicWeightRecord(userinfo.getUserName(), String.valueOf(mp.getFtWeight()),
    				String.valueOf(mp.getFtBodyFat()),String.valueOf(mp.getFtWaistline()),
    				String.valueOf(mp.getFtButtocks()),"B");	
    	} catch (Exception e){
    	}
    	
      	try {
      		dbHelper.updateUserWeight(userinfo.getUserName(), String.valueOf(mp.getCurWeight()));
    	} catch (Exception e){
        } 	

      	try {
      		String strMealType = "0";
      		String strBeginTime = "00:00";
      		String strEndTime = "00:00";
      		// Five slots: indexes 0 and 1 get type "0" with 00:00 to 00:00, and indexes 2 to 4 get
      		// breakfast, lunch and dinner as types "1" to "3".
      		MealLimit[] mll = new MealLimit[5];
      		mll[0] = new MealLimit(strMealType,strBeginTime,strEndTime);

      		strMealType = "0";
      		strBeginTime = "00:00";
      		strEndTime = "00:00";
      		mll[1] = new MealLimit(strMealType,strBeginTime,strEndTime);
      		
      		strMealType = "1";
      		// Characters 11 to 15 of the plan's time string give HH:mm; for a value shaped like
      		// yyyy-MM-ddTHH:mm:ss that is the hour and minute. A shorter string throws, so no meal
      		// limit is written at all.
      		strBeginTime = mp.getBreakfastST().substring(11, 16);
      		strEndTime = mp.getBreakfastET().substring(11, 16);
      		mll[2] = new MealLimit(strMealType,strBeginTime,strEndTime);

      		strMealType = "2";
      		strBeginTime = mp.getLunchST().substring(11, 16);
      		strEndTime = mp.getLunchET().substring(11, 16);
      		mll[3] = new MealLimit(strMealType,strBeginTime,strEndTime);
      		
      		strMealType = "3";
      		strBeginTime = mp.getDinnerST().substring(11, 16);
      		strEndTime = mp.getDinnerET().substring(11, 16);
      		mll[4] = new MealLimit(strMealType,strBeginTime,strEndTime);
      		
      		// Written only after all five entries are built, so meal times change all together or
      		// not at all.
      		dbHelper.updateMealLimit(mll);
    	} catch (Exception e){
    	} 
	}
	
	@Override
	public void onBackPressed() {
	    //onBackPressed()回menu頁
		Intent intent = new Intent();
		// Back goes to MyMainPage instead of the previous screen, and this activity finishes.
		intent.setClass(this, MyMainPage.class);
		startActivity(intent);
		finish();	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Opening the options menu does not show a menu; it switches to MyMainPage and finishes
		// this activity.
		super.onCreateOptionsMenu(menu);
	    //onCreateOptionsMenu()回menu頁
		Intent intent = new Intent();
		intent.setClass(this, MyMainPage.class);
    	startActivity(intent);
    	finish();	
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();		
		// Navigation for the chosen item is left to commonfun.GetMenuIntent, and true is returned
		// for every item.
		commonfun.GetMenuIntent(this, item);
		return true;
	}
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Does nothing when tapped.
	 */
	public void goToTabMe(View view) {
    }
	
	public void goToTabMeasure(View view) {
		// NewOrEdit is set to true in the shared bundle before launching, and the same flag is
		// used by the sport and meal tabs.
		bData.putBoolean("NewOrEdit", true);
		this.intent.putExtras(bData);
	    this.intent.setClass(this, wgt_add.class);
	    this.startActivity(this.intent);
	    finish();
    }
	
	public void goToTabSport(View view) {
		bData.putBoolean("NewOrEdit", true);
		this.intent.putExtras(bData);
	    this.intent.setClass(this, NewOrEditSportRecord.class);
	    this.startActivity(this.intent);
	    finish();
    }
    
    public void goToTabMeal(View view) {
    	bData.putBoolean("NewOrEdit", true);
		this.intent.putExtras(bData);
	    this.intent.setClass(this, NewOrEditMealRecord.class);
	    this.startActivity(this.intent);
	    finish();
	    
    }
	
    public void goToTabMenu(View view) {
    	// No bundle is added here, but the shared intent keeps any extras put in by an earlier
    	// goToTab call.
    	this.intent.setClass(this, MyMainPage.class);
	    this.startActivity(this.intent);
	    finish();
    }
    
    public void goToOnline(View view) {
    	this.intent.setClass(this, SPNewMainPage.class);
	    this.startActivity(this.intent);
	    finish();
    }
}
