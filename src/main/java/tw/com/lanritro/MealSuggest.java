/*
 * Builds a suggested-meal page from the logged-in member's plan, gender and height, then shows it
 * in a WebView. The work runs as a chain of service calls. onCreate starts the plan service. The
 * plan receiver stores the plan and starts the gender service. The gender receiver sets isMale and
 * then computes a daily calorie figure and loads the page. The plan must arrive before the gender
 * result, because the gender receiver reads it. A progress dialog opened at the start is closed
 * when the page finishes, when the activity stops, or when the database returns no food numbers.
 */
package tw.com.lanritro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.MemberPlan;
import com.zendarel.entity.UserInfo;
import com.zendarel.service.GetMemberGenderService;
import com.zendarel.service.GetMemberPlanService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

import tw.com.draveria.R;

public class MealSuggest  extends Activity {

	private ProgressDialog progressDialog;
	private WebView wvContorl;
	private WebSettings websetting;
	/**
	 * Set only by the plan receiver on result "0", and read later by the gender receiver when it
	 * computes calories.
	 */
	private MemberPlan mp;
	
	/**
	 * Captured once in onCreate; it decides which asset image folder the HTML image paths are
	 * rewritten to.
	 */
	int orient;
	public CommonFunction commonfun = new CommonFunction();
	public DatabaseHelper dbHelper= new DatabaseHelper(this);
	/**
	 * Written by the gender receiver just before CalculateHealthKal passes it on to the BMI
	 * message lookup.
	 */
	private boolean isMale=false;
	/**
	 * Action strings the two receivers filter on; the services are expected to broadcast replies
	 * with these actions.
	 */
	public static final String GetMemberPlanService = "draveria_GET_MEMBER_PLAN_SERVICE";
	public static final String GetMemberGenderService = "draveria_GET_MEMBER_GENDER_SERVICE";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, so the custom title bar is
		// applied after the content view only if the request succeeded.
		boolean customTitleSupported =
				requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.meal_suggest);
		
		if ( customTitleSupported ) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
			                     R.layout.titlebar);
		}
		
		TextView myTitleText = (TextView)findViewById(R.id.textView1);
		if ( myTitleText != null) {
			myTitleText.setText(R.string.strmealsuggest);
		}
		Button myTitleBtn = (Button)findViewById(R.id.btnTitle);
		
		 if ( myTitleBtn != null) {
		   myTitleBtn.setVisibility(View.INVISIBLE); 
		 }
		 ImageView myTitleImgView = (ImageView)findViewById(R.id.imgView_title);
		
		 if(myTitleImgView != null) {
			 myTitleImgView.setVisibility(View.INVISIBLE); 
		 }

	      IntentFilter ifGetMemberPlanService = new IntentFilter(GetMemberPlanService);
			  IntentFilter ifGetMemberGenderService = new IntentFilter(GetMemberGenderService);

			  ifGetMemberPlanService.addCategory(Intent.CATEGORY_DEFAULT);
			  ifGetMemberGenderService.addCategory(Intent.CATEGORY_DEFAULT);

			 // On API 33 and above, the receivers are registered as not exported, so broadcasts
			 // from other apps do not reach them.
			 if (Build.VERSION.SDK_INT >= 33) {
			 	registerReceiver(onGetMemberPlanService, ifGetMemberPlanService, Context.RECEIVER_NOT_EXPORTED);
			 	registerReceiver(onGetMemberGenderService, ifGetMemberGenderService, Context.RECEIVER_NOT_EXPORTED);
			 } else {
			 	registerReceiver(onGetMemberPlanService, ifGetMemberPlanService);
			 	registerReceiver(onGetMemberGenderService, ifGetMemberGenderService);
			 }

			Configuration conf = getResources().getConfiguration();
			orient=conf.orientation;
			
			// Starts the chain; everything after this is driven by the two receivers.
			getMemberPlanService();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Cancels the dialog so it does not outlive the visible activity when the page has not
		// finished loading yet.
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.cancel();
		}	
	}
	
	public void onDestroy() {
		// Matches the two registrations made in onCreate.
		unregisterReceiver(onGetMemberPlanService);
		unregisterReceiver(onGetMemberGenderService);
		super.onDestroy();
	}
	
	BroadcastReceiver onGetMemberPlanService=new BroadcastReceiver() {
		
		
		public void onReceive(Context ctxt, Intent intent) {

			 String result = intent.getStringExtra("result");
			
			// "0" means success and goes on to the gender lookup, "4" sends the user to set up a
			// plan, and "2" logs out. Any other code does nothing and leaves the dialog showing.
			if (result.equals("0")) {

			   mp = intent.getParcelableExtra("data");
               getMemberGenderService();

            }		
			else if (result.equals("4")) {

				commonfun.goAndSetMemberPlan(MealSuggest.this,true);
				
			}
			else if (result.equals("2")) {
				commonfun.Logout(MealSuggest.this,false);

			}
			
		}
		
	};	

	BroadcastReceiver onGetMemberGenderService=new BroadcastReceiver() {
		
		
		public void onReceive(Context ctxt, Intent intent) {

			 String result = intent.getExtras().getString("result");
			
			if (result.equals("0")) {
				// Boolean.parseBoolean gives true only for "true", ignoring case, so any other
				// text counts as female.
				String data= intent.getExtras().getString("isMale").toString();
				isMale = Boolean.parseBoolean(data);

            }		
			else if (result.equals("4")) {
				isMale = false;
			}
			else if (result.equals("2")) {
				isMale = false;

			}else {
				// Every non-success code falls back to false, but the calorie calculation and page
				// load below still run.
				isMale = false;
			}			
			
			String HealthKal = CalculateHealthKal(mp);
			LoadWebView(HealthKal);
		}
		
	};	
	
    public void getMemberPlanService() {

		if (commonfun.haveInternet(this, true) == true) {

		   // The dialog is shown only when the internet check passes, so later cancels check it
		   // for null.
		   progressDialog = ProgressDialog.show(MealSuggest.this, "", getResources().getString(R.string.processing), true);
		   Intent intent =new Intent();			 
		   intent.setClass(MealSuggest.this, GetMemberPlanService.class);			
		   startService(intent);
		}
	}  	
    
  public void getMemberGenderService() {

    if (commonfun.haveInternet(this, true) == true) {
       Intent intent =new Intent();			 
       intent.setClass(MealSuggest.this, GetMemberGenderService.class);			
       startService(intent);
		}		
	}  

 
    private class MyWebViewClient extends WebViewClient  {
        /**
         * Returning true after loading the URL here keeps link clicks inside this WebView.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) 
        {
            view.loadUrl(url);
            return true;
        }
        
        
        /**
         * Closes the dialog opened by getMemberPlanService once the generated page has rendered.
         */
        public void onPageFinished(WebView view, String url) {
        	if(progressDialog != null && progressDialog.isShowing()){
            	progressDialog.cancel();
    		}
        }
    }
    
    protected void LoadWebView(String healthKal){
    	// Food numbers for six categories at the given calorie level; they fill the six category
    	// placeholders below.
    	String dealNo[]= dbHelper.getSixCategoryofFoodNobyHealthNeedKal(healthKal);
		Log.i("MealSuggest", "healthKal = "+healthKal);
		
		if(dealNo.length != 0){
			for(int i1=0;i1<dealNo.length;i1++){
				
				Log.i("MealSuggest", "dealNo"+i1+"="+dealNo[i1]);
			}
			
		}else{
			Log.i("MealSuggest", "Get DB fail");
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.cancel();
			}
			return;
		}
		
    	wvContorl =	(WebView) findViewById(R.id.wvmealsuggest);
    	if(wvContorl!=null){
    		wvContorl.setWebViewClient(new MyWebViewClient());
        	wvContorl.setWebChromeClient(new WebChromeClient());
        	websetting = wvContorl.getSettings();
        	if(websetting != null) {
        		websetting.setDefaultTextEncodingName("utf-8");
        		websetting.setBuiltInZoomControls(true);
                websetting.setJavaScriptEnabled(true);
        	}
        	
        	String htmldata="";
        	BufferedReader reader = null;
        	 String fileName="food_zh-tw.html";
            // Any locale not matched here keeps the initial Traditional Chinese file.
            if(Locale.getDefault().getLanguage().equals("zh")&&Locale.getDefault().getCountry().equals("TW")){
            	fileName="food_zh-tw.html";
       
            }else if(Locale.getDefault().getLanguage().equals("zh")&&Locale.getDefault().getCountry().equals("CN")){

            	fileName="food_zh-cn.html";
            }else if(Locale.getDefault().getLanguage().equals("en")){
  
            	fileName="food_en-us.html";
            }
        	
            
        	try {
        		reader = new BufferedReader(
        	                new InputStreamReader(getAssets().open(fileName),"UTF-8"));

        	        // read the whole asset file into one string
        	        String mLine;
        	        // readLine strips line terminators, so the lines are concatenated with nothing
        	        // between them.
        	        while ((mLine = reader.readLine()) != null) {
        	        	htmldata+=mLine;
        	        }
        	} catch (IOException e) {
        	} finally {
        	    if (reader != null) {
        	         try {
        	             reader.close();
        	         } catch (IOException e) {
        	         }
        	    }
        	}
        	
        	// Every "images/" occurrence becomes an absolute asset URL; landscape uses the
        	// me_main_big image set.
        	if(orient!=Configuration.ORIENTATION_LANDSCAPE){
        		htmldata=htmldata.replaceAll("images/", "file:///android_asset/images/");
        	}else{
        		htmldata=htmldata.replaceAll("images/", "file:///android_asset/me_main_big/images/");
        	}
        	
        	// Each placeholder is replaced everywhere it occurs in the page.
        	htmldata=htmldata.replaceAll("___caloriePart___", healthKal);
        	// Needs at least six entries in dealNo. An empty result is logged above and stops the
        	// load before this point.
        	htmldata=htmldata.replaceAll("___category1___", dealNo[0]);
        	htmldata=htmldata.replaceAll("___category2___", dealNo[1]);
        	htmldata=htmldata.replaceAll("___category3___", dealNo[2]);
        	htmldata=htmldata.replaceAll("___category4___", dealNo[3]);
        	htmldata=htmldata.replaceAll("___category5___", dealNo[4]);
        	htmldata=htmldata.replaceAll("___category6___", dealNo[5]);
        	wvContorl.loadDataWithBaseURL("", htmldata, "text/html", "utf-8", "");
    	}
    	
    }
    
    /**
     * Uses the current weight, activity level, calorie reduction and age from the plan, plus the
     * stored height of the logged-in user, to classify BMI and then work out the daily calorie
     * target.
     */
    protected String CalculateHealthKal(MemberPlan  mp){
    	float InitWeight = mp.getCurWeight();
		int Activity = mp.getActivity();
		int ReducingCalorie = mp.getReducingCalorie();
		int Age = mp.getAge();
		UserInfo userinfo = dbHelper.getLoginUserInfo();
		
		String strHeight = dbHelper.getUserHeight(userinfo.getUserName());
		
		// The weight goes in as a string, e.g. 70.0f becomes "70.0".
		double Ftbmi= NewOrEditMemberPlan.getBMI(strHeight, String.valueOf(InitWeight));
	
		// The gender and age set earlier affect the message text that setDaykal matches against.
		String bmimsg = NewOrEditMemberPlan.getBmiMessage(Ftbmi,isMale,Age,MealSuggest.this);
		String strHealthkal =setDaykal(bmimsg,Activity,InitWeight,ReducingCalorie);
		return strHealthkal;
    }
    
    /**
     * Chooses a weight coefficient from the BMI category and activity level (60, 70 or 80). For
     * example, a 70 kg member with a good BMI at level 70 gives 70*35/100 = 24.5, which rounds to
     * 25, so 2500. Unknown levels or unmatched messages keep 1200.
     */
    public String setDaykal(String bmimsg,int DayrExerciseNO,float InitWeight,int ReducingCalorie) {
		
		int dayneedkal = 1200;
		// Matching uses contains on localized strings, so the message must include the resource
		// text in the current language.
		if (bmimsg.contains(getResources().getString(R.string.weight_under))) {
			// 增重：體重 * 係數 / 100，四捨五入後 * 100
			switch (DayrExerciseNO) {
			case 60:
				dayneedkal = Integer.valueOf((Math.round((InitWeight*35/100)))*100);
				break;
			case 70:
				dayneedkal = Integer.valueOf((Math.round((InitWeight*40/100)))*100);
				break;
			case 80:
				dayneedkal = Integer.valueOf((Math.round((InitWeight*45/100)))*100);
				break;
			}
		} else if (bmimsg.contains(getResources().getString(R.string.weight_good))) {
			// 維持：體重 * 係數 / 100，四捨五入後 * 100
			switch (DayrExerciseNO) {
			case 60:
				dayneedkal = Integer.valueOf((Math.round((InitWeight*30/100)))*100);
				break;
			case 70:
				dayneedkal = Integer.valueOf((Math.round((InitWeight*35/100)))*100);
				break;
			case 80:
				dayneedkal = Integer.valueOf((Math.round((InitWeight*40/100)))*100);
				break;
			}

		} else if (bmimsg.contains(getResources().getString(R.string.weight_over))
				|| bmimsg.contains(getResources().getString(R.string.obesity))) {
			// 減重：體重 * 係數 / 100，四捨五入後 * 100
			switch (DayrExerciseNO) {
			case 60:
				dayneedkal = Integer.valueOf((Math.round((InitWeight*25/100)))*100);
				break;
			case 70:
				dayneedkal = Integer.valueOf((Math.round((InitWeight*30/100)))*100);
				break;
			case 80:
				dayneedkal = Integer.valueOf((Math.round((InitWeight*35/100)))*100);
				break;
			}
		}
		// First floor: for example, 40 kg in the overweight branch at level 60 gives 10, so 1000,
		// which is raised to 1200.
		if (dayneedkal < 1200) {
			dayneedkal = 1200;
		}
		
		Log.d("setDaykal","dayneedkal="+dayneedkal);

		// 換算減重因子
		int mHealthkal = dayneedkal - ReducingCalorie;
		// Second floor after subtracting the reduction: for example, 2500 - 500 = 2000 stays,
		// while 1500 - 500 = 1000 becomes 1200.
		if (mHealthkal < 1200) {
			mHealthkal = 1200;
		}
		return String.valueOf(mHealthkal);

	}	
   
}
