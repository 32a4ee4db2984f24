/*
 * Serializable activity record with Strava-style fields: times as Long, distance, calories and
 * average speed as Double, and a nested route map.
 */
package com.app.runkad.model;

import java.io.Serializable;

public class Strava implements Serializable {

    public Map map;
    public Long id;
    public String name;
    public String type;
    public Long moving_time;
    public Long elapsed_time;
    public String start_date_local;
    public Double distance;
    public Double calories;
    public Double average_speed;

    /**
     * Nested holder for route polylines; inside Strava the name Map refers to this class, not
     * java.util.Map.
     */
    public static class Map {
        public String id;
        public String polyline;
        public Integer resource_state;
        public String summary_polyline;
    }

}
