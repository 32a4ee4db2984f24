/*
 * Serializable challenge record with a distance target; target_distance and active default to
 * zero, and user_challenge can hold a linked UserChallenge.
 */
package com.app.runkad.model;

import java.io.Serializable;

public class Challenge implements Serializable {
    public Long id;
    public String name;
    public String description;
    public Long target_distance = 0L;
    public String image;
    public String created_at;
    public Integer active = 0;
    public String start_date;
    public String end_date;

    public UserChallenge user_challenge;

}
