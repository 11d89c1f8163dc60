/*
 * Serves as a base activity that checks for a logged-in user and starts a push upload service. It
 * can route menus to the main page and holds a check for newer app versions. onCreate reads the
 * login user from DatabaseHelper and finishes if there is none. Otherwise, in non-landscape
 * orientation with internet, it starts AndroidPNUploadService for a zh-CN locale or
 * C2DMUploadService for any other locale. onResume and onStop toggle the visible flag, which the
 * version task checks before showing its dialog. The options-menu callbacks use intent extras to
 * decide between the inherited menu and a jump to MyMainPage.
 */
package com.zendarel.utility;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.entity.UserInfo;
import com.zendarel.service.AndroidPNUploadService;
import com.zendarel.service.C2DMUploadService;
import com.calrovia.ble.LsBleManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import tw.com.lanritro.MyMainPage;
import tw.com.draveria.R;

/**
 * Subclasses inherit the login check, the service start and the menu routing; the instanceof
 * MyMainPage test keeps that page from redirecting to itself.
 */
public class MainActivity extends RequestPermissionActivity {

	private static String TAG = "MainActivity";
	
	public LsBleManager mLsBleManager;

	public UserInfo userinfo ;
	/**
	 * True only between onResume and onStop, so the update dialog is not shown for an activity the
	 * user has left.
	 */
	private boolean visible = false;
	public  CommonFunction commonfun = new CommonFunction();
	public DatabaseHelper dbHelper = new DatabaseHelper(this);
	protected SoHappyParameter par = new SoHappyParameter();
	//飲食紀錄旗標: 為 true 時功能表會轉跳到 MyMainPage 並處理選單項目
	protected boolean hasDieat = true;
	/**
	 * Captured once in onCreate; landscape orientation skips starting any upload service.
	 */
	protected int orient;
	public final int MENU_COLOR = Color.RED;
	/**
	 * Preference key holding the last remind day as a yyyy/MM/dd string.
	 */
	final String UPDATE_REMIND_DATE = "UPDATE_REMIND_DATE";

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Replaces the process-wide default handler for every thread each time such an activity is
		// created.
		Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this.getApplicationContext()));
		Configuration conf = this.getResources().getConfiguration();
		orient = conf.orientation;

		userinfo = dbHelper.getLoginUserInfo();
		
		// A null or empty user name means nobody is logged in, so the activity closes without
		// starting services.
		if (userinfo.getUserName() == null || userinfo.getUserName().length() == 0) {
			this.finish();
		} else {
			
			//依地區啟動上傳服務: "中國"使用 AndroidPN, 其他使用 C2DM
			
			if (orient != Configuration.ORIENTATION_LANDSCAPE &&
					commonfun.haveInternet(MainActivity.this, false)) {
				// Both parts must match exactly, so a zh locale with country TW starts the C2DM
				// service instead.
				if (Locale.getDefault().getLanguage().equals("zh")
						&& Locale.getDefault().getCountry().equals("CN")) {
					Intent intent = new Intent();
					intent.setClass(MainActivity.this,
							AndroidPNUploadService.class);
					startService(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(MainActivity.this,
							C2DMUploadService.class);
					startService(intent);
				}
				
				
			
		}

			
		
	}
	

}

@Override
protected void onDestroy() {
	super.onDestroy();
	Log.d("Main","onDestroy()");
}



	@Override
	protected void onResume() {
		super.onResume();
		visible = true;
		
		// Zero-padded month and day make the same calendar day always produce an identical string
		// for comparison.
		SimpleDateFormat mSdfDate = new SimpleDateFormat("yyyy/MM/dd");
		Calendar mDayDate = Calendar.getInstance();
		String today = mSdfDate.format(mDayDate.getTime());		
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to an empty string when nothing is stored, so the first comparison always
		// differs from today.
		String pristr = sp.getString(UPDATE_REMIND_DATE, "");
		
		// Runs only when online and a store address is configured.
		if ( commonfun.haveInternet(MainActivity.this, false) &&
			 !par.PLAY_STORE_ADDRESS.equals("") ) {
			
			Log.d(TAG,"GetAppVersionInfoTask today="+today+" preUpdate="+pristr);
			// Writes at most once per day, because an equal stored string skips the write.
			if (!today.equals(pristr)) {
				sp.edit().putString(UPDATE_REMIND_DATE, today).apply();
			}			
		}
	
	}
	
	@Override
	protected void onStop() {
		visible = false;
		super.onStop();
	}

	// 選擇功能表清單
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Bundle bData = getIntent().getExtras();
		if (bData != null) {
			boolean NewOrEdit = bData.getBoolean("NewOrEdit");
		}

		return super.onPrepareOptionsMenu(menu);
	}

	// 建立功能表
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		String needMenu = getIntent().getStringExtra("needMenu");
		boolean NewOrEdit = false;
		Bundle bData = getIntent().getExtras();
		
		if (bData != null) {
			NewOrEdit = bData.getBoolean("NewOrEdit");
		}
		
		boolean rt = false;
		// The inherited menu is used only when extras exist, NewOrEdit is false and needMenu is
		// not "yes". For example, an intent with no extras falls through to the else branch.
		if (!NewOrEdit && bData != null
				&& !(needMenu != null && needMenu.equals("yes"))) {
			rt = super.onCreateOptionsMenu(menu);
		} else { 
			/* hasDieat 為 true 時, 若不在 MyMainPage 就轉跳到 MyMainPage */
			if (hasDieat){
				boolean r = super.onCreateOptionsMenu(menu);
				
				// Any other subclass starts MyMainPage and finishes itself, so Back does not
				// return here.
				if (!(this instanceof MyMainPage)) {
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, MyMainPage.class);
					startActivity(intent);
					finish();
				}
			}
			// Returning true lets the menu be displayed even when no redirect happened.
			rt = true;

		}
		return rt;

	}

	// 處理選單的項目;Keystroke processing, handle menu actions,依據使用者的選單來處理事件
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Hands the chosen item to CommonFunction for navigation; true is returned either way, so
		// the item always counts as handled.
		if (hasDieat){
			commonfun.GetMenuIntent(MainActivity.this, item);
		}
		return true;
	}

// 跳到選單
	protected void GoToMenuPage(){
		// Finishing after the start removes this screen from the back stack.
		Intent intent = new Intent();
		intent.setClass(this, MyMainPage.class);
		startActivity(intent);
		finish();					
	}
	
	/**
	 * The public single-View signature matches what layout onClick attributes require.
	 */
	public void clickMenuBtnForSmartTV(View v){
			GoToMenuPage();
	}	
	
	public void clickMenuBtnForPhone(View v){
			GoToMenuPage();
	}
	
	
	
	/**
	 * Takes today's date in params[0] and fetches the store page with Jsoup. It reads the text of
	 * the first element whose itemprop is softwareVersion. An IO failure, or a missing element
	 * making first() return null, leaves the result as an empty string.
	 */
	private class GetAppVersionInfoTask extends AsyncTask<String, Integer, String>{
		String today="";
		@Override
		protected String doInBackground(String... params) {
			String versionName = "";
			// Kept in a field so the dialog listener in onPostExecute can save it later.
			today = params[0];
		    //取得web app 版本號
			try {

				Document doc = Jsoup.connect(par.PLAY_STORE_ADDRESS).get();
				versionName = doc.getElementsByAttributeValue(
								"itemprop", "softwareVersion")
								.first().text();
				
				
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}			
			
			return versionName;
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			String versionName = result;
		
			PackageManager manager = MainActivity.this.getPackageManager();
			PackageInfo info;
			try {
				info = manager.getPackageInfo(getPackageName(), 0);
				Log.d("Main",today + " getAppVersionInfo Web:" + versionName.replaceAll("\\.", "")
						+ " APP:" + info.versionName.replaceAll("\\.", ""));										

				// Dots are stripped and the rest parsed as integers. For example, web "2.3.1"
				// becomes 231 and installed "2.3.0" becomes 230, and 231 > 230 shows the dialog.
				if (versionName.length() > 0 && info.versionName.length() > 0 ) {
					if (Integer.parseInt(versionName.replaceAll("\\.", "")) >
							Integer.parseInt(info.versionName.replaceAll("\\.", ""))  ) {

							String message = getResources().getText(
											R.string.new_version_release)
											+ "v" + versionName;

							AlertDialog.Builder builder = new AlertDialog.Builder(
									MainActivity.this);
							builder.setTitle(R.string.remind);
							builder.setMessage(message);
							// The "next remind" button stores today as the remind date.
							builder.setPositiveButton(
									R.string.next_remind,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0,
												int arg1) {
											// 寫入提醒日期
											SharedPreferences sp = PreferenceManager
													.getDefaultSharedPreferences(MainActivity.this);
											sp.edit().putString(
													UPDATE_REMIND_DATE, today).apply();
										}

									});
							// The "update" button opens the store address with ACTION_VIEW.
							builder.setNegativeButton(
									R.string.update,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0,
												int arg1) {
											// 開啟下載頁面
											Uri uri = Uri
													.parse(par.PLAY_STORE_ADDRESS);
											Intent intent = new Intent(
													Intent.ACTION_VIEW,
													uri);
											startActivity(intent);

										}

									});
							AlertDialog myAlertDialog = builder
									.create();
							
							if (visible){
								myAlertDialog.show();
							}
							
					}
				}
			} catch (PackageManager.NameNotFoundException  e) {
				e.printStackTrace();
			}
			
			
		}
	}

}
