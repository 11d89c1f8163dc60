/*
 * Shows a specialist agreement as HTML in a zoomable WebView. The page is read from an asset
 * chosen by screen orientation, and each "{0}" placeholder is replaced with the spname intent
 * extra before loading.
 */
package tw.com.lanritro;

import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.utility.ActivityNoMenu;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import tw.com.draveria.R;

public class SPTreaty extends ActivityNoMenu {
	private String spname;
	private WebView wvTreaty;
    private WebSettings websetting;
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.sp_treaty);
		if (customTitleSupported)
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		
		TextView myTitleText = (TextView) findViewById(R.id.textView1);
		if (myTitleText != null)
			myTitleText.setText(R.string.strSPTreaty);

		Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
		if (myTitleBtn != null)
			myTitleBtn.setVisibility(View.INVISIBLE);

		ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title);
		if (myTitleImgView != null)
			myTitleImgView.setVisibility(View.INVISIBLE);		
		
		
		Intent intent = getIntent();
		spname = intent.getExtras().getString("spname");
		
		String strFileContents = "";
		AssetManager am = getAssets();
		BufferedInputStream buf;
		
		Configuration conf = getResources().getConfiguration();
		int orient = conf.orientation;
		try {
			// Landscape uses a separate, larger page. Any other orientation uses the normal one.
			if (orient != Configuration.ORIENTATION_LANDSCAPE)
				buf = new BufferedInputStream(am.open("sp_treaty.html"));
			else
				buf = new BufferedInputStream(am.open("sp_treaty_big.html"));

			int bytesRead;
			byte[] contents = new byte[2048];
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			// Read the file in pieces and append it to your buffer
		    while ((bytesRead = buf.read(contents)) != -1) {
		        out.write(contents, 0, bytesRead);
            }
		    // Uses the platform default charset, which is UTF-8 on Android. The text is assigned
		    // only after the whole file is read, so on an IOException it stays "" and the WebView
		    // shows an empty page.
		    strFileContents = new String(out.toByteArray());

			buf.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		
		// String.replace substitutes every literal "{0}", not only the first one.
		strFileContents = strFileContents.replace("{0}", spname);
        wvTreaty = (WebView)findViewById(R.id.wvSPContract);
        websetting = wvTreaty.getSettings();
        websetting.setBuiltInZoomControls(true);
		wvTreaty.loadDataWithBaseURL(null, strFileContents, "text/html", "UTF-8", null);
	}
}
