/*
 * Binds a list of temperature records to list rows, showing each record's time cut to minutes, a
 * label for its location code, and its value colored against a fever threshold that depends on
 * that location. Rows are inflated once and then reused through a ViewHolder kept in the row's
 * tag. An optional click listener, set through setListItemEvent, is attached in getView to each
 * row's left area, and that area's tag holds the row's record.
 */
package com.meldarix.temperature.ui;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldarix.temperature.database.TemperatureRecordDataEntity;
import com.meldarix.temperature.helper.Helper;
import com.meldarix.ecgbox.helper.RHelper;

import java.util.ArrayList;

public class TemperatureListAdapter extends BaseAdapter {
    private Context mContext = null;
    /**
     * May be null; getCount then returns 0 and getItem returns null.
     */
    private ArrayList<TemperatureRecordDataEntity> mList = null;
    /**
     * Optional; when set, getView hands it to each row's left area.
     */
    private View.OnClickListener onListItemEvent = null;

    public TemperatureListAdapter(Context context, ArrayList<TemperatureRecordDataEntity> list) {
        this.mContext = context;
        mList = list;
    }

    public void setListItemEvent(View.OnClickListener event) {
        onListItemEvent = event;
    }

    @Override
    public int getCount() {
        if (this.mList != null)
            return this.mList.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        if (this.mList != null)
            return this.mList.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    //自定义控件集合
    public class ViewHolder {

        /**
         * Views of one row, found once when the row is inflated and kept in the row's tag so
         * recycled rows skip findViewById.
         */
        TextView tv_record_time;
        TextView tv_location;
        TextView tv_value;
        LinearLayout lnleft;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {

            LayoutInflater mInflater = LayoutInflater.from(mContext);
            // The layout and the ids below are looked up by name at run time, and the row is
            // inflated with no parent view.
            convertView = mInflater.inflate(Helper.R.getIdByName(mContext, "layout", "temperature_sdk_list_listitem"), null);
            holder = new ViewHolder();

            //获取控件对象
            holder.tv_record_time = (TextView) convertView.findViewById(getIdByName("tv_record_time"));
            holder.tv_location = (TextView) convertView.findViewById(getIdByName("textView_location"));
            holder.tv_value = (TextView) convertView.findViewById(getIdByName("textView_value"));
            holder.lnleft = (LinearLayout) convertView.findViewById(getIdByName("linear_left"));

            //设置标记
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder it was given when first inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        // The time text keeps only what comes before the second colon, so a time ending in
        // 08:15:30 shows as ending in 08:15; it needs at least one colon, or the [1] index throws.
        TemperatureRecordDataEntity data = mList.get(position);

        //设置资源
        holder.tv_record_time.setText(data.getRecordTime().split(":")[0] + ":" + data.getRecordTime().split(":")[1]);

        // Location 0 uses 38.0 as the fever threshold and any other location uses 37.0; e.g. 37.5
        // shows in the normal color at location 0 but in the fever color elsewhere.
        if (data.getLocation() == 0) {

            if (data.getValue() >= 38.0) {
                holder.tv_value.setTextColor(getColorByName("tempsdk_list_fever_color"));
            } else {
                holder.tv_value.setTextColor(getColorByName("tempsdk_list_normal_color"));
            }
            holder.tv_location.setText(Helper.R.getStringId(mContext, "tempsdk_type0"));
        } else {

            if (data.getValue() >= 37.0) {
                holder.tv_value.setTextColor(getColorByName("tempsdk_list_fever_color"));
            } else {
                holder.tv_value.setTextColor(getColorByName("tempsdk_list_normal_color"));
            }
            holder.tv_location.setText(Helper.R.getStringId(mContext, "tempsdk_type1"));
        }

        // The float is turned into text by string concatenation, so 37.5 shows as "37.5" followed
        // by the unit string.
        holder.tv_value.setText(data.getValue() + mContext.getResources().getString(Helper.R.getStringId(mContext, "tempsdk_unit_c")));

        if (onListItemEvent != null) {
            // The listener is attached only when the left area is clickable; the record in its tag
            // lets one shared listener tell which record was tapped.
            if (holder.lnleft.isClickable()) {

                holder.lnleft.setTag(data);
                holder.lnleft.setOnClickListener(onListItemEvent);
            }

        }

        return convertView;
    }

    private int getIdByName(String name) {
        return Helper.R.getId(mContext, name);
    }


    /**
     * Uses ContextCompat on API 23 and above and the older Resources.getColor below it, with the
     * color id found by name.
     */
    private int getColorByName(String name){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(mContext, RHelper.getColorId(mContext, name));
        } else {
            return mContext.getResources().getColor(RHelper.getColorId(mContext, name));
        }
    }
}
