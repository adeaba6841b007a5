package androidx.base;

import android.content.Context;

import xyz.doikki.videoplayer.player.AbstractPlayer;

/** Makes the player backend a video view plays through. */
public interface PlayerFactory<P extends AbstractPlayer> {
    P createPlayer(Context context);
}
