package androidx.base;

import android.graphics.Bitmap;

import com.github.tvbox.osc.ui.common.activity.DirectPlayActivity;
import com.github.tvbox.osc.ui.common.widget.CleanTurntableView;
import com.github.tvbox.osc.ui.tv.TvMusicPlayerSurface;

/**
 * Takes a loaded cover for the turntables: 5 a phone turntable, 3 the TV surface's turntable and
 * the screen's particle view. Each gets its own copy, since they recycle their artwork and the
 * loaded bitmap stays the image loader's.
 */
public final class CoverLoadListener implements ImageLoader.Callback {
    public final Object owner;
    public final int kind;

    public CoverLoadListener(CleanTurntableView turntable, int kind) {
        this.owner = turntable;
        this.kind = kind;
    }

    public CoverLoadListener(TvMusicPlayerSurface surface, int kind) {
        this.owner = surface;
        this.kind = kind;
    }

    @Override
    public void onLoaded(Bitmap bitmap) {
        switch (kind) {
            case 5:
                ((CleanTurntableView) owner).setArtwork(bitmap.copy(Bitmap.Config.ARGB_8888, false));
                break;
            case 3: {
                TvMusicPlayerSurface surface = (TvMusicPlayerSurface) owner;
                surface.turntable.setArtwork(bitmap.copy(Bitmap.Config.ARGB_8888, false));
                DirectPlayActivity activity = ((DirectPlayActivity.DirectPlayControls) surface.callback).activity;
                if (activity.particleView != null) activity.particleView.setArtworkBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, false));
                break;
            }
        }
    }
}
