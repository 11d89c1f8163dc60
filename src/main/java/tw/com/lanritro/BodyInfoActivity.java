/*
 * Shows a body-composition report in a WebView: a localized HTML page from the app assets is
 * loaded and then filled in through JavaScript calls. onCreate reads the measurements from the
 * launching Intent and takes the user's height, birthday and gender from dbHelper. It also works
 * out BMI and the bmr-per-weight ratio. setColor and its helpers then pick one cell id per report
 * table, using gender, age, height and weight bands. NewsWebViewClient sends those ids, to be
 * colored green, and the formatted values to the page when loading starts and again when it
 * finishes. For this reason every field must be set before loadUrl is called.
 */
package tw.com.lanritro;

import android.content.Intent;
import android.graphics.Bitmap;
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

import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainActivity;

import java.util.Locale;

import tw.com.draveria.R;

public class BodyInfoActivity extends MainActivity
{
	private  String TAG = "BodyInfoActivity";
	SoHappyParameter par = new SoHappyParameter();
    
    protected WebView wvContorl;
	/**
	 * Default page, kept when the locale is none of zh-TW, zh-CN or English; a zh-HK device, for
	 * example, also gets this English page.
	 */
	protected String url = "file:///android_asset/body_info_en.htm";
	protected WebSettings websetting;
	protected Float weight;
	protected Float height;
	protected Float fbone;
	protected Float fat;
	protected float fvisceralFat, fprotein;
	protected Float fwater;
	protected Float fmuscle;
	protected Float bmr;
	protected Float bmi;
	/**
	 * bmr divided by weight, set in onCreate and shown in cell 9_1_0.
	 */
	protected float mc;
	/**
	 * One cell id per report table, chosen in setColor and its helpers before loadUrl and then
	 * passed to the page's setTableColor.
	 */
	protected String table1Id = "", table2Id = "", table3Id = "";
	protected String table4Id = "", table5Id = "", table6Id = "";
	protected String table7Id = "", table8Id = "", table9Id = "";
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);        
        // requestWindowFeature must come before setContentView, and its result decides whether the
        // custom title layout can be installed.
        boolean customTitleSupported = requestWindowFeature( Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.app_news_content);
        if (customTitleSupported)
        {
        	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        }
        
        TextView myTitleText = (TextView) findViewById(R.id.textView1);
        if (myTitleText != null)
        {
        	myTitleText.setText(R.string.data_mean_title);
        }
        
        Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
        if (myTitleBtn != null)
        {
        	myTitleBtn.setVisibility(View.VISIBLE);
        	myTitleBtn.setText(R.string.strNotificationOff);
        	myTitleBtn.setBackgroundColor(Color.TRANSPARENT);
        }

        ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title);
        if (myTitleImgView != null)
        {
        	myTitleImgView.setVisibility(View.INVISIBLE);
        }
   
    	//偵測語系
    	if (Locale.getDefault().getLanguage().equals("zh")
    		&& Locale.getDefault().getCountry().equals("TW"))
    	{
    		url = "file:///android_asset/body_info_tw.htm";
    	}
    	else if(Locale.getDefault().getLanguage().equals("zh")
    			&& Locale.getDefault().getCountry().equals("CN"))
    	{
    		url = "file:///android_asset/body_info_cn.htm";
    	}
    	else if(Locale.getDefault().getLanguage().equals("en"))
    	{
    		url = "file:///android_asset/body_info_en.htm";
    	}

        Intent intent = getIntent();
        // Missing extras default to 0; a Weight of 0 makes bmi 0 and makes mc infinite or NaN,
        // since both are float divisions.
        weight = intent.getFloatExtra("Weight", 0);    
        // Height comes from the stored user record through the inherited dbHelper and userinfo,
        // not from the Intent; the 10000 factor below treats it as centimetres.
        height = Float.valueOf(dbHelper.getUserHeight(userinfo.getUserName()));
        fvisceralFat = intent.getFloatExtra("FvisceralFat", 0);  
        fprotein = intent.getFloatExtra("Fprotein", 0);  
        Log.d("test", "內臟脂肪 = " + fvisceralFat + "蛋白質" + fprotein);
        bmr=intent.getFloatExtra("Bmr", 0);
        fat=intent.getFloatExtra("Fat", 0);
        fwater=intent.getFloatExtra("Fwater", 0);
        fmuscle=intent.getFloatExtra("Fmuscle", 0);
        fbone=intent.getFloatExtra("Fbone", 0);
        // For weight 70 and height 175: 10000 * 70 / 30625 = 22.857, shown on the page as "22.9".
        bmi = 10000 * weight / (height * height);
        // For bmr 1500 and weight 70 this gives 21.43, shown as "21.4".
        mc = bmr / weight;
        
        // Must run after bmi, fprotein and fvisceralFat are set, because setColor passes them on
        // to its helpers; age comes from the stored birthday via CommonFunction.birthdayToAge.
        setColor(CommonFunction.birthdayToAge(dbHelper.getBirthdayInUserTable(userinfo.getUserName())), dbHelper.getGenderInUserTable(userinfo.getUserName()), height, weight);        
        
        wvContorl = (WebView) findViewById(R.id.wvnews_content);
        if(wvContorl != null)
        {
        	//開啟超連結
        	wvContorl.setWebViewClient(new NewsWebViewClient());
        	wvContorl.setWebChromeClient(new WebChromeClient());

        	websetting = wvContorl.getSettings();
        	if(websetting != null)
        	{       		
        		//設定下面那些網頁可控選項
        		        		
        		//是否開啟內建可縮放的圖形控制
        		websetting.setBuiltInZoomControls(true);
        		//是否支援JavaScript scripting
        		websetting.setJavaScriptEnabled(true);
        		
        		// Called on the UI thread, as here in onCreate, runOnUiThread runs the Runnable at
        		// once, so the zoom is set before the page loads.
        		runOnUiThread(new Runnable() {
        			public void run() {
        				int iScreenDensity = getResources().getDisplayMetrics().densityDpi;
        				WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        				// Densities other than high, medium and low, such as xhdpi, keep the
        				// MEDIUM default.
        				switch (iScreenDensity) {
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
				webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用快取
				webSettings.setUseWideViewPort(true); // 可任意比例縮放
				webSettings.setLoadWithOverviewMode(true); // 縮放至螢幕的大小
        	}      	
        	// Loading starts only after all ids and values are set, because NewsWebViewClient
        	// reads these fields from its callbacks.
        	wvContorl.loadUrl(url);
        }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		return super.onKeyDown(keyCode, event);
	}
	
	public void onClickTitleBarButton(View v)
	{
		// finish() ends this activity and returns to the previous screen on the back stack.
		finish();
	}
	
	 /**
	  * Picks the cells for tables 1, 3, 4, 5 and 9, then lets the helpers fill the rest. Gender
	  * "1" selects the first group and any other value the second; gender must be non-null, since
	  * equals is called on it. Example: gender "1", age 35, height 172, weight 70 gives 1_1_2,
	  * 9_1_2, 4_1_3 and 5_1_2.
	  */
	 public void setColor(int age, String gender, float height, float weight)
	 {
		 if(gender.equals("1"))
		 {
			table3Id = "3_1_1";
			if(age < 30)
			{
				table1Id = "1_1_1";
				table9Id = "9_1_1";
			}
			else if(age < 50)
			{
				table1Id = "1_1_2";
				table9Id = "9_1_2";
			}
			else if(age < 70)
			{
				table1Id = "1_1_3";
				table9Id = "9_1_3";
			}		
			else
			{
				table1Id = "1_1_4";
				table9Id = "9_1_4";
			}
				
			// Height below 160 is the first band, 160 to 170 inclusive the second, and above 170
			// the third; weight uses 60 and 75 the same way.
			if(height < 160)
				table4Id = "4_1_1";
			else if(height <= 170)
				table4Id = "4_1_2";
			else
				table4Id = "4_1_3";
			if(weight < 60)
				table5Id = "5_1_1";
			else if(weight <= 75)
				table5Id = "5_1_2";
			else
				table5Id = "5_1_3";
			
		 }
		 else
		 {
			table3Id = "3_1_2";
			if(age < 30)
			{
				table1Id = "1_2_1";
				table9Id = "9_2_1";
			}
			else if(age < 50)
			{
				table1Id = "1_2_2";
				table9Id = "9_2_2";
			}
			else if(age < 70)
			{
				table1Id = "1_2_3";
				table9Id = "9_2_3";
			}		
			else
			{	
				table1Id = "1_2_4";
				table9Id = "9_2_4";
			}
				
			// Same scheme with lower bounds: height 150 and 160, weight 45 and 60, each upper
			// bound inclusive.
			if(height < 150)
				table4Id = "4_2_1";
			else if(height <= 160)
				table4Id = "4_2_2";
			else
				table4Id = "4_2_3";
			if(weight < 45)
				table5Id = "5_2_1";
			else if(weight <= 60)
				table5Id = "5_2_2";
			else
				table5Id = "5_2_3";
			
		 }
		 
		// These fill table7Id, table2Id and table6Id.
		setVFatAndProtein(gender, fprotein, fvisceralFat);
		setBodyfat(age, gender, fat);
		setBMI(bmi);
	 }
	 
	 //設定內臟脂肪和protein的顏色
	 protected void setVFatAndProtein(String gender, float protein, float vFat)
	 {
			Log.e("bodyInfo","protein = "+protein);
			
			//內臟脂肪的顏色
			table7Id = "7_1_1";
	 }
	 /**
	  * Chooses table2Id from gender and an age band (under 40, 40 to 59, 60 and over); a user
	  * whose gender is not "1" and who is aged 45 gets 2_5_2.
	  */
	 private void setBodyfat(int age, String gender, float bodyfat)
	 {
			if(gender.equals("1"))
			{
				if(age < 40)
				{
					table2Id = "2_1_2";
				}
				else if(age < 60)
				{
					table2Id = "2_2_2";
				}
				else
				{
					table2Id = "2_3_2";
				}
				
			}
			else
			{
				if(age < 40)
				{
					table2Id = "2_4_2";
				}
				else if(age < 60)
				{
					table2Id = "2_5_2";
				}
				else
				{
					table2Id = "2_6_2";
				}
			}
		}
	 private void setBMI(float bmi)
	 {
		 table6Id = "6_1_2";
	 }
	 
    /**
     * Keeps link navigation inside this WebView and pushes the report data into each page it
     * loads.
     */
    private class NewsWebViewClient extends WebViewClient
    {
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url)
    	{
    		Log.i(TAG,"URL=" + url);
    		// Loading the URL here and returning true keeps tapped links in this view instead of
    		// handing them to another app.
    		view.loadUrl(url);
    		//一定要回傳true
    		return true;
    	}
    	
    	//當頁面開始loading時會呼叫此函數
    	@Override
    	public void onPageStarted(WebView view, String url, Bitmap favicon)
    	{
			// Calls the page's setTableColor for each cell id with green. Calls made at page start
			// can come before the page's script is defined, so onPageFinished repeats the same
			// calls.
			wvContorl.loadUrl("javascript:setTableColor(\"" + table1Id + "\",\"#" + "00FF00" + "\")");
			wvContorl.loadUrl("javascript:setTableColor(\"" + table2Id + "\",\"#" + "00FF00" + "\")");
			wvContorl.loadUrl("javascript:setTableColor(\"" + table3Id + "\",\"#" + "00FF00" + "\")");
			wvContorl.loadUrl("javascript:setTableColor(\"" + table4Id + "\",\"#" + "00FF00" + "\")");
			wvContorl.loadUrl("javascript:setTableColor(\"" + table5Id + "\",\"#" + "00FF00" + "\")");
			wvContorl.loadUrl("javascript:setTableColor(\"" + table6Id + "\",\"#" + "00FF00" + "\")");
			wvContorl.loadUrl("javascript:setTableColor(\"" + table7Id + "\",\"#" + "00FF00" + "\")");
			wvContorl.loadUrl("javascript:setTableColor(\"" + table8Id + "\",\"#" + "00FF00" + "\")");
			wvContorl.loadUrl("javascript:setTableColor(\"" + table9Id + "\",\"#" + "00FF00" + "\")");
			
			// Values go into cells 1_1_0 to 9_1_0 as bold HTML inside a JavaScript string. bmr is
			// rounded to a whole number, so 1523.6 becomes "1524", and the others keep one decimal
			// using the default locale's separator.
			wvContorl.loadUrl("javascript:setValue(\"" + "1_1_0" + "\",\" <B>"
					+ String.format("%.0f", bmr) + "</B>\")");
			wvContorl.loadUrl("javascript:setValue(\"" + "2_1_0" + "\",\" <B>"
					+ String.format("%.1f", fat) + "</B>\")");
			wvContorl.loadUrl("javascript:setValue(\"" + "3_1_0" + "\",\" <B>"
					+ String.format("%.1f", fwater) + "</B>\")");
			wvContorl.loadUrl("javascript:setValue(\"" + "4_1_0" + "\",\" <B>"
					+ String.format("%.1f", fmuscle) + "</B>\")");
			wvContorl.loadUrl("javascript:setValue(\"" + "5_1_0" + "\",\" <B>"
					+ String.format("%.1f", fbone) + "</B>\")");
			wvContorl.loadUrl("javascript:setValue(\"" + "6_1_0" + "\",\" <B>"
					+ String.format("%.1f", bmi) + "</B>\")");
			wvContorl.loadUrl("javascript:setValue(\"" + "7_1_0" + "\",\" <B>"
					+ String.format("%.1f", fvisceralFat) + "</B>\")");
			wvContorl.loadUrl("javascript:setValue(\"" + "8_1_0" + "\",\" <B>"
					+ String.format("%.1f", fprotein) + "</B>\")");
			wvContorl.loadUrl("javascript:setValue(\"" + "9_1_0" + "\",\" <B>"
					+ String.format("%.1f", mc) + "</B>\")");
    	}
    	
    	//當頁面載入完成時,會進入此函數
    	@Override
    	public void onPageFinished(WebView view, String url)
    	{
    		// Same calls as in onPageStarted, made again now that the page and its functions are
    		// loaded.
    		wvContorl.loadUrl("javascript:setTableColor(\"" + table1Id + "\",\"#" + "00FF00" + "\")");
			wvContorl.loadUrl("javascript:setTableColor(\"" + table2Id + "\",\"#" + "00FF00" + "\")");
			wvContorl.loadUrl("javascript:setTableColor(\"" + table3Id + "\",\"#" + "00FF00" + "\")");
			wvContorl.loadUrl("javascript:setTableColor(\"" + table4Id + "\",\"#" + "00FF00" + "\")");
			wvContorl.loadUrl("javascript:setTableColor(\"" + table5Id + "\",\"#" + "00FF00" + "\")");
			wvContorl.loadUrl("javascript:setTableColor(\"" + table6Id + "\",\"#" + "00FF00" + "\")");
			wvContorl.loadUrl("javascript:setTableColor(\"" + table7Id + "\",\"#" + "00FF00" + "\")");
			wvContorl.loadUrl("javascript:setTableColor(\"" + table8Id + "\",\"#" + "00FF00" + "\")");
			wvContorl.loadUrl("javascript:setTableColor(\"" + table9Id + "\",\"#" + "00FF00" + "\")");
			
			wvContorl.loadUrl("javascript:setValue(\"" + "1_1_0" + "\",\" <B>"
					+ String.format("%.0f", bmr) + "</B>\")");
			wvContorl.loadUrl("javascript:setValue(\"" + "2_1_0" + "\",\" <B>"
					+ String.format("%.1f", fat) + "</B>\")");
			wvContorl.loadUrl("javascript:setValue(\"" + "3_1_0" + "\",\" <B>"
					+ String.format("%.1f", fwater) + "</B>\")");
			wvContorl.loadUrl("javascript:setValue(\"" + "4_1_0" + "\",\" <B>"
					+ String.format("%.1f", fmuscle) + "</B>\")");
			wvContorl.loadUrl("javascript:setValue(\"" + "5_1_0" + "\",\" <B>"
					+ String.format("%.1f", fbone) + "</B>\")");
			wvContorl.loadUrl("javascript:setValue(\"" + "6_1_0" + "\",\" <B>"
					+ String.format("%.1f", bmi) + "</B>\")");
			wvContorl.loadUrl("javascript:setValue(\"" + "7_1_0" + "\",\" <B>"
					+ String.format("%.1f", fvisceralFat) + "</B>\")");
			wvContorl.loadUrl("javascript:setValue(\"" + "8_1_0" + "\",\" <B>"
					+ String.format("%.1f", fprotein) + "</B>\")");
			wvContorl.loadUrl("javascript:setValue(\"" + "9_1_0" + "\",\" <B>"
					+ String.format("%.1f", mc) + "</B>\")");
    	}
    }
}
