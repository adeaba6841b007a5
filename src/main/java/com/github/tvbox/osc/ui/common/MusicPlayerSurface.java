/*
 * Builds a full-screen music player view in code: a blurred cover backdrop under a gradient scrim,
 * a content area that shows cover art, lyrics or the up-next queue, and a bottom column of seek
 * bar, time labels, transport buttons, volume (narrow layout only) and action buttons. The
 * constructor creates the fixed parts once. refreshLayout tears down and rebuilds contentContainer
 * from displayMode, the surface size, layoutReady and the queue, and does nothing until
 * surfaceWidth and the controls height are positive. updateProgress pushes position and duration
 * into the seek bar, labels, play button, turntable and lyrics view, while buttons and queue rows
 * pass user actions to the host. In narrow layouts a queue row can be dragged by its handle, and
 * the reordering flag blocks rebuilds during the drag.
 */
package com.github.tvbox.osc.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.base.HostClickListener;
import androidx.base.PanelClickListener;
import androidx.base.VolumeClickListener;
import androidx.base.ShapeFactory;
import androidx.base.ImageLoader;
import androidx.base.QueueButtonClickListener;
import androidx.base.QueueEntry;
import androidx.base.FocusListener;
import androidx.base.ContentLayoutListener;
import androidx.base.RowLayoutListener;
import androidx.base.LongPressListener;
import androidx.base.HandleTouchListener;
import androidx.base.DropRunnable;
import androidx.base.ItemClickListener;
import androidx.base.CoverLoadListener;
import androidx.base.LayoutFactory;
import androidx.base.ThemeUtils;
import androidx.base.MusicSurface;
import androidx.base.SeekRequestListener;
import androidx.base.ReadyRunnable;

import com.boxplayer.R;
import com.github.tvbox.osc.ui.common.activity.DirectPlayActivity.DirectPlayControls;
import com.github.tvbox.osc.ui.common.widget.CleanTurntableView;
import com.github.tvbox.osc.ui.common.widget.MusicLyricsOverlayView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class MusicPlayerSurface extends FrameLayout implements MusicSurface {

    /**
     * NONE is the only public mode value; the three private modes below are what displayMode
     * actually holds in the shown code.
     */
    public static final int NONE = 0;
    private static final int DISPLAY_COVER = 1;
    private static final int DISPLAY_LYRICS = 2;
    private static final int DISPLAY_QUEUE = 3;

    public final FrameLayout contentContainer;
    public final MusicLyricsOverlayView lyricsView;
    /**
     * Starts on the cover; setMode and handleBack both fall back to DISPLAY_COVER.
     */
    public int displayMode = DISPLAY_COVER;
    /**
     * Copied on every setQueue; queueStart is the index of the current entry, and the queue panel
     * lists only entries after it.
     */
    public ArrayList<QueueEntry> queue = new ArrayList<>();
    public int queueStart;
    public final boolean wideLayout;
    /**
     * Last duration passed to updateProgress, used to turn the seek bar's 0..1000 progress back
     * into milliseconds; 0 means unknown and disables seeking.
     */
    public long duration;
    public final MusicPlayerHost host;
    public final String title;
    public final String artist;
    public final String subtitle;
    public final String coverUrl;
    /**
     * refreshLayout returns early while this is 0 or negative, so nothing is built before a size
     * has been stored here.
     */
    public int surfaceWidth;
    public int surfaceHeight;
    public final LinearLayout controlsContainer;
    public final SeekBar progressBar;
    public final TextView elapsedText;
    public final TextView remainingText;
    public final SizedIconView playButton;
    public final SizedIconView lyricsButton;
    public final SizedIconView queueButton;
    public LinearLayout extraRow;
    public float seekRatio;
    /**
     * Only set in wide lyrics mode; refreshLayout nulls it before rebuilding, and updateProgress
     * skips it while null.
     */
    public CleanTurntableView turntableView;
    public boolean playing;
    /**
     * Set true when a queue drag starts; while it is true refreshLayout returns without
     * rebuilding, so the dragged rows are not replaced mid-gesture.
     */
    public boolean reordering;
    /**
     * When true, refreshLayout uses the full surface height minus 86dp for the panel, pins the
     * content to the left half and omits the track info row.
     */
    public boolean layoutReady;

    /**
     * Callbacks the surface fires for seeking, skipping and moving queue items; the inherited
     * queue settings are handed to MusicQueueButtons in queue mode.
     */
    public interface MusicPlayerHost extends MusicQueueButtons.QueueSettings {
        void seekTo(long position);

        void playNext();

        void playPrevious();

        void moveQueueItem(int from, int to);
    }

    public MusicPlayerSurface(Context context, String title, String artist, String subtitle, String coverUrl,
                       MusicPlayerHost host) {
        super(context);
        this.host = host;
        // Null title, artist and subtitle become empty strings, so the labels and the
        // subtitle.isEmpty() check in refreshLayout never see null.
        this.title = title == null ? "" : title;
        this.artist = artist == null ? "" : artist;
        this.subtitle = subtitle == null ? "" : subtitle;
        this.coverUrl = coverUrl;
        wideLayout = ThemeUtils.isWideLayout(context);
        setClipChildren(false);
        setBackgroundColor(0xFF252835);
        // The backdrop art is added only when ImageLoader reports a non-empty cover URL; otherwise
        // the plain background colour shows under the scrim.
        if (!ImageLoader.isEmpty(coverUrl)) {
            ImageView backgroundArt = createCoverImage(coverUrl, 640, 0);
            backgroundArt.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(backgroundArt, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // RenderEffect blur needs API 31; on older devices the cover stays sharp and only the
            // scrim darkens it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                backgroundArt.setRenderEffect(RenderEffect.createBlurEffect(60f, 60f, Shader.TileMode.CLAMP));
            }
        }
        // Diagonal translucent gradient drawn over the art so white text and icons stay readable.
        View scrim = new View(context);
        scrim.setBackground(new GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                new int[]{0xCA42424A, 0xE02B2D3D, 0xF0182234}));
        addView(scrim, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LiquidGlassHelper.bindScene(this);

        // Drag handle at the top: a click and a touch listener both go to the host. It is added
        // only in the narrow layout, though focus is still set up either way.
        FrameLayout handle = new FrameLayout(context);
        handle.setContentDescription(context.getString(R.string.music_player_minimize));
        handle.setFocusable(true);
        handle.setClickable(true);
        handle.setOnClickListener(new HostClickListener(host, 1));
        handle.setOnTouchListener(new HandleTouchListener(this, host, 0));
        View bar = new View(context);
        bar.setBackground(createRoundedBackground(0x66FFFFFF, 3));
        handle.addView(bar, new LayoutParams(dp(52), dp(4), Gravity.CENTER));
        LayoutParams handleLayoutParams = new LayoutParams(dp(160), dp(40), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        handleLayoutParams.topMargin = dp(24);
        if (!wideLayout) {
            addView(handle, handleLayoutParams);
        }
        setupFocus(handle, 24);
        // Added after the backdrop, scrim and handle so rebuilt content draws above them.
        contentContainer = new FrameLayout(context);
        addView(contentContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Re-raises the handle above contentContainer, which was added after it and would
        // otherwise cover it.
        if (!wideLayout) handle.bringToFront();
        // Created once and reused across rebuilds; refreshLayout detaches it from its previous
        // parent before adding it again.
        lyricsView = new MusicLyricsOverlayView(context, wideLayout);
        if (wideLayout) {
            lyricsView.resetControlLayout();
        } else {
            lyricsView.resetControlLayout();
            // Narrow layout shows lyrics immersively and left-aligned.
            lyricsView.immersive = true;
            lyricsView.lyricsContainer.setGravity(Gravity.START);
        }
        lyricsView.setBackgroundColor(Color.TRANSPARENT);
        lyricsView.setSeekListener(new SeekRequestListener(host, 0));

        controlsContainer = new LinearLayout(context);
        controlsContainer.setOrientation(LinearLayout.VERTICAL);
        LayoutParams controlsLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        controlsLayoutParams.bottomMargin = dp(wideLayout ? 20 : 24);
        addView(controlsContainer, controlsLayoutParams);

        // Seek bar progress is per-mille of the duration: with a 240000 ms track, a release at
        // progress 250 seeks to 240000 * 250 / 1000 = 60000 ms.
        progressBar = createSeekBar();
        if (!wideLayout) progressBar.setThumb(null);
        progressBar.setMax(1000);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only on release, not while dragging, and does nothing while the duration
                // is still 0.
                if (duration > 0) ((DirectPlayControls) host).seekTo(duration * seekBar.getProgress() / 1000L);
            }

        });
        controlsContainer.addView(progressBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(22)));

        LinearLayout timeRow = createRow();
        elapsedText = createLabel("0:00", 11, 0x88FFFFFF, false);
        // The remaining time is prefixed with a minus sign character, the same prefix
        // updateProgress writes.
        remainingText = createLabel("−0:00", 11, 0x88FFFFFF, false);
        remainingText.setGravity(Gravity.END);
        timeRow.addView(elapsedText, new LinearLayout.LayoutParams(0, dp(20), 1));
        timeRow.addView(remainingText, new LinearLayout.LayoutParams(0, dp(20), 1));
        controlsContainer.addView(timeRow);

        LinearLayout transportRow = createRow();
        transportRow.setGravity(Gravity.CENTER);
        // The three transport buttons share the row with equal weight; rows are 66dp tall in the
        // wide layout and 84dp in the narrow one.
        transportRow.addView(createControlButton(R.drawable.ic_music_transport_previous, R.string.playback_notification_previous, 60, new HostClickListener(host, 2)), new LinearLayout.LayoutParams(0, dp(wideLayout ? 66 : 84), 1));
        playButton = (SizedIconView) createControlButton(R.drawable.ic_music_transport_play, R.string.playback_notification_play, 76, new HostClickListener(host, 3));
        transportRow.addView(playButton, new LinearLayout.LayoutParams(0, dp(wideLayout ? 66 : 84), 1));
        transportRow.addView(createControlButton(R.drawable.ic_music_transport_next, R.string.playback_notification_next, 60, new HostClickListener(host, 4)), new LinearLayout.LayoutParams(0, dp(wideLayout ? 66 : 84), 1));
        LinearLayout.LayoutParams transportRowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        transportRowParams.topMargin = dp(wideLayout ? 2 : 12);
        transportRowParams.bottomMargin = dp(wideLayout ? 2 : 14);
        controlsContainer.addView(transportRow, transportRowParams);

        // getSystemService may return null; the volume bar then keeps its default range, and
        // VolumeSeekListener skips setting the volume.
        AudioManager audiomanager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        LinearLayout volumeRow = createRow();
        // The first icon takes clicks through VolumeClickListener; the second one at the end of
        // the row has no listener.
        ImageView volumeIcon1 = createControlButton(R.drawable.ic_mobile_player_volume_up, R.string.player_audio_volume, 14, new VolumeClickListener(audiomanager, 0));
        volumeRow.addView(volumeIcon1, new LinearLayout.LayoutParams(dp(32), dp(40)));
        SeekBar volumeBar = createSeekBar();
        if (!wideLayout) volumeBar.setThumb(null);
        if (audiomanager != null) {
            volumeBar.setMax(audiomanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeBar.setProgress(audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
        volumeBar.setOnSeekBarChangeListener(new VolumeSeekListener(audiomanager));
        volumeRow.addView(volumeBar, new LinearLayout.LayoutParams(0, dp(40), 1));
        ImageView volumeIcon2 = new ImageView(context);
        volumeIcon2.setImageResource(R.drawable.ic_mobile_player_volume_up);
        volumeIcon2.setColorFilter(0x88FFFFFF);
        volumeIcon2.setPadding(dp(8), dp(12), dp(8), dp(12));
        volumeRow.addView(volumeIcon2, new LinearLayout.LayoutParams(dp(32), dp(40)));
        // The volume row is built in both layouts but added only in the narrow one; it is still
        // passed to the row layout listener below.
        if (!wideLayout) {
            controlsContainer.addView(volumeRow);
        }

        LinearLayout actionRow = createRow();
        // A tap toggles the lyrics panel through this surface, while a long press goes to the host
        // instead.
        lyricsButton = (SizedIconView) createControlButton(R.drawable.ic_detail_action_subtitle, R.string.music_player_lyrics, 30, new PanelClickListener(this, 1));
        lyricsButton.setOnLongClickListener(new LongPressListener(host, 0));
        actionRow.addView(lyricsButton, new LinearLayout.LayoutParams(0, dp(56), 1));
        // The output button exists only in the narrow layout.
        if (!wideLayout) actionRow.addView(createControlButton(R.drawable.ic_purchase_cast, R.string.music_output, 32, new PanelClickListener(this, 2)), new LinearLayout.LayoutParams(0, dp(56), 1));
        queueButton = (SizedIconView) createControlButton(R.drawable.ic_detail_action_playlist, R.string.player_playlist, 30, new PanelClickListener(this, 0));
        actionRow.addView(queueButton, new LinearLayout.LayoutParams(0, dp(56), 1));
        controlsContainer.addView(actionRow);

        if (wideLayout) {
            // Posted so the ReadyRunnable runs after the constructor has finished and the button
            // is in the view tree.
            playButton.post(new ReadyRunnable(this, 0));
        }
        addOnLayoutChangeListener(new RowLayoutListener(this, timeRow, transportRow, volumeRow, actionRow));
        controlsContainer.addOnLayoutChangeListener(new ContentLayoutListener(this, 0));
    }

    @Override
    public final View getView() {
        return this;
    }

    @Override
    public final boolean handleBack() {
        // On the cover, Back is left to the caller; from lyrics or queue it returns to the cover
        // and consumes the event.
        if (displayMode == DISPLAY_COVER) {
            return false;
        }
        setMode(DISPLAY_COVER);
        return true;
    }

    @Override
    public final boolean handleKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    public final String getModeName() {
        return "";
    }

    @Override
    public final void restoreMode(String message) {
    }

    @Override
    public final void toggleLyrics() {
        // Goes through setMode, so a second call while lyrics are shown returns to the cover.
        setMode(DISPLAY_LYRICS);
    }

    @Override
    public final void showQueue() {
        // Unlike setMode this never toggles: calling it while the queue is shown just rebuilds the
        // queue.
        displayMode = DISPLAY_QUEUE;
        refreshLayout();
    }

    @Override
    public final void setPlaybackState(int mode) {
    }

    @Override
    public final void updateProgress(long positionMs, long durationMs, boolean playing) {
        duration = durationMs;
        this.playing = playing;
        if (turntableView != null) turntableView.setPlaying(playing);
        progressBar.setEnabled(durationMs > 0);
        // Skipped while the user holds the bar so the thumb is not pulled back during a drag.
        // Example: 90000 of 240000 ms gives 375; a position past the end is capped at 1000.
        if (!progressBar.isPressed())
            progressBar.setProgress(durationMs > 0 ? (int) Math.min(1000, positionMs * 1000 / durationMs) : 0);
        elapsedText.setText(formatTime(positionMs));
        // Remaining time clamps at 0; with 90000 of 240000 ms the labels read 1:30 and −2:30.
        remainingText.setText(LayoutFactory.newBuilder("−").append(formatTime(Math.max(0, durationMs - positionMs))).toString());
        playButton.setImageResource(playing ? R.drawable.ic_player_pause : R.drawable.ic_music_transport_play);
        playButton.setContentDescription(getContext().getString(playing ? R.string.playback_notification_pause : R.string.playback_notification_play));
        lyricsView.setPlaybackPosition(positionMs);
    }

    public final void setMode(int mode) {
        // Selecting the active mode again toggles back to the cover, so lyrics then lyrics ends on
        // the cover.
        displayMode = displayMode == mode ? DISPLAY_COVER : mode;
        refreshLayout();
    }

    @Override
    public final void setQueue(List<QueueEntry> queue, int currentIndex) {
        // The list is copied, so later changes to the caller's list do not affect the panel; the
        // layout is rebuilt only if the queue is on screen.
        this.queue = new ArrayList<>(queue);
        queueStart = currentIndex;
        if (displayMode == DISPLAY_QUEUE) refreshLayout();
    }

    public final void setupFocus(View view, int radius) {
        view.setFocusable(true);
        // The background present at this moment is handed to FocusListener together with the
        // radius, so call this after any background is set.
        Drawable background = view.getBackground();
        view.setOnFocusChangeListener(new FocusListener(this, radius, background, 0));
    }

    public final ImageView createCoverImage(String url, int targetPx, int radiusDp) {
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A rounded translucent placeholder shows until the image loads; clipToOutline makes the
        // loaded image follow the same rounded corners.
        image.setBackground(createRoundedBackground(0x332B2D38, radiusDp));
        image.setClipToOutline(true);
        ImageLoader.load(url, image, targetPx, dp(radiusDp), null);
        return image;
    }

    public final LinearLayout createRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        return row;
    }

    /**
     * With the cover it shows 62dp art and smaller 17/13sp text; without it, text is 21/17sp. The
     * trailing ellipsis button always goes to the host.
     */
    public final View createTrackInfoRow(boolean showCover) {
        LinearLayout row = createRow();
        if (showCover) {
            row.addView(createCoverImage(coverUrl, dp(62), 8), new LinearLayout.LayoutParams(dp(62), dp(62)));
        }
        LinearLayout textBox = new LinearLayout(getContext());
        textBox.setOrientation(LinearLayout.VERTICAL);
        textBox.addView(createLabel(title, showCover ? 17 : 21, -1, true));
        textBox.addView(createLabel(artist, showCover ? 13 : 17, 0x99FFFFFF, false));
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, -2, 1);
        if (showCover) {
            textParams.leftMargin = dp(14);
        }
        row.addView(textBox, textParams);
        row.addView(createControlButton(R.drawable.ic_media_center_ellipsis, R.string.details, 22, new HostClickListener(host, 0)), new LinearLayout.LayoutParams(dp(44), dp(48)));
        return row;
    }

    public final ImageView createControlButton(int icon, int label, int iconSizeDp, OnClickListener click) {
        SizedIconView button = new SizedIconView(getContext(), iconSizeDp);
        button.setImageResource(icon);
        button.setColorFilter(Color.WHITE);
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Padding centres the icon in about a 44dp box but never drops below 6dp: a 30dp icon gets
        // (44 - 30) / 2 = 7dp, and a 60dp icon gets 6dp.
        int padding = Math.max(6, (44 - iconSizeDp) / 2);
        button.setPadding(dp(padding), dp(padding), dp(padding), dp(padding));
        button.setContentDescription(getContext().getString(label));
        button.setOnClickListener(click);
        setupFocus(button, 22);
        return button;
    }

    public final void setSelectedStyle(View view, boolean selected) {
        view.setSelected(selected);
        // Narrow layout marks selection with a translucent pill and clears it otherwise; the wide
        // layout combines selection with focus through applyFocusBackground.
        if (!wideLayout) {
            view.setBackground(selected
                    ? createRoundedBackground(0x33FFFFFF, 24)
                    : null);
        } else {
            applyFocusBackground(view, view.hasFocus(), 22);
        }
    }

    public final void applyFocusBackground(View view, boolean focused, int radiusDp) {
        // Focus takes priority over selection, and neither gives a transparent background.
        int color = focused ? 0x66FFFFFF : view.isSelected() ? 0x33FFFFFF : 0x00000000;
        // The inset narrows the drawn highlight to about 68dp centred in the view: at density 3 a
        // 300px-wide view gets (300 - 204) / 2 = 48px on each side, and narrower views get 0.
        int inset = Math.max(0, (view.getWidth() - dp(68)) / 2);
        view.setBackground(new InsetDrawable(createRoundedBackground(color, radiusDp), inset, 0, inset, 0));
    }

    public final SeekBar createSeekBar() {
        SeekBar bar = new SeekBar(getContext());
        bar.setProgressDrawable(getContext().getDrawable(wideLayout ? R.drawable.music_player_seek_track : R.drawable.music_reference_seek_track));
        bar.setThumb(getContext().getDrawable(R.drawable.music_player_seek_thumb));
        // Split track off lets the track run continuously under the thumb; zero padding lets it
        // span the full width.
        bar.setSplitTrack(false);
        bar.setPadding(0, 0, 0, 0);
        return bar;
    }

    public final void refreshLayout() {
        // Also skipped until the controls column has been measured, because the panel height below
        // subtracts its height.
        if (reordering || surfaceWidth <= 0 || controlsContainer.getHeight() <= 0) return;
        // The reused lyrics view must leave its old parent first, since a view cannot be added to
        // two parents.
        if (lyricsView.getParent() instanceof ViewGroup) ((ViewGroup) lyricsView.getParent()).removeView(lyricsView);
        contentContainer.removeAllViews();
        // Cleared so updateProgress does not drive a turntable that has just been removed.
        turntableView = null;
        if (wideLayout) {
            LayoutParams cp = (LayoutParams) controlsContainer.getLayoutParams();
            // In wide queue mode the controls take two fifths of the width and sit at the bottom
            // right; otherwise they are centred, at most 660dp wide and 100dp narrower than the
            // surface.
            cp.width = displayMode == DISPLAY_QUEUE ? (surfaceWidth * 2 / 5) : Math.min(surfaceWidth - dp(100), dp(660));
            cp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            if (displayMode == DISPLAY_QUEUE) cp.gravity = Gravity.END | Gravity.BOTTOM;
            cp.rightMargin = displayMode == DISPLAY_QUEUE ? dp(40) : 0;
            controlsContainer.setLayoutParams(cp);
        }
        int sidePadding = dp(wideLayout ? 50 : 28);
        int panelTop = dp(wideLayout ? 62 : 76);
        // Before layoutReady the panel fills the space above the controls: a 2000px surface with
        // 600px of controls at density 3 in the narrow layout gives 2000 - 600 - 336 = 1064px.
        int panelHeight = (layoutReady ? surfaceHeight : surfaceHeight - controlsContainer.getHeight())
                - dp(layoutReady ? 86 : wideLayout ? 80 : 112);
        int panelWidth = Math.min(surfaceWidth - sidePadding * 2, dp(wideLayout ? 1100 : 480));
        // Side-by-side cover only in landscape and at least 640dp wide.
        boolean sideCover = surfaceWidth > surfaceHeight && surfaceWidth >= dp(640);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        // Height never goes below 100dp even when panelHeight is smaller or negative.
        LayoutParams contentParams = new LayoutParams(panelWidth, Math.max(dp(100), panelHeight), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        contentParams.topMargin = panelTop;
        if (layoutReady) {
            contentParams.width = Math.max(dp(160), (surfaceWidth - dp(84)) / 2);
            contentParams.gravity = Gravity.TOP | Gravity.START;
            contentParams.leftMargin = dp(28);
            contentParams.topMargin = dp(62);
        }
        // Wide queue mode puts the list in the left half, leaving the right side for the narrowed
        // controls.
        if (wideLayout && displayMode == DISPLAY_QUEUE) {
            contentParams.width = surfaceWidth / 2 - dp(20);
            contentParams.height = Math.max(dp(120), surfaceHeight - dp(100));
            contentParams.gravity = Gravity.TOP | Gravity.START;
            contentParams.leftMargin = sidePadding;
        }
        contentContainer.addView(content, contentParams);

        if (displayMode == DISPLAY_COVER) {
            if (sideCover) {
                // Square artwork between 80dp and the smallest of panelHeight - 20dp, a third of
                // the width and 440dp; the text content then moves to the right of it.
                int artwork = Math.max(dp(80), Math.min(panelHeight - dp(20), Math.min(surfaceWidth / 3, dp(440))));
                ImageView image = createCoverImage(coverUrl, Math.max(dp(120), artwork), 12);
                LayoutParams artworkParams = new LayoutParams(artwork, artwork, Gravity.TOP | Gravity.START);
                artworkParams.leftMargin = sidePadding;
                artworkParams.topMargin = dp(72);
                contentContainer.addView(image, artworkParams);
                content.setGravity(Gravity.CENTER_VERTICAL);
                contentParams.width = Math.min(dp(540), surfaceWidth - artwork - sidePadding * 3);
                contentParams.gravity = Gravity.TOP | Gravity.END;
                contentParams.rightMargin = sidePadding;
                content.setLayoutParams(contentParams);
            } else {
                // Stacked artwork is 76% of the panel width but leaves 100dp of height for the
                // info row, with a 100dp floor; the weighted spacer below pushes the info row to
                // the bottom.
                int artwork = Math.max(dp(100), Math.min(Math.round(panelWidth * 0.76f), panelHeight - dp(100)));
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(artwork, artwork);
                imageParams.gravity = Gravity.CENTER_HORIZONTAL;
                imageParams.topMargin = dp(wideLayout ? 18 : 48);
                content.addView(createCoverImage(coverUrl, artwork, 12), imageParams);
                content.addView(new View(getContext()), new LinearLayout.LayoutParams(1, 0, 1));
            }
            // Not added when layoutReady is set, matching the lyrics and queue branches.
            if (!layoutReady) content.addView(createTrackInfoRow(false), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(78)));
        } else {
            if (!layoutReady) content.addView(createTrackInfoRow(true), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(wideLayout ? 72 : 82)));
            if (displayMode == DISPLAY_LYRICS) {
                lyricsView.setVisibility(View.VISIBLE);
                lyricsView.setBackgroundColor(0x00000000);
                if (wideLayout) {
                    // Drops the info row added above and rebuilds the panel as a turntable beside
                    // a column holding the info row and the lyrics.
                    content.removeAllViews();
                    content.setOrientation(LinearLayout.HORIZONTAL);
                    content.setGravity(Gravity.CENTER_VERTICAL);
                    int turntableSize = Math.max(dp(120), Math.min(panelHeight, dp(300)));
                    turntableView = new CleanTurntableView(getContext());
                    content.addView(turntableView, new LinearLayout.LayoutParams(turntableSize, turntableSize));
                    ImageLoader.load(coverUrl, turntableView, turntableSize, 0, new CoverLoadListener(turntableView, 5));
                    // Syncs the new turntable with the last state from updateProgress; later
                    // updates reach it through turntableView.
                    turntableView.setPlaying(playing);
                    LinearLayout lyricsColumn = new LinearLayout(getContext());
                    lyricsColumn.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams wrap = new LinearLayout.LayoutParams(0, -1, 1);
                    wrap.leftMargin = dp(24);
                    content.addView(lyricsColumn, wrap);
                    lyricsColumn.addView(createTrackInfoRow(true), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(72)));
                    lyricsColumn.addView(lyricsView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
                } else {
                    content.addView(lyricsView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
                }
            } else {
                content.addView(new MusicQueueButtons(getContext(), host), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));
                String queueLabel = getContext().getString(R.string.music_queue_next);
                TextView queueTitle = createLabel(queueLabel, 18, -1, true);
                queueTitle.setPadding(0, dp(16), 0, dp(8));
                content.addView(queueTitle);
                if (!subtitle.isEmpty()) content.addView(createLabel(subtitle, 12, 0x88FFFFFF, false));
                ScrollView scrollView = new ScrollView(getContext());
                scrollView.setVerticalScrollBarEnabled(false);
                LinearLayout list = new LinearLayout(getContext());
                list.setOrientation(LinearLayout.VERTICAL);
                scrollView.setFillViewport(true);
                scrollView.addView(list, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                content.addView(scrollView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
                // Only entries after the current one are listed, clamped to the list: queueStart 2
                // in a 5-entry queue lists indices 3 and 4, and a queueStart at or past the end
                // lists none.
                int nextStart = Math.max(0, Math.min(queue.size(), queueStart + 1));
                // Iterates over a copy of the sub-list so the loop is not tied to the live queue.
                for (QueueEntry entry : new ArrayList<>(queue.subList(nextStart, queue.size()))) {
                    LinearLayout row = createRow();
                    row.addView(createCoverImage(entry.coverUrl, dp(44), 6), new LinearLayout.LayoutParams(dp(44), dp(44)));
                    LinearLayout text = new LinearLayout(getContext());
                    text.setOrientation(LinearLayout.VERTICAL);
                    text.addView(createLabel(entry.title, 15, -1, false));
                    text.addView(createLabel(entry.artist, 12, 0x99FFFFFF, false));
                    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, -2, 1);
                    textParams.leftMargin = dp(12);
                    row.addView(text, textParams);
                    ImageView drag = createControlButton(R.drawable.ic_media_center_sort, R.string.music_queue_reorder, 20, new QueueButtonClickListener(this, entry, nextStart, 0));
                    row.addView(drag, new LinearLayout.LayoutParams(dp(44), dp(52)));
                    // Dragging the handle moves the row by whole row steps; neighbours shift to preview the drop.
                    if (!wideLayout)
                        drag.setOnTouchListener(new View.OnTouchListener() {
                            public int index;
                            public int target;
                            public float startY;
                            public int step;
                            public List<QueueEntry> value;

                            @Override
                            public final boolean onTouch(View v, MotionEvent event) {
                                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                                    // Looked up again on each press because the queue may have
                                    // been replaced by setQueue; an entry that is no longer found
                                    // gives -1, which is below nextStart, so the touch is
                                    // declined.
                                    index = queue.indexOf(entry);
                                    if (index < nextStart) return false;
                                    value = queue;
                                    target = index;
                                    startY = event.getRawY();
                                    // One step is a row height plus the 4dp bottom margin set on
                                    // each row; at least 1 so the division in ACTION_MOVE cannot
                                    // divide by zero.
                                    step = Math.max(1, row.getHeight() + dp(4));
                                    reordering = true;
                                    // Stops the ScrollView from taking over the gesture as a
                                    // scroll while the row is dragged.
                                    scrollView.requestDisallowInterceptTouchEvent(true);
                                    row.setAlpha(0.75f);
                                    row.setTranslationZ(dp(8));
                                    return true;
                                }
                                // Moves and releases without an accepted press are declined.
                                if (!reordering) return false;
                                if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                                    // Rounds the finger travel to whole rows: with a 192px step
                                    // and 400px down, round(2.08) = 2, so a row at index 3 targets
                                    // 5, clamped between nextStart and the last index.
                                    int moved = Math.round((event.getRawY() - startY) / step);
                                    target = Math.max(nextStart, Math.min(value.size() - 1, index + moved));
                                    row.setTranslationY((target - index) * step);
                                    for (int i = 0; i < list.getChildCount(); i++) {
                                        View child = list.getChildAt(i);
                                        if (child == row) continue;
                                        // List children were added in queue order starting at
                                        // nextStart, so child i stands for queue index nextStart +
                                        // i.
                                        int current = nextStart + i;
                                        float offset = 0;
                                        // Moving down shifts the rows between the old and new
                                        // position up by one step; moving up shifts them down,
                                        // previewing the order after the drop.
                                        if (target > index && current > index && current <= target)
                                            offset = -step;
                                        else if (target < index && current >= target && current < index)
                                            offset = step;
                                        child.setTranslationY(offset);
                                    }
                                    return true;
                                }
                                if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                                    // Release commits the move and cancel does not; the drop is
                                    // posted so it runs after the current touch dispatch has
                                    // finished.
                                    boolean committed = event.getActionMasked() == MotionEvent.ACTION_UP;
                                    scrollView.requestDisallowInterceptTouchEvent(false);
                                    MusicPlayerSurface.this.post(new DropRunnable(MusicPlayerSurface.this, committed, entry, target));
                                    return true;
                                }
                                return true;
                            }
                        });
                    row.setOnClickListener(new ItemClickListener(this, entry, 1));
                    setupFocus(row, 10);
                    // Row heights differ by layout; the 4dp bottom margin is the same one the drag
                    // step adds.
                    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(wideLayout ? 68 : 60));
                    rowParams.bottomMargin = dp(4);
                    list.addView(row, rowParams);
                }
            }
        }
        // Highlights the button of the mode that was just built, and clears the other.
        setSelectedStyle(lyricsButton, displayMode == DISPLAY_LYRICS);
        setSelectedStyle(queueButton, displayMode == DISPLAY_QUEUE);
    }

    public final void setMargins(View view, int height, int top, int bottom) {
        // Only works for views inside a LinearLayout; any other layout params fail the cast.
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) view.getLayoutParams();
        p.height = dp(height);
        p.topMargin = dp(top);
        p.bottomMargin = dp(bottom);
        view.setLayoutParams(p);
    }

    public final int dp(int value) {
        // Rounds to the nearest pixel: 44dp at density 2.75 is 121px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }


    public final GradientDrawable createRoundedBackground(int color, int radiusDp) {
        GradientDrawable d = ShapeFactory.solid(color);
        d.setCornerRadius(dp(radiusDp));
        return d;
    }

    public final TextView createLabel(String text, int sp, int color, boolean bold) {
        TextView v = new TextView(getContext());
        v.setText(text);
        // Wide layouts scale text by 1.35, so 11sp becomes 14.85sp; every label is a single line
        // ellipsized at the end.
        v.setTextSize(wideLayout ? sp * 1.35f : sp);
        v.setTextColor(color);
        v.setMaxLines(1);
        v.setEllipsize(TextUtils.TruncateAt.END);
        if (bold) v.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        return v;
    }

    public final String formatTime(long ms) {
        // Negative times clamp to 0:00, and minutes never roll over into hours: 3725000 ms formats
        // as 62:05.
        long seconds = Math.max(0, ms / 1000);
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public final List<QueueEntry> entries() {
        // Returns a copy so callers cannot change the queue the panel is built from.
        return new ArrayList<>(queue);
    }

    @Override
    public final MusicLyricsOverlayView getLyricsView() {
        return lyricsView;
    }

    public static final class SizedIconView extends ImageView {
        public final int iconSize;

        public SizedIconView(Context context, int iconSizeDp) {
            super(context);
            // The size is converted to pixels once, using the density at construction time.
            this.iconSize = Math.round(iconSizeDp * context.getResources().getDisplayMetrics().density);
        }

        // Wraps the drawable so it reports the requested icon size as its intrinsic size.
        @Override
        public final void setImageResource(int resId) {
            Drawable drawable = getContext().getDrawable(resId);
            // If the resource cannot be loaded as a drawable, it falls back to ImageView's own
            // handling without the size override.
            if (drawable == null) {
                super.setImageResource(resId);
                return;
            }
            setImageDrawable(new InsetDrawable(drawable, 0) {
                @Override
                public final int getIntrinsicHeight() {
                    return iconSize;
                }

                @Override
                public final int getIntrinsicWidth() {
                    return iconSize;
                }
            });
        }

    }
}
