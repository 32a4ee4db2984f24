/*
 * Reply with one NewsEvent, null if omitted, and a list of Image, empty if omitted.
 */
package com.app.runkad.connection.response;

import com.app.runkad.model.Image;
import com.app.runkad.model.NewsEvent;

import java.util.ArrayList;
import java.util.List;

public class RespNewsEvent extends Resp {
    public NewsEvent news_event;
    public List<Image> images = new ArrayList<>();
}
