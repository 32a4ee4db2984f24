/*
 * Holds user account fields as strings and builds a parameter map from those that are set;
 * provider starts as "EMAIL", so it appears in the map unless a caller clears it.
 */
package com.app.runkad.model.param;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ParamUser {

    public String id;
    public String name;
    public String team;
    public String email;
    public String password;
    public String provider = "EMAIL";
    public String image_url;
    public String device_id;

    public ParamUser() {}

    /**
     * Sets only email and password; provider keeps its "EMAIL" default.
     */
    public ParamUser(String email, String password) {
        this.email = email;
        this.password = password;
    }

    /**
     * Skips every null or empty field, so new ParamUser(e, p) with non-empty e and p yields
     * exactly three keys: email, provider with "EMAIL", and password. A fresh map is built on each
     * call.
     */
    public Map<String, String> getParams() {
        Map<String, String> param = new HashMap<>();
        if (!TextUtils.isEmpty(id)) param.put("id", this.id);
        if (!TextUtils.isEmpty(name)) param.put("name", this.name);
        if (!TextUtils.isEmpty(team)) param.put("team", this.team);
        if (!TextUtils.isEmpty(email)) param.put("email", this.email);
        if (!TextUtils.isEmpty(provider)) param.put("provider", this.provider);
        if (!TextUtils.isEmpty(password)) param.put("password", this.password);
        if (!TextUtils.isEmpty(image_url)) param.put("image_url", this.image_url);
        if (!TextUtils.isEmpty(device_id)) param.put("device_id", this.device_id);
        return param;
    }

}
