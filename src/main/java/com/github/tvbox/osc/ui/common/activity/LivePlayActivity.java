package com.github.tvbox.osc.ui.common.activity;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.base.LeftMarginProperty;
import androidx.base.EpgProgram;
import androidx.base.TextThemeHelpers;

import com.boxplayer.R;
import com.github.tvbox.osc.base.BaseActivity;
import com.github.tvbox.osc.player.FsMediaPlayer;
import com.github.tvbox.osc.player.MyVideoView;
import com.github.tvbox.osc.ui.common.WidgetFactory;
import com.orhanobut.hawk.Hawk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Live TV: plays the channels of the M3U list that Hawk "live_api_url" names, with a side menu of
 * channels and the chosen channel's programmes for today from the list's EPG sources (x-tvg-url).
 */
public class LivePlayActivity extends BaseActivity {
    /** How long the side menu stays up after it was last used. */
    static final long MENU_HIDE_DELAY = 5000;
    static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");

    /** Each channel's programmes, by channel key (name and day), reused on a later visit. */
    public static final Map<String, ArrayList<EpgProgram>> epgCache = new HashMap<>();

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final HideLayoutRunnable hideMenu = new HideLayoutRunnable(this);
    public final OkHttpClient client = new OkHttpClient();
    public MyVideoView videoView;
    public TextView infoView;
    public View leftMenuLayout;
    public LinearLayout channelList;
    public TextView epgStatusView;
    public LinearLayout epgView;
    /** EPG source URLs, tried in order; {name} and {date} in one are filled in per request. */
    public ArrayList<String> epgSources = new ArrayList<>();
    public Channel currentChannel;
    public String currentChannelKey;
    public ArrayList<EpgProgram> programmes = new ArrayList<>();

    /** One channel of the list: the name shown, the id and name its guide goes by (tvg-id, tvg-name; each the name shown when missing) and its stream. */
    public static class Channel {
        public final String name;
        public final String tagId;
        public final String tagName;
        public final String url;

        Channel(String name, String tagId, String tagName, String url) {
            this.name = name;
            this.tagId = tagId;
            this.tagName = tagName;
            this.url = url;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_live_play;
    }

    @Override
    public void init() {
        videoView = findViewById(R.id.liveVideo);
        infoView = findViewById(R.id.liveInfo);
        leftMenuLayout = findViewById(R.id.liveMenu);
        channelList = findViewById(R.id.liveChannels);
        epgStatusView = findViewById(R.id.liveEpgStatus);
        epgView = findViewById(R.id.liveEpg);
        videoView.setPlayerFactory(FsMediaPlayer::new);
        videoView.setOnClickListener(v -> showMenu());
        showMenu();
        String liveApiUrl = Hawk.get("live_api_url", "");
        if (liveApiUrl.isEmpty()) {
            infoView.setText(R.string.live_no_config);
            return;
        }
        new Thread(() -> {
            try {
                String list = HomeActivity.readConfig(liveApiUrl);
                runOnUiThread(() -> showChannels(list));
            } catch (IOException e) {
                runOnUiThread(() -> infoView.setText(getString(R.string.live_load_failed, e.getMessage())));
            }
        }).start();
    }

    /** Lists the channels of an M3U list: #EXTM3U x-tvg-url="a,b", then #EXTINF lines each followed by its URL. */
    void showChannels(String list) {
        String name = null;
        String tagId = null;
        String tagName = null;
        for (String line : list.split("\\r?\\n")) {
            line = line.trim();
            if (line.startsWith("#EXTM3U")) {
                String sources = attributes(line).get("x-tvg-url");
                if (sources != null) epgSources = new ArrayList<>(Arrays.asList(sources.split("\\s*,\\s*")));
            } else if (line.startsWith("#EXTINF")) {
                name = line.substring(line.lastIndexOf(',') + 1).trim();
                tagId = attributes(line).get("tvg-id");
                tagName = attributes(line).get("tvg-name");
            } else if (!line.isEmpty() && !line.startsWith("#") && name != null) {
                addChannel(new Channel(name, tagId == null || tagId.isEmpty() ? name : tagId, tagName == null || tagName.isEmpty() ? name : tagName, line));
                name = null;
            }
        }
    }

    static Map<String, String> attributes(String line) {
        Map<String, String> values = new HashMap<>();
        Matcher matcher = ATTRIBUTE.matcher(line);
        while (matcher.find()) values.put(matcher.group(1), matcher.group(2));
        return values;
    }

    void addChannel(Channel channel) {
        TextView row = new TextView(this);
        row.setText(channel.name);
        row.setTextSize(18);
        row.setTextColor(0xFFFFFFFF);
        int padding = WidgetFactory.dpToPx(this, 10);
        row.setPadding(padding, padding, padding, padding);
        row.setFocusable(true);
        row.setOnClickListener(v -> playChannel(channel));
        channelList.addView(row);
    }

    /** Plays the channel and shows its programmes for today: cached, else asked of the first EPG source. */
    public void playChannel(Channel channel) {
        currentChannel = channel;
        videoView.release();
        videoView.setUrl(channel.url, null);
        videoView.start();
        infoView.setText(channel.name);
        showMenu();
        Date today = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        currentChannelKey = channel.name + "|" + formatter.format(today);
        ArrayList<EpgProgram> cached = epgCache.get(currentChannelKey);
        if (cached != null) {
            updateEpgList(cached);
            refreshEpgInfo();
        } else if (epgSources.isEmpty()) {
            updateEpgStatus(false);
        } else {
            epgView.removeAllViews();
            epgStatusView.setText(R.string.live_epg_loading);
            // XMLTV finds the channel by its tagId or tagName: the request carries tagId as its channelName.
            requestEpg(today, channel.tagName, channel.tagId, currentChannelKey, epgSources, formatter, 0);
        }
    }

    /** Asks the EPG source at sourceIndex for the channel's programmes on the date. */
    void requestEpg(Date date, String tagName, String channelName, String channelKey, ArrayList sources, SimpleDateFormat formatter, int sourceIndex) {
        HttpUrl url = HttpUrl.parse(((String) sources.get(sourceIndex)).replace("{name}", Uri.encode(tagName)).replace("{date}", formatter.format(date)));
        if (url == null) {
            // A relative or schemeless address cannot be asked: it fails like a source that does not answer.
            onEpgRequestFailed(this, date, tagName, channelName, channelKey, sources, formatter, sourceIndex);
            return;
        }
        client.newCall(new Request.Builder().url(url).build())
                .enqueue(new EpgRequestCallback(this, date, tagName, channelName, channelKey, sources, formatter, sourceIndex));
    }

    /** True if a source after the one at sourceIndex (the one just asked) is asked now. */
    public boolean tryNextEpgSource(Date date, String tagName, String channelName, String channelKey, ArrayList sources, SimpleDateFormat formatter, int sourceIndex) {
        if (sourceIndex + 1 >= sources.size()) return false;
        requestEpg(date, tagName, channelName, channelKey, sources, formatter, sourceIndex + 1);
        return true;
    }

    /** A source failed: the next one is asked, else the channel has no EPG (unless the user has left it). */
    public static void onEpgRequestFailed(LivePlayActivity activity, Date date, String tagName, String channelName, String channelKey, ArrayList sources, SimpleDateFormat formatter, int sourceIndex) {
        if (activity.isCurrentChannel(channelKey) && !activity.tryNextEpgSource(date, tagName, channelName, channelKey, sources, formatter, sourceIndex)) {
            activity.updateEpgStatus(false);
        }
    }

    public boolean isCurrentChannel(String channelKey) {
        return channelKey.equals(currentChannelKey);
    }

    /** XMLTV: the programmes that start on the date of the channel whose id or display name is tagId or tagName; one with no start or a bad time is skipped, one with no stop has a blank end. */
    public ArrayList<EpgProgram> parseXmlEpg(String body, String tagName, String tagId, Date date) {
        ArrayList<EpgProgram> list = new ArrayList<>();
        SimpleDateFormat xmlTime = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.ROOT);
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.ROOT);
        Set<String> names = new HashSet<>(Arrays.asList(tagId, tagName));
        Set<String> channelIds = new HashSet<>(names);
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(body));
            String channelId = null;
            EpgProgram item = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                switch (parser.getName()) {
                    case "channel":
                        channelId = parser.getAttributeValue(null, "id");
                        break;
                    case "display-name":
                        if (names.contains(parser.nextText().trim())) channelIds.add(channelId);
                        break;
                    case "programme":
                        item = null;
                        String startTime = parser.getAttributeValue(null, "start"), stopTime = parser.getAttributeValue(null, "stop");
                        if (startTime == null) break;
                        try {
                            Date start = xmlTime.parse(startTime);
                            if (channelIds.contains(parser.getAttributeValue(null, "channel")) && day.format(start).equals(day.format(date))) {
                                item = new EpgProgram("", time.format(start), stopTime == null ? "" : time.format(xmlTime.parse(stopTime)));
                                list.add(item);
                            }
                        } catch (ParseException e) {
                            TextThemeHelpers.debugLog("epg xml: " + e);
                        }
                        break;
                    case "title":
                        if (item != null) item.title = parser.nextText().trim();
                        break;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            TextThemeHelpers.debugLog("epg xml: " + e);
        }
        return list;
    }

    /** The epg_data JSON: {"date": "yyyy-MM-dd", "epg_data": [{"start": "HH:mm", "end": "HH:mm", "title": ...}]}; another day's is empty. */
    public ArrayList<EpgProgram> parseJsonEpg(String body, Date date) throws JSONException {
        ArrayList<EpgProgram> list = new ArrayList<>();
        JSONObject root = new JSONObject(body);
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(date);
        if (!root.optString("date", day).equals(day)) return list;
        JSONArray data = root.getJSONArray("epg_data");
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            list.add(new EpgProgram(item.getString("title"), item.getString("start"), item.getString("end")));
        }
        return list;
    }

    /** Shows the programmes; an empty list shows that the channel has no EPG. */
    public void updateEpgList(ArrayList<EpgProgram> list) {
        programmes = list;
        epgView.removeAllViews();
        for (EpgProgram item : list) {
            TextView row = new TextView(this);
            row.setText(item.start + "-" + item.end + "  " + item.title);
            row.setTextColor(0xFFFFFFFF);
            row.setPadding(16, 8, 16, 8);
            epgView.addView(row);
        }
        updateEpgStatus(!list.isEmpty());
    }

    /** False: the channel has no EPG, and none is shown. */
    public void updateEpgStatus(boolean available) {
        if (!available) {
            programmes = new ArrayList<>();
            epgView.removeAllViews();
        }
        epgStatusView.setText(available ? "" : getString(R.string.live_no_epg));
    }

    /** Names the programme on air now (the last one started) beside the channel name. */
    public void refreshEpgInfo() {
        String now = new SimpleDateFormat("HH:mm", Locale.ROOT).format(new Date());
        String title = null;
        for (EpgProgram item : programmes) {
            if (item.start.compareTo(now) <= 0) title = item.title;
        }
        infoView.setText(title == null ? currentChannel.name : getString(R.string.live_now_playing, currentChannel.name, title));
    }

    /** Brings the side menu back in place and restarts the timer that hides it. */
    public void showMenu() {
        new LeftMarginProperty(leftMenuLayout).setMarginLeft(0);
        leftMenuLayout.setVisibility(View.VISIBLE);
        handler.removeCallbacks(hideMenu);
        handler.postDelayed(hideMenu, MENU_HIDE_DELAY);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any key but Back brings the menu up, or keeps it up while it is used.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() != KeyEvent.KEYCODE_BACK) showMenu();
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        videoView.release();
        super.onDestroy();
    }
}
