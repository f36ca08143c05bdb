/*
 * Drives a time-limited audio recording and its playback for a view, sitting between
 * TheRecordModel and RecordPresenterCallbacks. startRecording names the file and starts both the
 * model's recorder and a countdown. When the countdown ends or stopRecording is called, the
 * recorder stops, and the model's onMediaRecordFinish stores the file, tells the view and prepares
 * the file without auto-play. setRecordPresenterCallbacks must be called before recording or
 * playback, since every path reports through it. detachView releases the media and raises
 * stopOperations, so model callbacks that arrive afterwards are ignored.
 */
package com.dorroro.oolapp.base.presenter;

import android.os.CountDownTimer;

import com.dorroro.oolapp.base.model.TheRecordModel;
import com.dorroro.oolapp.base.view.RecordPresenterCallbacks;
import com.dorroro.oolapp.base.view.TheView;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.data.models.UserDto;
import com.dorroro.oolapp.recording.view.TheOolRecordView;
import com.dorroro.oolapp.user_profile.model.TheUserModel;
import com.dorroro.oolapp.util.Utility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class RecordPresenter implements TheRecordPresenter, RecordModelCallbacks {
    protected TheOolRecordView recordView;
    protected TheRecordModel recordModel;
    protected File recordFile;
    protected boolean stopOperations = false;
    RecordPresenterCallbacks recordPresenterCallbacks;
    /**
     * Maximum recording length in seconds.
     */
    public static final int OOL_LENGTH = 16;
    private final User user;

    /**
     * Runs for 16000 ms (OOL_LENGTH * 1000) and ticks every 250 ms, which gives the view about 64
     * tick updates. When it finishes, it stops the recorder just as a manual stop would.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(OOL_LENGTH * 1000,
            250) {
        @Override
        public void onTick(long millisUntilFinished) {
            recordPresenterCallbacks.onCountDownTick(millisUntilFinished);
        }

        @Override
        public void onFinish() {
            stopRecording();
        }
    };
    protected String filenameSegment;
    protected TheUserModel userModel;

    public RecordPresenter(TheUserModel theUserModel, TheRecordModel recordModel) {
        this.recordModel = recordModel;
        this.recordModel.setModelCallbacks(this);
        this.userModel = theUserModel;
        // Read once here and used only to leave the current user out of suggestion lists.
        user = userModel.loadUserDataLocally();
    }

    @Override
    public void setRecordPresenterCallbacks(RecordPresenterCallbacks recordPresenterCallbacks) {
        this.recordPresenterCallbacks = recordPresenterCallbacks;
    }

    public void setFilenameSegment(String filenameSegment) {
        this.filenameSegment = filenameSegment;
    }

    @Override
    public void attachView(TheView view) {
        // A view that is not a TheOolRecordView makes this cast throw; clearing stopOperations
        // lets a reattached presenter act on model callbacks again.
        this.recordView = (TheOolRecordView) view;
        stopOperations = false;
    }

    @Override
    public void detachView() {
        countDownTimer.cancel();
        recordModel.releasePlayer();
        recordModel.releaseRecorder();
        this.recordView = null;
        stopOperations = true;
    }

    @Override
    public void startRecording() {
        try {
            User currentUser = userModel.loadUserDataLocally();
            // The name is the generated identifier for the user ID, then filenameSegment, then a
            // fixed suffix, so setFilenameSegment should be called first.
            String filename = Utility.generateIdentifier(currentUser.getUserId()) + this.filenameSegment + "--0--0.mp3";
            recordModel.startRecorder(filename);
            // The timer starts only after the recorder has started without throwing; on any
            // failure the timer is skipped and onPrepareFileFailed is reported instead.
            countDownTimer.start();
            recordPresenterCallbacks.onStartRecording();
        } catch (Exception e) {
            recordPresenterCallbacks.onPrepareFileFailed();
            e.printStackTrace();
        }
    }

    @Override
    public void stopRecording() {
        // Cancelling first stops the timer's onFinish from stopping the recorder a second time
        // after a manual stop.
        countDownTimer.cancel();
        recordModel.stopRecorder();
    }

    @Override
    public void nullifyFile() {
        this.recordFile = null;
    }

    @Override
    public void setAudioFileToPlay(String source, boolean playAfterPrepare) {
        try {
            recordModel.startPlayerFile(source, playAfterPrepare);
        } catch (IOException e) {
            recordPresenterCallbacks.onPlaybackFailed();
            e.printStackTrace();
        }
    }

    @Override
    public void startOrResume() {
        recordModel.startOrResume();
        recordPresenterCallbacks.onStartPlayback();
    }

    @Override
    public void pausePlaying() {
        recordModel.pausePlayer();
        recordPresenterCallbacks.onStopPlayback();
    }

    @Override
    public void cancelRecord() {
        // Deletes only the file on disk; recordFile still refers to it until nullifyFile or
        // setRecordFile changes it.
        if (recordFile != null) {
            recordFile.delete();
        }
    }

    @Override
    public void onMediaRecordFinish(File savedFile) {
        if (!stopOperations) {
            this.recordFile = savedFile;
            recordPresenterCallbacks.onStopRecording(savedFile);
            setAudioFileToPlay(savedFile.getAbsolutePath(), false);
        }
    }

    @Override
    public void onMediaPlayerPrepared() {
        if (stopOperations) {
        }
    }

    @Override
    public void onPlaybackCompleted() {
        if (!stopOperations) {
            recordPresenterCallbacks.onPlaybackCompleted();
        }
    }

    @Override
    public void setRecordFile(File recordFile) {
        this.recordFile = recordFile;
    }

    public File getRecordFile() {
        return this.recordFile;
    }

    @Override
    public void onSuggestionsSuccess(List<UserDto> peoples) {
        List<String> names = new ArrayList<>();
        List<Integer> namesIDs = new ArrayList<>();
        // Builds two index-aligned lists and skips the current user. For example, with ann (id 3)
        // and the current user me (id 7), names is [@ann] and namesIDs is [3].
        for (int i = 0; i < peoples.size(); i++) {
            if (!peoples.get(i).getUserName().equals(user.getUsername())) {
                names.add(String.valueOf("@" + peoples.get(i).getUserName()));
                namesIDs.add(peoples.get(i).getUserId());
            }
        }
        recordPresenterCallbacks.onSuggestionsSuccess(names, namesIDs);
    }

    @Override
    public void onSuggestionsFailed(Throwable throwable) {
        recordPresenterCallbacks.onSuggestionsFailed();
    }
}
