package com.zhy.http.okhttp.callback;

import okhttp3.Call;

/**
 * Part of the okhttputils stand-in: the answer's body as text, or the error; all on the main thread.
 */
public abstract class StringCallback {

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);

    /** Called while a request body with files is written; progress runs from 0 to 1. */
    public void inProgress(float progress, long total, int id) {
    }
}
