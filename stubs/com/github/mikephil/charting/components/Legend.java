// Stand-in for MPAndroidChart's Legend (library not served by any registry): look of the data set's colour key.
package com.github.mikephil.charting.components;

public class Legend {
    private float formSize = 8f;
    private float textSize = 10f;
    private int textColor = 0xFF000000;

    /** Size of the colour square in dp */
    public void setFormSize(float size) {
        formSize = size;
    }

    /** Text size in dp */
    public void setTextSize(float size) {
        textSize = size;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public float getFormSize() {
        return formSize;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }
}
