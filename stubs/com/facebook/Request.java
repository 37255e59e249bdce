// Stand-in for the Facebook SDK class com.facebook.Request: answered by the in-memory Graph.
package com.facebook;

import android.os.Bundle;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;

public class Request {
    final Session session;
    final String graphPath;
    final Bundle parameters;
    final HttpMethod httpMethod;
    final Callback callback;

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    /**
     * Unlike the SDK, which sends the batch from a background task, the requests here are only
     * queued on the main looper and answered there in order.
     */
    public static RequestAsyncTask executeBatchAsync(Request... requests) {
        return new RequestAsyncTask(requests).execute();
    }

    public static RequestAsyncTask executeMyFriendsRequestAsync(Session session,
            GraphUserListCallback callback) {
        return executeBatchAsync(new Request(session, "me/friends", null, HttpMethod.GET, r -> {
            List<GraphUser> users = null;
            GraphObject g = r.getGraphObject();
            if (g != null) {
                users = new ArrayList<>();
                JSONArray data = g.getInnerJSONObject().optJSONArray("data");
                for (int i = 0; i < data.length(); i++) users.add(new GraphUser(data.optJSONObject(i)) {});
            }
            if (callback != null) callback.onCompleted(users, r);
        }));
    }

    public static RequestAsyncTask executeGraphPathRequestAsync(Session session, String graphPath,
            Callback callback) {
        return executeBatchAsync(new Request(session, graphPath, null, HttpMethod.GET, callback));
    }
}
