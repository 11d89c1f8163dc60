/*
 * Describes one sport class by id, name and order, and turns its string id into a localized
 * display name. getRealClassName finds the id's position in the static classID table and loads the
 * string resource at the same position in nameR.
 */
package com.zendarel.entity;

import android.content.Context;

import tw.com.draveria.R;

public class SportClass {

	/**
	 * classID and nameR are parallel: entry i of one pairs with entry i of the other, both hold
	 * eight entries, and any addition must go into both at the same index.
	 */
	public static String[] classID = { "700", "703", "706", "707", "704", "701", "702", "708" };
	public static int[] nameR = { R.string.water_exercise, R.string.ball_exercise, R.string.indoor_exercise, R.string.home_work, R.string.dance_gymnastic, R.string.outdoor_exercise, R.string.gym_exercise, R.string.stepmeter };
	
	/**
	 * No constructor or method here ever sets this field.
	 */
	String _sportClassId;
	String _classId;
	String _className;
	int _classOrder;
	
	public SportClass(String classid, String classname, int classorder) {
		this._classId = classid;
		this._className = classname;
		this._classOrder = classorder;
	}
	
	public String getClassId() {
		return _classId;
	}

	public void setClassId(String classid) {
		this._classId = classid;
	}

	public String getClassName() {
		return _className;
	}

	public void setClassName(String classname) {
		this._className = classname;
	}
	
	public int getClassOrder() {
		return _classOrder;
	}

	public void setClassOrder(int classorder) {
		this._classOrder = classorder;
	}

	/**
	 * Example: id "706" sits at index 2, so the text of R.string.indoor_exercise is returned; an
	 * id such as "999" matches nothing and yields water_exercise. A null _classId throws
	 * NullPointerException at the equals call.
	 */
	public String getRealClassName(Context ctx) {

		String ret = null;

		// Unknown class ids fall back to the first entry
		int index = 0;

		// The scan stops at the first match.
		for (int i = 0; i < classID.length; i++) {
			if (_classId.equals(classID[i])) {
				index = i;
				break;
			}
		}
		
		ret = ctx.getResources().getString(nameR[index]);

		return ret;
	}
}
