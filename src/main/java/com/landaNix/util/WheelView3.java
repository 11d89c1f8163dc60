/*
 * Extends WheelView and leaves its scrolling, drawing and touch handling unchanged.
 */
package com.landaNix.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The wheel used by the alarm pickers. It works as WheelView does; its listeners are called
 * through their WheelView3 methods.
 */
public class WheelView3 extends WheelView {
	
    public WheelView3(Context context) {
        super(context);
    }
    
    public WheelView3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public WheelView3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Each override forwards the event to the listener with this wheel as the source, just as the
     * base methods do. Listeners therefore receive the same calls in the same order from either
     * class.
     */
    @Override
    protected void notifyChanged(OnWheelChangedListener listener, int oldValue, int newValue) {
        listener.onChanged(this, oldValue, newValue);
    }
    
    @Override
    protected void notifyScrolling(OnWheelScrollListener listener, boolean started) {
        if (started) {
            listener.onScrollingStarted(this);
        } else {
            listener.onScrollingFinished(this);
        }
    }
    
    /**
     * Clicks pass the tapped item's index, which is already wrapped on a cyclic wheel.
     */
    @Override
    protected void notifyClicked(OnWheelClickedListener listener, int itemIndex) {
        listener.onItemClicked(this, itemIndex);
    }
}
