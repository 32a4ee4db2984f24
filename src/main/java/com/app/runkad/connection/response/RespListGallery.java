/*
 * Reply with a list of Gallery entries, empty when omitted.
 */
package com.app.runkad.connection.response;

import com.app.runkad.model.Gallery;

import java.util.ArrayList;
import java.util.List;

public class RespListGallery extends Resp {
    public List<Gallery> list = new ArrayList<>();
}
