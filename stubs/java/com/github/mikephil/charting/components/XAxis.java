// Stand-in for MPAndroidChart's XAxis (com.github.mikephil.charting.components): its labels are
// always drawn under the bars.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {BOTTOM}

    /**
     * Ignored: labels stay under the bars, whereas MPAndroidChart's default is on top.
     */
    public void setPosition(XAxisPosition position) {
    }
}
