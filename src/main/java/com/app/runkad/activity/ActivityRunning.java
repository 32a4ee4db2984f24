/*
 * Records one run or walk on a map, using a bound foreground location service as the single source
 * of route, stats and state. onCreate binds to and starts the service. When it connects, the
 * screen either picks up a run already in progress or sends INIT_SERVICE and polls every second
 * until the service reports a fix, then shows START. START starts the service's run and begins a
 * 3-second refresh loop that copies the service's Running into the views and redraws the route.
 * STOP stops the service, snapshots the map as base64 and uploads it with the Running through
 * Request, showing retry dialogs on failure.
 */
package com.app.runkad.activity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.app.runkad.R;
import com.app.runkad.connection.Request;
import com.app.runkad.connection.RequestListener;
import com.app.runkad.connection.response.RespRunning;
import com.app.runkad.data.DataApp;
import com.app.runkad.data.SharedPref;
import com.app.runkad.databinding.ActivityRunningBinding;
import com.app.runkad.model.Challenge;
import com.app.runkad.model.Running;
import com.app.runkad.model.User;
import com.app.runkad.services.MyForegroundService;
import com.app.runkad.utils.MapUtils;
import com.app.runkad.utils.Tools;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityRunning extends AppCompatActivity {

    private static final String TAG = "RUNNING_LOGGER";
    /**
     * Choices in the type dialog; showSingleChoiceDialog uses the array index to preselect the
     * current type.
     */
    private static final String[] typeArray = new String[]{"RUN", "WALK"};
    private ActivityRunningBinding binding;
    /**
     * True from startRunning until stopRunning, pauseRunning or onDestroy; decides whether the
     * primary button starts or stops, and whether a tick with no Running keeps polling.
     */
    private Boolean isRunning = false;

    /**
     * Local copy of the service's Running, refreshed on each tick and taken again in stopRunning;
     * after a successful save it holds the server's record, which SEE ROUTE passes on.
     */
    private Running running;

    /**
     * Comes from the "OBJ" extra when given; otherwise onServiceConnected takes it from the
     * service, so a reopened screen keeps the challenge of the run in progress.
     */
    private Challenge challenge;

    /**
     * Set once back has been pressed; the success dialog's OK calls finish only when this is true.
     */
    private boolean onBackAction = false;
    private SharedPref sharedPref;
    /**
     * One Intent reused for every command; its action is set just before each direct
     * onStartCommand call on the bound service.
     */
    private Intent gpsIntent;

    // GOOGLE MAP
    private GoogleMap mMap;
    /**
     * While a camera animation runs, new moves are dropped instead of queued; both callbacks reset
     * it, so the next refresh tick can move the camera again.
     */
    private boolean animationInProgress = false;

    /**
     * Null until onServiceConnected; startRunning, stopRunning and the snapshot code use it
     * without a check, so they rely on the connection having been made.
     */
    private MyForegroundService gpsService;
    private ProgressDialog progressDialog;

    /**
     * Defaults to RUN; overwritten from the service's Running when a run is found in progress.
     */
    private String type = "RUN";
    private Timer timer;
    /**
     * Bound to the main looper so each refresh tick touches views on the UI thread; onDestroy
     * removes everything posted to it.
     */
    private final Handler liveDataHandler = new Handler(Looper.getMainLooper());

    /**
     * Opens the screen only when getMissingPermission returns an empty list; otherwise it just
     * asks for permissions, and the user has to try again once they are granted.
     */
    public static void navigate(ActivityMain activity, Challenge object) {
        if (activity.getMissingPermission().isEmpty()) {
            Intent i = new Intent(activity, ActivityRunning.class);
            i.putExtra("OBJ", object);
            activity.startActivity(i);
        } else {
            activity.checkPermissions();
        }
    }

    /**
     * Same permission gate, without a challenge; onServiceConnected then takes any challenge the
     * service already holds.
     */
    public static void navigate(ActivityMain activity) {
        if (activity.getMissingPermission().isEmpty()) {
            Intent i = new Intent(activity, ActivityRunning.class);
            activity.startActivity(i);
        } else {
            activity.checkPermissions();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityRunningBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        sharedPref = new SharedPref(this);
        challenge = (Challenge) getIntent().getSerializableExtra("OBJ");

        // Bound through the application context and unbound the same way in onDestroy; the extra
        // startService keeps the service running after the unbind, so a run can go on with no
        // screen open.
        gpsIntent = new Intent(getApplication(), MyForegroundService.class);
        getApplication().bindService(gpsIntent, serviceConnection, BIND_AUTO_CREATE);
        startService(gpsIntent);

        progressDialog = new ProgressDialog(this);

        // Controls stay hidden until either the service reports ready (onRunningInit) or a run in
        // progress is found (onServiceConnected).
        binding.cardInfo.setVisibility(View.GONE);
        binding.btnPrimary.setVisibility(View.GONE);
        binding.btnSecondary.setVisibility(View.GONE);
        binding.btnPrimary.setOnClickListener(view -> {
            if (!isRunning) {
                startRunning();
            } else {
                stopRunning();
            }
        });

        // Toggles pause in the service; the label always shows the next action, so it reads RESUME
        // while paused. The command goes to the bound instance directly, not through startService.
        binding.btnSecondary.setOnClickListener(view -> {
            if (gpsService == null) return;
            if (gpsService.getIsPause()) {
                gpsIntent.setAction("RESUME_SERVICE");
                binding.btnSecondary.setText("PAUSE");
            } else {
                gpsIntent.setAction("PAUSE_SERVICE");
                binding.btnSecondary.setText("RESUME");
            }
            gpsService.onStartCommand(gpsIntent, 0, 0);
        });

        // The home button shows only when ActivityMain.active is false; it opens the splash screen
        // and closes this one.
        binding.toolbarMenuHome.setVisibility(!ActivityMain.active ? View.VISIBLE : View.GONE);
        binding.toolbarMenuHome.setOnClickListener(view -> {
            ActivitySplash.navigate(ActivityRunning.this);
            finish();
        });

        binding.toolbarMenuClose.setOnClickListener(view -> onBackPressed());

        binding.type.setText(type);
        binding.lytType.setOnClickListener(view -> showSingleChoiceDialog());

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_fragment);
        // The map loads asynchronously; until this callback mMap stays null, which the camera,
        // draw and clear helpers check for.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;
                mMap.setMyLocationEnabled(true);
            }
        });
    }

    /**
     * Follows the user at zoom 18, turned to the location's bearing with no tilt; a call made
     * mid-animation is ignored, so the camera catches up on a later tick.
     */
    private void animateGoogleMap(Location location) {
        if (mMap == null) return;
        LatLng currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(currentLocation)
                .zoom(18)
                .bearing(location.getBearing())
                .tilt(0)
                .build();

        if (!animationInProgress) {
            animationInProgress = true;
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), new GoogleMap.CancelableCallback() {
                @Override
                public void onCancel() {
                    animationInProgress = false;
                }

                @Override
                public void onFinish() {
                    animationInProgress = false;
                }
            });
        }
    }


    /**
     * Also called from onServiceConnected for a run already in progress; then getIsRunning is true
     * and the START_SERVICE block is skipped, so the existing run continues rather than
     * restarting.
     */
    private void startRunning() {
        isRunning = true;
        // Wipes the whole map, including a route just drawn by onServiceConnected; the refresh
        // loop redraws it once two ticks in a row have a location.
        clearPolyline();
        binding.cardInfo.setVisibility(View.VISIBLE);
        binding.btnSecondary.setVisibility(View.VISIBLE);
        binding.btnPrimary.setText("STOP & SAVE");
        if (!gpsService.getIsRunning()) {
            // Started again, as onCreate does, so that a run begun after an earlier stop outlives
            // this screen too.
            startService(new Intent(getApplication(), MyForegroundService.class));
            gpsIntent.setAction("START_SERVICE");
            gpsService.onStartCommand(gpsIntent, 0, 0);
            // Runs after START_SERVICE so the type lands on the service's new Running; this relies
            // on that command having created one.
            gpsService.getRunning().type = type;
        }
        setRunningLiveData();
    }

    /**
     * The Running is taken before stopService so the local copy keeps the final figures used by
     * submitData.
     */
    private void stopRunning() {
        isRunning = false;
        binding.btnPrimary.setText("START");
        binding.btnSecondary.setVisibility(View.GONE);
        running = gpsService.getRunning();
        gpsService.stopService();
        // A run stopped before its first recorded segment has no route to picture or save.
        if (!gpsService.getListPoints().isEmpty()) delaySubmitData();
    }

    /**
     * Same as stopRunning but leaves the secondary button as it is and submits even when no route
     * was recorded.
     */
    private void pauseRunning() {
        isRunning = false;
        binding.btnPrimary.setText("START");
        gpsService.stopService();
        delaySubmitData();
    }

    /**
     * Runs on the Timer's thread every second and hops to the UI thread; it cancels itself once
     * the service is ready, and since a TimerTask can be scheduled only once it serves a single
     * timer per screen.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(() -> onRunningInit());
        }
    };

    /**
     * One poll: nothing happens until the service reports ready, then the wait dialog closes,
     * START appears and the camera jumps to the current fix.
     */
    private void onRunningInit() {
        if (gpsService != null && gpsService.getReady()) {
            progressDialog.cancel();
            binding.btnPrimary.setVisibility(View.VISIBLE);
            binding.btnPrimary.setText("START");
            timerTask.cancel();
            animateGoogleMap(gpsService.getCurrentLocation());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume: a logged-out user is sent to the splash screen in a fresh task,
        // clearing this screen from the back stack.
        if (!DataApp.global().isLogin()) {
            Intent intent = new Intent(this, ActivitySplash.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * Location from the previous tick; the route is redrawn only when both this and the current
     * tick have a location, and a pause resets it.
     */
    Location oldLocation = null;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onBackAction = true;
    }

    /**
     * One refresh tick with three cases. With no Running yet, it retries only while isRunning,
     * otherwise the loop ends. While paused, it clears oldLocation and keeps looping without
     * touching the views. Otherwise it copies the stats, moves the camera and loops. Example:
     * after a pause, the first tick with a fix only moves the camera, and the second also redraws
     * the route.
     */
    private void setRunningLiveData() {
        Running savedRunning = gpsService.getRunning();
        if (savedRunning == null) {
            if (isRunning) delaySetRunningLiveData();
            return;
        }
        if (gpsService.getIsPause()) {
            oldLocation = null;
            delaySetRunningLiveData();
            return;
        }

        running = savedRunning;
        binding.speed.setText(Tools.formatSpeed(running.avg_speed));
        binding.distance.setText(Tools.formatDistance(running.distance));
        binding.step.setText(running.step + "");
        binding.calories.setText(running.calories + "");
        binding.duration.setText(Tools.formatDuration(running.duration));

        Location newLocation = gpsService.getCurrentLocation();
        if (newLocation != null) {
            animateGoogleMap(newLocation);
            if (oldLocation != null) {
                drawPolyLineOnMap();
            }
        }
        oldLocation = newLocation;
        delaySetRunningLiveData();
    }

    private void delaySetRunningLiveData() {
        // Reschedules itself every 3000 ms on the main looper, so the screen refreshes from the
        // service about every 3 seconds while the service holds a Running; onDestroy cancels it.
        liveDataHandler.postDelayed(new TimerTask() {
            @Override
            public void run() {
                setRunningLiveData();
            }
        }, 3000);
    }

    /**
     * Shows the wait dialog, then captures the map and uploads it on success; on capture failure
     * the only choice is RETRY, which repeats the whole capture.
     */
    private void delaySubmitData() {
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        convertMapViewAsImage(new MapCaptureListener() {

            @Override
            public void onFailed() {
                progressDialog.hide();
                new AlertDialog.Builder(ActivityRunning.this)
                        .setTitle("Failed")
                        .setMessage("Failed when convert map to image")
                        .setPositiveButton("RETRY", (dialog, which) -> delaySubmitData())
                        .setCancelable(false)
                        .show();
            }

            @Override
            public void onSuccess(String base64) {
                Log.d("BASE_64_IMAGE", base64);
                submitData(base64);
            }
        });
    }

    /**
     * Fills in the fields the upload needs: user id from DataApp, current type, finish 0,
     * challenge id when there is a challenge, and the snapshot. It requires running to be set,
     * which stopRunning does first.
     */
    private void submitData(String image) {
        User user = DataApp.global().getUser();
        running.user_app_id = user.id;
        running.type = type;
        running.finish = 0;
        if (challenge != null) running.challenge_id = challenge.id;
        running.image = image;
        new Request(this).runningAdd(running, new RequestListener<RespRunning>() {
            @Override
            public void onSuccess(RespRunning resp) {
                // Replaced by the server's copy so SEE ROUTE shows the record as saved.
                running = resp.data;
                onSuccessRequest();
            }

            @Override
            public void onFailed(String messages) {
                onFailRequest();
            }
        });
    }

    /**
     * Retry goes back through delaySubmitData, so the map is snapshotted again before uploading.
     */
    private void onFailRequest() {
        progressDialog.hide();
        new AlertDialog.Builder(this)
                .setTitle("Failed")
                .setMessage("Failed saving data, please check your internet connection and retry")
                .setPositiveButton("RETRY", (dialog, which) -> {
                    dialog.dismiss();
                    delaySubmitData();
                })
                .setCancelable(false)
                .show();
    }

    private void onSuccessRequest() {
        DataApp.pref().setRefreshData(true);
        progressDialog.hide();
        new AlertDialog.Builder(this)
                .setTitle("Success")
                .setMessage("Your running data saved successfully")
                .setNeutralButton("SEE ROUTE", (dialog, which) -> {
                    openRunningRoute();
                })
                .setPositiveButton("OK", (dialog, which) -> {
                    dialog.dismiss();
                    // Closes the screen only when back was pressed while the save was in flight;
                    // otherwise the user stays on the map.
                    if (onBackAction) finish();
                })
                .setCancelable(false)
                .show();
    }

    private void drawPolyLineOnMap() {
        // Clears the whole map and redraws every segment from the service. Each inner list is one
        // segment, drawn as its own polyline so pauses leave gaps. Before the map is ready a
        // later refresh draws it.
        if (mMap == null) return;
        clearPolyline();
        int colorPolyline = getResources().getColor(R.color.primary);
        List<List<LatLng>> listPoints = gpsService.getListPoints();
        for (List<LatLng> list : listPoints) {
            PolylineOptions polylineOptions = new PolylineOptions()
                    .addAll(list)
                    .jointType(JointType.ROUND)
                    .color(colorPolyline)
                    .geodesic(true)
                    .width(9);
            mMap.addPolyline(polylineOptions);
        }
    }

    private void openRunningRoute() {
        ActivityImageRunning.navigate(this, running, challenge != null ? challenge.name : null);
    }

    /**
     * Receives the bound service and sets up the screen from its state: it shares the challenge in
     * either direction, then resumes a run in progress or starts waiting for a first fix.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            if (className.getClassName().endsWith("MyForegroundService")) {
                MyForegroundService.LocationServiceBinder binder = (MyForegroundService.LocationServiceBinder) service;
                gpsService = binder.getService();
                // A challenge passed in with the intent goes to the service; without one, the
                // service's challenge, possibly null, is adopted.
                if (challenge != null) {
                    gpsService.setChallenge(challenge);
                } else {
                    challenge = gpsService.getChallenge();
                }

                Log.d(TAG, "isRunning : " + gpsService.getIsRunning());
                // Resume path: the stored type and both buttons come back, and startRunning
                // restarts the refresh loop without starting a new run.
                if (gpsService.getIsRunning()) {
                    type = gpsService.getRunning().type;
                    binding.type.setText(type);
                    binding.btnPrimary.setVisibility(View.VISIBLE);
                    binding.btnSecondary.setVisibility(View.VISIBLE);
                    progressDialog.cancel();
                    drawPolyLineOnMap();
                    startRunning();
                } else {
                    binding.type.setText(type);
                    progressDialog.setMessage("Waiting for location");
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();

                    gpsIntent.setAction("INIT_SERVICE");
                    // INIT_SERVICE asks the service to get ready; the timer below polls getReady
                    // every 1000 ms starting at once, until onRunningInit cancels the task.
                    gpsService.onStartCommand(gpsIntent, 0, 0);
                    timer = new Timer();
                    timer.schedule(timerTask, 0, 1000);
                }

                if (challenge != null) {
                    binding.challenge.setText("Challenge : " + challenge.name);
                } else {
                    binding.challenge.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            if (className.getClassName().equals("BackgroundService")) {
                gpsService = null;
            }
        }
    };

    /**
     * Stops the refresh loop and the ready poll and unbinds, but does not stop the service, so an
     * active run continues and can be picked up when the screen opens again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRunning = false;
        liveDataHandler.removeCallbacksAndMessages(null);
        if (timer != null) timer.cancel();
        getApplication().unbindService(serviceConnection);
    }

    /**
     * Preselects the entry matching the current type, ignoring case, and falls back to index 0
     * when none matches; for example, type "walk" selects index 1, WALK.
     */
    private void showSingleChoiceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Type");
        int selectedIdx = 0;
        for (int i = 0; i < typeArray.length; i++) {
            if (typeArray[i].equalsIgnoreCase(type)) {
                selectedIdx = i;
                break;
            }
        }
        builder.setSingleChoiceItems(typeArray, selectedIdx, (dialogInterface, i) -> {
            type = typeArray[i];
            binding.type.setText(type);
            dialogInterface.dismiss();
            // The new type is also written into the service's Running, so data shown live and data
            // saved later use the same type. Before START the service may hold none; startRunning
            // hands the type on then.
            if (gpsService != null && gpsService.getRunning() != null) gpsService.getRunning().type = type;
        });
        builder.show();
    }

    private void clearPolyline() {
        if (mMap != null) mMap.clear();
    }

    /**
     * Callback for convertMapViewAsImage: exactly one method is called per capture, with a
     * non-empty base64 string on success.
     */
    private interface MapCaptureListener {
        void onSuccess(String base64);

        void onFailed();
    }

    /**
     * Marks the start in blue and the end in red, fits the camera to the whole route through
     * MapUtils, and takes a snapshot once the animation finishes. The bitmap is cropped to a
     * square, scaled to 400 by 400 and encoded as base64. A cancelled animation, a null bitmap or
     * an empty string each report failure. The markers stay on the map, so each retry adds another
     * pair.
     */
    private void convertMapViewAsImage(MapCaptureListener listener) {
        mMap.addMarker(new MarkerOptions().position(gpsService.getStartLatLang()).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
        mMap.addMarker(new MarkerOptions().position(gpsService.getEndLatLang()).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
        // All segments are merged into one list so the centre and zoom cover the whole route,
        // including the parts before and after pauses.
        List<LatLng> list = new ArrayList<>();
        for (List<LatLng> l : gpsService.getListPoints()) {
            list.addAll(l);
        }
        Pair<LatLng, Integer> pair = MapUtils.getCenterWithZoomLevel(list);
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(pair.first)
                .zoom(pair.second)
                .build();
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), new GoogleMap.CancelableCallback() {
            @Override
            public void onCancel() {
                listener.onFailed();
            }

            @Override
            public void onFinish() {
                mMap.snapshot(bitmap -> {
                    if (bitmap == null) {
                        listener.onFailed();
                        return;
                    }
                    String base64 = Tools.bitmapToBase64(Bitmap.createScaledBitmap(Tools.cropBitmapToSquare(bitmap), 400, 400, true));
                    if (base64 == null || base64.trim().isEmpty()) {
                        listener.onFailed();
                    } else {
                        listener.onSuccess(base64);
                    }
                });
            }
        });
    }
}
