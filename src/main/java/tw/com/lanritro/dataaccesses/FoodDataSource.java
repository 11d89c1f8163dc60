/*
 * Serves the food catalogue kept in FoodData, joined where needed with FoodUnits for serving units
 * and with DailyFoodInfo for quantities already logged in a meal record. Reads turn cursor rows
 * into FoodDataEntity objects, either column by column against allColumns or through
 * cursorToFoodDataEntity for the joined queries, and the list queries return only rows with
 * isOn=1. Writes change the isFavorite and selectTime columns, which the favorite and recent
 * queries then filter and sort on. Every public method ends by calling the inherited close().
 */
package tw.com.lanritro.dataaccesses;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import tw.com.lanritro.dataaccesses.entities.CandidateDailyFoodInfoEntity;
import tw.com.lanritro.dataaccesses.entities.FavoriteInfoEntity;
import tw.com.lanritro.dataaccesses.entities.FoodDataEntity;

public class FoodDataSource extends BaseDataSource{
	/**
	 * getFoodData and getAllFoodDate read cursor indexes 0 to 8 in exactly this sequence.
	 */
	private String[] allColumns={ "FoodNo","isOn", "FoodName","SKindNo","Calory","Protein","Fat","CHO" ,"isFavorite"};

	
	public FoodDataSource(Context context) {
	    super(context);
	  }
	  

	/**
	 * Looks up one food by its number and fills the entity from the first row only; isOn is not
	 * filtered here, so disabled foods are found too.
	 */
	public FoodDataEntity getFoodData(int foodno) {
		FoodDataEntity result=new FoodDataEntity();

		String WHERE = "FoodNo="+foodno;
	    
		Cursor cursor=database.query("FoodData",allColumns ,WHERE ,null ,null ,null,null);
		
		cursor.moveToFirst();
		    	result.setFoodNo(cursor.getInt(0));
		    	result.setIsOn(cursor.getInt(1));
		    	result.setFoodName(cursor.getString(2));
		    	result.setSKindNo(cursor.getInt(3));
		    	result.setCalory(cursor.getFloat(4));
		    	result.setProtein(cursor.getFloat(5));
		    	result.setFat(cursor.getFloat(6));
		    	result.setCHO(cursor.getFloat(7));

		    	result.setIsFavorite(cursor.getInt(8));

		  cursor.close();
		  super.close();
		
		return result;
		
	}
	  
	/**
	 * Returns every enabled food with catalogue columns only; unit data is not joined here, so
	 * Units stays unset.
	 */
	public ArrayList<FoodDataEntity> getAllFoodDate(){
		ArrayList<FoodDataEntity> result = new ArrayList<FoodDataEntity>();
		String WHERE = "isOn="+1;

		Cursor cursor=database.query("FoodData",allColumns ,WHERE ,null ,null ,null,null);
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			FoodDataEntity entity=new FoodDataEntity();
		    	entity.setFoodNo(cursor.getInt(0));
		    	entity.setIsOn(cursor.getInt(1));
		    	entity.setFoodName(cursor.getString(2));
		    	entity.setSKindNo(cursor.getInt(3));
		    	entity.setCalory(cursor.getFloat(4));
		    	entity.setProtein(cursor.getFloat(5));
		    	entity.setFat(cursor.getFloat(6));
		    	entity.setCHO(cursor.getFloat(7));
		    	entity.setIsFavorite(cursor.getInt(8));

		    	result.add(entity);
		    	cursor.moveToNext();
		    	}
		    	
			  cursor.close();
			  super.close();
			
			return result;
		

	}
	/**
	 * Each food of the given SKindNo is joined to its enabled units, so a food with two active
	 * units yields two entities and one with none yields a single entity whose unit columns come
	 * from NULLs. The SELECT list must keep the order cursorToFoodDataEntity reads, with CHO
	 * before Fat.
	 */
	public ArrayList<FoodDataEntity> getFoodDate(int foodtype){
		ArrayList<FoodDataEntity> result = new ArrayList<FoodDataEntity>();
		String WHERE = "SELECT FoodData.FoodNo,FoodData.FoodName,FoodData.Calory,FoodData.Protein,FoodData.CHO,FoodData.Fat,FoodData.isFavorite,FoodUnits.Units,FoodUnits.UnitsValue"+
						" FROM FoodData"+
						 " LEFT JOIN FoodUnits ON FoodData.FoodNo=FoodUnits.FoodNo"+
						 " AND FoodUnits.isOn=1"+
				         " WHERE FoodData.SKindNo="+foodtype+
						 " AND FoodData.isOn=1";
		
		Cursor cursor=database.rawQuery(WHERE, new String []{});
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			FoodDataEntity entity=cursorToFoodDataEntity(cursor);

		    	result.add(entity);
		    	cursor.moveToNext();
		    	}
		    	
		  cursor.close();
		  super.close();
		
		return result;
	}
	
	//foodtype:SKindNo RecordID:MealRecordId
	public ArrayList<FoodDataEntity> getRecordFoodDate(int foodtype,int RecordID){
		ArrayList<FoodDataEntity> result = new ArrayList<FoodDataEntity>();
	
		// Logged items are matched to foods by name, not by FoodNo, and ifnull turns a food absent
		// from the record into quantity 0; for example, if record 7 holds 2 servings of one food,
		// that food's row carries 2 and every other food of the type carries 0. The extra quantity
		// column shifts Units and UnitsValue to indexes 8 and 9, which is why this loop maps
		// columns itself.
		String querystr = "SELECT FoodData.FoodNo,FoodData.FoodName,FoodData.Calory,FoodData.Protein,FoodData.CHO,FoodData.Fat,"+
						  "FoodData.isFavorite,ifnull(DailyFoodInfo.MealQuantity,0),FoodUnits.Units,FoodUnits.UnitsValue"+
						  " FROM FoodData"+
						  " LEFT JOIN DailyFoodInfo ON DailyFoodInfo.MealRecordId="+RecordID+
						  " AND FoodData.FoodName=DailyFoodInfo.MealName"+ 
						  " LEFT JOIN FoodUnits ON FoodData.FoodNo=FoodUnits.FoodNo AND FoodUnits.isOn=1"+
						  " WHERE FoodData.SKindNo="+foodtype+
						  " AND FoodData.isOn=1";

		Cursor cursor=database.rawQuery(querystr, new String []{});
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			FoodDataEntity entity=new FoodDataEntity();
			entity.setFoodName(cursor.getString(1));
		    entity.setCalory(cursor.getFloat(2));
		    entity.setProtein(cursor.getFloat(3));
		    entity.setCHO(cursor.getFloat(4));
		    entity.setFat(cursor.getFloat(5));
		    entity.setIsFavorite(cursor.getInt(6));
		    entity.setMealQuantity(cursor.getFloat(7));
		    entity.setUnits(cursor.getString(8));
		    entity.setUnitsValue(cursor.getFloat(9));
		    result.add(entity);
		    	cursor.moveToNext();
		    	}
		    	
		  cursor.close();
		  super.close();
		
		return result;
	}
	
	/**
	 * Returns enabled foods whose isFavorite is 1, one row per active unit as in getFoodDate.
	 */
	public ArrayList<FoodDataEntity> getFavoriteFoodDate(){
		ArrayList<FoodDataEntity> result = new ArrayList<FoodDataEntity>();
		String querystr="SELECT FoodData.FoodNo,FoodData.FoodName,FoodData.Calory,FoodData.Protein,FoodData.CHO,FoodData.Fat,"+
						"FoodData.isFavorite,FoodUnits.Units,FoodUnits.UnitsValue"+
						" FROM FoodData LEFT JOIN FoodUnits ON FoodData.FoodNo=FoodUnits.FoodNo AND FoodUnits.isOn=1"+
						" WHERE FoodData.isFavorite=1 AND FoodData.isOn=1";
		
		Cursor cursor=database.rawQuery(querystr, new String []{});
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			FoodDataEntity entity=cursorToFoodDataEntity(cursor);

		    	result.add(entity);
		    	cursor.moveToNext();
		    	}
		    	
		  cursor.close();
		  super.close();
		
		return result;
	}  
	
	
	/**
	 * Foods are ranked by selectTime, newest first, and those never selected (NULL) are left out;
	 * LIMIT counts joined rows, so with count 5 a food with two units takes two of the five
	 * places.
	 */
	public ArrayList<FoodDataEntity> getRecent(int count){
		ArrayList<FoodDataEntity> result = new ArrayList<FoodDataEntity>();
		String querystr="SELECT FoodData.FoodNo,FoodData.FoodName,FoodData.Calory,FoodData.Protein,FoodData.CHO,FoodData.Fat,"+
						"FoodData.isFavorite,FoodUnits.Units,FoodUnits.UnitsValue"+
						" FROM FoodData"+
						" LEFT JOIN FoodUnits ON FoodData.FoodNo=FoodUnits.FoodNo AND FoodUnits.isOn=1"+ 
						" WHERE FoodData.selectTime IS NOT NULL AND FoodData.isOn=1 ORDER BY FoodData.selectTime DESC LIMIT "+ count;
		
		Cursor cursor=database.rawQuery(querystr, new String []{});
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			FoodDataEntity entity=cursorToFoodDataEntity(cursor);

		    	result.add(entity);
		    	cursor.moveToNext();
		    	}
		    	
		  cursor.close();
		  super.close();
		
		return result;
	}  
	


	/**
	 * Writes each candidate's selected time into its food's selectTime, the column getRecent sorts
	 * on.
	 */
	public void updateSeleteTime(ArrayList<CandidateDailyFoodInfoEntity> item) {
		ContentValues args = new ContentValues();
		for(CandidateDailyFoodInfoEntity entity:item){
			args.put("selectTime", entity.getSelectedTime());
			String strFilter = "FoodNo=" + entity.getEntity().getFoodNo();
			database.update("FoodData", args, strFilter, null);
			
		}
		
		super.close();
		
	}
	
	
	/**
	 * Copies each entry's isFavorite value onto the matching FoodData row; a food number with no
	 * row updates nothing.
	 */
	public void updateFavoriteFoodDate(ArrayList<FavoriteInfoEntity> item) {
		ContentValues args = new ContentValues();
		for(FavoriteInfoEntity entity:item){
			args.put("isFavorite", entity.getIsFavorite());
			String strFilter = "FoodNo=" + entity.getFoodNo();
			database.update("FoodData", args, strFilter, null);
			
		}
		
		super.close();
		
	}
    
	/**
	 * Stores the flag as 1 or 0, the integer form getFavoriteFoodDate filters on.
	 */
	public void updateFavoriteFoodDate(int foodNo,boolean isFavorite) {
		ContentValues args = new ContentValues();
		if(isFavorite)	
			args.put("isFavorite", 1);
		else
			args.put("isFavorite", 0);
			
		String strFilter = "FoodNo=" +foodNo;
		database.update("FoodData", args, strFilter, null);
			
		
		super.close();
		
	}
	/**
	 * Maps the shared nine-column layout FoodNo, FoodName, Calory, Protein, CHO, Fat, isFavorite,
	 * Units, UnitsValue by position; the cursor must already sit on a valid row, and the caller
	 * advances it.
	 */
	private FoodDataEntity cursorToFoodDataEntity(Cursor cursor){
		FoodDataEntity entity=new FoodDataEntity();
    	entity.setFoodNo(cursor.getInt(0));
    	entity.setFoodName(cursor.getString(1));
    	entity.setCalory(cursor.getFloat(2));
    	entity.setProtein(cursor.getFloat(3));
    	entity.setCHO(cursor.getFloat(4));
    	entity.setFat(cursor.getFloat(5));
    	entity.setIsFavorite(cursor.getInt(6));
    	entity.setUnits(cursor.getString(7));
    	entity.setUnitsValue(cursor.getFloat(8));
    	
		return entity;
	}


	
}
