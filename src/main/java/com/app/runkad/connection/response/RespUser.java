/*
 * Reply carrying a User in data, null when the reply omits it.
 */
package com.app.runkad.connection.response;

import com.app.runkad.model.User;

public class RespUser extends Resp {
    public User data;
}
