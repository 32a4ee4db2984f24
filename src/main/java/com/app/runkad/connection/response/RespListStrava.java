/*
 * Reply with Strava entries and Long values in extra, both empty if omitted.
 */
package com.app.runkad.connection.response;

import com.app.runkad.model.Strava;

import java.util.ArrayList;
import java.util.List;

public class RespListStrava extends Resp {
    public List<Strava> list = new ArrayList<>();
    public List<Long> extra = new ArrayList<>();
}
