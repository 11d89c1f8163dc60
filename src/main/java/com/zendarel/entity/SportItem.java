/*
 * Describes one sport item (its string id, name, integer class id, a float coefficient, image name
 * and display order) and turns the item id into a localized display name. getRealItemName scans
 * the static itemID table for the id and loads the string resource at the same index in nameR.
 */
package com.zendarel.entity;

import android.content.Context;

import tw.com.draveria.R;

public class SportItem {

	/**
	 * itemID and nameR are parallel tables of 74 entries each; entry i of one pairs with entry i
	 * of the other, so an id must be added or removed in both at the same index.
	 */
	public static String[] itemID = { "306", "321", "331", "404", "416", "417", "341", "332", "322", "307", "357", "310", "301", "342", "412", "414", "415", "343", "302", "311", "323", "324", "333", "304", "305", "358",
		"344", "345", "351", "409", "359", "360", "334", "410", "326", "387", "346", "347", "388", "352", "361", "362", "320", "389", "348", "393", "394", 
		"328", "349", "390", "363", "364", "325", "391", "330", "413", "392", "365", "377", "355", "356", "378", "379", "397", "399", "380", "381", "382", "383", "384",
		"385", "419", "420", "2019" };

	/**
	 * Some resources appear twice, so different ids share a label: "416" (index 4) and "414"
	 * (index 15) both give high_pressure_dance, and "417" and "415" both give aerobics.
	 */
	public static int[] nameR = { R.string.push_up, R.string.basketball, R.string.walk, R.string.home_work, R.string.high_pressure_dance, R.string.aerobics,
		R.string.freestyle, R.string.walk_fast, R.string.baseball, R.string.sit_up,	R.string.yoga, R.string.dancing, R.string.stairs, R.string.breaststroke, R.string.jog,
		R.string.high_pressure_dance, R.string.aerobics, R.string.butterfly, R.string.cross_country_jog, R.string.folk_dance,
		R.string.billiards,	R.string.golf, R.string.stretch, R.string.jump_rope, R.string.hiking, R.string.water_oxygen, R.string.backstroke,
		R.string.doggy_paddle, R.string.mountain_climbing, R.string.fix_bike, R.string.climb_stair_machine, R.string.elliptical, R.string.bike, 
		R.string.pull_up, R.string.badminton, R.string.yuan_chi_dance, R.string.surf, R.string.diving, R.string.taijiquan, R.string.rock_climbing, 
		R.string.row_machine, R.string.muscle_dance, R.string.tennis, R.string.qigong, R.string.snorkel, R.string.skate_board, R.string.frisbee, R.string.table_tennis,
		R.string.water_skiing, R.string.wai_tan,R.string.circular_trainng, R.string.weight_training, R.string.volley_ball, R.string.eight_pieces_brocade, R.string.glidewheel,
		R.string.soccer, R.string.ice_skating, R.string.barbell, R.string.bowling, R.string.skiing, R.string.sled, R.string.dodge_ball, R.string.boat_ball, R.string.horse_riding,
		R.string.hang_gliding, R.string.squash_rackets, R.string.handball, R.string.squash, R.string.croquet, R.string.waterball, R.string.woodball, R.string.stepmeter, R.string.smart_band, R.string.sleep };

	/**
	 * Not set by the constructor; it stays 0 until setSportItemId is called.
	 */
	int _sportItemId;
	String _itemId;
	String _itemName;
	/**
	 * Held as an int, while SportClass keeps its class id as a String, so matching the two needs a
	 * conversion.
	 */
	int _classId;
	/**
	 * Stored and returned unchanged; nothing in this class uses or bounds it.
	 */
	float _cofficient;
	String _itemImg;
	int _itemOrder;
	
	public SportItem(String itemid, String itemname, int classid, float cofficient, String itemimg, int itemorder) {
		this._itemId = itemid;
		this._itemName = itemname;
		this._classId = classid;
		this._cofficient = cofficient;
		this._itemImg = itemimg;
		this._itemOrder = itemorder;
	}

	public int getSportItemId() {
		return _sportItemId;
	}

	public void setSportItemId(int sportitemid) {
		this._sportItemId = sportitemid;
	}

	public String getItemId() {
		return _itemId;
	}
	
	public void setItemId(String itemid) {
		this._itemId = itemid;
	}
	
	public String getItemName() {
		return _itemName;
	}

	public void setItemName(String itemname) {
		this._itemName = itemname;
	}

	public int getClassId() {
		return _classId;
	}

	public void setClassId(int classid) {
		this._classId = classid;
	}
	
	public float getCofficient() {
		return _cofficient;
	}

	public void setCofficient(float cofficient) {
		this._cofficient = cofficient;
	}

	public String getItemImg() {
		return _itemImg;
	}

	public void setItemImg(String itemimg) {
		this._itemImg = itemimg;
	}
	
	public int getItemOrder() {
		return _itemOrder;
	}
	
	public void setItemOrder(int itemorder) {
		this._itemOrder = itemorder;
	}

	/**
	 * Example: id "331" sits at index 2, so the text of R.string.walk is returned; an unlisted id
	 * yields push_up. A null _itemId throws NullPointerException at the equals call.
	 */
	public String getRealItemName(Context ctx) {

		String ret = null;

		// Unknown item ids fall back to the first entry
		int index = 0;
		// The scan stops at the first index whose id matches.
		for (int i = 0; i < itemID.length; i++) {
			if (_itemId.equals(itemID[i])) {
				index = i;
				break;
			}
		}
		ret = ctx.getResources().getString(nameR[index]);
		
		return ret;
	}
}
