/*
 * Holds one food's calorie entry: an entry id, a type id, a name, a unit count with its unit name,
 * and a calorie value with its unit. There is no Parcelable support. The single constructor sets
 * every field, and the setters replace values one at a time. Nothing here converts between units
 * or scales the calorie value by the unit count.
 */
package com.zendarel.entity;

public class FoodCalorie {
	int _foodCalorieId;
	int _foodTypeId;
	String _foodName;
	/**
	 * Float fields are stored as given, with no range checks; zero or negative values pass
	 * through.
	 */
	float _unitCount;
	String _unitName;
	float _calorieValue;
	String _calorieUnit;
	
	/**
	 * Takes all seven values in declaration order, so no field keeps a Java default.
	 */
	public FoodCalorie(int foodCalorieId, int foodTypeId, String foodName, float unitCount,
						String unitName, float calorieValue, String calorieUnit) {	
		this._foodCalorieId = foodCalorieId;
		this._foodTypeId = foodTypeId;
		this._foodName = foodName;
		this._unitCount = unitCount;
		this._unitName  = unitName;
		this._calorieValue = calorieValue;
		this._calorieUnit  = calorieUnit;
	}

	public int getFoodCalorieId() {
		return _foodCalorieId;
	}

	public void setFoodCalorieId(int _foodCalorieId) {
		this._foodCalorieId = _foodCalorieId;
	}

	public int getFoodTypeId() {
		return _foodTypeId;
	}

	public void setFoodTypeId(int _foodTypeId) {
		this._foodTypeId = _foodTypeId;
	}

	public String getFoodName() {
		return _foodName;
	}

	public void setFoodName(String _foodName) {
		this._foodName = _foodName;
	}

	public float getUnitCount() {
		return _unitCount;
	}

	public void setUnitCount(float _unitCount) {
		this._unitCount = _unitCount;
	}

	

	public String getUnitName() {
		return _unitName;
	}

	public void setUnitName(String _unitName) {
		this._unitName = _unitName;
	}

	public float getCalorieValue() {
		return _calorieValue;
	}

	public void setCalorieValue(float _calorieValue) {
		this._calorieValue = _calorieValue;
	}

	public String getCalorieUnit() {
		return _calorieUnit;
	}

	public void setCalorieUnit(String _calorieUnit) {
		this._calorieUnit = _calorieUnit;
	}

	

	
}
