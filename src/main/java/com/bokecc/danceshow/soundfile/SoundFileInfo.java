package com.bokecc.danceshow.soundfile;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.File;

/**
 * Title and artist of an audio file from its tags; the title falls back to the file name without
 * extension, the artist to "".
 */
public class SoundFileInfo {
    public String title;
    public String artist;

    public SoundFileInfo(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        } catch (RuntimeException e) {
            // unreadable tags: names from the file
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (TextUtils.isEmpty(title)) {
            String name = new File(path).getName();
            int dot = name.lastIndexOf('.');
            title = dot > 0 ? name.substring(0, dot) : name;
        }
        if (artist == null) {
            artist = "";
        }
    }
}
