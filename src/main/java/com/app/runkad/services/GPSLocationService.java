/*
 * Foreground service that gets GPS fixes from the fused location provider and keeps the latest one
 * in currentLocation. Bound clients reach it through LocationServiceBinder to read the fix or the
 * ready flag. The first fix after creation is announced by speech and changes the ongoing
 * notification to "Ready". Because each location request ends after one result, fresh fixes depend
 * on startListening being called again: from onStartCommand, from getCurrentLocation, or directly
 * by a client.
 */
package com.app.runkad.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.app.runkad.R;
import com.app.runkad.activity.ActivityRunning;
import com.app.runkad.utils.TextToVoice;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

public class GPSLocationService extends Service {

    private  final LocationServiceBinder binder = new LocationServiceBinder();
    private FusedLocationProviderClient fusedLocationClient;
    private LocationRequest locationRequest;
    private TextToVoice ttv;
    private static final String CHANNEL_ID = "Channel_GPSLocationService";
    /**
     * The same id is used by startForeground and updateNotification, so each update replaces the
     * service's ongoing notification rather than adding a new one.
     */
    private static final int NOTIFICATION_ID = 12345678;
    private NotificationManager notificationManager;
    private Notification.Builder builder;


    /**
     * Stays false until the first fix after onCreate, then stays true, so the voice prompt and the
     * "Ready" update happen once per service instance.
     */
    private Boolean isReady = false;

    private Location currentLocation;




    public class LocationServiceBinder extends Binder {
        public GPSLocationService getService() {
            return GPSLocationService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult == null) {
                return;
            }
            Location location = locationResult.getLastLocation();
            // On the first fix currentLocation is still null, so nothing is logged. Later fixes
            // log the distance in meters from the previous fix and the speed in m/s.
            if(currentLocation!=null) Log.e("LOCATION_CHANGE : ", location.getLatitude()+" | "+location.getLongitude()+" | "+currentLocation.distanceTo(location)+" | Sp : "+location.getSpeed());
            currentLocation = locationResult.getLastLocation();
            if (!isReady) {
                ttv.text_to_voice("Location found");
                updateNotification("Ready", "");
                isReady = true;
            }

        }
    };


    @Override
    public void onCreate() {
        // This already requests an update before ttv exists. The callback runs on the main looper,
        // though, so it cannot fire until onCreate returns and ttv is set.
        initializeFuseLocation();
        startForeground(NOTIFICATION_ID, createNotification());
        ttv = new TextToVoice(this);
        // Must follow startForeground, because createNotification is what sets builder and
        // notificationManager, which this method uses.
        updateNotification("Waiting for location...", "");
        isReady = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        startListening();
        // With START_STICKY the system may restart the service after killing it. Restarts may pass
        // a null intent, which is unused here.
        return START_STICKY;
    }

    public void stopService() {
        if (fusedLocationClient != null)
            fusedLocationClient.removeLocationUpdates(locationCallback);
        // Passing true also removes the ongoing notification. stopSelf then leads to onDestroy,
        // which removes updates again and shuts down speech.
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fusedLocationClient.removeLocationUpdates(locationCallback);
        ttv.shutdown();
    }

    private void initializeFuseLocation(){
        if (fusedLocationClient == null) {
            // setMaxUpdates(1) ends each request after a single result. This is why startListening
            // is called repeatedly rather than once.
            locationRequest = new LocationRequest.Builder(0) .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setIntervalMillis(1000).setMinUpdateIntervalMillis(1000*8).setMaxUpdates(1).build();
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());
            startListening();
        }

    }

    public void startListening(){
        // Results are delivered on the main thread, so the callback and other main-thread code
        // never touch currentLocation or isReady at the same time.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
    }


    public  Boolean getReady(){
        return isReady;
    }

    /**
     * Returns the stored fix at once, which is null before the first result. The request started
     * here only updates currentLocation later, so a caller sees the previous fix.
     */
    public  Location getCurrentLocation(){
        startListening();
        return currentLocation;
    }



    //Notification section
    private Notification createNotification() {
        // builder and notificationManager are only created on API 26 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent notificationIntent = new Intent(this, ActivityRunning.class);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            // CLEAR_TOP with SINGLE_TOP brings an existing ActivityRunning to the front instead of
            // stacking a new one.
            notificationIntent
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_IMMUTABLE);

            builder = new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                    .setSmallIcon(R.drawable.logo)
                    .setContentTitle("Keep Running")
                    .setContentIntent(pendingIntent).setOnlyAlertOnce(true)
                    .setAutoCancel(false);
            String name = "Notification for Service";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
        return builder.build();
    }
    public void updateNotification(String title, String message){
        builder.setContentTitle(title);
        builder.setContentText(message);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }



}
