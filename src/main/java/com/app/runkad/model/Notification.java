package com.app.runkad.model;

import java.io.Serializable;

/**
 * One notification; read starts false, and created_at is a number, not a date string.
 */
public class Notification implements Serializable {
    public Long id;
    public String type;
    public String object;
    public String link;
    public String title;
    public String content;
    public String image;
    public Long created_at;
    public Boolean read = false;
}
