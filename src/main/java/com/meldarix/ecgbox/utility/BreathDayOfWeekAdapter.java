/*
 * Supplies the seven weekday labels above the month grid, one centred TextView per column. getView
 * maps the position to a string resource and builds and styles a new TextView only when no
 * recycled view is passed in.
 */
package com.meldarix.ecgbox.utility;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldarix.ecgbox.helper.RHelper;

public class BreathDayOfWeekAdapter extends BaseAdapter {
    private Context mContext;

    public BreathDayOfWeekAdapter(Context c) {
        mContext = c;
    }

    public int getCount() {
        return 7;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    // create a new TextView for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parentView) {
        TextView tvDayOfWeek;

        // Position 0 takes ecg_day7_of_week and positions 1 to 6 take day1 to day6, so column 0's
        // label sits above BreathCalendarAdapter's first column, which holds the days whose
        // DAY_OF_WEEK is 1.
        int[] dayOfWeek = {
                RHelper.getIdByName(mContext, "string", "ecg_day7_of_week"),
                RHelper.getIdByName(mContext, "string", "ecg_day1_of_week"),
                RHelper.getIdByName(mContext, "string", "ecg_day2_of_week"),
                RHelper.getIdByName(mContext, "string", "ecg_day3_of_week"),
                RHelper.getIdByName(mContext, "string", "ecg_day4_of_week"),
                RHelper.getIdByName(mContext, "string", "ecg_day5_of_week"),
                RHelper.getIdByName(mContext, "string", "ecg_day6_of_week")};

        if (convertView == null) {
            tvDayOfWeek = new TextView(mContext);

            tvDayOfWeek.setText(mContext.getResources().getString(dayOfWeek[position]));
            tvDayOfWeek.setClickable(false);
            // setTextSize(float) is in scaled pixels, so 11 follows the user's font scale.
            tvDayOfWeek.setTextSize(11);

            if( android.os.Build.VERSION.SDK_INT >= 23){
                tvDayOfWeek.setTextColor(ContextCompat.getColor(mContext, RHelper.getColorId(mContext, "ecg_general_text_color")));
            }else {
                tvDayOfWeek.setTextColor(mContext.getResources().getColor(RHelper.getColorId(mContext, "ecg_general_text_color")));
            }

            tvDayOfWeek.setGravity(Gravity.CENTER);
            // Padding is in raw pixels, not dp.
            tvDayOfWeek.setPadding(3, 3, 3, 3);
        } else {
            // A recycled view keeps the label and style it was created with.
            tvDayOfWeek = (TextView) convertView;
        }
        return tvDayOfWeek;
    }
}
