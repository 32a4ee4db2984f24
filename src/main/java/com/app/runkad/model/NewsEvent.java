/*
 * Serializable news or event item; type and label_type are free strings, start and end dates stay
 * as strings, and featured is a nullable Integer.
 */
package com.app.runkad.model;

import java.io.Serializable;

public class NewsEvent implements Serializable {
    public Long id;
    public String type;
    public String label_type;
    public String name;
    public String excerpt;
    public String description;
    public String cta_link;
    public String image;
    public String start_date;
    public String end_date;
    public Long city;
    public Integer featured;
}
