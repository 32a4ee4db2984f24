// Stand-in for MPAndroidChart's BarData (com.github.mikephil.charting.data): the data a BarChart
// shows, here a single data set.
package com.github.mikephil.charting.data;

public class BarData {
    private final BarDataSet dataSet;

    public BarData(BarDataSet dataSet) {
        this.dataSet = dataSet;
    }

    /**
     * The index is ignored; MPAndroidChart gives null past its last data set.
     */
    public BarDataSet getDataSetByIndex(int index) {
        return dataSet;
    }
}
