/*
 * Acts as the logged-in member's home screen and the hub that sends the member on to every other
 * page. onCreate reads the login user from the local database and sends anyone without a user name
 * to WelcomePage. Otherwise, when online, it starts a push registration service chosen by
 * orientation and locale, the member plan and shop URL services, and a background pruning of aged
 * records. It then builds the title bar and tab bar, shows dialogs requested by launch extras, and
 * sets the static group flag. Last, it registers three receivers whose replies drive plan prompts,
 * storage of the shop URL and the final logout cleanup.
 */
package tw.com.lanritro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.UserInfo;
import com.zendarel.service.AndroidPNUploadService;
import com.zendarel.service.C2DMUploadService;
import com.zendarel.service.DeleteTokenService;
import com.zendarel.service.GetMemberPlanService;
import com.zendarel.service.GetShopUrlService;
import com.zendarel.utility.MainActivity;
import com.meldarix.ecgbox.ECGBox;
import com.meldarix.ecgbox.ECGBoxStartup;
import com.meldarix.temperature.utility.BaseActivity;
import com.meldarix.temperature.utility.TemperatureStartup;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.androidpn.client.ServiceManager;

import tw.com.draveria.R;

/*this page is used to let the member jump to the other pages*/
@SuppressLint("NewApi")
public class MyMainPage extends MainActivity
{
	/**
	 * Log tag; only the Log.d call in GoHeartRhythm uses it, and the other log calls pass literal
	 * tags.
	 */
	private static String TAG="MyMainPage";
	/**
	 * Written on every logged-in onCreate: it is true only when getHasGroup returns exactly "Y",
	 * and false for any other value including an empty string.
	 */
	public static boolean isHasGroup=false;//whether the user belongs to a group
	/**
	 * Separate instance used only by GoUrgemain; the other connectivity checks go through the
	 * inherited commonfun.
	 */
	private CommonFunction commonfunction = new CommonFunction();
	/**
	 * One Intent shared by the navigation handlers: each sets its target class, starts it and
	 * finishes this activity, so normally only one handler uses it per instance.
	 */
	private Intent intent=new Intent();
    /**
     * Holds NewOrEdit=true, which the measure, meal and sport handlers copy onto the shared intent
     * before starting their page.
     */
    private Bundle bData=new Bundle();
	/**
	 * Action matched by the filter for onGetShopUrlService; the receiver gets only broadcasts
	 * carrying this exact action string.
	 */
	public static final String GetShopUrlService="draveria_GetShopUrlService";	
	/**
	 * Action matched by the filter for onDeleteTokenService, whose reply completes the logout
	 * begun in onClickTitleBarButton.
	 */
	public static final String DeleteTokenService="draveria_DELETE_TOKEN_SERVICE";
	private Button shopBtn;
	private String shopUrl = "";
	/**
	 * Holds the last dialog built from launch extras; if both msg and memberplan are present, both
	 * are shown and this keeps the second.
	 */
	private AlertDialog alertDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Set before super.onCreate so that work run by the base class and by this method is also
		// covered by the permissive policy.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);// 允許在主執行緒上網
		
		super.onCreate(savedInstanceState);
		Log.i("MyMainPage","Home Page start");
		
		// userinfo and dbHelper are inherited; a null or empty user name means no stored login, so
		// nothing below runs and no receivers are registered.
		userinfo= dbHelper.getLoginUserInfo();
		if(userinfo.getUserName()==null||userinfo.getUserName().length() == 0)
		{
			Intent intent=new Intent();
			intent.setClass(MyMainPage.this, WelcomePage.class);
			startActivity(intent);
			// Finishing removes this page from the back stack, so Back from WelcomePage does not
			// return to a home screen with no user.
			this.finish();
		}
		else
		{
			// Every service start and the record pruning depend on this check; offline, the page
			// is still built but no plan, shop URL or push work is started.
			if(commonfun.haveInternet(MyMainPage.this, false))
			{
				//非橫向時啟動訊息推送服務
				Configuration conf = this.getResources().getConfiguration();
				// The orientation test covers only the push services; the plan and shop URL
				// services below start in either orientation.
				if (conf.orientation != Configuration.ORIENTATION_LANDSCAPE)
				{
					Locale locale = Locale.getDefault();
					// Both language and country must match: zh-CN takes the androidpn path, while
					// zh-TW or en-US fall to the C2DM branch.
					if (locale.getLanguage().equals("zh") && locale.getCountry().equals("CN"))
		            {
		            	// The notification icon is set before startService so the service has it
		            	// from its first notification.
		            	ServiceManager serviceManager = new ServiceManager(this);
			            serviceManager.setNotificationIcon(R.drawable.notification);						               //***************************啟動androidPN
			            serviceManager.startService();
			            Log.i("Android PN","MyMainPage ");
			            Intent intent = new Intent(); 		  
	             		intent.setClass(MyMainPage.this, AndroidPNUploadService.class);	            		 
	            	    startService(intent);
		            }
					else
		            {
					    //***************************啟動 C2DM-GCM
					    Intent intent = new Intent(); 
					    intent.setClass(MyMainPage.this, C2DMUploadService.class);
					    startService(intent);
		            }
				}
				
				//同時開登入方案的service
				Intent intent = new Intent(); 
				// Its result comes back as a draveria_GET_MEMBER_PLAN_SERVICE broadcast handled by
				// onGetMemberPlanService.
				intent.setClass(MyMainPage.this, GetMemberPlanService.class);
				startService(intent);
				//取得商城網址, 存入 ShopUrl 供 ShopActivity 使用
				startService(new Intent(MyMainPage.this, GetShopUrlService.class));
				
				//刪除過期的飲食、留言等紀錄
				new Thread(new Runnable(){
					
					@Override
					public void run() {
						// Runs on a plain thread that nobody joins, so the UI keeps going while
						// meal, comment, urge message, urge reply and step rank records are pruned
						// in that order.
						dbHelper.deleteAgedMealRecord();
						dbHelper.deleteAgedCommentData();
						dbHelper.deleteAgedUrgeRecentlyMsgInfo();
						dbHelper.deleteAgedUrgeMessageReplyInfo();
						dbHelper.deleteAgedStepRank();
					}
				}).start();
			}
	
		    //設定自訂標題
		    boolean mySetupTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		    // requestWindowFeature above must run before setContentView, or the window throws; its
		    // result decides whether the custom title layout is installed.
		    setContentView(R.layout.mymainpage);
		    //加入選單tab列
		    View tabView = findViewById(R.id.fragment_tab);
		    CommonFunction.setFragmentTab(tabView, 4);
		    
		    //取得自訂的標題列資源檔
		    if (mySetupTitle)
		    {
		      // Only when the custom title was granted is titlebar_main installed, which is why
		      // the title views below are null-checked.
		      getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_main);
		    }
		    
		    TextView myTitleText = (TextView)findViewById(R.id.textView1);
		    // The default title text is replaced with "Test Server" below when par.url equals the
		    // test host address.
		    if (myTitleText != null)
		      myTitleText.setText((int)R.string.strMainPagetitle);
		    
		    //連到測試機時，在標題列show出
		    if(par.url.equals("http://203.0.113.10"))
		    	myTitleText.setText("Test Server");
		    
		    Button myTitleBtn = (Button)findViewById(R.id.btnTitle);
		    if (myTitleBtn != null)
		      myTitleBtn.setText((int)R.string.strLogout);
		    
		    /*設定標題頁面 button*/
		    Button button_left = (Button)findViewById(R.id.button_left);
		    if (button_left != null)
		    {
		    	button_left.setText(R.string.strMemberSetting);
		    	button_left.setVisibility(Button.VISIBLE);
		    }
		    		    
		    // The presence of msg triggers the notice, and item is inserted into the text; with no
		    // item extra, StringBuilder appends the word null.
		    if(getIntent().getStringExtra("msg") != null)
		    {
		    	String item = getIntent().getStringExtra("item");
		    	alertDialog=getAlertNoNetworkDialog("", 
		    			new StringBuilder().append(getResources().getString(R.string.network_not_stable_can_not_get_data)).append("\r\n")
		    			.append(item).append("，").append(getResources().getString(R.string.please_try_again)).append("！").toString());
		    	alertDialog.show();
		    }
		    
		    // The leading carriage return is part of the success message shown after a plan has
		    // been saved.
		    if(getIntent().getStringExtra("memberplan") != null)
		    {
		    	alertDialog=getAlertNoNetworkDialog("", 
		    			new StringBuilder().append("\r").append(getResources().getString(R.string.save_plan_success)).toString());
		    	alertDialog.show();
				
		    }
		    
		    //get user has group or not
		    DatabaseHelper dbHelper=new DatabaseHelper(this);
			// This local DatabaseHelper shadows the inherited field within onCreate; the user name
			// is read again from the same login record.
			String username=dbHelper.getLoginUserInfo().getUserName();
			String hasgroup=dbHelper.getHasGroup(username);
			int ot = this.getResources().getConfiguration().orientation;
			// Both orientation branches apply the same rule, so isHasGroup depends only on whether
			// hasgroup is "Y".
			if(ot != Configuration.ORIENTATION_LANDSCAPE)
			{
				if(hasgroup.equals("Y"))
				{
				  Button button=(Button)this.findViewById(R.id.button8);
				  isHasGroup=true;
				}
			    else
			    {
				  Button button=(Button)this.findViewById(R.id.button8);
				  isHasGroup=false;
			    }
			}
			else
			{
				if(hasgroup.equals("Y"))
				{
					Button button=(Button)this.findViewById(R.id.button8);
					isHasGroup=true;
				}
				else
				{
					Button button=(Button)this.findViewById(R.id.button8);
					isHasGroup=false;
				}
			}
			
			// Receivers are registered only on the logged-in path; onDestroy relies on its catch
			// block when this path was skipped.
			IntentFilter itGetMemberPlanService=new IntentFilter("draveria_GET_MEMBER_PLAN_SERVICE");
			itGetMemberPlanService.addCategory(android.content.Intent.CATEGORY_DEFAULT);
			registerLocalReceiver(onGetMemberPlanService, itGetMemberPlanService);
			IntentFilter itDeleteTokenService=new IntentFilter(DeleteTokenService);
			itDeleteTokenService.addCategory(android.content.Intent.CATEGORY_DEFAULT);
			registerLocalReceiver(onDeleteTokenService, itDeleteTokenService);
			IntentFilter itGetShopUrlService=new IntentFilter(GetShopUrlService);
			itGetShopUrlService.addCategory(android.content.Intent.CATEGORY_DEFAULT);
			registerLocalReceiver(onGetShopUrlService, itGetShopUrlService);
			
			
		}

	}
		
	private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter)
	{
		// From API 33 the flag argument is available, and RECEIVER_NOT_EXPORTED makes the receiver
		// accept only broadcasts from this app; older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
	}
		
	public void onClickLeftBtn(View btn)
	{
		// The left title button is labelled strMemberSetting in onCreate and leads to the same
		// page as GoMemberSetting.
		GoMemberSetting(btn);
	}

	
	public void onClickTemperature(View view) 
	{
		// The startup object is stored in a static field of BaseActivity, and the user name and
		// password in static fields of TemperatureStartup, so they stay shared with that module
		// after this activity finishes.
		BaseActivity.mTemperatureStartup = new TemperatureStartup(this);
		//登入使用者資訊
		BaseActivity.mTemperatureStartup.url = par.url;
		BaseActivity.mTemperatureStartup.db_path = "temperatureDB.db";
		TemperatureStartup.username = userinfo.getUserName();
		TemperatureStartup.password = userinfo.getUserPwd();
		// The return class is given as a name so that the temperature module can come back to this
		// page when it closes.
		BaseActivity.mTemperatureStartup.setReturnClass("tw.com.lanritro.MyMainPage");

		//傳入使用者資訊啟動
		BaseActivity.mTemperatureStartup.start(TemperatureStartup.username, TemperatureStartup.password, BaseActivity.mTemperatureStartup.url, BaseActivity.mTemperatureStartup.db_path);
		finish();
	}
	
	public void onClickTitleBarButton(View Button01)
	{
		//設定在Mobile儲存的目錄 
		String PATH = getFilesDir().getPath() + "/CrashLog/";
		// Acts as logout: before the confirm dialog, it copies SoHappyDB.db and iHealthDB.db into
		// files/CrashLog as WGH_1_ or WGH_2_ followed by a 14-digit yyyyMMddHHmmss stamp, and
		// these copies are made even if the member cancels.
		String FILE_NAME = "WGH";

		
		//建立目錄space 
		File dir = new File(PATH); 
		if(!dir.exists()) 
		{ 
		   dir.mkdirs(); 
		}
		
		long current = System.currentTimeMillis();
		
		// Both exports share one stamp, so each pair of copies can be matched by name.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss"); 
		String time = sdf.format(new Date(current));

	    CommonFunction.exportDb(getApplicationContext(), "SoHappyDB.db", PATH, FILE_NAME + "_1_" + time + ".db");
	    CommonFunction.exportDb(getApplicationContext(), "iHealthDB.db", PATH, FILE_NAME + "_2_" + time + ".db");
		
		AlertDialog.Builder builder=new AlertDialog.Builder(this); 
	    
	    LayoutInflater inflaterdl = LayoutInflater.from(this);
	    
	    View msgView = (View) inflaterdl.inflate(R.layout.center_text_dialog,null);
	    builder.setView(msgView);
	    
	    TextView tvMsg = (TextView) msgView.findViewById(R.id.tvMessage);
	    tvMsg.setText(getResources().getString(R.string.logout_confirm) + "\n" + getResources().getText(R.string.company_name) + getResources().getString(R.string.health_manager) + "?");
	    
	    builder.setPositiveButton(R.string.submit,new DialogInterface.OnClickListener() 
	    {   
		     public void onClick(DialogInterface dialog, int which) 
		     {   
		    	 // Confirming does not log out directly; DeleteTokenService is started and
		    	 // onDeleteTokenService clears the session only on a "0" result, while offline the
		    	 // member just stays logged in.
		    	 if(commonfun.haveInternet(MyMainPage.this, false))
		    	 {
		    	     Intent intent = new Intent(); 
				     intent.setClass(MyMainPage.this, DeleteTokenService.class);
				     startService(intent);
		    	 }
		    	 else 
		    	 {
		    		 Toast.makeText(MyMainPage.this, R.string.not_connet_internet_try_again, Toast.LENGTH_SHORT).show();
		    	 }
		     }  
	    });
	    
	    builder.setNegativeButton(R.string.strCancel,new DialogInterface.OnClickListener() 
	    {   
		     public void onClick(DialogInterface dialog, int which) 
		     {
		     }  
	    });
	    
	    builder.show(); 
	}

	public void GoMeMain(View view) 
	{
		intent.setClass(MyMainPage.this,me_main .class);
    	startActivity(intent);
    	this.finish();
	}
	
	public void GoMeasure(View view)
	{
		// NewOrEdit=true is passed to the weight entry page; GoMeal, GoSport and the tab handlers
		// pass the same flag.
		bData.putBoolean("NewOrEdit", true);
	    intent.putExtras(bData);
		intent.setClass(MyMainPage.this,wgt_add .class);
    	startActivity(intent);
    	this.finish();
	}
	
	public void GoMeal(View view)
	{
		bData.putBoolean("NewOrEdit", true);
	    intent.putExtras(bData);
	    intent.setClass(MyMainPage.this,NewOrEditMealRecord.class);
    	startActivity(intent);
    	this.finish();
	}
	
	public void GoSport(View view) 
	{
		bData.putBoolean("NewOrEdit", true);
	    intent.putExtras(bData);
	    intent.setClass(MyMainPage.this,NewOrEditSportRecord .class);
    	startActivity(intent);
    	this.finish();
	}
	
	public void GoUrgemain(View view)
	{
		// The return value is ignored, so navigation to UrgeSettingPage goes ahead whether or not
		// there is a connection.
		commonfunction.haveInternet(MyMainPage.this, false);
		intent.setClass(MyMainPage.this,UrgeSettingPage  .class);
    	startActivity(intent);
    	this.finish();	
	}
	
	public void GoSPmain(View view) 
	{
		intent.setClass(MyMainPage.this,SPNewMainPage .class);
    	startActivity(intent);
    	this.finish();
	
	}
	
	public void Gofoodkal(View view) 
	{
		intent.setClass(MyMainPage.this,meal_kal .class);
    	startActivity(intent);
    	this.finish();
	
	}
	
	public void GoMemberSetting(View view)
	{
		intent.setClass(MyMainPage.this,MySetting .class);
		startActivity(intent);
		this.finish();
	}
	public void GoBPmain(View view) 
	{
		intent.setClass(MyMainPage.this,NewOrEditBloodPressure  .class);
		startActivity(intent);
		this.finish();
	}
	
	public void GoGLUmain(View view)
	{
		intent.setClass(MyMainPage.this,NewOrEditBloodglucose  .class);	
		startActivity(intent);
		this.finish();
	}
	
	public void GoSmartBand(View view)
	{
		intent.setClass(MyMainPage.this,NewSmartBandRecord  .class);	
		startActivity(intent);
		this.finish();
	}
	
	public void GoHeartRhythm(View view) 
	{
		// The ECG module needs body data; a stored height of "0" gives 170, an empty birthday
		// gives 1986-1-1, an empty weight gives 68 and an empty gender gives female.
		ECGBox mECG = new ECGBox(this);

		float Height,Weight;
		String Age;
		boolean Gender;
		
		userinfo = dbHelper.getLoginUserInfo();
		if(!dbHelper.getUserHeight(userinfo.getUserName()).equals("0"))
			Height = Float.valueOf(dbHelper.getUserHeight(userinfo.getUserName()));
		else 
			Height = 170;
		
		// Only the year is kept: a birthday of 1990/05/12 splits on "/" to 1990 and becomes
		// "1990-1-1".
		if(!dbHelper.getBirthdayInUserTable(userinfo.getUserName()).equals(""))
			Age = dbHelper.getBirthdayInUserTable(userinfo.getUserName()).split("/")[0] + "-1-1";
		else
			Age = "1986-1-1";
		
		if(!dbHelper.getUserWeight(userinfo.getUserName()).equals(""))
			Weight = Float.valueOf(dbHelper.getUserWeight(userinfo.getUserName()));											
		else
			Weight = 68f;
			
		String sex = "0";
		if(!dbHelper.getGenderInUserTable(userinfo.getUserName()).equals(""))
			sex = dbHelper.getGenderInUserTable(userinfo.getUserName());
		
		// Only the stored value "1" maps to true; "0", the default and any other value give false.
		if(sex.equals("1"))
			Gender = true;
		else
			Gender = false;
			
		Log.d(TAG, "UserName:" + userinfo.getUserName() + " url:" + par.url + " height:" + Math.round(Height) + " birthday:" + Age + " gender:" + sex + " weight:" + Math.round(Weight));
		// mStartup only gathers the values passed to mECG.start below; height and weight are
		// rounded first, so 170.6 becomes 171.
		ECGBoxStartup mStartup = ECGBoxStartup.Fake(this);
		mStartup.url = par.url;
		mStartup.db_path = "iHealthDB.db";
		mStartup.username = userinfo.getUserName();
		mStartup.password = userinfo.getUserPwd();
		mStartup.Age = Age;//yy-1-1
		mStartup.Weight = Math.round(Weight);
		mStartup.Height = Math.round(Height);
		mStartup.gender = Gender;//取得性別
		try 
		{
			// If the class lookup fails, the stack trace is printed and the ECG module is still
			// started without a return class.
			mECG.setReturnClass(Class.forName("tw.com.lanritro.MyMainPage"));
		} 
		catch (ClassNotFoundException e) 
		{
			e.printStackTrace();
		}	

		mECG.start(mStartup.username, mStartup.password, mStartup.url, mStartup.Height, mStartup.Age, mStartup.Weight, mStartup.db_path, mStartup.gender);
			
		finish();
	}
	
	public void onClickAboutUs(View Button01)
	{
	    Intent intent = new Intent();
	    
	    intent.setClass(MyMainPage.this, AboutUsActivity.class);
	    
	    startActivity(intent);
	    finish();
	}
	
	/**
	 * Unlike the other handlers it does not finish, so Back from NewsActivity returns to this
	 * page.
	 */
	public void onClickNews(View btNews)
	{
		Intent intent = new Intent();
		intent.setClass(this, NewsActivity.class);
		startActivity(intent);
	}

	@Override
	public void onBackPressed()
	{
		// Confirming exit sends a HOME intent instead of finishing, so this activity and its
		// receivers stay alive in the background.
		new AlertDialog.Builder(MyMainPage.this)
        .setTitle(R.string.remind)
        .setMessage(getResources().getString(R.string.sure_exit) + getResources().getText(R.string.company_name) + getResources().getString(R.string.health_manager) + "?")
        .setPositiveButton(R.string.submit, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                //按下Home
                Intent i = new Intent(Intent.ACTION_MAIN);
                // NEW_TASK lets the launcher come forward as its own task.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addCategory(Intent.CATEGORY_HOME);
                startActivity(i);  
            }
        })
        .setNegativeButton(R.string.strCancel,new DialogInterface.OnClickListener() 
        {
        	public void onClick(DialogInterface dialog, int whichButton)
        	{
        		//cancel
            } 
        })
        .show();
	}
	
	/**
	 * Completes logout: only the result "0" clears the session, and any other result keeps the
	 * member logged in and shows a toast.
	 */
	BroadcastReceiver onDeleteTokenService=new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context ctxt, Intent intent) 
		{
			String result=intent.getStringExtra("result");
			if(result.length()>0&&result.equals("0"))
			{
				// stop the BLE data receive service
				CommonFunction.stopBleDataReceiveService(MyMainPage.this, mLsBleManager);
				 DatabaseHelper dbHelper=new DatabaseHelper(MyMainPage.this);
				 // The login user is read before logoutUser so that the name passed to the login
				 // page comes from the session being ended.
				 UserInfo userinfo= dbHelper.getLoginUserInfo();
				 MyMainPage.this.dbHelper.logoutUser();
				 SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(MyMainPage.this);
				 // The preferences are reset to defaults: a sleep window from 21 to 9, battery
				 // level -1, both row version flags 0, empty cookies and shop URL, and sport
				 // target not downloaded.
				 spref.edit().putInt("PREF_SLEEP_START", 21).apply();
				 spref.edit().putInt("PREF_SLEEP_END", 9).apply();
				 spref.edit().putInt("PREF_ECG_BATTERY_LEVEL", -1).apply();
				 spref.edit().putInt("PREF_ECG_HISTORY_ROW_VERSION_FLAG", 0).apply();
				 spref.edit().putInt(BaseActivity.PREF_TEMPERATURE_ROW_VERSION_FLAG, 0).apply();
				 spref.edit().putString("Cookie_ASPXANONYMOUS", "").apply();
				 spref.edit().putString("Cookie_DOTNETNUKE", "").apply();
				 //ShopUrl
				 spref.edit().putString("ShopUrl", "").apply();
				 spref.edit().putBoolean("sport_target_downloaded", false).apply(); 
				 Intent it=new Intent();
				 it.putExtra("name", userinfo.getUserName());
				 it.setClass(MyMainPage.this, login.class);
		    	 startActivity(it);
		    	 finish();
			}
			else 
			{
				Toast.makeText(MyMainPage.this, R.string.network_not_stable, Toast.LENGTH_SHORT).show();
			}
		}
	};
    
	BroadcastReceiver onGetShopUrlService=new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context ctxt, Intent intent)
		{
			// The constant is compared first so that a missing result is treated as a failure; on
			// failure the previously stored ShopUrl is kept.
			if("0".equals(intent.getStringExtra("result")))
				PreferenceManager.getDefaultSharedPreferences(MyMainPage.this).edit().putString("ShopUrl", intent.getStringExtra("ShopUrl")).apply();
		}
	};
    BroadcastReceiver onGetMemberPlanService=new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context ctxt, Intent intent) 
		{
			// Codes 3 (plan expired) and 4 (no plan) send the member to set a plan, codes 0 to 2
			// only log, and a non-numeric result makes Integer.valueOf throw.
			String result=intent.getStringExtra("result");
			if(result.length()>0)
			{
				switch(Integer.valueOf(result))
				{
					case 0://login
						break;
					case 1://exception
						Log.i("Golden-Debug", "MyMainPage BroadcastReceiver Exception!");
						;break;
					case 2://login error
						Log.i("Golden-Debug", "帳號密碼錯誤！");
						;break;
					case 3://plan expired
						commonfun.goAndSetMemberPlan(MyMainPage.this, true);
						Toast.makeText(MyMainPage.this, R.string.plan_expired, 2000).show();
						;break;
					case 4://no plan
						commonfun.goAndSetMemberPlan(MyMainPage.this, true);
						Toast.makeText(MyMainPage.this, R.string.no_plan, 2000).show();
						;break;
					default:
						Log.i("Golden-Debug", "MyMainPage BroadcastReceiver result = " + result);
						;break;	
				}
			}
			
		}
	};
	
	/**
	 * Only msg appears in the dialog; str is not used, and the positive button just dismisses it.
	 */
	private AlertDialog getAlertNoNetworkDialog(String str,String msg)
	{
		AlertDialog.Builder mBuilder=new AlertDialog.Builder(MyMainPage.this);
		View rlView = (View) LayoutInflater.from(MyMainPage.this).inflate(R.layout.center_text_dialog,null);
		TextView mText = (TextView)rlView.findViewById(R.id.tvMessage);
		mText.setText(msg);
		mBuilder.setView(rlView);
		mBuilder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() 
		{   
		     public void onClick(DialogInterface dialog, int which) 
		     {	     
		     }  
		 });  
		// The dialog is created but not shown; the callers in onCreate call show().
		return mBuilder.create();
	}
	
    @Override
    public void onDestroy()
    {
        // unregisterReceiver throws for a receiver that was never registered, as on the no-login
        // path; because all three calls share one try, the first failure skips the rest.
        super.onDestroy();
        
        try
        {
	        unregisterReceiver(onGetMemberPlanService);
			unregisterReceiver(onDeleteTokenService);
			unregisterReceiver(onGetShopUrlService);
        }
        catch (Exception e)
        {
        }
    }
	//=================底下是底部頻道選單按下的事件===========================
	
	public void goToTabMe(View btnTabMe)
	{
		// The tab handlers repeat the targets of the matching Go methods and also finish this
		// page.
		intent.setClass(this, me_main.class);
		startActivity(intent);
		this.finish();
	}
	
	public void goToTabMeasure(View btnTabMesure)
	{
		bData.putBoolean("NewOrEdit", true);
	    intent.putExtras(bData);
		intent.setClass(MyMainPage.this,wgt_add .class);
    	startActivity(intent);
    	this.finish();
	}
	
	public void goToTabSport(View btnTabSport)
	{
		bData.putBoolean("NewOrEdit", true);
	    intent.putExtras(bData);
	    intent.setClass(MyMainPage.this,NewOrEditSportRecord .class);
    	startActivity(intent);
    	this.finish();
	}
	
	public void goToTabMeal(View btnTabMeal)
	{
		bData.putBoolean("NewOrEdit", true);
	    intent.putExtras(bData);
	    intent.setClass(MyMainPage.this,NewOrEditMealRecord.class);
    	startActivity(intent);
    	this.finish();
	}
	
	/**
	 * Does nothing, so tapping this tab leaves the member on this screen.
	 */
	public void goToTabMenu(View btnTabMenu)
	{
	}
	
	public void goToOnline(View btnTabMenu)
	{
		// Goes to the same page as GoSPmain.
		intent.setClass(MyMainPage.this,SPNewMainPage .class);
    	startActivity(intent);
    	this.finish();
	}
}
