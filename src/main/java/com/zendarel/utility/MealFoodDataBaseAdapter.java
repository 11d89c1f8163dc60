/*
 * Turns a list of FoodDataEntity rows into food_layout rows, where each food can be picked for a
 * meal, given a portion multiplier and marked as a favorite. The host Context must be a
 * MealFoodDataBaseActivity. The adapter reads and writes the activity's maps of picked foods and
 * of saved record ids waiting for deletion, both keyed by food number, so selection state lives in
 * the activity and not in the rows. getView binds each row from those maps, the shared Listerner
 * toggles picks and favorites, and MyFocusChangeListener turns typed portions into scaled calories
 * and stores them back.
 */
package com.zendarel.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import tw.com.lanritro.MealFoodDataBaseActivity;
import tw.com.lanritro.dataaccesses.FoodDataSource;
import tw.com.lanritro.dataaccesses.entities.CandidateDailyFoodInfoEntity;
import tw.com.lanritro.dataaccesses.entities.DailyFoodInfoEntity;
import tw.com.lanritro.dataaccesses.entities.FoodDataEntity;
import tw.com.draveria.R;

@SuppressLint({ "ViewHolder", "InflateParams" }) 
public class MealFoodDataBaseAdapter extends BaseAdapter {
	// When true, the favorite button takes clicks and stays visible for non-favorites too. It is
	// set through isFmode and read only in getView.
	private boolean isPush = false;

	private Context mContext;
	private ArrayList<FoodDataEntity> foodList;
	// Captured once in the constructor, so a later rotation is seen only by a new adapter.
	private int orient;
	// Holds the portion field whose focus last changed, whether it gained or lost focus, so
	// closeEditFocus can hide the keyboard for it.
	private EditText lastFocusEditText = null;
	
	// Shared across getView calls and reassigned on every call, so it only ever holds the row
	// currently being bound.
	ViewHolder holder = null;

	static class ViewHolder {
		Button btn_favorite;
		Button btn_list;
		Button btn_save;
		EditText portion;
		Button favorite;
		Button checkbox;
		TextView foodtype;
		TextView foodportion;
		TextView cal;
		TextView foodcal;
		TextView foodweight;
		TextView food_Multi;
	}

	public MealFoodDataBaseAdapter(Context context,
			ArrayList<FoodDataEntity> fde) {
		mContext = context;
		foodList = fde;

		Configuration conf = mContext.getResources().getConfiguration();
		orient = conf.orientation;
	}

	@Override
	public int getCount() {
		return foodList.size();
	}

	@Override
	public FoodDataEntity getItem(int position) {
		return foodList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "InflateParams", "ViewHolder" }) 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// This new holder is used only when a row is inflated; a recycled row replaces it with the
		// holder stored in its tag.
		holder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.food_layout, null);

			holder.btn_favorite = (Button) convertView
					.findViewById(R.id.btn_favorite);
			holder.btn_save = (Button) convertView.findViewById(R.id.btn_save);
			holder.btn_list = (Button) convertView.findViewById(R.id.btn_list);
			holder.portion = (EditText) convertView.findViewById(R.id.portion);
			holder.favorite = (Button) convertView
					.findViewById(R.id.favorite);
			holder.checkbox = (Button) convertView
					.findViewById(R.id.checkbox);
			holder.foodtype = (TextView) convertView
					.findViewById(R.id.foodtype);
			holder.foodportion = (TextView) convertView
					.findViewById(R.id.foodportion);

			holder.cal = (TextView) convertView.findViewById(R.id.cal);
			holder.foodweight = (TextView) convertView
					.findViewById(R.id.foodweight);
			holder.foodcal = (TextView) convertView.findViewById(R.id.foodcal);

			holder.food_Multi = (TextView) convertView
					.findViewById(R.id.food_Multi);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only the data binding is skipped for a null item; the tags and checkbox listener below
		// are still set.
		if (getItem(position) != null) {
			FoodDataEntity entity = getItem(position);

			holder.foodtype.setText(entity.getFoodName());
			holder.foodcal.setText(String.valueOf(entity.getCalory()));

			// Picked and favorite state is bound only while the activity reports its map exists;
			// otherwise the row shows just the name and base calories.
			if (((MealFoodDataBaseActivity) mContext).isHashMapExist()) {
				if (holder.portion != null) {
					// ifNewAdded returning false means the food is already picked. Calories are
					// then scaled by the stored quantity, e.g. quantity 1.5 and calory 200 shows
					// 300.0, and the portion field shows 1.5.
					if (!((MealFoodDataBaseActivity) mContext)
							.ifNewAdded(entity.getFoodNo())) {
						TextView foodcal = holder.foodcal;
						float calory = entity.getCalory();
						foodcal.setText(String.valueOf(((MealFoodDataBaseActivity) mContext)
										.getHashMap(entity.getFoodNo())
										.getEntity().getMealQuantity() * calory));
						holder.checkbox
								.setBackgroundResource(R.drawable.diet_icon08);
						holder.portion.setVisibility(View.VISIBLE);
						holder.food_Multi.setVisibility(View.VISIBLE);
						holder.portion
								.setText(String
										.valueOf(((MealFoodDataBaseActivity) mContext)
												.getHashMap(
														entity.getFoodNo())
												.getEntity()
												.getMealQuantity()));

						// Here the focus listener is attached only for picked rows; the checkbox
						// click attaches one when a row becomes picked.
						holder.portion
								.setOnFocusChangeListener(new MyFocusChangeListener(
										position, holder));
					} else {
						// Unpicked rows keep the base calories set above and hide the portion
						// input.
						holder.checkbox
								.setBackgroundResource(R.drawable.diet_icon07);
						holder.portion.setVisibility(View.INVISIBLE);
						holder.food_Multi.setVisibility(View.INVISIBLE);
					}
				}
				
				// Shows the unit weight taken from getUnitsValue.
				holder.foodweight.setText("1份 = "
						+ String.valueOf(entity.getUnitsValue()) + "克");

				if (isPush)
					holder.favorite.setOnClickListener(Listerner);
				else
					holder.favorite.setOnClickListener(null);

				// Favorites always show the filled icon. Non-favorites show the empty icon and
				// only while push mode is on.
				if (entity.getIsFavorite() == 1) {
					holder.favorite.setBackgroundResource(R.drawable.diet_icon09);
					holder.favorite.setVisibility(View.VISIBLE);
				} else {
					holder.favorite
							.setBackgroundResource(R.drawable.diet_icon09_0);
					if (isPush)
						holder.favorite.setVisibility(View.VISIBLE);
					else
						holder.favorite.setVisibility(View.INVISIBLE);
				}
			}
		}

		// Position tags let the shared listener find the entity. The checkbox also carries the
		// holder, keyed by its own id, so the click handler can reach the portion and calorie
		// views in the same row.
		holder.favorite.setTag(position);
		holder.checkbox.setTag(position);
		holder.checkbox.setTag(holder.checkbox.getId(), holder);
		holder.checkbox.setOnClickListener(Listerner);

		// In landscape, the row background depends on whether it is the first, a middle or the
		// last row.
		if (orient == Configuration.ORIENTATION_LANDSCAPE)
			setBackground(getCount(), convertView, position);

		return convertView;
	}

	// Takes effect only for rows bound by later getView calls.
	public void isFmode(boolean _isPush) {
		isPush = _isPush;
	}

	// Serves both the favorite button and the checkbox, dispatched by view id. The position comes
	// from the view tag and falls back to 0 when no tag is set.
	View.OnClickListener Listerner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int pos = 0;
			if(v.getTag()!=null)
				pos = (Integer)v.getTag();
			
            switch (v.getId()) {
            case R.id.favorite:
                FoodDataSource fds = new FoodDataSource(mContext);
                // A food with isFavorite 0 is persisted as a favorite and set to 1. Otherwise it
                // is persisted as not favorite, set to 0 and removed from the activity's favorite
                // list at the same position.
                if (foodList.get(pos).getIsFavorite() == 0) {
                    fds.updateFavoriteFoodDate(
                            foodList.get(pos).getFoodNo(), true);
                    foodList.get(pos).setIsFavorite(1);
                    v.setBackgroundResource(R.drawable.diet_icon09);
                } else {
                    fds.updateFavoriteFoodDate(
                            foodList.get(pos).getFoodNo(),
                            false);
                    foodList.get(pos).setIsFavorite(0);
                    v.setBackgroundResource(R.drawable.diet_icon09_0);
                    ((MealFoodDataBaseActivity) mContext)
                            .removeAndUpdateFavoriteList(pos);
                }
                break;

            case R.id.checkbox:
                // Reads the holder stored under the checkbox id in getView.
                ViewHolder _view = (ViewHolder) v.getTag(v.getId());
                EditText _portion = _view.portion;
                // Reattached on every click so portion edits update the food at this row's current
                // position.
                _portion.setOnFocusChangeListener(new MyFocusChangeListener(pos,_view));
                int foodNo = foodList.get(pos).getFoodNo();
                if (((MealFoodDataBaseActivity) mContext).ifNewAdded(foodNo)) {
                    v.setBackgroundResource(R.drawable.diet_icon08);
                    _portion.setVisibility(View.VISIBLE);
                    _view.food_Multi.setVisibility(View.VISIBLE);
                    // A new pick starts at quantity 1.0, the same value given to the entity below.
                    _portion.setText("1.0");
                    
                    // An id of -1 marks a record that is not yet saved. If the food was unpicked
                    // earlier while it had a saved id, that id is taken back out of the delete map
                    // and reused for the new pick.
                    int _id = -1;
                    if(((MealFoodDataBaseActivity)mContext).isExistKeyforDelete(foodNo)){
                    	_id = 	((MealFoodDataBaseActivity)mContext).getHashMapforDelete(foodNo);
                    	((MealFoodDataBaseActivity)mContext).removeHashMapforDelete(foodNo);
                    }

                    DailyFoodInfoEntity tempEntity = transEntity(foodList.get(pos));
                    tempEntity.setMealQuantity(1f);
                    tempEntity.set_id(_id);
                    	
                    // Wraps the entity with the new-or-update flag set to 1 and stamps it with the
                    // current time as yyyy/MM/dd HH:mm:ss.
                    CandidateDailyFoodInfoEntity tempEntity1 = transEntity(tempEntity);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
        					"yyyy/MM/dd HH:mm:ss");
                    Date date = new Date();
                    String time = simpleDateFormat.format(date);
                    tempEntity1.setSelectedTime(time);
                    ((MealFoodDataBaseActivity) mContext).insertHashMap(
                            foodNo, tempEntity1);
                } else {
                    // Unpicking resets the shown calories to the base value for one portion.
                    v.setBackgroundResource(R.drawable.diet_icon07);
                    _portion.setVisibility(View.INVISIBLE);
                    _view.food_Multi.setVisibility(View.INVISIBLE);
                    _view.foodcal.setText(String
                            .valueOf(foodList.get(pos).getCalory()));

                    // A saved id is queued in the delete map before the pick is removed, so the
                    // activity can delete the stored record. A re-pick restores it, as above.
                    int _id = ((MealFoodDataBaseActivity) mContext)
                            .getHashMap(foodNo).getEntity().get_id();

                    if(_id!=-1){
                        ((MealFoodDataBaseActivity)mContext).insertHashMapforDelete(
                                foodNo, _id);
                    }
                    
                    ((MealFoodDataBaseActivity) mContext)
                            .removeHashMap(foodNo);
                }
                break;
            }
		}
	};

	// Copies the food fields into a daily entry. The meal calories come from getCalory, so a
	// caller that has already scaled the calory gets scaled meal calories.
	public DailyFoodInfoEntity transEntity(FoodDataEntity entity) {

		DailyFoodInfoEntity tempDfe = new DailyFoodInfoEntity();
		tempDfe.setFoodNo(entity.getFoodNo());
		tempDfe.setMealName(entity.getFoodName());
		tempDfe.setMealUnitValue(entity.getUnitsValue());
		tempDfe.setMealCal(entity.getCalory());
		tempDfe.setMealQuantity(entity.getMealQuantity());
		return tempDfe;
	}
	
	// Marks the entry with the new-or-update flag of 1.
	public CandidateDailyFoodInfoEntity transEntity(DailyFoodInfoEntity entity){
		CandidateDailyFoodInfoEntity tempCdfie = new CandidateDailyFoodInfoEntity();
		tempCdfie.setIsNeworUpdate(1);
		tempCdfie.setEntity(entity);
		return tempCdfie;
	}

	// Bound to one position and holder. It runs the same update on both gaining and losing focus,
	// because the focus flag is never read.
	class MyFocusChangeListener implements View.OnFocusChangeListener{
		
		int mPos;
		ViewHolder mHolder;
		
		MyFocusChangeListener(int pos, ViewHolder holder){
			mPos = pos;
			mHolder = holder;
		}
		
		@Override
		public void onFocusChange(View view, boolean arg1) {
			lastFocusEditText = (EditText)view;
			String s = mHolder.portion.getText().toString();
			if (s != null) {
				Log.i("MealFoodDataBaseActivity", "onTextChanged = " + s);
				Log.i("MealFoodDataBaseActivity", "mPos = " + mPos);
				String portion = s.toString();
				float cal = foodList.get(mPos).getCalory();
				int foodNo = foodList.get(mPos).getFoodNo();

				// Empty, unparsable or zero portions reset the shown calories to the base value
				// and leave the activity's map unchanged. For example, "2" with calory 150 shows
				// 300.0 and stores quantity 2.0 with meal calories 300.0.
				if(!portion.equals("")){
					float por;
					try {
						por = Float.parseFloat(portion);
					} catch (NumberFormatException e) {
						por = 0f;
					}

					if(por != 0f && por != 0){
						String str_foodcal = String.valueOf(por * cal);
						mHolder.foodcal.setText(str_foodcal);	
						
						// An entry that is already picked is updated in place. Otherwise a clone
						// of the list item is scaled and converted, so the list entity keeps its
						// base calory.
						CandidateDailyFoodInfoEntity _CandidateEntity = ((MealFoodDataBaseActivity) mContext).getHashMap(foodNo);
						DailyFoodInfoEntity dfiEntity = null;
						if(_CandidateEntity!=null){
							dfiEntity = _CandidateEntity.getEntity();
							Log.i("MealFoodDataBaseActivity","id = "+dfiEntity.get_id());
							dfiEntity.setMealQuantity(Float.valueOf(portion));
							dfiEntity.setMealCal(Float
									.valueOf(str_foodcal));
						}else{
							try {
								FoodDataEntity fdEntity = (FoodDataEntity)foodList.get(mPos).clone();
								fdEntity.setMealQuantity(Float
										.valueOf(portion));
								fdEntity.setCalory(Float
										.valueOf(str_foodcal));
								dfiEntity = transEntity(fdEntity);
							} catch (CloneNotSupportedException e) {
								e.printStackTrace();
							}
						}
						// The updated entry is stored again under its food number, wrapped in a
						// new candidate.
						if(dfiEntity!=null)
						((MealFoodDataBaseActivity) mContext)
								.insertHashMap(foodNo,transEntity(dfiEntity));
					}else{
						mHolder.foodcal.setText(String.valueOf(cal));	
					}
				}
				else{
					mHolder.foodcal.setText(String.valueOf(cal));
				}
			}
		}

	}

	// Hides the keyboard for the last focused portion field and clears its focus. If the field
	// still has focus, clearing it fires its focus listener, which applies the typed portion.
	public void closeEditFocus(){

		if (lastFocusEditText != null) {

			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(lastFocusEditText.getWindowToken(), 0);
			lastFocusEditText.clearFocus();   
		}
	}
		
	// With one row the full background is used. Otherwise the first row gets the top background,
	// the last row gets the bottom one and the rest get the middle one; for a count of 2 that
	// gives top and bottom. A count of 0 sets nothing.
	private void setBackground(int count, View rlInnerBg, int position) {


		if (count == 1) {
			rlInnerBg.setBackgroundResource(R.drawable.bg_list);
		} else if (count == 2) {
			if (position == 0) {
				rlInnerBg.setBackgroundResource(R.drawable.bg_list_top);
			} else {
				rlInnerBg.setBackgroundResource(R.drawable.bg_list_down);

			}
		} else if (count > 2) {
			if (position == 0) {
				rlInnerBg.setBackgroundResource(R.drawable.bg_list_top);
			} else if (position == count - 1) {
				rlInnerBg.setBackgroundResource(R.drawable.bg_list_down);
			} else {
				rlInnerBg.setBackgroundResource(R.drawable.bg_list_middle);
			}
		}
	}
}
