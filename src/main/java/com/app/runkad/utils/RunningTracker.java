/*
 * Tracks one running session from a one-second Timer whose ticks are posted to the main thread.
 * Each tick reads the latest fix from GPSLocationService, adds the distance from the previous fix,
 * speaks each completed kilometre, and appends a point to a pipe-separated coordinate string. It
 * then asks a listener to draw the new segment and pushes the totals into a Running model.
 * startRunning must come first: it creates the timer, the model and the Double counters that the
 * getters unbox. pauseRunning and stopRunning set endDate, clear isRunning and update the model,
 * but only stopRunning cancels the timer. Duration, calories, pace and steps are derived from
 * startDate, endDate and totalDistance, using fixed values of 70 kg and a 0.76 m stride.
 */
package com.app.runkad.utils;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.app.runkad.model.Running;
import com.app.runkad.services.GPSLocationService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class RunningTracker extends AppCompatActivity {
    /**
     * Metres travelled before another point is appended to mapCoord and the notification is
     * refreshed.
     */
    private static final int MAP_DISTANCE_LIMIT = 10;
    /**
     * Metres per spoken split.
     */
    private static final int PARTIAL_DISTANCE_LIMIT = 1000;

    private Location previousLocation;
    private Location currentLocation;
    private Location startLocation;
    /**
     * The boxed counters are null until startRunning, so methods that unbox them, such as
     * getTotalDistanceKm, throw before then.
     */
    private Double totalDistance;
    private Double partialDistance;
    private Double partialMapDistance;
    /**
     * Holds pace in minutes per kilometre, not a speed; see updateAverageSpeed.
     */
    private Double avgSpeed;
    private Double averageSpeedKmh;
    private Double calBurned;

    private Date startDate;
    private Date endDate;
    /**
     * Start time of the current kilometre split, used by timePerKm.
     */
    private Date previousTime;
    private boolean isRunning;
    /**
     * While true, the next processed tick only seeds the start and previous locations instead of
     * adding distance.
     */
    private boolean isFirstLocation;
    private RunningListener runningListener;

    private final Handler handler;
    private final GPSLocationService gpsService;
    private final TextToVoice textToVoice;
    private final SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());

    private String type = "RUN";
    private String id;
    /**
     * A sequence of "|lat,lng" entries, starting with the start point.
     */
    private String mapCoord;
    private int partialKms;

    private Timer timer;
    private TimerTask timerTask;

    public interface RunningListener {
        void onDrawMap(Location previousLocation, Location currentLocation);
    }

    private Running running;

    /**
     * The handler is bound to the main looper, so timer ticks and notification updates run on the
     * main thread.
     */
    public RunningTracker(GPSLocationService gpsService, Context applicationContext) {
        this.gpsService = gpsService;
        this.textToVoice = new TextToVoice(applicationContext);
        this.handler = new Handler(Looper.getMainLooper());
        this.isFirstLocation  = true;
    }

    public void setRunningListener(RunningListener runningListener) {
        this.runningListener = runningListener;
    }

    public void setType(String type){ this.type = type;}


    /**
     * A TimerTask cannot be scheduled twice, so each start builds a fresh task before scheduling
     * it with no delay and a 1000 ms period. Any older timer is cancelled first so that two timers
     * never tick together. The id is the start time in milliseconds.
     */
    public void startRunning() {
        isFirstLocation  = true;
        id =  String.valueOf(System.currentTimeMillis());
        startDate = Calendar.getInstance().getTime();
        totalDistance = partialDistance = partialMapDistance = avgSpeed = averageSpeedKmh = calBurned =0.0;
        partialKms = 0;
        isRunning = true;
        running = new Running();
        textToVoice.text_to_voice("Running started");
        updateNotification("Running started...", "Partial distance: " + formatDistance());
        initTimerTask();
        if (timer != null) timer.cancel();
        this.timer = new Timer();
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * The timer only exists after startRunning, so calling this earlier throws on timer.cancel.
     */
    public void stopRunning() {
        endDate = Calendar.getInstance().getTime();
        textToVoice.text_to_voice("Running stopped");
        isFirstLocation  = true;
        isRunning = false;
        timer.cancel();
        updateRunningData();
        updateNotification("Running stopped", "Total distance: " + formatDistance());
    }

    /**
     * The timer keeps firing, but ticks do nothing while isRunning is false. Unlike stop,
     * isFirstLocation is set to false here.
     */
    public void pauseRunning() {
        endDate = Calendar.getInstance().getTime();
        textToVoice.text_to_voice("Running paused");
        isFirstLocation  = false;
        isRunning = false;
        updateRunningData();
        updateNotification("Running paused", "Total distance: " + formatDistance());
    }

    public String getId(){
        return id;
    }

    public Running getRunning(){return running;}

    /**
     * The time string is discarded; the lasting effect is the calBurned update made by
     * getCaloriesBurned.
     */
    private void processAll()
    {

        getTotalTime();
        getCaloriesBurned();
    }

    public String getStartDate() {return startDate != null ? dateFormat.format(startDate) : "";}

    public String getStartTime() {
        return startDate != null ? timeFormat.format(startDate) : "";
    }

    public String getEndTime() {
        return endDate != null ? timeFormat.format(endDate) : "";
    }

    public String getMapCoordinates(){ return mapCoord;}
    public String getStartPoint() {
        return startLocation != null ? formatCoordinates(startLocation) : "";
    }
    public String getEndPoint() {
        return currentLocation != null ? formatCoordinates(currentLocation) : "";
    }

    /**
     * Going through String.valueOf keeps the short decimal form. For example, 2.675 rounds to
     * 2.68, whereas new BigDecimal(2.675) holds 2.67499... and would round to 2.67.
     */
    public static BigDecimal round(double unrounded, int precision) {
        return new BigDecimal(String.valueOf(unrounded)).setScale(precision,
                RoundingMode.HALF_UP);
    }

    public double getTotalDistanceKm() {
        return totalDistance / 1000;
    }

    public Double getTotalDistanceMeters() {
        return totalDistance;
    }

    public boolean isRunning(){
        return isRunning;
    }

    /**
     * Hours are not wrapped; for example, 3,723,000 ms gives "01:02:03". A missing date throws
     * inside the try and yields "-:-".
     */
    public String getTotalTime() {
        try {
            long difference = Math.abs(endDate.getTime() - startDate.getTime());
            int seconds = (int) (difference / (1000) % 60);
            int minutes = (int) ((difference / (1000 * 60)) % 60);
            int hours = (int) (difference / (1000 * 60 * 60));
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
        }
        catch (Exception e){return "-:-";}
    }

    /**
     * For RUN, oxygen is round(3.5 × 8.3 × 70) = 2034, so 30 minutes gives 2034 × 30 / 200 = 305.1
     * kcal. Other types use MET 5.0, and a null type returns "-:-". calBurned changes only here,
     * so the model's calories stay at their last computed value until this is called.
     */
    public String getCaloriesBurned() {

        try{
            long durationInMillis = Math.abs(endDate.getTime() - startDate.getTime());
            double weight = 70;
            double durationInMinute = (double)durationInMillis/( 1000*60);
            long oxygenConsumed;
            double metValue;
            try{
                if (type.equalsIgnoreCase("RUN")) {
                    metValue = 8.3;
                }
                else {
                    metValue = 5.0;
                }
                oxygenConsumed = Math.round(3.5*metValue*weight);
            }
            catch(Exception e){
                return "-:-";
            }

            calBurned = oxygenConsumed * durationInMinute /200;
            try{
                return String.valueOf(round(calBurned,2));
            }
            catch (Exception e){ return "-:-";}
        }
        catch (Exception e){ return "-:-"; }
    }

    private String formatDistance() {
        return Tools.formatDistance(getTotalDistanceMeters().longValue());
    }

    private String formatCoordinates(Location location) {
        return location.getLatitude() + "," + location.getLongitude();
    }

    /**
     * Formats the pace with two decimals and then swaps the point for a colon, so 5.5 becomes
     * "5:50". The exception from a null value is caught and returns "-".
     */
    public String getAverageSpeed(){
        try{
            DecimalFormat df =
                    new DecimalFormat("#,##0.00", new DecimalFormatSymbols(Locale.US));
            String speed = df.format(avgSpeed);
            return speed.replace('.', ':');
        }
        catch (Exception e){ return "-";}
    }

    /**
     * For example, 5 km in 30 minutes gives hours = 0.5, averageSpeedKmh = 10 and a pace of (0.5 /
     * 5) × 60 = 6. Zero distance sets the pace to 0. If endDate is still null, the exception is
     * swallowed and both values stay unchanged.
     */
    private void updateAverageSpeed()
    {
        try{
            long difference = Math.abs(endDate.getTime() - startDate.getTime());
            double totalDistanceKm = getTotalDistanceKm();
            double hours = (double) difference/ (1000 * 60 * 60);
            averageSpeedKmh =  totalDistanceKm/hours;
            avgSpeed = totalDistanceKm == 0 ? 0 : (hours/totalDistanceKm)*60 ;
        }
        catch (Exception ignored){}
    }

    /**
     * Posts to the main-thread handler, because this is also reached from timer ticks.
     */
    private void updateNotification(final String title, final String content) {
        handler.post(() -> {
            gpsService.updateNotification(title, content);
        });
    }

    /**
     * Each tick recomputes pace from the current endDate, then processes location only while
     * running and only when the fix reports a speed.
     */
    private void initTimerTask() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(() -> {

                    currentLocation = gpsService.getCurrentLocation();

                    updateAverageSpeed();
                    Log.d("CLOCK", "clocking...");
                    // PROCESSING LOCATION DATA
                    if (isRunning && currentLocation.hasSpeed()) {
                        // On the first usable fix, the start and previous locations and the split
                        // clock are seeded, and mapCoord is started; no distance is added.
                        if (isFirstLocation) {
                            startLocation = currentLocation;
                            previousLocation = currentLocation;
                            previousTime = Calendar.getInstance().getTime();
                            mapCoord = "|" + getStartPoint();
                            isFirstLocation  = false;
                        } else {
                            // endDate advances on every processed tick, so duration and pace
                            // follow the clock while running.
                            endDate = Calendar.getInstance().getTime();
                            double distanceBetween = distanceBetween();

                            updateAverageSpeed();
                            totalDistance += distanceBetween;
                            Log.e("RUNNING : speed : ", String.valueOf(avgSpeed) + " | dist : " + totalDistance);
                            partialDistance += distanceBetween;
                            partialMapDistance += distanceBetween;
                            // The overshoot past 1000 m is dropped when the counter resets, so
                            // each split covers slightly more than a kilometre.
                            if (partialDistance > PARTIAL_DISTANCE_LIMIT) {
                                partialDistance = 0.0;
                                partialKms++;
                                timePerKm(partialKms);
                            }
                            if (partialMapDistance > MAP_DISTANCE_LIMIT) {
                                partialMapDistance = 0.0;
                                mapCoord += "|" + getEndPoint();
                                updateNotification("Running started...", "Partial distance: " + formatDistance());
                            }
                            // The listener receives the segment before previousLocation moves
                            // forward.
                            if (runningListener != null)
                                runningListener.onDrawMap(previousLocation, currentLocation);
                            previousLocation = currentLocation;

                        }
                        updateRunningData();
                    }
                });
            }
        };
    }

    /**
     * Location.distanceTo returns metres.
     */
    private double distanceBetween() {
        return previousLocation.distanceTo(currentLocation);
    }

    /**
     * Any exception, for example a null model before startRunning, is swallowed and leaves the
     * model partly updated.
     */
    private void updateRunningData()
    {
        try {
            running.distance = totalDistance.longValue();
            running.duration = Math.abs(endDate.getTime() - startDate.getTime());
            running.calories = calBurned.longValue();
            running.avg_speed = avgSpeed;
            running.step = getStep();
        }catch(Exception e){}
    }

    /**
     * Minutes wrap at 60. A split of 375,000 ms is spoken as "1 kilometers, in 6, 15", and the
     * split clock then restarts.
     */
    private void timePerKm(int kms)
    {
        try {
            Date currentTime = Calendar.getInstance().getTime();
            long difference =  currentTime.getTime() - previousTime.getTime();

            long minutes = (difference / (1000 * 60)) % 60;
            long seconds = (difference / 1000) % 60;
            this.textToVoice.text_to_voice(kms + " kilometers, in " + minutes + ", " + seconds);

            previousTime = currentTime;
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Truncates toward zero; for example, 760 m / 0.76 gives 1000 steps.
     */
    public Long getStep(){
        double averageStrideLength = 0.76;
        Double numberOfSteps = (getTotalDistanceKm() * 1000) / averageStrideLength;

        return numberOfSteps.longValue();
    }



}
