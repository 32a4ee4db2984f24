// Stand-in for MPAndroidChart's Description (com.github.mikephil.charting.components): no
// description text is drawn.
package com.github.mikephil.charting.components;

public class Description {

    public void setEnabled(boolean enabled) {
    }
}
