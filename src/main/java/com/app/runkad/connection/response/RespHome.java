/*
 * Reply with event, gallery and news lists, each empty when omitted, plus a user and a progress,
 * each null when omitted.
 */
package com.app.runkad.connection.response;

import com.app.runkad.model.Gallery;
import com.app.runkad.model.NewsEvent;
import com.app.runkad.model.Progress;
import com.app.runkad.model.User;

import java.util.ArrayList;
import java.util.List;

public class RespHome extends Resp {
    public List<NewsEvent> list_event = new ArrayList<>();
    public List<Gallery> list_gallery = new ArrayList<>();
    public List<NewsEvent> list_news = new ArrayList<>();
    public User user;
    public Progress progress;
}
