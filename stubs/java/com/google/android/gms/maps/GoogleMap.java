// Stand-in for Google Play services maps' GoogleMap (com.google.android.gms.maps): no tiles; a plain
// view draws the polylines and markers in Web Mercator around the camera target, and snapshot()
// hands on that drawing. Camera moves finish at once (on the main looper).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final List<PolylineOptions> polylines = new ArrayList<>();
    private final List<MarkerOptions> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(2).build();
    private View view;

    GoogleMap() {
    }

    View createView(Context context) {
        view = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawMap(this, canvas);
            }
        };
        return view;
    }

    /**
     * Ignored in this stub; the Maps SDK shows the device's location layer when enabled.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /**
     * The camera jumps to the target and onFinish is posted to the main looper. The Maps SDK
     * instead moves the camera over an animation and can call onCancel.
     */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        camera = update.position;
        invalidate();
        new Handler(Looper.getMainLooper()).post(callback::onFinish);
    }

    /**
     * Returns nothing in this stub, while the Maps SDK returns the added Marker; addPolyline below
     * likewise returns no Polyline.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
        invalidate();
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
        invalidate();
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        invalidate();
    }

    /** The drawing at the view's size; null while the view has none. */
    public void snapshot(SnapshotReadyCallback callback) {
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            callback.onSnapshotReady(null);
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        drawMap(view, new Canvas(bitmap));
        callback.onSnapshotReady(bitmap);
    }

    private void invalidate() {
        if (view != null) view.invalidate();
    }

    private void drawMap(View v, Canvas canvas) {
        float density = v.getResources().getDisplayMetrics().density;
        double world = 256 * density * Math.pow(2, camera.zoom);
        double[] c = project(camera.target, world);
        canvas.drawColor(Color.rgb(232, 234, 230));
        canvas.save();
        canvas.rotate(-camera.bearing, v.getWidth() / 2f, v.getHeight() / 2f);
        canvas.translate((float) (v.getWidth() / 2.0 - c[0]), (float) (v.getHeight() / 2.0 - c[1]));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        for (PolylineOptions line : polylines) {
            Path path = new Path();
            for (int i = 0; i < line.getPoints().size(); i++) {
                double[] p = project(line.getPoints().get(i), world);
                if (i == 0) path.moveTo((float) p[0], (float) p[1]);
                else path.lineTo((float) p[0], (float) p[1]);
            }
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            paint.setStrokeJoin(line.getJointType() == JointType.ROUND ? Paint.Join.ROUND : Paint.Join.MITER);
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (MarkerOptions marker : markers) {
            double[] p = project(marker.getPosition(), world);
            paint.setColor(marker.getIcon() == null ? Color.RED : Color.HSVToColor(new float[]{marker.getIcon().hue, 1, 1}));
            canvas.drawCircle((float) p[0], (float) p[1], 8 * density, paint);
        }
        canvas.restore();
    }

    private static double[] project(LatLng p, double world) {
        double sin = Math.sin(Math.toRadians(p.latitude));
        return new double[]{(p.longitude + 180) / 360 * world, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world};
    }
}
