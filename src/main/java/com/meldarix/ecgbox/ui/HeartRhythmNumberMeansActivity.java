/*
 * Shows an explanation page for the heart-rate numbers, with a close button in the title bar that
 * finishes the activity. An optional image and the folder for a bundled HTML page are both named
 * in string resources, so resource qualifiers can choose different content. The page
 * number_mean_w640.html is loaded into a WebView from the app's assets under that folder.
 */
package com.meldarix.ecgbox.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldarix.ecgbox.ECG_RES;
import com.meldarix.ecgbox.helper.Helper;
import com.meldarix.ecgbox.utility.BaseActivity;

public class HeartRhythmNumberMeansActivity extends BaseActivity {
	private static final String TAG = "HR_NM_Activity";

	WebView wv_tips = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		mCustomTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ECG_RES.HEART_RHYTHM_LAYOUT.NUMBER_MEANS_ASSET_WEB);
		setupNormalTitle(this, HeartRhythmNewActivity.class, Helper.R.getStringId(mContext, ECG_RES.STRING.HR_NUMBER_MEANS_TITLE));
		findView();
	}

	private void findView() {
		// 初始化title
		initTitle();

		// 設定圖片資源(假如有的話)
		ImageView iv_tips = (ImageView) findViewByName("iv_tips");
		if (iv_tips != null) {
			// The drawable is named by a string resource and then resolved to an id.
			String drawable_name = getResources().getString(getStringId("ecg_number_means_drawable_name"));
			iv_tips.setImageResource(getDrawableId(drawable_name));
		}

		// 設定網頁
		wv_tips = (WebView) findViewByName("wv_tips");
		if (wv_tips != null) {
			WebSettings webViewSettings = wv_tips.getSettings();
			// The asset page gets JavaScript, DOM storage and database storage, with the database
			// kept under the app's own databases directory.
			webViewSettings.setJavaScriptEnabled(true);
			webViewSettings.setDomStorageEnabled(true);
			webViewSettings.setDatabaseEnabled(true);
			webViewSettings.setDatabasePath("/data/data/" + getPackageName() + "/databases");
			// A wide viewport combined with overview mode scales the page to fit the view's width.
			webViewSettings.setUseWideViewPort(true);
			webViewSettings.setLoadWithOverviewMode(true);
			String uri = String.format("file:///android_asset/%s/number_mean_w640.html", getResources().getString(getStringId("ecg_number_means_asset_folder_name")));
			Log.i(TAG, "trying open web in asset : " + uri);
			wv_tips.loadUrl(uri);
		}
	}

	// 設定title內容
	private void initTitle() {
		// The title's right button is reused as a close button that only finishes this activity.
		TextView action_right = (TextView) findViewById(Helper.R.getIdByName(mContext, "id", "action_btn_right"));
		action_right.setText(getStringId("ecg_close")); // 關閉
		action_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HeartRhythmNumberMeansActivity.this.finish();
			}
		});
	}
}
