// Stand-in for MPAndroidChart (not served here): a value axis beside the plot.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
