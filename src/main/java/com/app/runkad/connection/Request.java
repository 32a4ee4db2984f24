/*
 * Wraps each backend endpoint in a method that takes a listener, builds the call from its
 * parameters and hands it to one shared execute step. Some calls add the signed-in user's id, read
 * from the shared app data: home and challenges go through withUser, report writes the id into its
 * parameter map, and the Strava calls pass it directly. execute enqueues the call, so results
 * arrive later through the listener. It maps every outcome to onSuccess or onFailed, followed by
 * onFinish.
 */
package com.app.runkad.connection;

import android.content.Context;

import com.app.runkad.connection.response.*;
import com.app.runkad.data.DataApp;
import com.app.runkad.model.Running;
import com.app.runkad.model.param.ParamList;
import com.app.runkad.model.param.ParamReport;
import com.app.runkad.model.param.ParamResetPass;
import com.app.runkad.model.param.ParamUser;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The app's calls to its backend. A reply whose status is not success, or a failed connection,
 * reaches onFailed with the server's message code; onFinish always follows.
 */
public class Request {

    /**
     * Compared against each reply's status without regard to case.
     */
    public static final String SUCCESS = "success";

    private final Context context;
    private final API api;

    public Request(Context context) {
        this.context = context;
        // Each Request gets its own API from RestAdapter.
        this.api = RestAdapter.createAPI();
    }

    public void config(RequestListener<RespConfig> listener) {
        execute(api.config(), listener);
    }

    public void signIn(ParamUser param, RequestListener<RespUser> listener) {
        execute(api.signIn(param.getParams()), listener);
    }

    public void signUp(ParamUser param, RequestListener<RespUser> listener) {
        execute(api.signUp(param.getParams()), listener);
    }

    public void updateUser(ParamUser param, RequestListener<RespUser> listener) {
        execute(api.updateUser(param.getParams()), listener);
    }

    public void userForgotPassword(String email, RequestListener<Resp> listener) {
        execute(api.userForgotPassword(email), listener);
    }

    public void userResetPassword(ParamResetPass param, RequestListener<Resp> listener) {
        execute(api.userResetPassword(param), listener);
    }

    public void home(ParamList param, RequestListener<RespHome> listener) {
        execute(api.home(withUser(param)), listener);
    }

    public void leaderboard(ParamList param, RequestListener<RespListLeaderboard> listener) {
        execute(api.leaderboard(param.getParams()), listener);
    }

    public void challenges(ParamList param, RequestListener<RespListChallenge> listener) {
        execute(api.challenges(withUser(param)), listener);
    }

    public void challengeDropdown(Map<String, String> param, RequestListener<RespListChallenge> listener) {
        execute(api.challengeDropdown(param), listener);
    }

    public void histories(ParamList param, RequestListener<RespHistories> listener) {
        execute(api.histories(param.getParams()), listener);
    }

    public void runningAdd(Running running, RequestListener<RespRunning> listener) {
        execute(api.runningAdd(running), listener);
    }

    public void deleteRunning(Long id, RequestListener<RespRunning> listener) {
        execute(api.deleteRunning(id), listener);
    }

    public void report(ParamReport param, RequestListener<RespReport> listener) {
        Map<String, String> params = param.getParams();
        // Written into the map that getParams returns, and that map is then sent as query values.
        params.put("user_id", userId().toString());
        execute(api.report(params), listener);
    }

    public void galleries(ParamList param, RequestListener<RespListGallery> listener) {
        execute(api.galleries(param.getParams()), listener);
    }

    public void galleryDetails(Long id, RequestListener<RespGallery> listener) {
        execute(api.galleryDetails(id), listener);
    }

    public void newsEvent(Long id, RequestListener<RespNewsEvent> listener) {
        execute(api.newsEvent(id), listener);
    }

    public void text(String type, RequestListener<RespText> listener) {
        execute(api.text(type), listener);
    }

    public void stravaActivities(RequestListener<RespListStrava> listener) {
        execute(api.stravaActivities(userId()), listener);
    }

    public void stravaSync(Long stravaActivityId, Long challengeId, RequestListener<Resp> listener) {
        execute(api.stravaSync(userId(), stravaActivityId, challengeId), listener);
    }

    private Long userId() {
        return DataApp.global().getUser().id;
    }

    /** Lists that depend on who asks carry the signed-in user. */
    private Map<String, String> withUser(ParamList param) {
        // Sets the field on the caller's object, so the id stays on that parameter after the call.
        param.user_id = userId().toString();
        return param.getParams();
    }

    private <T extends Resp> void execute(Call<T> call, RequestListener<T> listener) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                T resp = response.body();
                // For an HTTP error reply Retrofit leaves body() null, so the failure text becomes
                // the status code. Example: status "Success" passes the case-insensitive check,
                // and a 500 reply sends "HTTP 500" to onFailed.
                if (resp != null && SUCCESS.equalsIgnoreCase(resp.status)) {
                    listener.onSuccess(resp);
                } else {
                    listener.onFailed(resp != null ? resp.messages : "HTTP " + response.code());
                }
                // Runs after either branch, so work common to both outcomes belongs in onFinish.
                listener.onFinish();
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // A connection or parsing failure passes the exception's message, or FAILED when
                // it has none.
                listener.onFailed(t.getMessage() != null ? t.getMessage() : "FAILED");
                listener.onFinish();
            }
        });
    }
}
