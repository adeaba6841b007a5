/*
 * Carries the generic type HashMap of String to String for Gson parsing.
 */
package com.github.tvbox.osc.ui.common.activity;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public final class StringMapTypeToken extends TypeToken<HashMap<String, String>> {
}
