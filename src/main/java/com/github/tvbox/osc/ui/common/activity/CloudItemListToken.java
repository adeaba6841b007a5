package com.github.tvbox.osc.ui.common.activity;

import androidx.base.CloudItem;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Lets Gson deserialize into List<CloudItem> with the element type intact.
 */
public final class CloudItemListToken extends TypeToken<List<CloudItem>> {
}
