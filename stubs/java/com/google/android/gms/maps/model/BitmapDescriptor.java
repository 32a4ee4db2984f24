// Stand-in for Google Play services maps' BitmapDescriptor (com.google.android.gms.maps.model): a marker's hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
