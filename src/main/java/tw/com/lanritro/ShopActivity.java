/*
 * Shows the shop site in a WebView and signs the user in through LoginByPortalService. onCreate
 * reads ShopUrl from the default preferences, sets up the WebView and registers
 * onLoginByPortalService. It then clears all cookies, loads the URL at once and starts the service
 * with that URL. On result "0" the receiver saves two cookies to preferences and to CookieManager
 * for shopUrl and reloads the page. Failure codes set loginFailAlertFlag and message, which
 * NewsWebViewClient shows once a page finishes loading.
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
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.service.LoginByPortalService;
import com.zendarel.utility.MainActivity;

import tw.com.draveria.R;

public class ShopActivity extends MainActivity {

	private ProgressBar mProgressBar;
	private WebView wvContorl;
	private WebSettings websetting;
	/**
	 * Static, so each onCreate overwrites it for every instance; the receiver also uses it as the
	 * cookie URL.
	 */
	private static String shopUrl;

	// 取得參數
	SoHappyParameter par = new SoHappyParameter();

	/**
	 * The action matched by the IntentFilter in onCreate for the login result broadcast.
	 */
	public static final String LoginByPortalService = "draveria_LoginByPortalService";

	private static String TAG = "ShopActivity";

	/**
	 * Set by the receiver and read in onPageFinished, so a failure alert waits for the next
	 * finished page. Only result "0" resets it, so every later finished page shows the alert
	 * again.
	 */
	private boolean loginFailAlertFlag = false;		//對話盒提示開啟旗標
	/**
	 * Holds the text for that alert, chosen by the result code.
	 */
	private String message = "";					//登入失敗訊息


	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be requested before setContentView, or the window throws when the feature is added.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);	// 自訂標題列
		setContentView(R.layout.app_news_content);

		// 取得商店網址
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		shopUrl = sp.getString("ShopUrl","");

		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,	//設定自訂標題列
					R.layout.titlebar);
		}
		TextView myTitleText = (TextView) findViewById(R.id.textView1);

		if (myTitleText != null) {
			myTitleText.setText(R.string.strShop);
		}

		Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
		if (myTitleBtn != null) {
			myTitleBtn.setVisibility(View.INVISIBLE);
		}
		ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title);
		if (myTitleImgView != null) {
			myTitleImgView.setVisibility(View.VISIBLE);
			myTitleImgView.setImageResource(R.drawable.arrow_left);
			// The left arrow acts like the final back press: it opens MyMainPage and finishes.
			myTitleImgView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(ShopActivity.this, MyMainPage.class);
					startActivity(intent);
					finish();
				}
			});
		}

		// 畫面載入
		wvContorl = (WebView) findViewById(R.id.wvnews_content);
		if (wvContorl != null) {
			wvContorl.setWebViewClient(new NewsWebViewClient());
			wvContorl.setWebChromeClient(new WebChromeClient());

			websetting = wvContorl.getSettings();
			if (websetting != null) {
				websetting.setBuiltInZoomControls(false);
				websetting.setJavaScriptEnabled(true);

				// onCreate already runs on the UI thread, so the Runnable runs at once. Low
				// density maps to CLOSE, medium to MEDIUM and high to FAR; any other dpi, such as
				// 480 (xxhdpi), keeps MEDIUM.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						int screenDensity = getResources()
								.getDisplayMetrics().densityDpi;
						WebSettings.ZoomDensity zoomDensity = ZoomDensity.MEDIUM;
						switch (screenDensity) {
						case DisplayMetrics.DENSITY_LOW:
							zoomDensity = ZoomDensity.CLOSE;
							break;
						case DisplayMetrics.DENSITY_MEDIUM:
							zoomDensity = ZoomDensity.MEDIUM;
							break;
						case DisplayMetrics.DENSITY_HIGH:
							zoomDensity = ZoomDensity.FAR;
							break;
						}
						wvContorl.getSettings().setDefaultZoom(
								zoomDensity);
					}

				});
				WebSettings webSettings = wvContorl.getSettings();
				// No cache means every load goes to the network; wide viewport with overview mode
				// scales the page to the screen width.
				webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
				webSettings.setUseWideViewPort(true);
				webSettings.setLoadWithOverviewMode(true);
			}
		}

		IntentFilter ifAppNewsContentService = new IntentFilter(LoginByPortalService);
		ifAppNewsContentService.addCategory(Intent.CATEGORY_DEFAULT);
		// On API 33 and above the receiver is registered as not exported, so only this app's
		// broadcasts reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(onLoginByPortalService, ifAppNewsContentService, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(onLoginByPortalService, ifAppNewsContentService);
		}

		//清除Cookie
		ClearCookies(this);

		// Cookies are cleared before this first load and before the service starts, so the page
		// opens without an earlier session until login cookies arrive.
		mProgressBar.setVisibility(View.VISIBLE);
		wvContorl.loadUrl(shopUrl);

		Intent intent = new Intent();

		// The service receives the shop URL as an extra; its result comes back through
		// onLoginByPortalService.
		intent.putExtra("shopUrl",shopUrl);
		intent.setClass(ShopActivity.this, LoginByPortalService.class);
		startService(intent);
	}

	@SuppressLint("NewApi")
	public static void ClearCookies(Context context) {
		// From Lollipop the CookieManager removals are asynchronous, and null callbacks mean no
		// completion notice; older versions wrap the removals in a CookieSyncManager sync.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager.getInstance().removeAllCookies(null);
			CookieManager.getInstance().removeSessionCookies(null);
			CookieManager.getInstance().flush();
		} else {
			@SuppressWarnings("deprecation")
			CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
			cookieSyncMngr.startSync();
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			cookieManager.removeSessionCookie();
			cookieSyncMngr.stopSync();
			cookieSyncMngr.sync();
		}
	}

	private class NewsWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link loads inside this WebView, and returning true stops the system from
			// opening another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Hides the spinner shown before each load, then shows any pending login failure.
			mProgressBar.setVisibility(View.INVISIBLE);

			if(loginFailAlertFlag)	{
				showLoginFailAlert();
			}

			super.onPageFinished(view, url);
		}
		// 載入錯誤時提示
		@Override
		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
			// Only a generic toast is shown; the error code and description are not displayed.
			Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_SHORT).show();

			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}


	private void showLoginFailAlert()	{
		new AlertDialog.Builder(this)
				.setTitle(R.string.remind)
				.setMessage(message)
				.setPositiveButton(R.string.submit,	new DialogInterface.OnClickListener() {

					// The button only closes the dialog and leaves loginFailAlertFlag set.
					public void onClick(DialogInterface arg0, int arg1) {

					}
				}).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		final int action = event.getAction();

		// Only the key-down event of Back is consumed. Back first walks the WebView history and
		// leaves for MyMainPage only when there is no history left.
		if (action == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					if (wvContorl.canGoBack()) {
						wvContorl.goBack();
					} else {
						Intent intent = new Intent();
					    intent.setClass(this,MyMainPage.class);
					    startActivity(intent);

						finish();
					}
					return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try	{
			// The exception is swallowed, so an unregister of a receiver that is not registered
			// does not crash onDestroy.
			unregisterReceiver(onLoginByPortalService);
		}catch(Exception e) {

		}
	}

	BroadcastReceiver onLoginByPortalService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			String result = intent.getStringExtra("result");

			// An empty result is treated like a login failure and gets the generic shop message.
			if(result.length()>0)	{
				Log.d(TAG,"result="+result);

				if(result.equals("0"))	{	//登入成功

					loginFailAlertFlag = false;

					//取得Cookie
					String cookieASPX = intent.getStringExtra("Cookie_ASPXANONYMOUS");
					String cookieNET = intent.getStringExtra("Cookie_DOTNETNUKE");

					//Cookie 保存到preference
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ShopActivity.this);
					// Two separate edits, each saved asynchronously by apply.
					sp.edit().putString("Cookie_ASPXANONYMOUS",cookieASPX)
							 .apply();
					sp.edit().putString("Cookie_DOTNETNUKE",cookieNET)
							 .apply();

					//cookie設定
					String domain = shopUrl;
					CookieManager cookieManager = CookieManager.getInstance();
					// Before Lollipop, CookieSyncManager has to exist before CookieManager is
					// used.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
						CookieSyncManager.createInstance(ShopActivity.this);
					}
					cookieManager.setAcceptCookie(true);

					cookieManager = CookieManager.getInstance();
					cookieManager.setAcceptCookie(true);
					cookieManager.setCookie(domain, cookieASPX);
					cookieManager.setCookie(domain, cookieNET);

					// Reloads the page with the new cookies and shows the spinner again;
					// onPageFinished hides it.
					wvContorl.loadUrl(shopUrl);

					mProgressBar.setVisibility(View.VISIBLE);
				}
				else if(result.equals("1")||result.equals("2"))	{	//登入失敗

					// Codes "1" and "2" share one message, "6" has its own, and any other code
					// gets the generic shop message.
					loginFailAlertFlag = true;
					message = getResources().
							  getString(R.string.login_result_error_code_2);
				}
				else if(result.equals("6")){
					loginFailAlertFlag = true;
					message = getResources().
							getString(R.string.login_result_error_code_6);
				}
				else	{	//登入失敗
					loginFailAlertFlag = true;
					message = getResources().
							  getString(R.string.shop_login_fail_message);
				}
			}
			else	{	//接收到值為空

				loginFailAlertFlag = true;
				message = getResources().
						  getString(R.string.shop_login_fail_message);
			}

		}
	};
}
