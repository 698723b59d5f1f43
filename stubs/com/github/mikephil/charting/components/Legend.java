// Stand-in for MPAndroidChart (not served here): the chart's own legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
