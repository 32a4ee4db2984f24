/*
 * Reply with a list of Report, empty when the reply omits it.
 */
package com.app.runkad.connection.response;

import com.app.runkad.model.Report;

import java.util.ArrayList;
import java.util.List;

public class RespReport extends Resp {
    public List<Report> list = new ArrayList<>();
}
