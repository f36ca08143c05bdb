/*
 * View operations for recording failures, the countdown tick and the pre- and post-record layouts.
 */
package com.dorroro.oolapp.base.view;

public interface TheRecordView extends TheView {
    void showPlaybackFailed();

    void setCurrentTick(int tick);

    void showPrepareFileFailed();

    void showPreRecordViews();

    void showPostRecordViews();
}
