/*
 * Shows a battery level by clipping the fill layer of a layered battery icon and tinting that
 * layer. The constructors take the LayerDrawable, directly or from an ImageView, and init picks
 * the fill color and the level scale for the normal or larger icon, then starts the icon full.
 * setPercent, Increment and Decrement move the clip level, and updateClipDrawable switches the
 * fill to the low-power color once the level drops below the twenty-percent mark.
 */
package com.meldarix.ecgbox.utility;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.meldarix.ecgbox.helper.RHelper;

public class BatteryResource {

    private static final String battery_frame      = "ecg_battery_frame";
    private static final String battery_frame_big  = "ecg_battery_frame_big";

    private static final String on_battery         = "on_battery";
    private static final String on_battery_big     = "on_battery_big";
    private static       int    LOW_POWER_COLOR    = Color.parseColor("#FF5273");

    /**
     * Fill start, fill end and full length of the normal icon, in one shared unit; init turns them
     * into clip levels.
     */
    private int battery_full_length      = 55;
    private int battery_max_position     = 45;
    private int battery_min_position     = 4;

    private int battery_big_full_length  = 82;
    private int battery_big_max_position = 68;
    private int battery_big_min_position = 4;

    /**
     * These use ClipDrawable level units, 0 to 10000; detalValue is the level change for one
     * percent.
     */
    private int maxValue        = 0;
    private int minValue        = 0;
    private int detalValue      = 0;

    private int clipLevel       = 0;

    private Context 		mContext 		= null;

    private LayerDrawable 	mLayerDrawable 	= null;
    private ClipDrawable   	mClipDrawable  	= null;

    public enum MODE {
        NORMAL,
        LARGER
    }

    private MODE mMode = MODE.NORMAL;

    private int fillColor = Color.parseColor("#FFFFFF");

    /**
     * The drawable must hold a layer whose id RHelper resolves from "clip_pic", and that layer
     * must be a ClipDrawable, or init throws.
     */
    public BatteryResource(Context context, LayerDrawable image, MODE mode){

        mContext = context;
        mLayerDrawable = image;
        mMode = mode;
        init();
    }

    /**
     * The ImageView's drawable must also be a LayerDrawable, or the cast throws.
     */
    public BatteryResource(Context context, ImageView image){

        mContext = context;
        mLayerDrawable = (LayerDrawable)image.getDrawable();
        mMode = MODE.NORMAL;
        init();
    }

    public BatteryResource(Context context, ImageView image, MODE mode){

        mContext = context;
        mLayerDrawable = (LayerDrawable) image.getDrawable();
        mMode = mode;
        init();
    }

    private void init() {

        int version = Build.VERSION.SDK_INT;
        switch (mMode) {
            case NORMAL:
                if (version >= 23) {
                    fillColor = ContextCompat.getColor(mContext, RHelper.getColorId(mContext, "ecg_battery_fill_color2"));
                } else {
                    fillColor = mContext.getResources().getColor(RHelper.getColorId(mContext, "ecg_battery_fill_color2"));
                }

                // After truncation 45/55 * 10000 gives 8181, 4/55 * 10000 gives 727 and (45 -
                // 4)/55 * 100 gives 74, so setPercent(100) reaches 8127, a little short of
                // maxValue.
                maxValue = (int)(((float)battery_max_position/battery_full_length)*10000);
                minValue = (int)(((float)battery_min_position/battery_full_length)*10000);
                detalValue = (int)((((float)battery_max_position -battery_min_position)/battery_full_length)*100);
                break;

            case LARGER:
                if (version >= 23) {
                    fillColor = ContextCompat.getColor(mContext, RHelper.getColorId(mContext, "ecg_battery_fill_color"));
                } else {
                    fillColor = mContext.getResources().getColor(RHelper.getColorId(mContext, "ecg_battery_fill_color"));
                }

                // These use the big-frame positions.
                maxValue = (int)(((float)battery_big_max_position/battery_big_full_length)*10000);
                // Worked: 68/82 * 10000 gives 8292, 4/82 * 10000 gives 487 and 64/82 * 100 gives
                // 78.
                minValue = (int)(((float)battery_big_min_position/battery_big_full_length)*10000);
                detalValue = (int)((((float)battery_big_max_position -battery_big_min_position)/battery_big_full_length)*100);
                break;
        }

        // The icon shows full until the first update, and no tint is set until updateClipDrawable
        // runs.
        clipLevel = maxValue;

        mClipDrawable = (ClipDrawable) mLayerDrawable.findDrawableByLayerId(RHelper.getId(mContext, "clip_pic"));
        mClipDrawable.setLevel(clipLevel);
    }

    private void updateClipDrawable() {

        mClipDrawable.setLevel(clipLevel);

        // The threshold is minValue plus twenty percent steps, e.g. 727 + 74 * 20 = 2207 in normal
        // mode, so setPercent(19) gives 2133 and gets LOW_POWER_COLOR while setPercent(20) gives
        // exactly 2207 and keeps the fill color.
        if (clipLevel < minValue + (detalValue*20)) {
            mClipDrawable.setColorFilter(LOW_POWER_COLOR, PorterDuff.Mode.SRC_IN);
        } else {
            mClipDrawable.setColorFilter(fillColor, PorterDuff.Mode.SRC_IN);
        }
    }

    public void setPercent(int percent) {

        if (mClipDrawable != null) {
            // The level rises linearly from minValue at 0 percent; percent is not limited, so
            // values outside 0 to 100 move the level beyond the fill range.
            clipLevel = detalValue * percent + minValue;
            updateClipDrawable();
        }
    }

    /**
     * Moves the level one percent step up, or down in Decrement, with no limit, re-checking the
     * tint each time.
     */
    public void Increment() {
        clipLevel += detalValue;
        updateClipDrawable();
    }

    public void Decrement() {
        clipLevel -= detalValue;
        updateClipDrawable();
    }
}
