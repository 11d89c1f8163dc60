/*
 * Shows a day wheel plus hour and minute wheels for choosing a date and time on or up to iItemCnt
 * days before today. Day item iItemCnt is today and item 0 is iItemCnt days earlier. The minute
 * wheel steps by iMinInterval, so a minute item times iMinInterval gives the minute. onCreate
 * selects the current time and today. getDateTime formats the selection as "yyyy/MM/dd HH:mm", and
 * setDateTime moves the wheels to match such a string.
 */
package com.landaNix.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landaNix.adapters.AbstractWheelTextAdapter;
import com.landaNix.adapters.NumericWheelAdapter;
import com.landaNix.util.WheelView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import tw.com.draveria.R;

public class DateTimePicker extends RelativeLayout {
	private Context context;
	/**
	 * Number of past days on the day wheel, which is also the index of today.
	 */
	private int iItemCnt;
	/**
	 * Minute step. It is used as a divisor, so it must not be zero.
	 */
	private int iMinInterval;

	public DateTimePicker(Context context) {
		super(context);
		this.context = context;
		// The default shows yesterday and today, with one-minute steps.
		this.iItemCnt = 1;
		iMinInterval = 1;
		onCreate();
	}

	public DateTimePicker(Context context, int iItemCnt, int iMinInterval) {
		super(context);
		this.context = context;
		this.iItemCnt = iItemCnt;
		this.iMinInterval = iMinInterval;
		onCreate();
	}

	private void onCreate() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.wheel_datetimepicker, this, true);

		// hour
		WheelView hours = (WheelView) findViewById(R.id.hour);
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(context, 0,
				23, 1, "%02d");
		hourAdapter.setItemResource(R.layout.wheel_text_item);
		hourAdapter.setItemTextResource(R.id.text);
		hours.setViewAdapter(hourAdapter);
		hours.setCyclic(true);

		// mins
		WheelView mins = (WheelView) findViewById(R.id.mins);
		NumericWheelAdapter minAdapter = new NumericWheelAdapter(context, 0,
				59, iMinInterval, "%02d");
		minAdapter.setItemResource(R.layout.wheel_text_item);
		minAdapter.setItemTextResource(R.id.text);
		mins.setViewAdapter(minAdapter);
		mins.setCyclic(true);

		Calendar calendar = Calendar.getInstance();
		// Hour items equal hours because the hour wheel steps by 1. Minutes round down to the
		// step: 47 minutes with step 15 gives item 3, which is 45.
		hours.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
		mins.setCurrentItem(calendar.get(Calendar.MINUTE) / iMinInterval);

		// day
		WheelView day = (WheelView) findViewById(R.id.day);
		day.setViewAdapter(new DayArrayAdapter(context, calendar));
		// Selects today, the last item.
		day.setCurrentItem(iItemCnt);
	}

	public String getDateTime() {
		WheelView hours = (WheelView) findViewById(R.id.hour);
		String strHour = String.valueOf(hours.getCurrentItem());

		strHour = addZeroPerfix(strHour, 2);

		WheelView mins = (WheelView) findViewById(R.id.mins);
		// For example, item 3 with step 15 gives 45 minutes.
		String strMins = String.valueOf(mins.getCurrentItem() * iMinInterval);

		WheelView day = (WheelView) findViewById(R.id.day);
		int iDayIdx = day.getCurrentItem();
  	  Calendar newCalendar = Calendar.getInstance(); 
  	  // Offset from today: with iItemCnt 7, item 5 means two days ago.
  	  newCalendar.add(Calendar.DATE, iDayIdx - iItemCnt);
  	  DateFormat formatter = null;
  	  formatter = new SimpleDateFormat("yyyy/MM/dd");
  	  String strDay = formatter.format(newCalendar.getTime());

  	return strDay + " " +
  			(addZeroPerfix(strHour, 2) + ":" + addZeroPerfix(strMins, 2));
	}
	
	/**
	 * Expects "yyyy/MM/dd HH:mm". The hour and minute are set before the date is parsed, so a bad
	 * date leaves the new time and the old day; any error is ignored.
	 */
	public void setDateTime(String date) {
		try {
			WheelView hours = (WheelView) findViewById(R.id.hour);
			WheelView mins = (WheelView) findViewById(R.id.mins);
			WheelView day = (WheelView) findViewById(R.id.day);
			
			String[] datesplit = date.split(" ");
			String[] timesplit = datesplit[1].split(":");
			
			hours.setCurrentItem(Integer.valueOf(timesplit[0]));
			mins.setCurrentItem(Integer.valueOf(timesplit[1]) / iMinInterval);
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
	
			Date targetdate = sdf.parse(datesplit[0]);
			Calendar nowCalendar = Calendar.getInstance(); 
		    // The format and parse round trip cuts today to midnight, so the difference spans
		    // whole days.
		    Date nowdate = sdf.parse(sdf.format(nowCalendar.getTime()));
		    
		    // Rounding to the nearest whole day absorbs a daylight-saving hour in the span.
		    float fDayDiff = Math.round((nowdate.getTime() - targetdate.getTime()) / (1000.0 * 60 * 60 * 24)); 
		    		
			// With iItemCnt 7 and a target two days ago, the day wheel moves to item 5.
			day.setCurrentItem(iItemCnt - (int)fDayDiff);
		} catch(Exception e) {
			
		}
	}
	
	/**
	 * Left-pads strTarget with zeros to iStrCnt characters, or truncates it
	 * to iStrCnt characters if it is already that long.
	 */
	private String addZeroPerfix(String strTarget, int iStrCnt) {
		String result = strTarget;
		if(result.length() >= iStrCnt)
			result = result.substring(0, iStrCnt);
		else
		{
			while(result.length() < iStrCnt) {
				result = "0" + result;
			}
		}
		return result;
		
	}
	/**
	 * Calendar day picker adapter
	 */
	private class DayArrayAdapter extends AbstractWheelTextAdapter {
		// Count of days to be shown
		private final int daysCount = iItemCnt;
		// Calendar
		Calendar calendar;

		/**
		 * Constructor
		 */
		protected DayArrayAdapter(Context context, Calendar calendar) {
			// The text view id starts at 0 and is then pointed at the month-day view.
			super(context, R.layout.datetimepick_day, 0);
			this.calendar = calendar;

			setItemTextResource(R.id.time2_monthday);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Maps the last index to today (0) and index 0 to -daysCount days.
			int day = index - daysCount;
			// The copy keeps the shared calendar, the one onCreate used, unchanged by add.
			Calendar newCalendar = (Calendar) calendar.clone();
			newCalendar.add(Calendar.DATE, day);

			View view = super.getItem(index, cachedView, parent);
			TextView weekday = (TextView) view
					.findViewById(R.id.time2_weekday);
			// Today shows no weekday, only the label below.
			if (day == 0) {
				weekday.setText("");
			} else {
				int iDays = Integer.valueOf((newCalendar
						.get(Calendar.DAY_OF_WEEK)));
				// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Sunday maps to
				// day7_of_week and Monday to day1_of_week.
				switch (iDays) {
				case 1:
					weekday.setText(getResources().getString(
							R.string.day7_of_week));
					break;
				case 2:
					weekday.setText(getResources().getString(
							R.string.day1_of_week));
					break;
				case 3:
					weekday.setText(getResources().getString(
							R.string.day2_of_week));
					break;
				case 4:
					weekday.setText(getResources().getString(
							R.string.day3_of_week));
					break;
				case 5:
					weekday.setText(getResources().getString(
							R.string.day4_of_week));
					break;
				case 6:
					weekday.setText(getResources().getString(
							R.string.day5_of_week));
					break;
				case 7:
					weekday.setText(getResources().getString(
							R.string.day6_of_week));
					break;
				}
			}

			TextView monthday = (TextView) view
					.findViewById(R.id.time2_monthday);
			if (day == 0) {
				monthday.setText("     Today");
				monthday.setTextColor(0xFF0000F0);
			} else {
				DateFormat formatter = new SimpleDateFormat("MM/dd");
				monthday.setText(formatter.format(newCalendar.getTime()));
				monthday.setTextColor(0xFF111111);
			}
			return view;
		}

		@Override
		public int getItemsCount() {
			// The past days plus today.
			return daysCount + 1;
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Text is set directly in getItem, so the base text stays empty.
			return "";
		}
	}
}
