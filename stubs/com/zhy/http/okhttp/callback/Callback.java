// Stand-in for the okhttputils library (not served): the callback of an asynchronous request.
// parseNetworkResponse runs on the network thread; the other methods run on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {

    /** Before the request is sent. */
    public void onBefore(Request request, int id) {
    }

    /** After onResponse or onError. */
    public void onAfter(int id) {
    }

    /** Transfer progress as a fraction from 0 to 1 of {@code total} bytes. */
    public void inProgress(float progress, long total, int id) {
    }

    /** Turns a successful response into the result handed to onResponse. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
