package androidx.base;

import android.content.Context;

import xyz.doikki.videoplayer.player.a;

/** Makes the player backend a video view plays through. */
public interface PlayerFactory<P extends a> {
    P createPlayer(Context context);
}
