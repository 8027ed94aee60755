package com.vector.update_app;

/*
 * Stand-in for the AppUpdate library's HttpManager (com.vector.update_app, not served): how the
 * update manager sends its check. The app supplies the implementation (UpdateHttpManager).
 */

import java.util.Map;

/**
 * Lacks the library's download method for fetching the APK.
 */
public interface HttpManager {

    void asyncGet(String url, Map<String, String> params, Callback callback);

    void asyncPost(String url, Map<String, String> params, Callback callback);

    /**
     * Answered on the main thread.
     */
    interface Callback {

        void onResponse(String result);

        void onError(String error);
    }
}
