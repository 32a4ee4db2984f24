/*
 * Room queries on the notification table: insert with overwrite, a newest-first list by
 * created_at, lookup by id, an unread count and marking one row read.
 */
package com.app.runkad.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.app.runkad.room.table.NotificationEntity;

import java.util.List;

@Dao
public interface DAO {

    /**
     * A notification whose id already exists replaces that row; a null id lets the database assign
     * a new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertNotification(NotificationEntity notification);

    @Query("SELECT * FROM notification ORDER BY created_at DESC")
    List<NotificationEntity> getAllNotification();

    @Query("SELECT * FROM notification WHERE id = :id LIMIT 1")
    NotificationEntity getNotification(long id);

    /**
     * read is stored as 0 or 1, so rows still false are counted; an empty table gives 0.
     */
    @Query("SELECT COUNT(id) FROM notification WHERE read = 0")
    int getNotificationUnreadCount();

    @Query("UPDATE notification SET read = 1 WHERE id = :id")
    void setNotificationRead(long id);
}
