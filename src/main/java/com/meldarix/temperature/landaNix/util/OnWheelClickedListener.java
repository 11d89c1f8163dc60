package com.meldarix.temperature.landaNix.util;

public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
