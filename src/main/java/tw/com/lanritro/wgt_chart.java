/*
 * Shows a user's body-measurement history as line charts, one metric at a time, drawn by
 * JavaScript in bundled HTML pages inside WebViews. onCreate builds a style template per metric,
 * fills in the y-axis ranges that getValue computes, and builds the x-axis labels and per-metric
 * point arrays for the current date span. Width and height are filled in later by
 * setScreenSizeToChartStyle, once the layout has been measured. loadChart runs on every window
 * focus change, on span-button clicks and on metric picks in the title-bar dialog; it shows the
 * selected metric's WebView, hides the other six and loads its page, whose WebViewClient then
 * calls the page's setChartSize and DrawChart with the prepared strings. selectChartMode picks the
 * metric, currentMode picks the span, and linesValue holds one point array per metric in a fixed
 * index order.
 */
package tw.com.lanritro;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendarel.entity.WeightRecord;
import com.zendarel.utility.ActivityNoMenu;
import com.zendarel.utility.SPTabSwitcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import tw.com.draveria.R;

public class wgt_chart extends ActivityNoMenu {
	/**
	 * The metric being charted. loadChart maps each value to one WebView, one load method, one
	 * title string and one linesValue index, from WEIGHT_CHART at index 0 to PROTEIN_CHART at
	 * index 6.
	 */
	public enum ChartMode{
		WEIGHT_CHART, BODY_FAT_CHART,WATER_CHART, MUSCLE_CHART, BONE_CHART, VISCERALFAT_CHART, PROTEIN_CHART
	}
	
	/**
	 * Selects how far back the chart reaches and how often x-axis ticks are labeled. getStartDate
	 * goes back one, two or three calendar months, and getXLabels labels every Sunday, every
	 * second Sunday or every fourth Sunday.
	 */
	public enum ActionMode{
		WEEK_MODE, DOUBLE_WEEK_MODE, MONTH_MODE
	}
	protected String chartWeightStyle, chartBodyFatStyle, linesWeightStyle,
			linesBodyFatStyle, xLabels;
	protected String assistWeightLine = "[{'value':@targetWeight, 'color':'#003399'}]";
	protected String assistBodyFatLine = "[{'value':@targetBodyFat, 'color':'#ff6600'}]";
	/**
	 * One point-array string per metric, indexed 0 weight, 1 body fat, 2 water, 3 muscle, 4 bone,
	 * 5 visceral fat, 6 protein. getLinesVales rebuilds all seven whenever the span changes, and
	 * each load method reads only its own index.
	 */
	protected String[] linesValue;
	/**
	 * Start of the charted span. Point x positions are whole days counted from this instant, so it
	 * must be the same value that getLinesVales receives.
	 */
	protected Calendar startDate;
	protected Calendar endDate;
	/**
	 * Week mode is the initial span; the three click handlers are the only code that changes it.
	 */
	protected ActionMode currentMode = ActionMode.WEEK_MODE;
	/**
	 * This pattern serves both the database query bounds and the labels. getXLabels cuts "MM/dd"
	 * with substring(5) and "dd" with substring(8), so changing the pattern breaks those offsets.
	 */
	protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
	/**
	 * Metric shown by loadChart. Only the title-bar dialog buttons change it, and it is kept
	 * across span changes.
	 */
	private ChartMode selectChartMode = ChartMode.WEIGHT_CHART;
	/**
	 * The remaining metrics get a fixed reference line at 100, drawn in white, instead of a stored
	 * target; onCreate substitutes the value.
	 */
	private String assistWaterLine = "[{'value':@targetWater, 'color':'#ffffff'}]";
	private String assistMuscleLine = "[{'value':@targetMuscle, 'color':'#ffffff'}]";
	private String assistBoneLine = "[{'value':@targetBone, 'color':'#ffffff'}]";
	private String assistVFatLine = "[{'value':@targetVisceralFat, 'color':'#ffffff'}]";
	private String assistProteinLine = "[{'value':@targetProtein, 'color':'#ffffff'}]";
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android rejects a window feature request once content has been set, so
		// requestWindowFeature has to come before setContentView. initialTitleBar's setFeatureInt
		// then has to come after it.
		super.onCreate(savedInstanceState);
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.wgt_chart);
		initialTitleBar(customTitleSupported);
		// Each series name is a localized string plus a unit suffix, placed between single quotes
		// in the style array. A translation must therefore not contain a single quote, or the
		// quoted name would end early.
		this.linesWeightStyle = "[{'name':'" + getResources().getString(R.string.weight) + "(kg)"
				+ "', 'color':'#0564f0', 'width':2, 'dotSize':4}]";
		this.linesBodyFatStyle = "[{'name':'" + getResources().getString(R.string.bodyfat) + "(%)"
				+ "', 'color':'#0564f0', 'width':2, 'dotSize':4}]";
		this.linesWaterStyle = "[{'name':'" + getResources().getString(R.string.water_rate) + "(%)"
				+ "', 'color':'#0564f0', 'width':2, 'dotSize':4}]";
		this.linesMuscleStyle = "[{'name':'" + getResources().getString(R.string.muscle) + "(kg)"
				+ "', 'color':'#0564f0', 'width':2, 'dotSize':4}]";
		this.linesBoneStyle = "[{'name':'" + getResources().getString(R.string.bone) + "(kg)"
				+ "', 'color':'#0564f0', 'width':2, 'dotSize':4}]";
		this.linesVFatStyle = "[{'name':'" + getResources().getString(R.string.visceral_fat_level)
				+ "', 'color':'#0564f0', 'width':2, 'dotSize':4}]";
		this.linesProteinStyle = "[{'name':'" + getResources().getString(R.string.protein) + "(%)"
				+ "', 'color':'#0564f0', 'width':2, 'dotSize':4}]";
		// All three values must be built from the same mode, so that label slot i and a point at x
		// = i refer to the same day. The span runs from one calendar month ago up to now.
		this.startDate = getStartDate(currentMode);
		this.endDate = Calendar.getInstance();
		this.xLabels = getXLabels(currentMode);
		this.linesValue = getLinesVales(this.startDate, this.endDate, currentMode);

		// set axis y value step, maxvalue and minvalue
		getValue();

		// Orientation is read once here. orient 2 is Configuration.ORIENTATION_LANDSCAPE, which
		// selects the landscape templates, landscape button drawables and the "big" HTML pages.
		Configuration conf = getResources().getConfiguration();
		orient = conf.orientation;

		if (orient != 2) {
			// The seven portrait templates carry the same values. In landscape, weight and body
			// fat use wider axis margins (40 and 5) and a legend size of 20, while the other five
			// use 20, 10 and 8.
			chartWeightStyle = "{"
					+ "'bgImage':'chart_bd.png',"
					+ " 'width':@width,"
					+ " 'height':@heigh,"
					+ " 'axisX':25,"
					+ " 'axisY':10,"
					+ " 'labelColor':'#000000', "
					+ "'verticalSegmentLineColor':'#e6e6e6', "
					+ "'axisYStep':@axixY,"
					+ " 'topBorder':10,"
					+ " 'legendSize':8,"
					+ " 'axisXStep':20,"
					+ " 'valueMax':@valueMax,"
					+ " 'valueMin':@valueMin"
					+ "}";
			
			// ///////////////////////////
			// /////直向//////body fat 資料
			// ///////////////////////////
			chartBodyFatStyle = "{"
					+ "'bgImage':'chart_bd.png',"
					+ " 'width':@width,"
					+ " 'height':@heigh,"
					+ " 'axisX':25,"
					+ " 'axisY':10,"
					+ " 'labelColor':'#000000',"
					+ " 'verticalSegmentLineColor':'#e6e6e6',"
					+ " 'axisYStep':@axixY,"
					+ " 'topBorder':10,"
					+ " 'legendSize':8,"
					+ " 'axisXStep':20,"
					+ " 'valueMax':@valueMax,"
					+ " 'valueMin':@valueMin"
					+ "}";

			// ///////////////////////////
			// /////直向//////water 資料
			// ///////////////////////////
			chartWaterStyle = "{"
					+ "'bgImage':'chart_bd.png',"
					+ " 'width':@width,"
					+ " 'height':@heigh,"
					+ " 'axisX':25,"
					+ " 'axisY':10,"
					+ " 'labelColor':'#000000',"
					+ " 'verticalSegmentLineColor':'#e6e6e6',"
					+ " 'axisYStep':@axixY,"
					+ " 'topBorder':10,"
					+ " 'legendSize':8,"
					+ " 'axisXStep':20,"
					+ " 'valueMax':@valueMax,"
					+ " 'valueMin':@valueMin"
					+ "}";

			// ///////////////////////////
			// /////直向//////muscle 資料
			// ///////////////////////////
			chartMuscleStyle = "{"
					+ "'bgImage':'chart_bd.png',"
					+ " 'width':@width,"
					+ " 'height':@heigh,"
					+ " 'axisX':25,"
					+ " 'axisY':10,"
					+ " 'labelColor':'#000000',"
					+ " 'verticalSegmentLineColor':'#e6e6e6',"
					+ " 'axisYStep':@axixY,"
					+ " 'topBorder':10,"
					+ " 'legendSize':8,"
					+ " 'axisXStep':20,"
					+ " 'valueMax':@valueMax,"
					+ " 'valueMin':@valueMin"
					+ "}";

			// ///////////////////////////
			// /////直向//////bone 資料
			// ///////////////////////////
			chartBoneStyle = "{"
					+ "'bgImage':'chart_bd.png',"
					+ " 'width':@width,"
					+ " 'height':@heigh,"
					+ " 'axisX':25,"
					+ " 'axisY':10,"
					+ " 'labelColor':'#000000',"
					+ " 'verticalSegmentLineColor':'#e6e6e6',"
					+ " 'axisYStep':@axixY,"
					+ " 'topBorder':10,"
					+ " 'legendSize':8,"
					+ " 'axisXStep':20,"
					+ " 'valueMax':@valueMax,"
					+ " 'valueMin':@valueMin"
					+ "}";

			// ///////////////////////////
			// /////直向//////v fat 資料
			// ///////////////////////////
			chartVFatStyle = "{"
					+ "'bgImage':'chart_bd.png',"
					+ " 'width':@width,"
					+ " 'height':@heigh,"
					+ " 'axisX':25,"
					+ " 'axisY':10,"
					+ " 'labelColor':'#000000',"
					+ " 'verticalSegmentLineColor':'#e6e6e6',"
					+ " 'axisYStep':@axixY,"
					+ " 'topBorder':10,"
					+ " 'legendSize':8,"
					+ " 'axisXStep':20,"
					+ " 'valueMax':@valueMax,"
					+ " 'valueMin':@valueMin"
					+ "}";

			// ///////////////////////////
			// /////直向//////protein 資料
			// ///////////////////////////
			chartProteinStyle = "{"
					+ "'bgImage':'chart_bd.png',"
					+ " 'width':@width,"
					+ " 'height':@heigh,"
					+ " 'axisX':25,"
					+ " 'axisY':10,"
					+ " 'labelColor':'#000000',"
					+ " 'verticalSegmentLineColor':'#e6e6e6',"
					+ " 'axisYStep':@axixY,"
					+ " 'topBorder':10,"
					+ " 'legendSize':8,"
					+ " 'axisXStep':20,"
					+ " 'valueMax':@valueMax,"
					+ " 'valueMin':@valueMin"
					+ "}";
		} else {
			// ///////////////////////////
			// /////橫向//////weight 資料
			// ///////////////////////////
			chartWeightStyle = "{"
					+ "'bgImage':'chart_bd.png',"
					+ " 'width':@width,"
					+ " 'height':@heigh,"
					+ " 'axisX':40,"
					+ " 'axisY':5,"
					+ " 'labelColor':'#000000',"
					+ " 'verticalSegmentLineColor':'#e6e6e6',"
					+ " 'axisYStep':@axixY,"
					+ " 'topBorder':10,"
					+ " 'legendSize':20,"
					+ " 'axisXStep':20,"
					+ " 'valueMax':@valueMax,"
					+ " 'valueMin':@valueMin"
					+ "}";

			// ///////////////////////////
			// /////橫向//////body fat 資料
			// ///////////////////////////
			chartBodyFatStyle = "{"
					+ "'bgImage':'chart_bd.png',"
					+ " 'width':@width,"
					+ " 'height':@heigh,"
					+ " 'axisX':40,"
					+ " 'axisY':5,"
					+ " 'labelColor':'#000000',"
					+ " 'verticalSegmentLineColor':'#e6e6e6',"
					+ " 'axisYStep':@axixY,"
					+ " 'topBorder':10,"
					+ " 'legendSize':20,"
					+ " 'axisXStep':20,"
					+ " 'valueMax':@valueMax,"
					+ " 'valueMin':@valueMin"
					+ "}";

			// ///////////////////////////
			// /////橫向//////water 資料
			// ///////////////////////////
			chartWaterStyle = "{"
					+ "'bgImage':'chart_bd.png',"
					+ " 'width':@width,"
					+ " 'height':@heigh,"
					+ " 'axisX':20,"
					+ " 'axisY':10,"
					+ " 'labelColor':'#000000',"
					+ " 'verticalSegmentLineColor':'#e6e6e6',"
					+ " 'axisYStep':@axixY,"
					+ " 'topBorder':10,"
					+ " 'legendSize':8,"
					+ " 'axisXStep':20,"
					+ " 'valueMax':@valueMax,"
					+ " 'valueMin':@valueMin"
					+ "}";

			// ///////////////////////////
			// /////橫向//////muscle 資料
			// ///////////////////////////
			chartMuscleStyle = "{"
					+ "'bgImage':'chart_bd.png',"
					+ " 'width':@width,"
					+ " 'height':@heigh,"
					+ " 'axisX':20,"
					+ " 'axisY':10,"
					+ " 'labelColor':'#000000',"
					+ " 'verticalSegmentLineColor':'#e6e6e6',"
					+ " 'axisYStep':@axixY,"
					+ " 'topBorder':10,"
					+ " 'legendSize':8,"
					+ " 'axisXStep':20,"
					+ " 'valueMax':@valueMax,"
					+ " 'valueMin':@valueMin"
					+ "}";

			// ///////////////////////////
			// /////橫向//////bone 資料
			// ///////////////////////////
			chartBoneStyle = "{"
					+ "'bgImage':'chart_bd.png',"
					+ " 'width':@width,"
					+ " 'height':@heigh,"
					+ " 'axisX':20,"
					+ " 'axisY':10,"
					+ " 'labelColor':'#000000',"
					+ " 'verticalSegmentLineColor':'#e6e6e6',"
					+ " 'axisYStep':@axixY,"
					+ " 'topBorder':10,"
					+ " 'legendSize':8,"
					+ " 'axisXStep':20,"
					+ " 'valueMax':@valueMax,"
					+ " 'valueMin':@valueMin"
					+ "}";

			// ///////////////////////////
			// /////橫向//////v fat 資料
			// ///////////////////////////
			chartVFatStyle = "{"
					+ "'bgImage':'chart_bd.png',"
					+ " 'width':@width,"
					+ " 'height':@heigh,"
					+ " 'axisX':20,"
					+ " 'axisY':10,"
					+ " 'labelColor':'#000000',"
					+ " 'verticalSegmentLineColor':'#e6e6e6',"
					+ " 'axisYStep':@axixY,"
					+ " 'topBorder':10,"
					+ " 'legendSize':8,"
					+ " 'axisXStep':20,"
					+ " 'valueMax':@valueMax,"
					+ " 'valueMin':@valueMin"
					+ "}";		

			// ///////////////////////////
			// /////橫向//////protein 資料
			// ///////////////////////////
			chartProteinStyle = "{"
					+ "'bgImage':'chart_bd.png',"
					+ " 'width':@width,"
					+ " 'height':@heigh,"
					+ " 'axisX':20,"
					+ " 'axisY':10,"
					+ " 'labelColor':'#000000',"
					+ " 'verticalSegmentLineColor':'#e6e6e6',"
					+ " 'axisYStep':@axixY,"
					+ " 'topBorder':10,"
					+ " 'legendSize':8,"
					+ " 'axisXStep':20,"
					+ " 'valueMax':@valueMax,"
					+ " 'valueMin':@valueMin"
					+ "}";				
		}	

		// getValue has already run, so the range fields are final when they are copied in.
		// String.valueOf on a float yields text such as 78.9, which lands as 'valueMax':78.9.
		// replaceAll reads its first argument as a regular expression, which matches these plain
		// placeholder names literally.
		chartWeightStyle = chartWeightStyle.replaceAll("@valueMax", String.valueOf(maxValue));
		chartWeightStyle = chartWeightStyle.replaceAll("@valueMin", String.valueOf(minValue));
		chartWeightStyle = chartWeightStyle.replaceAll("@axixY", String.valueOf(axixYstep));
		
		chartBodyFatStyle = chartBodyFatStyle.replaceAll("@valueMax", String.valueOf(maxValueBF));
		chartBodyFatStyle = chartBodyFatStyle.replaceAll("@valueMin", String.valueOf(minValueBF));
		chartBodyFatStyle = chartBodyFatStyle.replaceAll("@axixY", String.valueOf(axixYstepBF));
		
		// When no records exist, the water, muscle and protein templates end up with min and max
		// both 50, and bone and visceral fat with both 3, each with step 2.
		chartWaterStyle = chartWaterStyle.replaceAll("@valueMax", String.valueOf(maxValueWater));
		chartWaterStyle = chartWaterStyle.replaceAll("@valueMin", String.valueOf(minValueWater));
		chartWaterStyle = chartWaterStyle.replaceAll("@axixY", String.valueOf(axixYstepWater));
		
		chartMuscleStyle = chartMuscleStyle.replaceAll("@valueMax", String.valueOf(maxValueMuscle));
		chartMuscleStyle = chartMuscleStyle.replaceAll("@valueMin", String.valueOf(minValueMuscle));
		chartMuscleStyle = chartMuscleStyle.replaceAll("@axixY", String.valueOf(axixYstepMuscle));
		
		chartBoneStyle = chartBoneStyle.replaceAll("@valueMax", String.valueOf(maxValueBone));
		chartBoneStyle = chartBoneStyle.replaceAll("@valueMin", String.valueOf(minValueBone));
		chartBoneStyle = chartBoneStyle.replaceAll("@axixY", String.valueOf(axixYstepBone));
		
		chartVFatStyle = chartVFatStyle.replaceAll("@valueMax", String.valueOf(maxValueVFat));
		chartVFatStyle = chartVFatStyle.replaceAll("@valueMin", String.valueOf(minValueVFat));
		chartVFatStyle = chartVFatStyle.replaceAll("@axixY", String.valueOf(axixYstepVFat));
		
		chartProteinStyle = chartProteinStyle.replaceAll("@valueMax", String.valueOf(maxValueProtein));
		chartProteinStyle = chartProteinStyle.replaceAll("@valueMin", String.valueOf(minValueProtein));
		chartProteinStyle = chartProteinStyle.replaceAll("@axixY", String.valueOf(axixYstepProtein));

		// The target strings are inserted verbatim, so they must be valid JavaScript numbers.
		// getValue has already parsed the same strings with Float.parseFloat, which throws on
		// non-numeric text before this point is reached.
		assistWeightLine = assistWeightLine.replaceAll("@targetWeight", dbHelper.getTargetWeight(userinfo.getUserName()));
		assistBodyFatLine = assistBodyFatLine.replaceAll("@targetBodyFat", dbHelper.getTargetBodyFat(userinfo.getUserName()));
		// Fixed reference values, independent of any stored target.
		assistWaterLine = assistWaterLine.replaceAll("@targetWater", "100");
		assistMuscleLine = assistMuscleLine.replaceAll("@targetMuscle", "100");
		assistBoneLine = assistBoneLine.replaceAll("@targetBone", "100");
		assistVFatLine = assistBoneLine.replaceAll("@targetVisceralFat", "100");
		assistProteinLine = assistBoneLine.replaceAll("@targetProtein", "100");
		
		// Week mode is the starting span, so its button starts highlighted, using a different
		// drawable in landscape. The other two buttons keep their layout defaults until a click
		// handler restyles them.
		btnWeek = (Button) findViewById(R.id.btnWeekMode);
		if(orient != 2){
			btnWeek.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabswitcher_m));
			
			btnWeek.setTextColor(Color.WHITE);
		}
		else{
			btnWeek.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_on_l));
			btnWeek.setTextColor(Color.WHITE);
		}
		btnDoubleWeek = (Button) findViewById(R.id.btnDoubleWeekMode);
		btnMonth = (Button) findViewById(R.id.btnMonthMode);
		// The seven WebViews are kept as fields so loadChart can show one and hide the other six.
		// The load methods look up their own view by id again.
		WeightChartWebView = (WebView) findViewById(R.id.wvWeightChart);
		bodyFatChartWebView = (WebView) findViewById(R.id.wvBodyFatChart);
		WaterChartWebView = (WebView) findViewById(R.id.wvWaterChart);
		MuscleChartWebView = (WebView) findViewById(R.id.wvMuscleChart);
		BoneChartWebView = (WebView) findViewById(R.id.wvBoneChart);
		VFatChartWebView = (WebView) findViewById(R.id.wvVfatChart);
		ProteinChartWebView = (WebView) findViewById(R.id.wvProteinChart);
	}
	
	/**
	 * Reloads the current chart on every focus change, whether focus is gained or lost. Any chart
	 * loading in the shown flow happens here or in the click handlers, after onCreate has finished
	 * building the strings.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		loadChart();
	}
	
	/**
	 * Y-axis range per metric, in chart units. getValue fills these and onCreate copies them into
	 * the style templates.
	 */
	private float minValue, maxValue, minValueBF, maxValueBF, minValueWater, maxValueWater, minValueMuscle, 
		maxValueMuscle, maxValueBone, minValueBone, minValueVFat, maxValueVFat, maxValueProtein, minValueProtein;
	/**
	 * Y-axis tick spacing per metric: 0.5 for a range up to 5, otherwise the range divided by 10
	 * and rounded up, 1 for a flat range, or the initial 2 when no records are returned.
	 */
	private double axixYstep, axixYstepBF, axixYstepWater, axixYstepMuscle, axixYstepBone, axixYstepVFat, axixYstepProtein;
	
	//get min value & max value
	public void getValue() {

		// Seeding the weight range with the target weight keeps the target reference line inside
		// the y range. Body fat is seeded the same way with its target. The other metrics start
		// from fixed seeds (50 for water, muscle and protein, 3 for bone and visceral fat), so
		// those seed values always lie inside their ranges.
		minValue = Float.parseFloat((dbHelper.getTargetWeight(userinfo.getUserName())));
		maxValue = Float.parseFloat((dbHelper.getTargetWeight(userinfo.getUserName())));
		minValueBF = Float.parseFloat((dbHelper.getTargetBodyFat(userinfo.getUserName())));
		maxValueBF = minValueBF;
		// These initial steps survive only when the record array is null; otherwise they are
		// recomputed after the loop.
		axixYstep = 2;
		axixYstepBF = 2;
		
		minValueWater = 50;
		maxValueWater = 50;
		axixYstepWater = 2;
		
		minValueMuscle = 50;
		maxValueMuscle = 50;
		axixYstepMuscle = 2;
		
		minValueBone = 3;
		maxValueBone = 3;
		axixYstepBone = 2;
		
		minValueVFat = 3;
		maxValueVFat = 3;
		axixYstepVFat = 2;
		
		minValueProtein = 50;
		maxValueProtein = 50;
		axixYstepProtein = 2;

		// This reads getWeightRecordArrayByUserName rather than the date-bounded query. The y
		// ranges therefore span the records it returns and stay the same when the span buttons
		// switch modes, because getValue is not called again.
		WeightRecord[] value = dbHelper.getWeightRecordArrayByUserName(userinfo.getUserName(), false);

		// With a null array the seeds stay in place: min equals max for every metric, and every
		// step stays 2.
		if (value != null) {
			for (int i = 0; i < value.length; i++) {
				
				// Float.parseFloat throws on a non-numeric field. One bad record stops the whole
				// method, and with it onCreate.
				float val = Float.parseFloat((value[i].getWeight()));
				if (maxValue < val) {
					maxValue = val;				
				}
				// Only values of 0 or more can lower a minimum, so a negative reading never drags
				// it down. The maximum accepts any value that is larger.
				if (val >= 0 && minValue > val) {
					minValue = val;
				}
				
				val = Float.parseFloat((value[i].getBodyFat()));
				
				if (maxValueBF < val) {
					maxValueBF = val;
				}
				
				if (val >= 0 && minValueBF > val) {
					minValueBF = val;
				}
				
				// 水資料
				val = Float.parseFloat((value[i].getWater()));				
				if (maxValueWater < val) {
					maxValueWater = val;
				}				
				if (val >= 0 && minValueWater > val) {
					minValueWater = val;
				}
				
				// 肌肉資料
				val = Float.parseFloat((value[i].getMuscle()));
				if (maxValueMuscle < val) {
					maxValueMuscle = val;
				}
				if (val >= 0 && minValueMuscle > val) {
					minValueMuscle = val;
				}
				
				// 骨資料
				val = Float.parseFloat((value[i].getBone()));
				if (maxValueBone < val) {
					maxValueBone = val;
				}
				if (val >= 0 && minValueBone > val) {
					minValueBone = val;
				}
				
				// visceral fat資料
				val = Float.parseFloat((value[i].getVisceralFatLevel()));
				if (maxValueVFat < val) {
					maxValueVFat = val;
				}				
				if (val >= 0 && minValueVFat > val) {
					minValueVFat = val;
				}
				
				// Protein資料
				float fprotein = ((Float.parseFloat((value[i].getMuscle())) - Float.parseFloat((value[i].getWeight())) * (Float.parseFloat((value[i].getWater())) / 100)) / Float.parseFloat((value[i].getWeight())) * 100);							
				// Protein percentage is (muscle − weight × water/100) / weight × 100. For example,
				// muscle 50, weight 70 and water 55 give (50 − 38.5) / 70 × 100 ≈ 16.4. The result
				// is clamped to 0..97.4 before it enters the range; a zero weight with positive
				// muscle gives infinity and clamps to 97.4. A NaN result, from weight and muscle
				// both 0, fails every comparison and leaves the range unchanged.
				if(fprotein <= 0){
					fprotein = 0;
				}
				if(fprotein >= 97.4){
					fprotein = (float) 97.4;
				}
				val = fprotein;
				if (maxValueProtein < val) {
					maxValueProtein = val;
				}
				if (val >= 0 && minValueProtein > val) {
					minValueProtein = val;
				}
			}
			
			//檢查min和max
			if (minValue > maxValue) {
				// Swaps the pair if min ended above max, so the step calculation below always sees
				// a non-negative difference.
				float temp;
				temp = minValue;
				minValue = maxValue;
				maxValue = temp;
			}
			
			if (minValueBF > maxValueBF) {
				float temp;
				temp = minValueBF;
				minValueBF = maxValueBF;
				maxValueBF = temp;
			}
			
			if (minValueWater > maxValueWater) {
				float temp;
				temp = minValueWater;
				minValueWater = maxValueWater;
				maxValueWater = temp;
			}
			
			if (minValueMuscle > maxValueMuscle) {
				float temp;
				temp = minValueMuscle;
				minValueMuscle = maxValueMuscle;
				maxValueMuscle = temp;
			}
			
			if (minValueBone > maxValueBone) {
				float temp;
				temp = minValueBone;
				minValueBone = maxValueBone;
				maxValueBone = temp;
			}
			
			if (minValueVFat > maxValueVFat) {
				float temp;
				temp = minValueVFat;
				minValueVFat = maxValueVFat;
				maxValueVFat = temp;
			}
			
			if (minValueProtein > maxValueProtein) {
				float temp;
				temp = minValueProtein;
				minValueProtein = maxValueProtein;
				maxValueProtein = temp;
			}

			// 體重
			axixYstep = 1;
			// Worked example: a weight range of 60.2 to 78.9 has a difference of 18.7, so the step
			// is ceil(1.87) = 2. A difference of 4 gives 0.5, and equal min and max leave the step
			// at 1.
			if (maxValue > minValue) {
				
				if (maxValue - minValue <= 5) {
					axixYstep = 0.5;
				} else {
					axixYstep = Math.ceil((maxValue - minValue) / 10);
				}
			}
			
			//Body fat
			axixYstepBF = 1;
			// The same three-way rule applies to every other metric.
			if (maxValueBF > minValueBF) {
				
				if (maxValueBF - minValueBF <= 5) {
					axixYstepBF = 0.5;
				} else {
					axixYstepBF = Math.ceil((maxValueBF - minValueBF) / 10);
				}
			}
			
			//Water
			axixYstepWater = 1;
			if (maxValueWater > minValueWater) {
				
				if (maxValueWater - minValueWater <= 5) {
					axixYstepWater = 0.5;
				} else {
					axixYstepWater = Math.ceil((maxValueWater - minValueWater) / 10);
				}
			}
			
			//Muscle
			axixYstepMuscle = 1;
			if (maxValueMuscle > minValueMuscle) {
				
				if (maxValueMuscle - minValueMuscle <= 5) {
					axixYstepMuscle = 0.5;
				} else {
					axixYstepMuscle = Math.ceil((maxValueMuscle - minValueMuscle) / 10);
				}
			}
			
			//Bone
			axixYstepBone = 1;
			if (maxValueBone > minValueBone) {
				
				if (maxValueBone - minValueBone <= 5) {
					axixYstepBone = 0.5;
				} else {
					axixYstepBone = Math.ceil((maxValueBone - minValueBone) / 10);
				}
			}
			
			//Visceral fat
			axixYstepVFat = 1;
			if (maxValueVFat > minValueVFat) {
				
				if (maxValueVFat - minValueVFat <= 5) {
					axixYstepVFat = 0.5;
				} else {
					axixYstepVFat = Math.ceil((maxValueVFat - minValueVFat) / 10);
				}
			}
			
			// Protein's range is built from the clamped values and its seed of 50, so it stays
			// within 0 to 97.4.
			axixYstepProtein = 1;
			if (maxValueProtein > minValueProtein) {
				
				if (maxValueProtein - minValueProtein <= 5) {
					axixYstepProtein = 0.5;
				} else {
					axixYstepProtein = Math.ceil((maxValueProtein - minValueProtein) / 10);
				}
			}
		}
		
		// Logs the ranges and steps for water, muscle, bone, weight and body fat; visceral fat and
		// protein are not included.
		Log.i("wgt_chart", "maxValueWater="+String.valueOf(maxValueWater)+", minValueWater="+ String.valueOf(minValueWater) +", axixYstepWater=" + String.valueOf(axixYstepWater)
				+ ", maxValueMuscle="+String.valueOf(maxValueMuscle)+", minValueMuscle="+ String.valueOf(minValueMuscle) +", axixYstepMuscle=" + String.valueOf(axixYstepMuscle)
				+ ", maxValueBone="+String.valueOf(maxValueBone)+", minValueBone="+ String.valueOf(minValueBone) +", axixYstepBone=" + String.valueOf(axixYstepBone)
				+ ", maxValue=" + String.valueOf(maxValue)+", minValue="+ String.valueOf(minValue) +", axixYstep=" + String.valueOf(axixYstep)
				+ ", maxValueBF=" + String.valueOf(maxValueBF)+", minValueBF="+ String.valueOf(minValueBF) +", axixYstepBF=" + String.valueOf(axixYstepBF)
				);
	}
	
	private SPTabSwitcher tabSwitcher;
	/**
	 * Maps tab positions 0, 1 and 2 to the week, double-week and month handlers; other positions
	 * do nothing. The handlers cast the clicked view to Button, so each tab view must be a Button.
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
			}
		}
	};
	
	/**
	 * Follows the same pattern as the other six load methods: configure the WebView, install a
	 * client that pushes size and data into the page, then start loading the page that matches
	 * orientation and locale. Weight uses chartWeightStyle, linesValue[0], linesWeightStyle and
	 * the target-weight reference line.
	 */
	private void loadWeightChart(){
		final WebView wvChart = (WebView) findViewById(R.id.wvWeightChart);

		// JavaScript must be enabled for the javascript: URLs below to reach the page's DrawChart
		// and setChartSize functions.
		wvChart.getSettings().setJavaScriptEnabled(true);
		wvChart.getSettings().setDomStorageEnabled(true);
		
		// Each loadChart call installs a new client, replacing the previous one. The callbacks
		// read the style and data fields only when they fire, so they pick up whatever span was
		// set last.
		wvChart.setWebViewClient(new WebViewClient() {
			// Draws with DrawChart(style, xLabels, points, lineStyle, referenceLine, width,
			// height) once the page has loaded, then applies setChartSize(height, width) again;
			// note that the size arguments come in opposite orders in the two calls.
			public void onPageFinished(WebView view, String url) {
				// html load complete
				wvChart.loadUrl("javascript:DrawChart("
						+ chartWeightStyle + "," + xLabels + ","
						+ linesValue[0] + "," + linesWeightStyle + ","
						+ assistWeightLine + "," + wwidth + "," + height
						+ ");");
				
				wvChart.loadUrl("javascript:setChartSize(" + height + ","
						+ wwidth + ");");
			}

			// The size is measured and pushed as soon as loading starts. On API levels above 10 a
			// draw is also attempted here, and the onPageFinished draw repeats it.
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				// Must run before any string below is used. It sets height and wwidth and replaces
				// @width and @heigh in the style templates.
				setScreenSizeToChartStyle();
				wvChart.loadUrl("javascript:setChartSize(" + height + ","
						+ wwidth + ");");
				if (Build.VERSION.SDK_INT > 10) {
					wvChart.loadUrl("javascript:DrawChart("
							+ chartWeightStyle + "," + xLabels + ","
							+ linesValue[0] + "," + linesWeightStyle
							+ "," + assistWeightLine + "," + wwidth + ","
							+ height + ");");
				}
			}
		});

		wvChart.getSettings().setJavaScriptEnabled(true);
		wvChart.getSettings().setDomStorageEnabled(true);
		// UTF-8 applies to pages that do not declare their own encoding, which matters for the
		// localized labels.
		wvChart.getSettings().setDefaultTextEncodingName("UTF-8");
		getHTMLFromAssets("Chart0.html");

		// In portrait, each loadUrl starts a new load that replaces the one before it. Chart0.html
		// is requested first, then replaced by the zh-CN or English page when the locale matches;
		// zh-TW and every other locale keep Chart0.html.
		if(orient != 2){
			wvChart.loadUrl("file:///android_asset/Chart0.html");
			
			if (Locale.getDefault().getLanguage().equals("zh") &&
					Locale.getDefault().getCountry().equals("TW")){	
				wvChart.loadUrl("file:///android_asset/Chart0.html");
			}			
			else if (Locale.getDefault().getLanguage().equals("zh") &&
					Locale.getDefault().getCountry().equals("CN")){
				wvChart.loadUrl("file:///android_asset/Chart0_zh_cn.html");
			}			
			else if (Locale.getDefault().getLanguage().equals("en")){
				wvChart.loadUrl("file:///android_asset/Chart0_en_us.html");
			}
		}else{
			// Landscape uses the Chart0big pages, with the same locale selection.
			wvChart.loadUrl("file:///android_asset/Chart0big.html");
			if (Locale.getDefault().getLanguage().equals("zh") &&
					Locale.getDefault().getCountry().equals("TW")){	
				wvChart.loadUrl("file:///android_asset/Chart0big.html");
			}			
			else if (Locale.getDefault().getLanguage().equals("zh") &&
					Locale.getDefault().getCountry().equals("CN")){
				wvChart.loadUrl("file:///android_asset/Chart0big_zh_cn.html");
			}			
			else if (Locale.getDefault().getLanguage().equals("en")){
				wvChart.loadUrl("file:///android_asset/Chart0big_en_us.html");
			}
		}
	}
	
	/**
	 * Same flow as loadWeightChart, using linesValue[1], the body-fat templates and the
	 * target-body-fat reference line.
	 */
	private void loadBodyFatChart(){
		final WebView wvChart = (WebView) findViewById(R.id.wvBodyFatChart);

		wvChart.getSettings().setJavaScriptEnabled(true);
		wvChart.getSettings().setDomStorageEnabled(true);
		
		wvChart.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				// html load complete
				wvChart.loadUrl("javascript:DrawChart("
						+ chartBodyFatStyle + "," + xLabels + ","
						+ linesValue[1] + "," + linesBodyFatStyle + "," + assistBodyFatLine + ","
						+ wwidth + "," + height + ");");
				
				wvChart.loadUrl("javascript:setChartSize(" + height + ","
						+ wwidth + ");");
			}

			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				setScreenSizeToChartStyle();
				wvChart.loadUrl("javascript:setChartSize(" + height + ","
						+ wwidth + ");");
				if (Build.VERSION.SDK_INT > 10) {
					wvChart.loadUrl("javascript:DrawChart("
							+ chartBodyFatStyle + "," + xLabels + ","
							+ linesValue[1] + "," + linesBodyFatStyle
							+ "," + assistBodyFatLine + "," + wwidth + ","
							+ height + ");");
				}
			}
		});

		wvChart.getSettings().setJavaScriptEnabled(true);
		wvChart.getSettings().setDomStorageEnabled(true);
		wvChart.getSettings().setDefaultTextEncodingName("UTF-8");
		getHTMLFromAssets("Chart0.html");

		if(orient != 2){
			wvChart.loadUrl("file:///android_asset/Chart0.html");
			
			if (Locale.getDefault().getLanguage().equals("zh") &&
					Locale.getDefault().getCountry().equals("TW")){	
				wvChart.loadUrl("file:///android_asset/Chart0.html");
			}			
			else if (Locale.getDefault().getLanguage().equals("zh") &&
					Locale.getDefault().getCountry().equals("CN")){
				wvChart.loadUrl("file:///android_asset/Chart0_zh_cn.html");
			}			
			else if (Locale.getDefault().getLanguage().equals("en")){
				wvChart.loadUrl("file:///android_asset/Chart0_en_us.html");
			}
		}else{
			wvChart.loadUrl("file:///android_asset/Chart0big.html");
			if (Locale.getDefault().getLanguage().equals("zh") &&
					Locale.getDefault().getCountry().equals("TW")){	
				wvChart.loadUrl("file:///android_asset/Chart0big.html");
			}			
			else if (Locale.getDefault().getLanguage().equals("zh") &&
					Locale.getDefault().getCountry().equals("CN")){
				wvChart.loadUrl("file:///android_asset/Chart0big_zh_cn.html");
			}			
			else if (Locale.getDefault().getLanguage().equals("en")){
				wvChart.loadUrl("file:///android_asset/Chart0big_en_us.html");
			}
		}
	}
	
	/**
	 * Same flow as loadWeightChart, using linesValue[2], the water templates and the fixed water
	 * reference line.
	 */
	private void loadWaterChart(){
		final WebView wvChart = (WebView) findViewById(R.id.wvWaterChart);

		wvChart.getSettings().setJavaScriptEnabled(true);
		wvChart.getSettings().setDomStorageEnabled(true);

		wvChart.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				// html load complete
				wvChart.loadUrl("javascript:DrawChart("
						+ chartWaterStyle + "," + xLabels + ","
						+ linesValue[2] + "," + linesWaterStyle + ","
						+ assistWaterLine + "," + wwidth + "," + height
						+ ");");
				
				wvChart.loadUrl("javascript:setChartSize(" + height + ","
						+ wwidth + ");");
			}

			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				setScreenSizeToChartStyle();
				wvChart.loadUrl("javascript:setChartSize(" + height + ","
						+ wwidth + ");");
				if (Build.VERSION.SDK_INT > 10) {
					wvChart.loadUrl("javascript:DrawChart("
							+ chartWaterStyle + "," + xLabels + ","
							+ linesValue[2] + "," + linesWaterStyle
							+ "," + assistWaterLine + "," + wwidth + ","
							+ height + ");");
				}
			}
		});

		wvChart.getSettings().setJavaScriptEnabled(true);
		wvChart.getSettings().setDomStorageEnabled(true);
		wvChart.getSettings().setDefaultTextEncodingName("UTF-8");
		getHTMLFromAssets("Chart0.html");

		if(orient != 2){
			wvChart.loadUrl("file:///android_asset/Chart0.html");
			
			if (Locale.getDefault().getLanguage().equals("zh") &&
					Locale.getDefault().getCountry().equals("TW")){	
				wvChart.loadUrl("file:///android_asset/Chart0.html");
			}			
			else if (Locale.getDefault().getLanguage().equals("zh") &&
					Locale.getDefault().getCountry().equals("CN")){
				wvChart.loadUrl("file:///android_asset/Chart0_zh_cn.html");
			}			
			else if (Locale.getDefault().getLanguage().equals("en")){
				wvChart.loadUrl("file:///android_asset/Chart0_en_us.html");
			}
		}else{
			wvChart.loadUrl("file:///android_asset/Chart0big.html");
			if (Locale.getDefault().getLanguage().equals("zh") &&
					Locale.getDefault().getCountry().equals("TW")){	
				wvChart.loadUrl("file:///android_asset/Chart0big.html");
			}			
			else if (Locale.getDefault().getLanguage().equals("zh") &&
					Locale.getDefault().getCountry().equals("CN")){
				wvChart.loadUrl("file:///android_asset/Chart0big_zh_cn.html");
			}			
			else if (Locale.getDefault().getLanguage().equals("en")){
				wvChart.loadUrl("file:///android_asset/Chart0big_en_us.html");
			}
		}
	}
	
	/**
	 * Same flow as loadWeightChart, using linesValue[3] and the muscle templates.
	 */
	private void loadMuscleChart(){
		final WebView wvChart = (WebView) findViewById(R.id.wvMuscleChart);

		wvChart.getSettings().setJavaScriptEnabled(true);
		wvChart.getSettings().setDomStorageEnabled(true);

		wvChart.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				// html load complete
				wvChart.loadUrl("javascript:DrawChart("
						+ chartMuscleStyle + "," + xLabels + ","
						+ linesValue[3] + "," + linesMuscleStyle + ","
						+ assistMuscleLine + "," + wwidth + "," + height
						+ ");");
				
				wvChart.loadUrl("javascript:setChartSize(" + height + ","
						+ wwidth + ");");
			}

			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				setScreenSizeToChartStyle();
				wvChart.loadUrl("javascript:setChartSize(" + height + ","
						+ wwidth + ");");
				if (Build.VERSION.SDK_INT > 10) {
					wvChart.loadUrl("javascript:DrawChart("
							+ chartMuscleStyle + "," + xLabels + ","
							+ linesValue[3] + "," + linesMuscleStyle
							+ "," + assistMuscleLine + "," + wwidth
							+ "," + height + ");");
				}
			}
		});

		wvChart.getSettings().setJavaScriptEnabled(true);
		wvChart.getSettings().setDomStorageEnabled(true);
		wvChart.getSettings().setDefaultTextEncodingName("UTF-8");
		getHTMLFromAssets("Chart0.html");
		
		if(orient != 2){
			wvChart.loadUrl("file:///android_asset/Chart0.html");
			
			if (Locale.getDefault().getLanguage().equals("zh") &&
					Locale.getDefault().getCountry().equals("TW")){	
				wvChart.loadUrl("file:///android_asset/Chart0.html");
			}			
			else if (Locale.getDefault().getLanguage().equals("zh") &&
					Locale.getDefault().getCountry().equals("CN")){
				wvChart.loadUrl("file:///android_asset/Chart0_zh_cn.html");
			}			
			else if (Locale.getDefault().getLanguage().equals("en")){
				wvChart.loadUrl("file:///android_asset/Chart0_en_us.html");
			}
		}else{
			wvChart.loadUrl("file:///android_asset/Chart0big.html");
			if (Locale.getDefault().getLanguage().equals("zh") &&
					Locale.getDefault().getCountry().equals("TW")){	
				wvChart.loadUrl("file:///android_asset/Chart0big.html");
			}			
			else if (Locale.getDefault().getLanguage().equals("zh") &&
					Locale.getDefault().getCountry().equals("CN")){
				wvChart.loadUrl("file:///android_asset/Chart0big_zh_cn.html");
			}			
			else if (Locale.getDefault().getLanguage().equals("en")){
				wvChart.loadUrl("file:///android_asset/Chart0big_en_us.html");
			}
		}
	}
	
	/**
	 * Same flow as loadWeightChart, using linesValue[4] and the bone templates.
	 */
	private void loadBoneChart(){
		final WebView wvChart = (WebView) findViewById(R.id.wvBoneChart);

		wvChart.getSettings().setJavaScriptEnabled(true);
		wvChart.getSettings().setDomStorageEnabled(true);

		wvChart.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				// html load complete
				wvChart.loadUrl("javascript:DrawChart("
						+ chartBoneStyle + "," + xLabels + ","
						+ linesValue[4] + "," + linesBoneStyle + ","
						+ assistBoneLine + "," + wwidth + "," + height
						+ ");");
				
				wvChart.loadUrl("javascript:setChartSize(" + height + ","
						+ wwidth + ");");
			}

			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				setScreenSizeToChartStyle();
				wvChart.loadUrl("javascript:setChartSize(" + height + ","
						+ wwidth + ");");
				if (Build.VERSION.SDK_INT > 10) {
					wvChart.loadUrl("javascript:DrawChart("
							+ chartBoneStyle + "," + xLabels + ","
							+ linesValue[4] + "," + linesBoneStyle
							+ "," + assistBoneLine + "," + wwidth + ","
							+ height + ");");
				}
			}
		});

		wvChart.getSettings().setJavaScriptEnabled(true);
		wvChart.getSettings().setDomStorageEnabled(true);
		wvChart.getSettings().setDefaultTextEncodingName("UTF-8");
		getHTMLFromAssets("Chart0.html");
		
		if(orient != 2){
			wvChart.loadUrl("file:///android_asset/Chart0.html");
			
			if (Locale.getDefault().getLanguage().equals("zh") &&
					Locale.getDefault().getCountry().equals("TW")){	
				wvChart.loadUrl("file:///android_asset/Chart0.html");
			}			
			else if (Locale.getDefault().getLanguage().equals("zh") &&
					Locale.getDefault().getCountry().equals("CN")){
				wvChart.loadUrl("file:///android_asset/Chart0_zh_cn.html");
			}			
			else if (Locale.getDefault().getLanguage().equals("en")){
				wvChart.loadUrl("file:///android_asset/Chart0_en_us.html");
			}
		}else{
			wvChart.loadUrl("file:///android_asset/Chart0big.html");
			if (Locale.getDefault().getLanguage().equals("zh") &&
					Locale.getDefault().getCountry().equals("TW")){	
				wvChart.loadUrl("file:///android_asset/Chart0big.html");
			}			
			else if (Locale.getDefault().getLanguage().equals("zh") &&
					Locale.getDefault().getCountry().equals("CN")){
				wvChart.loadUrl("file:///android_asset/Chart0big_zh_cn.html");
			}			
			else if (Locale.getDefault().getLanguage().equals("en")){
				wvChart.loadUrl("file:///android_asset/Chart0big_en_us.html");
			}
		}
	}
	
	/**
	 * Same flow as loadWeightChart, using linesValue[5] and the visceral-fat templates.
	 */
	private void loadvFatChart(){
		final WebView wvChart = (WebView) findViewById(R.id.wvVfatChart);

		wvChart.getSettings().setJavaScriptEnabled(true);
		wvChart.getSettings().setDomStorageEnabled(true);

		wvChart.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				// html load complete
				wvChart.loadUrl("javascript:DrawChart("
						+ chartVFatStyle + "," + xLabels + ","
						+ linesValue[5] + "," + linesVFatStyle + ","
						+ assistVFatLine + "," + wwidth + "," + height
						+ ");");
				
				wvChart.loadUrl("javascript:setChartSize(" + height + ","
						+ wwidth + ");");
			}

			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				setScreenSizeToChartStyle();
				wvChart.loadUrl("javascript:setChartSize(" + height + ","
						+ wwidth + ");");
				if (Build.VERSION.SDK_INT > 10) {
					wvChart.loadUrl("javascript:DrawChart("
							+ chartVFatStyle + "," + xLabels + ","
							+ linesValue[5] + "," + linesVFatStyle
							+ "," + assistVFatLine + "," + wwidth + ","
							+ height + ");");
				}
			}
		});

		wvChart.getSettings().setJavaScriptEnabled(true);
		wvChart.getSettings().setDomStorageEnabled(true);
		wvChart.getSettings().setDefaultTextEncodingName("UTF-8");
		getHTMLFromAssets("Chart0.html");

		if(orient != 2){
			wvChart.loadUrl("file:///android_asset/Chart0.html");
			
			if (Locale.getDefault().getLanguage().equals("zh") &&
					Locale.getDefault().getCountry().equals("TW")){	
				wvChart.loadUrl("file:///android_asset/Chart0.html");
			}			
			else if (Locale.getDefault().getLanguage().equals("zh") &&
					Locale.getDefault().getCountry().equals("CN")){
				wvChart.loadUrl("file:///android_asset/Chart0_zh_cn.html");
			}			
			else if (Locale.getDefault().getLanguage().equals("en")){
				wvChart.loadUrl("file:///android_asset/Chart0_en_us.html");
			}
		}else{
			wvChart.loadUrl("file:///android_asset/Chart0big.html");
			if (Locale.getDefault().getLanguage().equals("zh") &&
					Locale.getDefault().getCountry().equals("TW")){	
				wvChart.loadUrl("file:///android_asset/Chart0big.html");
			}			
			else if (Locale.getDefault().getLanguage().equals("zh") &&
					Locale.getDefault().getCountry().equals("CN")){
				wvChart.loadUrl("file:///android_asset/Chart0big_zh_cn.html");
			}			
			else if (Locale.getDefault().getLanguage().equals("en")){
				wvChart.loadUrl("file:///android_asset/Chart0big_en_us.html");
			}
		}
	}
	
	/**
	 * Same flow as loadWeightChart, using linesValue[6] and the protein templates.
	 */
	private void loadProteinChart(){
		final WebView wvChart = (WebView) findViewById(R.id.wvProteinChart);

		wvChart.getSettings().setJavaScriptEnabled(true);
		wvChart.getSettings().setDomStorageEnabled(true);

		wvChart.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				// html load complete
				wvChart.loadUrl("javascript:DrawChart("
						+ chartProteinStyle + "," + xLabels + ","
						+ linesValue[6] + "," + linesProteinStyle + ","
						+ assistProteinLine + "," + wwidth + "," + height
						+ ");");
				
				wvChart.loadUrl("javascript:setChartSize(" + height + ","
						+ wwidth + ");");
			}

			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				setScreenSizeToChartStyle();
				wvChart.loadUrl("javascript:setChartSize(" + height + ","
						+ wwidth + ");");
				if (Build.VERSION.SDK_INT > 10) {
					wvChart.loadUrl("javascript:DrawChart("
							+ chartProteinStyle + "," + xLabels + ","
							+ linesValue[6] + "," + linesProteinStyle
							+ "," + assistProteinLine + "," + wwidth + ","
							+ height + ");");
				}
			}
		});

		wvChart.getSettings().setJavaScriptEnabled(true);
		wvChart.getSettings().setDomStorageEnabled(true);
		wvChart.getSettings().setDefaultTextEncodingName("UTF-8");
		getHTMLFromAssets("Chart0.html");

		if(orient != 2){
			wvChart.loadUrl("file:///android_asset/Chart0.html");
			
			if (Locale.getDefault().getLanguage().equals("zh") &&
					Locale.getDefault().getCountry().equals("TW")){	
				wvChart.loadUrl("file:///android_asset/Chart0.html");
			}			
			else if (Locale.getDefault().getLanguage().equals("zh") &&
					Locale.getDefault().getCountry().equals("CN")){
				wvChart.loadUrl("file:///android_asset/Chart0_zh_cn.html");
			}			
			else if (Locale.getDefault().getLanguage().equals("en")){
				wvChart.loadUrl("file:///android_asset/Chart0_en_us.html");
			}
		}else{
			wvChart.loadUrl("file:///android_asset/Chart0big.html");
			if (Locale.getDefault().getLanguage().equals("zh") &&
					Locale.getDefault().getCountry().equals("TW")){	
				wvChart.loadUrl("file:///android_asset/Chart0big.html");
			}			
			else if (Locale.getDefault().getLanguage().equals("zh") &&
					Locale.getDefault().getCountry().equals("CN")){
				wvChart.loadUrl("file:///android_asset/Chart0big_zh_cn.html");
			}			
			else if (Locale.getDefault().getLanguage().equals("en")){
				wvChart.loadUrl("file:///android_asset/Chart0big_en_us.html");
			}
		}
	}	
	
	/**
	 * The three span buttons. Each click handler sets the highlight by hand, restyling all three
	 * so that only one looks selected.
	 */
	Button btnWeek, btnDoubleWeek, btnMonth;

	/**
	 * Runs from the layout click or from the tab listener with the tapped view. It sets week mode,
	 * restyles the buttons (portrait uses drawables and color resources, landscape uses a filled
	 * drawable with white text for the selected button and no background with gray text for the
	 * others), rebuilds the span, labels and points, then reloads the chart.
	 */
	public void onClickBtnWeekMode(View v) {
		currentMode = ActionMode.WEEK_MODE;
		if(orient != 2){
			v.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabswitcher_m));
			((Button) v).setTextColor(ContextCompat.getColor(this,R.color.selected_button_text));
			
			btnDoubleWeek.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_m_p));
			btnDoubleWeek.setTextColor(ContextCompat.getColor(this,R.color.unselected_button_text));
			btnMonth.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_r_p));
			btnMonth.setTextColor(ContextCompat.getColor(this,R.color.unselected_button_text));
		}else{
			btnWeek.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_on_l));
			((Button) v).setTextColor(Color.WHITE);
			
			btnDoubleWeek.setBackgroundDrawable(null);
			btnDoubleWeek.setTextColor(Color.GRAY);
			btnMonth.setBackgroundDrawable(null);
			btnMonth.setTextColor(Color.GRAY);
		}
		// Order matters: startDate must be set before getLinesVales, which measures every point's
		// x position from it. getXLabels computes its own start from the mode, so labels and
		// points agree only because both come from the same mode at almost the same moment.
		startDate = getStartDate(currentMode);
		endDate = Calendar.getInstance();
		xLabels = getXLabels(currentMode);
		linesValue = getLinesVales(startDate, endDate, currentMode);
		loadChart();
	}
	
	/**
	 * Same as onClickBtnWeekMode, for the double-week span; in portrait the week button takes the
	 * left pressed drawable and the month button the right one.
	 */
	public void onClickBtnDoubleWeekMode(View v) {
		currentMode = ActionMode.DOUBLE_WEEK_MODE;
		if(orient != 2){
			v.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabswitcher_m));
			((Button) v).setTextColor(ContextCompat.getColor(this,R.color.selected_button_text));
			
			btnWeek.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_l_p));
			btnWeek.setTextColor(ContextCompat.getColor(this,R.color.unselected_button_text));
			btnMonth.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_r_p));
			btnMonth.setTextColor(ContextCompat.getColor(this,R.color.unselected_button_text));
		}else{
			v.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_on_m));
			((Button) v).setTextColor(Color.WHITE);
			
			btnWeek.setBackgroundDrawable(null);
			btnWeek.setTextColor(Color.GRAY);
			btnMonth.setBackgroundDrawable(null);
			btnMonth.setTextColor(Color.GRAY);
		}
		startDate = getStartDate(currentMode);
		endDate = Calendar.getInstance();
		xLabels = getXLabels(currentMode);
		linesValue = getLinesVales(startDate, endDate, currentMode);
		loadChart();
	}
	
	/**
	 * Same as onClickBtnWeekMode, for the month span; the reloaded chart covers three calendar
	 * months.
	 */
	public void onClickBtnMonthMode(View v) {
		currentMode = ActionMode.MONTH_MODE;
		if(orient != 2){
			v.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabswitcher_m));
			((Button) v).setTextColor(ContextCompat.getColor(this,R.color.selected_button_text));
			
			btnWeek.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_l_p));
			btnWeek.setTextColor(ContextCompat.getColor(this,R.color.unselected_button_text));
			btnDoubleWeek.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_m_p));
			btnDoubleWeek.setTextColor(ContextCompat.getColor(this,R.color.unselected_button_text));
		}else{
			v.setBackgroundDrawable(getResources().getDrawable(R.drawable.chart_btn_on_r));
			((Button) v).setTextColor(Color.WHITE);
			
			btnWeek.setBackgroundDrawable(null);
			btnWeek.setTextColor(Color.GRAY);
			btnDoubleWeek.setBackgroundDrawable(null);
			btnDoubleWeek.setTextColor(Color.GRAY);	
		}
		startDate = getStartDate(currentMode);
		endDate = Calendar.getInstance();
		xLabels = getXLabels(currentMode);
		linesValue = getLinesVales(startDate, endDate, currentMode);
		loadChart();
	}
	
	/**
	 * Counts back from now in calendar months: one for week mode, two for double-week, three for
	 * month. The current time of day is kept. Calendar clamps the day of month, so going back one
	 * month from 31 March lands on the last day of February.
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
		default:
		}
		return resultCalendar;
	}
	
	/**
	 * height and wwidth are the chart size in density-independent units minus a margin, set by
	 * setScreenSizeToChartStyle. orient is the orientation read in onCreate, where 2 means
	 * landscape.
	 */
	int height, wwidth, orient;
	
	private void setScreenSizeToChartStyle(){
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		int SCREEN_DPI = (int) displaymetrics.densityDpi;	
		LinearLayout llWeightChart = (LinearLayout) findViewById(R.id.llWeightChart);
		
		// Integer arithmetic truncates. A view that has not been measured yet reports 0, which
		// gives −40.
		height = (int)llWeightChart.getMeasuredHeight()*160/SCREEN_DPI -40;
		wwidth = (int)llWeightChart.getMeasuredWidth()*160/SCREEN_DPI -40;
		
		chartWeightStyle = chartWeightStyle.replace("@width", ""+wwidth);	
		chartWeightStyle = chartWeightStyle.replace("@heigh", ""+height);
		
		chartBodyFatStyle = chartBodyFatStyle.replace("@width", ""+wwidth);	
		chartBodyFatStyle = chartBodyFatStyle.replace("@heigh", ""+height);
		
		chartWaterStyle = chartWaterStyle.replace("@width", ""+wwidth);	
		chartWaterStyle = chartWaterStyle.replace("@heigh", ""+height);
		
		chartMuscleStyle = chartMuscleStyle.replace("@width", ""+wwidth);	
		chartMuscleStyle = chartMuscleStyle.replace("@heigh", ""+height);
		
		chartBoneStyle = chartBoneStyle.replace("@width", ""+wwidth);	
		chartBoneStyle = chartBoneStyle.replace("@heigh", ""+height);
		
		chartVFatStyle = chartVFatStyle.replace("@width", ""+wwidth);	
		chartVFatStyle = chartVFatStyle.replace("@heigh", ""+height);
		
		chartProteinStyle = chartProteinStyle.replace("@width", ""+wwidth);	
		chartProteinStyle = chartProteinStyle.replace("@heigh", ""+height);
	}
	
	/**
	 * Series and chart templates for the five metrics beyond weight and body fat, filled in
	 * onCreate like their protected counterparts.
	 */
	private String linesWaterStyle;
	private String linesMuscleStyle;
	private String linesBoneStyle;
	private String linesVFatStyle;
	private String linesProteinStyle;
	private String chartWaterStyle;
	private String chartMuscleStyle;
	private String chartBoneStyle;
	private String chartVFatStyle;
	private String chartProteinStyle;
	/**
	 * One WebView per metric, in the same order as ChartMode; loadChart toggles their visibility.
	 */
	private WebView WeightChartWebView;
	private WebView bodyFatChartWebView;
	private WebView WaterChartWebView;
	private WebView MuscleChartWebView;
	private WebView BoneChartWebView;
	private WebView VFatChartWebView;
	private WebView ProteinChartWebView;

	/**
	 * Builds the seven point arrays for records dated from startDate to endDate. Each point is [x,
	 * value, ''], where x is whole days since startDate; a 65.3 reading twelve days in becomes
	 * [12.0,65.3,'']. Each series is wrapped twice, giving [[[12.0,65.3,''],...]], an array
	 * holding one series. With no records, every entry is [[]].
	 */
	private String[] getLinesVales(Calendar startDate, Calendar endDate,
			ActionMode currentMode) {
		int i = 0;
		String strRecord = "";
		// The bounds reach the query as yyyy/MM/dd text, so the time of day is dropped.
		String strStartDate = dateFormat.format(startDate.getTime());
		String strEndDate = dateFormat.format(endDate.getTime());
		StringBuilder sbLine1 = new StringBuilder();
		StringBuilder sbLine2 = new StringBuilder();
		sbLine1.append("[");
		sbLine2.append("[");
		StringBuilder sbLine3 = new StringBuilder();
		StringBuilder sbLine4 = new StringBuilder();
		StringBuilder sbLine5 = new StringBuilder();
		sbLine3.append("[");
		sbLine4.append("[");
		sbLine5.append("[");
		StringBuilder sbLine6 = new StringBuilder();
		StringBuilder sbLine7 = new StringBuilder();
		sbLine6.append("[");
		sbLine7.append("[");

		WeightRecord[] weightRecordTemp = dbHelper
				.getWeightRecordInTimeIntervalByUserName(userinfo.getUserName(),
						strStartDate, strEndDate);

		// keep only the first record of each day
		List<WeightRecord> weightRecord = new ArrayList<WeightRecord>();
		String newDate;
		String BeforeDate = "";
		// A record is kept when its first ten characters, the date, differ from the date of the
		// last kept record. Only same-day records that sit next to each other collapse to the
		// first one, so this relies on the array being ordered by date. A date shorter than ten
		// characters makes substring throw.
		if (weightRecordTemp != null) {
			for (i = 0; i < weightRecordTemp.length; i++) {
				newDate = weightRecordTemp[i].getDate().substring(0, 10);
				if (BeforeDate.equalsIgnoreCase("")
						|| (!BeforeDate.equalsIgnoreCase("") && !BeforeDate
								.equalsIgnoreCase(newDate))) {
					// Each kept record is copied field by field into a new WeightRecord, so the
					// list does not share objects with the query result.
					WeightRecord entity = new WeightRecord();
					entity.setBodyFat(weightRecordTemp[i].getBodyFat());
					entity.setBone(weightRecordTemp[i].getBone());
					entity.setButtock(weightRecordTemp[i].getButtock());
					entity.setDate(weightRecordTemp[i].getDate());
					entity.setMuscle(weightRecordTemp[i].getMuscle());
					entity.setServerID(weightRecordTemp[i].getServerID());
					entity.setUserName(weightRecordTemp[i].getUserName());
					entity.setWaistLine(weightRecordTemp[i].getWaistLine());
					entity.setWater(weightRecordTemp[i].getWater());
					entity.setWeight(weightRecordTemp[i].getWeight());
					entity.setVisceralFatLevel(weightRecordTemp[i]
							.getVisceralFatLevel());
					weightRecord.add(entity);
					BeforeDate = newDate;
				}
			}
		}
		
		// The list is never null at this point, so this branch always runs. The formatter keeps at
		// most two fraction digits with rounding, so 23.456 becomes 23.46.
		if (weightRecord != null) {
			NumberFormat nf = NumberFormat.getInstance(Locale.US);
			nf.setMaximumFractionDigits(2);
			nf.setGroupingUsed(false);

			for (i = 0; i < weightRecord.size(); i++) {
				WeightRecord wr = weightRecord.get(i);
				// See getXposition: day index from startDate to the record's calendar date.
				double positon = getXposition(startDate, wr.getDate());
				// A comma goes before every point except the first, so each array stays a valid
				// literal.
				if (i > 0) {

					sbLine1.append(",");
					sbLine2.append(",");
					sbLine3.append(",");
					sbLine4.append(",");
					sbLine5.append(",");
					sbLine6.append(",");
					sbLine7.append(",");

				}
				// Weight, muscle and bone are inserted as raw strings, while body fat, water and
				// visceral fat go through nf. That formatter uses a fixed locale without grouping,
				// so its output stays a plain number in the JavaScript array.
				strRecord = "[" + Double.toString(positon) + "," + wr.getWeight()
						+ ",''" + "]";
				sbLine1.append(strRecord);

				// Logs every body-fat value as it is added.
				Log.i("wgt_chart", "bodyfat=" + wr.getBodyFat());
				strRecord = "[" + Double.toString(positon) + ","
						+ nf.format(Double.parseDouble((wr.getBodyFat()))) + ",''"
						+ "]";
				sbLine2.append(strRecord);

				strRecord = "[" + Double.toString(positon) + ","
						+ nf.format(Double.parseDouble((wr.getWater()))) + ",''"
						+ "]";
				sbLine3.append(strRecord);

				strRecord = "[" + Double.toString(positon) + ","
						+ wr.getMuscle() + ",''" + "]";
				sbLine4.append(strRecord);

				strRecord = "[" + Double.toString(positon) + "," + wr.getBone()
						+ ",''" + "]";
				sbLine5.append(strRecord);

				strRecord = "[" + Double.toString(positon) + ","
						+ nf.format(Double.parseDouble((wr.getVisceralFatLevel())))
						+ ",''" + "]";
				sbLine6.append(strRecord);

				// Uses the same protein formula as getValue but applies no clamping here. Only
				// NaN, from weight and muscle both 0, is replaced with 0, so a point can fall
				// outside the 0 to 97.4 range that getValue computed.
				float fprotein = ((Float.parseFloat((wr.getMuscle())) - Float
						.parseFloat((wr.getWeight()))
						* (Float.parseFloat((wr.getWater())) / 100))
						/ Float.parseFloat((wr.getWeight())) * 100);
				if (Float.isNaN(fprotein)) fprotein = 0;

				strRecord = "[" + Double.toString(positon) + ","
						+ nf.format(fprotein) + ",''" + "]";
				sbLine7.append(strRecord);
			}
		}
		// Closes each series, then wraps it in one more array.
		sbLine1.append("]");
		sbLine2.append("]");

		// Index order must match the load methods: 0 weight through 6 protein.
		String[] strResult = new String[7];
		strResult[0] = "[" + sbLine1.toString() + "]";
		strResult[1] = "[" + sbLine2.toString() + "]";

		sbLine3.append("]");
		sbLine4.append("]");
		sbLine5.append("]");
		strResult[2] = "[" + sbLine3.toString() + "]";
		strResult[3] = "[" + sbLine4.toString() + "]";
		strResult[4] = "[" + sbLine5.toString() + "]";

		sbLine6.append("]");
		sbLine7.append("]");

		strResult[5] = "[" + sbLine6.toString() + "]";
		strResult[6] = "[" + sbLine7.toString() + "]";
		return strResult;
	}

	/**
	 * Reads year, month and day at fixed offsets 0–4, 5–7 and 8–10, so the separators can be any
	 * character but the layout must be yyyy?MM?dd. recordDay keeps the current time of day from
	 * Calendar.getInstance, as startDay does, so their difference is close to whole days. Minutes
	 * divided by 1440 and floored give the index: 10 March to 15 March is 7200 minutes, giving
	 * 5.0.
	 */
	private double getXposition(Calendar startDay, String strRecordDay) {
		int intRecordYear, intRecordMonth, intRecordDay;
		intRecordYear = Integer.parseInt(strRecordDay.subSequence(0, 4)
				.toString());
		// Calendar months are zero-based, hence the −1.
		intRecordMonth = Integer.parseInt(strRecordDay.subSequence(5, 7)
				.toString()) - 1;
		intRecordDay = Integer.parseInt(strRecordDay.subSequence(8, 10)
				.toString());

		Calendar recordDay = Calendar.getInstance();
		recordDay.set(intRecordYear, intRecordMonth, intRecordDay);
		long TotalMinutes = (recordDay.getTimeInMillis() - startDay
				.getTimeInMillis()) / 60000;
		double dayMinutes = 1440; // one day have 1440 minutes.
		double result = Math.floor(TotalMinutes / dayMinutes);
		return result;
	}

	/**
	 * Produces one slot per day from the span start up to now. Days that are not ticks hold '', so
	 * slot i lines up with points at x = i. A tick shows MM/dd at the first tick in a new month
	 * and dd otherwise.
	 */
	private String getXLabels(ActionMode currentMode) {
		Calendar startDate = getStartDate(currentMode);
		Calendar endDate = Calendar.getInstance();
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		// prvMon starts at 0, which is Calendar.JANUARY, so a first tick in January is labeled
		// with the day only.
		int i = 0, prvMon = 0;
		while (startDate.before(endDate)) {
			String strStartDate = dateFormat.format(startDate.getTime());
			if (i > 0) {
				sb.append(",");
			}
			sb.append("'");
			switch (currentMode) {
			case WEEK_MODE:
				// Week mode makes every Sunday a tick.
				if (startDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
					if (startDate.get(Calendar.MONTH) != prvMon) {
						sb.append(strStartDate.substring(5));
						prvMon = startDate.get(Calendar.MONTH);
					} else {
						sb.append(strStartDate.substring(8));
					}
				}
				break;
			case DOUBLE_WEEK_MODE:
				// Double-week mode ticks Sundays (DAY_OF_WEEK 1 is Calendar.SUNDAY) in weeks whose
				// week-of-year parity matches the current week. With today in week 14, Sundays in
				// weeks 10 and 12 are labeled.
				if ((startDate.get(Calendar.WEEK_OF_YEAR) % 2 == endDate
						.get(Calendar.WEEK_OF_YEAR) % 2)
						&& startDate.get(Calendar.DAY_OF_WEEK) == 1) {
					if (startDate.get(Calendar.MONTH) != prvMon) {
						sb.append(strStartDate.substring(5));
						prvMon = startDate.get(Calendar.MONTH);
					} else {
						sb.append(strStartDate.substring(8));
					}
				}
				break;
			case MONTH_MODE:
				// Month mode ticks every fourth Sunday, comparing week-of-year modulo 4 with the
				// current week; with today in week 14, weeks 6 and 10 qualify.
				if ((startDate.get(Calendar.WEEK_OF_YEAR) % 4 == endDate
						.get(Calendar.WEEK_OF_YEAR) % 4)
						&& startDate.get(Calendar.DAY_OF_WEEK) == 1) {
					if (startDate.get(Calendar.MONTH) != prvMon) {
						sb.append(strStartDate.substring(5));
						prvMon = startDate.get(Calendar.MONTH);
					} else {
						sb.append(strStartDate.substring(8));
					}
				}
				break;
			}

			sb.append("'");
			// The loop ends once the day passes the moment endDate was created. Because endDate is
			// made just after startDate, today usually gets the last slot.
			startDate.add(Calendar.DATE, 1);
			i++;
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Reads an asset as text and joins its lines with no separators. On IOException the error is
	 * logged and whatever was read so far is returned.
	 */
	private String getHTMLFromAssets(String htmlFileName) {
		BufferedReader br = null; // 建立BufferedReader
		StringBuffer sb = new StringBuffer();
		try {
			// 打開資產內的文件
			br = new BufferedReader(new InputStreamReader(getAssets().open(
					htmlFileName)));
			String tempString; // 建立暫時字串
			// 逐行讀取文件中的字元
			while ((tempString = br.readLine()) != null) {
				sb.append(tempString);
			}
			br.close(); // 關閉BufferedReader
		} catch (IOException e) {
			Log.i("wgt_chart", e.toString());
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	// Press back button
	@Override
	public void onBackPressed() {
		// Back opens wgt_add with NewOrEdit set to true, then finishes this activity.
		Intent intent = new Intent();
		intent.setClass(this, wgt_add.class);
		intent.putExtra("NewOrEdit", true);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Installs the custom title layout only when the feature was granted. The title views are
	 * null-checked, since they may be absent from this window without the custom title.
	 */
	private void initialTitleBar(boolean customTitleSupported){
		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.titlebar);
		}
		TextView myTitleText = (TextView) findViewById(R.id.textView1);
		if (myTitleText != null) {
			myTitleText.setText(R.string.weight);
		}
		Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
		if (myTitleBtn != null) {
			myTitleBtn.setText(R.string.line_chart);
		}
		ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title);
		if (myTitleImgView != null) {
			myTitleImgView.setVisibility(View.INVISIBLE);
		}		
	}
	
	/**
	 * Picks one branch from selectChartMode. It sets the title, makes only that metric's WebView
	 * visible, starts its load, and on API levels above 10 blocks the calling thread for 100 ms.
	 * An InterruptedException from the sleep is printed and otherwise ignored.
	 */
	public void loadChart(){
		try {
			// The title text is looked up on each call because it belongs to the custom title
			// layout, not to the content view.
			TextView myTitleText = (TextView) findViewById(R.id.textView1);
			if (selectChartMode.equals(ChartMode.WEIGHT_CHART)) {
				if (myTitleText != null) {
					myTitleText.setText(R.string.weight);
				}
				// Only the selected WebView stays visible; GONE also removes the others from
				// layout, so the visible chart takes their space.
				WeightChartWebView.setVisibility(View.VISIBLE);
				bodyFatChartWebView.setVisibility(View.GONE);
				WaterChartWebView.setVisibility(View.GONE);
				MuscleChartWebView.setVisibility(View.GONE);
				BoneChartWebView.setVisibility(View.GONE);
				VFatChartWebView.setVisibility(View.GONE);
				ProteinChartWebView.setVisibility(View.GONE);
				loadWeightChart();
				Thread.currentThread();
				if(Build.VERSION.SDK_INT > 10){
					Thread.sleep(100);
				}
				
			} else if (selectChartMode.equals(ChartMode.BODY_FAT_CHART)) {
				if (myTitleText != null) {
					myTitleText.setText(R.string.bodyfat);
				}
				WeightChartWebView.setVisibility(View.GONE);
				bodyFatChartWebView.setVisibility(View.VISIBLE);
				WaterChartWebView.setVisibility(View.GONE);
				MuscleChartWebView.setVisibility(View.GONE);
				BoneChartWebView.setVisibility(View.GONE);
				VFatChartWebView.setVisibility(View.GONE);
				ProteinChartWebView.setVisibility(View.GONE);
				loadBodyFatChart();
				Thread.currentThread();
				if(Build.VERSION.SDK_INT > 10){
					Thread.sleep(100);
				}
				
			}else if (selectChartMode.equals(ChartMode.WATER_CHART)) {
				if (myTitleText != null) {
					myTitleText.setText(R.string.water_rate);
				}
				WeightChartWebView.setVisibility(View.GONE);
				bodyFatChartWebView.setVisibility(View.GONE);
				WaterChartWebView.setVisibility(View.VISIBLE);
				MuscleChartWebView.setVisibility(View.GONE);
				BoneChartWebView.setVisibility(View.GONE);
				VFatChartWebView.setVisibility(View.GONE);
				ProteinChartWebView.setVisibility(View.GONE);
				loadWaterChart();
				Thread.currentThread();
				if(Build.VERSION.SDK_INT > 10){
					Thread.sleep(100);
				}
					
			}else if (selectChartMode.equals(ChartMode.MUSCLE_CHART)) {
				if (myTitleText != null) {
					myTitleText.setText(R.string.muscle);
				}
				WeightChartWebView.setVisibility(View.GONE);
				bodyFatChartWebView.setVisibility(View.GONE);
				WaterChartWebView.setVisibility(View.GONE);
				MuscleChartWebView.setVisibility(View.VISIBLE);
				BoneChartWebView.setVisibility(View.GONE);
				VFatChartWebView.setVisibility(View.GONE);
				ProteinChartWebView.setVisibility(View.GONE);
				loadMuscleChart();
				Thread.currentThread();
				if(Build.VERSION.SDK_INT > 10){
					Thread.sleep(100);
				}
				
			}else if (selectChartMode.equals(ChartMode.BONE_CHART)) {
				if (myTitleText != null) {
					myTitleText.setText(R.string.bone);
				}
				WeightChartWebView.setVisibility(View.GONE);
				bodyFatChartWebView.setVisibility(View.GONE);
				WaterChartWebView.setVisibility(View.GONE);
				MuscleChartWebView.setVisibility(View.GONE);
				BoneChartWebView.setVisibility(View.VISIBLE);
				VFatChartWebView.setVisibility(View.GONE);
				ProteinChartWebView.setVisibility(View.GONE);
				loadBoneChart();
				Thread.currentThread();
				if(Build.VERSION.SDK_INT > 10){
					Thread.sleep(100);
				}
					
			}else if (selectChartMode.equals(ChartMode.VISCERALFAT_CHART)) {
				if (myTitleText != null) {
					myTitleText.setText(R.string.visceral_fat_level);
				}
				WeightChartWebView.setVisibility(View.GONE);
				bodyFatChartWebView.setVisibility(View.GONE);
				WaterChartWebView.setVisibility(View.GONE);
				MuscleChartWebView.setVisibility(View.GONE);
				BoneChartWebView.setVisibility(View.GONE);
				VFatChartWebView.setVisibility(View.VISIBLE);
				ProteinChartWebView.setVisibility(View.GONE);
				loadvFatChart();
				Thread.currentThread();
				if(Build.VERSION.SDK_INT > 10){
					Thread.sleep(100);
				}
					
			}else if (selectChartMode.equals(ChartMode.PROTEIN_CHART)) {
				if (myTitleText != null) {
					myTitleText.setText(R.string.protein);
				}
				WeightChartWebView.setVisibility(View.GONE);
				bodyFatChartWebView.setVisibility(View.GONE);
				WaterChartWebView.setVisibility(View.GONE);
				MuscleChartWebView.setVisibility(View.GONE);
				BoneChartWebView.setVisibility(View.GONE);
				VFatChartWebView.setVisibility(View.GONE);
				ProteinChartWebView.setVisibility(View.VISIBLE);
				loadProteinChart();
				Thread.currentThread();
				if(Build.VERSION.SDK_INT > 10){
					Thread.sleep(100);
				}
					
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a dialog listing the seven metrics, with a transparent window background
	 * (ColorDrawable(0) is fully transparent). Each button sets selectChartMode, reloads, then
	 * dismisses. The span mode and point arrays are kept, so the new metric is shown over the same
	 * dates.
	 */
	public void onClickTitleBarButton(View v){
		View addView = LayoutInflater.from(this).inflate(
				R.layout.line_chart_select_dialog, null);
		final Dialog alert = new Dialog(this);
		alert.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		alert.setContentView(addView);		
		alert.show();
		// The buttons are looked up in the inflated dialog view, not the activity, because they
		// belong to the dialog layout.
		Button weightBtn = (Button) addView.findViewById(R.id.btn_weight);
		
		Button bodyfatBtn = (Button) addView.findViewById(R.id.btn_bodyfat);
		Button waterRateBtn = (Button) addView.findViewById(R.id.btn_water_rate);
		Button muscleBtn = (Button) addView.findViewById(R.id.btn_muscle);
		Button boneBtn = (Button) addView.findViewById(R.id.btn_bone);
		Button visceralFatBtn = (Button)  addView.findViewById(R.id.btn_vfat);
		Button proteinBtn = (Button)  addView.findViewById(R.id.btn_protein);
		
		weightBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				selectChartMode = ChartMode.WEIGHT_CHART;
				loadChart();
				alert.dismiss();
			}
		});
		
		bodyfatBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				selectChartMode = ChartMode.BODY_FAT_CHART;
				loadChart();
				alert.dismiss();
			}			
		});
		waterRateBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				selectChartMode = ChartMode.WATER_CHART;
				loadChart();
				alert.dismiss();		
			}			
		});
		muscleBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				selectChartMode = ChartMode.MUSCLE_CHART;
				loadChart();
				alert.dismiss();
			}			
		});
		boneBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				selectChartMode = ChartMode.BONE_CHART;
				loadChart();
				alert.dismiss();
			}			
		});
		visceralFatBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				selectChartMode = ChartMode.VISCERALFAT_CHART;
				loadChart();
				alert.dismiss();
			}			
		});
		proteinBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				selectChartMode = ChartMode.PROTEIN_CHART;
				loadChart();
				alert.dismiss();
			}			
		});
	}
}
