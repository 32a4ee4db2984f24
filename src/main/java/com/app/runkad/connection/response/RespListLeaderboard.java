/*
 * Reply with a list of Leaderboard rows, empty when the reply omits it.
 */
package com.app.runkad.connection.response;

import com.app.runkad.model.Leaderboard;

import java.util.ArrayList;
import java.util.List;

public class RespListLeaderboard extends Resp {
    public List<Leaderboard> list = new ArrayList<>();
}
