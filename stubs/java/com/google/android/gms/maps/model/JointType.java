// Stand-in for Google Play services maps' JointType (com.google.android.gms.maps.model).
package com.google.android.gms.maps.model;

public final class JointType {
    public static final int ROUND = 2;
}
