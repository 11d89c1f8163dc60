// Stand-in for MPAndroidChart's YAxis (library not served by any registry): a vertical value axis.
package com.github.mikephil.charting.components;

/**
 * Empty here; MPAndroidChart's YAxis also holds its side, inversion and top and bottom spacing.
 */
public class YAxis extends AxisBase {
}
