/*
 * Draws blood sugar charts in a WebView for the last 14 days, 1 month, 3 months or 6 months.
 * onCreate sets up the title bar, buttons and WebView and picks a default chart size from
 * orientation and screen size class. getScreenSize then overwrites that size from the WebView's
 * measured size, and one second later the 14-day button is acted on as if tapped.
 * onSelectButtonClick builds a BloodSugarChartGenerator for the chosen range and restyles the
 * buttons; layoutChart loads the generated HTML. height and wwidth are shared by getScreenSize and
 * every generator built afterwards.
 */
package tw.com.lanritro;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.utility.ActivityNoMenu;

import tw.com.draveria.R;
import tw.org.pribeno.www.android.threeheight.businesslogics.BloodSugarChartGenerator;
import tw.org.pribeno.www.android.threeheight.entities.BloodSugarEntityManager;
import tw.org.pribeno.www.android.threeheight.views.LabelMode;
import tw.org.pribeno.www.android.utils.ItriDateTime;

public class GLU_chart extends ActivityNoMenu{

    private WebView webChart;
    private Button btn14d;
    private Button btn1m;
    private Button btn3m;
    private Button btn6m;

    /**
     * Chart kind for layoutChart: 1 shows the MealBADiff chart, and any other value shows the
     * history chart; onCreate sets 0.
     */
    private int menuSelectedIdx;
    private BloodSugarChartGenerator chartGenerator;

    /**
     * end is fixed when onCreate runs and each range's start is counted back from it, so every
     * chart ends at the moment the screen was opened.
     */
    private ItriDateTime start;
    private ItriDateTime end;
    
    private BloodSugarEntityManager entityManager;
    /**
     * Created on first use, then reused by every range query.
     */
    public BloodSugarEntityManager getEntityManager() 
    {
        if(entityManager == null)
        {
            entityManager = new BloodSugarEntityManager(this);
        }
        return entityManager;
    }
    
    /**
     * Chart height and width passed to the generator; these defaults are replaced by the
     * size-class values in onCreate and then by getScreenSize.
     */
    int height = 407;
    int wwidth = 280;

    int orient;

    //////////////////////////////////
    // Initialization
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature must be requested before setContentView, and initialTitleBar runs after it
        // so findViewById can find the title views.
        boolean customTitleSupported = requestWindowFeature( Window.FEATURE_CUSTOM_TITLE );
        setContentView(R.layout.bsactivity);
        Configuration config = getResources().getConfiguration();

        orient = config.orientation;
        initialTitleBar(customTitleSupported);
        btn14d = (Button) findViewById(R.id.btn14d);
        btn1m = (Button) findViewById(R.id.btn1m);
        btn3m = (Button) findViewById(R.id.btn3m);
        btn6m = (Button) findViewById(R.id.btn6m);
        
        webChart = (WebView) findViewById(R.id.webChart);
        webChart.getSettings().setJavaScriptEnabled(true);
        webChart.setWebViewClient(new WebViewClient());
 		WebChromeClient cClient = new WebChromeClient();
 		webChart.setWebChromeClient(cClient);
        //設定中文語系, 統一使用BIG5碼
	    webChart.getSettings().setDefaultTextEncodingName("BIG5");
	
	    end = new ItriDateTime();
	    
	 	menuSelectedIdx = 0;
	 	
	 	//設定圖表長寬
	 	if (orient == Configuration.ORIENTATION_LANDSCAPE){
				// Masking screenLayout with SCREENLAYOUT_SIZE_MASK isolates the size class.
				// Landscape uses 500 by 700 for every class; portrait uses 672 by 520 on large and
				// xlarge screens and 407 by 280 otherwise.
				switch (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
				case Configuration.SCREENLAYOUT_SIZE_LARGE:
					height = 500;
					wwidth = 700;
					break;
				case Configuration.SCREENLAYOUT_SIZE_NORMAL:
					height = 500;
					wwidth = 700;
					break;
				default:
					height = 500;
					wwidth = 700;
			}
		}else{
			switch (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
				case Configuration.SCREENLAYOUT_SIZE_LARGE:
					height = 672;
					wwidth = 520;
					break;
				case Configuration.SCREENLAYOUT_SIZE_XLARGE:
					height = 672;
			    	wwidth = 520;
					break;
				default:
					height = 407;
			    	wwidth = 280;
			}
		}
		
		// 取得螢幕大小
		getScreenSize();
		
		Handler handler = new Handler();
		// The delay lets layout measure webChart and onWindowFocusChanged refresh the size before
		// the first chart reads height and wwidth.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				onSelectButtonClick(btn14d);		
			}
		},1000);
	}
   
	/**
	 * 捉取螢幕大小
	 */
	@Override
   public void onWindowFocusChanged(boolean hasFocus) {
      // Recomputes the size on every focus change; the new values reach only charts built
      // afterwards, not the one already shown.
      getScreenSize();
      super.onWindowFocusChanged(hasFocus);
    }
 
	//Activity 類就是一個Window的容器, 設計就是一個Window,
    //而對話盒, PopupWindow 等是另一個Window
	private void initialTitleBar(boolean customTitleSupported) {
        if (customTitleSupported) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        }
        // 設定標題名稱
        TextView myTitleText = (TextView) findViewById(R.id.textView1);
        if (myTitleText != null) {
            myTitleText.setText(R.string.bsactivity_webHistoryChart_title); // 歷史圖表
        }
        Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
        if (myTitleBtn != null) {
            myTitleBtn.setVisibility(View.INVISIBLE); // 不顯示側邊紐
        }
        ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title);
        if (myTitleImgView != null) {
        	myTitleImgView.setVisibility(View.INVISIBLE); // 不顯示側邊圖示
        }

    }
    
	/**
	 * 回到血糖記錄
	 */
    @Override
    public void onBackPressed() {  
    // Back opens NewOrEditBloodglucose with NewOrEdit set to true and finishes this screen,
    // instead of only returning to the previous activity.
    Intent intent = new Intent();
    intent.setClass(GLU_chart.this, NewOrEditBloodglucose.class);
    intent.putExtra("NewOrEdit", true);
    startActivity(intent);
    GLU_chart.this.finish();
    }
    
	/**
	 * Buttons are matched by identity. A view that is none of the four leaves chartGenerator
	 * unchanged, so layoutChart redraws the previous chart, or shows nothing if none was built. In
	 * each branch the chosen button gets the plain background and the selected text colour; the
	 * others get their _p background and the unselected colour.
	 */
	public void onSelectButtonClick(View selectedBtn) {
		
		if (selectedBtn == btn14d){
			// Counting both ends, 13 days back gives a 14-day span.
			start = end.addDays(-13);
			chartGenerator = new BloodSugarChartGenerator(getEntityManager().get14dBloodSugars(), this, start,
							end, LabelMode.NextDay, height, wwidth);
	
			// 改變顏色
	        btn14d.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_l));
	        btn14d.setTextColor(ContextCompat.getColor(this, R.color.selected_button_text));
	        
	        btn1m.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_m_p));
	        btn1m.setTextColor(ContextCompat.getColor(this, R.color.unselected_button_text));
	       
	        btn3m.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_m_p));
	        btn3m.setTextColor(ContextCompat.getColor(this, R.color.unselected_button_text));
	        
	        btn6m.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_r_p));
	        btn6m.setTextColor(ContextCompat.getColor(this, R.color.unselected_button_text));
	
		}
		
		if (selectedBtn == btn1m){
			// The one-month range is labelled by week; the three- and six-month ranges below use
			// month labels.
			start = end.addMonths(-1);
			chartGenerator = new BloodSugarChartGenerator(getEntityManager().get1mBloodSugars(), this, start,
					end, LabelMode.Week, height, wwidth);
			
			// 改變顏色
			btn14d.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_l_p));
	        btn14d.setTextColor(ContextCompat.getColor(this, R.color.unselected_button_text));
	       
	        btn1m.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_m));
	        btn1m.setTextColor(ContextCompat.getColor(this, R.color.selected_button_text));
	        
	        btn3m.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_m_p));
	        btn3m.setTextColor(ContextCompat.getColor(this, R.color.unselected_button_text));
	       
	        btn6m.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_r_p));
	        btn6m.setTextColor(ContextCompat.getColor(this, R.color.unselected_button_text));
	    }
		
		if (selectedBtn == btn3m){
			start = end.addMonths(-3);
			chartGenerator = new BloodSugarChartGenerator(getEntityManager().get3mBloodSugars(), this, start,
					end, LabelMode.Month, height, wwidth);
			
			// 改變顏色
			btn14d.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_l_p));
	        btn14d.setTextColor(ContextCompat.getColor(this, R.color.unselected_button_text));
	        
	        btn1m.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_m_p));
	        btn1m.setTextColor(ContextCompat.getColor(this, R.color.unselected_button_text));
	        
	        btn3m.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_m));
	        btn3m.setTextColor(ContextCompat.getColor(this, R.color.selected_button_text));
	        
	        btn6m.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_r_p));
	        btn6m.setTextColor(ContextCompat.getColor(this, R.color.unselected_button_text));

	    }
		
		if (selectedBtn == btn6m){
			start = end.addMonths(-6);
			chartGenerator = new BloodSugarChartGenerator(getEntityManager().get6mBloodSugars(), this, start,
					end, LabelMode.Month, height, wwidth);
			
			// 改變顏色
			btn14d.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_l_p));
	        btn14d.setTextColor(ContextCompat.getColor(this, R.color.unselected_button_text));
	        
	        btn1m.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_m_p));
	        btn1m.setTextColor(ContextCompat.getColor(this, R.color.unselected_button_text));
	        
	        btn3m.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_m_p));
	        btn3m.setTextColor(ContextCompat.getColor(this, R.color.unselected_button_text));
	        
	        btn6m.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_r));
	        btn6m.setTextColor(ContextCompat.getColor(this, R.color.selected_button_text));

	    }
	    layoutChart();
    }

    private void layoutChart() {
        // Does nothing until a button has built a generator. Relative references in the chart HTML
        // resolve against the app's assets, and the string is passed as utf-8 whatever default
        // encoding the WebView has.
        if (chartGenerator != null) {
            switch (menuSelectedIdx) {
            case 1:
                this.setTitle(R.string.bsactivity_webMealBADiffChart_title);
                webChart.loadDataWithBaseURL("file:///android_asset/", chartGenerator.getMealBADiffChartScript(), "text/html", "utf-8", null);
                break;
            default:
                this.setTitle(R.string.bsactivity_webHistoryChart_title);
                webChart.loadDataWithBaseURL("file:///android_asset/", chartGenerator.getHistoryChartScript(), "text/html", "utf-8", null);
                break;
            }
        }
    }
    
    private void getScreenSize() {
    	//取得螢幕大小
    	DisplayMetrics displaymetrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    	int SCREEN_DPI = displaymetrics.densityDpi; //每英吋多少像素
    	// Turns measured pixels into dp, then subtracts 40; multiplying before dividing keeps
    	// integer precision. Example: 1200px high at 480dpi gives 1200*160/480 = 400, minus 40 is
    	// 360.
    	height = webChart.getMeasuredHeight()*DisplayMetrics.DENSITY_DEFAULT/SCREEN_DPI-40;  //40為外推值
    	wwidth = webChart.getMeasuredWidth()*DisplayMetrics.DENSITY_DEFAULT/SCREEN_DPI-40;
    }
}
