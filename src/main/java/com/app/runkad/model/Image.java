/*
 * Serializable image record with an id, a listing value and a position.
 */
package com.app.runkad.model;

import java.io.Serializable;

public class Image implements Serializable {
    public Long id;
    public Long listing;
    public String name;
    public String label;
    public Integer position;
}
