/*
 * Offers a single year wheel listing 100 consecutive years, starting from the year field of a
 * "yyyy/MM/dd" start date that defaults to today. onCreate also loads localized month labels and
 * day labels for 28 to 31 day months from resources. After that it builds the year list, attaches
 * listeners that call updateYear once the wheel settles, and selects the target year when one is
 * given. getDate returns the selected year.
 */
package com.landaNix.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.landaNix.adapters.AbstractWheelTextAdapter;
import com.landaNix.adapters.ArrayWheelAdapter;
import com.landaNix.util.OnWheelChangedListener;
import com.landaNix.util.OnWheelScrollListener;
import com.landaNix.util.WheelView;
import com.landaNix.util.WheelView3;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import tw.com.draveria.R;

public class YearPicker extends RelativeLayout {
	private Context context;
	private boolean scrolling = false;
	private String strStartDate;
	private String strTargetDate;
	private String[] strNowMonth;
	private String[] strNowDay;
	
	/**
	 * Day label resource ids in order from day 1 to day 31; each shorter day array takes a prefix
	 * of this list.
	 */
	private int[] dateR = new int[]{R.string.day1,R.string.day2,R.string.day3,R.string.day4,R.string.day5,R.string.day6,R.string.day7,R.string.day8,R.string.day9,R.string.day10,
			R.string.day11,R.string.day12,R.string.day13,R.string.day14,R.string.day15,R.string.day16,R.string.day17,R.string.day18,R.string.day19,R.string.day20,
			R.string.day21,R.string.day22,R.string.day23,R.string.day24,R.string.day25,R.string.day26,R.string.day27,R.string.day28,R.string.day29,R.string.day30,
			R.string.day31};
	private int[] monthR = new int[]{R.string.month1,R.string.month2,R.string.month3,R.string.month4,R.string.month5,R.string.month6,
			R.string.month7,R.string.month8,R.string.month9,R.string.month10,R.string.month11,R.string.month12};
	
	private String[] strMonth = new String[12];
	private String[] strDateTo31 = new String[31];
	private String[] strDateTo30 = new String[30];
	private String[] strDateTo29 = new String[29];
	private String[] strDateTo28 = new String[28];
	/**
	 * Filled in onCreate with the start year plus 0 to 99.
	 */
	private String[] strYear = new String[100];
	
	public YearPicker(Context context){
		super(context);
		this.context=context;

		// The pattern yields "/"-separated fields, with the year first, to match the split in
		// onCreate.
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		Calendar newCalendar = Calendar.getInstance();
		strStartDate = dateFormat.format(newCalendar.getTime());			
		
		onCreate();
	}
	
	public YearPicker(Context context,String strStartDate){
		super(context);
		this.context=context;
		this.strStartDate = strStartDate;	
		onCreate();
	}
	
	public YearPicker(Context context,String strStartDate,String strTargetDate){
		super(context);
		this.context=context;
		this.strStartDate = strStartDate;
		// Only the year field of the target is compared.
		this.strTargetDate = strTargetDate;
		onCreate();
	}

	
	private void onCreate(){
		for( int i=0;i<12;i++ ){
			strMonth[i] = this.getResources().getString(monthR[i]);
		}
		for( int j=0;j<31;j++ ){
			strDateTo31[j] = this.getResources().getString(dateR[j]);
		}

		for( int k=0;k<30;k++ ){
			strDateTo30[k] = this.getResources().getString(dateR[k]);
		}		

		for( int l=0;l<29;l++ ){
			strDateTo29[l] = this.getResources().getString(dateR[l]);
		}

		for( int m=0;m<28;m++ ){
			strDateTo28[m] = this.getResources().getString(dateR[m]);
		}	
		
		// Points at the same array object, not a copy.
		strNowMonth = strMonth;
			
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.wheel_yearpicker, this, true);
		
		int i = 0;

		// Only the first field is used; e.g. "2020/05/01" produces 2020 through 2119.
		String[] strTemp = this.strStartDate.split("/");

		for( i=0;i<100;i++ ){
			strYear[i] = ""+String.valueOf(Integer.valueOf(strTemp[0])+i);
		}
		
		final WheelView wv_year = (WheelView) findViewById(R.id.wv_year);
		wv_year.setVisibleItems(5);
		// The YearAdapter constructor first installs an ArrayWheelAdapter on this wheel; this call
		// runs after it and leaves the YearAdapter as the wheel's adapter.
		wv_year.setViewAdapter(new YearAdapter(context));
		
		wv_year.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The same pattern as the time picker: no update during a drag, and one update
				// when scrolling finishes.
				if( !scrolling ){
					updateYear(newValue);
				}
			}

			@Override
			public void onChanged(WheelView3 wheel, int oldValue, int newValue) {
			}						
		});
		wv_year.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				updateYear(wv_year.getCurrentItem());
			}
			@Override
			public void onScrollingStarted(WheelView3 wheel) {
				scrolling = true;				
			}
			@Override
			public void onScrollingFinished(WheelView3 wheel) {
				scrolling = false;
				updateYear(wv_year.getCurrentItem());				
			}
		});

		if( this.strTargetDate==null ){
			wv_year.setCurrentItem(0);
			updateYear(0);
		}else{
			try{
				// E.g. start 2020 and target 2023 give index 3. A negative index, or any exception
				// such as a non-numeric year, selects the first year instead.
				int iYearIdx = Integer.valueOf(this.strTargetDate.split("/")[0])-Integer.valueOf(this.strStartDate.split("/")[0]);
				if( iYearIdx>=0 ){
					wv_year.setCurrentItem(iYearIdx);
					updateYear(iYearIdx);
				}else{
					wv_year.setCurrentItem(0);
				}
			}catch(Exception ex){
				wv_year.setCurrentItem(0);
			}
		}
	}
	
	
	private void updateYear(int index) {		
		
	}
	
	
	/**
	 * Returns the first four characters of the selected year string, e.g. "2023".
	 */
	public String getDate(){
		WheelView wv_year = (WheelView) findViewById(R.id.wv_year);
		String tmpString = strYear[wv_year.getCurrentItem()];
		
		return tmpString.substring(0,4);
	}	
	
	
	
/**
 * Text adapter over strYear: 100 items, where each item's text is the year string at that index.
 */
private class YearAdapter extends AbstractWheelTextAdapter {
        
        protected YearAdapter(Context context) {
            super(context);
            	// Sets an array adapter over the same year strings, with text size 20, directly on
            	// the wheel.
            	ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(context,strYear);
                WheelView wv_year = (WheelView) findViewById(R.id.wv_year);
                adapter.setTextSize(20);
                wv_year.setViewAdapter(adapter);            	
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
        	
            View view = super.getItem(index, cachedView, parent);
            return view;
        }

        @Override
        public int getItemsCount() {
            return strYear.length;
        }
        
        @Override
        protected CharSequence getItemText(int index) {
            return strYear[index];
        }
    }	



}
