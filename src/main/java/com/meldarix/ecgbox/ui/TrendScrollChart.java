/*
 * Draws a horizontally scrolling trend line of float values, one point per slot, with each point's
 * time label beneath it, and reports which value sits under a fixed indicator. Callers supply
 * parallel lists through setDataList and setDateList and the scale through setRange and
 * setValueMin. onMeasure then sizes the view from the value count and fixes the slot width and
 * indicator position that onDraw and getCurrentItemOffsetPosition read. Each onDraw pass walks the
 * points from the first, skips those left of the clip, highlights a point whose slot covers the
 * indicator, and hands its value to the onDrawDoneEvent listener.
 */
package com.meldarix.ecgbox.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class TrendScrollChart extends ChartView {

    // This value stores the value range of whole data for paint.
    float fValueRange = 200;
    /**
     * Value that maps to the bottom edge of the plot area; lower values are clamped to that edge
     * in onDraw.
     */
    float dValueMin = 60;

    /**
     * Must hold at least as many entries as values_list, because onDraw reads the time at every
     * index it draws.
     */
    private List<Calendar> record_time_list;

    private List<Float> values_list;

    /**
     * Display @ recycler view, needs to update x.
     */
    float m_fCurrentItemX;

    /**
     * X value of indicator
     */
    float m_fIndicatorX;

    /**
     * One twelfth of the parent width, set in onMeasure, so six full slots fill one parent width.
     */
    float m_fItemHalfWidth;

    float m_fItemWidth;

    // Anti-aliased, linear text paints for the trend line and the date labels.
    Paint paint1 = new Paint(65);
    Paint paint2 = new Paint(65);

    public TrendScrollChart(Context context) {
        super(context);

        paint1.setColor(m_intTextColorValue);
        paint1.setStyle(Paint.Style.FILL);
        paint1.setStrokeWidth(m_fUnitSize);


        paint2.setStyle(Paint.Style.FILL);
        paint2.setTextSize(13 * m_fUnitSize);
        paint2.setStrokeWidth(1);
        // Measures a sample label into the inherited bounds; onDraw uses half its width to centre
        // each date label under its point.
        paint2.getTextBounds("22:22", 0, 5, bounds);
    }

    public void setDateList(List<Calendar> value) {
        record_time_list = value;
    }

    public void setDataList(List<Float> value) {
        values_list = value;
    }

    public void setRange(float data) {
        fValueRange = data;
    }

    public void setValueMin(float data) {
        dValueMin = data;
    }

    /**
     * Called at the end of every onDraw with the highlighted value.
     */
    private onDrawDoneEvent mOnDrawDoneEvent = null;

    public interface onDrawDoneEvent {
        void responseValue(float value);
    }

    public onDrawDoneEvent getOnDrawDoneEvent() {
        return mOnDrawDoneEvent;
    }

    public void setOnDrawDoneEvent(onDrawDoneEvent mOnDrawDoneEvent) {
        this.mOnDrawDoneEvent = mOnDrawDoneEvent;
    }

    // Width covers all items, six items per parent width.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        float dWidth = 0f;
        if (values_list != null) {
            // The view is (count - 1) / 6 + 1 parent widths wide, in float math, so each point
            // after the first adds one slot; e.g. 13 values in a 1200 px parent give (12 / 6 + 1)
            // * 1200 = 3600 px, slots of 200 px and the indicator at 700 px.
            dWidth = ((float) values_list.size() - 1) / 6 + 1;
            dWidth *= (float) widthSize;

            m_fItemHalfWidth = widthSize / 12f;
            m_fItemWidth = m_fItemHalfWidth * 2;
            // The first point is drawn here, three and a half slots in, and the highlight test in
            // onDraw measures against this same position.
            m_fIndicatorX = m_fItemHalfWidth * 7;
        } else {
            // With no data the view measures zero wide; m_fItemHalfWidth keeps whatever value it
            // had before.
            m_fItemWidth = 0;
            m_fIndicatorX = 0;
        }

        this.setMeasuredDimension((int) dWidth, heightSize);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Rect rect = new Rect();
        // The clip bounds give the part of this wide view being redrawn; rect.left and rect.right
        // decide which points are skipped and where the walk stops.
        canvas.getClipBounds(rect);

        float fViewWidth = rect.width();
        float fViewHeight = rect.height();

        float height = fViewHeight - m_fBottomHeight;

        // Points use the lower four fifths of the height above the date strip.
        float fAreaHeight = height * 4 / 5;

        float fDateBottom = rect.bottom;
        float fDateCenterY = fDateBottom - m_fBottomHeight / 2f;
        float fValue2Bottom = rect.bottom - m_fBottomHeight;
        float fHalfTextWidth = bounds.width() / 2;

        float fTextPadding = m_fUnitSize;

        float responseValue = 0;

        SimpleDateFormat dateFormat = getDateFormat(mViewRange);

        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        dateFormat.setTimeZone(tz);

        int size = values_list == null ? 0 : values_list.size();
        if (size > 0) {

            // The unit size is truncated to an int before multiplying by five, e.g. 2.75 gives a
            // radius of 10.
            int radius = (int) (m_fUnitSize) * 5;

            float rular = fValueRange;

            float left = m_fIndicatorX;
            // Y rises fAreaHeight / fValueRange pixels per unit above dValueMin; e.g. area 400,
            // range 200, min 60 and value 110 put the point 100 px above the bottom. Values under
            // the minimum are clamped to the bottom, none at the top.
            float value2Y1 = fValue2Bottom - (values_list.get(0) - dValueMin) * (fAreaHeight / rular);
            if (value2Y1 > fValue2Bottom) {
                value2Y1 = fValue2Bottom;
            }

            float dateX = left - fHalfTextWidth;
            float dateY1 = fDateCenterY - fTextPadding;

            // The first point's circle is drawn before, and regardless of, the visibility test
            // applied to its label.
            canvas.drawCircle(left, value2Y1, radius, paint1);

            if (left + m_fItemHalfWidth > rect.left) {

                // A point is current when its distance from the visible left edge falls in the
                // half-open range [indicator - half slot, indicator + half slot), which is one
                // slot wide.
                if (left - rect.left >= m_fIndicatorX - m_fItemHalfWidth &&
                        left - rect.left < m_fIndicatorX + m_fItemHalfWidth) {
                    paint2.setColor(m_intTextColorCurrentDate);

                    responseValue = values_list.get(0);
                    m_fCurrentItemX = left;
                } else {
                    paint2.setColor(m_intTextColorDarkGray);
                }
                canvas.drawText(dateFormat.format(record_time_list.get(0).getTime()), dateX, dateY1, paint2);

            }

            float right = left + m_fItemWidth;
            float dateX1;
            float value2Y2;
            for (int i = 1; i < size; i++) {
                value2Y2 = fValue2Bottom - (values_list.get(i) - dValueMin) * (fAreaHeight / rular);
                if (value2Y2 > fValue2Bottom) {
                    value2Y2 = fValue2Bottom;
                }

                dateX1 = right - fHalfTextWidth;

                // Points whose slot ends left of the visible edge are not drawn, but left, right
                // and value2Y1 still advance so the next segment starts from the right place.
                if (right + m_fItemHalfWidth > rect.left) {
                    canvas.drawLine(left, value2Y1, right, value2Y2, paint1);
                    canvas.drawCircle(right, value2Y2, radius, paint1);

                    if (right - rect.left >= m_fIndicatorX - m_fItemHalfWidth &&
                            right - rect.left < m_fIndicatorX + m_fItemHalfWidth) {
                        paint2.setColor(m_intTextColorCurrentDate);

                        responseValue = values_list.get(i);
                        m_fCurrentItemX = right;
                    } else {
                        paint2.setColor(m_intTextColorDarkGray);
                    }
                    canvas.drawText(dateFormat.format(record_time_list.get(i).getTime()), dateX1, dateY1, paint2);
                }

                left = right;
                right = left + m_fItemWidth;
                value2Y1 = value2Y2;
                // Once the next point's slot begins past the visible right edge, no later point
                // can show, so the walk ends.
                if (left - m_fItemHalfWidth > rect.right) {
                    break;
                }
            }
        }

        // Sent on every draw; it is 0 when there is no data or no point fell under the indicator.
        if (mOnDrawDoneEvent != null) {
            mOnDrawDoneEvent.responseValue(responseValue);
        }

    }

    /**
     * Equals the highlighted point's index times the slot width, e.g. index 3 with 200 px slots
     * gives 600; it keeps the last highlighted point, and before any highlight it is minus the
     * indicator position.
     */
    public int getCurrentItemOffsetPosition() {
        return (int) (m_fCurrentItemX - m_fIndicatorX);
    }
}
