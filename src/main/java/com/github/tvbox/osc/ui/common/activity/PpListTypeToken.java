package com.github.tvbox.osc.ui.common.activity;

import androidx.base.pp0;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Captures List<pp0.q> as a full generic type for Gson to read.
 */
public final class PpListTypeToken extends TypeToken<List<pp0.q>> {
}
