/*
 * Turns either what a view draws or a picture Glide loads from a URL into a Bitmap, then writes it
 * as a PNG file. Both startDownload paths end in save, which reports through the callback with a
 * Result. getFile alone decides the path: the app's external pictures folder, or an internal
 * Pictures folder when that is unavailable. isFileExist therefore checks the same file a save with
 * that name writes.
 */
package com.app.runkad.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves pictures as PNG files in the app's own pictures folder.
 */
public class Downloader {

    /**
     * success stays false unless compressing into the file succeeded; a failed load reports a
     * fresh Result, which is false.
     */
    public static class Result {
        public boolean success;
    }

    public interface Callback {
        void onFinish(Result result);
    }

    private final Activity activity;

    public Downloader(Activity activity) {
        this.activity = activity;
    }

    /** Saves what the view draws. */
    public void startDownload(String name, View view, Callback callback) {
        // A view not yet laid out has zero width or height, which createBitmap rejects, so each
        // side is raised to at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        callback.onFinish(save(activity, name, bitmap));
    }

    /** Loads the picture at url and saves it. */
    public void startDownload(String name, String url, Callback callback) {
        // The callback fires later, once Glide delivers the bitmap or gives up, not before this
        // method returns.
        Glide.with(activity).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                callback.onFinish(save(activity, name, resource));
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                callback.onFinish(new Result());
            }

            // Nothing to release here: the bitmap goes straight to save and is not kept.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    private static Result save(Context context, String name, Bitmap bitmap) {
        Result result = new Result();
        // try-with-resources closes the stream on every path; any exception, such as a folder that
        // cannot be written, yields success false.
        try (FileOutputStream out = new FileOutputStream(getFile(context, name))) {
            result.success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            result.success = false;
        }
        return result;
    }

    public static File getFile(Context context, String name) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when shared storage is unavailable, so a folder under
        // the internal files directory is used.
        if (dir == null) dir = new File(context.getFilesDir(), "Pictures");
        dir.mkdirs();
        // The .png suffix is added only when missing: "run" and "run.png" both name run.png, so a
        // later save with either name overwrites it.
        return new File(dir, name.endsWith(".png") ? name : name + ".png");
    }

    public static boolean isFileExist(Context context, String name) {
        return getFile(context, name).exists();
    }
}
