// Stand-in for the Facebook SDK class com.facebook.widget.ProfilePictureView: a grey placeholder.
package com.facebook.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class ProfilePictureView extends View {
    private String profileId;

    public ProfilePictureView(Context context) {
        this(context, null);
    }

    public ProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.GRAY);
    }

    public void setProfileId(String id) {
        // Only stored; unlike the SDK view, no picture is fetched or drawn.
        profileId = id;
    }
}
