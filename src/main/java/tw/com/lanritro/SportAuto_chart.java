/*
 * Draws a step-count trend chart for the current user by loading a local HTML chart page into a
 * WebView and calling its DrawChart and setChartSize JavaScript functions with strings built here.
 * Each ActionMode sets a start date one, two or three months back. From that date getXLabels
 * builds one label per day, getLinesVales turns the records in the window into [day offset, steps,
 * ''] points, and getValue derives the Y range and step from the target step count and recent
 * records. These strings sit in shared fields that the WebViewClient callbacks read when the page
 * starts and finishes loading, so they must all be rebuilt before loadChart runs. The three mode
 * handlers, also reached through the tab listener's positions 0 to 2, restyle the buttons for the
 * orientation and rebuild everything for the new mode.
 */
package tw.com.lanritro;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendarel.entity.SportRecord;
import com.zendarel.utility.ActivityNoMenu;
import com.zendarel.utility.SPTabSwitcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import tw.com.draveria.R;

public class SportAuto_chart extends ActivityNoMenu {

	/**
	 * Each mode picks how far back the window reaches in getStartDate, which offset getValue
	 * passes to its record query, and how sparsely getXLabels places labels.
	 */
	public enum ActionMode {
		WEEK_MODE, DOUBLE_WEEK_MODE, MONTH_MODE
	}

	protected String chartStyle;
	protected String linesStyle;
	/**
	 * Array literal with one quoted label per day of the window, most of them empty, so label
	 * index i lines up with day offset i from getXposition.
	 */
	protected String xLabels;
	/**
	 * A single series of points wrapped in an outer array, e.g. [[[0.0,4200,''],[3.0,5100,'']]].
	 */
	protected String linesValue;
	/**
	 * Y bounds and grid step set by getValue. Both bounds start at the target step count, which
	 * keeps the target line inside the plotted range.
	 */
	private int maxValue;
	private int minValue;
	private double axixYstep;
	protected String assistLine = "[{'value':@targetFootSteps, 'color':'#003399'}]";
	Button btnWeek;
	Button btnDoubleWeek;
	Button btnMonth;
	protected ActionMode currentMode = ActionMode.WEEK_MODE;
	protected Calendar startDate;
	protected Calendar endDate;
	/**
	 * getXLabels relies on this pattern, with the month at index 5 and the day at index 8, when it
	 * slices labels.
	 */
	protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
	private SPTabSwitcher tabSwitcher;
	// 宣告螢幕寬和高變數
	int wwidth, height;
	// 宣告螢幕方向
	int orient;

	/**
	 * Maps tab positions 0, 1 and 2 to the week, double-week and month handlers; any other
	 * position is ignored.
	 */
	SPTabSwitcher.OnItemClickLisener onItemClickLisener = new SPTabSwitcher.OnItemClickLisener() {
		@Override
		public void onItemClickLisener(View view, int position) {
			switch (position) {
			case 0:
				Log.i("App", "position:" + position);
				onClickBtnWeekMode(view);
				break;
			case 1:
				Log.i("App", "position:" + position);
				onClickBtnDoubleWeekMode(view);
				break;
			case 2:
				Log.i("App", "position:" + position);
				onClickBtnMonthMode(view);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, and its result tells
		// initialTitleBar whether to install the custom title layout.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.sportauto_chart);
		initialTitleBar(customTitleSupported);			
		// Style for the single data line; its legend name comes from the string resources.
		this.linesStyle = "[{'name':'"+getResources().getString(R.string.strtotalstep)+"', 'color':'#0564f0', 'width':2, 'dotSize':4}]";
		// The first window is WEEK_MODE's, and endDate is the moment the activity is created.
		startDate = getStartDate(currentMode);
		endDate = Calendar.getInstance();
		// initial data
		this.xLabels = getXLabels(currentMode);
		this.linesValue = getLinesVales(startDate, endDate, currentMode);
		// initial params
		getValue();

		// 取得螢幕方向
		Configuration conf = getResources().getConfiguration();
		// orient is read once here; the templates and button styling below, and the later
		// handlers, all branch on it.
		orient = conf.orientation;

		// The portrait and landscape templates differ only in axisX, axisY and legendSize.
		if (orient != Configuration.ORIENTATION_LANDSCAPE)	
			this.chartStyle = "{'bgImage':'chart_bd.png', 'width':@width, 'height':@heigh, 'axisX':20, 'axisY':10, 'labelColor':'#000000', 'verticalSegmentLineColor':'#e6e6e6', 'axisYStep':@axixY, 'topBorder':10, 'legendSize':8, 'axisXStep':20, 'valueMax':@valueMax, 'valueMin':@valueMin}";		
		else			
			this.chartStyle = "{'bgImage':'chart_bd.png', 'width':@width, 'height':@heigh, 'axisX':40, 'axisY':5, 'labelColor':'#000000', 'verticalSegmentLineColor':'#e6e6e6', 'axisYStep':@axixY, 'topBorder':10, 'legendSize':20, 'axisXStep':20, 'valueMax':@valueMax, 'valueMin':@valueMin}";

		// The step is a double, so it is written as a value such as 20.0.
		this.chartStyle=this.chartStyle.replaceAll("@valueMax",String.valueOf(maxValue));
		this.chartStyle=this.chartStyle.replaceAll("@valueMin",String.valueOf(minValue));
		this.chartStyle=this.chartStyle.replaceAll("@axixY",String.valueOf(axixYstep));
		
		// Uses the same target value that getValue uses to seed the Y bounds.
		assistLine = assistLine.replaceAll(
				"@targetFootSteps",
				String.valueOf(dbHelper.getTargetFootSteps(userinfo
						.getUserName())));

		// Only the week button is styled here, matching the starting mode; portrait and landscape
		// use different drawables and text colours.
		btnWeek = (Button) findViewById(R.id.btnWeekMode);
		if (orient != Configuration.ORIENTATION_LANDSCAPE) {
			// set btnWeek background color
			btnWeek.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.chart_btn_l));
			btnWeek.setTextColor(Color.BLACK);
		} else {
			btnWeek.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.chart_btn_on_l));
			btnWeek.setTextColor(Color.WHITE);
		}

		// The other two buttons are kept so the mode handlers can restyle them.
		btnDoubleWeek = (Button) findViewById(R.id.btnDoubleWeekMode);
		btnMonth = (Button) findViewById(R.id.btnMonthMode);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// This runs on both gaining and losing focus, and each call reloads the whole page. By the
		// time the window first gains focus the container has been measured, which
		// setScreenSizeToChartStyle needs.
		loadChart();
	}

	public void getValue() {
		//取得步數
		this.minValue = this.dbHelper.getTargetFootSteps(this.userinfo.getUserName());
		this.maxValue = this.dbHelper.getTargetFootSteps(this.userinfo.getUserName());
		Log.i("TargetFootSteps","TargetFootSteps:" + this.maxValue );
		this.axixYstep=100.0;
		
		// Offset handed to the record query for each mode: -30, -60 or -90.
		int modeInt = 0;
		switch (currentMode) {
		case WEEK_MODE:
			modeInt = -30;
			break;
		case DOUBLE_WEEK_MODE:
			modeInt = -60;
			break;
		case MONTH_MODE:
			modeInt = -90;
			break;
		default:
			modeInt = -90;
		}
		
		SportRecord[] value = this.dbHelper.getSportAutoRecordArrayByUserName(this.userinfo.getUserName(), modeInt);
		
		// With no records the range collapses to the target alone and is handled by the else
		// branch.
		if(value.length>0){
			for (int i = 0; i < value.length; i++) {
				int val = value[i].getfootsteps();
				Log.i("SportAuto","getFootSteps val[i]=:"+val);
				if (this.maxValue < val) {
					this.maxValue = val;
				}

				
				// Zero-step records never lower the minimum, so empty days do not pull the lower
				// bound to 0. The maximum still considers every record.
				if (val>0 && this.minValue > val) {
					this.minValue = val;
				}
				
			}
			
			if(this.minValue>this.maxValue){
				int temp=this.minValue;
				this.minValue=this.maxValue;
				this.maxValue=temp;
			}
			
			this.axixYstep=100.0;
			// Example: max 9,500 and min 3,000 give a difference of 6,500. Integer division gives
			// 65, ceil keeps it at 65, and the step is 650.0. A difference of 150 gives 20.0.
			if(this.maxValue>this.minValue){
				
				if(this.maxValue-this.minValue<=200)
					this.axixYstep=20.0;
				else
					this.axixYstep=Math.ceil((this.maxValue-this.minValue)/100)*10;			
			}				
			// Example: an equal max of 6,000 gives 6000/20 = 300 by integer division, so the step
			// is 300.0; values of 100 or less use 5.0.
			if(this.maxValue==this.minValue){
				if(this.maxValue>100)
					this.axixYstep=this.maxValue/20;
				else
					this.axixYstep=5.0;
			}
			Log.i("maxValue","maxValue:" + this.maxValue );
			Log.i("minValue","minValue:" + this.minValue );	
		}
		else{
			// Same rule as the equal-bounds case, applied to the target value alone.
			if(this.maxValue>100)
				this.axixYstep=this.maxValue/20;
			else
				this.axixYstep=5.0;
		}
	}

	/**
	 * Recomputes the Y range and step for the current mode and writes them into chartStyle.
	 */
	private void applyYRangeToChartStyle() {
		// currentMode must already hold the new mode, because getValue picks its query offset from
		// it.
		getValue();
		// The pattern replaces whatever follows the key up to the next comma or brace, so it works
		// whether the slot holds a placeholder or an earlier number. For example, 'valueMax':8000
		// becomes 'valueMax':9500.
		this.chartStyle = this.chartStyle.replaceAll("'valueMax':[^,}]*", "'valueMax':" + maxValue);
		this.chartStyle = this.chartStyle.replaceAll("'valueMin':[^,}]*", "'valueMin':" + minValue);
		this.chartStyle = this.chartStyle.replaceAll("'axisYStep':[^,}]*", "'axisYStep':" + axixYstep);
	}

	/**
	 * Runs on every loadChart, so each call installs a fresh WebViewClient in place of the
	 * previous one before reloading the page.
	 */
	private void loadFootStepsChart() {
		
		WebView wvChart = (WebView) findViewById(R.id.wvSportAutoChart);
		wvChart.getSettings().setJavaScriptEnabled(true);// set webview
															// javascript
															// support
		wvChart.getSettings().setDomStorageEnabled(true);
		wvChart.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				
				// Once the page has loaded, the chart is drawn from the current field values and
				// then sized with height first and width second.
				wvChart.loadUrl("javascript:DrawChart(" + chartStyle + ","
						+ xLabels + "," + linesValue + "," + linesStyle + ","
						+ assistLine + "," + wwidth + "," + height + ");");
				wvChart.loadUrl("javascript:setChartSize(" + height + ","
						+ wwidth + ");");
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Sizes are measured at load time. @width and @heigh are only present the first
				// time, so later calls refresh just the wwidth and height fields that are passed
				// separately.
				setScreenSizeToChartStyle();// set the screen width and heigh to
											// chart style
				wvChart.loadUrl("javascript:setChartSize(" + height + ","+ wwidth + ");");
				
				// Above API level 10 the chart is also drawn at page start, and onPageFinished
				// draws it again.
				if (android.os.Build.VERSION.SDK_INT > 10) {
					wvChart.loadUrl("javascript:DrawChart(" + chartStyle + ","
							+ xLabels + "," + linesValue + "," + linesStyle
							+ "," + assistLine + "," + wwidth + "," + height
							+ ");");
				}
			}
		});
		wvChart.getSettings().setJavaScriptEnabled(true);// set webview
															// javascript
															// support
		wvChart.getSettings().setDomStorageEnabled(true);
		// Pages that declare no charset are decoded as UTF-8.
		wvChart.getSettings().setDefaultTextEncodingName("UTF-8");
		// load HTML File
		getHTMLFromAssets("Chart0.html");
		if (orient != Configuration.ORIENTATION_LANDSCAPE) {
			// The default page loads first. A zh-CN or English locale then issues a second loadUrl
			// for its own variant, while zh-TW and any other locale stay on Chart0.html.
			wvChart.loadUrl("file:///android_asset/Chart0.html");
			if (Locale.getDefault().getLanguage().equals("zh")
					&& Locale.getDefault().getCountry().equals("TW")) {
				wvChart.loadUrl("file:///android_asset/Chart0.html");
			} else if (Locale.getDefault().getLanguage().equals("zh")
					&& Locale.getDefault().getCountry().equals("CN")) {
				wvChart.loadUrl("file:///android_asset/Chart0_zh_cn.html");
			} else if (Locale.getDefault().getLanguage().equals("en")) {
				wvChart.loadUrl("file:///android_asset/Chart0_en_us.html");
			}
		} else {
			// Landscape follows the same locale scheme with the larger Chart0big pages.
			wvChart.loadUrl("file:///android_asset/Chart0big.html");
			if (Locale.getDefault().getLanguage().equals("zh")
					&& Locale.getDefault().getCountry().equals("TW")) {
				wvChart.loadUrl("file:///android_asset/Chart0big.html");
			} else if (Locale.getDefault().getLanguage().equals("zh")
					&& Locale.getDefault().getCountry().equals("CN")) {
				wvChart.loadUrl("file:///android_asset/Chart0big_zh_cn.html");
			} else if (Locale.getDefault().getLanguage().equals("en")) {
				wvChart.loadUrl("file:///android_asset/Chart0big_en_us.html");
			}
		}
	}


	public void onClickBtnWeekMode(View v) {
		// When click button set mode to Week Mode, Get data from DataBase,
		// Show the new chart

		this.currentMode = ActionMode.WEEK_MODE;

		// In portrait, the pressed button gets its selected drawable and colour, and the other two
		// get their unselected drawables and colour.
		if (orient != Configuration.ORIENTATION_LANDSCAPE) {
			v.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.chart_btn_l));
			((Button) v).setTextColor(ContextCompat.getColor(this,
					R.color.selected_button_text));
			btnDoubleWeek.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.chart_btn_m_p));
			btnDoubleWeek.setTextColor(ContextCompat.getColor(this,
					R.color.unselected_button_text));
			btnMonth.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.chart_btn_r_p));
			btnMonth.setTextColor(ContextCompat.getColor(this,
					R.color.unselected_button_text));
		} else {
			// In landscape, the selected button gets the highlighted drawable with white text, and
			// the others lose their background and turn gray.
			btnWeek.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.chart_btn_on_l));
			((Button) v).setTextColor(Color.WHITE);
			btnDoubleWeek.setBackgroundDrawable(null);
			btnDoubleWeek.setTextColor(Color.GRAY);
			btnMonth.setBackgroundDrawable(null);
			btnMonth.setTextColor(Color.GRAY);
		}

		// The window and data strings are rebuilt first, then the Y range, and only then
		// loadChart, whose callbacks read all of these fields.
		startDate = getStartDate(this.currentMode);
		endDate = Calendar.getInstance();
		this.xLabels = getXLabels(this.currentMode);
		this.linesValue = getLinesVales(startDate, endDate, currentMode);
		applyYRangeToChartStyle();
		loadChart();
	}

	public void onClickBtnDoubleWeekMode(View v) {
		// When click button set mode to Double Week Mode, Get data from
		// DataBase, Show the new chart
		this.currentMode = ActionMode.DOUBLE_WEEK_MODE;

		// Same styling scheme as the week handler, with the double-week button selected.
		if (orient != Configuration.ORIENTATION_LANDSCAPE) {
			v.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.chart_btn_m));
			((Button) v).setTextColor(ContextCompat.getColor(this,
					R.color.selected_button_text));
			btnWeek.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.chart_btn_l_p));
			btnWeek.setTextColor(ContextCompat.getColor(this,
					R.color.unselected_button_text));
			btnMonth.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.chart_btn_r_p));
			btnMonth.setTextColor(ContextCompat.getColor(this,
					R.color.unselected_button_text));
		} else {
			v.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.chart_btn_on_m));
			((Button) v).setTextColor(Color.WHITE);
			btnWeek.setBackgroundDrawable(null);
			btnWeek.setTextColor(Color.GRAY);
			btnMonth.setBackgroundDrawable(null);
			btnMonth.setTextColor(Color.GRAY);
		}

		// Same rebuild order as the week handler.
		startDate = getStartDate(this.currentMode);
		endDate = Calendar.getInstance();
		this.xLabels = getXLabels(this.currentMode);
		this.linesValue = getLinesVales(startDate, endDate, currentMode);
		applyYRangeToChartStyle();
		loadChart();
	}

	public void onClickBtnMonthMode(View v) {
		// When click button set mode to Month Mode, Get data from DataBase,
		// Show the new chart
		this.currentMode = ActionMode.MONTH_MODE;
		// Same styling scheme, with the month button selected.
		if (orient != Configuration.ORIENTATION_LANDSCAPE) {
			v.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.chart_btn_r));
			((Button) v).setTextColor(ContextCompat.getColor(this,
					R.color.selected_button_text));
			btnWeek.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.chart_btn_l_p));
			btnWeek.setTextColor(ContextCompat.getColor(this,
					R.color.unselected_button_text));
			btnDoubleWeek.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.chart_btn_m_p));
			btnDoubleWeek.setTextColor(ContextCompat.getColor(this,
					R.color.unselected_button_text));
		} else {
			v.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.chart_btn_on_r));
			((Button) v).setTextColor(Color.WHITE);
			btnWeek.setBackgroundDrawable(null);
			btnWeek.setTextColor(Color.GRAY);
			btnDoubleWeek.setBackgroundDrawable(null);
			btnDoubleWeek.setTextColor(Color.GRAY);
		}

		startDate = getStartDate(this.currentMode);
		endDate = Calendar.getInstance();
		this.xLabels = getXLabels(this.currentMode);
		this.linesValue = getLinesVales(startDate, endDate, currentMode);
		applyYRangeToChartStyle();
		loadChart();
	}

	/**
	 * Returns now minus one, two or three months. Each call makes a new Calendar, so every caller
	 * gets its own instance that carries the current time of day.
	 */
	private Calendar getStartDate(ActionMode currentMode) {
		Calendar resultCalendar = Calendar.getInstance();
		switch (currentMode) {
		case WEEK_MODE:
			resultCalendar.add(Calendar.MONTH, -1);
			break;
		case DOUBLE_WEEK_MODE:
			resultCalendar.add(Calendar.MONTH, -2);
			break;
		case MONTH_MODE:
			resultCalendar.add(Calendar.MONTH, -3);
			break;
		}
		return resultCalendar;
	}

	/**
	 * Converts the container's pixel size to 160-dpi units minus a 40 margin. For example, 1080 px
	 * at 480 dpi gives 1080*160/480 - 40 = 320. An unmeasured container (size 0) gives -40.
	 */
	private void setScreenSizeToChartStyle() {

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int SCREEN_DPI = displaymetrics.densityDpi;
		
		LinearLayout llSportAutoChart = (LinearLayout) findViewById(R.id.llSportAutoChart);
		height = (int) (llSportAutoChart.getMeasuredHeight() * 160)
				/ SCREEN_DPI - 40;
		wwidth = (int) (llSportAutoChart.getMeasuredWidth() * 160)
				/ SCREEN_DPI - 40;
		chartStyle = chartStyle.replace("@width", "" + wwidth);
		chartStyle = chartStyle.replace("@heigh", "" + height);
	}

	private String getLinesVales(Calendar startDate, Calendar endDate,
			ActionMode currentMode) {
		// 轉換起始日期和結束日期型態
		String strStartDate = this.dateFormat.format(startDate.getTime());
		// The interval bounds use the yyyy/MM/dd pattern held in dateFormat.
		String strEndDate = this.dateFormat.format(endDate.getTime());
		// 宣告StringBulider
		StringBuilder sbLine1 = new StringBuilder();
		// 結果的第一行為總步數
		sbLine1.append("[");
		// Records are fetched for the current user between the formatted start and end dates.
		SportRecord[] sportRecords = this.dbHelper
				.getSportAutoRecordInTimeIntervalByUserName(
						this.userinfo.getUserName(), strStartDate, strEndDate);
		// A null result leaves an empty series, so the method returns [[]].
		if (sportRecords != null) {
			NumberFormat.getInstance().setMaximumFractionDigits(2);
			for (int i = 0; i < sportRecords.length; i++) {
				SportRecord sr = sportRecords[i];
				// The x value is the whole number of days since the window start. For example, a
				// record three days in becomes [3.0,steps,''].
				double positon = getXposition(startDate, sr.getRecordTime());
				String strTmp = "";
				strTmp = (i > 0) ? "," : "";
				strTmp = strTmp + "[" + Double.toString(positon) + ","
						+ sr.getfootsteps() + ",''" + "]";
				sbLine1.append(strTmp);
			}
		}
		sbLine1.append("]");
		// The extra brackets make the result a list holding one series.
		String strResult = "[" + sbLine1.toString() + "]";
		return strResult;
	}

	private double getXposition(Calendar startDay, String strRecordDay) {
		// The record time needs at least 10 characters, with the year at 0-3, the month at 5-6 and
		// the day at 8-9. The month is reduced by one because Calendar months start at 0.
		int intRecordYear = Integer.parseInt((String) strRecordDay.subSequence(
				0, 4));
		int intRecordMonth = Integer.parseInt((String) strRecordDay
				.subSequence(5, 7)) - 1;
		int intRecordDay = Integer.parseInt((String) strRecordDay.subSequence(
				8, 10));

		Calendar recordDay = Calendar.getInstance();

		// set(y, m, d) keeps the current time of day, and startDay also carries a time from
		// earlier in the same run, so the difference is whole days plus a small amount.
		recordDay.set(intRecordYear, intRecordMonth, intRecordDay);
		long TotalMinutes = (recordDay.getTimeInMillis() - startDay
				.getTimeInMillis()) / 60000;
		double dayMinutes = 24.0 * 60.0;
		// Dividing the minutes by 1,440 and flooring drops that small excess. For example, 4,320
		// minutes plus a little gives 3.0.
		double result = Math.floor(TotalMinutes / dayMinutes);
		return result;
	}

	private String getXLabels(ActionMode currentMode) {
		// 取得開始時間
		Calendar startDate = getStartDate(currentMode);
		// 取得目前時間
		Calendar endDate = Calendar.getInstance();
		// 宣告stringbuffer
		StringBuffer sb = new StringBuffer();
		// 起始爲中括號
		sb.append("[");
		// prvMon starts at 0, which is January's MONTH value. In January the first labelled Sunday
		// therefore shows only its day.
		int i = 0, prvMon = 0;
		// 若開始時間小於目前時間
		while (startDate.before(endDate)) {

			String str = this.dateFormat.format(startDate.getTime());

			// 第二筆資料開始則加入逗點
			if (i > 0)
				sb.append(",");
			// 加入單引號
			sb.append("'");

			switch (currentMode) {
			// In week mode every Sunday is labelled: MM/dd (substring 5) when the month changes,
			// otherwise just dd (substring 8).
			case WEEK_MODE:
				// 1 為星期日
				if (startDate.get(Calendar.DAY_OF_WEEK) == 1) {
					// 若月份改變
					if (startDate.get(Calendar.MONTH) != prvMon) {
						// 加入月份
						sb.append(str.substring(5));
						prvMon = startDate.get(Calendar.MONTH);
					} else
						// 要加入的為目前填入的日
						sb.append(str.substring(8));
				}
				break;
			case DOUBLE_WEEK_MODE:
				// Only Sundays whose WEEK_OF_YEAR parity matches today's week are labelled, which
				// gives every other week.
				if ((startDate.get(Calendar.WEEK_OF_YEAR) % 2 == endDate
						.get(Calendar.WEEK_OF_YEAR) % 2)
						&& startDate.get(Calendar.DAY_OF_WEEK) == 1) {
					if (startDate.get(Calendar.MONTH) != prvMon) {
						sb.append(str.substring(5));
						prvMon = startDate.get(Calendar.MONTH);
					} else
						sb.append(str.substring(8));
				}
				break;
			case MONTH_MODE:
				// Only Sundays whose WEEK_OF_YEAR mod 4 matches today's are labelled. For example,
				// in week 22 the Sundays of weeks 2, 6, …, 18 qualify.
				if ((startDate.get(Calendar.WEEK_OF_YEAR) % 4 == endDate
						.get(Calendar.WEEK_OF_YEAR) % 4)
						&& startDate.get(Calendar.DAY_OF_WEEK) == 1) {
					if (startDate.get(Calendar.MONTH) != prvMon) {
						sb.append(str.substring(5));
						prvMon = startDate.get(Calendar.MONTH);
					} else
						sb.append(str.substring(8));
				}
				break;
			}
			// Every day gets a quoted entry, empty unless it was labelled above.
			sb.append("'");
			// 將開始時間加一
			startDate.add(Calendar.DATE, 1);
			// 加一筆資料
			i++;
		}
		// 最後為結束中括號
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Reads an asset as text, joining lines with no separator. On IOException it logs the error
	 * and returns whatever was read so far, possibly an empty string.
	 */
	private String getHTMLFromAssets(String htmlFileName) {
		StringBuffer sb = new StringBuffer();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					getAssets().open(htmlFileName)));
			String tempString = "";
			while ((tempString = br.readLine()) != null)
				sb.append(tempString);
			br.close();
		} catch (IOException e) {
			Log.i("sportAutot_chart", e.toString());
			e.printStackTrace();
		}
		return sb.toString();
	}

	@Override
	public void onBackPressed() {
		// Back opens NewOrEditSportRecord with NewOrEdit set to true, then closes this chart.
		Intent intent = new Intent();
		intent.setClass(SportAuto_chart.this, NewOrEditSportRecord.class);
		intent.putExtra("NewOrEdit", true);
		startActivity(intent);
		finish();
	}

	private void initialTitleBar(boolean customTitleSupported) {
		// The titlebar layout is installed only when the feature request succeeded. Every view
		// lookup below is null-checked because of this.
		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.titlebar);
		}
		TextView myTitleText = (TextView) findViewById(R.id.textView1);
		if (myTitleText != null) {
			myTitleText.setText(R.string.strSportAutoTrendChart);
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

	/**
	 * Builds and loads the chart. Above API level 10 it then sleeps 200 ms on the calling thread,
	 * which is the UI thread for the callers shown here.
	 */
	public void loadChart() {
		 try {
		 loadFootStepsChart();
		
		 Thread.currentThread();
		 if (android.os.Build.VERSION.SDK_INT > 10) {
		 Thread.sleep(200);
		 }
		 } catch (InterruptedException e) {
		 e.printStackTrace();
		 }
	}

}
