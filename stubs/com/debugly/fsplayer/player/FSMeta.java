package com.debugly.fsplayer.player;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for FSPlayer's FSMeta: reads the media meta bundle the player reports, whose
 * "streams" list holds one bundle per stream ("type", "codec_name", "language"); a stream's index
 * is its place in that list. "chapters" holds the chapter start times in microseconds.
 */
public class FSMeta {
    public final ArrayList<FSStreamMeta> mStreams = new ArrayList<>();
    public long[] mChapterStartsUs = new long[0];

    public static FSMeta parse(Bundle bundle) {
        if (bundle == null) return null;
        ArrayList<Bundle> streams = bundle.getParcelableArrayList("streams");
        FSMeta meta = new FSMeta();
        if (bundle.getLongArray("chapters") != null) meta.mChapterStartsUs = bundle.getLongArray("chapters");
        if (streams != null) for (int i = 0; i < streams.size(); i++) {
            FSStreamMeta stream = new FSStreamMeta(i);
            stream.mType = streams.get(i).getString("type");
            stream.mCodecName = streams.get(i).getString("codec_name");
            stream.mLanguage = streams.get(i).getString("language");
            meta.mStreams.add(stream);
        }
        return meta;
    }

    public static class FSStreamMeta {
        public final int mIndex;
        public String mType;
        public String mCodecName;
        public String mLanguage;

        public FSStreamMeta(int index) {
            mIndex = index;
        }
    }
}
