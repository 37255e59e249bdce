// Stand-in for the Facebook SDK class com.facebook.model.GraphUser.
package com.facebook.model;

import org.json.JSONObject;

/**
 * A subclass here; an interface in the SDK.
 */
public class GraphUser extends GraphObject {
    protected GraphUser(JSONObject json) {
        super(json);
    }

    public String getId() {
        return getInnerJSONObject().optString("id", null);
    }

    public String getName() {
        return getInnerJSONObject().optString("name", null);
    }
}
