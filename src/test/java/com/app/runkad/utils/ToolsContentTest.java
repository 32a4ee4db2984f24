package com.app.runkad.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolsContentTest {

    @Test
    public void serverDateReadsAsDayMonthYearWithOptionalTime() {
        assertEquals("20 Dec 2026", Tools.getDateTime("2026-12-20 19:05:00", false));
        assertEquals("20 Dec 2026, 19:05", Tools.getDateTime("2026-12-20 19:05:00", true));
        assertEquals("", Tools.getDateTime(null, false));
        assertEquals("soon", Tools.getDateTime("soon", false));
    }

    @Test
    public void onlyEventTypeReadsEventEverythingElseNews() {
        Context c = RuntimeEnvironment.getApplication();
        assertEquals("Event", Tools.getNewsEventType(c, "EVENT"));
        assertEquals("Event", Tools.getNewsEventType(c, "event"));
        assertEquals("News", Tools.getNewsEventType(c, "NEWS"));
        assertEquals("News", Tools.getNewsEventType(c, null));
    }
}
