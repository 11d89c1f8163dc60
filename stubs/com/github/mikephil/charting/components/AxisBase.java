// Stand-in for MPAndroidChart's AxisBase (library not served by any registry): the look and range of a chart axis.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase {
    float textSize = 10f;
    int textColor = 0xFF000000;
    int gridColor = 0xFFC8C8C8;
    boolean drawGridLines = true;
    boolean drawLabels = true;
    IAxisValueFormatter valueFormatter;
    Float axisMinimum;
    Float axisMaximum;

    /** Text size in dp */
    public void setTextSize(float size) {
        textSize = size;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** Fixes the low end of the axis instead of taking it from the data */
    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    /** Fixes the high end of the axis instead of taking it from the data */
    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getGridColor() {
        return gridColor;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    /** The label for value: the formatter's text, or the value with one decimal */
    public String getFormattedLabel(float value) {
        // Takes the value itself, where MPAndroidChart's getFormattedLabel takes the index of one
        // of the axis entries it has computed.
        return valueFormatter != null ? valueFormatter.getFormattedValue(value, this) : String.format("%.1f", value);
    }

    /** min, or the fixed minimum when one is set */
    public float getAxisMinimum(float min) {
        return axisMinimum != null ? axisMinimum : min;
    }

    /** max, or the fixed maximum when one is set */
    public float getAxisMaximum(float max) {
        return axisMaximum != null ? axisMaximum : max;
    }
}
