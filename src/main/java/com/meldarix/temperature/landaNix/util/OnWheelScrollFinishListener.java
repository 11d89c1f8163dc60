/*
 * Callback that receives one float result when scrolling finishes, with no wheel reference.
 */
package com.meldarix.temperature.landaNix.util;

public interface OnWheelScrollFinishListener {
    void onScrollingFinished(float result);
}
