/*
 * Callback pair taking the wheel when its scrolling starts and when it finishes.
 */
package com.meldarix.temperature.landaNix.util;

import com.landaNix.util.WheelView;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);
    void onScrollingFinished(WheelView wheel);
}
