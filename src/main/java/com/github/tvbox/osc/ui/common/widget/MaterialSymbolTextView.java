/*
 * Draws a vector icon instead of the text when the trimmed text is one of a fixed set of symbol
 * characters, and draws the text normally otherwise. The icon is tinted with the current text
 * colour. Its size is the larger of 20 dp and the text size, capped by the padded content box, and
 * it is centred in that box. The loaded drawable is cached along with the symbol it was loaded
 * for, and is reloaded only when the text changes or no drawable is cached.
 */
package com.github.tvbox.osc.ui.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.boxplayer.R;

public final class MaterialSymbolTextView extends TextView {

    public Drawable iconDrawable;
    public String lastSymbol;

    public MaterialSymbolTextView(Context context) {
        super(context);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        CharSequence text = getText();
        // Trims the text so spaces around a symbol still match; null text becomes an empty string,
        // which maps to no icon.
        String symbol = text == null ? "" : text.toString().trim();
        int iconResId = symbolToIconResId(symbol);
        if (iconResId == 0) {
            super.onDraw(canvas);
            return;
        }

        if (iconDrawable == null || !symbol.equals(lastSymbol)) {
            Drawable source = ContextCompat.getDrawable(getContext(), iconResId);
            // mutate gives this view its own drawable state, so the colour filter set below does
            // not tint other drawables loaded from the same resource.
            iconDrawable = source == null ? null : source.mutate();
            lastSymbol = symbol;
        }
        if (iconDrawable == null) {
            super.onDraw(canvas);
            return;
        }

        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // For example, density 2 and a text size of 48 px give 48, so in a 100 by 60 content box
        // the icon is 48 px with its left edge at the left padding plus 26.
        int iconSize = Math.min(Math.min(availableWidth, availableHeight),
                Math.round(Math.max(iconSizePx(), getTextSize())));
        // When no room is left, neither the icon nor the text is drawn.
        if (iconSize <= 0) return;

        int left = getPaddingLeft() + (availableWidth - iconSize) / 2;
        int top = getPaddingTop() + (availableHeight - iconSize) / 2;
        iconDrawable.setColorFilter(getCurrentTextColor(), PorterDuff.Mode.SRC_IN);
        iconDrawable.setBounds(left, top, left + iconSize, top + iconSize);
        iconDrawable.draw(canvas);
    }

    private int symbolToIconResId(String symbol) {
        // Several look-alike characters map to the same icon; any other text returns 0, which
        // onDraw treats as plain text.
        switch (symbol) {
            case "+":
            case "＋":
                return R.drawable.ic_media_center_add;
            case "…":
            case "⋯":
            case "•••":
                return R.drawable.ic_media_center_more;
            case "×":
            case "✖":
            case "✕":
                return R.drawable.ic_player_close;
            case "‹":
            case "←":
                return R.drawable.ic_material_back;
            case "›":
            case "❯":
                return R.drawable.ic_mobile_chevron_right;
            case "↑":
                return R.drawable.ic_material_arrow_up;
            case "→":
                return R.drawable.ic_material_arrow_forward;
            case "↓":
                return R.drawable.ic_material_arrow_down;
            case "≡":
            case "☰":
                return R.drawable.ic_file_source_reorder;
            case "⏸":
                return R.drawable.ic_player_pause;
            case "▶":
            case "▷":
                return R.drawable.ic_player_play_solid;
            case "✓":
            case "✔":
                return R.drawable.ic_detail_action_check;
            case "✎":
            case "✏":
                return R.drawable.ic_poster_context_edit;
            case "⊖":
                return R.drawable.ic_material_remove_circle;
            case "⊕":
                return R.drawable.ic_material_add_circle;
            default:
                return 0;
        }
    }

    private float iconSizePx() {
        return getResources().getDisplayMetrics().density * 20f;
    }
}
