/*
 * Captures List<ba> as a full generic type for Gson to read.
 */
package com.github.tvbox.osc.ui.common.activity;

import androidx.base.ba;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class BaListTypeToken4 extends TypeToken<List<ba>> {
}
