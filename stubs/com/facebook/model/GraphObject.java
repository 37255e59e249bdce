// Stand-in for the Facebook SDK class com.facebook.model.GraphObject.
package com.facebook.model;

import org.json.JSONObject;

/**
 * A class here; in the SDK, GraphObject is an interface.
 */
public class GraphObject {
    private final JSONObject json;

    protected GraphObject(JSONObject json) {
        this.json = json;
    }

    public JSONObject getInnerJSONObject() {
        return json;
    }

    public Object getProperty(String name) {
        Object v = json.opt(name);
        return v == JSONObject.NULL ? null : v;
    }
}
