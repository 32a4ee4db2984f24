// Stand-in for MPAndroidChart's BarChart (com.github.mikephil.charting.charts), which no registry
// here serves: a view that draws one bar per entry, scaled to the largest, the bar's label from the
// data set's formatter above it, x labels from the x axis formatter under the bars (as many as fit)
// and a legend. Animation, zoom, grid, border and shadow settings are accepted and ignored.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setData(BarData data) {
        this.data = data;
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDrawBorders(boolean enabled) {
    }

    /**
     * Both animations are no-ops in this stub, whereas MPAndroidChart animates the bars in over
     * the given duration.
     */
    public void animateX(int durationMillis) {
    }

    public void animateY(int durationMillis) {
    }

    public void fitScreen() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data this stub draws nothing, while MPAndroidChart draws its no-data text.
        if (data == null) return;
        BarDataSet set = data.getDataSetByIndex(0);
        List<BarEntry> entries = set.getValues();
        float dp = getResources().getDisplayMetrics().density;
        float text = set.getValueTextSize() * dp, legendText = legend.getTextSize() * dp;
        float top = text * 1.5f, bottom = getHeight() - text * 1.5f - legendText * 2;
        float max = 0, widest = 0, inset = 0;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(text);
        for (BarEntry e : entries) {
            max = Math.max(max, e.getY());
            widest = Math.max(widest, paint.measureText(xAxis.getValueFormatter().getAxisLabel(e.getX(), xAxis) + " "));
            inset = Math.max(inset, paint.measureText(set.getValueFormatter().getBarLabel(e)));
        }
        inset = Math.max(inset, widest) / 2; // room for the labels of the first and last bars
        float slot = entries.isEmpty() ? 0 : (getWidth() - inset * 2) / entries.size();
        int step = slot > 0 ? Math.max(1, (int) Math.ceil(widest / slot)) : 1; // x labels that would overlap are skipped
        for (int i = 0; i < entries.size(); i++) {
            BarEntry e = entries.get(i);
            float x = inset + slot * (i + 0.5f), y = max > 0 ? bottom - (bottom - top) * e.getY() / max : bottom;
            paint.setColor(set.getColor());
            canvas.drawRect(x - slot * 0.35f, y, x + slot * 0.35f, bottom, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(set.getValueFormatter().getBarLabel(e), x, y - text / 3, paint);
            if (i % step == 0) canvas.drawText(xAxis.getValueFormatter().getAxisLabel(e.getX(), xAxis), x, bottom + text, paint);
        }
        float form = set.getFormSize() * dp, y = getHeight() - legendText / 2;
        paint.setColor(set.getColor());
        paint.setStrokeWidth(dp * 2);
        canvas.drawLine(0, y - legendText / 3, form, y - legendText / 3, paint);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(legendText);
        canvas.drawText(set.getLabel(), form + dp * 4, y, paint);
    }
}
