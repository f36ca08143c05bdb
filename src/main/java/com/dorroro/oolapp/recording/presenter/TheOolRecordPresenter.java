/*
 * Operations the recording screen calls on its presenter, including supplying the background image
 * stream and its MIME type before publishing.
 */
package com.dorroro.oolapp.recording.presenter;

import com.dorroro.oolapp.base.presenter.TheRecordPresenter;

import java.io.InputStream;

public interface TheOolRecordPresenter extends TheRecordPresenter {
    void publishPost();

    void changeVoice(boolean voicechange);

    void getSuggestions(String searchQuery);

    void setOolBgInputStream(InputStream inputStream);

    void setOolBgMimeType(String mimeType);
}
