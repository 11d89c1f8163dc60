/*
 * Reads, inserts and deletes rows of the DailyFoodInfo table, where each row is one food item tied
 * to a meal record through MealRecordId. Each public method works through the inherited database
 * handle and then calls the inherited close() before returning.
 */
package tw.com.lanritro.dataaccesses;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

import tw.com.lanritro.dataaccesses.entities.DailyFoodInfoEntity;

public class DailyFoodInfoDataSource extends BaseDataSource{

	/**
	 * The column order here fixes the cursor indexes 0 to 9 that getDailyFoodInfo reads, so adding
	 * or moving a name means renumbering those reads.
	 */
	private String[] allColumns = { "_id","FoodNo","MealRecordId","user","MealTime","MealName","MealUnitValue","MealUnit","MealCal","MealQuantity"};
	Context mContext;
	
	
	public DailyFoodInfoDataSource(Context context) {
	    super(context);
	    mContext=context;
	}
	
	/**
	 * Returns every item of the given meal record in the order the query yields them; a record id
	 * with no rows gives an empty list.
	 */
	public ArrayList<DailyFoodInfoEntity> getDailyFoodInfo(int mealRecord){
		ArrayList<DailyFoodInfoEntity> result = new ArrayList<DailyFoodInfoEntity>();
		String WHERE="MealRecordId="+mealRecord;
		Cursor cursor = database.query("DailyFoodInfo",allColumns ,WHERE ,null ,null ,null,null);
		
		cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	    	DailyFoodInfoEntity entity=new DailyFoodInfoEntity();
	    	entity.set_id(cursor.getInt(0));
	    	entity.setFoodNo(cursor.getInt(1));
	    	entity.setMealRecordId(cursor.getInt(2));
	    	entity.setUser(cursor.getInt(3));
	    	entity.setMealTime(cursor.getString(4));
	    	entity.setMealName(cursor.getString(5));
	    	entity.setMealUnitValue(cursor.getFloat(6));
	    	entity.setMealUnit(cursor.getString(7));
	    	entity.setMealCal(cursor.getFloat(8));
	    	entity.setMealQuantity(cursor.getFloat(9));
	    	result.add(entity);
	    	cursor.moveToNext();
	    	}
	    	
		  cursor.close();
		  super.close();
		
		return result;
	}
	

	/**
	 * Inserts one row per entity, taking MealRecordId from recordId rather than from the entity,
	 * and leaves _id unset so the table supplies it; an empty list inserts nothing.
	 */
	public void InsertAndReplaceDailyFood(long recordId,ArrayList<DailyFoodInfoEntity> infoEntity){
		Log.i("devlog","InsertAndReplaceDailyFood recordId="+recordId);
		for(DailyFoodInfoEntity _entity:infoEntity){
			ContentValues cv=new ContentValues();
			cv.put("FoodNo", _entity.getFoodNo());
			cv.put("MealRecordId", recordId);
			cv.put("user", _entity.getUser());
			cv.put("MealTime", _entity.getMealTime());
			cv.put("MealName", _entity.getMealName());
			cv.put("MealUnitValue", _entity.getMealUnitValue());
			cv.put("MealUnit", _entity.getMealUnit());
			cv.put("MealCal", _entity.getMealCal());
			cv.put("MealQuantity", _entity.getMealQuantity());
			
			database.insert("DailyFoodInfo", null, cv);			
		}
		
		super.close();
		super.close();

	}

	/**
	 * Returns true only when the delete removed at least one row, so an unknown id gives false.
	 */
	public boolean DeleteDailyFood(int _id){
		boolean result=database.delete("DailyFoodInfo", "_id="+_id, null)>0;
		
		super.close();
		return result;
	}
	
	/**
	 * Removes every item of one meal record at once; the result is true if at least one row went.
	 */
	public boolean DeleteDailyFoodByMealRecoredId(int _mealRecoredId)
	{
		Log.i("devlog","DeleteDailyFoodByMealRecoredId _mealRecoredId="+_mealRecoredId);
		boolean result=database.delete("DailyFoodInfo", "MealRecordId="+_mealRecoredId, null)>0;
		super.close();
		return result;
	}

	/**
	 * Deletes each id in turn and discards the per-row counts, so ids that match nothing are
	 * passed over without notice.
	 */
	public void DeleteDailyFood(ArrayList<Integer> _idlist){
		for(Integer _id:_idlist){
			database.delete("DailyFoodInfo", "_id="+_id, null);
		}
		
		
		super.close();
		
	}





}
