/*
 * Callback that receives a wheel and the index of the item clicked on it.
 */
package com.meldarix.temperature.landaNix.util;

import com.landaNix.util.WheelView;

public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
