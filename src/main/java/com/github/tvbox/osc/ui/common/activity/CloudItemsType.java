package com.github.tvbox.osc.ui.common.activity;

import androidx.base.CloudItem;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Subclass so Gson sees the full List<CloudItem> generic type.
 */
public final class CloudItemsType extends TypeToken<List<CloudItem>> {
}
