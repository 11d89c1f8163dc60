/*
 * Draws a panel that has a divider line above the bottom strip, a vertical indicator at seven
 * twelfths of the width, and currentVal with its unit to the right of that indicator. The paint,
 * rectangles, sizes and colors used here come from the parent chart view, and each draw sets its
 * own line and text styles on that shared paint.
 */
package com.meldarix.temperature.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.meldarix.ecgbox.helper.RHelper;

/**
 * 目前體溫的view
 * */

public class TrendChartCurrent extends TemperatureChartView {

	/**
	 * Public so callers can set it; it is drawn with one decimal, e.g. 36.75 shows as "36.8".
	 */
	public float currentVal = 0f;
	private Context mContext = null;

	public TrendChartCurrent(Context context) {
		super(context);
		mContext = context;

		paint.setColor(m_intDividorLineColor);
		paint.setStrokeWidth(1.0f);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// recalculate the graph area
		canvas.getClipBounds(rect);
		float fViewWidth = rect.width();
		float fViewHeight = rect.height();
		float fBottomHeight = m_fBottomHeight;
		float fTopHeight = rect.bottom - fBottomHeight;
		float y;
		// The upper area split into three equal bands; the three bands together span from the top
		// down to the divider.
		float fAreaHeight = (fViewHeight - fBottomHeight) / 3;

		// draw a line to divide the top and bottom areas of view
		canvas.drawLine(rect.left, fTopHeight, rect.right, fTopHeight, paint);

		y = rect.bottom - fBottomHeight;

		// vertical indicator line
		float x = fViewWidth * 7 / 12;
		paint.setColor(m_intIndicatorLineColor);
		paint.setStrokeWidth(2);
		canvas.drawLine(x, rect.top, x, y, paint);

		// Moving up three bands from the divider lands exactly on rect.top, since rect.bottom -
		// bottom - (height - bottom) = rect.top.
		y -= (fAreaHeight * 3);

		paint.setColor(getColorByName("tempsdk_trend_text_title"));
		paint.setTextSize(16.0f * m_fUnitSize);

		// draw the current value
		paint.setColor(getColorByName("tempsdk_trend_text_title"));
		paint.setTextSize(23.0f * m_fUnitSize);
		String strVal = String.format("%2.1f", currentVal);
		paint.getTextBounds(strVal, 0, strVal.length(), bounds);
		x += 10*m_fUnitSize;
		// The baseline sits five text heights below the top, so the gap grows with the font size.
		y += bounds.height() * 5;
		canvas.drawText(strVal, x, y, paint);

		paint.setColor(Color.rgb(170, 170, 170));
		paint.setTextSize(14.0f * m_fUnitSize);
		// The unit text depends on mViewPoint from the parent view and is drawn in gray under the
		// value, spaced the same way.
		String strUnit = getValueUnit(mViewPoint);
		paint.getTextBounds(strUnit, 0, strUnit.length(), bounds);
		y += bounds.height() * 5 + 2 * m_fUnitSize;
		canvas.drawText(strUnit, x, y, paint);

	}

	/**
	 * Uses ContextCompat on API 23 and above and Resources.getColor below it, with the color id
	 * found by name.
	 */
	private int getColorByName(String name){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return ContextCompat.getColor(mContext, RHelper.getColorId(mContext, name));
		} else {
			return mContext.getResources().getColor(RHelper.getColorId(mContext, name));
		}
	}
}
