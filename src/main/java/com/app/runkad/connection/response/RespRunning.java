/*
 * Reply carrying one Running in data, null when the reply omits it.
 */
package com.app.runkad.connection.response;

import com.app.runkad.model.Running;

public class RespRunning extends Resp {
    public Running data;
}
