/*
 * Builds a remote-driven, full-screen music player view with a header row, a body that pairs a
 * turntable with three stacked panels (now playing, lyrics, queue), a seek and transport control
 * panel, and a hint line. The host pushes state in through setQueue, updateProgress and
 * setPlaybackState, and user actions go back out through callback methods such as seekTo,
 * playNext, moveQueueItem and toggleOption. The mode field chooses which panel is visible. setMode
 * saves the focused view id for the mode being left and restores focus when that mode returns.
 * Each handled key-down, panel switch or dialog dismissal calls resetHideTimer, which restores
 * full opacity and reschedules hideRunnable 45 seconds out. All menus go through showChoiceDialog,
 * which keeps at most one open dialog in the dialog field.
 */
package com.github.tvbox.osc.ui.tv;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.base.CoverLoadListener;
import androidx.base.DialogWindowHelper;
import androidx.base.FavoriteStateTask;
import androidx.base.HostAction;
import androidx.base.HostClickListener;
import androidx.base.LongPressListener;
import androidx.base.ImageLoader;
import androidx.base.LyricsViewTask;
import androidx.base.MusicSurface;
import androidx.base.PlaybackController;
import androidx.base.QueueEntry;
import androidx.base.QueueRowClickListener;
import androidx.base.QueueRowKeyListener;
import androidx.base.QueueTask;
import androidx.base.SurfaceClickListener;
import androidx.base.SurfaceKeyListener;
import androidx.base.SurfaceLayoutListener;
import androidx.base.SurfaceTask;
import androidx.base.SurfaceValueTask;
import androidx.base.ViewStyles;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.boxplayer.R;
import com.bumptech.glide.Glide;
import com.github.tvbox.osc.player.MyVideoView;
import com.github.tvbox.osc.player.service.PlaybackForegroundService;
import com.github.tvbox.osc.ui.common.MusicPlayerSurface;
import com.github.tvbox.osc.ui.common.WidgetFactory;
import com.github.tvbox.osc.ui.common.activity.DirectPlayActivity;
import com.github.tvbox.osc.ui.common.widget.CleanTurntableView;
import com.github.tvbox.osc.ui.common.widget.MusicLyricsOverlayView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;

/**
 * Ten-foot music player with listen, lyrics and queue panels driven by the remote.
 */
public final class TvMusicPlayerSurface extends LinearLayout implements MusicSurface {

    /**
     * Idle delay in milliseconds (45 seconds) before hideRunnable runs; resetHideTimer cancels and
     * reposts it on each interaction.
     */
    private static final int IDLE_MS = 45_000;

    /**
     * Exactly one panel is visible at a time: updateTabVisibility maps LISTEN to nowPlayingPanel,
     * LYRICS to lyricsPanel and QUEUE to queuePanel. The constant names are the strings that
     * getModeName returns and restoreMode parses back.
     */
    public enum PanelMode { LISTEN, LYRICS, QUEUE }

    /**
     * Receives every user action. The constructor, handleKeyEvent and showQueueItemMenu also cast
     * it to DirectPlayActivity.DirectPlayControls to reach its activity, so the host must be of
     * that type or those casts throw.
     */
    public final MusicPlayerSurface.MusicPlayerHost callback;
    /**
     * Never null: a null title becomes an empty string, and an empty or null artist becomes the
     * unknown-artist string, which QueueAdapter also uses for entries that have no artist of their
     * own.
     */
    public final String title;
    public final String artist;
    public final LinearLayout headerRow;
    public final ImageView optionsButton;
    public final LinearLayout nowPlayingPanel;
    public final CleanTurntableView turntable;
    public final TextView nowPlayingLabel;
    public final TextView lyricLine;
    public final TextView nextLyricLine;
    public final LinearLayout lyricsPanel;
    public final MusicLyricsOverlayView lyricsView;
    public final LinearLayout queuePanel;
    public final TextView queueCount;
    public final RecyclerView queueList;
    public final LinearLayoutManager queueLayoutManager;
    public final TextView queueHint;
    public final LinearLayout controlsPanel;
    public final SeekBar seekBar;
    public final TextView positionText;
    public final TextView durationText;
    public final ImageView favoriteButton;
    public final ImageView repeatButton;
    public final ImageView playButton;
    public final ImageView lyricsButton;
    public final ImageView queueButton;
    /**
     * Not final but assigned once in the constructor; updateToggles keeps their selected state
     * equal to the host's auto-continue and crossfade flags.
     */
    public ImageView autoContinueButton;
    public ImageView crossfadeButton;

    public final TextView remoteHint;
    /**
     * The adapter reads rows straight from queue, so any change to queue must be followed by a
     * notify call on this adapter.
     */
    public final QueueAdapter queueAdapter = new QueueAdapter();
    /**
     * Local copy of the host's queue. setQueue replaces it wholesale, and moveQueueItem swaps
     * entries here in step with the host's own moves.
     */
    public final ArrayList<QueueEntry> queue = new ArrayList<>();
    /**
     * Maps each mode to the id of the view that had focus when that mode was last left; setMode
     * looks the id up again when the mode returns.
     */
    public final EnumMap<PanelMode, Integer> lastFocusByMode = new EnumMap<>(PanelMode.class);
    /**
     * Scheduled only through resetHideTimer, IDLE_MS after the latest interaction, and unscheduled
     * in onDetachedFromWindow.
     */
    public final SurfaceTask hideRunnable = new SurfaceTask(this, 2);
    /**
     * The single open choice dialog, or null. Its dismiss listener clears this field only if the
     * field still refers to that same dialog.
     */
    public Dialog dialog;
    public PanelMode mode = PanelMode.LISTEN;
    /**
     * Uptime stamp in milliseconds of the last resetHideTimer call.
     */
    public long lastInteractionTime;
    /**
     * Track length in milliseconds from the last updateProgress. Seek math uses it, and a value of
     * 0 or less blocks seeking.
     */
    public long duration;
    public boolean isPlaying;
    /**
     * While true, handleBack only resets the timer and the first D-pad key-down is consumed.
     * resetHideTimer clears it, so a single key press ends the pinned state.
     */
    public boolean pinned;
    /**
     * Index of the playing entry in queue, or -1 for none. QueueAdapter uses it to mark rows as
     * previous, current or upcoming.
     */
    public int currentIndex = -1;
    /**
     * Only STATE_ERROR, STATE_PREPARING and STATE_PLAYBACK_COMPLETED change the status label; any
     * other value falls through to the playing or paused text.
     */
    public int playbackState = MyVideoView.STATE_IDLE;

    /**
     * Builds the entire view tree synchronously, top to bottom: header, body (turntable plus panel
     * host), the three panels, controls, then the hint line. After that it wires the focus chain,
     * shows the LISTEN panel, starts the idle timer and posts a follow-up task to run after this
     * pass.
     */
    public TvMusicPlayerSurface(Context context, String title, String artist, String album,
                                String coverUrl, MusicPlayerSurface.MusicPlayerHost callback) {
        super(context);
        this.callback = callback;
        this.title = title == null ? "" : title;
        this.artist = TextUtils.isEmpty(artist)
                ? context.getString(R.string.music_library_unknown_artist)
                : artist;
        // A null album becomes empty, and the album line is added to the now-playing panel only
        // when non-empty.
        String currentAlbum = album == null ? "" : album;
        setOrientation(VERTICAL);
        setPadding(dp(48), dp(20), dp(48), dp(16));
        // Diagonal three-colour gradient, top-left to bottom-right, behind the whole surface.
        setBackground(new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[]{0xFF303E30, 0xFF171B19, 0xFF28281F}));
        // Lets children draw outside their own bounds and this view's padding.
        setClipChildren(false);
        setClipToPadding(false);

        headerRow = createRow();
        TextView roomLabel = createText(context.getString(R.string.music_tv_room), 15, 0xFFF5F1E8);
        roomLabel.setLetterSpacing(0.12f);
        headerRow.addView(roomLabel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        optionsButton = createIcon(R.drawable.ic_media_center_ellipsis,
                R.string.music_player_options, 44, v -> showOptionsMenu(v));
        optionsButton.setVisibility(GONE);
        headerRow.addView(optionsButton);
        addView(headerRow, new LayoutParams(LayoutParams.MATCH_PARENT, dp(44)));

        // The body takes weight 1, so it fills the height between header and controls. Its width
        // splits 45/55 between turntable and panel host.
        ViewGroup body = createRow();
        body.setClipChildren(false);
        FrameLayout turntableFrame = new FrameLayout(context);
        turntable = new CleanTurntableView(context);
        turntableFrame.addView(turntable, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        LayoutParams turntableParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 0.45f);
        turntableParams.rightMargin = dp(32);
        body.addView(turntableFrame, turntableParams);
        // Stacks the now-playing, lyrics and queue panels in one FrameLayout. updateTabVisibility
        // shows one and sets the other two to GONE.
        FrameLayout safePanelHost = new FrameLayout(context);
        body.addView(safePanelHost, new LayoutParams(0, LayoutParams.MATCH_PARENT, 0.55f));
        LayoutParams bodyParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        bodyParams.topMargin = dp(12);
        bodyParams.bottomMargin = dp(12);
        addView(body, bodyParams);

        // A layout listener on the turntable frame and the cover load into the turntable (440dp
        // request) are both started before the panels below exist.
        turntableFrame.addOnLayoutChangeListener(new SurfaceLayoutListener(this, 3));
        ImageLoader.load(coverUrl, turntable, dp(440), 0, new CoverLoadListener(this, 3));

        nowPlayingPanel = new LinearLayout(context);
        nowPlayingPanel.setOrientation(VERTICAL);
        nowPlayingPanel.setGravity(Gravity.CENTER_VERTICAL);
        nowPlayingLabel = createText(context.getString(R.string.music_player_now_playing),
                14, 0xFFD8E6AC);
        nowPlayingPanel.addView(nowPlayingLabel);
        TextView titleView = createText(this.title, 34, 0xFFF5F1E8);
        titleView.setMaxLines(2);
        titleView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = dp(14);
        nowPlayingPanel.addView(titleView, titleParams);
        TextView artistView = createText(this.artist, 21, 0xFFF5F1E8);
        LayoutParams artistParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        artistParams.topMargin = dp(10);
        nowPlayingPanel.addView(artistView, artistParams);
        if (!currentAlbum.isEmpty()) {
            TextView albumView = createText(currentAlbum, 16, 0xFFB8BDB2);
            LayoutParams albumParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            albumParams.topMargin = dp(6);
            nowPlayingPanel.addView(albumView, albumParams);
        }
        // Starts with the empty-lyrics text. updateProgress then replaces it with the active
        // lyric, and nextLyricLine with the line after it.
        lyricLine = createText(context.getString(R.string.music_lyrics_empty), 20, 0xFFF5F1E8);
        lyricLine.setMaxLines(2);
        LayoutParams lyricParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lyricParams.topMargin = dp(25);
        nowPlayingPanel.addView(lyricLine, lyricParams);
        nextLyricLine = createText("", 16, 0xFFB8BDB2);
        nextLyricLine.setMaxLines(2);
        LayoutParams nextLyricParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        nextLyricParams.topMargin = dp(7);
        nowPlayingPanel.addView(nextLyricLine, nextLyricParams);
        safePanelHost.addView(nowPlayingPanel, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        lyricsPanel = new LinearLayout(context);
        lyricsPanel.setOrientation(VERTICAL);
        // Lyrics panel header, shown as "title · artist" with a middle dot.
        TextView lyricsHeader = createText(this.title + " \u00b7 " + this.artist, 15, 0xFFB8BDB2);
        lyricsPanel.addView(lyricsHeader, new LayoutParams(LayoutParams.MATCH_PARENT, dp(34)));
        lyricsView = new MusicLyricsOverlayView(context, true);
        // Switch the overlay into a scrollable list of lyric lines.
        lyricsView.recyclerMode = true;
        // Hides the overlay's own scroll view and control bar, then hand-assigns a new
        // RecyclerView, layout manager and inner LyricsAdapter into the overlay's public fields,
        // so it renders as a list inside this panel.
        lyricsView.setBackgroundColor(Color.TRANSPARENT);
        lyricsView.scrollView.setVisibility(GONE);
        lyricsView.controlBar.setVisibility(GONE);
        lyricsView.lyricsList = new RecyclerView(lyricsView.getContext());
        LinearLayoutManager lyricsLayoutManager = new LinearLayoutManager(lyricsView.getContext());
        lyricsView.layoutManager = lyricsLayoutManager;
        lyricsView.lyricsList.setLayoutManager(lyricsLayoutManager);
        // With no item animator, row rebinds caused by a moving current line apply instantly.
        lyricsView.lyricsList.setItemAnimator(null);
        lyricsView.lyricsList.setClipToPadding(false);
        lyricsView.lyricsList.setPadding(lyricsView.dp(4), lyricsView.dp(8),
                lyricsView.dp(4), lyricsView.dp(8));
        MusicLyricsOverlayView.LyricsAdapter lyricsAdapter = lyricsView.new LyricsAdapter();
        lyricsView.adapter = lyricsAdapter;
        lyricsView.lyricsList.setAdapter(lyricsAdapter);
        lyricsView.addView(lyricsView.lyricsList, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        lyricsView.setVisibility(VISIBLE);
        // Seeks requested from inside the lyrics view go straight to the host's seekTo.
        lyricsView.setSeekListener(callback::seekTo);
        lyricsPanel.addView(lyricsView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        safePanelHost.addView(lyricsPanel, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        queuePanel = new LinearLayout(context);
        queuePanel.setOrientation(VERTICAL);
        ViewGroup queueHeaderRow = createRow();
        queueHeaderRow.addView(createText(context.getString(R.string.music_tv_queue_title),
                        22, 0xFFF5F1E8),
                new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // Filled by setQueue with the formatted queue size.
        queueCount = createText("", 14, 0xFFB8BDB2);
        queueHeaderRow.addView(queueCount);
        queuePanel.addView(queueHeaderRow, new LayoutParams(LayoutParams.MATCH_PARENT, dp(34)));
        queueList = new RecyclerView(context);
        queueLayoutManager = new LinearLayoutManager(context);
        queueList.setLayoutManager(queueLayoutManager);
        queueList.setItemAnimator(null);
        queueList.setAdapter(queueAdapter);
        queueList.setClipToPadding(false);
        queueList.setPadding(dp(3), dp(3), dp(3), dp(3));
        queuePanel.addView(queueList, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        // setQueue fills this with the empty-queue text when there are no entries, and with the
        // track title otherwise.
        queueHint = createText("", 14, 0xFFB8BDB2);
        queueHint.setMaxLines(2);
        queuePanel.addView(queueHint, new LayoutParams(LayoutParams.MATCH_PARENT, dp(38)));
        safePanelHost.addView(queuePanel, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        controlsPanel = new LinearLayout(context);
        controlsPanel.setOrientation(VERTICAL);
        seekBar = new SeekBar(context);
        seekBar.setId(View.generateViewId());
        // Progress is in thousandths of the duration. For example, with a 200000 ms track,
        // progress 250 maps to 50000 ms.
        seekBar.setMax(1000);
        seekBar.setProgressDrawable(context.getDrawable(R.drawable.music_tv_progress_track));
        seekBar.setProgressTintList(ColorStateList.valueOf(0xFFD8E6AC));
        seekBar.setThumb(context.getDrawable(R.drawable.music_player_seek_thumb));
        seekBar.setThumbTintList(ColorStateList.valueOf(0xFFD8E6AC));
        seekBar.setSplitTrack(false);
        seekBar.setPadding(dp(4), 0, dp(4), 0);
        seekBar.setContentDescription(context.getString(R.string.music_tv_seek));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // User changes that are not touch presses, such as D-pad left/right, commit at
                // once. A touch drag only updates the position text until onStopTrackingTouch
                // commits.
                if (fromUser) {
                    positionText.setText(formatTime(duration * progress / 1000L));
                    if (!seekBar.isPressed()) commitSeek();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                resetHideTimer();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                commitSeek();
            }

            private void commitSeek() {
                // Multiplies before dividing to keep precision: 180000 ms at progress 333 seeks to
                // 59940 ms. Nothing is sent while the duration is still unknown (0).
                if (duration > 0) callback.seekTo(duration * seekBar.getProgress() / 1000L);
            }
        });
        controlsPanel.addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(20)));
        ViewGroup timeRow = createRow();
        positionText = createText("0:00", 13, 0xFFB8BDB2);
        durationText = createText("0:00", 13, 0xFFB8BDB2);
        durationText.setGravity(Gravity.END);
        timeRow.addView(positionText, new LayoutParams(0, dp(22), 1));
        timeRow.addView(durationText, new LayoutParams(0, dp(22), 1));
        controlsPanel.addView(timeRow);

        LinearLayout transport = createRow();
        transport.setGravity(Gravity.CENTER_VERTICAL);
        ViewGroup leftActions = createRow();
        favoriteButton = createIcon(R.drawable.ic_detail_action_favorite_outline,
                R.string.cloud_library_favorited, 52, new HostClickListener(callback, 8));
        // Requires the host to be DirectPlayControls. The favorite button appears only when the
        // activity's favoriteId is positive, and only then does a background thread named
        // music-favorite-state run FavoriteStateTask against the button.
        DirectPlayActivity favoriteActivity =
                ((DirectPlayActivity.DirectPlayControls) callback).activity;
        favoriteButton.setVisibility(favoriteActivity.favoriteId > 0L ? VISIBLE : GONE);
        if (favoriteActivity.favoriteId > 0L) {
            new Thread(new FavoriteStateTask(favoriteActivity, favoriteButton, 20),
                    "music-favorite-state").start();
        }
        leftActions.addView(favoriteButton);
        repeatButton = createIcon(R.drawable.ic_material_repeat, R.string.music_tv_mode, 52,
                v -> showRepeatMenu(v));
        leftActions.addView(repeatButton);
        transport.addView(leftActions, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        LinearLayout centerControls = createRow();
        centerControls.setGravity(Gravity.CENTER);
        ImageView previousButton = createIcon(R.drawable.ic_music_transport_previous,
                R.string.playback_notification_previous, 56, new HostClickListener(callback, 9));
        centerControls.addView(previousButton);
        playButton = createIcon(R.drawable.ic_music_transport_play,
                R.string.playback_notification_play, 64, new HostClickListener(callback, 10));
        // Restyles the play button whenever it gains or loses focus; the call right after this
        // applies the unfocused style once.
        playButton.setOnFocusChangeListener((view, hasFocus) -> updatePlayButton());
        updatePlayButton();
        LayoutParams playParams = new LayoutParams(dp(64), dp(64));
        playParams.setMargins(dp(14), 0, dp(14), 0);
        centerControls.addView(playButton, playParams);
        ImageView nextButton = createIcon(R.drawable.ic_music_transport_next,
                R.string.playback_notification_next, 56, new HostClickListener(callback, 5));
        centerControls.addView(nextButton);
        transport.addView(centerControls);
        LinearLayout rightControls = createRow();
        rightControls.setGravity(Gravity.END);
        lyricsButton = createIcon(R.drawable.ic_music_lyrics, R.string.music_player_lyrics,
                52, v -> toggleLyrics());
        // Long-pressing the lyrics button hands off to a LongPressListener bound to the host,
        // separate from the short-click panel toggle.
        lyricsButton.setOnLongClickListener(new LongPressListener(callback, 0));
        queueButton = createIcon(R.drawable.ic_detail_action_playlist, R.string.music_tv_queue_title,
                52, v -> setMode(mode == PanelMode.QUEUE ? PanelMode.LISTEN : PanelMode.QUEUE, true));
        ImageView effectsButton = createIcon(R.drawable.ic_material_equalizer,
                R.string.music_audio_effects, 52, new HostClickListener(callback, 6));
        ImageView detailDownloadButton = createIcon(R.drawable.ic_material_download,
                R.string.music_download, 52, new HostClickListener(callback, 7));
        autoContinueButton = createIcon(R.drawable.ic_music_auto_continue,
                R.string.music_queue_auto_continue, 52, new SurfaceClickListener(this, 2));
        crossfadeButton = createIcon(R.drawable.ic_music_crossfade, R.string.music_queue_crossfade,
                52, new SurfaceClickListener(this, 3));
        // Effects and download are appended after favorite and repeat, so the left group reads
        // favorite, repeat, effects, download.
        leftActions.addView(effectsButton);
        leftActions.addView(detailDownloadButton);
        rightControls.addView(lyricsButton);
        rightControls.addView(queueButton);
        rightControls.addView(autoContinueButton);
        rightControls.addView(crossfadeButton);
        transport.addView(rightControls, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        controlsPanel.addView(transport, new LayoutParams(LayoutParams.MATCH_PARENT, dp(72)));
        // Syncs the auto-continue and crossfade selection with the host before the controls are
        // attached.
        updateToggles();
        addView(controlsPanel);

        remoteHint = createText(context.getString(R.string.music_tv_remote_hint), 12, 0xFFB8BDB2);
        remoteHint.setGravity(Gravity.CENTER);
        LayoutParams hintParams = new LayoutParams(LayoutParams.MATCH_PARENT, dp(24));
        hintParams.topMargin = dp(6);
        addView(remoteHint, hintParams);

        // Array order defines the left/right focus chain. GONE buttons are skipped so their
        // neighbours link directly; for example, with favorite hidden, repeat has no left
        // neighbour. Every button sends D-pad up to the seek bar.
        View[] spatialButtons = {favoriteButton, repeatButton, effectsButton,
                detailDownloadButton, previousButton, playButton, nextButton,
                lyricsButton, queueButton, autoContinueButton, crossfadeButton};
        View previous = null;
        for (View button : spatialButtons) {
            if (button.getVisibility() == GONE) continue;
            if (previous != null) {
                previous.setNextFocusRightId(button.getId());
                button.setNextFocusLeftId(previous.getId());
            }
            previous = button;
        }
        for (View button : spatialButtons) button.setNextFocusUpId(seekBar.getId());
        // Gives the lyrics view the repeat button and seek bar ids through controlFocusId and
        // seekFocusId, for moving focus out of the list.
        lyricsView.controlFocusId = repeatButton.getId();
        lyricsView.seekFocusId = seekBar.getId();
        // The seek bar sends down to play and the hidden options button sends down to the seek
        // bar, completing the vertical links.
        seekBar.setNextFocusDownId(playButton.getId());
        optionsButton.setNextFocusDownId(seekBar.getId());
        seekBar.setOnKeyListener(new SurfaceKeyListener(this, 3));

        // Shows the LISTEN panel, starts the idle timer, and queues a SurfaceTask on the UI thread
        // to run after this constructor returns.
        updateTabVisibility();
        resetHideTimer();
        post(new SurfaceTask(this, 3));
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setQueue(List<QueueEntry> items, int selectedIndex) {
        queue.clear();
        queue.addAll(items);
        currentIndex = selectedIndex;
        queueCount.setText(getContext().getString(R.string.music_tv_queue_count, queue.size()));
        queueHint.setText(queue.isEmpty()
                ? getContext().getString(R.string.music_tv_queue_empty) : title);
        queueAdapter.notifyDataSetChanged();
        if (mode == PanelMode.QUEUE) {
            queueLayoutManager.scrollToPositionWithOffset(Math.max(0, selectedIndex), 0);
            if (!queueList.hasFocus()) focusQueueCurrent();
        }
        // Refreshes the repeat icon here because the host's shuffle or repeat state may have
        // changed along with the queue.
        updateRepeatIcon();
    }

    @Override
    public void updateProgress(long position, long currentDuration, boolean playing) {
        duration = currentDuration;
        isPlaying = playing;
        seekBar.setEnabled(currentDuration > 0);
        if (!seekBar.isPressed() && !seekBar.hasFocus()) {
            seekBar.setProgress(currentDuration <= 0
                    ? 0 : (int) Math.min(1000, position * 1000 / currentDuration));
        }
        if (!seekBar.isPressed()) positionText.setText(formatTime(position));
        durationText.setText(formatTime(currentDuration));
        playButton.setImageResource(playing
                ? R.drawable.ic_player_pause : R.drawable.ic_music_transport_play);
        playButton.setContentDescription(getContext().getString(playing
                ? R.string.playback_notification_pause : R.string.playback_notification_play));
        updatePlayButton();
        // The turntable animates only when playback is running and this view is actually shown on
        // screen.
        turntable.setPlaying(playing && isShown());
        // Status priority is error, then loading, then completed, then playing or paused.
        // setPlaybackState stores the state, and it shows here on the next progress tick.
        nowPlayingLabel.setText(getContext().getString(
                playbackState == MyVideoView.STATE_ERROR ? R.string.music_tv_playback_error
                        : playbackState == MyVideoView.STATE_PREPARING ? R.string.music_tv_loading
                        : playbackState == MyVideoView.STATE_PLAYBACK_COMPLETED ? R.string.music_tv_completed
                        : playing ? R.string.music_player_now_playing
                        : R.string.playback_notification_pause));
        // setPlaybackPosition updates currentLine first. A negative currentLine is clamped to 0,
        // so before the first timed line the first lyric shows, with the second as "next".
        lyricsView.setPlaybackPosition(position);
        String activeLyric;
        if (lyricsView.lines.isEmpty()) {
            activeLyric = lyricsView.getContext().getString(R.string.music_lyrics_empty);
        } else {
            activeLyric = lyricsView.lines.get(Math.max(lyricsView.currentLine, 0)).text;
        }
        // Text is set only when it changed, which avoids a relayout on every progress tick.
        if (!TextUtils.equals(lyricLine.getText(), activeLyric)) lyricLine.setText(activeLyric);
        int nextLyricIndex = Math.max(0, lyricsView.currentLine) + 1;
        String nextLyric = nextLyricIndex < lyricsView.lines.size()
                ? lyricsView.lines.get(nextLyricIndex).text : "";
        if (!TextUtils.equals(nextLyricLine.getText(), nextLyric)) nextLyricLine.setText(nextLyric);
        // While paused, each tick resets the idle timer, so the controls keep full opacity for as
        // long as playback stays paused.
        if (!playing) resetHideTimer();
        updateRepeatIcon();
    }

    @Override
    public void setPlaybackState(int newPlaybackState) {
        playbackState = newPlaybackState;
    }

    @Override
    public MusicLyricsOverlayView getLyricsView() {
        return lyricsView;
    }

    @Override
    public void toggleLyrics() {
        setMode(mode == PanelMode.LYRICS ? PanelMode.LISTEN : PanelMode.LYRICS, true);
    }

    @Override
    public void showQueue() {
        setMode(PanelMode.QUEUE, true);
    }

    @Override
    public String getModeName() {
        return mode.name();
    }

    @Override
    public void restoreMode(String savedMode) {
        try {
            setMode(PanelMode.valueOf(savedMode), false);
        } catch (IllegalArgumentException | NullPointerException ignored) {
        }
    }

    @Override
    public boolean handleBack() {
        if (dialog != null) {
            dialog.dismiss();
            return true;
        }
        if (pinned) {
            resetHideTimer();
            return true;
        }
        if (mode != PanelMode.LISTEN) {
            setMode(PanelMode.LISTEN, true);
            return true;
        }
        return false;
    }

    @Override
    public List<QueueEntry> entries() {
        return new ArrayList<>(queue);
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        boolean handled = event.getAction() == KeyEvent.ACTION_DOWN;
        if (!handled) return event.getKeyCode() == KeyEvent.KEYCODE_MENU
                || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_STOP
                || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT
                || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS;
        // pinned is read before resetHideTimer clears it. When it was set, a D-pad press only
        // restores the controls and does not move focus.
        boolean alreadyPinned = pinned;
        resetHideTimer();
        int keyCode = event.getKeyCode();
        if (alreadyPinned && (keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            return true;
        }
        // In QUEUE mode with focus on a queue row, MENU opens that row's item menu. Otherwise it
        // opens the options menu anchored on the focused view, or on the hidden options button
        // when nothing has focus.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            View focused = findFocus();
            RecyclerView.ViewHolder queueHolder = focused == null ? null
                    : queueList.findContainingViewHolder(focused);
            if (mode == PanelMode.QUEUE && queueHolder != null) {
                showQueueItemMenu(queueHolder.getBindingAdapterPosition(), queueHolder.itemView);
            } else {
                showOptionsMenu(focused == null ? optionsButton : focused);
            }
            return true;
        }
        // Stop runs this sequence: the activity's prepareStop, pause the video view if any, mark
        // playback inactive, release PlaybackController, stop the foreground service, then finish
        // the activity.
        if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            DirectPlayActivity activity = ((DirectPlayActivity.DirectPlayControls) callback).activity;
            activity.prepareStop();
            MyVideoView videoView = activity.videoView;
            if (videoView != null) {
                videoView.pause();
            }
            activity.setPlaybackActive(false);
            PlaybackController.release();
            PlaybackForegroundService.stopPlayback(activity);
            activity.finish();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
            callback.playNext();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
            callback.playPrevious();
            return true;
        }
        // Unhandled keys return false so default focus navigation proceeds.
        return false;
    }

    @Override
    public final void onDetachedFromWindow() {
        removeCallbacks(hideRunnable);
        if (dialog != null) dialog.dismiss();
        super.onDetachedFromWindow();
    }

    /**
     * Clears pinned, restores header, controls and hint to full opacity, and replaces any pending
     * hideRunnable with a new one IDLE_MS from now, so at most one stays scheduled.
     */
    public final void resetHideTimer() {
        pinned = false;
        lastInteractionTime = SystemClock.uptimeMillis();
        headerRow.setAlpha(1f);
        controlsPanel.setAlpha(1f);
        remoteHint.setAlpha(1f);
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, IDLE_MS);
    }

    /**
     * Lists four modes. Shuffle is checked when the host has shuffle on; each of the others is
     * checked only when shuffle is off and the host's repeat mode string equals it. For example,
     * with shuffle on and repeat "loop", only shuffle is checked. Each row's action is a
     * SurfaceValueTask carrying its mode string.
     */
    public final void showRepeatMenu(View anchor) {
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<Runnable> actions = new ArrayList<>();
        String[] modes = {"sequence", "list", "loop", "shuffle"};
        int[] titles = {R.string.music_tv_sequence, R.string.music_queue_repeat_all,
                R.string.music_queue_repeat_one, R.string.music_tv_shuffle};
        boolean[] checked = new boolean[modes.length];
        for (int index = 0; index < modes.length; index++) {
            String mode = modes[index];
            labels.add(getContext().getString(titles[index]));
            checked[index] = "shuffle".equals(mode)
                    ? callback.isShuffleEnabled()
                    : !callback.isShuffleEnabled() && mode.equals(callback.getRepeatMode());
            actions.add(new SurfaceValueTask(this, mode, 4));
        }
        showChoiceDialog(getContext().getString(R.string.music_tv_mode), labels, actions, anchor,
                checked);
    }

    /**
     * Five fixed rows. The checked indices 3 and 4 line up with the auto-continue and crossfade
     * labels, so adding or reordering rows means moving those indices too. The mode row reopens
     * the repeat menu on the same anchor.
     */
    public final void showOptionsMenu(View anchor) {
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<Runnable> actions = new ArrayList<>();
        labels.add(getContext().getString(R.string.music_tv_mode));
        actions.add(() -> showRepeatMenu(anchor));
        labels.add(getContext().getString(R.string.music_audio_effects));
        actions.add(new HostAction(callback, 0));
        labels.add(getContext().getString(R.string.music_download));
        actions.add(new HostAction(callback, 1));
        labels.add(getContext().getString(R.string.music_queue_auto_continue));
        actions.add(() -> applyOption("automaticContinuation"));
        labels.add(getContext().getString(R.string.music_queue_crossfade));
        actions.add(new SurfaceTask(this, 1));
        boolean[] checked = new boolean[5];
        checked[3] = callback.isAutoContinueEnabled();
        checked[4] = callback.isCrossfadeEnabled();
        showChoiceDialog(getContext().getString(R.string.music_player_options), labels, actions,
                anchor, checked);
    }

    /**
     * Toggles through the host, then reads the flag back rather than assuming it flipped, so the
     * toast shows the host's real state. Any key other than automaticContinuation is reported as
     * crossfade.
     */
    public final void applyOption(String key) {
        callback.toggleOption(key);
        updateToggles();
        boolean enabled = "automaticContinuation".equals(key)
                ? callback.isAutoContinueEnabled() : callback.isCrossfadeEnabled();
        String message = getContext().getString("automaticContinuation".equals(key)
                ? R.string.music_queue_auto_continue : R.string.music_queue_crossfade)
                + " \u00b7 " + getContext().getString(enabled
                        ? R.string.option_enabled : R.string.option_disabled);
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Dismisses any existing dialog first so only one is open. A null or shorter checked array
     * leaves the extra rows unchecked. Each row dismisses its dialog before running its action,
     * which lets an action open a follow-up dialog.
     */
    public final void showChoiceDialog(String menuTitle, List<String> labels, List<Runnable> actions,
                                       View anchor, boolean[] checked) {
        if (dialog != null) dialog.dismiss();
        Dialog menuDialog = new Dialog(getContext());
        menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout menu = new LinearLayout(getContext());
        menu.setOrientation(VERTICAL);
        menu.setPadding(dp(24), dp(20), dp(24), dp(20));
        menu.setBackground(ViewStyles.createSolidBackground(getContext(), 0xFF232A25, 22));
        menu.addView(createText(menuTitle, 21, 0xFFF5F1E8), new LayoutParams(LayoutParams.MATCH_PARENT, dp(42)));
        ArrayList<TextView> itemViews = new ArrayList<>();
        for (int index = 0; index < labels.size(); index++) {
            TextView item = createText(labels.get(index), 18, 0xFFF5F1E8);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding(dp(12), 0, dp(12), 0);
            item.setSelected(checked != null && index < checked.length && checked[index]);
            if (item.isSelected()) item.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_detail_action_check, 0, 0, 0);
            item.setCompoundDrawablePadding(dp(10));
            ViewStyles.bindFocusBackground(item, 12);
            int actionIndex = index;
            item.setOnClickListener(v -> {
                menuDialog.dismiss();
                actions.get(actionIndex).run();
            });
            menu.addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, dp(46)));
            itemViews.add(item);
        }
        menuDialog.setContentView(menu);
        dialog = menuDialog;
        // The identity check keeps a newer dialog referenced if this dialog's dismissal is
        // reported after it was replaced. Dismissal also returns focus to the anchor and restarts
        // the idle timer.
        menuDialog.setOnDismissListener(d -> {
            if (dialog == menuDialog) dialog = null;
            if (anchor != null) anchor.requestFocus();
            resetHideTimer();
        });
        // DialogWindowHelper's beforeShow result is passed to afterShow, which brackets the show()
        // call.
        boolean blockSurfaceInteraction = DialogWindowHelper.beforeShow(getContext(), menuDialog.getWindow());
        menuDialog.show();
        DialogWindowHelper.afterShow(menuDialog.getWindow(), blockSurfaceInteraction);
        Window dialogWindow = menuDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogWindow.setDimAmount(0.65f);
            // The surface width minus 100dp is clamped to the range 260dp–440dp. For example, at
            // density 2 with a 1920px surface: 1720px is capped to 880px.
            dialogWindow.setLayout(
                    Math.min(dp(440), Math.max(dp(260), getWidth() - dp(100))),
                    LayoutParams.WRAP_CONTENT);
            dialogWindow.setGravity(Gravity.CENTER);
        }
        // Focuses the first row so the remote lands inside the menu.
        if (!itemViews.isEmpty()) itemViews.get(0).requestFocus();
    }

    /**
     * Mirrors the host's two option flags onto the toggle buttons and redraws their selected
     * backgrounds.
     */
    public final void updateToggles() {
        autoContinueButton.setSelected(callback.isAutoContinueEnabled());
        crossfadeButton.setSelected(callback.isCrossfadeEnabled());
        ViewStyles.updateBackground(autoContinueButton, 26);
        ViewStyles.updateBackground(crossfadeButton, 26);
    }

    /**
     * Always uses a filled pill with a dark icon. Focus switches the fill and the 2dp stroke to
     * the accent colour. Both a tint list and a colour filter are set on the icon.
     */
    public final void updatePlayButton() {
        boolean focused = playButton.hasFocus();
        GradientDrawable background = ViewStyles.createSolidBackground(getContext(),
                focused ? 0xFFD8E6AC : 0xFFF5F1E8, 32);
        background.setStroke(dp(2), focused ? 0xFFD8E6AC : Color.TRANSPARENT);
        playButton.setBackground(background);
        playButton.setImageTintList(ColorStateList.valueOf(0xFF171B19));
        playButton.setColorFilter(0xFF171B19);
    }

    /**
     * Shuffle overrides the repeat mode. Only three icons exist, so "list" and "sequence" share
     * the plain repeat icon and differ only in the content description. An unrecognised mode
     * string is described as sequence.
     */
    public final void updateRepeatIcon() {
        repeatButton.setImageResource(callback.isShuffleEnabled()
                ? R.drawable.ic_material_shuffle
                : "loop".equals(callback.getRepeatMode())
                ? R.drawable.ic_material_repeat_one : R.drawable.ic_material_repeat);
        int modeLabel = callback.isShuffleEnabled() ? R.string.music_tv_shuffle
                : "loop".equals(callback.getRepeatMode()) ? R.string.music_queue_repeat_one
                : "list".equals(callback.getRepeatMode()) ? R.string.music_queue_repeat_all
                : R.string.music_tv_sequence;
        repeatButton.setContentDescription(getContext().getString(R.string.music_tv_mode)
                + ": " + getContext().getString(modeLabel));
    }

    /**
     * Moves an entry by adjacent swaps, telling the host about each step so both lists stay
     * aligned. For example, moving 1 to 4 swaps (1,2), (2,3), (3,4); a currentIndex of 3 becomes 2
     * at the (2,3) step. Focus goes to the moved row after the post, once its holder exists.
     */
    public final void moveQueueItem(int fromIndex, int toIndex) {
        if (fromIndex == toIndex) return;
        int direction = toIndex > fromIndex ? 1 : -1;
        for (int index = fromIndex; index != toIndex; index += direction) {
            int nextIndex = index + direction;
            callback.moveQueueItem(index, nextIndex);
            Collections.swap(queue, index, nextIndex);
            if (currentIndex == index) currentIndex = nextIndex;
            else if (currentIndex == nextIndex) currentIndex = index;
        }
        queueAdapter.notifyDataSetChanged();
        queueLayoutManager.scrollToPosition(toIndex);
        queueList.post(() -> {
            RecyclerView.ViewHolder holder = queueList.findViewHolderForAdapterPosition(toIndex);
            if (holder != null) holder.itemView.requestFocus();
        });
    }

    /**
     * Records the focused view's id under the mode being left, then swaps panels and restarts the
     * idle timer. With moveFocus false, the switch ends after the queue scroll. Otherwise a
     * remembered view that is still shown wins; failing that, QUEUE focuses the current row,
     * LYRICS posts a LyricsViewTask, and LISTEN focuses play.
     */
    public final void setMode(PanelMode nextMode, boolean moveFocus) {
        View focused = findFocus();
        if (focused != null) lastFocusByMode.put(mode, focused.getId());
        mode = nextMode;
        updateTabVisibility();
        resetHideTimer();
        if (nextMode == PanelMode.QUEUE) {
            // Scrolls the queue list so the current entry (or row 0 when there is none) is at the
            // top.
            queueLayoutManager.scrollToPositionWithOffset(Math.max(0, currentIndex), 0);
        }
        if (!moveFocus) return;
        Integer lastFocus = lastFocusByMode.get(nextMode);
        View remembered = lastFocus == null ? null : findViewById(lastFocus);
        if (remembered != null && remembered.isShown()) remembered.requestFocus();
        else if (nextMode == PanelMode.QUEUE) focusQueueCurrent();
        else if (nextMode == PanelMode.LYRICS) post(new LyricsViewTask(lyricsView, 2));
        else playButton.requestFocus();
    }

    /**
     * Applies mode to the three panels and to the lyrics and queue buttons' selected backgrounds;
     * it is called after every mode change.
     */
    public final void updateTabVisibility() {
        nowPlayingPanel.setVisibility(mode == PanelMode.LISTEN ? VISIBLE : GONE);
        lyricsPanel.setVisibility(mode == PanelMode.LYRICS ? VISIBLE : GONE);
        queuePanel.setVisibility(mode == PanelMode.QUEUE ? VISIBLE : GONE);
        lyricsButton.setSelected(mode == PanelMode.LYRICS);
        queueButton.setSelected(mode == PanelMode.QUEUE);
        ViewStyles.updateBackground(lyricsButton, 26);
        ViewStyles.updateBackground(queueButton, 26);
    }

    /**
     * With an empty queue, focus falls back to the seek bar. Otherwise currentIndex is clamped
     * into range: -1 becomes 0, and 10 in a 5-entry queue becomes 4. The focus request is posted
     * because the row's holder may not exist until layout runs; the list itself gets focus if the
     * holder is still missing.
     */
    public final void focusQueueCurrent() {
        if (queue.isEmpty()) {
            seekBar.requestFocus();
            return;
        }
        int target = Math.max(0, Math.min(currentIndex, queue.size() - 1));
        queueLayoutManager.scrollToPositionWithOffset(target, 0);
        queueList.post(() -> {
            RecyclerView.ViewHolder holder = queueList.findViewHolderForAdapterPosition(target);
            if (holder != null) holder.itemView.requestFocus();
            else queueList.requestFocus();
        });
    }

    /**
     * Returns quietly for an index outside queue. Rows are offered conditionally: play next for
     * any non-current entry, move up unless first, move down unless last, and remove only when the
     * entry is not the activity's current queue index and the activity's queue holds more than one
     * entry. No dialog opens when no row applies.
     */
    public final void showQueueItemMenu(int index, View anchor) {
        if (index < 0 || index >= queue.size()) return;
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<Runnable> actions = new ArrayList<>();
        if (index != currentIndex) {
            labels.add(getContext().getString(R.string.music_tv_play_next));
            actions.add(new QueueTask(this, index, 0));
        }
        if (index > 0) {
            labels.add(getContext().getString(R.string.music_queue_move_up));
            actions.add(() -> moveQueueItem(index, index - 1));
        }
        if (index + 1 < queue.size()) {
            labels.add(getContext().getString(R.string.music_queue_move_down));
            actions.add(() -> moveQueueItem(index, index + 1));
        }
        boolean removable = false;
        if (index >= 0) {
            DirectPlayActivity activity = ((DirectPlayActivity.DirectPlayControls) callback).activity;
            if (index != activity.currentQueueIndex() && activity.queueEntries().size() > 1) {
                removable = true;
            }
        }
        if (removable) {
            labels.add(getContext().getString(R.string.music_tv_remove_queue));
            actions.add(new QueueTask(this, index, 3));
        }
        if (labels.isEmpty()) return;
        showChoiceDialog(queue.get(index).title, labels, actions, anchor, null);
    }

    /**
     * Each label is one line with an end ellipsis; callers raise maxLines where they need more.
     */
    public final TextView createText(String value, int sizeSp, int color) {
        TextView view = new TextView(getContext());
        view.setText(value);
        view.setTextSize(sizeSp);
        view.setTextColor(color);
        view.setMaxLines(1);
        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }

    /**
     * The generated id is required for the explicit focus chain and for lastFocusByMode lookups.
     * Padding steps with size: 64dp and up gets 19dp, 52–63dp gets 15dp, smaller gets 12dp. A
     * focus background with a radius of half the size makes the shape round.
     */
    public final ImageView createIcon(int iconRes, int contentDescriptionRes, int sizeDp,
                                      View.OnClickListener action) {
        ImageView view = new ImageView(getContext());
        view.setId(View.generateViewId());
        view.setImageResource(iconRes);
        view.setImageTintList(ColorStateList.valueOf(0xFFF5F1E8));
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int padding = dp(sizeDp >= 64 ? 19 : sizeDp >= 52 ? 15 : 12);
        view.setPadding(padding, padding, padding, padding);
        view.setContentDescription(getContext().getString(contentDescriptionRes));
        view.setOnClickListener(action);
        view.setLayoutParams(new LayoutParams(dp(sizeDp), dp(sizeDp)));
        ViewStyles.bindFocusBackground(view, sizeDp / 2);
        return view;
    }

    public final LinearLayout createRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        return row;
    }

    /**
     * Converts density-independent pixels to pixels for this view's context.
     */
    public final int dp(int value) {
        return WidgetFactory.dpToPx(getContext(), value);
    }

    /**
     * Formats as minutes and two-digit seconds with no hour field: 3725000 ms gives "62:05".
     * Negative input shows "0:00", and Locale.ROOT keeps the digits ASCII.
     */
    public static String formatTime(long durationMs) {
        long seconds = Math.max(0, durationMs / 1000);
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * One row type backed directly by queue. Labels come from each row's position relative to
     * currentIndex: with currentIndex 2, rows 0 and 1 read previous, row 2 current, and 3 onward
     * upcoming; with -1, every row reads upcoming.
     */
    public final class QueueAdapter
            extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new QueueHolder();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            QueueHolder item = (QueueHolder) holder;
            QueueEntry entry = queue.get(position);
            item.titleText.setText(entry.title);
            String entryArtist = TextUtils.isEmpty(entry.artist) ? artist : entry.artist;
            item.subtitleText.setText(getContext().getString(
                    position < currentIndex ? R.string.music_tv_queue_previous
                            : position == currentIndex ? R.string.music_tv_queue_current
                            : R.string.music_tv_queue_upcoming) + " \u00b7 " + entryArtist);
            item.itemView.setSelected(position == currentIndex);
            ViewStyles.updateBackground(item.itemView, 12);
            // The current row shows the now-playing text in the accent colour. Other rows show
            // their duration only when it is positive, else blank.
            item.durationText.setText(position == currentIndex
                    ? getContext().getString(R.string.music_player_now_playing)
                    : entry.duration > 0 ? formatTime(entry.duration) : "");
            item.durationText.setTextColor(position == currentIndex ? 0xFFD8E6AC : 0xFFB8BDB2);
            // Loads the row cover at a 44dp request with no listener.
            ImageLoader.load(entry.coverUrl, item.cover, dp(44), dp(6), null);
        }

        @Override
        public int getItemCount() {
            return queue.size();
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            QueueHolder item = (QueueHolder) holder;
            Glide.with(item.cover).clear(item.cover);
        }
    }

    /**
     * Builds the row entirely in code: a 44dp cover, a title and subtitle column taking the
     * remaining width, and a right-aligned duration.
     */
    public final class QueueHolder extends RecyclerView.ViewHolder {
        public final ImageView cover;
        public final TextView titleText;
        public final TextView subtitleText;
        public final TextView durationText;

        public QueueHolder() {
            super(new LinearLayout(getContext()));
            LinearLayout row = (LinearLayout) itemView;
            // A generated id lets setMode remember the focused row through lastFocusByMode.
            row.setId(View.generateViewId());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(10), dp(7), dp(10), dp(7));
            row.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, dp(62)));
            ViewStyles.bindFocusBackground(row, 12);
            // Redraws the row background whenever focus enters or leaves, so the focus and
            // selected looks stay in sync.
            row.setOnFocusChangeListener((view, hasFocus) -> ViewStyles.updateBackground(view, 12));
            row.setOnKeyListener(new QueueRowKeyListener(this, row, 5));
            row.setOnClickListener(new QueueRowClickListener(this, 16));
            // A long press opens this row's item menu. It returns false, leaving the event
            // unhandled, when the holder no longer has an adapter position.
            row.setOnLongClickListener(v -> {
                int position = getBindingAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return false;
                showQueueItemMenu(position, v);
                return true;
            });

            cover = new ImageView(getContext());
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(cover, new LayoutParams(dp(44), dp(44)));

            LinearLayout textColumn = new LinearLayout(getContext());
            textColumn.setOrientation(VERTICAL);
            titleText = createText("", 18, 0xFFF5F1E8);
            subtitleText = createText("", 14, 0xFFB8BDB2);
            textColumn.addView(titleText);
            textColumn.addView(subtitleText);
            LayoutParams textParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            textParams.leftMargin = dp(12);
            row.addView(textColumn, textParams);

            durationText = createText("", 12, 0xFFB8BDB2);
            durationText.setGravity(Gravity.END);
            LayoutParams durationParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            durationParams.leftMargin = dp(10);
            row.addView(durationText, durationParams);
        }
    }
}
