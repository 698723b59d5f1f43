// Stand-in for MPAndroidChart (not served here): labels an axis position by its index in a list.
package com.github.mikephil.charting.formatter;

public class IndexAxisValueFormatter extends ValueFormatter {
    private String[] values = new String[0];

    public void setValues(String[] values) {
        this.values = values;
    }

    @Override
    public String getFormattedValue(float value) {
        // Unlike MPAndroidChart, a fractional value such as 1.6 still gets the label at index 2.
        int index = Math.round(value);
        return index >= 0 && index < values.length ? values[index] : "";
    }
}
