package com.dorroro.oolapp.util.mywave.soundfile;

import android.app.Activity;
import android.media.MediaMetadataRetriever;

import java.io.File;

/**
 * Title and artist from an audio file's metadata. A file without a title is titled by its name
 * without the extension; without an artist, mArtist is "".
 */
public class SongMetadataReader {

    public String mTitle;
    public String mArtist = "";

    public SongMetadataReader(Activity activity, String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        mTitle = dot > 0 ? name.substring(0, dot) : name;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            if (title != null && title.length() > 0) {
                mTitle = title;
            }
            if (artist != null) {
                mArtist = artist;
            }
        } catch (RuntimeException e) {
            // not a media file the retriever can read: keep the defaults
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
