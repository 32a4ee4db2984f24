package com.app.runkad.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.runkad.TestBackend;
import com.app.runkad.connection.response.RespUser;
import com.app.runkad.data.Constant;
import com.app.runkad.model.param.ParamUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    /** Signs in a stranger and records the callbacks in the order they come. */
    private List<String> signInStranger() throws Exception {
        List<String> calls = new ArrayList<>();
        new Request(RuntimeEnvironment.getApplication()).signIn(new ParamUser("nobody@test.local", "x"), new RequestListener<RespUser>() {
            @Override
            public void onSuccess(RespUser resp) {
                calls.add("success");
            }

            @Override
            public void onFailed(String messages) {
                calls.add("failed:" + messages);
            }

            @Override
            public void onFinish() {
                calls.add("finish");
            }
        });
        TestBackend.idleUntil(() -> calls.contains("finish"));
        return calls;
    }

    @Test
    public void refusedReplyAndFailedConnectionBothReachOnFailedThenOnFinish() throws Exception {
        TestBackend.start();
        assertEquals(List.of("failed:USER_NOT_FOUND", "finish"), signInStranger());

        Constant.SERVER_URL = "http://127.0.0.1:1/";
        List<String> calls = signInStranger();
        assertEquals(2, calls.size());
        assertTrue(calls.get(0).startsWith("failed:") && calls.get(0).length() > "failed:".length());
        assertEquals("finish", calls.get(1));
        TestBackend.start();
    }
}
