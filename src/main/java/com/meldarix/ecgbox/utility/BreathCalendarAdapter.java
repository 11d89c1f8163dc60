/*
 * Lays out one month as a grid of day cells, seven to a row, and styles each cell by whether it is
 * today, the last picked date or a future day. refreshDays turns the month's length and the
 * weekday of its 1st into the days array, padded with empty strings before the 1st and after the
 * last day so every row is a full week. getCount and getView then read that array by position.
 * getView compares each cell with the current date and with BreathTrainingCalendarActivity's
 * static lastPickedDate, and writes the positions of today and of the picked day back into that
 * activity's static fields. A small icon marks days whose two-digit number is in items.
 */
package com.meldarix.ecgbox.utility;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldarix.ecgbox.helper.Helper;
import com.meldarix.ecgbox.helper.RHelper;
import com.meldarix.ecgbox.ui.BreathTrainingCalendarActivity;

import java.util.ArrayList;
import java.util.Calendar;

public class BreathCalendarAdapter extends BaseAdapter {
    /**
     * Added to the leading-blank counts in refreshDays; with 0 the grid's first column holds days
     * whose DAY_OF_WEEK is 1 (Sunday).
     */
    static final int FIRST_DAY_OF_WEEK = 0; // Sunday = 0, Monday = 1
    /**
     * This is the caller's own Calendar object, so the constructor's reset to day 1 changes the
     * caller's calendar, and later changes by the caller reach the next refreshDays or getView.
     */
    private Calendar month;
    /**
     * One entry per grid cell: an unpadded day number such as "7", or "" for a blank cell.
     */
    public String[] days;
    /**
     * Cloned before the day is reset, so it keeps the caller's original day of month.
     */
    private Calendar selectedDate;
    private Context mContext;
    /**
     * Two-digit day strings such as "05" whose cells show the date icon.
     */
    private ArrayList<String> items;

    public BreathCalendarAdapter(Context context, Calendar monthCalendar,
                           String lastPickedDate) {
        this.month = monthCalendar;
        selectedDate = (Calendar) monthCalendar.clone();
        mContext = context;
        // refreshDays reads DAY_OF_WEEK from this calendar, so it must point at the 1st first.
        this.month.set(Calendar.DAY_OF_MONTH, 1);
        this.items = new ArrayList<String>();
        // Runs after items exists because refreshDays clears it.
        refreshDays();
        context.getResources().getConfiguration();
    }

    /**
     * Stores the given list itself; a later refreshDays call clears this same list.
     */
    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    /**
     * Counts the blank cells too, so the total is always a multiple of seven.
     */
    public int getCount() {
        return days.length;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Recycles convertView when given, so each branch below must set its own background and colour
     * on the reused view.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (convertView == null) {
            LayoutInflater vi =
                    (LayoutInflater) mContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(RHelper.getIdByName(mContext, "layout", "ecg_calendar_item"), null);
            v.setSoundEffectsEnabled(false);
        }
        TextView dayView = (TextView) v.findViewById(RHelper.getId(mContext, "tvCalendarItemDate"));
        // Blank padding cell: not clickable or focusable, with the plain tile background.
        if (days[position].equals("")) {
            dayView.setClickable(false);
            dayView.setFocusable(false);

            RHelper helper = Helper.R;
            v.setBackgroundResource(RHelper.getIdByName(mContext, "drawable","ecg_monthcalendardatetitle"));
        }
        else {
            // Midnight of this cell's day; set() keeps the current seconds and milliseconds, which
            // only feed the after() test below.
            Calendar calendarPositionDay = Calendar.getInstance();
            calendarPositionDay.set(month.get(Calendar.YEAR),
                    month.get(Calendar.MONTH),
                    Integer.parseInt(days[position]), 0, 0);
            // Same year/MM/dd form as lastPickedDate; Calendar.MONTH is zero-based, so month index
            // 2 with day "5" gives the parts "03" and "05".
            String positionDay = month.get(Calendar.YEAR) + "/" + String.format("%02d", month.get(Calendar.MONTH)+1) + "/"+String.format("%02d", Integer.parseInt(days[position]));

            Calendar rightNow = Calendar.getInstance();
            String TodayQuite = rightNow.get(Calendar.YEAR) + "/" +
                    String.format("%02d", rightNow.get(Calendar.MONTH) + 1) + "/" +
                    String.format("%02d", rightNow.get(Calendar.DAY_OF_MONTH));

            // Today is matched by year, month and unpadded day text; it always gets the today
            // tile, with the focus colour only when today is also the picked date.
            if (month.get(Calendar.YEAR) == rightNow.get(Calendar.YEAR)
                    && month.get(Calendar.MONTH) == rightNow.get(Calendar.MONTH)
                    && days[position].equals("" + rightNow.get(Calendar.DAY_OF_MONTH))) {

                if(TodayQuite.equals(BreathTrainingCalendarActivity.lastPickedDate)){//today has been selected
                    RHelper helper = Helper.R;
                    v.setBackgroundResource(RHelper.getIdByName(mContext, "drawable", "ecg_cal_today_tile"));
                    if( android.os.Build.VERSION.SDK_INT >= 23){
                        dayView.setTextColor(ContextCompat.getColor(mContext, RHelper.getColorId(mContext, "ecg_calendar_focus_color")));
                    }else {
                        dayView.setTextColor(mContext.getResources().getColor(RHelper.getColorId(mContext, "ecg_calendar_focus_color")));
                    }

                }else{
                    RHelper helper = Helper.R;
                    v.setBackgroundResource(RHelper.getIdByName(mContext, "drawable", "ecg_cal_today_tile"));
                    if( android.os.Build.VERSION.SDK_INT >= 23){
                        dayView.setTextColor(ContextCompat.getColor(mContext, RHelper.getColorId(mContext, "ecg_calendar_today_color")));
                    }else {
                        dayView.setTextColor(mContext.getResources().getColor(RHelper.getColorId(mContext, "ecg_calendar_today_color")));
                    }
                }
                // Static on the activity, so it keeps the position last drawn as today.
                BreathTrainingCalendarActivity.todayPosition = position;

            }
            else if(positionDay.equals(BreathTrainingCalendarActivity.lastPickedDate)){
                // A picked day other than today gets the focus colour and the same tile as today,
                // and its position is stored for the activity.
                if( android.os.Build.VERSION.SDK_INT >= 23){
                    dayView.setTextColor(ContextCompat.getColor(mContext, RHelper.getColorId(mContext, "ecg_calendar_focus_color")));
                }else {
                    dayView.setTextColor(mContext.getResources().getColor(RHelper.getColorId(mContext, "ecg_calendar_focus_color")));
                }
                RHelper helper = Helper.R;
                v.setBackgroundResource(RHelper.getIdByName(mContext, "drawable", "ecg_cal_today_tile"));

                BreathTrainingCalendarActivity.lastFocusedPosition = position;
            }
            else {
                // Other days get the default tile and text colour.
                RHelper helper = Helper.R;
                v.setBackgroundResource(RHelper.getIdByName(mContext, "drawable", "ecg_monthcalendardatetitle"));

                if( android.os.Build.VERSION.SDK_INT >= 23){
                    dayView.setTextColor(ContextCompat.getColor(mContext, RHelper.getColorId(mContext, "ecg_calendar_text_color")));
                }else {
                    dayView.setTextColor(mContext.getResources().getColor(RHelper.getColorId(mContext, "ecg_calendar_text_color")));
                }
            }

            // Runs after the colouring above so a future day's colour wins; today's midnight is
            // not after the current time, so only days from tomorrow on are disabled.
            if(calendarPositionDay.after(rightNow)) {
                v.setSoundEffectsEnabled(false);
                dayView.setClickable(false);
                dayView.setFocusable(false);

                if( android.os.Build.VERSION.SDK_INT >= 23){
                    dayView.setTextColor(ContextCompat.getColor(mContext, RHelper.getColorId(mContext, "ecg_calendar_after_today_color")));
                }else {
                    dayView.setTextColor(mContext.getResources().getColor(RHelper.getColorId(mContext, "ecg_calendar_after_today_color")));
                }
            }

        }
        dayView.setText(days[position]);

        // Pads the day to two digits, "7" becoming "07", to match items; a blank cell stays "" and
        // never shows the icon.
        String date = days[position];

        if (date.length() == 1) {
            date = "0" + date;
        }
        String monthStr = "" + (month.get(Calendar.MONTH) + 1);

        if (monthStr.length() == 1) {
            monthStr = "0" + monthStr;
        }

        ImageView iw = (ImageView) v.findViewById(RHelper.getId(mContext, "date_icon"));


        if (date.length() > 0 && items != null && items.contains(date)) {
            iw.setVisibility(View.VISIBLE);
        } else {
            iw.setVisibility(View.INVISIBLE);
        }
        return v;
    }

    /**
     * Rebuilds days from month and clears items. For a 31-day month whose 1st has DAY_OF_WEEK 4:
     * the last weekday is 31 % 7 + 4 - 1 = 6, lastBuffer is 1, the array has 31 + 4 - 1 + 1 = 35
     * cells, blanks at 0 to 2, days 1 to 31 at 3 to 33 and a blank at 34.
     */
    public void refreshDays() {
        // clear items
        items.clear();

        int lastDay = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); month sits on day 1, so this is the
        // 1st's weekday.
        int firstDay = (int) month.get(Calendar.DAY_OF_WEEK);

        // figure size of the array
        int lastDayOfWeek = getMaximumDayOfWeek(lastDay, firstDay);

        int lastBuffer = 0;

        // Trailing blanks fill the last week out to column 7.
        if (lastDayOfWeek != 7) {
            lastBuffer = Math.abs(7 - lastDayOfWeek);
        }

        // With FIRST_DAY_OF_WEEK at 0 both sizes reduce to firstDay - 1 leading cells, plus
        // lastDay, plus lastBuffer.
        if (firstDay == 1) {
            days = new String[lastDay + (FIRST_DAY_OF_WEEK * 6)
                    + lastBuffer];
        } else {
            days = new String[lastDay + firstDay - (FIRST_DAY_OF_WEEK + 1)
                    + lastBuffer];
        }

        // populate empty days before first real day
        int j = 0;
        // Writes firstDay blanks, one more than needed; the fill loop starts at j - 1 and puts day
        // 1 over the last of them.
        if (firstDay > 1) {
            for (j = 0; j < firstDay + FIRST_DAY_OF_WEEK; j++) {
                days[j] = "";
            }
        } else {

            for (j = 0; j < FIRST_DAY_OF_WEEK * 6; j++) {
                days[j] = "";
            }

            // Makes the fill loop start at index j - 1 = 0 when the 1st is a Sunday.
            j = FIRST_DAY_OF_WEEK * 6 + 1; // sunday => 1, monday => 7
        }

        // populate days
        int dayNumber = 1;
        // Cells past lastDay become trailing blanks.
        for (int i = j - 1; i < days.length; i++) {
            if (dayNumber <= lastDay) {
                days[i] = "" + dayNumber;
                dayNumber++;
            }
            else{
                days[i] = "";
            }
        }
    }

    /**
     * Weekday of the month's last day: (lastDay % 7) + firstDayOfWeek - 1, less 7 when above 7.
     * For example 30 days from weekday 6 give 2 + 6 - 1 = 7, and 31 days from weekday 7 give 3 + 7
     * - 1 = 9, wrapped to 2.
     */
    private int getMaximumDayOfWeek(int lastDay, int firstDayOfWeek) {
        int intResult = 0;

        intResult = (lastDay % 7) + firstDayOfWeek - 1;

        if (intResult > 7) {
            intResult = Math.abs(7 - intResult);
        }

        return intResult;
    }
};
