/*
 * Builds the update check's requests and runs them on one shared OkHttp client. asyncGet and
 * asyncPost first check the URL, then build their request and pass it to send. send enqueues the
 * call, and every outcome is posted through a single main-looper Handler: the body text, a non-2xx
 * status, or an I/O failure. A URL that cannot be parsed is the one exception: its onError runs at
 * once on the caller's thread, and nothing is queued.
 */
package com.vector.update_app;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's HttpManager for the update check: OkHttp on its own threads, answers on the main
 * thread. A POST sends the params as a multipart form, a GET as the query.
 */
public class UpdateHttpManager implements HttpManager {
    /**
     * Static, so every instance shares one connection pool and one dispatcher. A connect or read
     * that takes longer than 10 s ends up in onFailure.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    /**
     * Bound to the main looper whatever thread builds the manager, so every answer posted through
     * it runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void asyncGet(String url, Map<String, String> params, Callback callback) {
        // Returns null for text that is not an http or https URL, such as a relative path.
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            callback.onError("bad url " + url);
            return;
        }
        HttpUrl.Builder builder = parsed.newBuilder();
        // Each pair is appended after any query the URL already carries, with OkHttp encoding it.
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        send(new Request.Builder().url(builder.build()).get().build(), callback);
    }

    @Override
    public void asyncPost(String url, Map<String, String> params, Callback callback) {
        // Checked here because Request.Builder.url(String) throws IllegalArgumentException on such
        // text instead of returning null.
        if (HttpUrl.parse(url) == null) {
            callback.onError("bad url " + url);
            return;
        }
        RequestBody body;
        if (params.isEmpty()) {
            // A multipart body needs at least one part.
            body = new FormBody.Builder().build();
        } else {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.addFormDataPart(param.getKey(), param.getValue());
            }
            body = builder.build();
        }
        send(new Request.Builder().url(url).post(body).build(), callback);
    }

    private void send(Request request, final Callback callback) {
        // enqueue returns at once; both callbacks below run on an OkHttp thread.
        CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // getMessage may be null, and String.valueOf turns it into the text null, so
                // onError never gets a null.
                answerError(callback, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The try closes the body on every path, including the early return for an error
                // status, which releases the connection.
                try (ResponseBody body = response.body()) {
                    // Any code outside 200 to 299 becomes an error, for example HTTP 404, and the
                    // body is not read.
                    if (!response.isSuccessful()) {
                        answerError(callback, "HTTP " + response.code());
                        return;
                    }
                    // string() blocks while it reads, so it runs here, off the main thread, and
                    // before the try closes the body.
                    final String text = body == null ? "" : body.string();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(text);
                        }
                    });
                } catch (IOException e) {
                    // A failure while reading the body is reported the same way as a network
                    // failure.
                    answerError(callback, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    private void answerError(final Callback callback, final String error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(error);
            }
        });
    }
}
