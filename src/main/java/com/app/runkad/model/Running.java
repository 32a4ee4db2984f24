/*
 * Serializable activity record for a single run; the numeric totals default to zero, type to
 * "RUN", finish to 0 and image to an empty string.
 */
package com.app.runkad.model;

import java.io.Serializable;

public class Running implements Serializable {
    public Long id;
    public Long user_app_id;
    public String type = "RUN";
    public Long challenge_id;
    public Long distance = 0L;
    public Long step = 0L;
    public Long duration = 0L;
    public Long calories = 0L;
    public Double avg_speed = 0D;
    public Integer finish = 0;
    public String image = "";


}
