/*
 * Shows one fixed web page in a WebView under a custom title bar, with the title text set and the
 * title button and image hidden. Links tapped in the page load in the same WebView, and downloads
 * are handed to an ACTION_VIEW intent. The back key first steps back through the WebView's
 * history; once there is none, it starts MyMainPage and finishes this activity.
 */
package tw.com.lanritro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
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

import com.zendarel.utility.MainActivity;

import tw.com.draveria.R;

public class AboutUsActivity extends MainActivity {
	private String strUrl = "http://www.company-site.example/about.html";
    private WebSettings websetting;
	private WebView wvContorl;
	private class NewsWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			// Loading the URL here and returning true keeps every tapped link inside this WebView
			// instead of passing it to another app.
			view.loadUrl(url);
			return true;
		}
	}		
	
	public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView; its result decides whether the
        // custom title layout can be set below.
        boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.app_news_content);         
        if (customTitleSupported){
        	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,  
				         R.layout.titlebar);
        }
        // Each lookup is null-checked, so a view missing from the current layouts is skipped
        // instead of failing.
        TextView myTitleText = (TextView)findViewById(R.id.textView1);
        if (myTitleText != null){
        	myTitleText.setText(R.string.about_us);
        }
        Button myTitleBtn = (Button)findViewById(R.id.btnTitle);
        if (myTitleBtn != null){
        	myTitleBtn.setVisibility(View.INVISIBLE);
        }
        ImageView myTitleImgView  = (ImageView)findViewById(R.id.imgView_title);
        if (myTitleImgView != null){
        	myTitleImgView.setVisibility(View.INVISIBLE);
        }
                				
        wvContorl = (WebView)findViewById(R.id.wvnews_content);
        if (wvContorl != null){
        	wvContorl.setWebViewClient(new NewsWebViewClient());
        	wvContorl.setWebChromeClient(new WebChromeClient());
        	wvContorl.setDownloadListener(new DownloadListener() {            
                @Override
                public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype,
                		long contentLength) {
                	// One activity starts, with the URL as data and the MIME type set together.
                	Intent intent = new Intent(Intent.ACTION_VIEW);
                	intent.setDataAndType(Uri.parse(url), mimetype);
                	startActivity(intent);
                }
            });
        	
        	websetting = wvContorl.getSettings();
			if (websetting != null){
				websetting.setBuiltInZoomControls(true);
				websetting.setJavaScriptEnabled(true);
				// onCreate already runs on the UI thread, so this Runnable runs at once. High
				// density maps to FAR, medium to MEDIUM and low to CLOSE; any other value, e.g.
				// 320 dpi, keeps the MEDIUM default.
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
				// LOAD_NO_CACHE makes each visit fetch the page from the network.
				webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
				// 设置此属性，可任意比例缩放。
				webSettings.setUseWideViewPort(true);
				webSettings.setLoadWithOverviewMode(true);
        	}
        	// The page loads even when the settings were null and left unconfigured.
        	wvContorl.loadUrl(strUrl);        	
        }
	}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		switch (keyCode){
		case KeyEvent.KEYCODE_BACK:{
			// Only the key-down of back is handled and consumed; its key-up and every other key
			// fall through to super.
			if (event.getAction() == KeyEvent.ACTION_DOWN){
				if (wvContorl.canGoBack()) {
					wvContorl.goBack();
				}
				else{
					Intent intent = new Intent();
		        	intent.setClass(AboutUsActivity.this, MyMainPage.class);
		        	startActivity(intent);
		        	finish();
				}
				return true;
			}
		}
		}		
		return super.onKeyDown(keyCode, event);
	}	
	@Override
	public void onBackPressed(){
		// Goes straight to MyMainPage like the no-history branch of onKeyDown, but without
		// checking WebView history first.
		Intent intent = new Intent();
    	intent.setClass(AboutUsActivity.this, MyMainPage.class);
    	startActivity(intent);
    	finish();		
	}
	
	/**
	 * Does nothing; the title button it would serve is hidden in onCreate.
	 */
	public void onClickTitleBarButton(View v){
		
	}

}
