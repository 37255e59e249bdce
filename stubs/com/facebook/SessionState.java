// Stand-in for the Facebook SDK class com.facebook.SessionState.
package com.facebook;

public enum SessionState {
    /**
     * Only three of the SDK's session states.
     */
    CREATED, OPENED, CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }
}
