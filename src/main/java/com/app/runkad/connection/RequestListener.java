package com.app.runkad.connection;

/**
 * Callbacks of one request; each does nothing by default. onFinish follows either result.
 */
public abstract class RequestListener<T> {

    public void onSuccess(T resp) {
    }

    /**
     * Fragments show this text as-is in their error banner.
     */
    public void onFailed(String messages) {
    }

    public void onFinish() {
    }
}
