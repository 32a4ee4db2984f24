/*
 * Room database whose only table is notification, reached through getDAO; create opens or builds
 * the file runkad.db.
 */
package com.app.runkad.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.app.runkad.room.table.NotificationEntity;

@Database(entities = {NotificationEntity.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public abstract DAO getDAO();

    /** Main-thread queries are allowed: the screens read it on the main thread. */
    public static AppDatabase create(Context context) {
        // With destructive fallback, a version change that has no migration drops and rebuilds the
        // table, so stored notifications are lost instead of the open failing.
        return Room.databaseBuilder(context, AppDatabase.class, "runkad.db")
                .allowMainThreadQueries()
                .fallbackToDestructiveMigration()
                .build();
    }
}
