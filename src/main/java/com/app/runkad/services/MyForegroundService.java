/*
 * Runs as a foreground service that turns fused location fixes into running totals and a drawn
 * route. onCreate builds the location request and the notification, then intents with the actions
 * INIT_SERVICE, START_SERVICE, PAUSE_SERVICE, RESUME_SERVICE and STOP_SERVICE set the state flags
 * that locationCallback reads. For each fix after the first, while not paused, the callback
 * replaces running with a fresh total from processRunning and passes the segment to
 * addHistoryLine, which appends it to listPoints and thins it through reduceLastPoints. A bound
 * client gets the instance through LocationServiceBinder and reads state through the getters,
 * while the notification shows distance, pace and time.
 */
package com.app.runkad.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.app.runkad.R;
import com.app.runkad.activity.ActivityRunning;
import com.app.runkad.data.SharedPref;
import com.app.runkad.model.Challenge;
import com.app.runkad.model.HistoryLine;
import com.app.runkad.model.Running;
import com.app.runkad.utils.DataReducer;
import com.app.runkad.utils.TextToVoice;
import com.app.runkad.utils.Tools;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Foreground service that tracks the device location during a run and
 * accumulates distance, steps, duration, pace, calories and the route points.
 */

public class MyForegroundService extends Service {
    private static final String TAG = "RUNNING_LOGGER";
    private static final String CHANNEL_ID = "ForegroundServiceChannel";
    private static final int NOTIFICATION_ID = 12345678;
    /**
     * Three seconds in milliseconds, used for the request's interval, minimum interval and maximum
     * delay, and as the period of the handler's re-request loop.
     */
    private static final long LOCATION_UPDATE_INTERVAL = 3000;
    private static final long GPS_UPDATE_INTERVAL = 3000;
    /**
     * Number of unreduced points allowed after lastRdpIndex before reduceLastPoints thins the
     * current segment.
     */
    private static final int RDP_POINTS_LIMIT = 20;
    private final LocationServiceBinder binder = new LocationServiceBinder();
    private FusedLocationProviderClient fusedLocationClient;
    private Location startLocation = null;
    private Location currentLocation = null;
    /**
     * Replaced by a new object on every processed fix rather than changed in place, and set to
     * null by stopService, so getRunning can return null after a stop.
     */
    private Running running = null;
    private Boolean isRunning = false;
    private Boolean isPause = false;

    private Handler handler;

    private LocationRequest locationRequest;

    private TextToVoice ttv;

    private Boolean isReady = false;

    private Challenge challenge;

    private long startTime;

    private SharedPref sharedPref;
    /**
     * Holds one inner list per continuous stretch of the route, and a new stretch begins after
     * each pause; indexListPoint selects the stretch being extended.
     */
    private List<List<LatLng>> listPoints = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();

        initializeFuseLocation();

        // createNotification also assigns builder and notificationManager, so it must run before
        // the updateNotification call below.
        startForeground(NOTIFICATION_ID, createNotification());

        // inisiasi ttv
        ttv = new TextToVoice(MyForegroundService.this);

        // init sharedPref
        sharedPref = new SharedPref(this);

        updateNotification("", "Initializing....");

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.getAction() != null) {
                // command initsialize
                if (intent.getAction().equals("INIT_SERVICE") && !isRunning) {
                    Log.d(TAG, "command : INIT_SERVICE");
                    running = new Running();
                    // Starts fixes early so the callback can announce readiness before the run
                    // starts.
                    initLocation();
                }
                // command start
                if (intent.getAction().equals("START_SERVICE")) {
                    // The callback accumulates distance whenever it is not paused, even before
                    // START, so every total is reset here and currentLocation is cleared so the
                    // first fix after start is only a baseline.
                    startLocation = null;
                    currentLocation = null;
                    // -1 is the marker that the callback replaces with the current time on the
                    // first processed segment.
                    startTime = -1L;
                    lastDistance = 0L;
                    paceChangeCount = 0;
                    listPoints = new ArrayList<>();
                    running = new Running();
                    Log.d(TAG, "command : START_SERVICE");
                    isRunning = true;
                    // Only schedules the re-request loop once, because startLocationUpdates checks
                    // whether handler is already set.
                    startLocationUpdates();

                    ttv.text_to_voice("Running start");
                } else if (intent.getAction().equals("PAUSE_SERVICE")) {
                    Log.d(TAG, "command : PAUSE_SERVICE");
                    isPause = true;
                    // Clearing lastEnd makes the first segment after resume open a new inner list
                    // in listPoints, and that list starts unreduced, so lastRdpIndex goes back to
                    // 0.
                    lastEnd = null;
                    lastRdpIndex =  0;

                    updateNotification(" - " + Tools.formatDistance(running.distance), "Paused");
                } else if (intent.getAction().equals("RESUME_SERVICE")) {
                    Log.d(TAG, "command : RESUME_SERVICE");
                    isPause = false;

                    updateNotification(" - " + Tools.formatDistance(running.distance), "Resume");

                } else if (intent.getAction().equals("STOP_SERVICE")) {
                    Log.d(TAG, "command : STOP_SERVICE");
                    stopService();
                }

            }
        }
        // START_STICKY asks the system to recreate the service after it is killed; the intent may
        // then be null, which the check above allows.
        return START_STICKY;
    }


    private void initializeFuseLocation() {
        if (fusedLocationClient == null) {
            // The 0 passed to the builder is replaced by setIntervalMillis; min interval and max
            // delay match it, so fixes are delivered one at a time roughly every three seconds.
            locationRequest = new LocationRequest.Builder(0)
                    .setWaitForAccurateLocation(false)
                    .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
                    .setIntervalMillis(LOCATION_UPDATE_INTERVAL)
                    .setMinUpdateIntervalMillis(LOCATION_UPDATE_INTERVAL)
                    .setMaxUpdateDelayMillis(LOCATION_UPDATE_INTERVAL)
                    .build();
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());
        }
    }

    /**
     * Starts receiving location updates on the main looper.
     */
    @SuppressLint("MissingPermission")
    private void initLocation() {
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
    }

    /**
     * Re-requests location updates periodically while running.
     */
    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        // The null check keeps a repeated START from posting a second loop; stopService resets
        // handler to null so the next run can schedule again.
        if (handler == null) {
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @SuppressLint("MissingPermission")
                @Override
                public void run() {
                    fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
                    // Reposts itself, so updates are re-requested every three seconds until
                    // stopService removes all callbacks.
                    handler.postDelayed(this, LOCATION_UPDATE_INTERVAL);
                }
            }, GPS_UPDATE_INTERVAL);
        }


    }

    /**
     * Receives location updates and accumulates the running stats.
     */
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult == null || locationResult.getLastLocation() == null) {
                return;
            }

            // Handle locations.
            Location newLocation = locationResult.getLastLocation();
            // While paused, startTime and currentLocation keep moving with each fix, so the first
            // segment after resume covers only the time and distance since the last paused fix.
            if (isPause) {
                startTime = System.currentTimeMillis();
                currentLocation = newLocation;
                return;
            }
            // Ensure new location is different from the current location
            if (newLocation != null && currentLocation != null && newLocation != currentLocation) {
                // If startTime hasn't been set, set it to the current time

                if (startTime == -1) {
                    startTime = System.currentTimeMillis();
                }
                // processRunning measures duration from startTime, which is reset after every
                // processed fix, so each segment adds only the time between two fixes, about 3000
                // ms at the set interval.
                running = processRunning(currentLocation, newLocation);

                addHistoryLine(new HistoryLine(currentLocation, newLocation));

                // The start point is the first endpoint of the first processed segment, not the
                // first fix seen.
                if (startLocation == null) {
                    startLocation = currentLocation;
                }
                // Set startTime to current time
                startTime = System.currentTimeMillis();
            }
            // Advanced on every fix, including the first, which becomes the baseline for the next
            // segment.
            currentLocation = newLocation;
            // Only the first fix ever received announces readiness, because isReady is never
            // reset.
            if (!isReady) {
                // send to tts
                ttv.text_to_voice("Location found");

                updateNotification("", "Ready");

                isReady = true;
            } else {
                // Before START only the ready message is shown; live stats appear only while
                // isRunning is true.
                if (isRunning) {
                    String content = "Pace : " + Tools.formatSpeed(running.avg_speed) + " | Time : " + Tools.formatDuration(running.duration);
                    updateNotification(" - " + Tools.formatDistance(running.distance), content);

                }
            }

        }
    };


    /**
     * Removes the loop and the location updates, drops the totals and route state and stops the
     * service, so a later START begins from fresh values.
     */
    public void stopService() {
        if (handler != null) {
            // A null token removes every pending runnable and message on this handler, including
            // the self-reposting loop.
            handler.removeCallbacksAndMessages(null); // Remove any pending callbacks
            handler = null;
        }
        if (fusedLocationClient != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);

        }
        ttv.text_to_voice("Running stopped");
        running = null;
        stopForeground(true);  // Remove notification
        stopSelf();  // Stop the service
        indexListPoint = 0;
        listCurrentHistory = new ArrayList<>();
        isRunning = false;
        isPause = false;
        challenge = null;
        lastEnd = null;
        lastRdpIndex = 0;
        startTime = -1L;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ttv.shutdown();
    }

    private NotificationManager notificationManager;
    private Notification.Builder builder;

    /**
     * Works on the builder and notificationManager that createNotification assigns inside its SDK
     * check, reusing the same NOTIFICATION_ID so the foreground notification is replaced rather
     * than added.
     */
    public void updateNotification(String prefix_title, String content) {
        builder.setContentTitle(getString(R.string.app_name) + prefix_title);
        builder.setContentText(content);
        notificationManager.notify(NOTIFICATION_ID, this.builder.build());
    }

    private Notification createNotification() {
        Intent stopintent = new Intent(this, MyForegroundService.class);
        stopintent.setAction("STOP_SERVICE");
        PendingIntent pendingStopIntent = PendingIntent.getService(this, 0, stopintent, PendingIntent.FLAG_IMMUTABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent MyIntent = new Intent(this, ActivityRunning.class);
            MyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            MyIntent.setAction(Intent.ACTION_MAIN);
            // CLEAR_TOP with SINGLE_TOP brings an existing ActivityRunning to the front instead of
            // stacking a new one.
            MyIntent.setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent MyPendingIntent = PendingIntent.getActivity(this, 0,
                    MyIntent,
                    PendingIntent.FLAG_IMMUTABLE);

            // setOnlyAlertOnce keeps the frequent stat updates from making a sound or vibrating
            // each time.
            builder = new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                    .setSmallIcon(R.drawable.logo)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("Initialization...")
                    .setContentIntent(MyPendingIntent)
                    .setOnlyAlertOnce(true)
                    .addAction(R.drawable.ic_toggle_on, "OPEN", MyPendingIntent)
                    .setAutoCancel(false);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "Notification for Service",
                    NotificationManager.IMPORTANCE_DEFAULT);

            notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        return builder.build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Bound clients call getService to reach this running instance directly and read its getters.
     */
    public class LocationServiceBinder extends Binder {
        public MyForegroundService getService() {
            return MyForegroundService.this;
        }
    }


    /**
     * Builds a new Running from the previous totals plus this segment, so each call adds one
     * fix-to-fix step; pace and calories are then recomputed from the new totals.
     */
    private Running processRunning(Location firstPoint, Location secondPoint) {
        Running run = new Running();

        // Calculate the total distance in meters
        Long distance = (long) firstPoint.distanceTo(secondPoint);
        // Get the current time
        long currentTime = System.currentTimeMillis();

        // Calculate duration in milliseconds
        Long duration = currentTime - startTime;

        Log.d("DURATIOOON", "start : " + startTime + " now : " + currentTime + " result : " + duration);

        run.type = running.type;
        run.distance = running.distance + distance;
        run.step = running.step + getStep(distance);
        run.duration = running.duration + duration;
        run.avg_speed = updateAverageSpeed(run.duration, run.distance);
        run.calories = getCaloriesBurned(run.distance, run.duration);

        Log.d("FOREGROUNDDDD", new Gson().toJson(run));
        return run;
    }

    /**
     * Truncates per call, so a 3 m segment gives 3 / 0.76 = 3.95, counted as 3 steps, while 100 m
     * gives 131.
     */
    public Long getStep(Long distance) {
        // Menghitung total langkah
        double averageStrideLength = 0.76;
        double totalStep = distance / averageStrideLength; // meters to steps

        return (long) totalStep;  // double to long conversion
    }

    /**
     * Uses the MET formula with a fixed 70 kg weight, and the distance argument does not affect
     * the result. For a RUN type after 600000 ms: 3.5 * 8.0 * 70 * 10 / 200 = 98 calories. If
     * running.type is null, the exception is caught and 0 is returned.
     */
    public Long getCaloriesBurned(Long distance, Long duration) {
        double totalCalories = 0f;
        try {
            // Convert distance from meters to kilometers
            double distanceKm = (double) distance / 1000;

            // Calculate MET value based on your speed determination logic
            // Example: 8.0 MET for running at a brisk pace, 5.0 MET for brisk walking
            // Adjust these values based on your desired criteria
            double metValue = running.type.equalsIgnoreCase("RUN") ? 8.0 : 5.0;

            // User's weight in kilograms (replace with actual user data if available)
            double weight = 70.0; // Example weight

            // Duration in minutes
            double durationMinutes = (double) duration / (60 * 1000);

            // Calculate calories burned using the basic formula
            totalCalories = (3.5 * metValue * weight * durationMinutes) / 200;

            Log.d("CALORIES", totalCalories + "");
        } catch (Exception e) {
        }
        return Math.round(totalCalories);
    }


    /**
     * Kept between calls to filter GPS drift in the pace, and reset by START.
     */
    private Long lastDistance = 0L;
    private int paceChangeCount = 0;

    /**
     * Returns pace in minutes per kilometre from the totals, for example 1000 m in 300000 ms gives
     * 5.0. 500 m in 600000 ms gives 20.0, which is over 15 and is reported as 0.0, as is any total
     * under 10 m. paceChangeCount counts calls since the total last grew by at least 2 m, so more
     * than five straight calls with smaller growth also report 0.0.
     */
    private Double updateAverageSpeed(Long duration, Long totalDistance) {
        try {
            // 10 m bisa aja gpsnya gak akurat, jadi di filter dulu
            if (totalDistance < 10) {
                return 0.0;
            }

            // Increment pace change count
            paceChangeCount++;

            // 2 meter bisa jadi asalnya noise juga, jadi diabaikan dulu paceNya
            if (totalDistance - lastDistance < 2 && paceChangeCount > 5) {
                return 0.0;
            }

            // Reset pace change count if pace changed
            if (totalDistance - lastDistance >= 2) paceChangeCount = 0;
            lastDistance = totalDistance;

            // Convert total distance to kilometers
            double totalDistanceKm = totalDistance.doubleValue() / 1000.0;

            // Convert time to minutes
            double timeMinutes = duration.doubleValue() / 1000.0 / 60.0;

            // Calculate average pace (minutes per km)
            double instantSpeed = totalDistanceKm != 0 ? timeMinutes / totalDistanceKm : 0.0;

            // If the pace is slower than 15 mins/km, return 0
            if (instantSpeed > 15.0) {
                return 0.0;
            }
            return instantSpeed;
        } catch (Exception e) {
            // fall back to the previous pace
        }
        // Reached only if an exception is thrown above, and then returns the previous pace.
        return running.avg_speed;
    }

    /**
     * A null lastEnd marks that the next segment starts a new stretch, as it is after START, pause
     * or stop.
     */
    Location lastEnd = null;
    List<LatLng> listCurrentHistory = new ArrayList<>();

    int indexListPoint = 0;
    int lastRdpIndex = 0;

    /**
     * Ignores segments while paused or before START, so no route is drawn outside a run even
     * though the callback still calls it.
     */
    private void addHistoryLine(HistoryLine hl) {
        if (isPause || !isRunning) {
            Log.d("REDUCERR", "on paused");
            return;
        }
        Log.d("REDUCERR", "lastEnd is null : " + (lastEnd == null) + " | listPoints : " + listPoints.size());
        // After a pause, listPoints already holds a stretch, so a fresh list is opened at the next
        // index; on the first segment after START the list is empty and index 0 is used.
        if (lastEnd == null && !listPoints.isEmpty() ) {
            listCurrentHistory = new ArrayList<>();
            indexListPoint++;
        }

        LatLng start = new LatLng(hl.start.getLatitude(), hl.start.getLongitude());
        LatLng end = new LatLng(hl.end.getLatitude(), hl.end.getLongitude());

        lastEnd = hl.end;
        // A fresh stretch stores both endpoints, but after that only the end is stored, since each
        // segment starts where the previous one ended.
        if (listCurrentHistory.isEmpty()) {
            listCurrentHistory.add(start);
            listCurrentHistory.add(end);
        }
        else {
            listCurrentHistory.add(end);
        }

        // Grows the outer list so that set at indexListPoint does not go past its end.
        if(listPoints.size() <= indexListPoint) {
            listPoints.add(new ArrayList<>());
        }
        // The reduced list replaces both the working list and its slot in listPoints, so later
        // points are appended to the thinned version.
        listCurrentHistory = reduceLastPoints(listCurrentHistory);
        listPoints.set(indexListPoint, listCurrentHistory);

        Log.d("REDUCERR", "listPoints : " + listPoints.size() + " | listPoints_sub : " + listPoints.get(indexListPoint).size());

    }

    /**
     * Once more than 20 points follow the reduced prefix, all the points after it are passed to
     * DataReducer and appended after the first lastRdpIndex points. lastRdpIndex then moves to the
     * new length, so a later pass starts after this reduced block.
     */
    public List<LatLng> reduceLastPoints(List<LatLng> listCurrentHistory) {
        // With lastRdpIndex at 0, the 21st point triggers a pass over all 21. If DataReducer
        // returns k points, lastRdpIndex becomes k and the next pass waits until the list holds
        // more than k + 20.
        if (listCurrentHistory.size() - lastRdpIndex > RDP_POINTS_LIMIT) {
            // Ambil titik-titik setelah lastRdpIndex dari listCurrentHistory
            List<LatLng> lastPoints = new ArrayList<>(listCurrentHistory.subList(lastRdpIndex, listCurrentHistory.size()));

            // Kurangi titik-titik menggunakan algoritma RDP
            List<LatLng> reducedPoints = DataReducer.reduce(lastPoints);

            // Gabungkan kembali titik-titik yang dikurangi dengan bagian lain dari listCurrentHistory
            List<LatLng> updatedList = new ArrayList<>(listCurrentHistory.subList(0, lastRdpIndex));
            updatedList.addAll(reducedPoints);
            lastRdpIndex = updatedList.size();

            return updatedList;
        } else {
            return listCurrentHistory;
        }
    }

    /**
     * Joins latitude and longitude as decimal text separated by a comma.
     */
    private String formatCoordinates(Location location) {
        return location.getLatitude() + "," + location.getLongitude();
    }

    // Getter methods
    public Location getCurrentLocation() {
        return currentLocation;
    }

    public Running getRunning() {
        return running;
    }

    public Boolean getIsRunning() {
        return isRunning;
    }

    /**
     * Returns an empty string until the first segment of a run is processed.
     */
    public String getStartPoint() {
        return startLocation != null
                ? formatCoordinates(startLocation)
                : "";
    }

    public String getEndPoint() {
        return currentLocation != null
                ? formatCoordinates(currentLocation)
                : "";
    }

    /**
     * Reads startLocation without a null check, so callers need a processed segment first, which
     * getStartPoint returning non-empty shows.
     */
    public LatLng getStartLatLang() {
        return new LatLng(startLocation.getLatitude(), startLocation.getLongitude());
    }

    public LatLng getEndLatLang() {
        return new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
    }

    public Boolean getReady() {
        return isReady;
    }

    public Challenge getChallenge() {
        return challenge;
    }

    public void setChallenge(Challenge challenge) {
        this.challenge = challenge;
    }

    public Boolean getIsPause() {
        return isPause;
    }

    /**
     * Returns the live list that addHistoryLine keeps changing; START swaps in a new list, so a
     * held reference stops updating after a restart.
     */
    public List<List<LatLng>> getListPoints() {
        return listPoints;
    }
}
