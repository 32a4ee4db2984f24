/*
 * Holds an appendLog hook for a RunningTracker whose body does nothing.
 */
package com.app.runkad.utils;

public class Logging {

    public void appendLog(RunningTracker runningTracker) {
    }
}
