/*
 * Builds a now-playing bar with art, title, artist, and play/pause, next and stop controls.
 * refreshTask polls the shared PlaybackController every 500 ms from attach until detach. Each poll
 * shows the bar only when the anchor is shown, a controller exists and, with a host, the
 * MediaCenterActivity is on its first page with no overlay and its main panel shown. Otherwise the
 * bar hands focus back and hides. On TV the art and text form one focusable row that opens
 * now-playing, and it is chained left and right with the buttons; elsewhere the bar itself takes
 * focus. Stop releases the controller and stops the foreground service.
 */
package com.github.tvbox.osc.ui.common;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.base.ActivityHolder;
import androidx.base.ImageLoader;
import androidx.base.LayoutFactory;
import androidx.base.PlaybackController;
import androidx.base.ThemeUtils;
import androidx.base.TransportActions;
import androidx.base.ViewListeners;
import androidx.base.ViewStyles;
import androidx.base.VisibilityCallback;

import com.boxplayer.R;
import com.github.tvbox.osc.player.service.PlaybackForegroundService;
import com.github.tvbox.osc.ui.common.activity.MediaCenterActivity;

/**
 * Playback bar with transport controls. On TV each control is its own focus stop.
 */
public final class MusicMiniBar extends LinearLayout {

    public interface ActivityHost {}

    public interface VisibilityListener {}

    public final boolean isTv;
    public final View anchorView;
    public final ActivityHost host;
    public final ImageView artView;
    public final TextView titleView;
    public final TextView artistView;
    public final ImageView playPauseButton;
    public final ImageView nextButton;
    public final ImageView stopButton;
    public LinearLayout focusContainer;
    public VisibilityListener visibilityListener;
    public String lastArtUrl;
    public View preferredFocusView;

    public final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            PlaybackController controller = PlaybackController.INSTANCE;
            boolean shown = anchorView.isShown();
            boolean ownerVisible = true;
            if (shown && controller != null) {
                if (host != null) {
                    // host must be an ActivityHolder whose activity is a MediaCenterActivity, or
                    // this cast throws.
                    MediaCenterActivity activity = ((ActivityHolder) host).activity;
                    View mainPanel;
                    // The bar is only shown on the first page with no overlay open.
                    if (!(activity.currentPage == 0 && activity.activeOverlay == null
                            && (mainPanel = activity.mainPanel) != null && mainPanel.isShown())) {
                        ownerVisible = false;
                    }
                }
            } else {
                ownerVisible = false;
            }
            // Focus is moved out before the bar becomes GONE, so it is not left inside a hidden
            // view.
            if (!ownerVisible && hasFocus()) restoreFocus();
            setBarVisible(ownerVisible);
            if (ownerVisible) {
                // controller is non-null here, because ownerVisible stays true only when a
                // controller exists.
                titleView.setText(controller.getTitle());
                artistView.setText(controller.getArtist());
                // Outside TV the theme colours are reapplied on every poll, so a theme change
                // appears within 500 ms.
                if (!isTv) {
                    int accent = ThemeUtils.getAccentColor(getContext());
                    titleView.setTextColor(accent);
                    artistView.setTextColor(ThemeUtils.getSecondaryTextColor(getContext()));
                    playPauseButton.setColorFilter(accent);
                    nextButton.setColorFilter(accent);
                    stopButton.setColorFilter(accent);
                }
                // Art is reloaded only when the URL changes, not on every poll. stopPlayback
                // clears lastArtUrl, so the next session loads again even for the same URL.
                if (!TextUtils.equals(lastArtUrl, controller.getCurrentItem().artUrl)) {
                    lastArtUrl = controller.getCurrentItem().artUrl;
                    ImageLoader.load(lastArtUrl, artView, toPx(42), toPx(7), null);
                }
                playPauseButton.setImageResource(controller.isPlaying()
                        ? R.drawable.ic_player_pause
                        : R.drawable.ic_player_play_solid);
                playPauseButton.setContentDescription(getContext().getString(
                        controller.isPlaying()
                                ? R.string.playback_notification_pause
                                : R.string.playback_notification_play));
            }
            // The task reposts itself on every run; only removeCallbacks in onDetachedFromWindow
            // ends the loop.
            postDelayed(this, 500L);
        }
    };

    public MusicMiniBar(Context context, View anchorView,
            ActivityHost host) {
        super(context);
        this.anchorView = anchorView;
        this.host = host;
        isTv = ThemeUtils.isTvMode(context);
        // The bar starts GONE until the first poll decides.
        setVisibility(GONE);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(toPx(14), toPx(8), toPx(12), toPx(8));
        setBackground(LiquidGlass.createGlassDrawable(
                context,
                31
        ));
        LiquidGlassHelper.applyStyle(this, LiquidGlass.GlassStyle.DOCK);
        // On TV the glass background is reset and replaced by a solid one.
        if (isTv) {
            LiquidGlass.reset(this);
            setBackground(ViewStyles.createSolidBackground(
                    context,
                    0xFF232A25,
                    18
            ));
        }

        LinearLayout info = LayoutFactory.createRow(context, Gravity.CENTER_VERTICAL);
        artView = new ImageView(context);
        artView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams artParams = new LayoutParams(toPx(42), toPx(42));
        // On TV the art and text go into the info row so they share one focus stop; elsewhere they
        // are direct children of the bar.
        if (isTv) info.addView(artView, artParams);
        else addView(artView, artParams);

        ViewGroup text = LayoutFactory.createColumn(context, 1);
        titleView = createTextView(15, ThemeUtils.getAccentColor(context));
        titleView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        artistView = createTextView(13, ThemeUtils.getSecondaryTextColor(context));
        text.addView(titleView);
        text.addView(artistView);
        // A zero width with weight 1 lets the text take whatever width the buttons leave.
        LayoutParams textParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        textParams.leftMargin = toPx(12);
        if (isTv) info.addView(text, textParams);
        else addView(text, textParams);

        if (isTv) {
            addView(info, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            focusContainer = info;
            titleView.setTextColor(0xFFF5F1E8);
            artistView.setTextColor(0xFFB8BDB2);
            info.setPadding(toPx(8), 0, toPx(8), 0);
            info.setId(View.generateViewId());
            ViewStyles.applyRadius(info, 12);
            info.setContentDescription(context.getString(R.string.music_player_now_playing));
            info.setOnClickListener(ViewListeners.OPEN_NOW_PLAYING);
        }

        // The no-op click listener and the long-click listener, which returns true, make the bar
        // handle taps and long presses itself.
        setOnClickListener(ViewListeners.NO_OP_CLICK);
        setFocusable(true);
        // Non-TV platforms keep the container itself as the one touch target; TV promotes each
        // child control to an individual remote-navigation stop instead.
        setFocusable(!isTv);
        // On TV the children get focus before the container; elsewhere the container takes it
        // first.
        setDescendantFocusability(isTv
                ? ViewGroup.FOCUS_AFTER_DESCENDANTS
                : ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        setOnLongClickListener(v -> true);

        playPauseButton = createControlButton(
                R.drawable.ic_player_play_solid,
                R.string.playback_notification_play,
                TransportActions.PLAY_PAUSE
        );
        addView(playPauseButton, new LayoutParams(toPx(44), toPx(44)));
        nextButton = createControlButton(
                isTv ? R.drawable.ic_music_transport_next : R.drawable.ic_material_fast_forward,
                R.string.playback_notification_next,
                TransportActions.NEXT
        );
        addView(nextButton, new LayoutParams(toPx(44), toPx(44)));
        // Stop runs this bar's own stopPlayback, which also hides the bar and moves focus.
        stopButton = createControlButton(R.drawable.ic_player_close,
                R.string.music_stop, () -> stopPlayback());
        addView(stopButton, new LayoutParams(toPx(44), toPx(44)));
        // This chains the focus row, play/pause, next and stop left to right. Every view has a
        // generated id, which setNextFocusLeftId and setNextFocusRightId need. The two ends get no
        // id in their outward direction.
        if (isTv) {
            View[] controls = {focusContainer, playPauseButton, nextButton, stopButton};
            for (int index = 0; index < controls.length; index++) {
                if (index > 0) controls[index].setNextFocusLeftId(controls[index - 1].getId());
                if (index + 1 < controls.length) {
                    controls[index].setNextFocusRightId(controls[index + 1].getId());
                }
            }
        }
    }

    /** Returns whether {@code view} is {@code ancestor} or lies inside it. */
    public static boolean isDescendantOf(View ancestor, View view) {
        // Climbs getParent until it meets ancestor, or until the parent is not a View, such as the
        // view root.
        while (view != null) {
            if (view == ancestor) {
                return true;
            }
            ViewParent parent = view.getParent();
            if (parent instanceof View) {
                view = (View) parent;
                continue;
            }
            view = null;
        }
        return false;
    }

    public final ImageView createControlButton(
            int iconRes,
            int descriptionRes,
            Runnable action
    ) {
        // The focus scale of 1.08 applies only on TV. The generated id is what the TV focus chain
        // refers to.
        ImageView button = new ImageView(getContext());
        button.setImageResource(iconRes);
        button.setColorFilter(isTv
                ? 0xFFFFFFFF
                : ThemeUtils.getAccentColor(getContext()));
        button.setPadding(toPx(10), toPx(10), toPx(10), toPx(10));
        button.setContentDescription(getContext().getString(descriptionRes));
        button.setFocusable(true);
        button.setOnFocusChangeListener((view, focused) -> view.animate()
                .scaleX(focused && isTv ? 1.08f : 1f)
                .scaleY(focused && isTv ? 1.08f : 1f)
                .setDuration(100)
                .start());
        button.setId(View.generateViewId());
        if (isTv) ViewStyles.applyRadius(button, 12);
        button.setOnClickListener(view -> action.run());
        return button;
    }

    public final void restoreFocus() {
        // Focus goes to preferredFocusView when it is set, shown and accepts focus; otherwise the
        // anchor is asked to take focus searching upward.
        if (preferredFocusView == null || !preferredFocusView.isShown()
                || !preferredFocusView.requestFocus()) {
            anchorView.requestFocus(View.FOCUS_UP);
        }
    }

    public final void setBarVisible(boolean visible) {
        int next = visible ? VISIBLE : GONE;
        // The listener is notified only on an actual change, not on every poll.
        if (getVisibility() == next) return;
        setVisibility(next);
        if (visibilityListener != null) {
            ((VisibilityCallback) visibilityListener).onVisibilityChanged(visible);
        }
    }

    public final void stopPlayback() {
        PlaybackController.release();
        PlaybackForegroundService.stopPlayback(getContext());
        // Focus is restored before hiding, for the same reason as in refreshTask.
        if (isTv && hasFocus()) restoreFocus();
        lastArtUrl = null;
        setBarVisible(false);
    }

    public final int toPx(int dp) {
        // For example, 42 dp at density 2.0 gives 84 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public final TextView createTextView(int spSize, int color) {
        TextView view = new TextView(getContext());
        view.setTextSize(spSize);
        view.setTextColor(color);
        view.setMaxLines(1);
        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posting instead of running directly starts the polling loop after attach completes.
        post(refreshTask);
    }

    @Override
    public final void onDetachedFromWindow() {
        removeCallbacks(refreshTask);
        super.onDetachedFromWindow();
    }

    public void setVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
        // A new listener is told the current state at once instead of waiting for the next change.
        // It must also implement VisibilityCallback.
        if (listener != null) {
            boolean active = getVisibility() == VISIBLE;
            ((VisibilityCallback) listener).onVisibilityChanged(active);
        }
    }
}
