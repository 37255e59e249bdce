// Stand-in for the Facebook SDK class com.facebook.Session: sign-in is local, no server involved.
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public class Session {
    private static Session active;
    private SessionState state = SessionState.CREATED;
    private final List<String> permissions = new ArrayList<>();

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest {
        final List<String> permissions;
        StatusCallback callback;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }

        public NewPermissionsRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static Session getActiveSession() {
        return active;
    }

    /** Signs in as the graph's "me", granting exactly the permissions asked. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI,
            List<String> permissions, StatusCallback callback) {
        // Unlike the SDK, no login screen is shown whatever allowLoginUI says. The session opens
        // at once, and the callback follows on the main looper.
        Graph.get();
        Session s = new Session();
        s.grant(permissions);
        s.state = SessionState.OPENED;
        active = s;
        s.post(callback);
        return s;
    }

    public SessionState getState() {
        return state;
    }

    public List<String> getPermissions() {
        return new ArrayList<>(permissions);
    }

    public void closeAndClearTokenInformation() {
        state = SessionState.CLOSED;
        permissions.clear();
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        // Granted at once, without asking the user, unlike the SDK.
        grant(request.permissions);
        post(request.callback);
    }

    private void grant(List<String> asked) {
        if (asked != null) for (String p : asked) if (!permissions.contains(p)) permissions.add(p);
    }

    private void post(StatusCallback callback) {
        SessionState st = state;
        if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.call(this, st, null));
    }
}
