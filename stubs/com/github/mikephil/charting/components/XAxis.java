// Stand-in for MPAndroidChart's XAxis (library not served by any registry): the horizontal axis, labels at the top or the bottom.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    /**
     * Only two positions here; MPAndroidChart also has BOTH_SIDED, TOP_INSIDE and BOTTOM_INSIDE.
     */
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition pos) {
        position = pos;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
