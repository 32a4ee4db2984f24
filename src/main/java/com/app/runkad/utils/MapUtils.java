/*
 * Computes a camera center and zoom level that fit a list of points, and builds a static-map image
 * URL for an encoded polyline. The zoom is derived from the farthest point's great-circle distance
 * from the bounds center.
 */
package com.app.runkad.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.app.runkad.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

public class MapUtils
{

    /**
     * Haversine great-circle distance on a sphere of radius 6,371,000 m, returned in metres as a
     * float.
     */
    private static float distanceInMeter(double srcLat, double srcLng, double destLat, double destLng){
        double r = 6371000; // meters
        double phi1 = Math.toRadians(srcLat);
        double phi2 = Math.toRadians(destLat);
        double deltaPhi = Math.toRadians(destLat - srcLat);
        double deltaLambda = Math.toRadians(destLng - srcLng);

        double a = Math.sin(deltaPhi / 2) * Math.sin(deltaPhi / 2) +
                Math.cos(phi1) * Math.cos(phi2) *
                        Math.sin(deltaLambda / 2) * Math.sin(deltaLambda / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        return (float) (r * c);
    }

    /**
     * Null entries are skipped in both passes. An empty or all-null list makes
     * LatLngBounds.Builder.build throw IllegalStateException, since no point was included.
     */
    public static Pair<LatLng,Integer> getCenterWithZoomLevel(List<LatLng> latLngList) {
        float maxDistanceInMeter = 0;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (LatLng latLng : latLngList) {
            if (latLng == null)
                continue;
            builder.include(latLng);
        }

        LatLng centerLatLng = builder.build().getCenter();

        for (LatLng latLng : latLngList) {
            if (latLng == null)
                continue;
            float latLngDistance = distanceInMeter(centerLatLng.latitude, centerLatLng.longitude, latLng.latitude, latLng.longitude);
            if (latLngDistance > maxDistanceInMeter)
                maxDistanceInMeter = latLngDistance;
        }

        // Each doubling of the farthest distance lowers the zoom by one. For example, 500 m gives
        // x = 1 and zoom 16, 1000 m gives zoom 15, and 250 m gives zoom 17. A zero distance, from
        // a single point or identical points, would make log(0) infinite, so zoom 15 is used
        // instead.
        double x = maxDistanceInMeter / 500;
        int zoomLevel;
        if (x == 0) {
            zoomLevel = 15;
        } else {
            zoomLevel = (int) (16 - Math.log(x) / Math.log(2));
        }
        return new Pair<>(centerLatLng,zoomLevel);
    }

    /**
     * @return url of a simple static map picture from Google
     */
    public static String getStaticMapUrl(Context context, String encodedPolyline) {
        // The key is read from a string resource. The polyline is URL-encoded so that characters
        // such as ? or \ inside it do not break the query string.
        String apiKey = context.getString(R.string.GOOGLE_MAP_API_KEY);
        return "https://maps.google.com/maps/api/staticmap?path=color:0x6200EEff|weight:5|enc:"
                        + Uri.encode(encodedPolyline)
                        +
                        "&size=400x400&style=feature:all&scale=2&sensor=false&key=" + apiKey;
    }
}
