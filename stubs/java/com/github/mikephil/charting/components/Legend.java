// Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting.components): drawn at the
// bottom left as a line in the bars' colour and the data set's label; only the text size is kept.
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendForm {LINE}

    public enum LegendHorizontalAlignment {LEFT}

    public enum LegendVerticalAlignment {BOTTOM}

    public enum LegendOrientation {HORIZONTAL}

    private float textSize = 10f;

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setForm(LegendForm form) {
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
    }

    public void setOrientation(LegendOrientation orientation) {
    }

    public void setDrawInside(boolean enabled) {
    }
}
