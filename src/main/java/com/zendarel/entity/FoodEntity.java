/*
 * Holds one food list row: four display strings and two boolean flags, for favorite and checkbox.
 * The constructor sets all six fields, and the get_/set_/is_ accessors read or replace them
 * without any conversion.
 */
package com.zendarel.entity;

public class FoodEntity {
	/**
	 * Calorie, weight and portion are kept as strings, so nothing here parses or validates them.
	 */
	private String _food, _cal, _weight, _portion;
	/**
	 * These false defaults are always overwritten, because the only constructor assigns both
	 * flags.
	 */
	private boolean  _favorite = false;
	private boolean  _checkbox = false;
	
	public FoodEntity(String food, String cal, String weight, String portion, boolean favorite, boolean checkbox) {
		this._food = food;
		this._cal = cal;
		this._weight = weight;
		this._portion = portion;
		this._favorite = favorite;
		this._checkbox = checkbox;
	}
	
	
	public String get_food() {
		return _food;
	}
	public void set_food(String _food) {
		this._food = _food;
	}
	public String get_cal() {
		return _cal;
	}
	public void set_cal(String _cal) {
		this._cal = _cal;
	}
	public String get_weight() {
		return _weight;
	}
	public void set_weight(String _weight) {
		this._weight = _weight;
	}
	public String get_portion() {
		return _portion;
	}
	public void set_portion(String _portion) {
		this._portion = _portion;
	}
	public boolean is_favorite() {
		return _favorite;
	}
	public void set_favorite(boolean _favorite) {
		this._favorite = _favorite;
	}
	public boolean is_checkbox() {
		return _checkbox;
	}
	public void set_checkbox(boolean _checkbox) {
		this._checkbox = _checkbox;
	}
	
}
