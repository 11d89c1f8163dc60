/*
 * Adds no behaviour: both constructors pass straight to SPTabSwitcher, so any change belongs
 * there.
 */
package com.zendarel.utility;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab strip of the meal calorie tabs, the cheering pages and the smart band pages. It works as
 * SPTabSwitcher does (labels from the custom_arrayId attribute), so TabSwitcher.OnItemClickLisener
 * is SPTabSwitcher's listener.
 */
public class TabSwitcher extends SPTabSwitcher {

	/**
	 * Used when the strip is inflated from XML with its attributes.
	 */
	public TabSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TabSwitcher(Context context) {
		super(context);
	}
}
