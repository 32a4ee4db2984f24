/*
 * Builds the Retrofit client for the backend API; createAPI makes a fresh OkHttp client and
 * Retrofit instance on every call and reads the server address at that moment.
 */
package com.app.runkad.connection;

import android.os.Handler;
import android.os.Looper;

import com.app.runkad.data.Constant;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestAdapter {

    public static API createAPI() {
        // A connection attempt may take up to 10 s and each read up to 20 s.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constant.getServerUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                // As on a device; Retrofit finds no Android platform under a plain JVM.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
        return retrofit.create(API.class);
    }
}
