/*
 * A TextView that, whenever it handles a touch event, asks two static views held by other page
 * classes not to intercept further touches, so the gesture stays with this text view.
 */
package com.zendarel.entity;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import tw.com.lanritro.UrgNewMainPage;
import tw.com.lanritro.UrgeMessageReplyPage;

public class MyDispatchTouchTextView extends TextView {

    public MyDispatchTouchTextView(Context context) {
            super(context);
    }

    public MyDispatchTouchTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
    }

    public MyDispatchTouchTextView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
    }

    /**
     * Only a handled event (super returned true) triggers the requests. Each static view is
     * null-checked because either field can be null.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
            boolean ret = super.dispatchTouchEvent(event);
            if (ret) {
                    if(UrgNewMainPage.spListView != null)
                            UrgNewMainPage.spListView.requestDisallowInterceptTouchEvent(true);
                    if(UrgeMessageReplyPage.mGridMain != null)
                    	UrgeMessageReplyPage.mGridMain.requestDisallowInterceptTouchEvent(true);
            }     
            return ret;
    }    
    
    protected void onDraw (Canvas canvas) {    
            super.onDraw(canvas);
    }
    
}
