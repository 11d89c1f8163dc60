/*
 * Lists the enabled food categories of the FoodType table as FoodTypeEntity objects, then calls
 * the inherited close().
 */
package tw.com.lanritro.dataaccesses;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import tw.com.lanritro.dataaccesses.entities.FoodTypeEntity;

public class FoodTypeDataSource extends BaseDataSource{
	
	/**
	 * The cursor indexes 0 to 3 read below follow this order.
	 */
	private String[] allColumns = { "FoodType","TypeName","isOn","Sequence"};

	public FoodTypeDataSource(Context context) {
	    super(context);
	  }
	  

	/**
	 * Rows whose isOn is not 1 are skipped; no ORDER BY is given, so Sequence is returned as data
	 * but does not set the list order.
	 */
	public ArrayList<FoodTypeEntity> getFoodType() {
		ArrayList<FoodTypeEntity> result=new ArrayList<FoodTypeEntity>();

		String WHERE = "isOn="+1;
	    
		Cursor cursor=database.query("FoodType",allColumns ,WHERE ,null ,null ,null,null);
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			FoodTypeEntity entity=new FoodTypeEntity();
			entity.setFoodType(cursor.getInt(0));
			entity.setTypeName(cursor.getString(1));
			entity.setIsOn(cursor.getInt(2));
			entity.setSequence(cursor.getInt(3));
		    result.add(entity);
		    cursor.moveToNext();
		    	}
		    	
		  cursor.close();
		  super.close();
		
		return result;
		
	}

}
