/*
 * Inflates its layout into itself and gives each of its three wheels an adapter over one string
 * array. The arrays are read from the customthreepicker attributes in the constructor, before
 * onCreate needs them. The getters return wheel positions, not values, so a caller turns a
 * position into a reading with the same array. setItem moves the wheels back to stored positions.
 */
package com.landaNix.picker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.landaNix.adapters.ArrayWheelAdapter;
import com.landaNix.util.WheelView;

import tw.com.draveria.R;

/**
 * Blood pressure picker placed in a layout: three wheels for systolic, diastolic and pulse. The
 * values come from the string arrays named by the customthreepicker attributes (by default
 * threepicker_sbp, threepicker_dbp and threepicker_pulse); callers work with indexes into them.
 */
public class ThreeItemPicker extends RelativeLayout {
	private Context context;
	private String[] strSBP;
	private String[] strDBP;
	private String[] strPulse;

	public ThreeItemPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		// Each getResourceId falls back to the default array when the attribute is absent, so
		// every wheel always has items; recycle comes only after all three ids are read.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.customthreepicker);
		strSBP = getResources().getStringArray(typedArray.getResourceId(
				R.styleable.customthreepicker_arrayId_sbp, R.array.threepicker_sbp));
		strDBP = getResources().getStringArray(typedArray.getResourceId(
				R.styleable.customthreepicker_arrayId_dbp, R.array.threepicker_dbp));
		strPulse = getResources().getStringArray(typedArray.getResourceId(
				R.styleable.customthreepicker_arrayId_pulse, R.array.threepicker_pulse));
		typedArray.recycle();
		onCreate();
	}

	private void onCreate() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Attached to this view so findViewById in setWheel and in the getters finds the wheels.
		inflater.inflate(R.layout.threeitempicker, this, true);

		setWheel(R.id.wv_sbp, strSBP);
		setWheel(R.id.wv_dbp, strDBP);
		setWheel(R.id.wv_pulse, strPulse);
	}

	private void setWheel(int id, String[] items) {
		WheelView wheel = (WheelView) findViewById(id);
		wheel.setVisibleItems(5);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(context, items);
		adapter.setTextSize(20);
		wheel.setViewAdapter(adapter);
		// Non-cyclic, so each wheel stops at the first and last entries of its array.
		wheel.setCyclic(false);
	}

	public int getSBPIdx() {
		// Position in strSBP, not the pressure value; the caller reads the value from the same
		// array.
		return ((WheelView) findViewById(R.id.wv_sbp)).getCurrentItem();
	}

	public int getDBPIdx() {
		return ((WheelView) findViewById(R.id.wv_dbp)).getCurrentItem();
	}

	public int getPulseIdx() {
		return ((WheelView) findViewById(R.id.wv_pulse)).getCurrentItem();
	}

	/**
	 * Selects the given indexes; an index outside its array leaves that wheel where it is.
	 */
	public void setItem(int iSBPIdx, int iDBPIdx, int iPulseIdx) {
		((WheelView) findViewById(R.id.wv_sbp)).setCurrentItem(iSBPIdx);
		((WheelView) findViewById(R.id.wv_dbp)).setCurrentItem(iDBPIdx);
		((WheelView) findViewById(R.id.wv_pulse)).setCurrentItem(iPulseIdx);
	}
}
