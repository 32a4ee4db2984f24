/*
 * Serializable record of one activity, shaped like Running plus timestamps, a challenge name and
 * Strava fields; totals default to zero, type to "RUN" and image to empty.
 */
package com.app.runkad.model;

import java.io.Serializable;

public class History implements Serializable {
    public Long id;
    public String created_at;
    public String updated_at;
    public Long user_app_id;
    public String type = "RUN";
    public Long challenge_id;
    public String challenge_name;
    public Long distance = 0L;
    public Long step = 0L;
    public Long duration = 0L;
    public Long calories = 0L;
    public Double avg_speed = 0D;
    public Integer finish = 0;
    public String image = "";
    public Long strava_activity_id;
    /**
     * Primitive boolean, so it reads false when never set.
     */
    public boolean strava_synced;


}
