package com.landaNix.adapters;

import android.content.Context;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
	
    // Default values
    public static final int DEFAULT_MAX_VALUE = 9;
    private static final int DEFAULT_MIN_VALUE = 0;
    
    // Values
    private int minValue;
    private int maxValue;
    private int iCnt;
    
    // format
    private String format;
    
    /**
     * Constructor
     * @param context the current context
     */
    public NumericWheelAdapter(Context context) {
        this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
    }
    
    /**
     * Constructor
     * @param context the current context
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     */
    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, 1, null);
    }

    /**
     * Constructor
     * @param context the current context
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     * @param iCnt step增量
     * @param format the format string
     */
    public NumericWheelAdapter(Context context, int minValue, int maxValue, int iCnt, String format) {
        super(context);
        
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.iCnt = iCnt;
        this.format = format;
    }
    
    /**
     * Constructor
     * @param context the current context
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     * @param format the format string
     */
    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format){
    	this(context, minValue, maxValue, 1, format);
    }
    
    @Override
    public CharSequence getItemText(int index) {
        // An out-of-range index returns null instead of text.
        if (index >= 0 && index < getItemsCount()) {
            // Example: min 0, step 5, index 2 gives 0 + 5 × 2 = 10.
            int value = minValue + iCnt*index;
            // The formatter receives an int, so format needs an integer conversion such as "%02d".
            return format != null ? String.format(format, value) : Integer.toString(value);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // Integer division drops a partial last step. For min 0, max 9, step 4: 9 / 4 = 2, plus 1
        // gives 3 items (0, 4, 8). A zero iCnt throws ArithmeticException.
        return (maxValue - minValue)/iCnt + 1;
    }
}
