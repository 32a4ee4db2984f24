package com.app.runkad.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.app.runkad.room.table.NotificationEntity;

@Database(entities = {NotificationEntity.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public abstract DAO getDAO();

    /** The screens read it on the main thread, as the first commit's code does. */
    public static AppDatabase create(Context context) {
        return Room.databaseBuilder(context, AppDatabase.class, "runkad.db")
                .allowMainThreadQueries()
                .fallbackToDestructiveMigration()
                .build();
    }
}
