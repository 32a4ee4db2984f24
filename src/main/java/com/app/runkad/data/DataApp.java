/*
 * Application subclass that builds the app's shared objects once in onCreate and hands them out
 * through static accessors: the database DAO, the main preferences and the session store.
 */
package com.app.runkad.data;

import android.app.Application;

import com.app.runkad.notification.NotificationHelper;
import com.app.runkad.room.AppDatabase;
import com.app.runkad.room.DAO;

public class DataApp extends Application {

    private static DAO dao;
    private static SharedPref sharedPref;
    private static GlobalVariable globalVariable;

    @Override
    public void onCreate() {
        super.onCreate();
        // Every accessor returns null until this onCreate has run.
        dao = AppDatabase.create(this).getDAO();
        sharedPref = new SharedPref(this);
        globalVariable = new GlobalVariable(this);
        NotificationHelper.init(this);
    }

    public static DAO dao() {
        return dao;
    }

    public static SharedPref pref() {
        return sharedPref;
    }

    public static GlobalVariable global() {
        return globalVariable;
    }
}
