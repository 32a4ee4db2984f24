// Stand-in for MPAndroidChart's YAxis (com.github.mikephil.charting.components): bars always start
// at zero and the axis itself is not drawn.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
