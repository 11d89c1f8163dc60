/*
 * Draws the y-axis label column of a trend chart as a ChartView. It fills the area above the
 * bottom strip with the block color, then draws four tick marks at the right edge. The ticks are
 * spaced a fifth of the usable height apart, starting one fifth above the strip, each with its
 * label centered just left of the middle. Labels default to 60, 80, 100 and 120, and setLabel can
 * replace them.
 */
package com.meldarix.ecgbox.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class TrendChartLabel extends ChartView {

	List<String> dS1_rular = new ArrayList<String>();

	public TrendChartLabel(Context context) {
		super(context);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1f);

		// Defaults are listed bottom to top, matching the order in which drawLabel places them.
		dS1_rular.clear();
		dS1_rular.add("60");
		dS1_rular.add("80");
		dS1_rular.add("100");
		dS1_rular.add("120");
	}

	public void setLabel(List<String> data) {
		// Stores the caller's list as given. drawLabel reads entries 0 to 3, so the list needs at
		// least four entries.
		dS1_rular = data;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// The base drawing runs first, so the labels are painted over it.
		super.onDraw(canvas);

		drawLabel(canvas, paint, rect, bounds);
	}

	private void drawLabel(Canvas canvas, Paint paint, Rect rect, Rect bounds) {
		canvas.getClipBounds(rect);

		float fViewWidth = rect.width();
		float fViewHeight = rect.height();
		float fNoValueHeight = m_fBottomHeight;
		float fNoLineHeight = rect.bottom - fNoValueHeight;
		float fEffectHeight = fViewHeight - fNoValueHeight;
		float fLive = 0;

		// 畫底色
		setPaint(paint, m_intBlockColor);

		// The fill starts at the canvas origin and stops at the top of the bottom strip; the
		// following line uses the same paint.
		canvas.drawRect(0, 0, rect.right, fNoLineHeight, paint);

		// 畫第1條橫線
		canvas.drawLine(rect.left, fNoLineHeight, rect.right, fNoLineHeight, paint);

		// For a 300 px view with a 60 px strip the usable height is 240, so ticks are 48 px apart
		// at y = 192, 144, 96 and 48, leaving the top fifth empty.
		fLive = fEffectHeight / 5;
		// 設定Y值中心點，往左平移
		float fMiddleX = fViewWidth / 2 - 2 * m_fUnitSize;

		// fMiddleX sits 2 units left of the column's center, and each label is centered on it
		// horizontally.
		paint.setTextSize(16 * m_fUnitSize);
		paint.setColor(m_intTextColorGray);

		fNoLineHeight -= fLive;

		// Each tick is 4 units long at the right edge. Its label is shifted down by half the text
		// height so it sits level with the tick.
		canvas.drawLine(rect.right - 4 * m_fUnitSize, fNoLineHeight, rect.right, fNoLineHeight, paint);
		paint.getTextBounds(dS1_rular.get(0), 0, dS1_rular.get(0).length(), bounds);
		canvas.drawText(dS1_rular.get(0), fMiddleX - bounds.width() / 2, fNoLineHeight + bounds.height() / 2, paint);

		fNoLineHeight -= fLive;

		canvas.drawLine(rect.right - 4 * m_fUnitSize, fNoLineHeight, rect.right, fNoLineHeight, paint);
		paint.getTextBounds(dS1_rular.get(1), 0, dS1_rular.get(1).length(), bounds);
		canvas.drawText(dS1_rular.get(1), fMiddleX - bounds.width() / 2, fNoLineHeight + bounds.height() / 2, paint);

		fNoLineHeight -= fLive;

		canvas.drawLine(rect.right - 4 * m_fUnitSize, fNoLineHeight, rect.right, fNoLineHeight, paint);
		paint.getTextBounds(dS1_rular.get(2), 0, dS1_rular.get(2).length(), bounds);
		canvas.drawText(dS1_rular.get(2), fMiddleX - bounds.width() / 2, fNoLineHeight + bounds.height() / 2, paint);

		fNoLineHeight -= fLive;

		// The fourth and topmost tick carries the last label.
		canvas.drawLine(rect.right - 4 * m_fUnitSize, fNoLineHeight, rect.right, fNoLineHeight, paint);
		paint.getTextBounds(dS1_rular.get(3), 0, dS1_rular.get(3).length(), bounds);
		canvas.drawText(dS1_rular.get(3), fMiddleX - bounds.width() / 2, fNoLineHeight + bounds.height() / 2, paint);
	}
}
