// Stand-in for the okhttputils library (not served): a built request, run either asynchronously with
// a callback (delivered on the Android main thread) or synchronously.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class RequestCall {

    /** Builds the okhttp request when the call is executed (so a bad url fails there). */
    public interface RequestFactory {
        Request create();
    }

    private final RequestFactory factory;
    /**
     * Every callback here receives id 0, while the library passes the id set on the request
     * builder, a setter these builders do not offer.
     */
    private final int id = 0;

    public RequestCall(RequestFactory factory) {
        this.factory = factory;
    }

    /** Runs the request on the calling thread. */
    public Response execute() throws IOException {
        Request request;
        try {
            request = factory.create();
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
        return OkHttpUtils.getInstance().client().newCall(request).execute();
    }

    /**
     * Runs the request in the background; onBefore, inProgress (upload), onResponse or onError,
     * then onAfter are called on the main thread. A call cancelled by tag reports nothing more.
     */
    public void execute(final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        Request request;
        try {
            request = factory.create();
        } catch (final RuntimeException e) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(null, e, id);
                    callback.onAfter(id);
                }
            });
            return;
        }
        if (request.body() != null) {
            request = request.newBuilder()
                    .method(request.method(), new ProgressBody(request.body(), callback, id, main)).build();
        }
        final Request sent = request;
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onBefore(sent, id);
            }
        });
        OkHttpUtils.getInstance().client().newCall(sent).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(main, callback, call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A cancelled call returns silently here, while the library reports an
                    // IOException to onError for a call cancelled before its response is handled.
                    if (call.isCanceled()) {
                        return;
                    }
                    if (!response.isSuccessful()) {
                        deliverError(main, callback, call, new IOException("request failed, response code: " + response.code()));
                        return;
                    }
                    final Object result = callback.parseNetworkResponse(response, id);
                    if (call.isCanceled()) {
                        return;
                    }
                    main.post(new Runnable() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void run() {
                            callback.onResponse(result, id);
                            callback.onAfter(id);
                        }
                    });
                } catch (Exception e) {
                    deliverError(main, callback, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void deliverError(Handler main, final Callback callback, final Call call, final Exception e) {
        // Errors for a cancelled call are dropped here; the library delivers them to onError and
        // onAfter as for any failure.
        if (call.isCanceled()) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
                callback.onAfter(id);
            }
        });
    }

    /** Reports the bytes written of a request body to the callback's inProgress. */
    private static class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final Callback callback;
        private final int id;
        private final Handler main;

        ProgressBody(RequestBody body, Callback callback, int id, Handler main) {
            this.body = body;
            this.callback = callback;
            this.id = id;
            this.main = main;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            Sink counting = new ForwardingSink(sink) {
                private long written;
                private int lastPercent = -1;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    if (total <= 0) {
                        return;
                    }
                    final float progress = written * 1.0f / total;
                    int percent = (int) (progress * 100);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.inProgress(progress, total, id);
                            }
                        });
                    }
                }
            };
            BufferedSink buffered = Okio.buffer(counting);
            body.writeTo(buffered);
            buffered.flush();
        }
    }
}
