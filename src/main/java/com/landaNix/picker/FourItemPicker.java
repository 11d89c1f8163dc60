/*
 * Inflates its layout into itself and gives each wheel an adapter: the period labels on the first
 * wheel and cyclic 0-9 number adapters on the other three. The labels come from the arrayId
 * attribute read in the constructor, which must happen before onCreate builds the adapters.
 * Callers only read and set wheel positions. The value shown is the digits taken as hundreds, tens
 * and units, so positions 1, 2 and 5 mean 125.
 */
package com.landaNix.picker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.landaNix.adapters.ArrayWheelAdapter;
import com.landaNix.adapters.NumericWheelAdapter;
import com.landaNix.util.WheelView;

import tw.com.draveria.R;

/**
 * Blood glucose picker placed in a layout: a first wheel with the labels of the string array named
 * by the custom arrayId attribute (the measuring period), then three digit wheels (hundreds, tens,
 * units) each showing 0 to 9, so a digit wheel's index is its digit.
 */
public class FourItemPicker extends RelativeLayout {
	private Context context;
	private String[] strOne;

	public FourItemPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		// The TypedArray is recycled as soon as the id is read; a missing attribute gives 0.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.custom);
		int arrayId = typedArray.getResourceId(R.styleable.custom_arrayId, 0);
		typedArray.recycle();
		// Without an array the first wheel stays empty.
		strOne = arrayId != 0 ? getResources().getStringArray(arrayId) : new String[0];
		onCreate();
	}

	private void onCreate() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Attached to this layout so the wheels become children and findViewById can reach them.
		inflater.inflate(R.layout.fouritempicker, this, true);

		WheelView wv_one = (WheelView) findViewById(R.id.wv_one);
		wv_one.setVisibleItems(5);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(context, strOne);
		adapter.setTextSize(20);
		wv_one.setViewAdapter(adapter);

		int[] digitIds = { R.id.wv_two, R.id.wv_three, R.id.wv_four };
		for (int id : digitIds) {
			WheelView wheel = (WheelView) findViewById(id);
			wheel.setVisibleItems(5);
			NumericWheelAdapter digitAdapter = new NumericWheelAdapter(context, 0, 9);
			digitAdapter.setTextSize(20);
			wheel.setViewAdapter(digitAdapter);
			// Cyclic digit wheels let 9 roll over to 0 and back.
			wheel.setCyclic(true);
		}
	}

	public int getONEIdx() {
		// Each getter finds the wheel again and returns its position; for this first wheel that is
		// an index into the arrayId labels.
		return ((WheelView) findViewById(R.id.wv_one)).getCurrentItem();
	}

	public int getTWOIdx() {
		return ((WheelView) findViewById(R.id.wv_two)).getCurrentItem();
	}

	public int getTHREEIdx() {
		return ((WheelView) findViewById(R.id.wv_three)).getCurrentItem();
	}

	public int getFOURIdx() {
		return ((WheelView) findViewById(R.id.wv_four)).getCurrentItem();
	}

	/**
	 * Selects the period index and the three digits.
	 */
	public void setItem(int iOneIdx, int iTwoIdx, int iThreeIdx, int iFourIdx) {
		((WheelView) findViewById(R.id.wv_one)).setCurrentItem(iOneIdx);
		((WheelView) findViewById(R.id.wv_two)).setCurrentItem(iTwoIdx);
		((WheelView) findViewById(R.id.wv_three)).setCurrentItem(iThreeIdx);
		((WheelView) findViewById(R.id.wv_four)).setCurrentItem(iFourIdx);
	}
}
