package com.github.tvbox.osc.ui.common.activity;

import androidx.base.CloudItem;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Carries the List<CloudItem> type argument for Gson at runtime.
 */
public final class CloudListType extends TypeToken<List<CloudItem>> {
}
