/*
 * Shows a blood-pressure colour legend page bundled in the app assets, picking the file by the
 * device locale, in a WebView under a custom title bar. The title button stays visible with a
 * transparent background and notification-off text, and onClickTitleBarButton finishes the
 * activity. Links load inside the same WebView, zoom follows screen density as in the other pages,
 * and no download listener is set.
 */
package tw.com.lanritro;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainActivity;

import java.util.Locale;

import tw.com.draveria.R;

public class BPInfoActivity extends MainActivity {
	private String TAG = "BPInfoActivity";
	SoHappyParameter par = new SoHappyParameter();
	/**
	 * The English page is the fallback kept for any locale the checks in onCreate do not match.
	 */
	private String url = "file:///android_asset/bp_colormean_en.htm";
	private WebSettings websetting;
	private WebView wvContorl;

	private class NewsWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Logs each tapped URL under this activity's tag and loads it in place.
			Log.i(TAG, "URL=" + url);
			view.loadUrl(url);
			return true;
		}
	}		
	
	public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.app_news_content);         
        if (customTitleSupported){
        	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,  
				         R.layout.titlebar);
        }
        TextView myTitleText = (TextView)findViewById(R.id.textView1);
        if (myTitleText != null){
        	myTitleText.setText(R.string.data_mean_title);
        }
        Button myTitleBtn = (Button)findViewById(R.id.btnTitle);
        if (myTitleBtn != null){
        	myTitleBtn.setVisibility(View.VISIBLE);
        	myTitleBtn.setText(R.string.strNotificationOff);
        	myTitleBtn.setBackgroundColor(Color.TRANSPARENT);
        }
        ImageView myTitleImgView  = (ImageView)findViewById(R.id.imgView_title);
        if (myTitleImgView != null){
        	myTitleImgView.setVisibility(View.INVISIBLE);
        }

		// zh-TW picks the tw page, zh-CN the cn page and any en locale the en page; others such as
		// zh-HK or fr-FR keep the field's English default.
		if ((Locale.getDefault().getLanguage().equals("zh")) &&
				(Locale.getDefault().getCountry().equals("TW"))){
			url = "file:///android_asset/bp_colormean_tw.htm";
		}
		else if ((Locale.getDefault().getLanguage().equals("zh")) &&
				(Locale.getDefault().getCountry().equals("CN"))){
			url = "file:///android_asset/bp_colormean_cn.htm";
		}
		else if (Locale.getDefault().getLanguage().equals("en")){
			url = "file:///android_asset/bp_colormean_en.htm";
		}
				
        wvContorl = (WebView)findViewById(R.id.wvnews_content);
        if (wvContorl != null){
        	wvContorl.setWebViewClient(new NewsWebViewClient());
        	wvContorl.setWebChromeClient(new WebChromeClient());
        	websetting = wvContorl.getSettings();
        	if (websetting != null){
				websetting.setBuiltInZoomControls(true);
				websetting.setJavaScriptEnabled(true);
				// Runs at once on the UI thread; densities other than high, medium or low keep the
				// MEDIUM zoom.
				runOnUiThread(new Runnable(){
					public void run(){
						final int scale = getResources().getDisplayMetrics().densityDpi;
						WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
						switch (scale) {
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
				// Turns caching off and fits the asset page to the screen width, like the web
				// pages.
				webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
				webSettings.setUseWideViewPort(true);
				webSettings.setLoadWithOverviewMode(true);
        	}
        	wvContorl.loadUrl(url);
        }       
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		return super.onKeyDown(keyCode, event);
	}
		
	public void onClickTitleBarButton(View v){
		// Closing the activity returns to whatever screen launched it.
		finish();
	}
}
