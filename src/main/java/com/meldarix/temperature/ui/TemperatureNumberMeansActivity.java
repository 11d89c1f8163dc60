/*
 * Shows a bundled HTML asset page in a WebView and picks the language version of the page from the
 * device's default locale. The page loads once, while the view is set up during onCreate, and the
 * close button only finishes the activity.
 */
package com.meldarix.temperature.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.meldarix.temperature.utility.BaseActivity;

import java.util.Locale;

public class TemperatureNumberMeansActivity extends BaseActivity {
    private static final String TAG = "TemperatureNumberMeansActivity";

    WebView wv_tips = null;

    /**
     * Callback activity when activity first created
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getApplicationContext();
        mCustomTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView("temperature_sdk_number_means_layout");

        findView();

    }

    private void findView() {

        wv_tips = (WebView)findViewByName("wv_tips");

        // If the layout has no such view, nothing is loaded.
        if(wv_tips!=null){

            // JavaScript and DOM storage are enabled for the page, and the wide viewport together
            // with overview mode fits the page's width to the screen.
            WebSettings webViewSettings = wv_tips.getSettings();
            webViewSettings.setJavaScriptEnabled(true);
            webViewSettings.setDomStorageEnabled(true);

            webViewSettings.setUseWideViewPort(true);//将图片调整到适合webView的大小
            webViewSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小

            // The _tw page is the default, so any locale not matched below, such as French, gets
            // it too; zh-CN gets the _cn page and any English locale gets the _en page.
            String url = "file:///android_asset/temp_colormean/temp_colormean_tw.htm";

            if(Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("TW"))
                url= "file:///android_asset/temp_colormean/temp_colormean_tw.htm";
            else if(Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("CN"))
                url= "file:///android_asset/temp_colormean/temp_colormean_cn.htm";
            else if(Locale.getDefault().getLanguage().equals("en"))
                url= "file:///android_asset/temp_colormean/temp_colormean_en.htm";


            Log.i(TAG,"trying open web in asset : " + url);
            wv_tips.loadUrl(url);

        }

    }
    /**
     * Bound from the layout; only closes the screen.
     */
    public void onClickClose(View view) {
        finish();
    }
}
