/*
 * Contract a presenter uses to record and play audio; results come back through the
 * RecordModelCallbacks object passed to setModelCallbacks.
 */
package com.dorroro.oolapp.base.model;

import com.dorroro.oolapp.base.presenter.RecordModelCallbacks;

import java.io.IOException;

/**
 * Used to handle the recording and playing processes
 */

public interface TheRecordModel extends TheModel {

    /**
     * Implementations report recording and playback outcomes through this object.
     */
    void setModelCallbacks(RecordModelCallbacks recordModelCallbacks);

    void startRecorder(String filename) throws Exception;

    void stopRecorder();

    void startPlayerFile(String filePath, boolean startAfterPrepare) throws IOException;

    int getRecordDuration();

    void startOrResume();

    void pausePlayer();

    void stopPlayer();

    void releasePlayer();

    void releaseRecorder();
}
