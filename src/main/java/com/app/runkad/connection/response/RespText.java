/*
 * Reply carrying a string in data, empty when the reply omits it.
 */
package com.app.runkad.connection.response;

public class RespText extends Resp {
    public String data = "";
}
