/*
 * Runs the quick-connect approval check for the media center. Kind 3 asks the loader whether the
 * request is approved; if not, it reposts the owning PollingTask after POLL_DELAY_MS. Once
 * approved, it clears the shared running flag and authenticates. It then posts either the
 * signed-in user and access token to the callback, or the quick-connect failure screen. The
 * one-element array lets a clear made here be seen by whoever shares that array.
 */
package androidx.base;

import com.github.tvbox.osc.ui.common.activity.MediaCenterActivity;
import com.github.tvbox.osc.ui.common.activity.PollingTask;

import org.json.JSONObject;

/**
 * One quick-connect status fetch, run on its own thread; kind picks the step.
 */
public final class FetchTask implements Runnable {
    /** How long a poll waits before asking the server again. */
    public static final long POLL_DELAY_MS = 1000;

    public final Object owner;
    public final ResultLoader loader;
    public final String title;
    public final ResultLoader.Callback callback;
    public final boolean[] running;
    public final int requestId;
    public final MediaCenterActivity.DetailItem item;
    public final String path;
    public final PageState state;
    public final int kind;

    public FetchTask(PollingTask owner, ResultLoader loader, String title, ResultLoader.Callback callback, boolean[] running,
            int requestId, MediaCenterActivity.DetailItem item, String path, PageState state, int kind) {
        this.owner = owner;
        this.loader = loader;
        this.title = title;
        this.callback = callback;
        this.running = running;
        this.requestId = requestId;
        this.item = item;
        this.path = path;
        this.state = state;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3: {
                PollingTask poll = (PollingTask) owner;
                MediaCenterActivity activity = poll.activity;
                boolean approved;
                try {
                    approved = loader.isApproved(state);
                } catch (Exception e) {
                    // A failed fetch counts as one more unanswered poll.
                    approved = false;
                }
                if (!approved) {
                    // Nothing is stopped here: the next check is left to the owning PollingTask,
                    // posted on the activity's handler one second later.
                    activity.handler.postDelayed(poll, POLL_DELAY_MS);
                    break;
                }
                // Cleared before authenticating, so the flag is false on both the success path and
                // the failure path.
                running[0] = false;
                try {
                    JSONObject answer = loader.authenticate(state);
                    String user = answer.getJSONObject("User").getString("Name");
                    String token = answer.getString("AccessToken");
                    activity.handler.post(() -> {
                        // A newer request changes quickConnectRequest, so an answer whose
                        // requestId no longer matches is dropped.
                        if (requestId == activity.quickConnectRequest) callback.onSignedIn(path, title, item, user, token);
                    });
                } catch (Exception e) {
                    // An error from authenticate, or a missing User.Name or AccessToken in the
                    // JSON, lands here.
                    activity.handler.post(() -> activity.showQuickConnectFailed(path, title, item, state, requestId));
                }
                break;
            }
        }
    }
}
