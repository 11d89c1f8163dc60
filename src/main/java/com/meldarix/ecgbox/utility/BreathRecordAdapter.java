/*
 * Lists the breath training records of one day, each row giving the level, its total-time text,
 * the record's time of day and its average, highest and lowest heart rate. The constructor queries
 * ECGBreathRecordDataSource once for the given day and keeps the result, so the rows change only
 * when a new adapter is built. getView reads each row through getItem by position, and
 * getRealPosition turns a record id back into that position.
 */
package com.meldarix.ecgbox.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldarix.ecgbox.database.ECGBreathRecordDataEntity;
import com.meldarix.ecgbox.database.ECGBreathRecordDataSource;
import com.meldarix.ecgbox.helper.RHelper;

import java.util.ArrayList;

public class BreathRecordAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<ECGBreathRecordDataEntity> list;

    public BreathRecordAdapter(Context context, String date) {
        mContext = context;
        ECGBreathRecordDataSource mECGBreathRecordDataSource = new ECGBreathRecordDataSource(context);
        // Loaded once here; getCount and getItem read this list directly, so it must not be null.
        list=mECGBreathRecordDataSource.getECGBreathRecordByDay(date);
    }

    /**
     * Caches a row's text views in the view's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        public TextView textView_date;
        public TextView textView_level;
        public TextView textView_time;
        public TextView textView_hr_value;
        public int level;
        public int recordId;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; rows are found by position, or through getRealPosition by record
        // id.
        return 0;
    }

    //this function will match the record Id with position
    public int getRealPosition(int recordId){
        int result=0;
        for(ECGBreathRecordDataEntity sr:list){
            if(sr.getId()==recordId)
                break;
            result++;
        }
        return result;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated without a parent and get a fresh holder stored as their tag;
        // recycled rows take the holder back from the tag.
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            convertView = mInflater.inflate(RHelper.getIdByName(mContext, "layout", "ecg_listitem_breathing_training_calendar"), null);
            holder = new ViewHolder();

            holder.textView_date = (TextView) convertView.findViewById(RHelper.getId(mContext, "textView_date"));
            holder.textView_level = (TextView) convertView.findViewById(RHelper.getId(mContext, "textView_level"));
            holder.textView_time = (TextView) convertView.findViewById(RHelper.getId(mContext, "textView_time"));
            holder.textView_hr_value = (TextView) convertView.findViewById(RHelper.getId(mContext, "textView_hr_value"));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // it is used to retrieve ECG record data
        ECGBreathRecordDataEntity record=(ECGBreathRecordDataEntity) getItem(position);

        //retrieve the Level to build level record
        if(record.getLevel()==0){
            // Levels 0, 1 and 2 map to the primary, intermediate and advanced level and total-time
            // strings; any other level sets neither view.
            holder.textView_level.setText(mContext.getResources().getString(RHelper.getStringId(mContext, "ecg_level_primary")));
            holder.textView_time.setText(mContext.getResources().getString(RHelper.getStringId(mContext, "ecg_total_time_primary")));
        }
        else if(record.getLevel()==1){
            holder.textView_level.setText(mContext.getResources().getString(RHelper.getStringId(mContext, "ecg_level_intermediate")));
            holder.textView_time.setText(mContext.getResources().getString(RHelper.getStringId(mContext, "ecg_total_time_intermediate")));
        }
        else if(record.getLevel()==2){
            holder.textView_level.setText(mContext.getResources().getString(RHelper.getStringId(mContext, "ecg_level_advanced")));
            holder.textView_time.setText(mContext.getResources().getString(RHelper.getStringId(mContext, "ecg_total_time_advanced")));
        }

        //need to get the time, date and time to build time record
        holder.textView_date.setText(mContext.getResources().getString(RHelper.getStringId(mContext, "ecg_time")) + record.getRecordTimeHistory().split(" ")[1]);

        // need to get the highest, lowest, and average to build hr value
        holder.textView_hr_value.setText(mContext.getResources().getString(RHelper.getStringId(mContext, "ecg_hr_value"))
                + mContext.getResources().getString(RHelper.getStringId(mContext, "ecg_average_title")) + ":" + record.getAvgHr() + " "
                + mContext.getResources().getString(RHelper.getStringId(mContext, "ecg_highest_title")) + ":" + record.getMaxHr() + " "
                + mContext.getResources().getString(RHelper.getStringId(mContext, "ecg_lowest_title")) + ":" + record.getMinHr());
        // The date view shows ecg_time followed by the second space-separated part of
        // getRecordTimeHistory(), which throws ArrayIndexOutOfBoundsException when the value has
        // no space; the heart-rate view joins average, highest and lowest as label:value pairs
        // separated by spaces.
        return convertView;
    }
}
