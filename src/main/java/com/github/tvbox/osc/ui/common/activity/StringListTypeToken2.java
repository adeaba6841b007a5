package com.github.tvbox.osc.ui.common.activity;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Captures List<String> as a full generic type for Gson to read.
 */
public final class StringListTypeToken2 extends TypeToken<List<String>> {
}
