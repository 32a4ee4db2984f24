/*
 * Shows a bar chart of distance per hour, day or month for a window of dates chosen with a tab and
 * a date picker. A tab change or a picked date turns selected_date and the current mode into
 * start_date and end_date. It then shows them on the date button and sends a report request. A
 * reply that still matches the current mode and start date is sorted into fixed slots and drawn.
 * The chart's look is set once in initBarChart, while each accepted reply rebuilds its data set
 * and axis labels.
 */
package com.app.runkad.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.runkad.R;
import com.app.runkad.connection.Request;
import com.app.runkad.connection.RequestListener;
import com.app.runkad.connection.response.RespReport;
import com.app.runkad.model.Report;
import com.app.runkad.model.param.ParamReport;
import com.app.runkad.utils.Tools;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.google.android.material.tabs.TabLayout;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ActivityReport extends AppCompatActivity {

    /**
     * start_date and end_date bound the window sent with each request; both are recomputed from
     * selected_date whenever the tab or the picked date changes.
     */
    private Date start_date;
    private Date end_date;
    /**
     * Rows of the latest accepted reply; showBarChart reads each row's label differently per mode.
     */
    private List<Report> result;

    private TextView date_button;
    private TabLayout tab_layout;
    private BarChart barChart;
    /**
     * Formats request dates; the fixed US locale keeps digits and month names the same whatever
     * the device locale.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", new Locale("en", "US"));
    SimpleDateFormat displayFormatter = new SimpleDateFormat("yyyy MMM dd", new Locale("en", "US"));
    SimpleDateFormat dayFormat = new SimpleDateFormat("EE", new Locale("en", "US")); // the day of the week abbreviated
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM", new Locale("en", "US")); // the day of the month and month
    SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", new Locale("en", "US")); // the month abbreviated
    SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", new Locale("en", "US")); // the year

    /**
     * Day the window is built around; only the date picker changes it, and it keeps the time of
     * day at which it was set.
     */
    private Date selected_date;
    /**
     * One of "DAILY", "WEEKLY", "MONTHLY" or "YEARLY"; sent as the request type and used to choose
     * the chart layout.
     */
    private String mode = "DAILY";
    private Calendar calendar = Calendar.getInstance();
    /**
     * Two decimals with grouping, in the device locale, for the kilometre totals and bar labels.
     */
    DecimalFormat df = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(Locale.getDefault()));
    private BarDataSet dataSet;
    /**
     * Summed and counted over non-zero rows only, so the average is not pulled down by empty hours
     * or days.
     */
    private float total_distance;
    private float avg_distance;
    private int non_zero_bar;

    /**
     * Opens this screen from the given activity with no extras.
     */
    public static void navigate(Activity activity) {
        Intent i = new Intent(activity, ActivityReport.class);
        activity.startActivity(i);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        // initComponent assigns barChart, so it must run before initBarChart configures it.
        initComponent();
        initBarChart();
        Tools.RTLMode(getWindow());
    }

    private void initComponent() {
        // Provisional values; onTabUpdated at the end of this method replaces start_date and
        // end_date.
        start_date = new Date();
        selected_date = new Date();
        calendar.setTime(start_date);
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        end_date = calendar.getTime();

        date_button = findViewById(R.id.date_button);
        tab_layout = findViewById(R.id.tab_layout);
        barChart = findViewById(R.id.barChart);

        findViewById(R.id.toolbar_menu_close).setOnClickListener(v->onBackPressed());
        date_button.setOnClickListener(v->showDatePicker());
        // Only selecting a different tab reloads; reselecting the current tab does nothing.
        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                onTabUpdated();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Loads the first report for whichever tab is selected when the screen opens.
        onTabUpdated();
    }

    /**
     * Maps tab positions 0 to 3 to daily, weekly, monthly and yearly, builds the window around
     * selected_date, updates the button text and requests data.
     */
    private void onTabUpdated(){
        int position = tab_layout.getSelectedTabPosition();

        Calendar cal = Calendar.getInstance();
        cal.setTime(selected_date);
        start_date = new Date(selected_date.getTime());
        if (position == 1){
            mode = "WEEKLY";
            // Seven days: a selected day D gives D-3 to D+4.
            cal.add(Calendar.DAY_OF_YEAR, -3);
            start_date = cal.getTime();
            cal.add(Calendar.DAY_OF_YEAR, 7);
        }else if (position == 2){
            mode = "MONTHLY";
            // Thirty days: D-15 to D+15.
            cal.add(Calendar.DAY_OF_YEAR, -15);
            start_date = cal.getTime();
            cal.add(Calendar.DAY_OF_YEAR, 30);
        }else if (position == 3){
            mode = "YEARLY";
            // Twelve months: six months before to six months after the selected date.
            cal.add(Calendar.MONTH, -6);
            start_date = cal.getTime();
            cal.add(Calendar.MONTH, 12);
        }
        // On the daily tab cal was never moved, so end_date equals start_date and the request
        // covers a single day.
        end_date = cal.getTime();
        date_button.setText(displayFormatter.format(start_date) + " to " + displayFormatter.format(end_date));
        // The daily label shows just the one date, replacing the range text set above.
        if (position==0){
            mode = "DAILY";
            date_button.setText(displayFormatter.format(selected_date));
        }
        requestReport();
    }

    /**
     * Opens a picker preset to selected_date; a picked day gets the same window offsets as
     * onTabUpdated, chosen from mode instead of the tab position.
     */
    private void showDatePicker(){
        Calendar now = Calendar.getInstance();
        now.setTime(selected_date);
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                this,
                (view, year1, monthOfYear, dayOfMonth) -> {
                    Calendar cal = Calendar.getInstance();
                    // Only year, month and day are set, so the new date keeps the current time of
                    // day.
                    cal.set(year1, monthOfYear, dayOfMonth);
                    selected_date = cal.getTime();
                    start_date = cal.getTime();
                    if (mode.equals("WEEKLY")){
                        cal.add(Calendar.DAY_OF_YEAR, -3);
                        start_date = cal.getTime();
                        cal.add(Calendar.DAY_OF_YEAR, 7);
                    }else if (mode.equals("MONTHLY")){
                        cal.add(Calendar.DAY_OF_YEAR, -15);
                        start_date = cal.getTime();
                        cal.add(Calendar.DAY_OF_YEAR, 30);
                    }else if (mode.equals("YEARLY")){
                        cal.add(Calendar.MONTH, -6);
                        start_date = cal.getTime();
                        cal.add(Calendar.MONTH, 12);
                    }
                    end_date = cal.getTime();
                    date_button.setText(displayFormatter.format(start_date) + " to " + displayFormatter.format(end_date));
                    if (mode.equals("DAILY")){
                        date_button.setText(displayFormatter.format(start_date));
                    }
                    requestReport();
                },
                year,
                month,
                day
        );
        datePickerDialog.setMessage("Select Start Date");
        datePickerDialog.show();
    }

    private void requestReport(){
        // Request dates are sent as plain days, so any time of day in start_date or end_date is
        // dropped.
        ParamReport params = new ParamReport();
        params.type = mode;
        params.start_date = formatter.format(start_date);
        params.end_date = formatter.format(end_date);
        new Request(this).report(params, new RequestListener<RespReport>() {
            @Override
            public void onSuccess(RespReport resp) {
                // A reply to an earlier tab or date is dropped, as it is drawn with the current mode.
                if (!params.type.equals(mode) || !params.start_date.equals(formatter.format(start_date))) return;
                result = resp.list;
                showBarChart();
            }

            @Override
            public void onFailed(String messages) {
                // On failure the chart keeps its previous data; only a short toast appears.
                Toast.makeText(ActivityReport.this, R.string.failed_text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Computes the total and average, then fills one slot per hour, day or month with kilometres
     * and draws the bars with matching axis labels.
     */
    private void showBarChart(){
        List<BarEntry> entries = new ArrayList<>();
        HashMap<Long, String> labelMap = new HashMap<Long, String>();
        HashMap<Long, Float> valueMap = new HashMap<Long, Float>();
        total_distance = 0.0f;
        non_zero_bar = 0;
        for (Report r: result){
            // First pass reads every label as a number; the daily branch uses these hour numbers
            // as slot keys, while the other branches replace this map.
            valueMap.put(Long.parseLong(r.label), r.distance / 1000.0f);
            // Distance is divided by 1000 for km: rows of 2000, 0 and 4000 give a total of 6.00
            // over two non-zero rows, so the average is 3.00.
            if (r.distance != 0l) total_distance += r.distance / 1000.0f;
            if (r.distance != 0l) non_zero_bar ++;
        }
        if (non_zero_bar > 0){
            avg_distance = total_distance / non_zero_bar;
        }else{
            avg_distance = 0;
        }
        ((TextView)findViewById(R.id.total_distance)).setText(df.format(total_distance));
        ((TextView)findViewById(R.id.average_distance)).setText(df.format(avg_distance));

        String title = "x";
        Calendar bar_calendar = Calendar.getInstance();
        // Stays empty if mode matches no branch, leaving the chart with no bars.
        int[] numArr = {};
        if (mode.equals("DAILY")){
            title = "Hour";
            // 25 slots, keys 0 to 24, each labelled with its own number; hours missing from the
            // reply get 0.
            numArr = new int[25];
            for (int i=0;i<numArr.length; i++){
                numArr[i] = i;
                labelMap.put((long)i, ""+i);
                if (valueMap.get((long)i) == null) valueMap.put((long)i, 0.0f);
            }
        }else if (mode.equals("WEEKLY")){
            title = "Day";
            numArr = new int[7];
            // Reset because weekly labels are weekday numbers, not slot indexes.
            valueMap = new HashMap<Long, Float>();
            bar_calendar.setTime(start_date);
            for (int i=0;i<numArr.length; i++){
                numArr[i] = i;
                labelMap.put((long)i, dayFormat.format(bar_calendar.getTime()));
                for (Report r: result){
                    String day = labelMap.get((long)i);
                    Calendar day_calendar = Calendar.getInstance();
                    // The label is a Calendar DAY_OF_WEEK value (1 is Sunday), matched by weekday
                    // name: if start_date is a Wednesday, slot 0 reads "Wed" and a row labelled
                    // "4" lands there.
                    day_calendar.set(Calendar.DAY_OF_WEEK, Integer.parseInt(r.label));
                    String reportDay = dayFormat.format(day_calendar.getTime());
                    if (day.equals(reportDay)) valueMap.put((long)i, r.distance / 1000.0f);
                }
                bar_calendar.add(Calendar.DAY_OF_WEEK, 1);
                if (valueMap.get((long)i) == null) valueMap.put((long)i, 0.0f);
            }
        }else if (mode.equals("MONTHLY")){
            title = "Month";
            numArr = new int[30];
            valueMap = new HashMap<Long, Float>();
            bar_calendar.setTime(start_date);
            for (int i=0;i<numArr.length; i++){
                numArr[i] = i;
                labelMap.put((long)i, dateFormat.format(bar_calendar.getTime()));
                for (Report r: result){
                    String day = labelMap.get((long)i);
                    Calendar day_calendar = Calendar.getInstance();
                    // Monthly labels are epoch milliseconds, compared with the slot by day and
                    // month only, so the year plays no part.
                    day_calendar.setTimeInMillis(Long.parseLong(r.label));
                    String reportDay = dateFormat.format(day_calendar.getTime());
                    if (day.equals(reportDay)) valueMap.put((long)i, r.distance / 1000.0f);
                }
                // Adding to DAY_OF_WEEK moves one calendar day forward, like adding to
                // DAY_OF_YEAR.
                bar_calendar.add(Calendar.DAY_OF_WEEK, 1);
                if (valueMap.get((long)i) == null) valueMap.put((long)i, 0.0f);
            }
        }else if (mode.equals("YEARLY")){
            title = "Yearly";
            numArr = new int[12];
            valueMap = new HashMap<Long, Float>();
            bar_calendar.setTime(start_date);
            for (int i=0;i<numArr.length; i++){
                numArr[i] = i;
                labelMap.put((long)i, monthFormat.format(bar_calendar.getTime()));
                for (Report r: result){
                    String month = labelMap.get((long)i);
                    Calendar month_calendar = Calendar.getInstance();
                    // The label is a 1-based month, so "1" becomes MONTH 0 and formats as "Jan".
                    // Matching is by month name, so a window starting mid-year still places each
                    // row in its slot.
                    month_calendar.set(Calendar.MONTH, Integer.parseInt(r.label)-1);
                    String reportMonth = monthFormat.format(month_calendar.getTime());
                    if (month.equals(reportMonth)) valueMap.put((long)i, r.distance / 1000.0f);
                }
                bar_calendar.add(Calendar.MONTH, 1);
                if (valueMap.get((long)i) == null) valueMap.put((long)i, 0.0f);
            }
        }
        // Slots are added in order with x equal to the slot key, which the axis formatter below
        // relies on to find labels.
        for (int i: numArr){
            float value = valueMap.get((long)i) == null ? 0.0f : valueMap.get((long)i);
            entries.add(new BarEntry(i,value));
        }


        BarDataSet barDataSet = new BarDataSet(entries,title);
        initBarDataSet(barDataSet);
        barDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getBarLabel(BarEntry barEntry) {
                // Empty slots get no text above the bar.
                if(barEntry.getY() == 0) return "";
                return df.format(barEntry.getY()) + " km";
            }
        });
        BarData data = new BarData(barDataSet);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                // Rounds x back to the slot key; a key with no label shows the text "null".
                String label = labelMap.get((long)Math.round(value));
                if(label == null) return "null";
                return label;
            }
        });
        barChart.setData(data);
        barChart.invalidate();
        // Resets any zoom so the new set of slots fits the view.
        barChart.fitScreen();
    }

    private void initBarDataSet(BarDataSet barDataSet) {
        // Applied to each new data set, since showBarChart builds a fresh one per reply.
        barDataSet.setColor(getResources().getColor(R.color.accent_light));
        barDataSet.setFormSize(15.f);
        barDataSet.setValueTextSize(12f);
    }

    /**
     * Styles the chart once; data is attached later by showBarChart.
     */
    private void initBarChart() {
        barChart.getDescription().setEnabled(false);
        barChart.setDrawGridBackground(false);
        barChart.setDrawBarShadow(false);
        barChart.setDrawBorders(false);
        barChart.animateY(1000);
        barChart.animateX(1000);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // A granularity of 1 keeps one axis label per slot, with no fractional positions.
        xAxis.setGranularity(1f);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setCenterAxisLabels(false);

        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setDrawAxisLine(false);
        // Bars always start from zero.
        leftAxis.setAxisMinimum(0f);

        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setDrawAxisLine(false);

        Legend legend = barChart.getLegend();
        legend.setForm(Legend.LegendForm.LINE);
        legend.setTextSize(11f);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
    }

}
