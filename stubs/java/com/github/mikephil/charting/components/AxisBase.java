// Stand-in for MPAndroidChart's AxisBase (com.github.mikephil.charting.components): keeps the label
// formatter; line, grid and spacing settings are accepted and not drawn.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase {
    private ValueFormatter formatter = new ValueFormatter() {};

    public ValueFormatter getValueFormatter() {
        return formatter;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.formatter = formatter;
    }

    public void setGranularity(float granularity) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setCenterAxisLabels(boolean enabled) {
    }

    /**
     * Ignored; MPAndroidChart starts the axis at this value.
     */
    public void setAxisMinimum(float min) {
    }
}
