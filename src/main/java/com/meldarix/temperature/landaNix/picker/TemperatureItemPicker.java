/*
 * Reuses FourItemPicker's four wheels and gives the second one a two-value, non-cyclic range. The
 * three digit-wheel indexes are then read as one temperature. A scroll ending on any of the four
 * wheels reports the current digits as a float; the location wheel's index is not part of that
 * value.
 */
package com.meldarix.temperature.landaNix.picker;

import android.content.Context;
import android.util.AttributeSet;

import com.landaNix.adapters.NumericWheelAdapter;
import com.landaNix.picker.FourItemPicker;
import com.landaNix.util.OnWheelScrollListener;
import com.landaNix.util.WheelView;
import com.landaNix.util.WheelView3;
import com.meldarix.temperature.landaNix.util.OnWheelScrollFinishListener;

import tw.com.draveria.R;

/**
 * Body temperature picker placed in a layout: the measuring location (the labels of the custom
 * arrayId attribute), then the tens digit (3 or 4, so its index is the digit less 3), the units
 * and the tenths. When a wheel stops after a scroll, the value the wheels show goes to the
 * scroll-finish listeners.
 */
public class TemperatureItemPicker extends FourItemPicker {
	/**
	 * The tens wheel shows 3 and 4, so index 0 stands for 3 and index 1 for 4.
	 */
	private static final int TENS_BASE = 3;

	public TemperatureItemPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A range of 3 to 4 gives two items, and being non-cyclic keeps it from wrapping from 4
		// back to 3.
		NumericWheelAdapter tens = new NumericWheelAdapter(context, TENS_BASE, TENS_BASE + 1);
		tens.setTextSize(20);
		WheelView wv_two = (WheelView) findViewById(R.id.wv_two);
		wv_two.setViewAdapter(tens);
		wv_two.setCyclic(false);
	}

	/** The value the three digit wheels show, e.g. indexes 0, 6 and 5 give 36.5. */
	private float getValue() {
		// Float arithmetic, so tenths are not exact. Another example: indexes 1, 2 and 0 give
		// (1+3)*10+2+0 = 42.0.
		return (getTWOIdx() + TENS_BASE) * 10 + getTHREEIdx() + getFOURIdx() / 10f;
	}

	public void addScrollFinishListener(final OnWheelScrollFinishListener listener) {
		OnWheelScrollListener onScroll = new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}

			public void onScrollingStarted(WheelView3 wheel) {
			}

			// Only WheelView stops are reported, and the WheelView3 methods do nothing. Stopping
			// the location wheel also fires this, with an unchanged value.
			public void onScrollingFinished(WheelView wheel) {
				listener.onScrollingFinished(getValue());
			}

			public void onScrollingFinished(WheelView3 wheel) {
			}
		};
		// One listener is shared by all four wheels, so each scroll ending is reported exactly
		// once, whichever wheel moved.
		for (int id : new int[] { R.id.wv_one, R.id.wv_two, R.id.wv_three, R.id.wv_four }) {
			((WheelView) findViewById(id)).addScrollingListener(onScroll);
		}
	}
}
