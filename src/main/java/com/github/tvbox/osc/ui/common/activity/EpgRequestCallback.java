/*
 * OkHttp callback for one EPG request that keeps every field needed to report or retry it and
 * moves each outcome onto the activity's handler. A 200 response has its body read on the OkHttp
 * thread and goes to EpgParseRunnable; other codes go to EpgErrorRunnable; network failures and
 * body read errors go to EpgFailureRunnable.
 */
package com.github.tvbox.osc.ui.common.activity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class EpgRequestCallback implements Callback {
    public final LivePlayActivity activity;
    public final Date date;
    public final String tagName;
    public final String channelName;
    public final String channelKey;
    public final ArrayList programs;
    public final SimpleDateFormat formatter;
    public final int mode;

    public EpgRequestCallback(LivePlayActivity activity, Date date, String tagName, String channelName, String channelKey, ArrayList programs, SimpleDateFormat formatter, int mode) {
        this.activity = activity;
        this.date = date;
        this.tagName = tagName;
        this.channelName = channelName;
        this.channelKey = channelKey;
        this.programs = programs;
        this.formatter = formatter;
        this.mode = mode;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        activity.handler.post(new EpgFailureRunnable(this));
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        if (response.code() == 200) {
            String body = "";
            try {
                // A missing body leaves the empty string, which EpgParseRunnable treats as a blank
                // response.
                if (response.body() != null) body = response.body().string();
            } catch (IOException e) {
                // A read that breaks off fails like a network error, since OkHttp no longer calls
                // onFailure once onResponse has begun.
                onFailure(call, e);
                return;
            } finally {
                // Closing in finally releases the response on both the read path and the error
                // path.
                response.close();
            }
            activity.handler.post(new EpgParseRunnable(this, body));
        } else {
            // Non-200 responses are closed here because their body is never read.
            response.close();
            activity.handler.post(new EpgErrorRunnable(this));
        }
    }
}
