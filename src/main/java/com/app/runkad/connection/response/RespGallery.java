/*
 * Reply with a list of Image, empty when the reply omits it.
 */
package com.app.runkad.connection.response;

import com.app.runkad.model.Image;

import java.util.ArrayList;
import java.util.List;

public class RespGallery extends Resp {
    public List<Image> images = new ArrayList<>();
}
