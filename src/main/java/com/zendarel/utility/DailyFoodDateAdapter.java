/*
 * List adapter for the food items of a meal record, showing each item's name, quantity, unit and
 * calories with a delete control. A click on the delete icon or its surrounding layout carries the
 * row position in the view's tag. A shared listener passes that position to the hosting
 * NewOrEditMealRecord screen to remove the item. getTotalCAl sums the calories of the current list
 * for the caller.
 */
package com.zendarel.utility;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import tw.com.lanritro.NewOrEditMealRecord;
import tw.com.lanritro.dataaccesses.entities.DailyFoodInfoEntity;
import tw.com.draveria.R;

public class DailyFoodDateAdapter extends BaseAdapter {

	/**
	 * Sum of the calories of the listed items; recomputed from the list by getTotalCAl.
	 */
	float total_cal = 0;

	/**
	 * Must be the NewOrEditMealRecord activity, because the click listener casts it to that type.
	 */
	Context  mContext;
	ArrayList<DailyFoodInfoEntity> food_list = null;

	class ViewHolder {
		TextView  foodName;
		TextView  Quantity;
		TextView  units;
		TextView  foodKcal;
		TextView  tvLine;
		ImageView deleteView;
		RelativeLayout rlDeleteFood;
	}

	public DailyFoodDateAdapter(Context context,
			ArrayList<DailyFoodInfoEntity> list) {
		super();
		this.mContext = context;
		this.food_list = list;
	}

	public int getCount() {
		return food_list.size();
	}

	public DailyFoodInfoEntity getItem(int arg0) {
		DailyFoodInfoEntity item = food_list.get(arg0);
		return item;
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewTag = new ViewHolder();

		// A newly inflated row has its child views found and kept in the tag; a recycled row takes
		// the holder back from its tag.
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.dailyfooddataadapater, null);

			viewTag.foodName = (TextView)convertView.findViewById(R.id.tvFoodName);
			viewTag.Quantity = (TextView)convertView.findViewById(R.id.tvQuantity);
			viewTag.units = (TextView)convertView.findViewById(R.id.tvFoodUnits);
			viewTag.foodKcal = (TextView)convertView.findViewById(R.id.tvKcal);
			viewTag.tvLine = (TextView)convertView.findViewById(R.id.tvLine);
			viewTag.deleteView = (ImageView)convertView.findViewById(R.id.imDeleteFood);
			viewTag.rlDeleteFood = (RelativeLayout)convertView.findViewById(R.id.rlDeleteFood);
			convertView.setTag(viewTag);
		}
		else {
			viewTag = (ViewHolder)convertView.getTag();
		}

		DailyFoodInfoEntity entity = getItem(position);

		if (entity != null) {

			// Null or zero fields are cleared, so a recycled row does not keep the previous item's
			// text for them.
			if (!(entity.getMealName() == null)) {
				viewTag.foodName.setText(entity.getMealName());
			} else {
				viewTag.foodName.setText("");
			}

			if (!(entity.getMealUnitValue() ==0 )) { 
				viewTag.Quantity.setText(String.valueOf(entity.getMealQuantity()));
			} else {
				viewTag.Quantity.setText("");
			}

			if (!(entity.getMealUnit() == null)) {
				viewTag.units.setText(entity.getMealUnit());
			} else {
				viewTag.units.setText("");
			}

			if (!(entity.getMealCal() == 0)) {
				viewTag.foodKcal.setText(String.valueOf(entity.getMealCal()));
			} else {
				viewTag.foodKcal.setText("");
			}
			
			// The divider line is hidden only under the last row.
			if(position != (getCount()-1)) {
				viewTag.tvLine.setVisibility(View.VISIBLE);
			}else {
				viewTag.tvLine.setVisibility(View.INVISIBLE);
			}
			// Position tags are rewritten on every bind, so a recycled row reports its current
			// position when clicked.
			viewTag.deleteView.setTag(position);
			viewTag.deleteView.setOnClickListener(adapterListener);
			
			viewTag.rlDeleteFood.setTag(position);
			viewTag.rlDeleteFood.setOnClickListener(adapterListener);
		}

		return convertView;
	}
	
	/**
	 * Recomputes from scratch on each call and skips null items; for items of 120 and 80.5
	 * calories it returns 200.5.
	 */
	public float  getTotalCAl() {
		total_cal = 0;
		for (DailyFoodInfoEntity item : food_list) {
			if (item != null) {
				total_cal = total_cal + item.getMealCal();
			}
		}
		return total_cal;
	}
	
	View.OnClickListener adapterListener = new View.OnClickListener() {

		public void onClick(View v) {
			int vId = v.getId();
			switch(vId) {
				case R.id.imDeleteFood:
				case R.id.rlDeleteFood: {
					// Both delete views hold an Integer position tag set in getView; the unboxing
					// here fails if a tag is missing.
					int pos = (Integer)v.getTag();
					
					((NewOrEditMealRecord)mContext).deleteDailyFoodInfoItem(pos);
					
				}
				break;

				default: break;
			}
		}
	};
}
