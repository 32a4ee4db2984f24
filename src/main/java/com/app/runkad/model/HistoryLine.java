/*
 * Pairs two android Location points as one segment, start then end; unlike the other models it is
 * not Serializable.
 */
package com.app.runkad.model;

import android.location.Location;

public class HistoryLine {

    public Location start;
    public Location end;

    public HistoryLine(Location start, Location end) {
        this.start = start;
        this.end = end;
    }


}
