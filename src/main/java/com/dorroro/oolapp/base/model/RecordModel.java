/*
 * Wraps a player and a recorder behind TheRecordModel and turns their events into
 * RecordModelCallbacks calls. The constructor registers this object as the player's completion
 * listener and as the recorder's callback target. A finished recording therefore arrives in
 * onPostRecord and finished playback in onCompletion, and each is forwarded to the callbacks given
 * to setModelCallbacks. That setter must run before any recording or playback ends, because both
 * handlers dereference the callbacks field without a check.
 */
package com.dorroro.oolapp.base.model;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;

import com.dorroro.oolapp.base.presenter.RecordModelCallbacks;
import com.dorroro.oolapp.data.repository.PostRepository;
import com.dorroro.oolapp.utilclasses.OolPlayer;
import com.dorroro.oolapp.utilclasses.OolRecorder;

import java.io.File;
import java.io.IOException;

public abstract class RecordModel implements TheRecordModel, MediaPlayer.OnCompletionListener,
        OolRecorder.OolRecorderCallbacks {
    /**
     * Resolved once when the class loads; AUDIO_DIR and IMAGE_DIR are subfolders of this path.
     */
    public static final String BASE_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String AUDIO_DIR = BASE_FOLDER + "/ool_audio";
    public static final String IMAGE_DIR = BASE_FOLDER + "/ool_image";
    private MediaRecorder mediaRecorder;
    private OolPlayer oolPlayer;
    private OolRecorder oolRecorder;
    private RecordModelCallbacks recordModelCallbacks;
    private String filename;
    private boolean recordingSuccess;
    private PostRepository postRepository;
    private MediaPlayer.OnPreparedListener onPreparedListener;

    public RecordModel() {
        oolPlayer = OolPlayer.getInstance();
        oolPlayer.init();
        oolPlayer.setOnCompletionListener(this);
        oolRecorder = OolRecorder.getInstance();
        oolRecorder.setOolRecorderCallbacks(this);
        postRepository = PostRepository.getInstance();
    }

    @Override
    public void setModelCallbacks(RecordModelCallbacks recordModelCallbacks) {
        this.recordModelCallbacks = recordModelCallbacks;
    }
    public RecordModelCallbacks getRecordModelCallbacks(){
        return this.recordModelCallbacks;
    }
    @Override
    public void startRecorder(String out_file) throws Exception {
        // The flag is set before start so the recorder sees it for this recording, and the player
        // is refreshed only after the recorder has started without throwing.
        oolRecorder.isMainOOLRecord = true;
        oolRecorder.start(out_file);
        oolPlayer.refresh();
    }

    @Override
    public void stopRecorder() {
        oolRecorder.stop();
    }

    @Override
    public void startPlayerFile(String source, boolean playAfterPrepare) throws IOException {
        oolPlayer.setFile(source, playAfterPrepare);
    }

    @Override
    public int getRecordDuration() {
        return oolPlayer.getDuration();
    }

    @Override
    public void startOrResume() {
        oolPlayer.start();
    }

    @Override
    public void pausePlayer() {
        oolPlayer.pause();
    }

    @Override
    public void stopPlayer() {
        oolPlayer.stop();
    }

    @Override
    public void releasePlayer() {
        oolPlayer.release();
    }

    @Override
    public void releaseRecorder() {
        oolRecorder.release();
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        recordModelCallbacks.onPlaybackCompleted();
    }

    @Override
    public void onPreRecord() {
        oolPlayer.refresh();
    }

    @Override
    public void onPostRecord(String filename) {
        // Only a file name arrives here, so the full path is rebuilt under AUDIO_DIR; the handler
        // assumes the recording was written to that folder.
        File savedFile = new File(AUDIO_DIR + "/" + filename);
        recordModelCallbacks.onMediaRecordFinish(savedFile);
    }
    public MediaPlayer.OnPreparedListener getOnPreparedListener() {
        return onPreparedListener;
    }

    /**
     * The listener is kept for the getter and also handed to the player, which is what actually
     * fires it.
     */
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
        oolPlayer.setOnPreparedListener(onPreparedListener);
    }
}
