/*
 * Builds a two-wheel hours-and-minutes picker. The constructor stores the counts and inflates the
 * layout straight away, and the getters read back each wheel's selected index. Hours map
 * one-to-one to indexes. Minute index i stands for i times iMinInterval, so setTime divides by the
 * step and getMin multiplies by it.
 */
package com.landaNix.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.landaNix.adapters.NumericWheelAdapter;
import com.landaNix.util.WheelView;

import tw.com.draveria.R;

/**
 * Hours-and-minutes picker for a length of time: iHourCnt hour items (0 to iHourCnt-1) and minutes
 * from 0 to 59 in steps of iMinInterval.
 */
public class TimePicker extends RelativeLayout {
	private Context context;
	private int iHourCnt;
	/**
	 * Minute step. It must not be 0, because setTime divides by it.
	 */
	private int iMinInterval;

	public TimePicker(Context context, int iHourCnt, int iMinInterval) {
		super(context);
		this.context = context;
		this.iHourCnt = iHourCnt;
		this.iMinInterval = iMinInterval;
		onCreate();
	}

	private void onCreate() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.wheel_timepicker, this, true);

		WheelView hours = (WheelView) findViewById(R.id.hour);
		// Items run from 0 to iHourCnt - 1, so iHourCnt 24 ends at 23. The hour suffix string is
		// appended to the number format of each item.
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(context, 0,
				iHourCnt - 1, 1, "%d" + getResources().getString(R.string.hour2));
		hourAdapter.setItemResource(R.layout.wheel_text_item);
		hourAdapter.setItemTextResource(R.id.text);
		hours.setViewAdapter(hourAdapter);
		hours.setCyclic(false);

		WheelView mins = (WheelView) findViewById(R.id.mins);
		NumericWheelAdapter minAdapter = new NumericWheelAdapter(context, 0,
				59, iMinInterval, "%d" + getResources().getString(R.string.minute2));
		minAdapter.setItemResource(R.layout.wheel_text_item);
		minAdapter.setItemTextResource(R.id.text);
		mins.setViewAdapter(minAdapter);
		mins.setCyclic(false);
	}

	/**
	 * Selects hour iHour and the minute item holding iMin (rounded down to the step).
	 */
	public void setTime(Integer iHour, Integer iMin) {
		((WheelView) findViewById(R.id.hour)).setCurrentItem(iHour);
		((WheelView) findViewById(R.id.mins)).setCurrentItem(iMin / iMinInterval);
	}

	public int getHour() {
		return ((WheelView) findViewById(R.id.hour)).getCurrentItem();
	}

	/**
	 * With iMinInterval 15, setTime(1, 40) selects minute index 2, and this then returns 30.
	 */
	public int getMin() {
		return ((WheelView) findViewById(R.id.mins)).getCurrentItem() * iMinInterval;
	}
}
