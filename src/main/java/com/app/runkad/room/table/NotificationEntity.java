package com.app.runkad.room.table;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * One notification; read starts false, and created_at is a number, not a date string. A push
 * with no id gets one from the database.
 */
@Entity(tableName = "notification")
public class NotificationEntity implements Serializable {
    /**
     * Long, not long, so a null id lets the database assign one on insert.
     */
    @PrimaryKey(autoGenerate = true)
    public Long id;
    public String type;
    public String object;
    public String link;
    public String title;
    public String content;
    public String image;
    public Long created_at;
    /**
     * Boxed, so a caller can still set null over this default.
     */
    public Boolean read = false;
}
