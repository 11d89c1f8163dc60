/*
 * Draws the "current value" marker of a trend chart as a ChartView. It draws a horizontal divider
 * above the bottom strip and a vertical indicator at 7/12 of the width. Two pieces of text sit
 * just right of the indicator: the public currentVal rounded to two decimals, and a unit label for
 * mViewPoint below it. The paint is shared across all of these drawing steps and across draws, so
 * each step sets its own color and stroke before drawing.
 */
package com.meldarix.ecgbox.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.meldarix.ecgbox.helper.RHelper;

public class TrendChartCurrent extends ChartView {

	/**
	 * Read on every draw and rounded to two decimals for display.
	 */
	public float currentVal = 0;
	private Context mContext = null;

	public TrendChartCurrent(Context context) {
		super(context);
		mContext = context;
		paint.setColor(m_intDividorLineColor);
		paint.setStrokeWidth(1);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDraw(Canvas canvas) {
		canvas.getClipBounds(rect);

		float fViewWidth = rect.width(); // 畫圖區長
		float fViewHeight = rect.height(); // 畫圖區高
		float fBottomHeight = m_fBottomHeight; // 底區高度
		float fNoLineHeight = rect.bottom - fBottomHeight; // 曲線區高
		// One third of the height above the bottom strip.
		float fAreaHeight = (fViewHeight - fBottomHeight) / 3; // 區域高

		// 畫第2條橫線
		canvas.drawLine(rect.left, fNoLineHeight, rect.right, fNoLineHeight, paint);

		// 畫線高度
		fNoLineHeight = rect.bottom - fBottomHeight;
		// 畫線水平位置
		float fIndicatorX = fViewWidth * 7 / 12;

		// 畫線
		paint.setColor(m_intIndicatorLineColor);
		paint.setStrokeWidth(2);
		// For a view 600 px wide the indicator sits at x = 350, running from the top down to the
		// divider.
		canvas.drawLine(fIndicatorX, rect.top, fIndicatorX, fNoLineHeight, paint);

		// Three area heights add up to the whole height above the strip, so this is the top edge.
		// For a 300 px view with a 60 px strip, the area height is 80 and 300 − 60 − 240 = 0.
		float fBottomY = rect.bottom - fBottomHeight - fAreaHeight * 3;

		paint.setColor(getColorByName("ecg_text_title"));
		paint.setTextSize(16 * m_fUnitSize);

		paint.setColor(getColorByName("ecg_text_title"));
		// 字體大小
		paint.setTextSize(23 * m_fUnitSize);

		float drawIndX = 0.0f;
		float drawIndY = 0.0f;

		// Rounds to two decimals: 72.456 becomes round(7245.6) = 7246, then 72.46.
		double monVal = (double) Math.round(currentVal * 100) / 100;
		String yValue = doubleTrans(monVal);

		paint.getTextBounds(yValue, 0, yValue.length(), bounds);
		// 位置微調
		drawIndX = fIndicatorX + 10 * m_fUnitSize;
		// 位置微調
		drawIndY = fBottomY + bounds.height() * 5;
		// The value's baseline is placed five text heights below the top edge, 10 units right of
		// the indicator.
		canvas.drawText(yValue, drawIndX, drawIndY, paint);

		// 字體大小
		paint.setColor(Color.rgb(170, 170, 170));
		paint.setTextSize(14 * m_fUnitSize);

		drawIndX = fIndicatorX + 10 * m_fUnitSize;
		yValue = getValueUnit(mViewPoint);
		paint.getTextBounds(yValue, 0, yValue.length(), bounds);
		// The unit label goes five of its own text heights plus 2 units below the value's
		// baseline.
		drawIndY = drawIndY + bounds.height() * 5 + 2 * m_fUnitSize;
		canvas.drawText(yValue, drawIndX, drawIndY, paint);
	}

	@SuppressWarnings("deprecation")
	private int getColorByName(String name){
		  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
              // From API 23 the color goes through ContextCompat; older releases use the
              // deprecated Resources.getColor.
              return ContextCompat.getColor(mContext, RHelper.getColorId(mContext, name));
          }
          else {
              return mContext.getResources().getColor(RHelper.getColorId(mContext, name));
          }
	 }

}
