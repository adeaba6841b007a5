/*
 * FsMediaPlayer.release clears its fields and passes the old player and its ISO and directory
 * sources here, so this thread is their only owner. The finally block disposes both sources even
 * when the player's release throws, and either source may be null.
 */
package com.github.tvbox.osc.player;

import androidx.base.IsoDataSource;

import com.debugly.fsplayer.player.FSPlayer;

/** Releases the native player off the calling thread, then disposes its data sources. */
final class ReleaseThread extends Thread {
    private final FSPlayer player;
    private final IsoDataSource isoSource;
    private final FsDirectoryDataSource directorySource;
    ReleaseThread(FSPlayer player, IsoDataSource isoSource, FsDirectoryDataSource directorySource) {
        this.player = player;
        this.isoSource = isoSource;
        this.directorySource = directorySource;
    }
    @Override public void run() {
        try {
            player.release();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FsMediaPlayer.disposeIso(isoSource);
            if (directorySource != null) directorySource.dispose();
        }
    }
}
