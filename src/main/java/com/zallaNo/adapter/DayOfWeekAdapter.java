/*
 * Supplies the weekday header cells of a calendar grid. Each cell is a centered, unclickable
 * TextView whose text comes from a string resource, taken in the order of dayOfWeek.
 */
package com.zallaNo.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import tw.com.draveria.R;

public class DayOfWeekAdapter extends BaseAdapter {

    /**
     * Position 0 holds day7_of_week, followed by day1 to day6; getCount returns this length, so
     * the header has seven cells.
     */
    private int[] dayOfWeek = {R.string.day7_of_week, R.string.day1_of_week,
            R.string.day2_of_week, R.string.day3_of_week,
            R.string.day4_of_week, R.string.day5_of_week,
            R.string.day6_of_week};
    private Context mContext;

    public DayOfWeekAdapter(Context c) {
        mContext = c;
    }

    @Override
    public int getCount() {
        return dayOfWeek.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parentView) {
        TextView tvDayOfWeek;
        // Text is set only on a newly built view; a recycled convertView is returned unchanged and
        // keeps the text it already had.
        if (convertView == null) {
            tvDayOfWeek = new TextView(mContext);
            tvDayOfWeek.setText(mContext.getResources().getString(
                    dayOfWeek[position]));
            tvDayOfWeek.setClickable(false);
            tvDayOfWeek.setTextColor(mContext.getResources().getColor(
                    R.color.calendar_day_title));
            tvDayOfWeek.setGravity(Gravity.CENTER);
            tvDayOfWeek.setPadding(3, 0, 3, 0);
        } else {
            tvDayOfWeek = (TextView) convertView;
        }
        return tvDayOfWeek;
    }

}
