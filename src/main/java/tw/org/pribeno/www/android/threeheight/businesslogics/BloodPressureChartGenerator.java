/*
 * Turns a list of blood-pressure records into five ready-to-load HTML pages, each an asset page
 * with one JavaScript call inserted into it: a history chart, a trend chart, a candle chart, a
 * systolic-versus-diastolic distribution plot and a min/max/average summary. The constructor fills
 * JSON-like style, guide-line and area templates by replacing placeholder tokens, then calls
 * refreshChart once. refreshChart gets day-indexed series and statistics from getBPChartData and
 * axis labels from getDateLabels. It picks asset pages by screen orientation and default locale
 * and stores the results, which the getters only return. The orientation is read once in the
 * constructor into the orient field, and refreshChart relies on it.
 */
package tw.org.pribeno.www.android.threeheight.businesslogics;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tw.com.draveria.R;
import tw.org.pribeno.www.android.threeheight.entities.BloodPressureEntity;
import tw.org.pribeno.www.android.threeheight.views.LabelMode;
import tw.org.pribeno.www.android.utils.ItriDateTime;
import tw.org.pribeno.www.android.utils.ItriDateTimeUtil;
import tw.org.pribeno.www.android.utils.ItriStringUtil;

public class BloodPressureChartGenerator {
	private static final String TAG = "BloodPressureChartGenerator";
	private String historyChartScript;
	private String trendChartScript;
	private String candleChartScript;
	private String distributionChartScript;
	private String statisticChartScript;
	/**
	 * Series styles by chart. Index 0 is used by the history chart and index 1 by the trend chart;
	 * both name systolic, diastolic and, for index 0, heart beat in that order. Index 2 is used by
	 * the candle chart. Each entry lines up by position with a series built in getBPChartData.
	 */
	private String[] linesStyle = new String[3];
	private List<BloodPressureEntity> ds;
	private Context ctx;
	private ItriDateTime start;
	private ItriDateTime end;
	private LabelMode labelMode;
	private String chartStyle = "";
	private String chartStyle1 = "";
	private String assistLines = "";
	private String assistLines2 = "";
	private String assistAreas = "";
	/**
	 * The warning colour marks the safety-zone guide lines, and the alarm colour marks the
	 * warning-zone lines.
	 */
	private String warringColor = "#f7931e";
	private String alarmColor = "#ff0000";
	/**
	 * Pixel size, written into both style templates and passed again as the last two arguments of
	 * the history DrawChart call.
	 */
	private int height;
	private int wwidth;

	public BloodPressureChartGenerator(List<BloodPressureEntity> ds,
			Context ctx, ItriDateTime start, ItriDateTime end,
			LabelMode labelMode, int height, int wwidth) {
		super();
		this.ds = ds;
		this.ctx = ctx;
		this.start = start;
		this.end = end;
		this.labelMode = labelMode;
		this.height = height;
		this.wwidth = wwidth;

		this.linesStyle[0] = "[{'name':'"
				+ ctx.getResources().getString(R.string.systolic_BP)
				+ "', 'color':'rgba(255, 0, 0, 0.6)', 'width':2, 'dotSize':0}, "
				+ "{'name':'"
				+ ctx.getResources().getString(R.string.diastolic_BP)
				+ "', 'color':'rgba(0, 255, 0, 0.6)', 'width':2, 'dotSize':0}, "
				+ "{'name':'"
				+ ctx.getResources().getString(R.string.heart_beat)
				+ "', 'color':'rgba(0, 0, 0, 0.6)', 'width':2, 'dotSize':0}]";
		this.linesStyle[1] = "[{'name':'"
				+ ctx.getResources().getString(R.string.systolic_BP)
				+ "', 'color':'rgba(255, 0, 0, 0.6)', 'width':2, 'dotSize':4}, "
				+ "{'name':'"
				+ ctx.getResources().getString(R.string.diastolic_BP)
				+ "', 'color':'rgba(0, 255, 0, 0.6)', 'width':2, 'dotSize':4}]";
		this.linesStyle[2] = "[{'name':'"
				+ ctx.getResources().getString(R.string.strBPname)
				+ "', 'color':'#0a875d', 'width':2, 'dotSize':0}, "
				+ "{'name':'"
				+ ctx.getResources().getString(R.string.heart_beat)
				+ "', 'color':'#AA000000', 'width':2, 'dotSize':0}]";
		Configuration conf = ctx.getResources().getConfiguration();
		// The constant is read through the Configuration instance, but it is a static field.
		// orient is declared at the end of the class.
		orient = conf.orientation;
		// Any orientation other than landscape, including square or undefined, takes the
		// small-background style with a configurable Y step.
		if (orient != conf.ORIENTATION_LANDSCAPE) {
			chartStyle = "{'bgImage':'chart_bd.png', 'width':@width, 'height':@heigh, 'axisX':20, 'axisY':10,"
					+ " 'labelColor':'#808080', 'verticalSegmentLineColor':'#FFFFFF', 'axisYStep':@axisYStep, 'topBorder':10, 'legendSize':8, 'axisXStep':20}";
			chartStyle1 = "{'bgImage':'chart_bd.png', 'width':@width, 'height':@heigh, 'axisX':20, 'axisY':10,"
					+ " 'labelColor':'#808080', 'verticalSegmentLineColor':'#FFFFFF', 'axisYStep':@axisYStep, 'topBorder':10, 'legendSize':8, 'axisXStep':20,"
					+ " 'YAxisLabel':'"
					+ ctx.getResources().getString(R.string.systolic_BP)
					+ "', 'XAxisLabel':'"
					+ ctx.getResources().getString(R.string.diastolic_BP)
					+ "' }";
			// The Y step is 20 when there is at least one record and 50 when the list is empty.
			if (ds.size() > 0) {
				chartStyle = chartStyle.replace("@axisYStep", "20");
				chartStyle1 = chartStyle1.replace("@axisYStep", "20");
			} else {
				chartStyle = chartStyle.replace("@axisYStep", "50");
				chartStyle1 = chartStyle1.replace("@axisYStep", "50");
			}
		} else {
			// Landscape uses the large background and a fixed Y step of 20, so the record count
			// does not affect it.
			chartStyle = "{'bgImage':'chart_bdgreen_big.png', 'width':@width, 'height':@heigh, 'axisX':40, 'axisY':5,"
					+ " 'labelColor':'#808080', 'verticalSegmentLineColor':'#FFFFFF', 'axisYStep':20, 'topBorder':10, 'legendSize':20, 'axisXStep':20}";
			chartStyle1 = "{'bgImage':'chart_bdgreen_big.png', 'width':@width, 'height':@heigh, 'axisX':40, 'axisY':5,"
					+ " 'labelColor':'#808080', 'verticalSegmentLineColor':'#FFFFFF', 'axisYStep':20, 'topBorder':10, 'legendSize':20, 'axisXStep':20,"
					+ " 'YAxisLabel':'"
					+ ctx.getResources().getString(R.string.systolic_BP)
					+ "', 'XAxisLabel':'"
					+ ctx.getResources().getString(R.string.diastolic_BP)
					+ "' }";
		}
		// This has to run after both style strings are assigned and before refreshChart copies
		// chartStyle into the commands, or the size tokens would stay unreplaced.
		setScreenSizeToChartStyle();
		// There are four horizontal guide lines. They alternate a warning-zone line in the alarm
		// colour and a safety-zone line in the warning colour, first for diastolic and then for
		// systolic.
		this.assistLines = "[{'value':@value1, 'color':'@alarmColor','text':'"
				+ ctx.getResources().getString(R.string.diastolic_BP)
				+ " "
				+ ctx.getResources().getString(R.string.warning_zone)
				+ " >'},"
				+ "{'value':@value2, 'color':'@warringColor','text':'"
				+ ctx.getResources().getString(R.string.safety_zone)
				+ "'},"
				+ "{'value':@value3, 'color':'@alarmColor','text':'"
				+ ctx.getResources().getString(R.string.systolic_BP)
				+ " "
				+ ctx.getResources().getString(R.string.warning_zone)
				+ " >'},"
				+ "{'value':@value4, 'color':'@warringColor','text':'"
				+ ctx.getResources().getString(R.string.safety_zone) + "'}]";

		// The diastolic lines sit at 90 (warning) and 80 (safety), and the systolic lines at 140
		// (warning) and 120 (safety). This matches the text order of the template above.
		this.assistLines = this.assistLines.replace("@value1", "90");
		this.assistLines = this.assistLines.replace("@value2", "80");
		this.assistLines = this.assistLines.replace("@value3", "140");
		this.assistLines = this.assistLines.replace("@value4", "120");
		this.assistLines = this.assistLines.replace("@alarmColor", alarmColor);
		this.assistLines = this.assistLines.replace("@warringColor",
				warringColor);

		// The trend and candle charts reuse only the two warning levels, 90 and 140, without
		// captions.
		this.assistLines2 = "[{'value':@value1, 'color':'@alarmColor'}"
				+ ",{'value':@value3, 'color':'@alarmColor'}]";
		this.assistLines2 = this.assistLines2.replace("@value1", "90");
		this.assistLines2 = this.assistLines2.replace("@value3", "140");
		this.assistLines2 = this.assistLines2.replace("@alarmColor", alarmColor);

		// The distribution plot gets two rectangles from the origin, since its X is diastolic and
		// its Y is systolic. One reaches (90, 140) and the other (80, 120), so the smaller one
		// covers the safety range inside the larger warning range.
		this.assistAreas = "[{'x1':@x11,'y1':@y11,'x2':@x21,'y2':@y21, 'color':'@color1'}"
				+ ",{'x1':@x12,'y1':@y12,'x2':@x22,'y2':@y22, 'color':'@color2'}]";
		this.assistAreas = this.assistAreas.replace("@x11", "0");
		this.assistAreas = this.assistAreas.replace("@y11", "0");
		this.assistAreas = this.assistAreas.replace("@x21", "90");
		this.assistAreas = this.assistAreas.replace("@y21", "140");
		this.assistAreas = this.assistAreas.replace("@x12", "0");
		this.assistAreas = this.assistAreas.replace("@y12", "0");
		this.assistAreas = this.assistAreas.replace("@x22", "80");
		this.assistAreas = this.assistAreas.replace("@y22", "120");
		this.assistAreas = this.assistAreas.replace("@color1", "#a7bc99");
		this.assistAreas = this.assistAreas.replace("@color2", "#a7ac79");

		// The page strings are built only here. Later changes to the record list or the size are
		// not reflected unless a new generator is created.
		this.refreshChart();
	}
	
	public String getHistoryChartScript() {
		return historyChartScript;
	}

	public String getTrendChartScript() {
		return trendChartScript;
	}

	public String getCandleChartScript() {
		return candleChartScript;
	}
	
	public String getDistributionChartScript(){
		return distributionChartScript;
	}
	
	public String getStatisticChartScript(){
		return statisticChartScript;
	}

	/**
	 * refreshChart computes the labels and series once, then shares them across all five commands.
	 * The statistics object starts empty and is filled in by getBPChartData.
	 */
	private void refreshChart() {
		String xLabels = getDateLabels(this.start, this.end, this.labelMode);

		BPStatistics stc = new BPStatistics();

		String[] linesValue = this.getBPChartData(this.start, this.end, stc);

		// Only the history call passes height and width as extra trailing arguments.
		String jsHistoryCommand = "DrawChart(@chartStyle, @xLabels, @linesValue, @linesStyle, @assistLine, @heigh, @width);";
		jsHistoryCommand = jsHistoryCommand.replace("@chartStyle", chartStyle);
		jsHistoryCommand = jsHistoryCommand.replace("@xLabels", xLabels);
		jsHistoryCommand = jsHistoryCommand.replace("@linesValue",
				linesValue[0]);
		jsHistoryCommand = jsHistoryCommand.replace("@linesStyle",
				this.linesStyle[0]);
		jsHistoryCommand = jsHistoryCommand
				.replace("@assistLine", assistLines);
		jsHistoryCommand = jsHistoryCommand.replace("@heigh", "" + height);
		jsHistoryCommand = jsHistoryCommand.replace("@width", "" + wwidth);
		Log.d(TAG, "jsHistoryCommand=" + jsHistoryCommand);

		// The trend and candle calls use the same style and labels as history, but with fewer
		// series and the unlabelled guide lines.
		String jsTrendCommand = "DrawChart(@chartStyle, @xLabels, @linesValue, @linesStyle, @assistLine);";
		jsTrendCommand = jsTrendCommand.replace("@chartStyle", chartStyle);
		jsTrendCommand = jsTrendCommand.replace("@xLabels", xLabels);
		jsTrendCommand = jsTrendCommand
				.replace("@linesValue", linesValue[1]);
		jsTrendCommand = jsTrendCommand
				.replace("@linesStyle", this.linesStyle[1]);
		jsTrendCommand = jsTrendCommand.replace("@assistLine", assistLines2);

		String jsCandleCommand = "DrawChart(@chartStyle, @xLabels, @linesValue, @linesStyle, @assistLine);";
		jsCandleCommand = jsCandleCommand.replace("@chartStyle", chartStyle);
		jsCandleCommand = jsCandleCommand.replace("@xLabels", xLabels);
		jsCandleCommand = jsCandleCommand
				.replace("@linesValue", linesValue[2]);
		jsCandleCommand = jsCandleCommand
				.replace("@linesStyle", this.linesStyle[2]);
		jsCandleCommand = jsCandleCommand.replace("@assistLine", assistLines2);
		
		// The distribution call uses no X labels. Its points come from the fourth series, and its
		// style carries the axis captions.
		String jsDistributionCommand ="DrawChart(@chartStyle, @dotValue, @assistArea);";
		jsDistributionCommand = jsDistributionCommand.replace("@chartStyle", chartStyle1);
		jsDistributionCommand = jsDistributionCommand.replace("@dotValue", linesValue[3]);
		jsDistributionCommand = jsDistributionCommand.replace("@assistArea", assistAreas);
		
		String jsStatisticCommand ="SetValues(@values);";
		// All nine statistics are written as integers. If there were no records, they hold
		// whatever BPStatistics starts with, because getBPChartData only assigns them inside the
		// loop.
		String values ="{'minSystolic':"+Integer.toString(stc.minSyatolic)+", 'maxSystolic':"+Integer.toString(stc.maxSyatolic)+", 'avgSystolic':"+Integer.toString(stc.avgSystolic)+","
				+ " 'minDiatolic':"+Integer.toString(stc.minDiatolic)+", 'maxDiatolic':"+Integer.toString(stc.maxDiatolic)+", 'avgDiatolic':"+Integer.toString(stc.avgDiatolic)+","
				+ " 'minPulse':"+Integer.toString(stc.minPulse)+", 'maxPulse':"+Integer.toString(stc.maxPulse)+", 'avgPulse':"+Integer.toString(stc.avgPulse)+"}";
		Log.d(TAG, "values="+values);
		jsStatisticCommand = jsStatisticCommand.replace("@values", values);
		
		String historyhtml;
		String trendhtml;
		String candlehtml;
		String distributionhtml;
		String statistichtml;
		
		if(orient != this.ctx.getResources().getConfiguration().ORIENTATION_LANDSCAPE)
	    {
	    	 // Portrait defaults are loaded first. Locale then overrides only the history, trend
	    	 // and candle pages: zh-TW reloads the same files, and zh-CN and any English locale
	    	 // switch trend and candle. Any other locale keeps the defaults.
	    	 historyhtml =  getPureHtml("ChartBP.html");
			 trendhtml =  getPureHtml("Chart1.html");
			 candlehtml =  getPureHtml("Chart2.html");	
			 distributionhtml = getPureHtml("Chart3.html");
			 statistichtml = getPureHtml("Chart4.html");
			 
			 if(Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("TW")){
				 historyhtml =  getPureHtml("ChartBP.html");
				 trendhtml =  getPureHtml("Chart1.html");
				 candlehtml =  getPureHtml("Chart2.html");
			 }else if (Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("CN")){
				 historyhtml =  getPureHtml("ChartBP.html");
				 trendhtml =  getPureHtml("Chart1_zh_cn.html");
				 candlehtml =  getPureHtml("Chart2_zh_cn.html");
			 }else if (Locale.getDefault().getLanguage().equals("en")){
				 historyhtml =  getPureHtml("ChartBP.html");
				 trendhtml =  getPureHtml("Chart1_en_us.html");
				 candlehtml =  getPureHtml("Chart2_en_us.html");
			 }
	    }
	    else
	    {			  	    	
	    	 // Landscape follows the same override scheme with the large pages. Here the history
	    	 // page is localized too for zh-CN and English.
	    	 historyhtml = getPureHtml("Chart00big.html");
			 trendhtml = getPureHtml("Chart1big.html");
			 candlehtml = getPureHtml("Chart2big.html");
			 distributionhtml = getPureHtml("Chart3big.html");
			 statistichtml = getPureHtml("Chart4big.html");
			 
			 if(Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("TW")){
				 historyhtml = getPureHtml("Chart00big.html");
				 trendhtml =getPureHtml("Chart1big.html");
				 candlehtml =  getPureHtml("Chart2big.html");
			 }else if (Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("CN")){
				 historyhtml = getPureHtml("Chart00big_zh_cn.html");
				 trendhtml =  getPureHtml("Chart1big_zh_cn.html");
				 candlehtml =  getPureHtml("Chart2big_zh_cn.html");
			 }else if (Locale.getDefault().getLanguage().equals("en")){
				 historyhtml = getPureHtml("Chart00big_en_us.html");
				 trendhtml = getPureHtml("Chart1big_en_us.html");
				 candlehtml = getPureHtml("Chart2big_en_us.html");
			 }
			        
	    }

		// Each command is inserted just before the page's last closing script tag. This way it
		// runs as part of that last script element, after the code already there.
		int historyLastIdx = historyhtml.lastIndexOf("</script>");
		historyhtml = ItriStringUtil.insertAt(historyLastIdx, historyhtml,
				jsHistoryCommand);
		this.historyChartScript = historyhtml;

		int trendLastIdx = trendhtml.lastIndexOf("</script>");
		trendhtml = ItriStringUtil.insertAt(trendLastIdx, trendhtml,
				jsTrendCommand);
		this.trendChartScript = trendhtml;

		int candleLastIdx = candlehtml.lastIndexOf("</script>");
		candlehtml = ItriStringUtil.insertAt(candleLastIdx, candlehtml,
				jsCandleCommand);
		this.candleChartScript = candlehtml;
		
		int distributionLastIdx = distributionhtml.lastIndexOf("</script>");
		distributionhtml = ItriStringUtil.insertAt(distributionLastIdx, distributionhtml,
				jsDistributionCommand);
		this.distributionChartScript = distributionhtml;
		
		int statisticLastIdx = statistichtml.lastIndexOf("</script>");
		statistichtml = ItriStringUtil.insertAt(statisticLastIdx, statistichtml,
				jsStatisticCommand);
		this.statisticChartScript = statistichtml;
	}

	/**
	 * getPureHtml reads the named asset into a buffer sized by available(), using a single read.
	 * It decodes the bytes with the platform default charset. On IOException it logs the stack
	 * trace and returns an empty string.
	 */
	private String getPureHtml(String fileName) {
		String html = "";

		AssetManager assetManager = this.ctx.getAssets();
		try {
			InputStream input = assetManager.open(fileName);

			int size = input.available();

			byte[] buffer = new byte[size];

			input.read(buffer);

			input.close();

			html = new String(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return html;
	}

	/**
	 * getBPChartData builds four series of points in a single pass, keeping at most one point per
	 * calendar day for consecutive records. At the same time it fills the min, max and average
	 * statistics from every record.
	 */
	private String[] getBPChartData(ItriDateTime start, ItriDateTime end,
			BPStatistics statistics) {
		String[] linesValue = new String[4];

		StringBuilder sbLine1 = new StringBuilder();
		StringBuilder sbLine2 = new StringBuilder();
		StringBuilder sbLine3 = new StringBuilder();
		StringBuilder sbLine4 = new StringBuilder();

		String dotColor = "#0a875d";
		int row = 0;
		int cnt = 0;
		String temp1 = "";
		String temp2 = "";
		String temp3 = "";
		String temp4 = "";
		sbLine1.append("[");
		sbLine2.append("[");
		sbLine3.append("[");
		sbLine4.append("[");

		Date bpTime;
		// This sentinel is a far-future date (the deprecated constructor adds 1900 to the year),
		// so the first record is never treated as a repeat day.
		Date prvTime = new Date(2111, 1, 1);
		for (BloodPressureEntity current : this.ds) {
			bpTime = current.getRecordTime();

			// Same day as the previous record: drop the previously appended point
			if (bpTime.getYear() == prvTime.getYear()
					&& bpTime.getMonth() == prvTime.getMonth()
					&& bpTime.getDate() == prvTime.getDate()) {
				// Each temp string holds exactly the text last appended, leading comma included,
				// so deleting its length removes that point. Only a record on the same day as the
				// one just before it is caught, so same-day records collapse only when they are
				// adjacent in the list.
				sbLine1.delete(sbLine1.length() - temp1.length(),
						sbLine1.length());
				sbLine2.delete(sbLine2.length() - temp2.length(),
						sbLine2.length());
				sbLine3.delete(sbLine3.length() - temp3.length(),
						sbLine3.length());
				sbLine4.delete(sbLine4.length() - temp4.length(),
						sbLine4.length());
				// The row count is stepped back so that the comma decision below matches the
				// number of points kept. If the removed point was the first one, the replacement
				// gets no leading comma.
				row--;
			}

			// The first record seeds every minimum and maximum. Later records only widen them, and
			// records whose points were replaced still count.
			if (cnt == 0) {
				statistics.minSyatolic = current.getSystolic();
				statistics.maxSyatolic = current.getSystolic();

				statistics.minDiatolic = current.getDiastolic();
				statistics.maxDiatolic = current.getDiastolic();

				statistics.minPulse = current.getPulse();
				statistics.maxPulse = current.getPulse();
			} else {
				if (current.getSystolic() < statistics.minSyatolic)
					statistics.minSyatolic = current.getSystolic();
				if (current.getSystolic() > statistics.maxSyatolic)
					statistics.maxSyatolic = current.getSystolic();

				if (current.getDiastolic() < statistics.minDiatolic)
					statistics.minDiatolic = current.getDiastolic();
				if (current.getDiastolic() > statistics.maxDiatolic)
					statistics.maxDiatolic = current.getDiastolic();

				if (current.getPulse() < statistics.minPulse)
					statistics.minPulse = current.getPulse();
				if (current.getPulse() > statistics.maxPulse)
					statistics.maxPulse = current.getPulse();
			}

			// The average fields hold running sums until they are divided after the loop. For
			// example, records for day 1 at 08:00, day 1 at 20:00 and day 2 give two points per
			// series but a count of 3.
			statistics.avgSystolic += current.getSystolic();
			statistics.avgDiatolic += current.getDiastolic();
			statistics.avgPulse += current.getPulse();

			// The X value is the whole number of days from the chart start, so same-day records
			// share an X.
			double positon = this.getXposition(start, new ItriDateTime(bpTime));
			// The first kept point has no separator, and every later point is prefixed with a
			// comma.
			if (row > 0) {
				temp1 = ",";
				temp2 = ",";
				temp3 = ",";
				temp4 = ",";
			} else {
				temp1 = "";
				temp2 = "";
				temp3 = "";
				temp4 = "";
			}

			// Each line point is [x, value, ''], with an empty third field.
			temp1 += "[" + Double.toString(positon) + ","
					+ current.getSystolic() + ",''" + "]";
			sbLine1.append(temp1);

			temp2 += "[" + Double.toString(positon) + ","
					+ current.getDiastolic() + ",''" + "]";
			sbLine2.append(temp2);

			temp3 += "[" + Double.toString(positon) + "," + current.getPulse()
					+ ",''" + "]";
			sbLine3.append(temp3);
			
			// The distribution series pairs diastolic (X) with systolic (Y), with a fixed dot colour
			// and size 4; the distribution chart is drawn with chartStyle1, whose axis labels name
			// systolic for Y and diastolic for X.
			temp4 += "[" + current.getDiastolic() + ","
					+ current.getSystolic() + ","+"'"+dotColor+"'"+", 4]";
			sbLine4.append(temp4);

			prvTime = bpTime;
			row++;
			cnt++;
		}

		sbLine1.append("]");
		sbLine2.append("]");
		sbLine3.append("]");
		sbLine4.append("]");

		// The division is integer division, so the averages are truncated. For example, systolic
		// readings summing to 365 over 3 records give 121.
		if (cnt > 0) {
			statistics.avgSystolic /= cnt;
			statistics.avgDiatolic /= cnt;
			statistics.avgPulse /= cnt;
		}

		// Entries 0 and 2 hold the same three series (systolic, diastolic, pulse), and entry 1
		// drops pulse. Entry 3 is passed on as a flat point list without extra wrapping.
		linesValue[0] = "[" + sbLine1.toString() + "," + sbLine2.toString()
				+ "," + sbLine3.toString() + "]";
		linesValue[1] = "[" + sbLine1.toString() + "," + sbLine2.toString()
				+ "]";
		linesValue[2] = "[" + sbLine1.toString() + "," + sbLine2.toString()
				+ "," + sbLine3.toString() + "]";
		linesValue[3] = sbLine4.toString();
		return linesValue;
	}

	/**
	 * getXposition converts the minute difference between the two dates into whole days by
	 * flooring. For example, 3240 minutes gives floor(3240 / 1440) = floor(2.25) = 2.0. A negative
	 * span floors downward, so -60 minutes gives -1.0.
	 */
	private double getXposition(ItriDateTime startDay, ItriDateTime recordDay) {
		Long spn = ItriDateTimeUtil.diffMinutes(startDay.getJavaDate(),
				recordDay.getJavaDate());

		double dayMinutes = 1440;

		double result = (double) Math.floor((spn / dayMinutes));

		return result;
	}

	/**
	 * getDateLabels produces one quoted label per day from start to end inclusive, so the label
	 * count matches the day-indexed X positions. The mode decides which days get visible text and
	 * which stay as empty strings.
	 */
	private String getDateLabels(ItriDateTime start, ItriDateTime end,
			LabelMode mode) {
		StringBuilder sb = new StringBuilder();
		sb.append("[");

		int i = 0;
		int prvMon = 0;
		while (start.getJavaDate().getTime() <= end.getJavaDate().getTime()) {
			if (i > 0)
				sb.append(",");

			sb.append("'");

			switch (mode) {
			case Day:
				// Day mode labels every day. It shows month/day whenever the month differs from
				// the previous label's month, and only the day otherwise.
				if (start.getMonth() != prvMon) {
					sb.append(start.toString("MM/dd"));
					prvMon = start.getMonth();
				} else
					sb.append(start.toString("dd"));
				break;
			case Week:
				// Week mode labels only days whose java.util.Date weekday is 0, which is Sunday.
				// prvMon is updated only on those days.
				if (start.getJavaDate().getDay() == 0) {
					if (start.getMonth() != prvMon) {
						sb.append(start.toString("MM/dd"));
						prvMon = start.getMonth();
					} else
						sb.append(start.toString("dd"));
				}
				break;
			case Month:
				// Month mode labels only the first of each month, always as month/day.
				if (start.getJavaDate().getDate() == 1)
					sb.append(start.toString("MM/dd"));
				break;			
			case NextDay:
				// NextDay mode labels every second day, counting from the first day of the range.
				if(i%2==0){
					if (start.getMonth() != prvMon) {
						sb.append(start.toString("MM/dd"));
						prvMon = start.getMonth();
					} else
						sb.append(start.toString("dd"));
				}
				break;
			default:
				break;
			}

			sb.append("'");
			// The loop variable is replaced with the next day's value. The loop ends once it
			// passes the end time.
			start = start.addDays(1);
			i++;
		}
		sb.append("]");

		return sb.toString();
	}
	
	private void setScreenSizeToChartStyle(){
		this.chartStyle=this.chartStyle.replace("@width", ""+this.wwidth);
		this.chartStyle=this.chartStyle.replace("@heigh", ""+this.height);
		this.chartStyle1=this.chartStyle1.replace("@width", ""+this.wwidth);
		this.chartStyle1=this.chartStyle1.replace("@heigh", ""+this.height);
	}
	/**
	 * orient holds the orientation captured at construction. refreshChart compares it with the
	 * landscape constant to choose between small and large pages.
	 */
	int orient;
}
