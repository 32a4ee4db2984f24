// Stand-in for Google Play services' LocationCallback (com.google.android.gms.location).
package com.google.android.gms.location;

public abstract class LocationCallback {

    /**
     * The Play services class also has onLocationAvailability, which this one lacks.
     */
    public void onLocationResult(LocationResult locationResult) {
    }
}
