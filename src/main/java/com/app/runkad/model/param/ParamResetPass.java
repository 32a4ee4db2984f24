/*
 * Serializable payload carrying an email, a reset code and a new password.
 */
package com.app.runkad.model.param;

import java.io.Serializable;

public class ParamResetPass implements Serializable {

    public String email;
    public String reset_code;
    public String new_password;

}
