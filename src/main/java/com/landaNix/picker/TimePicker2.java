/*
 * Builds an hour wheel and a minute wheel, inflated into this layout, that limit a choice to the
 * span between an "HH:mm" start time and an "HH:mm" end time, stepping minutes by iMinInterval.
 * When the hour wheel settles, updateHour rebuilds the minute wheel for that hour and keeps the
 * minute selection close to where it was; iOldHour holds the hour index from the previous call.
 * getTime reads both wheels and returns a zero-padded "HH:mm". Every constructor sets the time
 * fields before calling onCreate, because onCreate reads them.
 */
package com.landaNix.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.landaNix.adapters.NumericWheelAdapter;
import com.landaNix.util.OnWheelChangedListener;
import com.landaNix.util.OnWheelScrollListener;
import com.landaNix.util.WheelView;
import com.landaNix.util.WheelView3;

import java.util.Calendar;

import tw.com.draveria.R;

public class TimePicker2 extends RelativeLayout {
	private Context context;
	/**
	 * True while the hour wheel is being dragged, so that onChanged skips rebuilding the minutes
	 * on every step and the rebuild runs once when scrolling ends.
	 */
	private boolean scrolling = false;
	private String strStTime;	
	private String strEndTime;
	/**
	 * Minute step, used as a divisor throughout, so it must not be zero or integer division throws
	 * ArithmeticException.
	 */
	private int iMinInterval;
	/**
	 * Optional "HH:mm" start selection; null selects the first hour.
	 */
	private String strTargetTime;
	/**
	 * These suffixes are added to the "%d" format, so each wheel label is the number followed by
	 * the localized unit.
	 */
	private String strHourStr = this.getResources().getString(R.string.hour2);
	private String strMinStr = this.getResources().getString(R.string.minute2);
	/**
	 * Hour index passed to the previous updateHour call, which tells it what range the current
	 * minute index belongs to.
	 */
	private int iOldHour = 0;
	/**
	 * Index of the last hour item; e.g. "08:30" to "17:15" gives 17-8=9, so there are ten hour
	 * items.
	 */
	private int iHourCnt = 0;
	
	public TimePicker2(Context context){
		super(context);
		this.context=context;
		this.iMinInterval = 1;
		this.strStTime = "00:00";
		this.strEndTime = "23:59";
		onCreate();
	}	
	public TimePicker2(Context context,String strStTime,String strEndTime,int iMinInterval){
		super(context);
		this.context=context;
		this.strStTime = strStTime;
		this.strEndTime = strEndTime;
		this.iMinInterval = iMinInterval;
		onCreate();
	}		
	public TimePicker2(Context context,String strStTime,String strEndTime,String strTargetTime,int iMinInterval){
		super(context);
		this.context=context;
		this.strStTime = strStTime;		
		this.strEndTime = strEndTime;
		this.iMinInterval = iMinInterval;
		this.strTargetTime = strTargetTime;
		onCreate();
	}	
	
	/**
	 * Inflates the layout, fills the hour wheel, attaches the listeners and then selects either
	 * the target time or the first hour.
	 */
	private void onCreate(){
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.wheel_timepicker, this, true);
		
		iHourCnt = Integer.valueOf(strEndTime.split(":")[0]) - Integer.valueOf(strStTime.split(":")[0]);		
		
		final WheelView hours = (WheelView) findViewById(R.id.hour);
		// Hour items run from the start hour to the end hour in steps of 1, so item index plus
		// start hour gives the hour.
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(this.context, Integer.valueOf(strStTime.split(":")[0]), Integer.valueOf(strEndTime.split(":")[0]),1,"%d"+strHourStr);
		hourAdapter.setItemResource(R.layout.wheel_text_item);
		hourAdapter.setItemTextResource(R.id.text);
		hours.setViewAdapter(hourAdapter);
		hours.setCyclic(false);
		hours.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if( !scrolling ){
					updateHour(newValue);
				}
			}

			@Override
			public void onChanged(WheelView3 wheel, int oldValue, int newValue) {
			}						
		});
		hours.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				// Rebuilds the minutes once, for the position where the drag stopped.
				updateHour(hours.getCurrentItem());
			}
			@Override
			public void onScrollingStarted(WheelView3 wheel) {
				scrolling = true;				
			}
			@Override
			public void onScrollingFinished(WheelView3 wheel) {
				scrolling = false;
				updateHour(hours.getCurrentItem());				
			}
		});
		
		Calendar.getInstance();
		
		if( strTargetTime==null ){
			hours.setCurrentItem(0);
			updateHour(0);
		}else{
			// The target is used only when its hour lies within the range; otherwise the code
			// falls back to the first hour.
			if( Integer.valueOf(strStTime.split(":")[0])<=Integer.valueOf(strTargetTime.split(":")[0]) && Integer.valueOf(strEndTime.split(":")[0])>=Integer.valueOf(strTargetTime.split(":")[0]) ){
				// E.g. start "08:30" and target "10:45" give index 2.
				int iHourIdx = Integer.valueOf(strTargetTime.split(":")[0])-Integer.valueOf(strStTime.split(":")[0]);
				hours.setCurrentItem(iHourIdx);
				// updateHour runs before the minute is set because it replaces the minute adapter.
				updateHour(iHourIdx);
				
				WheelView mins = (WheelView) findViewById(R.id.mins);

				int iMinIdx = 0;

				if( Integer.valueOf(strStTime.split(":")[0])==Integer.valueOf(strTargetTime.split(":")[0]) ){
					// On the start hour the minute list begins at the start minute; e.g. start
					// "08:30", target "08:45", step 15 gives (45-30)/15=1.
					iMinIdx = (Integer.valueOf(strTargetTime.split(":")[1])-Integer.valueOf(strStTime.split(":")[1])) / iMinInterval;						
				}else if( Integer.valueOf(strEndTime.split(":")[0])==Integer.valueOf(strTargetTime.split(":")[0]) && Integer.valueOf(strEndTime.split(":")[1])>=Integer.valueOf(strTargetTime.split(":")[1]) ){
					// Other hours list minutes from 0; e.g. "10:45" with step 15 gives 3.
					iMinIdx = Integer.valueOf(strTargetTime.split(":")[1]) / iMinInterval;
				}else{
					iMinIdx = Integer.valueOf(strTargetTime.split(":")[1]) / iMinInterval;
				}
				
				// A target minute earlier than the start minute would give a negative index, so it
				// is clamped to the first item.
				if( iMinIdx<0 ){
					iMinIdx=0;
				}
				mins.setCurrentItem(iMinIdx);
			}else{
				hours.setCurrentItem(0);
				updateHour(0);
			}
		}
	}
	
	/**
	 * Rebuilds the minute wheel for the selected hour
	 * @param index the selected hour index
	 */
	private void updateHour(int index) {
		// Start and end minutes are rounded down to a multiple of the step; e.g. "08:37" with step
		// 15 gives 37/15=2, so 30.
		int iTotalStMin = Integer.valueOf(strStTime.split(":")[1])/iMinInterval;
		int iTotalEndMin = Integer.valueOf(strEndTime.split(":")[1])/iMinInterval;
		
		iTotalStMin = iTotalStMin*iMinInterval;
		iTotalEndMin = iTotalEndMin*iMinInterval;
		
		if( iTotalStMin>59 || iTotalStMin<0 ){
			iTotalStMin=0;
		}
		if( iTotalEndMin>59 || iTotalEndMin<0 ){
			iTotalEndMin=59;
		}
		
		int iStMin = 0;
		int iEndMin = 0;	
		
		// Index 0 is tested first, so when start and end share an hour (iHourCnt 0), that hour
		// runs from the start minute to 59.
		if( index==0 ){
			iStMin = iTotalStMin;
			iEndMin = 59;
		}else if( index==iHourCnt ){
			iStMin = 0;
			iEndMin = iTotalEndMin;
		}else{
			iStMin = 0;
			iEndMin = 59;
		}
		
		
		final WheelView mins = (WheelView) findViewById(R.id.mins);
		// Read before the adapter is replaced, so this index still refers to the previous hour's
		// list.
		int iMinIdx = mins.getCurrentItem();

		NumericWheelAdapter minAdapter = new NumericWheelAdapter(this.context, iStMin, iEndMin, iMinInterval,"%d"+strMinStr);
		minAdapter.setItemResource(R.layout.wheel_text_item);
		minAdapter.setItemTextResource(R.id.text);
		mins.setViewAdapter(minAdapter);
		mins.setCyclic(false);
		
		// Maps the old index to the new list. From hour 0 to another hour the old list began at
		// the start minute; e.g. start 30, step 15, old index 1 means 45, and (15+30)/15=3 points
		// at 45 in a list that begins at 0.
		if( iOldHour==0 && index==0 ){
			mins.setCurrentItem(0);
		}else if( iOldHour==0 ){
			mins.setCurrentItem((iMinInterval*iMinIdx + iTotalStMin)/iMinInterval);
		}else if( iOldHour==iHourCnt ){
			mins.setCurrentItem((iMinInterval*iMinIdx) / iMinInterval);
		}else{
			// Moving from a middle hour into the first hour removes the start offset; e.g. old
			// index 3 (45) with start 30 gives 15/15=1, and anything at or before the start goes
			// to 0.
			if( index==0 ){
				int itmp = (iMinInterval*iMinIdx)-iTotalStMin;					
				if( itmp<=0 ){
					mins.setCurrentItem(0);
				}else{
					mins.setCurrentItem(itmp / iMinInterval);
				}
			}else if( index==iHourCnt ){
				int itmp = (iMinInterval*iMinIdx);
				// In the last hour the minute is capped at the end minute; e.g. end 15 and old
				// index 3 (45) give 15/15=1.
				if( itmp>=iTotalEndMin ){
					mins.setCurrentItem(iTotalEndMin / iMinInterval);
				}else{
					mins.setCurrentItem(itmp / iMinInterval);
				}
			}else{
				mins.setCurrentItem(iMinIdx);
			}
		}

		// Remembered so the next call knows which range mins.getCurrentItem() belonged to.
		iOldHour = index;	 
	}

	
	public String getTime(){
		
		WheelView hours = (WheelView) findViewById(R.id.hour);
		WheelView mins = (WheelView) findViewById(R.id.mins);
		
		// The hour is the start hour plus the wheel index.
		String strhour = preZero(String.valueOf(Integer.valueOf(strStTime.split(":")[0])+hours.getCurrentItem()));
		
		String strMin = "";
		
		// Only the first hour's list is offset by the rounded start minute; e.g. start "08:30",
		// step 15 and indices 0,1 give "08:45".
		if( hours.getCurrentItem()!=0 ){
			strMin = preZero(String.valueOf(mins.getCurrentItem()*iMinInterval));
		}else{
			int iStMin = Integer.valueOf(strStTime.split(":")[1])/iMinInterval;
			
			iStMin = iStMin*iMinInterval;
			
			if( iStMin>59 ){
				iStMin=0;
			}
			
			strMin = preZero(String.valueOf((mins.getCurrentItem()*iMinInterval)+iStMin));
		}
		
		return strhour + ":" + strMin;
	}	
		
	/**
	 * Pads on the left to at least two characters: "7" becomes "07", while longer strings are
	 * returned unchanged.
	 */
	private String preZero(String target){
		while(true){
			if(target.length() < 2)
				target = "0" + target;
			else
				break;
		}
		return target;
	}
}
