/*
 * Plots a horizontally scrollable line of temperature readings, one point per item with its time
 * label beneath, and reports the reading under a fixed indicator. onMeasure sizes the view so six
 * items span one parent width. onDraw maps values to heights, draws only items inside the clip,
 * highlights the one under the indicator and hands its value to the callback.
 * getCurrentItemOffsetPosition then gives that item's offset.
 */
package com.meldarix.temperature.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class TrendScrollChart extends TemperatureChartView {
	String TAG = "TrendScrollChart";
	
	Paint paint1;
	Paint paint2;
	/**
	 * A reading equal to dValueMin sits on the baseline, and one equal to dValueMin plus
	 * fValueRange reaches the top of the value area.
	 */
	float fValueRange = 200;
	float dValueMin = (float)60.0;
	public interface onDrawDoneEvent{
		void responseValue(float value);
	}
	private List<Float> values_list;
	private List<Calendar> record_time_list;
	
	float m_fItemHalfWidth;
	float m_fItemWidth;
	float m_fIndicatorX;
	float m_fCurrentItemX ;
	
	private onDrawDoneEvent mOnDrawDoneEvent = null;
	
	public void setDateList(List<Calendar> value){
		record_time_list = value;
	}
	
	public void setDataList(List<Float> value){
		values_list = value;
	}
	
	public void setRange(float data){fValueRange = data;}
	
	public void setValueMin(float data){dValueMin = data;}
	
	public onDrawDoneEvent getOnDrawDoneEvent() {
		return mOnDrawDoneEvent;
	}

	public void setOnDrawDoneEvent(onDrawDoneEvent mOnDrawDoneEvent) {
		this.mOnDrawDoneEvent = mOnDrawDoneEvent;
	}
	
	public TrendScrollChart(Context context) {
		super(context);
		paint1 = new Paint((Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG));
		paint1.setColor(m_intTextColorValue); 
		paint1.setStyle(Paint.Style.FILL);
		paint1.setStrokeWidth(m_fUnitSize);
		
		paint2 = new Paint((Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG));
		paint2.setStyle(Paint.Style.FILL);
		paint2.setTextSize(13*m_fUnitSize);
		paint2.setStrokeWidth(1.0f);
		// Measures a five-character time string once, so onDraw can centre each date label on its
		// item using half of this width.
		paint2.getTextBounds("22:22", 0, 5, bounds);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec); 
		
		float fViewWidth = 0.0f;
		
		if (values_list != null) {
			float fItemPerWindowCount = 6.0f;
			// A 720-pixel parent with 13 values gives (12 / 6 + 1) × 720 = 2160 pixels; items are
			// 120 apart and the indicator sits at 420, seven twelfths across.
			float fItemCount = (values_list.size()-1) / fItemPerWindowCount + 1.0f;
			fViewWidth = (width * fItemCount);
			
			m_fItemHalfWidth = width / 12.0f;
			m_fItemWidth = 2 * m_fItemHalfWidth;	
			m_fIndicatorX = width/12.0f*7;
		}else{
			m_fItemWidth = 0;
			m_fIndicatorX = 0;
		}
		
		setMeasuredDimension((int)fViewWidth, height);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		
		float responseValue = 0.0f;
		Rect rect=new Rect();
		canvas.getClipBounds(rect);
		float fViewWidth = rect.width();
		float fViewHeight = rect.height();
		
		float fBottomHeight = m_fBottomHeight;
		float fBottomAreaHeight = (fViewHeight-fBottomHeight);
		float fValueAreaHeight = fBottomAreaHeight * 4 / 5;
		
		float fDateBottom = rect.bottom; 
		float fDateCenterY = fDateBottom - (fBottomHeight/2);
		float fDatePadding = m_fUnitSize;
		float fDateHalfWidth = bounds.width()/2;
		
		float fValue2Bottom = (rect.bottom - fBottomHeight);
		
		SimpleDateFormat simpleDateFormat = getDateFormat(mViewRange);
		
	
        Calendar calendar = Calendar.getInstance();
        TimeZone timeZone=calendar.getTimeZone();
        simpleDateFormat.setTimeZone(timeZone);
        // record_time_list must have at least as many entries as values_list.
        int nDatasSize = values_list == null ? 0 : values_list.size();
		if (nDatasSize > 0) {
			// The cast applies to m_fUnitSize before the multiply, so a unit size of 2.5 gives a
			// radius of 10, not 12.
			int pointRadius = (int) m_fUnitSize * 5;
			
			float range_tmp = fValueRange;			
			float pointInt = values_list.get(0) - dValueMin;
			// With the defaults, a reading of 160 is half the range above 60 and lands halfway up
			// the value area. Readings below the minimum are clamped to the baseline, while
			// readings above the maximum are not clamped.
			float y = fValue2Bottom - ((pointInt/range_tmp) * (fValueAreaHeight));
			if (y > fValue2Bottom) {
				y = fValue2Bottom;
			}
			
			float nLeftDateItem_left   = m_fIndicatorX - fDateHalfWidth;  
			float nLeftDateItem_bottom = fDateCenterY - fDatePadding;    
			
			canvas.drawCircle(m_fIndicatorX,y,pointRadius, paint1);		
			
			float nLeftDateItemX = m_fIndicatorX;
			
			if (nLeftDateItemX + m_fItemHalfWidth > rect.left) {
				
				// rect.left is the scroll offset, so this test marks the item lying within half an
				// item of the indicator after scrolling; at most one item matches, because items
				// are a full item width apart.
				if (nLeftDateItemX-rect.left >= m_fIndicatorX - m_fItemHalfWidth
									&& nLeftDateItemX-rect.left < m_fIndicatorX + m_fItemHalfWidth) {    
						paint2.setColor(m_intTextColorCurrentDate);
						responseValue = values_list.get(0);
						m_fCurrentItemX = nLeftDateItemX;
				}else{
						paint2.setColor(m_intTextColorDarkGray);
				}
				String date = simpleDateFormat.format(record_time_list.get(0).getTime());
				canvas.drawText(date, nLeftDateItem_left, nLeftDateItem_bottom , paint2);
			}
			
			float nRightDateItemX = nLeftDateItemX + m_fItemWidth;
			for(int i=1 ;i<nDatasSize ; i++){
				pointInt = values_list.get(i) - dValueMin;
				float value = fValue2Bottom - ((pointInt/range_tmp) * (fValueAreaHeight));
				if (value > fValue2Bottom) {
					value = fValue2Bottom;
				}
				float nRightDateItem_left = nRightDateItemX - fDateHalfWidth;
				// Items left of the clip are skipped, but x and y still advance, so the next drawn
				// line starts from the right point.
				if(nRightDateItemX + m_fItemHalfWidth > rect.left){
					canvas.drawLine(nLeftDateItemX, y, nRightDateItemX, value, paint1);
					canvas.drawCircle(nRightDateItemX,value,pointRadius, paint1);
					
					if (nRightDateItemX - rect.left >= m_fIndicatorX - m_fItemHalfWidth
							&& nRightDateItemX - rect.left < m_fIndicatorX + m_fItemHalfWidth) { 
						paint2.setColor(m_intTextColorCurrentDate);
						responseValue =  values_list.get(i);
						m_fCurrentItemX = nRightDateItemX;
					}else{
						paint2.setColor(m_intTextColorDarkGray);	
					}
					canvas.drawText(simpleDateFormat.format(record_time_list.get(i).getTime()), nRightDateItem_left, nLeftDateItem_bottom , paint2);
				}
				
				nLeftDateItemX = nRightDateItemX;
				nRightDateItemX = nLeftDateItemX + m_fItemWidth;
				
				y = value;
				
				// stop once the remaining items are past the visible area
				if (nLeftDateItemX - m_fItemHalfWidth > rect.right) {
					break;
				}			
			}	
		}
		// The callback gets 0 when no item fell under the indicator.
		if(mOnDrawDoneEvent!= null)
			mOnDrawDoneEvent.responseValue(responseValue);
		
	}
	
	public int getCurrentItemOffsetPosition(){
		// Item i sits at m_fIndicatorX plus i item widths, so this is the scroll offset that puts
		// the highlighted item under the indicator; with 120-pixel items, item 3 gives 360.
		return (int) (m_fCurrentItemX -  m_fIndicatorX);
	}

}
