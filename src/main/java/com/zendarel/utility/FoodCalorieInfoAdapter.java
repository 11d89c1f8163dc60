/*
 * List adapter showing food calorie entries, one row per item with the food name, unit amount and
 * calorie value. Row backgrounds alternate by row parity and screen orientation.
 */
package com.zendarel.utility;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.FoodCalorie;

import java.util.List;

import tw.com.draveria.R;

public class FoodCalorieInfoAdapter extends BaseAdapter {
	
	private CommonFunction commonfun = new CommonFunction();
	private Context mContext;
	private List<FoodCalorie> mListFoodCalorieInfo;
	private DatabaseHelper dbHelper;
	
	public FoodCalorieInfoAdapter(Context mC, List<FoodCalorie> list) {
		this.mContext = mC;
		this.mListFoodCalorieInfo = list;
		this.dbHelper = new DatabaseHelper(mContext);
	}

	@Override
	public int getCount() {
		return mListFoodCalorieInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return mListFoodCalorieInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FoodCalorie entry = mListFoodCalorieInfo.get(position);
		
		// Recycled rows are reused without a holder, so each child view is looked up again on
		// every call.
		if (convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.food_calorie_layout, null);
		}
		
		// 判斷奇偶數，來切換背景色		
		if (position%2 ==0) {
			Configuration conf = mContext.getResources().getConfiguration();	            		
        	if(conf.orientation != Configuration.ORIENTATION_LANDSCAPE){
        		convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.m_co_b));
        	}else {
        		convertView.setBackgroundColor(mContext.getResources().getColor(R.color.m_co_g));
            }
		}else {
			convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.m_co_w));
		}
		
		// FoodName
		TextView tvFoodName = (TextView) convertView.findViewById(R.id.tvFoodName);
		tvFoodName.setText(entry.getFoodName());
		// 單位數量
		TextView tvUnit = (TextView) convertView.findViewById(R.id.tvUnit);
		// The count is truncated to int before the unit name is appended: 1.5 with unit name
		// "bowl" shows "1bowl".
		tvUnit.setText(String.valueOf((int) entry.getUnitCount()) + entry.getUnitName()) ;
		// 卡路里
		TextView tvCalorie = (TextView) convertView.findViewById(R.id.tvCalorie);
		// The calorie value is truncated the same way, so 99.9 shows as 99 followed by the calorie
		// unit.
		tvCalorie.setText(String.valueOf((int) entry.getCalorieValue()) + entry.getCalorieUnit()); 
		
		return convertView;
	}
}
