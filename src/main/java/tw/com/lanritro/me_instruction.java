/*
 * Shows an HTML page bundled in the app's assets inside a WebView, under a custom title bar with
 * the strMedalInstruction text and the title button and image hidden. In portrait the page is
 * chosen by the default locale; in landscape one fixed page is always loaded. On portrait screens
 * of size class large or xlarge, the page starts at 200 percent zoom.
 */
package tw.com.lanritro;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.utility.ActivityNoMenu;

import java.util.Locale;

import tw.com.draveria.R;

public class me_instruction extends ActivityNoMenu {
	 private WebView wvInstruction;
	 private WebSettings websetting;
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    	 
    	 setContentView(R.layout.me_instruction);
    	 
    	 if ( customTitleSupported ) {
    	        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
    	 }
    	 TextView myTitleText = (TextView)this.findViewById(R.id.textView1);
    	 if ( myTitleText != null ) {
    	        myTitleText.setText(R.string.strMedalInstruction); 
    	 }
    	 Button myTitleBtn = (Button)this.findViewById(R.id.btnTitle);
    	 if (myTitleBtn != null)
    	 {
    		 myTitleBtn.setVisibility(View.INVISIBLE);
    	 }
    	 ImageView myTitleImgView = (ImageView)this.findViewById(R.id.imgView_title);
    	 if (myTitleImgView != null)
    	 {
    		 myTitleImgView.setVisibility(View.INVISIBLE);
    	 }
    	 
    	 wvInstruction=(WebView)findViewById(R.id.wvMedalInstruction);
    	 // A plain WebViewClient keeps link navigation inside this WebView instead of handing it
    	 // to a browser, and WebChromeClient supplies the JavaScript dialog and progress hooks.
    	 wvInstruction.setWebViewClient(new WebViewClient());
    	 wvInstruction.setWebChromeClient(new WebChromeClient());
    	 wvInstruction.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);	
		 // A transparent background lets the activity's layout show behind the page.
		 wvInstruction.setBackgroundColor(Color.TRANSPARENT);
		 websetting = wvInstruction.getSettings();
		 // Scripts in the asset pages only run because JavaScript is turned on here.
		 websetting.setJavaScriptEnabled(true);
		 Configuration conf=getResources().getConfiguration();
		 // The orientation is read once here, so both checks below use the same value.
		 int orient=conf.orientation;
		 //scale up the page on large and xlarge screens in portrait
		if(orient!=Configuration.ORIENTATION_LANDSCAPE) {
			// Masking screenLayout with SIZE_MASK isolates the size class from the other flags
			// packed into that field.
			if(((conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE
					|| (conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
					&& websetting!=null){
				//比例有可能要再調整，以下只是暫訂
				wvInstruction.setInitialScale(200);
			}
		}
		if (orient!=Configuration.ORIENTATION_LANDSCAPE) {
			//依照不同語系顯示不同的instruction
			if(Locale.getDefault().getLanguage().equals("zh")&&Locale.getDefault().getCountry().equals("TW")){
				wvInstruction.loadUrl("file:///android_asset/awards_zh-tw.htm");
			}else if(Locale.getDefault().getLanguage().equals("zh")&&Locale.getDefault().getCountry().equals("CN")){
				wvInstruction.loadUrl("file:///android_asset/awards_zh-cn.htm");
			}else if(Locale.getDefault().getLanguage().equals("en")){
				wvInstruction.loadUrl("file:///android_asset/awards_en-us.htm");
			}else{
				wvInstruction.loadUrl("file:///android_asset/awards_zh-tw.htm");
			}
		}else{
			// Landscape ignores the locale and always loads the page from the me_main_big folder.
			wvInstruction.loadUrl("file:///android_asset/me_main_big/awards.htm");
		}
    }
}
