/*
 * Shows one breathing-training record as a heart-rate line chart, with its average, highest and
 * lowest heart rate and its record time. onCreate reads the "fromActivity" and "recordId" extras,
 * binds the views through findView, then calls loadData. loadData fetches the record from
 * ECGBreathRecordDataSource, hides every view, and shows them and builds the chart only when the
 * record has a non-empty comma-separated heart-rate string. backActivity starts
 * HeartRhythmNewActivity and finishes this screen.
 */
package com.meldarix.ecgbox.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.meldarix.ecgbox.ECG_RES;
import com.meldarix.ecgbox.database.ECGBreathRecordDataEntity;
import com.meldarix.ecgbox.database.ECGBreathRecordDataSource;
import com.meldarix.ecgbox.helper.Helper;
import com.meldarix.ecgbox.utility.BaseActivity;

import java.util.ArrayList;

public class BreathHeartRateTrendActivity extends BaseActivity {

	/**
	 * debug tag
	 * */
	private static final String TAG = "BreathHeartRateTrendActivity";


	private TextView 	textView_avg;
	private TextView 	textView_max;
	private TextView 	textView_min;

	private TextView 	textView_date;
	private TextView 	textView_x_label;
	private TextView 	textView_y_label;

	private LineChart 	chart_line;

	/**
	 * Record that loadData sets; it supplies the chart points, axis bounds and label text.
	 */
	private ECGBreathRecordDataEntity data = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();

		// requestWindowFeature must be called before setContentView, or Android rejects the window
		// feature request.
		mCustomTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ECG_RES.BREATHING_TRAINING_LAYOUT.HR_TREND);
		String fromActivity = this.getIntent().getStringExtra("fromActivity");
		// A missing "recordId" extra falls back to -1, which loadData treats as a request for the
		// most recent record.
		int recordId = this.getIntent().getIntExtra("recordId",-1);
		// The custom title is set up only when the caller reports itself as
		// HeartRhythmNewActivity; other callers get no title bar from this code.
		if (fromActivity.equals("HeartRhythmNewActivity")) {
			setupNormalTitle(this, HeartRhythmNewActivity.class, Helper.R.getStringId(mContext, ECG_RES.STRING.BT_TREND_TITLE));
		}

		// findView must run before loadData, because loadData uses every view field it assigns.
		findView();
		loadData(recordId);
	}


	private void findView() {

		chart_line 			= (LineChart)findViewByName("hr_chart");

		textView_date 	= (TextView)findViewByName("textView_date");
		textView_x_label 	= (TextView)findViewByName("textView_x_label");
		textView_y_label 	= (TextView)findViewByName("textView_y_label");
		textView_avg 	= (TextView)findViewByName("textView_avg");
		textView_max 	= (TextView)findViewByName("textView_max");
		textView_min 	= (TextView)findViewByName("textView_min");
	}


	private void loadData(int recordId) {
		// Everything starts hidden, so a record without heart-rate detail leaves an empty screen
		// instead of an empty chart with labels.
		chart_line.setVisibility(View.INVISIBLE);
		textView_date.setVisibility(View.INVISIBLE);
		textView_x_label.setVisibility(View.INVISIBLE);
		textView_y_label.setVisibility(View.INVISIBLE);
		textView_avg.setVisibility(View.INVISIBLE);
		textView_max.setVisibility(View.INVISIBLE);
		textView_min.setVisibility(View.INVISIBLE);


		if (recordId == -1) {
			// get last record
			this.data = new ECGBreathRecordDataSource(getApplicationContext()).getLastECGBreathRecordById();
		} else {
			this.data = new ECGBreathRecordDataSource(getApplicationContext()).getECGBreathRecordByRecordId(recordId);
		}


		// The early return leaves all views invisible and the chart without data.
		if (this.data.getHrDetail() == null || this.data.getHrDetail().length()<=0) {
			return ;
		}

		chart_line.setVisibility(View.VISIBLE);
		textView_date.setVisibility(View.VISIBLE);
		textView_x_label.setVisibility(View.VISIBLE);
		textView_y_label.setVisibility(View.VISIBLE);
		textView_avg.setVisibility(View.VISIBLE);
		textView_max.setVisibility(View.VISIBLE);
		textView_min.setVisibility(View.VISIBLE);

		textView_avg.setText( getResources().getString(getStringId("ecg_average_title"))   +":"+ this.data.getAvgHr());
		textView_max.setText( getResources().getString(getStringId("ecg_highest_title"))   +":"+ this.data.getMaxHr());
		textView_min.setText( getResources().getString(getStringId("ecg_lowest_title"))   +":"+ this.data.getMinHr());
		textView_date.setText(this.data.getRecordTimeHistory());

		// Each comma-separated token becomes one point, with its index as x; for example
		// "72,75,70" gives (0,72), (1,75) and (2,70).
		String[] hrStringArray = this.data.getHrDetail().split(",");

		ArrayList<Entry> entry = new ArrayList<>();


		for (int i =0; i<  hrStringArray.length; i++) { 
			entry.add(new Entry(i, Integer.valueOf( hrStringArray[i])));

		}


		chart_line.getAxisRight().setDrawLabels(false);

		YAxis leftAxis = chart_line.getAxisLeft();
		leftAxis.setTextSize(16);
		leftAxis.setTextColor(getColorByName("ecg_general_text_color"));
		leftAxis.setGridColor(getColorByName("ecg_hr_grid_line_color"));

		// The lower bound is pushed 5 below the lowest heart rate only when that value is above
		// 10; otherwise the chart picks its own minimum. For example, min 62 and max 98 give an
		// axis from 57 to 103.
		if (this.data.getMinHr() > 10) { 
			leftAxis.setAxisMinimum(this.data.getMinHr()-5);
		} 

		leftAxis.setAxisMaximum(this.data.getMaxHr()+5);


		// The formatter truncates to a whole number. It is reused on the X axis, so x labels show
		// integer sample indexes.
		IAxisValueFormatter customYaxisFormatter = new IAxisValueFormatter()
		{  
			@Override
			public String getFormattedValue(float value, AxisBase axis)
			{
				return String.valueOf((int) value);
			}
		};
		leftAxis.setValueFormatter(customYaxisFormatter);


		leftAxis.setDrawGridLines(false);


		XAxis xAxis = chart_line.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		xAxis.setTextSize(16);
		xAxis.setTextColor(getColorByName("ecg_general_text_color"));
		xAxis.setValueFormatter(customYaxisFormatter);

		Legend legend = chart_line.getLegend();
		legend.setTextSize(16);
		legend.setFormSize(16);
		legend.setTextColor(getColorByName("ecg_general_text_color"));

		LineDataSet dataSet = new LineDataSet(entry, getResources().getString(getStringId("ecg_hr_title")));
		dataSet.setColor(getColorByName("ecg_hr_trend_line_color"));
		dataSet.setDrawCircles(false);
		dataSet.setValueTextColor(getColorByName("ecg_general_text_color"));
		dataSet.setDrawValues(false);


		LineData lineData = new LineData(dataSet);

		chart_line.setDescription(null);

		chart_line.setBorderColor(getColorByName("ecg_hr_grid_line_color"));
		chart_line.setDrawBorders(false);

		chart_line.setData(lineData);

		// invalidate makes the chart redraw with the data and styling set above.
		chart_line.invalidate(); // refresh


	}


	@Override
	protected final void backActivity() { 
		Log.d(TAG, "backActivity()");
		Intent intent = new Intent();
		intent.setClass(BreathHeartRateTrendActivity.this, HeartRhythmNewActivity.class);
		startActivity(intent);
		finish();
	}

}
