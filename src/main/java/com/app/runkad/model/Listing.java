/*
 * Serializable listing record with contact details, opening times, rating fields, coordinates and
 * a call-to-action text and link; category is a Long while category_name is a String.
 */
package com.app.runkad.model;

import java.io.Serializable;

public class Listing implements Serializable {
    public Long id;
    public String name;
    public Long city;
    public Float star_hotel;
    public Float rating_avg;
    public Integer review_count;
    public String excerpt;
    public String description;
    public String address;
    public String phone;
    public String open_time;
    public String close_time;
    public String days_open;
    public String image;
    public String type;
    /**
     * Coordinates are boxed Doubles with no default, so they are null when absent.
     */
    public Double lat;
    public Double lng;
    public Integer featured;
    public String cta_text;
    public String cta_link;
    public Long category;
    public String category_name;

}
