/*
 * Shows a news page in a WebView, taking the address from the launching intent's NewsURL extra.
 * The title bar layout depends on orientation, with the menu variant used in landscape. The
 * WebView setup matches the about page: links stay inside the view, downloads go to an ACTION_VIEW
 * intent, zoom is picked from screen density and caching is off. The back key is left to
 * MainActivity's handling.
 */
package tw.com.lanritro;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainActivity;

import tw.com.draveria.R;

public class App_news_content extends MainActivity {
	SoHappyParameter par = new SoHappyParameter();
	private static final String googleDocsUrl = "http://docs.google.com/viewer?url=";
	private String wvUrl = "https://cloud1.healthportal.example" + "/" + "WebService" + "/Template/";
	private String TheNewsId = "";
	private WebSettings websetting;
	private WebView wvContorl;
	int orient;

	private class NewsWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Logs each tapped URL before loading it in place, keeping navigation inside this
			// WebView.
			Log.i("NewsWeb", "URL=" + url);
			view.loadUrl(url);
			return true;
		}
	}
		
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.app_news_content);
         Configuration config = getResources().getConfiguration();
         orient = config.orientation;
        //++++ 設定標題列
		if (customTitleSupported)
		{
			// 2 is Configuration.ORIENTATION_LANDSCAPE, so landscape gets titlebarhavemenu and
			// every other orientation gets the plain titlebar.
			if (orient != 2)
				getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
			else
				getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebarhavemenu);
			// 出現選單圖示
		}
		
        TextView myTitleText = (TextView)findViewById(R.id.textView1);
        if (myTitleText != null)
        	myTitleText.setText(R.string.strnews);
        Button myTitleBtn = (Button)findViewById(R.id.btnTitle);
        if (myTitleBtn != null)
        	myTitleBtn.setVisibility(View.INVISIBLE);
        ImageView myTitleImgView  = (ImageView)findViewById(R.id.imgView_title);
        if (myTitleImgView != null)
        	myTitleImgView.setVisibility(View.INVISIBLE);
        
		// <<<< 接收Intent攜帶參數
		boolean ThenNewsContent = getIntent().getBooleanExtra("ThenNewsContent", true);
		// The extra defaults to true, so NewsID is read whenever ThenNewsContent is absent. A
		// missing NewsID extra leaves TheNewsId null rather than empty.
		if (ThenNewsContent)
			TheNewsId = getIntent().getStringExtra("NewsID");
		// Null when the intent carries no NewsURL extra; it goes to loadUrl unchecked.
		String NewsURL = getIntent().getStringExtra("NewsURL");

		wvContorl = (WebView) findViewById(R.id.wvnews_content);
		if (wvContorl != null)
		{
			wvContorl.setWebViewClient(new NewsWebViewClient());
			wvContorl.setWebChromeClient(new WebChromeClient());
			wvContorl.setDownloadListener(new DownloadListener()
			{
				public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// The log marks each download before the URL and MIME type go out as a single
				// ACTION_VIEW intent.
				Log.i("App_news_content", "DownloadStart");
					// As in the about page, the intent opens the URL with its type.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), mimetype);
					startActivity(intent);
				}
			});
			
			websetting = wvContorl.getSettings();
			if (websetting != null)
			{
				websetting.setBuiltInZoomControls(true);
				websetting.setJavaScriptEnabled(true);
				// Runs at once on the UI thread: high density maps to FAR, low to CLOSE, and
				// medium or any other density keeps MEDIUM.
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						final int scale = getResources().getDisplayMetrics().densityDpi;
						WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
						switch (scale)
						{
							case DisplayMetrics.DENSITY_HIGH:
								zoomDensity = WebSettings.ZoomDensity.FAR;
								break;
							case DisplayMetrics.DENSITY_MEDIUM:
								zoomDensity = WebSettings.ZoomDensity.MEDIUM;
								break;
							case DisplayMetrics.DENSITY_LOW:
								zoomDensity = WebSettings.ZoomDensity.CLOSE;
								break;
						}
						wvContorl.getSettings().setDefaultZoom(zoomDensity);
					}
				});				
				
				WebSettings webSettings = wvContorl.getSettings();
				// Disables the cache, so each open reloads the page, and lets the wide viewport
				// and overview mode fit the page to the screen width.
				webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
				webSettings.setUseWideViewPort(true);
				webSettings.setLoadWithOverviewMode(true);
			}
			wvContorl.loadUrl(NewsURL);
		}
	}

	/**
	 * Defers entirely to MainActivity; unlike the about page, WebView history is not stepped
	 * through here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}	
}
