// Stand-in for MPAndroidChart's ValueFormatter (com.github.mikephil.charting.formatter), which no
// registry here serves: turns a bar's value and an x position into the text drawn for them.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarEntry;

public abstract class ValueFormatter {

    public String getBarLabel(BarEntry barEntry) {
        return String.valueOf(barEntry.getY());
    }

    public String getAxisLabel(float value, AxisBase axis) {
        return String.valueOf(value);
    }
}
