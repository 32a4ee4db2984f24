/*
 * Serializable leaderboard row with a name, image and team plus four Long totals, each defaulting
 * to zero.
 */
package com.app.runkad.model;

import java.io.Serializable;

public class Leaderboard implements Serializable {
    public Long id;
    public String name;
    public String image;
    public String team;
    public Long total_distance = 0L;
    public Long total_step = 0L;
    public Long total_duration = 0L;
    public Long total_calories = 0L;

}
