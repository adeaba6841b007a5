package com.whl.quickjs.wrapper;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Stand-in for the QuickJS wrapper's context (com.whl.quickjs, not served by a registry): values
 * are JSON-backed and, as with the real context, it may be used only on the thread that made it.
 */
public final class QuickJSContext {
    private final Thread thread = Thread.currentThread();

    public static QuickJSContext create() {
        return new QuickJSContext();
    }

    public JSObject createJSObject() {
        checkThread();
        return new JSObject(new JSONObject());
    }

    /** A JSON object comes back as a JSObject; arrays, strings, numbers and booleans as JSON values. */
    public Object parse(String text) {
        checkThread();
        try {
            Object value = new JSONTokener(text).nextValue();
            return value instanceof JSONObject ? new JSObject((JSONObject) value) : value;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void checkThread() {
        if (Thread.currentThread() != thread) {
            throw new IllegalStateException("QuickJSContext used off the thread that created it");
        }
    }
}
