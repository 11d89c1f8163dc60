// Stand-in for MPAndroidChart's LineChart (library not served by any registry): a View drawing line data sets with X/Y axes, grid, border and legend.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * No touch handling is done here; MPAndroidChart's LineChart drags, zooms and highlights on touch
 * by default.
 */
public class LineChart extends View {
    private static final int LABEL_COUNT = 6;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private LineData data;
    /**
     * Null by default, so no description is drawn until one is set; MPAndroidChart draws a default
     * description label unless it is disabled.
     */
    private String description;
    private boolean drawBorders = false;
    private int borderColor = 0xFF000000;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float density;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    /** Text drawn at the bottom right; null for none */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    private float dp(float value) {
        return value * density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        if (data != null) {
            for (LineDataSet set : data.getDataSets()) {
                for (Entry e : set.getEntries()) {
                    minX = Math.min(minX, e.getX());
                    maxX = Math.max(maxX, e.getX());
                    minY = Math.min(minY, e.getY());
                    maxY = Math.max(maxY, e.getY());
                }
            }
        }
        paint.setStyle(Paint.Style.FILL);
        if (minX > maxX) {
            paint.setColor(0xFFF7BD33);
            paint.setTextSize(dp(12));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        // Unless fixed, the Y range is exactly the data's lowest and highest value;
        // MPAndroidChart's YAxis adds 10 % space above and below by default.
        minY = axisLeft.getAxisMinimum(minY);
        maxY = axisLeft.getAxisMaximum(maxY);
        if (maxY <= minY) {
            maxY = minY + 1;
        }
        if (maxX <= minX) {
            maxX = minX + 1;
        }

        // plot area: room for the Y labels at the sides, the X labels and the legend below
        float pad = dp(8);
        float left = getPaddingLeft() + pad + labelWidth(axisLeft, minY, maxY);
        float right = getWidth() - getPaddingRight() - pad - labelWidth(axisRight, minY, maxY);
        float legendHeight = dp(Math.max(legend.getTextSize(), legend.getFormSize())) + pad;
        float xLabelHeight = xAxis.isDrawLabelsEnabled() ? dp(xAxis.getTextSize()) + pad : 0;
        boolean xAtBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float top = getPaddingTop() + pad + (xAtBottom ? 0 : xLabelHeight);
        float bottom = getHeight() - getPaddingBottom() - legendHeight - (xAtBottom ? xLabelHeight : 0);
        if (right <= left || bottom <= top) {
            return;
        }
        float scaleX = (right - left) / (maxX - minX);
        float scaleY = (bottom - top) / (maxY - minY);

        // Y axes: labels and horizontal grid lines
        float stepY = niceStep((maxY - minY) / (LABEL_COUNT - 1));
        for (float value = (float) Math.ceil(minY / stepY) * stepY; value <= maxY + stepY / 1000; value += stepY) {
            float y = bottom - (value - minY) * scaleY;
            if (axisLeft.isDrawGridLinesEnabled()) {
                drawLine(canvas, left, y, right, y, axisLeft.getGridColor());
            }
            drawLabel(canvas, axisLeft, value, left - dp(4), y + dp(axisLeft.getTextSize()) / 3, Paint.Align.RIGHT);
            drawLabel(canvas, axisRight, value, right + dp(4), y + dp(axisRight.getTextSize()) / 3, Paint.Align.LEFT);
        }
        // X axis: labels and vertical grid lines
        float xLabelY = xAtBottom ? bottom + dp(xAxis.getTextSize()) + dp(4) : top - dp(4);
        float stepX = niceStep((maxX - minX) / (LABEL_COUNT - 1));
        for (float value = (float) Math.ceil(minX / stepX) * stepX; value <= maxX + stepX / 1000; value += stepX) {
            float x = left + (value - minX) * scaleX;
            if (xAxis.isDrawGridLinesEnabled()) {
                drawLine(canvas, x, top, x, bottom, xAxis.getGridColor());
            }
            drawLabel(canvas, xAxis, value, x, xLabelY, Paint.Align.CENTER);
        }
        drawLine(canvas, left, bottom, right, bottom, xAxis.getGridColor());
        drawLine(canvas, left, top, left, bottom, axisLeft.getGridColor());
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(1));
            paint.setColor(borderColor);
            canvas.drawRect(left, top, right, bottom, paint);
        }

        // the data sets
        canvas.save();
        canvas.clipRect(left, top - dp(4), right, bottom + dp(4));
        for (LineDataSet set : data.getDataSets()) {
            path.reset();
            boolean first = true;
            for (Entry e : set.getEntries()) {
                float x = left + (e.getX() - minX) * scaleX;
                float y = bottom - (e.getY() - minY) * scaleY;
                if (first) {
                    path.moveTo(x, y);
                    first = false;
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(1));
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
            for (Entry e : set.getEntries()) {
                float x = left + (e.getX() - minX) * scaleX;
                float y = bottom - (e.getY() - minY) * scaleY;
                paint.setStyle(Paint.Style.FILL);
                if (set.isDrawCirclesEnabled()) {
                    paint.setColor(set.getColor());
                    canvas.drawCircle(x, y, dp(4), paint);
                }
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(set.getValueTextColor());
                    paint.setTextSize(dp(9));
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(String.format("%.1f", e.getY()), x, y - dp(6), paint);
                }
            }
        }
        canvas.restore();

        // legend at the bottom left, description at the bottom right
        float legendY = getHeight() - getPaddingBottom() - pad / 2;
        float x = getPaddingLeft() + pad;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(legend.getTextSize()));
        paint.setTextAlign(Paint.Align.LEFT);
        for (LineDataSet set : data.getDataSets()) {
            float form = dp(legend.getFormSize());
            paint.setColor(set.getColor());
            canvas.drawRect(x, legendY - form, x + form, legendY, paint);
            x += form + dp(4);
            if (set.getLabel() != null) {
                paint.setColor(legend.getTextColor());
                canvas.drawText(set.getLabel(), x, legendY, paint);
                x += paint.measureText(set.getLabel()) + dp(12);
            }
        }
        if (description != null) {
            paint.setColor(0xFF000000);
            paint.setTextSize(dp(8));
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - getPaddingRight() - pad, legendY, paint);
        }
    }

    /** A label step near raw: 1, 2 or 5 times a power of ten */
    private static float niceStep(float raw) {
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double r = raw / magnitude;
        return (float) ((r < 1.5 ? 1 : r < 3.5 ? 2 : r < 7.5 ? 5 : 10) * magnitude);
    }

    private float labelWidth(AxisBase axis, float min, float max) {
        if (!axis.isDrawLabelsEnabled()) {
            return 0;
        }
        paint.setTextSize(dp(axis.getTextSize()));
        return Math.max(paint.measureText(axis.getFormattedLabel(min)), paint.measureText(axis.getFormattedLabel(max))) + dp(4);
    }

    private void drawLabel(Canvas canvas, AxisBase axis, float value, float x, float y, Paint.Align align) {
        if (!axis.isDrawLabelsEnabled()) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(axis.getTextColor());
        paint.setTextSize(dp(axis.getTextSize()));
        paint.setTextAlign(align);
        canvas.drawText(axis.getFormattedLabel(value), x, y, paint);
    }

    private void drawLine(Canvas canvas, float x1, float y1, float x2, float y2, int color) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1) / 2);
        paint.setColor(color);
        canvas.drawLine(x1, y1, x2, y2, paint);
    }
}
