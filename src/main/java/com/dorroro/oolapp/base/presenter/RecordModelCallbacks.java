package com.dorroro.oolapp.base.presenter;

import com.dorroro.oolapp.data.models.UserDto;

import java.io.File;
import java.util.List;

/**
 * Business logic and data related callbacks. The methods get called
 * by model/business logic component and responded to by the presenter
 */

public interface RecordModelCallbacks {

    /**
     * Called with the finished recording file once the recorder stops.
     */
    void onMediaRecordFinish(File recordFile);

    void onMediaPlayerPrepared();

    void onPlaybackCompleted();

    void onSuggestionsSuccess(List<UserDto> peoples);

    void onSuggestionsFailed(Throwable throwable);

}
