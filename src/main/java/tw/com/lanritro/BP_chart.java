/*
 * Shows blood-pressure charts for a chosen date range in a WebView, as HTML built by
 * BloodPressureChartGenerator. onCreate sets up the WebView and picks a preset chart size.
 * getScreenSize then replaces that size with the WebView's measured size, and does so again on
 * every focus change. One second after creation the 7-day range is selected. Each range button
 * builds a new generator from the entity manager's records for that range, restyles the four
 * buttons and calls layoutChart, which loads the generator's script for the kind of chart picked
 * by menuSelectedIdx.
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
import tw.org.pribeno.www.android.threeheight.businesslogics.BloodPressureChartGenerator;
import tw.org.pribeno.www.android.threeheight.entities.BloodPressureEntityManager;
import tw.org.pribeno.www.android.threeheight.views.LabelMode;
import tw.org.pribeno.www.android.utils.ItriDateTime;

public class BP_chart extends ActivityNoMenu {
	private BloodPressureChartGenerator chartGenerator;
	private ItriDateTime start;
	private ItriDateTime end;
	private Button btn7d;
	private Button btn14d;
	private Button btn1m;
	private Button btn3m;
	private WebView webChart;
	/**
	 * Picks the chart kind in layoutChart: 1 to 4 select trend, candle, distribution or statistic,
	 * and any other value gives the history chart. onCreate sets it to 0.
	 */
	private int menuSelectedIdx;
	int orient;
	/**
	 * Chart height and width handed to each new generator; these starting values match the
	 * small-screen portrait preset in onCreate.
	 */
	int height = 407;
	int wwidth = 280;

	private BloodPressureEntityManager entityManager = null;

	/**
	 * Creates the manager on first use and then reuses it, so every range button queries the same
	 * instance.
	 */
	public BloodPressureEntityManager getEntityManager() {
		if (entityManager == null) {
			entityManager = new BloodPressureEntityManager(this);
		}
		return entityManager;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView; its result decides whether
		// initialTitleBar swaps in the custom title layout.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.bpactivity);

		Configuration config = getResources().getConfiguration();
		orient = config.orientation;
		initialTitleBar(customTitleSupported);

		btn7d = (Button) findViewById(R.id.btn7d);
		btn14d = (Button) findViewById(R.id.btn14d);
		btn1m = (Button) findViewById(R.id.btn1m);
		btn3m = (Button) findViewById(R.id.btn3m);

		webChart = (WebView) findViewById(R.id.webChart);
		webChart.getSettings().setJavaScriptEnabled(true);
		webChart.setWebViewClient(new WebViewClient());
		WebChromeClient cClient = new WebChromeClient();
		webChart.setWebChromeClient(cClient);
		// Only a default encoding for pages that declare none; layoutChart passes "utf-8"
		// explicitly when it loads chart data.
		webChart.getSettings().setDefaultTextEncodingName("BIG5");

		// Every range counts back from this moment, taken once at creation, so the ranges stay
		// fixed while the activity is open.
		end = new ItriDateTime();
		menuSelectedIdx = 0;

		if (orient == Configuration.ORIENTATION_LANDSCAPE) {
			height = 500;
			wwidth = 700;
		} else {
			// Portrait sizing depends on the screen size class: large and xlarge screens get 672
			// by 520, all others 407 by 280.
			if (((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
					|| ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
				height = 672;
				wwidth = 520;
			} else {
				height = 407;
				wwidth = 280;
			}
		}
		// Overwrites the preset just chosen with a size derived from the WebView's measured
		// dimensions.
		getScreenSize();
		final Handler handler = new Handler();
		// The default 7-day chart is built on the UI thread after 1000 ms; it reads height and
		// wwidth when it runs, so it uses the latest value getScreenSize stored.
		handler.postDelayed(new Runnable() {
			public void run() {
				onSelectButtonClick(btn7d);
			}
		}, 1000);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Recomputes the chart size whenever focus changes; the new size only affects generators
		// built by later button clicks.
		getScreenSize();
		super.onWindowFocusChanged(hasFocus);
	}

	private void initialTitleBar(boolean customTitleSupported) {
		if (customTitleSupported)
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.titlebar);

		TextView myTitleText = (TextView) findViewById(R.id.textView1);
		if (myTitleText != null) {
			myTitleText.setText(R.string.bpactivity_webHistoryChart_title);
		}

		Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
		if (myTitleBtn != null) {
			myTitleBtn.setVisibility(View.INVISIBLE);
		}

		ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title);
		if (myTitleImgView != null) {
			myTitleImgView.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void onBackPressed() {
		// Back does not return to the previous screen in the stack; it opens the entry screen in
		// "new" mode and closes this chart.
		Intent intent = new Intent();
		intent.setClass(BP_chart.this, NewOrEditBloodPressure.class);
		intent.putExtra("NewOrEdit", true);

		startActivity(intent);
		finish();
	}

	/**
	 * Compares the view by identity with the four range buttons. A view that matches none keeps
	 * the previous generator, and layoutChart simply reloads its chart.
	 */
	public void onSelectButtonClick(View v) {
		if (v == btn7d) {
			// -6 makes the range span seven calendar days counting both ends; for example, if end
			// falls on the 10th, start falls on the 4th. The 14-day case uses -13 for the same
			// reason.
			start = end.addDays(-6);
			chartGenerator = new BloodPressureChartGenerator(
					getEntityManager().get7dBloodPressurs(), this, start, end,
					LabelMode.Day, height, wwidth);
			// The chosen button gets the drawable without the _p suffix and the selected text
			// color; the other three get their _p drawables and the unselected color.
			btn7d.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.chart_btn_l));
			btn7d.setTextColor(ContextCompat.getColor(this,
					R.color.selected_button_text));
			btn14d.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.chart_btn_m_p));
			btn14d.setTextColor(ContextCompat.getColor(this,
					R.color.unselected_button_text));
			btn1m.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.chart_btn_m_p));
			btn1m.setTextColor(ContextCompat.getColor(this,
					R.color.unselected_button_text));
			btn3m.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.chart_btn_r_p));
			btn3m.setTextColor(ContextCompat.getColor(this,
					R.color.unselected_button_text));
		}
		if (v == btn14d) {
			start = end.addDays(-13);
			chartGenerator = new BloodPressureChartGenerator(
					getEntityManager().get14dBloodPressurs(), this, start, end,
					LabelMode.NextDay, height, wwidth);
			btn7d.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.chart_btn_l_p));
			btn7d.setTextColor(ContextCompat.getColor(this,
					R.color.unselected_button_text));
			btn14d.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.chart_btn_m));
			btn14d.setTextColor(ContextCompat.getColor(this,
					R.color.selected_button_text));
			btn1m.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.chart_btn_m_p));
			btn1m.setTextColor(ContextCompat.getColor(this,
					R.color.unselected_button_text));
			btn3m.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.chart_btn_r_p));
			btn3m.setTextColor(ContextCompat.getColor(this,
					R.color.unselected_button_text));
		}
		if (v == btn1m) {
			// Month-based ranges step back by calendar months rather than a fixed number of days,
			// and label the axis by week or by month.
			start = end.addMonths(-1);
			chartGenerator = new BloodPressureChartGenerator(
					getEntityManager().get1mBloodPressurs(), this, start, end,
					LabelMode.Week, height, wwidth);
			btn7d.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.chart_btn_l_p));
			btn7d.setTextColor(ContextCompat.getColor(this,
					R.color.unselected_button_text));
			btn14d.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.chart_btn_m_p));
			btn14d.setTextColor(ContextCompat.getColor(this,
					R.color.unselected_button_text));
			btn1m.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.chart_btn_m));
			btn1m.setTextColor(ContextCompat.getColor(this,
					R.color.selected_button_text));
			btn3m.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.chart_btn_r_p));
			btn3m.setTextColor(ContextCompat.getColor(this,
					R.color.unselected_button_text));
		}
		if (v == btn3m) {
			start = end.addMonths(-3);
			chartGenerator = new BloodPressureChartGenerator(
					getEntityManager().get3mBloodPressurs(), this, start, end,
					LabelMode.Month, height, wwidth);
			btn7d.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.chart_btn_l_p));
			btn7d.setTextColor(ContextCompat.getColor(this,
					R.color.unselected_button_text));
			btn14d.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.chart_btn_m_p));
			btn14d.setTextColor(ContextCompat.getColor(this,
					R.color.unselected_button_text));
			btn1m.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.chart_btn_m_p));
			btn1m.setTextColor(ContextCompat.getColor(this,
					R.color.unselected_button_text));
			btn3m.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.chart_btn_r));
			btn3m.setTextColor(ContextCompat.getColor(this,
					R.color.selected_button_text));
		}

		layoutChart();
	}

	private void layoutChart() {
		// Nothing is loaded until a range has been chosen, so before the delayed 7-day selection
		// runs the WebView stays empty.
		if (chartGenerator != null) {
			switch (menuSelectedIdx) {
			case 1: // Trend Chart
				setTitle(R.string.bpactivity_webTrendChart_title);
				// The asset base URL lets the generated HTML resolve relative references to files
				// bundled under the app's assets folder.
				webChart.loadDataWithBaseURL("file:///android_asset/",
						chartGenerator.getTrendChartScript(), "text/html", "utf-8",
						null);
				break;
			case 2: // Candel Chart
				setTitle(R.string.bpactivity_webCandelChart_title);
				webChart.loadDataWithBaseURL("file:///android_asset/",
						chartGenerator.getCandleChartScript(), "text/html", "utf-8",
						null);
				break;
			case 3: // Distribution Chart
				setTitle(R.string.bpactivity_webDistributionChart_title);
				webChart.loadDataWithBaseURL("file:///android_asset/",
						chartGenerator.getDistributionChartScript(), "text/html",
						"utf-8", null);
				break;
			case 4: // Statistic Chart
				setTitle(R.string.bpactivity_webStatisticChart_title);
				webChart.loadDataWithBaseURL("file:///android_asset/",
						chartGenerator.getStatisticChartScript(), "text/html",
						"utf-8", null);
				break;
			default: // History Chart
				setTitle(R.string.bpactivity_webHistoryChart_title);
				webChart.loadDataWithBaseURL("file:///android_asset/",
						chartGenerator.getHistoryChartScript(), "text/html", "utf-8",
						null);
				break;
			}
		}
	}

	private void getScreenSize() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int SCREEN_DPI = displaymetrics.densityDpi;
		// Converts measured pixels to density-independent units and leaves a 40-unit margin, using
		// integer division; for example, a 720 px width at 320 dpi gives 720*160/320 - 40 = 320.
		height = ((webChart.getMeasuredHeight() * 160) / SCREEN_DPI) - 40;
		wwidth = ((webChart.getMeasuredWidth() * 160) / SCREEN_DPI) - 40;
	}
}
