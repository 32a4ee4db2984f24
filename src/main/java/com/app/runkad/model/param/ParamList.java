/*
 * Holds optional list query values as strings and turns them into a request parameter map; callers
 * set only the fields they need, then read the map from getParams.
 */
package com.app.runkad.model.param;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ParamList {

    public String count;
    public String page;
    public String keywords;
    public String category;
    public String user_id;
    public String listing;
    public String type;
    public String featured;
    public String column;
    public String order;
    public String challenge_id;

    public ParamList() {

    }

    /**
     * Adds each field under a key equal to its field name, skipping any that TextUtils.isEmpty
     * rejects (null or ""); with only page "2" and count "10" set, the result holds just those two
     * keys. Each call builds a fresh map.
     */
    public Map<String, String> getParams() {
        Map<String, String> param = new HashMap<>();
        if (!TextUtils.isEmpty(count)) param.put("count", this.count);
        if (!TextUtils.isEmpty(page)) param.put("page", this.page);
        if (!TextUtils.isEmpty(keywords)) param.put("keywords", this.keywords);
        if (!TextUtils.isEmpty(category)) param.put("category", this.category);
        if (!TextUtils.isEmpty(user_id)) param.put("user_id", this.user_id);
        if (!TextUtils.isEmpty(listing)) param.put("listing", this.listing);
        if (!TextUtils.isEmpty(type)) param.put("type", this.type);
        if (!TextUtils.isEmpty(featured)) param.put("featured", this.featured);
        if (!TextUtils.isEmpty(column)) param.put("column", this.column);
        if (!TextUtils.isEmpty(order)) param.put("order", this.order);
        if (!TextUtils.isEmpty(challenge_id)) param.put("challenge_id", this.challenge_id);
        return param;
    }

}
