// Stand-in for the Facebook SDK class com.facebook.RequestAsyncTask: runs on the main looper.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class RequestAsyncTask {
    private final Request[] requests;

    public RequestAsyncTask(Request... requests) {
        this.requests = requests;
    }

    /** Posts the requests and their callbacks to the main looper; nothing runs inside this call. */
    public RequestAsyncTask execute() {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Request r : requests) {
                // The graph is queried on the main thread, not in a background task as in the SDK.
                Response response = Graph.run(r);
                if (r.callback != null) r.callback.onCompleted(response);
            }
        });
        return this;
    }
}
