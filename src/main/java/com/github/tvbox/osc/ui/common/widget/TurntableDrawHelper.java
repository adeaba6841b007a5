package com.github.tvbox.osc.ui.common.widget;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * The paint, path and label artwork the turntable drawings share. The artwork belongs to it: a
 * replaced one is recycled, so callers hand it a copy.
 */
public final class TurntableDrawHelper {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path path = new Path();
    public Bitmap artwork;

    public void setArtwork(Bitmap bitmap) {
        if (artwork != null && artwork != bitmap) artwork.recycle();
        artwork = bitmap;
    }
}
