/*
 * Sends real HTTP requests with OkHttp to the running push server. A GET of push.html must return
 * a form that posts a url field back to push.html. A POST of that field must answer 200 and start
 * the direct player with the posted url as its extra.
 */
package com.boxplayer;

import android.content.Intent;
import android.os.Looper;

import androidx.base.PushServer;

import com.github.tvbox.osc.ui.common.activity.DirectPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushServerTest {
    @Test
    public void servesPushPageAndPlaysThePostedUrl() throws Exception {
        String page = PushServer.get().address(true) + "push.html";
        OkHttpClient client = new OkHttpClient();
        // try-with-resources closes each response, which releases its connection before the next
        // call.
        try (Response response = client.newCall(new Request.Builder().url(page).build()).execute()) {
            assertEquals(200, response.code());
            String html = response.body().string();
            assertTrue(html, html.contains("<form method=\"post\" action=\"push.html\">") && html.contains("name=\"url\""));
        }

        String url = "http://media.example/films/movie.mp4";
        FormBody form = new FormBody.Builder().add("url", url).build();
        try (Response response = client.newCall(new Request.Builder().url(page).post(form).build()).execute()) {
            assertEquals(200, response.code());
        }
        // Idling the main looper runs any work the request queued there, before the started
        // activity is read from the application.
        shadowOf(Looper.getMainLooper()).idle();
        Intent played = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DirectPlayActivity.class.getName(), played.getComponent().getClassName());
        assertEquals(url, played.getStringExtra("url"));
    }
}
