/*
 * Draws the fixed temperature scale beside the trend chart: it fills the area above the bottom
 * strip, draws a separator line along that strip, then draws four ticks with centred labels
 * stepping upward in equal intervals. The labels default to four values and setLabel can replace
 * them before the next draw.
 */
package com.meldarix.temperature.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class TrendChartLabel extends TemperatureChartView {
	/**
	 * Label texts, read bottom to top; drawLabel reads indices 0 to 3, so any list given here
	 * needs at least four entries.
	 */
	List<String> dS1_rular = new ArrayList<String>();

	public void setLabel(List<String> data){
		// Keeps the caller's list itself, so later changes to that list show up on the next draw.
		dS1_rular = data;
	}
	public TrendChartLabel(Context context) {
		super(context);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1.0f);
		dS1_rular.clear();
		dS1_rular.add("34");
        dS1_rular.add("37");
        dS1_rular.add("40");
        dS1_rular.add("43");
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawLabel(canvas , paint , rect , bounds );
	}
	
	private void drawLabel(Canvas canvas , Paint paint , Rect rect , Rect bounds ){
        
        canvas.getClipBounds(rect);
		float fViewWidth = rect.width();
		float fViewHeight = rect.height();
        
		float dDateSize = m_fBottomHeight;		
		float dTop = rect.bottom - dDateSize;	
	
		// The space above the bottom strip is cut into five equal steps, and the four ticks take
		// the first four, leaving the top step empty. For a 500-pixel view with a 100-pixel strip,
		// the step is 80 and the ticks land 80, 160, 240 and 320 pixels above the separator.
		float dValue1Sessos = fViewHeight - dDateSize;
		float dValue1Session = dValue1Sessos / 5;		
		
		// 背景
		setPaint(paint, m_intBlockColor);
		canvas.drawRect(0, 0, rect.right, dTop, paint);
		
		canvas.drawLine(rect.left, dTop, rect.right, dTop, paint);
     
        float text_x = fViewWidth/2-2*m_fUnitSize;
        float line_x = rect.right-4*m_fUnitSize;
        
        paint.setTextSize(16*m_fUnitSize);
        paint.setColor(m_intTextColorGray);
		String dataT1 = dS1_rular.get(0);
        
        // labels are drawn from the bottom line upwards
        dTop = dTop - dValue1Session;
        canvas.drawLine(line_x,dTop, rect.right , dTop, paint);  
        paint.getTextBounds(dataT1, 0, dataT1.length(), bounds);
		// drawText takes a baseline, so adding half the text height centres each label vertically
		// on its tick.
		canvas.drawText(dataT1,
		            (text_x)-bounds.width() / 2,
		            dTop + (bounds.height()/2), paint);	
        
        dataT1 = dS1_rular.get(1);
        dTop = dTop - dValue1Session;
        canvas.drawLine(line_x,dTop, rect.right , dTop, paint);  
        paint.getTextBounds(dataT1, 0, dataT1.length(), bounds);
		canvas.drawText(dataT1,
		           (text_x)-bounds.width() /2,
		           dTop + (bounds.height()/2), paint);	
        
        dataT1 = dS1_rular.get(2);
        dTop = dTop - dValue1Session;
        canvas.drawLine(line_x,dTop, rect.right , dTop, paint); 
        paint.getTextBounds(dataT1, 0, dataT1.length(), bounds);
		canvas.drawText(dataT1,
		           (text_x)-bounds.width() /2,
		           dTop + (bounds.height()/2), paint);

        dataT1 = dS1_rular.get(3);
        dTop = dTop - dValue1Session;
        canvas.drawLine(line_x,dTop, rect.right , dTop, paint); 
        paint.getTextBounds(dataT1, 0, dataT1.length(), bounds);
		canvas.drawText(dataT1,
		           (text_x)-bounds.width() /2,
		           dTop + (bounds.height()/2), paint);
	}

}
