package com.app.runkad.model.param;

import java.util.HashMap;
import java.util.Map;

/**
 * Report period: type is DAILY, WEEKLY, MONTHLY or YEARLY, dates as yyyy-MM-dd.
 */
public class ParamReport {
    public String type;
    public String start_date;
    public String end_date;

    /**
     * Every key is always present; a field left null goes in as a null value.
     */
    public Map<String, String> getParams() {
        Map<String, String> param = new HashMap<>();
        param.put("type", type);
        param.put("start_date", start_date);
        param.put("end_date", end_date);
        return param;
    }
}
