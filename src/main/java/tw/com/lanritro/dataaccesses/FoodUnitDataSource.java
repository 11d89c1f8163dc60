/*
 * Lists the enabled serving units of one food from the FoodUnits table as FoodUnitEntity objects,
 * then calls the inherited close().
 */
package tw.com.lanritro.dataaccesses;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import tw.com.lanritro.dataaccesses.entities.FoodUnitEntity;

public class FoodUnitDataSource extends BaseDataSource{

	/**
	 * The cursor indexes 0 to 5 read below rely on this order.
	 */
	private String[] allColumns= { "FoodUnitsId","FoodNo","Units","UnitsValue","isOn","Sequence"};
	
	public FoodUnitDataSource(Context context){
		super(context);
	}
	
	
	/**
	 * Both conditions must hold, so a disabled unit adds nothing and an unknown food number gives
	 * an empty list. Sequence is read, but no order is requested, so the list keeps whatever order
	 * the query returns.
	 */
	public ArrayList<FoodUnitEntity> getFoodUnits(int foodNo) {
		ArrayList<FoodUnitEntity> result=new ArrayList<FoodUnitEntity>();

		String WHERE = "isOn="+1+" AND FoodNo="+foodNo;
	    
		Cursor cursor=database.query("FoodUnits",allColumns ,WHERE ,null ,null ,null,null);
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			FoodUnitEntity entity=new FoodUnitEntity();
			entity.setFoodUnitsId(cursor.getInt(0));
			entity.setFoodNo(cursor.getInt(1));
			entity.setUnits(cursor.getString(2));
			entity.setUnitsValue(cursor.getInt(3));
			entity.setIsOn(cursor.getInt(4));
			entity.setSequence(cursor.getInt(5));

		    result.add(entity);
		    cursor.moveToNext();
		    	}
		    	
		  cursor.close();
		  super.close();
		
		return result;

	}
	
	
}
