/*
 * Handles a click on one of the phone music surface's panel buttons, where kind, fixed at
 * construction, picks the action. Kinds 0 and 1 switch the surface to mode 3 or mode 2, and kind 2
 * opens a single-choice dialog of live-audio routes. Any other kind does nothing.
 */
package androidx.base;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaRouter;
import android.view.View;
import android.widget.ArrayAdapter;

import com.boxplayer.R;
import com.github.tvbox.osc.ui.common.DialogStyler;
import com.github.tvbox.osc.ui.common.MusicPlayerSurface;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone surface's panel buttons: 0 queue, 1 lyrics (each toggles with the cover), 2 audio
 * output, a list of the audio routes that follows routes coming and going.
 */
public final class PanelClickListener implements View.OnClickListener {
    public final MusicPlayerSurface surface;
    public final int kind;

    public PanelClickListener(MusicPlayerSurface surface, int kind) {
        this.surface = surface;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                surface.setMode(3);
                break;
            case 1:
                surface.setMode(2);
                break;
            case 2: {
                Context context = surface.getContext();
                MediaRouter router = (MediaRouter) context.getSystemService(Context.MEDIA_ROUTER_SERVICE);
                List<MediaRouter.RouteInfo> routes = new ArrayList<>();
                ArrayAdapter<CharSequence> names = new ArrayAdapter<>(context, android.R.layout.select_dialog_singlechoice);
                // Rebuilds routes and names together, in the same order, so that the position the
                // dialog reports as which is also the index into routes. Only routes that support
                // live audio are kept.
                Runnable refresh = () -> {
                    routes.clear();
                    names.clear();
                    for (int i = 0; i < router.getRouteCount(); i++) {
                        MediaRouter.RouteInfo route = router.getRouteAt(i);
                        if ((route.getSupportedTypes() & MediaRouter.ROUTE_TYPE_LIVE_AUDIO) != 0) {
                            routes.add(route);
                            names.add(route.getName(context));
                        }
                    }
                };
                refresh.run();
                // The callback is registered before the dialog is shown, so the list follows
                // routes added or removed while it is open. The dismiss listener removes it again.
                RouteChangeCallback callback = new RouteChangeCallback(refresh);
                router.addCallback(MediaRouter.ROUTE_TYPE_LIVE_AUDIO, callback);
                // indexOf returns -1 when the selected route is not in the list, and -1 leaves no
                // item checked in the dialog.
                int selected = routes.indexOf(router.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_AUDIO));
                AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.music_output)
                        .setSingleChoiceItems(names, selected, (picker, which) -> {
                            // Selecting the route switches audio output at once, and the picker
                            // then closes, which also triggers removal of the callback.
                            router.selectRoute(MediaRouter.ROUTE_TYPE_LIVE_AUDIO, routes.get(which));
                            picker.dismiss();
                        })
                        .setOnDismissListener(picker -> router.removeCallback(callback))
                        .show();
                DialogStyler.styleDialog(context, dialog);
                break;
            }
        }
    }
}
