/*
 * Builds the rows of a single-choice list from an array of strings and marks the row whose
 * position equals the selected index with a check icon. Each row has the check icon on the left
 * and a text column that fills the rest of the width. Any text after a string's first line break
 * becomes a smaller subtitle in the secondary colour. Sizes go through the activity's dp helper,
 * and text views come from its createSymbolText.
 */
package com.github.tvbox.osc.ui.common.activity;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.base.TextLayouts;
import androidx.base.ThemeUtils;

import com.boxplayer.R;

public final class ChoiceListAdapter extends BaseAdapter {
    public final MediaCenterActivity activity;
    public final String[] items;
    public final int selectedIndex;
    /**
     * The selected index is compared with row positions, so a value outside 0 to length-1 leaves
     * every check icon hidden.
     */
    public ChoiceListAdapter(MediaCenterActivity mediaCenterActivity, String[] choices, int selected) {
        activity = mediaCenterActivity;
        items = choices;
        selectedIndex = selected;
    }

    @Override
    public final int getCount() {
        return items.length;
    }

    @Override
    public final Object getItem(int i) {
        return items[i];
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // The recycled view argument is never reused, so each call builds and returns a new row.
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setPadding(activity.dp(8), activity.dp(12), activity.dp(16), activity.dp(12));
        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(R.drawable.ic_detail_action_check);
        imageView.setColorFilter(ThemeUtils.getTextColor(activity));
        // INVISIBLE rather than GONE keeps the icon's 20dp slot, so titles stay aligned whether or
        // not a row is checked.
        imageView.setVisibility(i == selectedIndex ? View.VISIBLE : View.INVISIBLE);
        linearLayout.addView(imageView, new LinearLayout.LayoutParams(activity.dp(20), activity.dp(20)));
        LinearLayout textColumn = new LinearLayout(activity);
        textColumn.setOrientation(LinearLayout.VERTICAL);
        String item = items[i];
        // Items may carry a subtitle after the first line break
        String[] parts = item.split("\\n", 2);
        // Theme colours: dark on a phone's light dialog, light on a TV's darkened one.
        TextView titleView = activity.createSymbolText(parts[0], 16, ThemeUtils.getTextColor(activity));
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        textColumn.addView(titleView);
        // With a limit of 2 the split yields at most two parts, and "Movie\n" gives an empty
        // second part, so no subtitle view is added.
        if (parts.length > 1 && !TextUtils.isEmpty(parts[1])) {
            TextView subtitleView = activity.createSymbolText(parts[1], 13, ThemeUtils.getSecondaryTextColor(activity));
            subtitleView.setMaxLines(2);
            LinearLayout.LayoutParams subtitleParams = TextLayouts.applyLayout(subtitleView, TextUtils.TruncateAt.END, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            subtitleParams.topMargin = activity.dp(6);
            textColumn.addView(subtitleView, subtitleParams);
        }
        
        // Zero width with weight 1 lets the text column take the space left after the icon and the
        // left margin.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        layoutParams.leftMargin = activity.dp(12);
        linearLayout.addView(textColumn, layoutParams);
        linearLayout.setMinimumHeight(activity.dp(72));
        return linearLayout;
    }
}
