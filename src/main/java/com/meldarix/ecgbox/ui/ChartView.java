/*
 * Base drawing view for the heart rhythm charts. The constructor resolves a density unit and a set
 * of colors from resources looked up by name, and leaves the shared paint, rects, range and view
 * point for subclasses to draw with. The range picks a date format for axis labels and the view
 * point picks the unit string for values. Both default to a day view of the heart-rate trend until
 * the setters change them.
 */
package com.meldarix.ecgbox.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.meldarix.ecgbox.helper.RHelper;
import com.meldarix.ecgbox.ui.HeartRhythmChartActivity.VIEW_POINT;
import com.meldarix.ecgbox.ui.HeartRhythmChartActivity.VIEW_RANGE;

import java.text.SimpleDateFormat;

public class ChartView extends View {

    /**
     * Shared label formats, one per view range; getDateFormat hands out these same instances
     * rather than new ones.
     */
    public static final SimpleDateFormat dayFormat = new SimpleDateFormat("HH:mm")
            , weeklyFormat = new SimpleDateFormat("MM/dd")
            , mothlyFormat = new SimpleDateFormat("dd")
            ;

    protected Context mContent = null;
    protected Paint paint = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    protected Rect rect = new Rect();
    /**
     * Pixel size of one ecg_dp1 unit; text sizes and the bottom band height are multiples of it.
     */
    protected float m_fUnitSize,
            m_fBottomHeight;
    protected int m_intTextColorValue,
            m_intTextColorDarkGray,
            m_intTextColorCurrentDate,
            m_intTextColorGray,
            m_intBlockColor,
            m_intDividorLineColor,
            m_intIndicatorLineColor;
    protected HeartRhythmChartActivity.VIEW_RANGE mViewRange = HeartRhythmChartActivity.VIEW_RANGE.DAY;
    protected HeartRhythmChartActivity.VIEW_POINT mViewPoint = HeartRhythmChartActivity.VIEW_POINT.HR_TREND;
    protected boolean redraw = false;
    protected Rect bounds = new Rect();

    public ChartView(Context context) {
        super(context);

        // Stored before the lookups below, since getColorId and the string helper read mContent.
        mContent = context;

        //use dp
        m_fUnitSize = getResources().getDimension(RHelper.getIdByName(mContent, "dimen", "ecg_dp1"));

        //set bottom height
        m_fBottomHeight = m_fUnitSize * 40;

        //get color
        m_intTextColorValue = mContent.getResources().getColor(getColorId("ecg_trend_text_value_color"));
        m_intTextColorDarkGray = mContent.getResources().getColor(getColorId("ecg_trend_text_darkgray"));
        m_intTextColorCurrentDate = mContent.getResources().getColor(getColorId("ecg_trend_text_currentdate"));
        m_intTextColorGray = mContent.getResources().getColor(getColorId("ecg_trend_text_gray"));
        m_intBlockColor = mContent.getResources().getColor(getColorId("ecg_trend_block1"));
        m_intDividorLineColor = mContent.getResources().getColor(getColorId("ecg_trend_line_dividor"));
        m_intIndicatorLineColor = mContent.getResources().getColor(getColorId("ecg_trend_line_indicator"));

    }

    public VIEW_RANGE getViewRange() {

        return mViewRange;
    }

    public void setViewRange(VIEW_RANGE mViewRange) {

        this.mViewRange = mViewRange;
    }

    public VIEW_POINT getViewPoint() {

        return mViewPoint;
    }

    public void setViewPoint(VIEW_POINT mViewPoint) {

        this.mViewPoint = mViewPoint;
    }

    protected void setPaint(Paint paint, int color) {
        paint.setColor(color);

    }

    protected void setPaint(Paint paint, int color, int size) {
        paint.setColor(color);
        // Text size scales by the unit, so a size of 12 with a unit of 3 px gives 36 px text.
        paint.setTextSize(size * m_fUnitSize);

    }

    protected String getStringResource(String name) {
        return getResources().getString(RHelper.getStringId(mContent, name));
    }

    protected int getColorId(String name) {
        return RHelper.getColorId(mContent, name);
    }

    /**
     * Whole values print without a fraction: 72.0 gives "72" because rounding leaves it unchanged,
     * while 72.5 rounds to 73, fails the test, and prints as "72.5".
     */
    public static String doubleTrans(double d) {
        if (Math.round(d) - d == 0)
            return String.valueOf((long) d);
        return "" + d;
    }

    /**
     * Maps each of the three handled ranges to its shared format; for any other value the result
     * stays null.
     */
    protected static SimpleDateFormat getDateFormat(VIEW_RANGE range) {
        SimpleDateFormat format = null;

        switch (range) {
            case DAY:
                format = dayFormat;
                break;
            case WEEKLY:
                format = weeklyFormat;
                break;
            case MOTHLY:
                format = mothlyFormat;
                break;
        }

        return format;
    }

    /**
     * Reads the unit label from string resources by name for the two handled view points; any
     * other point yields null.
     */
    protected String getValueUnit(VIEW_POINT point) {
        String unit = null;

        switch (point) {
            case HR_TREND:
                unit = getStringResource("ecg_hr_unit");
                break;
            case VITALITY_AGE:
                unit = getStringResource("ecg_vitality_age_unit");
                break;
        }

        return unit;
    }

}
