package androidx.base;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.github.tvbox.osc.ui.common.activity.PushActivity;

/**
 * The push screen's "push from this device" button: opens the push page in this device's browser.
 */
public final class PushFromDeviceClickListener implements View.OnClickListener {
    public final PushActivity activity;

    public PushFromDeviceClickListener(PushActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        String page = ViewBuilders.pageAddress(PushServer.get().address(true), "push.html");
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(page)));
    }
}
