/*
 * Base chart view that keeps the drawing state for a temperature chart: one shared paint, colors
 * and sizes, and the selected range and view point. The constructor resolves every color from the
 * resource names through Helper.R, so the context has to be set before those lookups run. The
 * other helpers configure the paint, look up strings and pick a date format by range. The setters
 * only store the new range or point and do not redraw.
 */
package com.meldarix.temperature.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.meldarix.temperature.helper.Helper;
import com.meldarix.ecgbox.helper.RHelper;
import com.meldarix.temperature.ui.TemperatureChartActivity.VIEW_POINT;
import com.meldarix.temperature.ui.TemperatureChartActivity.VIEW_RANGE;

import java.text.SimpleDateFormat;

public class TemperatureChartView extends View {

	/**
	 * getDateFormat picks one of these shared formatters by range: hour:minute for a day,
	 * month/day for a week and day of month for a month.
	 */
	public static final SimpleDateFormat dayFormat = new SimpleDateFormat("HH:mm");
	public static final SimpleDateFormat weeklyFormat = new SimpleDateFormat("MM/dd");
	public static final SimpleDateFormat mothlyFormat = new SimpleDateFormat("dd");
	protected Context mContent = null;
	/**
	 * This one paint is reused for all drawing; the setPaint overloads change only color and size,
	 * so any other setting made on it stays in effect.
	 */
	protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
	protected Rect rect = new Rect();

	/** 單位長度 */
	protected float m_fUnitSize;
	/** 坐標軸 底部高度 */
	protected float m_fBottomHeight;

	/** 數值文字顏色 */
	protected int m_intTextColorValue;
	protected int m_intTextColorDarkGray;
	protected int m_intTextColorCurrentDate;
	protected int m_intTextColorGray;
	/** 彩色長方形顏色 */
	protected int m_intBlockColor;
	/** 分隔線顏色 */
	protected int m_intDividorLineColor;
	/** 指標線顏色 */
	protected int m_intIndicatorLineColor;

	protected VIEW_RANGE mViewRange = VIEW_RANGE.DAY;
	protected VIEW_POINT mViewPoint = VIEW_POINT.EAR_TREND;

	/**
	 * TemperatureChartActivity 圖表
	 * 
	 * @param context
	 */
	public TemperatureChartView(Context context) {
		super(context);
		mContent = context;
		// Every size is a multiple of the unit size, so with 1 the bottom axis height works out to
		// 40 × 1 = 40.
		m_fUnitSize = 1f;
		m_fBottomHeight = 40f * m_fUnitSize;
		// Colors are looked up once by resource name, so a theme change after construction does
		// not reach this view.
		m_intTextColorValue = mContent.getResources().getColor(getColorId("tempsdk_trend_text_value_color"));
		m_intTextColorDarkGray = mContent.getResources().getColor(getColorId("tempsdk_trend_text_darkgray"));
		m_intTextColorCurrentDate = mContent.getResources().getColor(getColorId("tempsdk_trend_text_currentdate"));
		m_intTextColorGray = mContent.getResources().getColor(getColorId("tempsdk_trend_text_gray"));
		m_intBlockColor = mContent.getResources().getColor(getColorId("tempsdk_trend_block1"));
		m_intDividorLineColor = mContent.getResources().getColor(getColorId("tempsdk_trend_line_dividor"));
		m_intIndicatorLineColor = mContent.getResources().getColor(getColorId("tempsdk_trend_line_indicator"));
	}

	protected boolean redraw = false;
	protected Rect bounds = new Rect();

	/**
	 * 取得查詢類別
	 * 
	 * @return
	 */
	public VIEW_RANGE getViewRange() {
		return mViewRange;
	}

	/**
	 * 設定查詢類別
	 * 
	 * @param value
	 */
	public void setViewRange(VIEW_RANGE value) {
		mViewRange = value;
	}

	public VIEW_POINT getViewPoint() {
		return mViewPoint;
	}

	public void setViewPoint(VIEW_POINT value) {
		mViewPoint = value;
	}

	protected void setPaint(Paint paint, int textColor) {
		paint.setColor(textColor);
	}

	/**
	 * The size is scaled by the unit size; with unit 1, a size of 14 gives a 14-unit text size.
	 */
	protected void setPaint(Paint paint, int textColor, int size) {
		paint.setColor(textColor);
		paint.setTextSize(size * m_fUnitSize);
	}

	/**
	 * Resolves the string id by name through Helper.R with the stored context, then reads the text
	 * from this view's resources.
	 */
	protected String getStringResource(String name) {
		Resources res = getResources();
		RHelper rHelper = Helper.R;
		return res.getString(rHelper.getStringId(mContent, name));
	}

	protected int getColorId(String name) {
		RHelper rHelper = Helper.R;
		return rHelper.getColorId(mContent, name);
	}

	/**
	 * 數值為整數時不顯示小數
	 * 
	 * @param num
	 * @return
	 */
	public static String doubleTrans(double num) {
		// Drops the fraction only for whole values: 36.0 rounds to 36 and 36 − 36.0 is 0, giving
		// "36"; 36.5 rounds to 37 and the difference is 0.5, giving "36.5".
		if (Math.round(num) - num == 0) {
			return String.valueOf((long) num);
		}
		return "" + num;
	}

	/**
	 * 類別(日,周,月)
	 * 
	 * @param crVIEW_RANGE
	 * @return
	 */
	protected static SimpleDateFormat getDateFormat(VIEW_RANGE crVIEW_RANGE) {
		SimpleDateFormat formate = null;
		// A null range throws on the switch, and a range with no matching case returns null.
		switch (crVIEW_RANGE) {
		case DAY:
			formate = dayFormat;
			break;
		case WEEKLY:
			formate = weeklyFormat;
			break;
		case MOTHLY:
			formate = mothlyFormat;
			break;
		}
		return formate;
	}

	/**
	 * 取得數值單位
	 * 
	 * @param cpVIEW_POINT
	 * @return
	 */
	protected String getValueUnit(VIEW_POINT cpVIEW_POINT) {
		// Returns the string resource tempsdk_unit_c whatever view point is passed in.
		String unit = "";
		unit = getStringResource("tempsdk_unit_c");
		return unit;
	}

}
