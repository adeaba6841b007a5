package com.whl.quickjs.wrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QuickJS wrapper's object value (com.whl.quickjs, not served by a registry),
 * backed by a JSONObject; toString gives its JSON text.
 */
public final class JSObject {
    public final JSONObject json;

    public JSObject(JSONObject json) {
        this.json = json;
    }

    public void set(String name, Object value) {
        try {
            json.put(name, value instanceof JSObject ? ((JSObject) value).json : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
