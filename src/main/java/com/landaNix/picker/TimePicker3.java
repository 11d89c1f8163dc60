/*
 * Shows one non-cyclic wheel of plain integers from strStTime to strEndTime in steps of
 * iMinInterval, with the layout's hour wheel hidden. The constructor stores all values and then
 * onCreate builds the wheel and selects the target. All three strings are parsed as whole integers
 * rather than "HH:mm", so each must be numeric. getTime turns the selected index back into its
 * value as a string.
 */
package com.landaNix.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.landaNix.adapters.NumericWheelAdapter;
import com.landaNix.util.WheelView3;

import tw.com.draveria.R;

public class TimePicker3 extends RelativeLayout {
	private Context context;
	private String strStTime;	
	private String strEndTime;
	private int iMinInterval;
	private String strTargetTime;
	
	public TimePicker3(Context context,String strStTime,String strEndTime,String strTargetTime,int iMinInterval){
		super(context);
		this.context=context;
		this.strStTime = strStTime;		
		this.strEndTime = strEndTime;
		this.iMinInterval = iMinInterval;
		this.strTargetTime = strTargetTime;
		onCreate();
	}
	
	private void onCreate(){
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		inflater.inflate(R.layout.wheel_timepicker3, this, true);
		
		WheelView3 hours = (WheelView3) findViewById(R.id.hour);
		hours.setVisibility(View.GONE);
		final WheelView3 mins = (WheelView3) findViewById(R.id.mins);
		// Labels are the bare numbers, with the "%d" format and no unit suffix.
		NumericWheelAdapter minAdapter = new NumericWheelAdapter(this.context, Integer.valueOf(strStTime), Integer.valueOf(strEndTime),iMinInterval,"%d");
		minAdapter.setItemResource(R.layout.alarm_wheel_text_item);
		minAdapter.setItemTextResource(R.id.text);
		mins.setViewAdapter(minAdapter);
		mins.setCyclic(false);

		// E.g. range 5 to 60, step 5, target 20 gives index (20-5)/5=3; a target outside the range
		// selects the first item.
		if( Integer.valueOf(strTargetTime)>=Integer.valueOf(strStTime) && Integer.valueOf(strTargetTime)<=Integer.valueOf(strEndTime)){
			mins.setCurrentItem((Integer.valueOf(strTargetTime)-Integer.valueOf(strStTime))/iMinInterval);
		}else{
			mins.setCurrentItem(0);
		}
	}
	
	public String getTime(){

		WheelView3 mins = (WheelView3) findViewById(R.id.mins);
		// Inverse of the index formula: index 3 with start 5 and step 5 gives "20".
		String strValue = String.valueOf(mins.getCurrentItem()*iMinInterval + Integer.valueOf(strStTime));		
		return strValue;
	}	


}
