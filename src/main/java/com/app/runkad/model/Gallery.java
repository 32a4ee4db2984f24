/*
 * Serializable data holder for a gallery item; dates stay as plain strings and featured is an
 * Integer with no default, so it may be null.
 */
package com.app.runkad.model;

import java.io.Serializable;

public class Gallery implements Serializable {
    public Long id;
    public String name;
    public String label_type;
    public String image;
    public String description;
    public String location;
    public String event_date;
    public String created_at;
    public String updated_at;
    public Integer featured;

}
