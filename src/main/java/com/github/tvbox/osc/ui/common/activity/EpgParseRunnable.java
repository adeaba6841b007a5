/*
 * Parses a fetched EPG body on the activity's handler thread and stores the resulting programme
 * list for that channel. The body is read as XML when it starts with an XML declaration or <tv, or
 * contains <programme; otherwise as JSON when it mentions epg_data or starts with {. An empty
 * result first offers the activity a chance to try its next EPG source, and only when that is
 * declined is the list cached and shown.
 */
package com.github.tvbox.osc.ui.common.activity;

import androidx.base.EpgProgram;
import androidx.base.TextThemeHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

public final class EpgParseRunnable implements Runnable {
    public final EpgRequestCallback owner;
    public final String body;

    public EpgParseRunnable(EpgRequestCallback owner, String body) {
        this.owner = owner;
        this.body = body;
    }

    @Override
    public final void run() {
        LivePlayActivity activity = owner.activity;
        Date date = owner.date;
        String tagName = owner.tagName;
        String channelName = owner.channelName;
        String channelKey = owner.channelKey;
        ArrayList programs = owner.programs;
        SimpleDateFormat formatter = owner.formatter;
        int mode = owner.mode;

        // Results for a channel the user has since left are dropped without caching.
        if (activity.isCurrentChannel(channelKey)) {
            // A blank body calls updateEpgStatus(false) and skips both the fallback sources and
            // the cache.
            if (body == null || body.trim().isEmpty()) {
                activity.updateEpgStatus(false);
                return;
            }

            TextThemeHelpers.debugLog("echo-epgTagName:" + tagName);

            ArrayList<EpgProgram> epgInfoList = new ArrayList<>();
            try {
                String bodyTrim = body.trim();
                // Example: a body starting with <tv goes to parseXmlEpg, {"epg_data":[...]} goes
                // to parseJsonEpg, and plain text or a JSONException leaves the list empty.
                boolean isXml = bodyTrim.startsWith("<?xml") || bodyTrim.startsWith("<tv") || bodyTrim.contains("<programme");
                if (isXml) {
                    epgInfoList = activity.parseXmlEpg(body, tagName, channelName, date);
                } else if (body.contains("epg_data") || body.trim().startsWith("{")) {
                    epgInfoList = activity.parseJsonEpg(body, date);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A true result from tryNextEpgSource means it took over, so this empty list is
            // neither cached nor shown.
            if (epgInfoList.isEmpty() && activity.tryNextEpgSource(date, tagName, channelName, channelKey, programs, formatter, mode)) {
                return;
            }

            // The cache is written even if the channel changed during parsing; this second check
            // only gates the screen update.
            LivePlayActivity.epgCache.put(channelKey, epgInfoList);
            if (activity.isCurrentChannel(channelKey)) {
                activity.updateEpgList(epgInfoList);
                activity.refreshEpgInfo();
            }
        }
    }
}
