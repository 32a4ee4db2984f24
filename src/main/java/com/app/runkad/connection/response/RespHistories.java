/*
 * Reply with a list of History records, empty when omitted.
 */
package com.app.runkad.connection.response;

import com.app.runkad.model.History;

import java.util.ArrayList;
import java.util.List;

public class RespHistories extends Resp {
    public List<History> list = new ArrayList<>();
}
