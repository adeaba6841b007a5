package androidx.base;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Loads cover art into image views through Glide.
 */
public final class ImageLoader {

    /** Takes the loaded bitmap instead of the view; the bitmap stays Glide's, so keep a copy. */
    public interface Callback {
        void onLoaded(Bitmap bitmap);
    }

    public static boolean isEmpty(String url) {
        return url == null || url.trim().isEmpty();
    }

    /** Loads url at sizePx, with rounded corners when radiusPx > 0, into the view or, given one, the callback. */
    public static void load(String url, ImageView view, int sizePx, int radiusPx, Callback callback) {
        if (isEmpty(url)) {
            Glide.with(view).clear(view);
            return;
        }
        RequestBuilder<Bitmap> request = Glide.with(view).asBitmap().load(url).override(sizePx);
        if (radiusPx > 0) {
            request = request.transform(new CenterCrop(), new RoundedCorners(radiusPx));
        }
        if (callback == null) {
            request.into(view);
            return;
        }
        request.into(new CustomViewTarget<ImageView, Bitmap>(view) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                callback.onLoaded(resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
            }

            @Override
            protected void onResourceCleared(Drawable placeholder) {
            }
        });
    }
}
