/*
 * Shows the service terms in a zoomable WebView under a custom title bar. The page is a bundled
 * HTML asset, chosen from the screen orientation and from the language and country of the default
 * locale.
 */
package tw.com.lanritro;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import tw.com.draveria.R;

public class RegisterTreaty extends Activity {

	// =========================================================
	// OBJECT
	// =========================================================
	// WebView
	private WebView wvTreaty;
	private WebSettings websetting;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// request a custom title bar
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.my_treaty);
		
		// The custom title layout is installed only when the feature request made before
		// setContentView succeeded.
		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
	    }
	    // set the text of the title
		TextView myTitleText = (TextView) findViewById(R.id.textView1);
		if (myTitleText != null) {
			myTitleText.setText(R.string.strSPTreaty);
		}
	
		// The title bar's button and image are hidden because this screen offers no action. Each
		// lookup is null-checked so the screen still opens when the view is absent.
		Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
		if (myTitleBtn != null) {
			myTitleBtn.setVisibility(View.INVISIBLE);
		}

		ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title);
		if (myTitleImgView != null) {
			myTitleImgView.setVisibility(View.INVISIBLE);
		}
		
		
		// WebView
		wvTreaty = (WebView) findViewById(R.id.wvMyContract);
		websetting = wvTreaty.getSettings();
		websetting.setBuiltInZoomControls(true);

		Configuration conf = getResources().getConfiguration(); 
		// In landscape one fixed asset is loaded whatever the locale. In portrait, Taiwan and
		// mainland Chinese locales get their own pages, any English locale gets the English page,
		// and every other locale falls back to the Taiwan page. For example, zh_HK matches neither
		// Chinese branch nor en, so it gets the Taiwan page.
		if (conf.orientation != Configuration.ORIENTATION_LANDSCAPE) {
			if (Locale.getDefault().getLanguage().equals("zh") && 
				Locale.getDefault().getCountry().equals("TW")) {
				wvTreaty.loadUrl("file:///android_asset/conditions_zh-tw.htm");
			} else if (Locale.getDefault().getLanguage().equals("zh") && 
				Locale.getDefault().getCountry().equals("CN")) {
				wvTreaty.loadUrl("file:///android_asset/conditions_zh-cn.htm");
			} else if (Locale.getDefault().getLanguage().equals("en")) {
				wvTreaty.loadUrl("file:///android_asset/conditions_en-us.htm");
			} else {					
				wvTreaty.loadUrl("file:///android_asset/conditions_zh-tw.htm");
			}
		} else {
			wvTreaty.loadUrl("file:///android_asset/my_treaty_big.html");
		}
	}
	
}
