/*
 * Declares the backend endpoints as a Retrofit interface, and each method returns a Call that
 * Request enqueues. Paths are relative to the base address of the instance Request gets from
 * RestAdapter. List and report endpoints take their filters as a string map sent as query values.
 * Sign-in, sign-up, profile update, password reset, run upload and device registration send a
 * request body. The remaining calls pass single values as named query parameters.
 */
package com.app.runkad.connection;

import com.app.runkad.connection.response.*;
import com.app.runkad.model.Running;
import com.app.runkad.model.param.ParamDevice;
import com.app.runkad.model.param.ParamResetPass;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface API {

    @GET("api/config")
    Call<RespConfig> config();

    @POST("api/user/signin")
    Call<RespUser> signIn(@Body Map<String, String> params);

    @POST("api/user/signup")
    Call<RespUser> signUp(@Body Map<String, String> params);

    @POST("api/user/update")
    Call<RespUser> updateUser(@Body Map<String, String> params);

    /**
     * Marked Query, so the email goes in the address even though the method is POST.
     */
    @POST("api/user/forgot")
    Call<Resp> userForgotPassword(@Query("email") String email);

    @POST("api/user/reset")
    Call<Resp> userResetPassword(@Body ParamResetPass param);

    @GET("api/home")
    Call<RespHome> home(@QueryMap Map<String, String> params);

    @GET("api/leaderboard")
    Call<RespListLeaderboard> leaderboard(@QueryMap Map<String, String> params);

    @GET("api/challenge/list")
    Call<RespListChallenge> challenges(@QueryMap Map<String, String> params);

    @GET("api/challenge/dropdown")
    Call<RespListChallenge> challengeDropdown(@QueryMap Map<String, String> params);

    @GET("api/running/histories")
    Call<RespHistories> histories(@QueryMap Map<String, String> params);

    @POST("api/running/add")
    Call<RespRunning> runningAdd(@Body Running running);

    @POST("api/running/delete")
    Call<RespRunning> deleteRunning(@Query("id") Long id);

    @GET("api/report")
    Call<RespReport> report(@QueryMap Map<String, String> params);

    @GET("api/gallery/list")
    Call<RespListGallery> galleries(@QueryMap Map<String, String> params);

    @GET("api/gallery/details")
    Call<RespGallery> galleryDetails(@Query("id") Long id);

    @GET("api/news-event/details")
    Call<RespNewsEvent> newsEvent(@Query("id") Long id);

    @GET("api/text")
    Call<RespText> text(@Query("type") String type);

    @POST("api/device")
    Call<Resp> notifDevice(@Body ParamDevice param);

    @GET("api/strava/activities")
    Call<RespListStrava> stravaActivities(@Query("user_id") Long userId);

    /**
     * Sent as three query values; Retrofit leaves a null value out of the request.
     */
    @POST("api/strava/sync")
    Call<Resp> stravaSync(@Query("user_id") Long userId, @Query("strava_activity_id") Long stravaActivityId, @Query("challenge_id") Long challengeId);
}
