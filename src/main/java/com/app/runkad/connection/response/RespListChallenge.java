/*
 * Reply with a list of Challenge, empty when the reply omits it.
 */
package com.app.runkad.connection.response;

import com.app.runkad.model.Challenge;

import java.util.ArrayList;
import java.util.List;

public class RespListChallenge extends Resp {
    public List<Challenge> list = new ArrayList<>();
}
