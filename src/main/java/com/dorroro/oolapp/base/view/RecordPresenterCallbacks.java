package com.dorroro.oolapp.base.view;

import java.io.File;
import java.util.List;

/**
 * The methods get called by the presenter component and responded
 * by the view component
 */

public interface RecordPresenterCallbacks {

    void onStartRecording();

    /**
     * The tick value is the remaining time in milliseconds.
     */
    void onCountDownTick(long tick);

    void onStopRecording(File recordedFile);

    void onPrepareFileFailed();

    void onPlaybackFailed();

    void onStartPlayback();

    void onPlaybackCompleted();

    void onStopPlayback();

    /**
     * Both lists share indexes, so each name lines up with its user ID.
     */
    void onSuggestionsSuccess(List<String> sugestionsNames, List<Integer> suggestionsNamesIDs);

    void onSuggestionsFailed();
}
