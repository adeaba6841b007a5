package com.debugly.fsplayer.player;

/** Stand-in for FSPlayer's FSSubtitlePreference: the subtitle look handed to the native renderer. */
public class FSSubtitlePreference {
    public float Scale;
    public float BottomMargin;
    public String FontName;
    public int PrimaryColour;
    public int BackColour;
    public int ForceOverride;
}
