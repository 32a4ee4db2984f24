/*
 * Serializable link between a user and a challenge; ids default to -1, while distance and finish
 * default to 0.
 */
package com.app.runkad.model;

import java.io.Serializable;

public class UserChallenge implements Serializable {
    public Long id = -1L;
    public Long user_app_id = -1L;
    public Long challenge_id = -1L;
    public Long distance = 0L;
    public Integer finish = 0;
}
