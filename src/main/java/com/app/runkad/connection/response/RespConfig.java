/*
 * Reply with a Config in data, or a blank Config if the reply omits it.
 */
package com.app.runkad.connection.response;

import com.app.runkad.model.Config;

public class RespConfig extends Resp {
    public Config data = new Config();
}
