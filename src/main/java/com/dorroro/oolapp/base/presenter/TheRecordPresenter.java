package com.dorroro.oolapp.base.presenter;

import com.dorroro.oolapp.base.view.RecordPresenterCallbacks;

import java.io.File;

/**
 * Encapsulates common functions shared by presenters that deal with
 * recording and playing
 */

public interface TheRecordPresenter extends ThePresenter {

    void setRecordPresenterCallbacks(RecordPresenterCallbacks recordPresenterCallbacks);



    void startRecording();

    void stopRecording();

    /**
     * Drops the reference only; the file itself stays on disk.
     */
    void nullifyFile();

    void setAudioFileToPlay(String source, boolean playAfterPrepare);

    void startOrResume();

    void pausePlaying();

    /**
     * Deletes the current recording file if one is set.
     */
    void cancelRecord();

    void setRecordFile(File recordFile);

}
