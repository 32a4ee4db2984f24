// Stand-in for Google Play services' LocationServices (com.google.android.gms.location), whose
// fused provider needs the Google Play services app: this one hands on the platform's GPS fixes.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
