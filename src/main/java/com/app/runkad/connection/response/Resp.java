package com.app.runkad.connection.response;

import java.io.Serializable;

/**
 * Common part of every reply: status is "success" or "failed", messages the server's code.
 */
public class Resp implements Serializable {
    /**
     * Both default to empty, not null, when the reply omits them.
     */
    public String status = "";
    public String messages = "";
}
