/*
 * Serializable pair of a text label and a Long distance value.
 */
package com.app.runkad.model;

import java.io.Serializable;

public class Report implements Serializable {
    public String label;
    public Long distance;
}
