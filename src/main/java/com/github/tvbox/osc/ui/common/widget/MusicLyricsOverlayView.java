/*
 * Shows time-synced lyrics over the music player in one of two ways: as TextViews stacked in a
 * ScrollView, or, when recyclerMode is on, as rows of an externally supplied RecyclerView served
 * by LyricsAdapter. setLyrics parses the lyric text into sorted LrcFormat.Line entries and
 * rebuilds whichever display is active. setPlaybackPosition then picks the current line, restyles
 * it and scrolls toward it. Both paths share lines and currentLine, and -1 in currentLine means no
 * line is current. A control bar above the lyrics holds the earlier and later buttons, plus a
 * title, subtitle and close button in full-screen use; resetControlLayout rearranges it for a
 * compact host.
 */
package com.github.tvbox.osc.ui.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.base.LyricRowFocusTask;
import androidx.base.LyricRowFocusListener;
import androidx.base.MusicViewHelpers;
import androidx.base.TextLayouts;
import androidx.base.LyricsClickListener;
import androidx.base.ViewStyles;
import androidx.base.LyricLineClickListener;
import androidx.base.LyricRowKeyListener;
import androidx.base.LyricLineOrder;
import androidx.base.LrcFormat;
import androidx.base.LyricsFocusTask;
import androidx.base.LyricsTimingClickListener;
import androidx.base.LyricsCenterTask;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.boxplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;

public final class MusicLyricsOverlayView extends FrameLayout {
    public static final int DEFAULT_INDEX = 0;

    public interface OffsetListener {
    }

    public interface SeekListener {
        void onSeek(long positionMs);
    }

    public final ScrollView scrollView;
    public final LinearLayout lyricsContainer;
    public final LinearLayout controlBar;
    public final TextView titleView;
    public final TextView subtitleView;
    public final ImageView closeButton;
    public final ImageView earlierButton;
    public final ImageView laterButton;
    public final GradientDrawable backgroundGradient;
    /**
     * This task is posted elsewhere on this view; onDetachedFromWindow removes it from this view's
     * queue.
     */
    public final LyricsFocusTask scrollRunnable = new LyricsFocusTask(this, 1);
    public View spacerView;
    public int topPadding;
    public int bottomPadding;
    public List<LrcFormat.Line> lines = Collections.emptyList();
    /**
     * Built by setLyrics in ScrollView mode only, where lineViews[i] shows lines.get(i); it is
     * emptied when there are no lines, so updateLineStyle then finds nothing to restyle.
     */
    public TextView[] lineViews = new TextView[0];
    /**
     * Selects the RecyclerView path. When true, lyricsList, layoutManager and adapter are used
     * without null checks, so they must be assigned before any lyrics or positions arrive.
     */
    public boolean recyclerMode;
    public RecyclerView lyricsList;
    public LinearLayoutManager layoutManager;
    public LyricsAdapter adapter;
    /**
     * Index into lines of the highlighted line, or -1 when no timed line has been reached yet;
     * setLyrics resets it to -1 on both paths.
     */
    public int currentLine = -1;
    /**
     * SystemClock.uptimeMillis value before which centerCurrentLine does nothing. setLyrics clears
     * it to 0 in recycler mode, so the first line change after new lyrics can scroll at once.
     */
    public long lastScrollAllowedAt;
    public long timeOffset;
    public boolean manualScroll;
    public int focusedLine;
    public int keyRepeatCount;
    /**
     * Read when setLyrics builds line views and again in updateLineStyle, so views built before a
     * change keep their old gravity until the next setLyrics.
     */
    public boolean immersive;
    /** Ids of the views the lyric rows hand focus to: LEFT to a control, DOWN past the last row to the seek bar (TV). */
    public int controlFocusId, seekFocusId;
    public SeekListener seekListener;
    public OffsetListener offsetListener;

    public MusicLyricsOverlayView(Context context, boolean fullScreen) {
        super(context);
        setTag("music-lyrics-overlay");
        setVisibility(View.GONE);
        // Kept in a field so setImmersiveArtworkBackground can switch back to this gradient after
        // showing a flat color.
        backgroundGradient = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0xf21f66c7, 0xf229a8d1, 0xf27ae3d1}
        );
        setBackground(backgroundGradient);

        scrollView = new ScrollView(context);
        scrollView.setFillViewport(true);
        scrollView.setClipToPadding(false);
        lyricsContainer = new LinearLayout(context);
        lyricsContainer.setOrientation(LinearLayout.VERTICAL);
        lyricsContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        // Full-screen use gets wider side padding and deeper top and bottom padding; at density 2,
        // the full-screen side padding is dp(112) = 224px.
        int horizontalPadding = dp(fullScreen ? 112 : 30);
        topPadding = dp(fullScreen ? 176 : 140);
        bottomPadding = dp(fullScreen ? 230 : 210);
        lyricsContainer.setPadding(horizontalPadding, topPadding, horizontalPadding, bottomPadding);
        scrollView.addView(lyricsContainer, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        ));
        addView(scrollView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));

        controlBar = new LinearLayout(context);
        controlBar.setGravity(Gravity.CENTER_VERTICAL);
        controlBar.setPadding(
                dp(fullScreen ? 112 : 30),
                dp(8),
                dp(fullScreen ? 112 : 30),
                dp(8)
        );
        titleView = createLyricView(context.getString(R.string.music_player_lyrics), 18, 0xffffffff, true);
        MusicViewHelpers.addSized(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                controlBar,
                titleView
        );
        subtitleView = createLyricView("", 14, 0xccffffff, false);
        subtitleView.setSingleLine(true);
        ViewGroup.MarginLayoutParams subtitleParams = TextLayouts.applyLayout(
                subtitleView,
                TextUtils.TruncateAt.END,
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f
        );
        subtitleParams.setMarginStart(dp(18));
        controlBar.addView(subtitleView, subtitleParams);
        earlierButton = createControlIcon(R.drawable.ic_music_lyrics_earlier);
        earlierButton.setContentDescription(context.getString(R.string.music_lyrics_earlier));
        // The signed step, -500 for earlier and 500 for later, goes into each button's click
        // listener; the buttons are focusable only in full-screen use.
        addSeekButton(controlBar, earlierButton, -500, fullScreen);
        laterButton = createControlIcon(R.drawable.ic_music_lyrics_later);
        laterButton.setContentDescription(context.getString(R.string.music_lyrics_later));
        addSeekButton(controlBar, laterButton, 500, fullScreen);
        closeButton = createControlIcon(R.drawable.ic_player_close);
        closeButton.setContentDescription(context.getString(R.string.music_player_back));
        closeButton.setFocusable(fullScreen);
        closeButton.setClickable(true);
        closeButton.setOnClickListener(new LyricsClickListener(this, 9));
        // Outside full-screen, the title, subtitle and close button are hidden. The two step
        // buttons are re-added at the ends of the bar with a weighted spacer between them, which
        // drops the start margin that addSeekButton gave them.
        if (!fullScreen) {
            closeButton.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            subtitleView.setVisibility(View.GONE);
            controlBar.removeView(earlierButton);
            controlBar.removeView(laterButton);
            controlBar.addView(earlierButton, 0, new LinearLayout.LayoutParams(dp(44), dp(44)));
            spacerView = new View(context);
            controlBar.addView(spacerView, new LinearLayout.LayoutParams(
                    0,
                    1,
                    1
            ));
            controlBar.addView(laterButton, new LinearLayout.LayoutParams(dp(44), dp(44)));
        }
        // The close button is added even when it is GONE, so it takes no space but stays a child
        // of the bar.
        controlBar.addView(closeButton, new LinearLayout.LayoutParams(dp(48), dp(48)));
        LayoutParams controlParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                dp(64),
                Gravity.TOP
        );
        controlParams.topMargin = dp(fullScreen ? 72 : 124);
        addView(controlBar, controlParams);
    }

    /**
     * Draws a filled, outlined rounded background when line has focus and a fully transparent one
     * otherwise. It reads hasFocus() at call time, so it must run again on each focus change;
     * onBindViewHolder also applies it on every bind.
     */
    public static void applyFocusStyle(MusicLyricsOverlayView overlay, TextView line) {
        GradientDrawable background = ViewStyles.createSolidBackground(
                overlay.getContext(),
                line.hasFocus() ? 0xff303c2e : 0x00000000,
                10
        );
        background.setStroke(overlay.dp(2), line.hasFocus() ? 0xffd8e6ac : 0x00000000);
        line.setBackground(background);
    }

    public final void addSeekButton(
            LinearLayout container,
            ImageView button,
            long deltaMs,
            boolean focusable
    ) {
        button.setFocusable(focusable);
        button.setClickable(true);
        button.setBackground(new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0x33ffffff, 0x33ffffff}
        ));
        // deltaMs is fixed into the listener here; resetControlLayout later moves the buttons but
        // keeps these listeners and their steps.
        button.setOnClickListener(new LyricsTimingClickListener(this, deltaMs, 1));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(44), dp(44));
        params.setMarginStart(dp(8));
        container.addView(button, params);
    }

    /**
     * Recycler mode only. It puts the current line, or row 0 when currentLine is -1, at the top of
     * the list, then posts a LyricRowFocusTask for that same index to lyricsList.
     */
    public final void scrollToCurrentLine() {
        if (!recyclerMode) {
            return;
        }
        int index = Math.max(0, currentLine);
        layoutManager.scrollToPositionWithOffset(index, 0);
        lyricsList.post(new LyricRowFocusTask(this, index, 9));
    }

    public final void centerCurrentLine() {
        // Skipped when no line is current, when the view is not shown, or while uptime is still
        // before lastScrollAllowedAt.
        if (!recyclerMode || currentLine < 0 || !isShown()) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (now < lastScrollAllowedAt) {
            return;
        }
        // Focus is checked before scrolling, and LyricsFocusTask is posted only if some view
        // inside the list held it.
        View focused = lyricsList.findFocus();
        // Half the list height minus 26dp, which is half the 52dp row minimum, puts a
        // minimum-height row in the middle. For example, a 600px list at density 1 gives an offset
        // of 300 - 26 = 274, floored at 0 for short lists.
        int offset = Math.max(0, lyricsList.getHeight() / 2 - dp(26));
        layoutManager.scrollToPositionWithOffset(currentLine, offset);
        if (focused != null) {
            lyricsList.post(new LyricsFocusTask(this, 0));
        }
    }

    public final ImageView createControlIcon(int iconResId) {
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(iconResId);
        icon.setScaleType(ImageView.ScaleType.CENTER);
        int padding = dp(10);
        icon.setPadding(padding, padding, padding, padding);
        icon.setImageTintList(ColorStateList.valueOf(0xffffffff));
        return icon;
    }

    /**
     * Rearranges the overlay for a compact host. It sets a transparent background, keeps only the
     * earlier and later buttons at opposite ends with a spacer between, hides the bar itself, and
     * sets slim vertical lyric padding with no side padding. The new padding is stored in
     * topPadding and bottomPadding, so later setLyrics calls keep it.
     */
    public final void resetControlLayout() {
        setBackgroundColor(Color.TRANSPARENT);
        controlBar.removeAllViews();
        titleView.setVisibility(View.GONE);
        subtitleView.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        controlBar.setVisibility(View.GONE);
        controlBar.setPadding(dp(8), 0, dp(8), 0);
        controlBar.setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable earlierBackground = new GradientDrawable();
        earlierBackground.setShape(GradientDrawable.OVAL);
        earlierBackground.setColor(0x33ffffff);
        earlierButton.setBackground(earlierBackground);
        // laterButton gets its own mutated copy of the oval, so the two buttons do not share one
        // drawable's state.
        laterButton.setBackground(earlierBackground.getConstantState().newDrawable().mutate());
        controlBar.addView(earlierButton, new LinearLayout.LayoutParams(dp(44), dp(44)));
        controlBar.addView(new View(getContext()), new LinearLayout.LayoutParams(
                0,
                1,
                1
        ));
        controlBar.addView(laterButton, new LinearLayout.LayoutParams(dp(44), dp(44)));
        // Relies on the bar already having FrameLayout params, which the constructor's addView
        // gave it.
        LayoutParams controlParams = (LayoutParams) controlBar.getLayoutParams();
        controlParams.height = dp(64);
        controlParams.topMargin = 0;
        controlBar.setLayoutParams(controlParams);
        topPadding = dp(16);
        bottomPadding = dp(28);
        lyricsContainer.setPadding(0, topPadding, 0, bottomPadding);
    }

    /**
     * Parses lyrics text into lines. Null or blank content gives an empty list. timeOffset is not
     * added into the stored times; setPlaybackPosition adds it when comparing.
     */
    public final void setLyrics(String content, long timeOffset) {
        this.timeOffset = timeOffset;
        if (content == null || content.trim().isEmpty()) {
            lines = Collections.emptyList();
        } else {
            // Carriage returns are removed first so that CRLF and LF text split the same way on
            // line feeds.
            String normalized = content.replace("\r", "");
            String[] rawLines = normalized.split("\n");
            long metadataOffset = 0;
            // Only the first line matching LrcFormat.OFFSET_LINE counts. If its group does not parse as a long,
            // the offset is 0 and later matches are not tried.
            for (String raw : rawLines) {
                Matcher matcher = LrcFormat.OFFSET_LINE.matcher(raw.trim());
                if (!matcher.matches()) {
                    continue;
                }
                try {
                    metadataOffset = Long.parseLong(matcher.group(1));
                } catch (Throwable ignored) {
                    metadataOffset = 0;
                }
                break;
            }
            List<LrcFormat.Line> parsed = new ArrayList<>();
            // Sequence number passed to each Line; it counts every timestamped copy across the
            // whole text, not just source lines.
            int index = DEFAULT_INDEX;
            for (String line : rawLines) {
                if (line == null || line.trim().isEmpty()) {
                    continue;
                }
                // Lines matching LrcFormat.METADATA_LINE are dropped whole, even if they also carry text.
                if (LrcFormat.METADATA_LINE.matcher(line.trim()).matches()) {
                    continue;
                }
                List<Long> timestamps = new ArrayList<>();
                Matcher timeMatcher = LrcFormat.TIME_TAG.matcher(line);
                while (timeMatcher.find()) {
                    // Group 1 is minutes, group 2 is seconds, and the optional group 3 is a
                    // fraction scaled by its digit count. Groups 01, 02 and 5 give 62000 + 500 =
                    // 62500 ms, and a fraction of 50 or 500 also adds 500.
                    long milliseconds = (LrcFormat.parseLong(timeMatcher.group(1)) * 60 + LrcFormat.parseLong(timeMatcher.group(2))) * 1000;
                    String fraction = timeMatcher.group(3);
                    if (fraction != null) {
                        long fractionValue = Math.round(LrcFormat.parseLong(fraction) * 1000.0 / Math.pow(10.0, fraction.length()));
                        milliseconds += fractionValue;
                    }
                    timestamps.add(milliseconds);
                }
                // The LrcFormat.MS_TAG values are used only when no LrcFormat.TIME_TAG match was found, and they are taken
                // as they are, without scaling.
                if (timestamps.isEmpty()) {
                    Matcher bareMatcher = LrcFormat.MS_TAG.matcher(line);
                    while (bareMatcher.find()) {
                        timestamps.add(LrcFormat.parseLong(bareMatcher.group(1)));
                    }
                }
                // Tags are stripped from the text whether or not they supplied the timing. If
                // nothing is left after the inline tags are removed and the text is trimmed, the
                // whole line is dropped along with its timestamps.
                String text = LrcFormat.TIME_TAG.matcher(line).replaceAll("");
                text = LrcFormat.MS_TAG.matcher(text).replaceAll("");
                text = LrcFormat.INLINE_TAGS.matcher(text).replaceAll("").trim();
                if (text.isEmpty()) {
                    continue;
                }
                // Text without a timestamp gets time -1, so setPlaybackPosition never selects it.
                // A line with several time tags yields one entry per tag, each shifted by
                // metadataOffset and floored at 0, so an offset of -1500 turns 1000 into 0.
                if (timestamps.isEmpty()) {
                    parsed.add(new LrcFormat.Line(-1, text, index++));
                } else {
                    for (Long timestamp : timestamps) {
                        parsed.add(new LrcFormat.Line(Math.max(0, timestamp + metadataOffset), text, index++));
                    }
                }
            }
            // List order from LyricLineOrder is what setPlaybackPosition scans and what row
            // positions follow.
            Collections.sort(parsed, new LyricLineOrder());
            lines = parsed;
        }
        // Recycler mode only resets the current line and the scroll gate, then lets the adapter
        // rebind; the ScrollView views below are left as they were.
        if (recyclerMode) {
            currentLine = -1;
            lastScrollAllowedAt = 0;
            adapter.notifyDataSetChanged();
            return;
        }
        currentLine = -1;
        lyricsContainer.removeAllViews();
        lyricsContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        // With no lines, a single centered placeholder fills the container with zero vertical
        // padding, and lineViews is emptied.
        if (lines.isEmpty()) {
            lyricsContainer.setGravity(Gravity.CENTER);
            lyricsContainer.setPadding(lyricsContainer.getPaddingLeft(), 0, lyricsContainer.getPaddingRight(), 0);
            TextView emptyView = createLyricView(
                    getContext().getString(R.string.music_lyrics_empty),
                    17,
                    0xa9ffffff,
                    false
            );
            emptyView.setGravity(Gravity.CENTER);
            MusicViewHelpers.addSized(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    lyricsContainer,
                    emptyView
            );
            lineViews = new TextView[0];
            return;
        }
        // Real lines restore the padding kept in topPadding and bottomPadding, which undoes the
        // zero padding left by an earlier empty state.
        lyricsContainer.setPadding(lyricsContainer.getPaddingLeft(), topPadding, lyricsContainer.getPaddingRight(), bottomPadding);
        lineViews = new TextView[lines.size()];
        for (int index = DEFAULT_INDEX; index < lines.size(); index++) {
            LrcFormat.Line line = lines.get(index);
            // Every line view starts unhighlighted; only updateLineStyle highlights one.
            TextView lineView = createLyricView(
                    line.text,
                    immersive ? 27 : 19,
                    0x8fffffff,
                    immersive
            );
            lineView.setGravity(immersive ? Gravity.START : Gravity.CENTER);
            // RenderEffect exists from API 31 (S). At creation only timed immersive lines are
            // blurred, but updateLineStyle later blurs any immersive line it un-highlights.
            if (immersive && line.hasTime() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                lineView.setRenderEffect(RenderEffect.createBlurEffect(1.5f, 1.5f, Shader.TileMode.CLAMP));
            }
            lineView.setMaxLines(3);
            lineView.setOnClickListener(new LyricLineClickListener(this, line, 23));
            // Only lines for which line.hasTime() holds respond to clicks.
            lineView.setClickable(line.hasTime());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.bottomMargin = dp(18);
            lyricsContainer.addView(lineView, params);
            lineViews[index] = lineView;
        }
    }

    /**
     * Out-of-range indexes, including -1, return at once, so setPlaybackPosition can pass its
     * 'none' value. Immersive lines stay size 27 and bold in both states; otherwise highlighting
     * raises the size from 19 to 25 and switches to bold.
     */
    public final void updateLineStyle(int lineIndex, boolean highlighted) {
        if (lineIndex < 0 || lineIndex >= lineViews.length) {
            return;
        }
        TextView lineView = lineViews[lineIndex];
        lineView.setTextColor(highlighted ? 0xffffffff : 0x8fffffff);
        lineView.setTextSize(immersive ? 27 : (highlighted ? 25 : 19));
        lineView.setTypeface(!immersive && !highlighted ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
        lineView.setAlpha(highlighted ? 1f : 0.64f);
        if (immersive && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            lineView.setRenderEffect(highlighted ? null : RenderEffect.createBlurEffect(1.5f, 1.5f, Shader.TileMode.CLAMP));
        }
    }

    public final TextView createLyricView(String text, int textSize, int textColor, boolean bold) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(textSize);
        view.setTextColor(textColor);
        view.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        return view;
    }

    public void setOffsetListener(OffsetListener offsetListener) {
        this.offsetListener = offsetListener;
    }

    public void setSeekListener(SeekListener seekListener) {
        this.seekListener = seekListener;
    }

    @Override
    public final void onDetachedFromWindow() {
        removeCallbacks(scrollRunnable);
        super.onDetachedFromWindow();
    }

    /**
     * True shows a flat color; false restores the gradient built in the constructor.
     */
    public void setImmersiveArtworkBackground(boolean immersiveArtwork) {
        setBackground(immersiveArtwork ? new ColorDrawable(0xb30a0710) : backgroundGradient);
    }

    /**
     * Picks the last index in list order whose time is at or before timeOffset + adjustedMs, among
     * lines where line.hasTime() holds. For example, times 0, 5000 and 9000 with offset 0 and position
     * 6000 give index 1.
     */
    public void setPlaybackPosition(long adjustedMs) {
        int newLine = -1;
        for (int index = 0; index < lines.size(); index++) {
            LrcFormat.Line line = lines.get(index);
            if (line.hasTime() && line.time <= timeOffset + adjustedMs) {
                newLine = index;
            }
        }

        // When the line has not changed, nothing is restyled or scrolled, so calling this on every
        // progress tick costs only the scan above.
        if (newLine == currentLine) {
            return;
        }

        // Only the old and new rows are rebound. centerCurrentLine may then scroll, subject to its
        // uptime gate.
        if (recyclerMode) {
            int oldLine = currentLine;
            currentLine = newLine;
            if (oldLine >= 0) {
                adapter.notifyItemChanged(oldLine);
            }
            if (currentLine >= 0) {
                adapter.notifyItemChanged(currentLine);
            }
            centerCurrentLine();
            return;
        }

        int oldLine = currentLine;
        currentLine = newLine;
        updateLineStyle(oldLine, false);
        updateLineStyle(currentLine, true);
        if (currentLine >= 0 && currentLine < lineViews.length) {
            TextView currentView = lineViews[currentLine];
            // Centering is posted through scrollView rather than done here, and only for an index
            // that has a view.
            scrollView.post(new LyricsCenterTask(this, currentView, 23));
        }
    }

    /**
     * Rounds to the nearest pixel: at density 1.5, dp(9) is 13.5 and becomes 14.
     */
    public final int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * With no lines it reports one row, which onBindViewHolder fills with the empty-lyrics text
     * and never marks selected. Otherwise row i shows lines.get(i), and the current row gets the
     * highlight color and size 26 instead of 20.
     */
    public final class LyricsAdapter extends RecyclerView.Adapter<LyricViewHolder> {
        @Override
        public final LyricViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LyricViewHolder();
        }

        @Override
        public final void onBindViewHolder(LyricViewHolder holder, int position) {
            TextView view = (TextView) holder.itemView;
            view.setText(lines.isEmpty() ? getContext().getString(R.string.music_lyrics_empty) : lines.get(position).text);
            view.setTextColor(position == currentLine ? 0xfff5f1e8 : 0xffb8bdb2);
            view.setTextSize(position == currentLine ? 26 : 20);
            view.setSelected(!lines.isEmpty() && position == currentLine);
            applyFocusStyle(MusicLyricsOverlayView.this, view);
        }

        @Override
        public final int getItemCount() {
            return lines.isEmpty() ? 1 : lines.size();
        }
    }

    /**
     * Each row is a focusable TextView at least 52dp tall and at most three lines high; its focus,
     * click and key listeners each hold this holder.
     */
    public final class LyricViewHolder extends RecyclerView.ViewHolder {
        public static final int VIEW_TYPE = 0;

        public LyricViewHolder() {
            super(new TextView(getContext()));
            TextView view = (TextView) itemView;
            view.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            view.setPadding(dp(10), dp(8), dp(10), dp(8));
            view.setMinHeight(dp(52));
            view.setMaxLines(3);
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            view.setFocusable(true);
            view.setOnFocusChangeListener(new LyricRowFocusListener(this, view, 7));
            view.setOnClickListener(new LyricsClickListener(this, 10));
            view.setOnKeyListener(new LyricRowKeyListener(this, 1));
        }
    }
}
