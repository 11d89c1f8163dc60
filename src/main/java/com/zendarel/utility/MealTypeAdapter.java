/*
 * Renders the names from a MealTypeInfo array into meal_dialog_layout rows for a meal type dialog.
 * The count and items come from the array given to the constructor, which is also passed to the
 * ArrayAdapter superclass. Rows are reused through a holder stored in each view's tag, so
 * findViewById runs once per inflated row.
 */
package com.zendarel.utility;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zendarel.entity.MealTypeInfo;

import tw.com.draveria.R;

public class MealTypeAdapter extends ArrayAdapter {
    private static final int RESOURCE = R.layout.meal_dialog_layout;
	
    private LayoutInflater mInflater;

    private MealTypeInfo[] mMealType;

    public MealTypeAdapter(Context context, MealTypeInfo[] mealType) {
        super(context, RESOURCE, mealType);
        mMealType = mealType;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mMealType.length;
    }

    @Override
    public Object getItem(int position) {
        return mMealType[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Inflating with a null parent means the layout's root layout parameters are not
            // applied.
            convertView = mInflater.inflate(RESOURCE, null);
            holder = new ViewHolder(); 
            
            // Only the text view is cached, since the row shows nothing else.
            holder.nameTxVw = (TextView)convertView.findViewById(R.id.miastorow_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Bind the data efficiently with the holder.
        MealTypeInfo mt = (MealTypeInfo)getItem(position);
        if(mt==null){
            Log.e("Doris-de", "Invalid category for position: " + position);
        }	
        // Shows the meal type name for this position.
        holder.nameTxVw.setText(mt.getMealTypeName());
        return convertView;

    }

    static class ViewHolder{
    	TextView nameTxVw;
    }
}
