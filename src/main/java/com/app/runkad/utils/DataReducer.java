/*
 * Simplifies a polyline of LatLng points with the Simplify library. Each point is mapped into a
 * plane by scaling latitude and longitude by a million, and the degree tolerance is scaled the
 * same way. The kept points are then copied into a new ArrayList.
 */
package com.app.runkad.utils;

import android.util.Log;

import com.goebl.simplify.PointExtractor;
import com.goebl.simplify.Simplify;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class DataReducer {


    /**
     * Latitude becomes x and longitude y. MULTIPLIER is a compile-time constant, so this
     * initializer sees 1e6 even though it runs before that field's declaration.
     */
    private static final PointExtractor<LatLng> locationPointExtractor = new PointExtractor<LatLng>() {
        @Override
        public double getX(LatLng point) {
            return point.latitude * MULTIPLIER;
        }

        @Override
        public double getY(LatLng point) {
            return point.longitude * MULTIPLIER;
        }
    };

    private static final double MULTIPLIER = 1e6;

    private static final int TOLERANCE = 3;
    private static final double TOLERANCE_DEGREE = 2.7131056142774923e-05;

    public static List<LatLng> reduce(List<LatLng> locations) {
        // The empty array is only a type token, both for Simplify and for toArray.
        LatLng[] sampleArray = new LatLng[0];

        Simplify<LatLng> simplify = new Simplify<>(sampleArray, locationPointExtractor);

        // The tolerance works out to about 27.13 in extractor units, and the true flag selects the
        // library's highest-quality mode.
        LatLng[] locations_result = simplify.simplify(
                locations.toArray(sampleArray),
                // tolerance scaled to the same units as the point extractor
                TOLERANCE_DEGREE * MULTIPLIER,
                true
        );
        Log.d("RDP_ALGORITHM", "before : " + locations.size() + " | after : " + locations_result.length);
        List<LatLng> listResult = new ArrayList<>();
        for (LatLng l:locations_result) {
            listResult.add(l);
        }
        return listResult;
    }

}
