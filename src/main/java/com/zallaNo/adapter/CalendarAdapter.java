/*
 * Builds the cells of a month grid for an Android adapter view. refreshDays turns the month held
 * in month into a string array of day numbers, padded with blank cells so that each week fills
 * seven columns. getView styles each cell by comparing its date with the current date and with
 * SportCalendar.lastPickedDate, and shows an icon on days listed in items. getView also writes the
 * positions of the today and focused cells back into static fields of SportCalendar. The
 * constructor must create items before refreshDays runs, because refreshDays clears it.
 */
package com.zallaNo.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.entity.CommonFunction;
import com.zendarel.utility.GetDateTimeUtil;

import java.util.ArrayList;
import java.util.Calendar;

import tw.com.lanritro.SportCalendar;
import tw.com.draveria.R;

public class CalendarAdapter extends BaseAdapter {

    /**
     * These are the portrait defaults; the constructor reassigns all four colors by screen
     * orientation, so these starting values are always overwritten.
     */
    private int TEXT_COLOR = 0xffFFBD48;
    private int AFTER_TODAY_COLOR = 0xffE8D9AF;
    public int FOCUS_COLOR = 0xffFF0000;
    public int TODAY_COLOR = 0xffFFFFFF;

    /**
     * Extra leading cells, added both to the array size and to the blank loop bound; at 0, column
     * 0 of the grid is the Calendar.SUNDAY column.
     */
    static final int FIRST_DAY_OF_WEEK = 0;

    protected GetDateTimeUtil getTimeUtil = new GetDateTimeUtil();
    private CommonFunction commonFun = new CommonFunction();

    private Calendar month;
    private Calendar selectedDate;
    public String[] days;
    private Context mContext;
    /**
     * Two-digit day strings, such as "05", whose cells show the date icon.
     */
    private ArrayList<String> items;

    public CalendarAdapter(Context c, Calendar monthCalendar, String lastPickedDate) {

        // The caller's calendar is kept rather than copied, and it is moved to day 1 below;
        // selectedDate is cloned first, so it keeps the day that was passed in.
        this.month = monthCalendar;
        this.selectedDate = (Calendar) monthCalendar.clone();
        mContext = c;
        month.set(Calendar.DAY_OF_MONTH, 1);
        // This list must exist before refreshDays, which calls clear on it.
        this.items = new ArrayList<String>();
        refreshDays();

        Configuration conf = c.getResources().getConfiguration();
        if (conf.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            TEXT_COLOR = 0xffFFBD48;
            AFTER_TODAY_COLOR =  0xffE8D9AF;
            FOCUS_COLOR = 0xffFF0000;
            TODAY_COLOR = 0xffFFFFFF;

        } else {
            TEXT_COLOR = 0xff000000;
            AFTER_TODAY_COLOR =  0xffB5B5B6;
            FOCUS_COLOR = 0xffEA5514;
            TODAY_COLOR = 0xffFFFFFF;
        }
    }

    /**
     * refreshDays clears whatever list is held here, so a list passed in is emptied by the next
     * refresh.
     */
    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return days.length;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = layoutInflater.inflate(R.layout.calendar_item, null);
            v.setSoundEffectsEnabled(false);
        }

        final TextView dayView = (TextView) v
                .findViewById(R.id.tvCalendarItemDate);

        // Blank padding cells get the plain background and take no clicks or focus.
        if (days[position].equals("")) {
            dayView.setClickable(false);
            dayView.setFocusable(false);
            v.setBackgroundResource(R.drawable.item_background_50);
        } else {
            Calendar calendarPositionDay = Calendar.getInstance();
            // Midnight of the cell's date, compared further down with the current time to find
            // later days.
            calendarPositionDay.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), Integer.parseInt(days[position]), 0, 0);
            String positionDay = month.get(Calendar.YEAR) + "/" + commonFun.putZeroIn2Digit(String.valueOf((month.get(Calendar.MONTH) + 1))) + "/" + commonFun.putZeroIn2Digit(days[position]);
            Calendar RightNow =  Calendar.getInstance();

            String TodayQuite = RightNow.get(Calendar.YEAR) + "/" + commonFun.putZeroIn2Digit(String.valueOf((RightNow.get(Calendar.MONTH) + 1))) + "/" + commonFun.putZeroIn2Digit(String.valueOf(RightNow.get(Calendar.DAY_OF_MONTH)));

            // This is today's cell; the day is compared as a string because days holds text, and
            // the cell's position is published in SportCalendar.TODAY_POSITION.
            if (month.get(Calendar.YEAR) == RightNow.get(Calendar.YEAR) && month.get(Calendar.MONTH) == RightNow.get(Calendar.MONTH) && ("" + days[position]).equals("" + RightNow.get(Calendar.DAY_OF_MONTH))) {

                if((TodayQuite).equals(SportCalendar.lastPickedDate)) {
                    v.setBackgroundResource(R.drawable.item_background_today_pressed);
                    dayView.setTextColor(FOCUS_COLOR);

                } else {
                    v.setBackgroundResource(R.drawable.item_background_today_50);
                    dayView.setTextColor(TODAY_COLOR);
                }

                SportCalendar.TODAY_POSITION = position;

            } else if (positionDay.equals(SportCalendar.lastPickedDate)) {
                // This is a picked day other than today, matched against lastPickedDate in the
                // same year/month/day form that positionDay is built in; its position goes to
                // SportCalendar.lastFocusedPosition.
                dayView.setTextColor(FOCUS_COLOR);
                v.setBackgroundResource(R.drawable.item_background_pressed);
                SportCalendar.lastFocusedPosition = position;

            } else {
                v.setBackgroundResource(R.drawable.item_background_50);
                dayView.setTextColor(TEXT_COLOR);
            }

            // Today's cell starts at 00:00 and so is not after now; only later dates are disabled
            // and greyed, and that grey overrides the color chosen above.
            if(calendarPositionDay.after(RightNow)) {
                v.setSoundEffectsEnabled(false);
                dayView.setClickable(false);
                dayView.setFocusable(false);
                dayView.setTextColor(AFTER_TODAY_COLOR);
            }
        }

        dayView.setText(days[position]);

        String date = days[position];

        // Pad to two digits so that day 5 matches the entry "05" in items; blank cells stay empty
        // and never show the icon.
        if (date.length() == 1) {
            date = "0" + date;
        }
        String monthStr = ""+(month.get(Calendar.MONTH) + 1);

        if (monthStr.length() == 1) {
            monthStr = "0" + monthStr;
        }

        ImageView iw = (ImageView) v.findViewById(R.id.date_icon);

        if (date.length() > 0 && items != null && items.contains(date)) {
            iw.setVisibility(View.VISIBLE);
        } else {
            iw.setVisibility(View.INVISIBLE);
        }

        return v;
    }

    /**
     * Example: a 31-day month whose 1st is a Wednesday has firstDay 4 and ends on day-of-week 6,
     * so lastBufferDay is 1 and days has 3 + 31 + 1 = 35 cells, which is five full weeks. Indices
     * 0 to 2 are blank, days 1 to 31 sit at indices 3 to 33, and index 34 is blank.
     */
    public void refreshDays() {
        items.clear();
        int lastDay = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        int firstDay = month.get(Calendar.DAY_OF_WEEK);

        int firstDayOfWeek = FIRST_DAY_OF_WEEK;

        int lastBufferDay = 0 ;
        int lastDayOfWeek = getMaximumDayOfWeek(lastDay, firstDay);

        if(lastDayOfWeek!=7){
            lastBufferDay = Math.abs(7 - lastDayOfWeek);
        }

        if(firstDay == 1) {
            days = new String[firstDayOfWeek + lastDay + lastBufferDay];
        }else {
            days = new String[firstDayOfWeek + lastDay  + firstDay - 1 + lastBufferDay];
        }

        // Leading blanks fill indices 0 to firstDay - 2, so day 1 lands in its own day-of-week
        // column; when firstDay is 1 no blanks are written and j goes back to 1.
        int j = 1;
        if(firstDay > 1){
            for(; j < (firstDay + firstDayOfWeek); j++) {
                days[j - 1] = "";
            }
        }else{
            for(; j < firstDayOfWeek; j++) {
                days[j - 1] = "";
            }
            j = 1;
        }

        int dayNumber = 1;
            // Filling starts at the first non-blank index; once dayNumber passes lastDay, the
            // remaining trailing cells are set to blank.
            for(int i = j-1; i<days.length;i++){
            if(dayNumber<=lastDay){
                days[i] = (dayNumber)+"";
                dayNumber++;
            }else{
                days[i] = "";
            }
        }
    }

    /**
     * Returns the day of week of the last day as lastDay % 7 + firstDayOfWeek - 1, and wraps sums
     * above 7 by subtracting 7. Example: 31 days from a Saturday (7) gives 3 + 7 - 1 = 9, which
     * wraps to 2, a Monday.
     */
    private int getMaximumDayOfWeek( int lastDay , int firstDayOfWeek){
        int intResult = (lastDay % 7 + firstDayOfWeek - 1);

        if(intResult>7){
            intResult = Math.abs(7 - intResult);
        }

        return intResult;
    }

}
