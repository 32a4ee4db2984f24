/*
 * Robolectric test of the distance report. Runs are placed on the local TestBackend through its
 * Strava endpoints. The test then switches the screen's tabs and date picker and reads each chart
 * back from what it draws. await wraps every action so the test waits for the report reply that
 * action triggers. assertReport compares the bar labels, the number of drawn rects and the total
 * and average texts.
 */
package com.app.runkad.activity;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.widget.TextView;

import com.app.runkad.R;
import com.app.runkad.TestBackend;
import com.app.runkad.data.Constant;
import com.app.runkad.model.User;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY) // the canvas keeps the texts drawn on it
public class ActivityReportTest {

    private ActivityReport report;

    @Test
    public void tabsShowDistancePerSlotWithTotalAndAverageOverNonEmptyBars() throws Exception {
        User user = TestBackend.signIn("Rae");
        // Runs on 2026-11-02 06:15 (5012 m), 2026-11-15 12:05 (10022 m) and 2026-12-01 18:40 (3205 m).
        ActivityStravaTest.http(Constant.getServerUrl() + "strava/connect?user_id=" + user.id);
        // Three activity ids, from 10234567891 to 10234567893 inclusive, are synced with
        // challenge_id -1.
        for (long id = 10234567891L; id <= 10234567893L; id++) {
            ActivityStravaTest.http(Constant.getServerUrl() + "strava/sync?challenge_id=-1&user_id=" + user.id + "&strava_activity_id=" + id);
        }
        report = Robolectric.buildActivity(ActivityReport.class).setup().get();
        await(() -> {}); // today's report, asked for on start

        // DatePicker months count from 0, so 10 is November.
        await(() -> pickDate(2026, 10, 15));
        assertEquals("2026 Nov 15", ((TextView) report.findViewById(R.id.date_button)).getText().toString());
        assertReport("{12=10.02 km}", 25, "10.02", "10.02");

        await(() -> tab(2));
        // 5.012 + 10.022 = 15.034 km shows as "15.03", and the average over the two non-empty bars
        // is 7.517, shown as "7.52".
        assertReport("{02-Nov=5.01 km, 15-Nov=10.02 km}", 30, "15.03", "7.52");

        await(() -> tab(3));
        assertEquals("2026 May 15 to 2027 May 15", ((TextView) report.findViewById(R.id.date_button)).getText().toString());
        // All three runs add up to 18.239 km, shown as "18.24", and the average over the two
        // non-empty month bars is 9.12. "Dec" comes before "Nov" because the map sorts labels
        // alphabetically.
        assertReport("{Dec=3.20 km, Nov=15.03 km}", 12, "18.24", "9.12");

        await(() -> { tab(2); tab(1); }); // the monthly reply, arriving after the switch, is dropped
        // 2026-11-15 is a Sunday, and only that run falls in its week.
        assertReport("{Sun=10.02 km}", 7, "10.02", "10.02");

        await(() -> pickDate(2030, 0, 1));
        assertReport("{}", 7, "0.00", "0.00");
    }

    private void tab(int position) {
        TabLayout tabs = report.findViewById(R.id.tab_layout);
        tabs.getTabAt(position).select();
    }

    private void pickDate(int year, int month, int day) {
        report.findViewById(R.id.date_button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Runs the action and waits for the report it asks for. */
    private void await(Runnable action) throws InterruptedException {
        TextView total = report.findViewById(R.id.total_distance);
        // Clearing the total first means the wait can end only on text written by the new reply,
        // not on the previous one.
        total.setText("");
        action.run();
        TestBackend.idleUntil(() -> total.length() > 0);
    }

    /** Checks the labels of the non-empty bars by the x label drawn under each, the bar count and the figures. */
    private void assertReport(String bars, int count, String total, String average) {
        Canvas canvas = new Canvas();
        report.findViewById(R.id.barChart).draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        Map<Float, List<String>> byX = new LinkedHashMap<>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            ShadowCanvas.TextHistoryEvent e = drawn.getDrawnTextEvent(i);
            // Texts are grouped by their x position, keeping draw order within each group.
            byX.computeIfAbsent(e.x, x -> new ArrayList<>()).add(e.text);
        }
        Map<String, String> labels = new TreeMap<>();
        for (List<String> texts : byX.values()) { // bar label, then x label
            // A bar with a value draws two texts at one x, the bar label and then the x label.
            // Empty bar labels are dropped. The TreeMap orders entries by x label, so the expected
            // string does not depend on draw order.
            if (texts.size() == 2 && !texts.get(0).isEmpty()) labels.put(texts.get(1), texts.get(0));
        }
        assertEquals(bars, labels.toString());
        // Each bar, empty or not, counts as one drawn rect.
        assertEquals(count, drawn.getRectPaintHistoryCount());
        assertEquals(total, ((TextView) report.findViewById(R.id.total_distance)).getText().toString());
        assertEquals(average, ((TextView) report.findViewById(R.id.average_distance)).getText().toString());
    }
}
