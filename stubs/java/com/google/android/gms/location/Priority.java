// Stand-in for Google Play services' Priority (com.google.android.gms.location).
package com.google.android.gms.location;

public final class Priority {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
}
