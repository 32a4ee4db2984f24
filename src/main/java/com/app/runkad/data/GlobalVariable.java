/*
 * Stores session values as strings in the SESSION_PREF preferences file: the user and the server
 * config as Gson JSON, and the temp email as plain text. Each getter parses the stored string
 * again, so a caller gets a new object every time and must pass it to a setter to keep any change.
 */
package com.app.runkad.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.runkad.model.Config;
import com.app.runkad.model.User;
import com.google.gson.Gson;

/**
 * The signed-in session, kept in SharedPreferences so it survives a restart; a User with id -1
 * is nobody.
 */
public class GlobalVariable {

    private static final String USER = "USER";
    private static final String TEMP_EMAIL = "TEMP_EMAIL";
    private static final String SERVER_CONFIG = "SERVER_CONFIG";

    private final SharedPreferences sharedPreferences;
    private final Gson gson = new Gson();

    public GlobalVariable(Context context) {
        sharedPreferences = context.getSharedPreferences("SESSION_PREF", Context.MODE_PRIVATE);
    }

    public boolean isLogin() {
        return getUser().id != -1L;
    }

    public User getUser() {
        // Gson returns null for a null string, so an empty store yields a default User.
        User user = gson.fromJson(sharedPreferences.getString(USER, null), User.class);
        return user != null ? user : new User();
    }

    public void setUser(User user) {
        // apply updates memory at once and writes to disk in the background, so a getUser right
        // after already sees the new user.
        sharedPreferences.edit().putString(USER, gson.toJson(user)).apply();
    }

    public void logout() {
        // Once the key is removed, getUser falls back to a default User.
        sharedPreferences.edit().remove(USER).apply();
    }

    public String getTempEmail() {
        return sharedPreferences.getString(TEMP_EMAIL, "");
    }

    public void setTempEmail(String email) {
        sharedPreferences.edit().putString(TEMP_EMAIL, email).apply();
    }

    public Config getServerConfig() {
        Config config = gson.fromJson(sharedPreferences.getString(SERVER_CONFIG, null), Config.class);
        return config != null ? config : new Config();
    }

    public void setServerConfig(Config config) {
        sharedPreferences.edit().putString(SERVER_CONFIG, gson.toJson(config)).apply();
    }
}
