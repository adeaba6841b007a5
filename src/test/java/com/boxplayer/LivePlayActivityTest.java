/*
 * Robolectric tests of LivePlayActivity: the screen loads an M3U list from the path stored in
 * Hawk, lists its channels, plays the chosen one and fetches its programme guide from the
 * x-tvg-url sources, and its side menu hides on a timer. Guide data is served from a local
 * HttpServer on a free port. open starts the screen and waits for the channel rows. The tests
 * click channels, then call settle so the activity's client calls finish and their results reach
 * the main looper before the list views are checked. answer writes HTTP replies, and texts reads
 * the rows back.
 */
package com.boxplayer;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.tvbox.osc.player.FsMediaPlayer;
import com.github.tvbox.osc.ui.common.activity.LivePlayActivity;
import com.orhanobut.hawk.Hawk;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LivePlayActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Sends the status with the byte length of the UTF-8 body, then writes it; closing the body
     * stream ends the exchange. For the empty 500 reply the length is 0, which HttpServer treats
     * as a chunked body, and the close still ends it.
     */
    static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Casts each child to TextView, so a row of another type throws ClassCastException; row order
     * is kept because the asserts compare whole lists.
     */
    static List<String> texts(LinearLayout list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) texts.add(((TextView) list.getChildAt(i)).getText().toString());
        return texts;
    }

    /** Lets the EPG requests finish and their results reach the main thread. */
    static void settle(LivePlayActivity activity) throws InterruptedException {
        // Idle for ten polls running: a parsed answer may start the next source's request.
        for (int i = 0, idle = 0; i < 400 && idle < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            // idle counts consecutive polls with no running or queued call and drops back to 0 on
            // any busy poll, so the loop ends after 10 quiet polls (about 200 ms) or 400 polls
            // (about 8 s) in all.
            idle = activity.client.dispatcher().runningCallsCount() == 0 && activity.client.dispatcher().queuedCallsCount() == 0 ? idle + 1 : 0;
        }
        // Runs any result posted to the main thread after the last poll's idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the live screen on the M3U list and waits for its three channels. */
    static LivePlayActivity open(File list) throws InterruptedException {
        // The list path is stored before buildActivity, so the screen finds it when it starts.
        Hawk.put("live_api_url", list.getPath());
        LivePlayActivity activity = Robolectric.buildActivity(LivePlayActivity.class).setup().get();
        // Polls up to 100 times, 20 ms apart (about 2 s), until three rows exist; it returns
        // without failing if they never come, leaving the callers' asserts to catch it.
        for (int i = 0; i < 100 && activity.channelList.getChildCount() < 3; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void choosingChannelPlaysItAndShowsTodaysProgrammesFromTheFirstSourceThatHasThem() throws Exception {
        // day, zone and isoDay all come from the same moment, so the XMLTV times (yyyyMMddHHmmss
        // plus the zone offset) and the JSON date both name today in the local zone.
        Date now = new Date();
        String day = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(now);
        String zone = new SimpleDateFormat("Z", Locale.ROOT).format(now);
        String isoDay = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(now);
        // XMLTV knows only CCTV-1 (and another channel); yesterday's programme is not for today.
        String xmltv = "<?xml version=\"1.0\"?><tv><channel id=\"c1\"><display-name>CCTV-1</display-name></channel>"
                + "<programme start=\"" + day + "080000 " + zone + "\" stop=\"" + day + "090000 " + zone + "\" channel=\"c1\"><title>朝闻天下</title></programme>"
                + "<programme start=\"" + day + "190000 " + zone + "\" stop=\"" + day + "193000 " + zone + "\" channel=\"c1\"><title>新闻联播</title></programme>"
                + "<programme start=\"20000101190000 " + zone + "\" stop=\"20000101193000 " + zone + "\" channel=\"c1\"><title>旧节目</title></programme>"
                + "<programme start=\"" + day + "080000 " + zone + "\" stop=\"" + day + "090000 " + zone + "\" channel=\"c9\"><title>别台</title></programme></tv>";
        // Port 0 lets the system pick a free port, which is read back through getAddress to build
        // the list's URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/xmltv", exchange -> answer(exchange, 200, xmltv));
        // The JSON source answers for CCTV2 and fails for anything else.
        server.createContext("/json", exchange -> {
            // Only an exact query matches. {name} must therefore become the tvg-name CCTV2, not
            // the shown name CCTV-2, and {date} must become the yyyy-MM-dd day.
            if (exchange.getRequestURI().getQuery().equals("ch=CCTV2&date=" + isoDay)) {
                answer(exchange, 200, "{\"date\":\"" + isoDay + "\",\"epg_data\":[{\"start\":\"00:00\",\"end\":\"12:00\",\"title\":\"动画城\"}]}");
            } else {
                answer(exchange, 500, "");
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            File list = folder.newFile("live.m3u");
            // x-tvg-url holds two comma-separated sources: the XMLTV feed, then the templated JSON
            // URL.
            Files.write(list.toPath(), ("#EXTM3U x-tvg-url=\"" + base + "/xmltv," + base + "/json?ch={name}&date={date}\"\n"
                    + "#EXTINF:-1 tvg-name=\"CCTV1\",CCTV-1\nhttp://streams.test/1.m3u8\n"
                    + "#EXTINF:-1 tvg-name=\"CCTV2\",CCTV-2\nhttp://streams.test/2.m3u8\n"
                    + "#EXTINF:-1 tvg-name=\"CCTV3\",CCTV-3\nhttp://streams.test/3.m3u8\n").getBytes(StandardCharsets.UTF_8));
            LivePlayActivity activity = open(list);
            assertEquals(List.of("CCTV-1", "CCTV-2", "CCTV-3"), texts(activity.channelList));

            // CCTV-1's answer arrives after the switch to CCTV-2 and is dropped; XMLTV has nothing
            // for CCTV-2, so its programmes come from the JSON source.
            activity.channelList.getChildAt(0).performClick();
            activity.channelList.getChildAt(1).performClick();
            settle(activity);
            assertEquals(List.of("00:00-12:00  动画城"), texts(activity.epgView));
            assertFalse(LivePlayActivity.epgCache.containsKey("CCTV-1|" + isoDay));
            // The player's data source shows that the second click's stream is the one set up.
            assertEquals("http://streams.test/2.m3u8", ((FsMediaPlayer) activity.videoView.getMediaPlayer()).mMediaPlayer.dataSource);

            activity.channelList.getChildAt(0).performClick();
            settle(activity);
            assertEquals(3, activity.videoView.getCurrentPlayState());
            assertEquals("http://streams.test/1.m3u8", ((FsMediaPlayer) activity.videoView.getMediaPlayer()).mMediaPlayer.dataSource);
            // Only today's two c1 programmes show, each as start-end, two spaces and the title.
            // The old programme and c9's are left out.
            assertEquals(List.of("08:00-09:00  朝闻天下", "19:00-19:30  新闻联播"), texts(activity.epgView));
            // An empty status line means programmes were found.
            assertEquals("", activity.epgStatusView.getText().toString());

            // Neither source has CCTV-3: the failing JSON source leaves it with no EPG.
            activity.channelList.getChildAt(2).performClick();
            settle(activity);
            assertEquals("暂无节目信息", activity.epgStatusView.getText().toString());
            assertEquals(0, activity.epgView.getChildCount());
            // The info view names the last chosen channel by its shown name.
            assertEquals("CCTV-3", ((TextView) activity.findViewById(R.id.liveInfo)).getText().toString());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void guideFindsChannelsByTvgIdOrTvgNameSkippingABadProgrammeAndBadAddresses() throws Exception {
        Date now = new Date();
        String day = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(now);
        // The zone carries its leading space, so a start written without it has no offset at all.
        String zone = " " + new SimpleDateFormat("Z", Locale.ROOT).format(now);
        // CCTV-5 is in the guide only by its tvg-id, CCTV-6 only by its tvg-name; of c5's programmes, one start has no offset, one has no stop and one no start.
        String xmltv = "<?xml version=\"1.0\"?><tv><channel id=\"c5\"><display-name>体育</display-name></channel>"
                + "<channel id=\"six\"><display-name>CCTV6</display-name></channel>"
                + "<programme start=\"" + day + "080000" + zone + "\" stop=\"" + day + "090000" + zone + "\" channel=\"c5\"><title>体育新闻</title></programme>"
                + "<programme start=\"" + day + "090000\" stop=\"" + day + "100000" + zone + "\" channel=\"c5\"><title>坏时间</title></programme>"
                + "<programme start=\"" + day + "100000" + zone + "\" stop=\"" + day + "120000" + zone + "\" channel=\"c5\"><title>足球之夜</title></programme>"
                + "<programme start=\"" + day + "130000" + zone + "\" channel=\"c5\"><title>无结束</title></programme>"
                + "<programme stop=\"" + day + "140000" + zone + "\" channel=\"c5\"><title>无开始</title></programme>"
                + "<programme start=\"" + day + "200000" + zone + "\" stop=\"" + day + "220000" + zone + "\" channel=\"six\"><title>电影</title></programme></tv>";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/xmltv", exchange -> answer(exchange, 200, xmltv));
        server.start();
        try {
            // The schemeless first source and the relative last one are tried as failing sources.
            File list = folder.newFile("guide.m3u");
            // The working source sits between two bad ones, so its programmes only show if a bad
            // address is skipped rather than ending the search.
            Files.write(list.toPath(), ("#EXTM3U x-tvg-url=\"epg.xml,http://127.0.0.1:" + server.getAddress().getPort() + "/xmltv,/guide.xml\"\n"
                    + "#EXTINF:-1 tvg-id=\"c5\" tvg-name=\"CCTV5\",CCTV-5\nhttp://streams.test/5.m3u8\n"
                    + "#EXTINF:-1 tvg-id=\"c6\" tvg-name=\"CCTV6\",CCTV-6\nhttp://streams.test/6.m3u8\n"
                    + "#EXTINF:-1,CCTV-7\nhttp://streams.test/7.m3u8\n").getBytes(StandardCharsets.UTF_8));
            LivePlayActivity activity = open(list);
            activity.channelList.getChildAt(0).performClick();
            settle(activity);
            // The start with no offset and the programme with no start are skipped, while the one
            // with no stop shows with nothing after the dash.
            assertEquals(List.of("08:00-09:00  体育新闻", "10:00-12:00  足球之夜", "13:00-  无结束"), texts(activity.epgView));
            activity.channelList.getChildAt(1).performClick();
            settle(activity);
            // CCTV-6's tvg-id c6 is not in the guide, so the match comes from its tvg-name CCTV6
            // equalling channel six's display name.
            assertEquals(List.of("20:00-22:00  电影"), texts(activity.epgView));
            activity.channelList.getChildAt(2).performClick();
            settle(activity);
            // CCTV-7 has neither tvg-id nor tvg-name, and no source lists it.
            assertEquals("暂无节目信息", activity.epgStatusView.getText().toString());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void sideMenuSlidesAwayAfterAWhileAndAKeyBringsItBack() {
        LivePlayActivity activity = Robolectric.buildActivity(LivePlayActivity.class).setup().get();
        View menu = activity.leftMenuLayout;
        // The slide works through leftMargin in these layout params, so the same object is read
        // again after each step.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) menu.getLayoutParams();
        // The menu's left edge, at each layout pass of the slide.
        List<Integer> lefts = new ArrayList<>();
        menu.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> lefts.add(left));
        // Until 4900 ms the menu has not moved: no layout pass has reported a left edge.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertTrue(lefts.isEmpty());

        // By 5300 ms the slide has finished: the margin is minus the menu width, and the view is
        // invisible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.INVISIBLE, menu.getVisibility());
        assertEquals(-lp.width, lp.leftMargin);
        // The middle recorded edge must lie strictly between 0 and minus the width, which proves
        // the menu passed through in-between frames rather than jumping. The last edge must equal
        // minus the width.
        int middle = lefts.get(lefts.size() / 2);
        assertTrue(lefts.toString(), middle < 0 && middle > -lp.width && lefts.get(lefts.size() - 1) == -lp.width);

        // A single DPAD_CENTER down event brings the menu back at once, with margin 0, and no
        // idling is needed.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(0, lp.leftMargin);
    }
}
