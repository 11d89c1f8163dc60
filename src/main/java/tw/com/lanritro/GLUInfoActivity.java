/*
 * Shows a help page on glucose colour meanings, a local HTML asset picked by device language, in a
 * WebView. onCreate builds the custom title bar, chooses the asset URL and sets zoom, cache and
 * viewport before loading it. NewsWebViewClient keeps every followed link inside the same WebView,
 * and onClickTitleBarButton ends the activity.
 */
package tw.com.lanritro;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainActivity;

import java.util.Locale;

import tw.com.draveria.R;

@SuppressLint("DefaultLocale") 
public class GLUInfoActivity extends MainActivity {
    private String TAG = "GLUInfoActivity";
    

    SoHappyParameter par = new SoHappyParameter();

    private WebView wvContorl;
    private WebSettings websetting;
    /**
     * Default asset, kept for any locale the checks in onCreate do not match.
     */
    private String url = "file:///android_asset/glucose_colormean_en.htm";
    
    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        // 設定客製化標題,一定要在 setContentView 之前，否則會閃退
        boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        // 設定view界面
        setContentView(R.layout.app_news_content);
        if (customTitleSupported) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                    R.layout.titlebar);
        }
        // 設定標題名稱
        TextView myTitleText = (TextView) findViewById(R.id.textView1);
        if (myTitleText != null) {
            myTitleText.setText(R.string.data_mean_title);
        }
        // 設定側邊BUTTON
        Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
        // Unlike the other screens here, which hide this button, it is shown with a transparent
        // background and the strNotificationOff text.
        if(myTitleBtn !=null)
        {
        	myTitleBtn.setVisibility(View.VISIBLE);
        	myTitleBtn.setText(R.string.strNotificationOff);
        	myTitleBtn.setBackgroundColor(Color.TRANSPARENT);
        }
        
        ImageView myTitleImgView = (ImageView)findViewById(R.id.imgView_title);
        if(myTitleImgView != null)
        {
            myTitleImgView.setVisibility(View.INVISIBLE); 
        }
        
        // 依語系選擇說明頁
        if ((Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("TW")))
        {
        	url = "file:///android_asset/glucose_colormean_tw.htm";
        }
        else if ((Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("CN")))
        {
        	url = "file:///android_asset/glucose_colormean_cn.htm";
        }
        else if ((Locale.getDefault().getLanguage().equals("en")))
        {
        	url = "file:///android_asset/glucose_colormean_en.htm";
        }
        
        wvContorl = (WebView) findViewById(R.id.wvnews_content);
        if(wvContorl != null)
        {
        	wvContorl.setWebViewClient(new NewsWebViewClient());
        	wvContorl.setWebChromeClient(new WebChromeClient());
        	
            websetting = wvContorl.getSettings();
            
            if(websetting != null)
            {
           	 	websetting.setBuiltInZoomControls(true);
           	 	websetting.setJavaScriptEnabled(true);
                // Runs at once, because onCreate is already on the main thread. Low density maps
                // to CLOSE, medium to MEDIUM and high to FAR; any other density, for example 320
                // or 480 dpi, keeps MEDIUM.
                runOnUiThread(new Runnable() {
                    public void run() {
                   	 int screenDensity = getResources().getDisplayMetrics().densityDpi;
                        ZoomDensity zoomDensity = ZoomDensity.MEDIUM;
                        switch (screenDensity){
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
       
                        wvContorl.getSettings().setDefaultZoom(zoomDensity);
                   }
                });
                
                WebSettings webSettings = wvContorl.getSettings(); 
                // With caching off, each load reads the asset afresh; a wide viewport with
                // overview mode scales the page to fit the WebView width.
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); 
                webSettings.setUseWideViewPort(true); //將圖片調整到適合webView的大小
                webSettings.setLoadWithOverviewMode(true); // ">>縮放至屏幕的大小
            }
            
            wvContorl.loadUrl(url);
        }
       
	}

	/**
	 * Adds no key handling of its own; every key goes to MainActivity unchanged.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Ends the activity and returns to whatever screen started it.
	 */
	public void onClickTitleBarButton( View view)
	{
		finish();
	}
	private class NewsWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	// Logs each link and loads it in the same view; returning true tells the WebView the
        	// URL was handled here, so no outside browser opens.
        	Log.i(TAG, "URL="+url);
        	
            view.loadUrl(url);
            return true;
        }

    }
}
