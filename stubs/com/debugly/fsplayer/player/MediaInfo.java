package com.debugly.fsplayer.player;

/** Stand-in for FSPlayer's MediaInfo: the decoder names the native player reports. */
public class MediaInfo {
    public String mVideoDecoder;
    public String mAudioDecoder;
}
