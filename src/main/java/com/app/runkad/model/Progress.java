/*
 * Serializable progress entry holding a challenge's name, id, target and progress values.
 */
package com.app.runkad.model;

import java.io.Serializable;

public class Progress implements Serializable {
    public String challenge_name;
    public Long challenge_id;
    public Long target;
    public Long progress;
}
