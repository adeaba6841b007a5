// Stand-in for the TvRecyclerView library's linear layout manager (not served by Maven Central).
package com.owen.tvrecyclerview.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/** A LinearLayoutManager in the given orientation. */
public class V7LinearLayoutManager extends LinearLayoutManager {
    public V7LinearLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }
}
