package com.boxplayer.music;

import androidx.base.LrcFormat;

import com.github.tvbox.osc.ui.common.widget.MusicLyricsOverlayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LyricsParsingTest {

    static List<String> parsed(MusicLyricsOverlayView view) {
        List<String> lines = new ArrayList<>();
        for (LrcFormat.Line line : view.lines) lines.add(line.time + " " + line.text);
        return lines;
    }

    @Test
    public void parsesLrc() {
        MusicLyricsOverlayView view = new MusicLyricsOverlayView(RuntimeEnvironment.getApplication(), false);
        view.setLyrics("[01:02.34]晴天", 0);
        assertEquals(List.of("62340 晴天"), parsed(view));

        // Metadata lines go, only the first [offset:] counts, a line with two tags shows twice,
        // fractions of 1-3 digits scale, untimed text sorts first, the rest by time.
        view.setLyrics("[ti:晴天]\n[ar:周杰伦]\n[offset:500]\n[offset:9000]\n"
                + "[00:10.5][00:02.250]刮风这天\n[00:05]我试过握着你手\n没有时间的一行\n[00:01.00]<00:01.00>故事<00:01.50>的小黄花\n", 0);
        assertEquals(List.of("-1 没有时间的一行", "1500 故事的小黄花", "2750 刮风这天", "5500 我试过握着你手", "11000 刮风这天"), parsed(view));

        // The current line is the last one at or before the position.
        view.setPlaybackPosition(5499);
        assertEquals(2, view.currentLine);
        view.setPlaybackPosition(5500);
        assertEquals(3, view.currentLine);
    }
}
