/*
 * Callback that receives a wheel together with its old and new values.
 */
package com.meldarix.temperature.landaNix.util;

import com.landaNix.util.WheelView;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
