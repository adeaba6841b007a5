package com.github.tvbox.osc.ui.common.activity;

import androidx.base.CloudItem;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Subclassing keeps List<CloudItem> available to Gson at runtime.
 */
public final class CloudItemListType extends TypeToken<List<CloudItem>> {
}
