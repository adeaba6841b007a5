package com.whl.quickjs.wrapper;

import org.json.JSONArray;

import java.util.List;

/**
 * Stand-in for the QuickJS wrapper's conversion helpers (com.whl.quickjs, not served by a
 * registry): a Java list becomes a JSON-backed array.
 */
public final class JSUtils<T> {
    public Object toArray(QuickJSContext context, List<T> list) {
        return new JSONArray(list);
    }
}
