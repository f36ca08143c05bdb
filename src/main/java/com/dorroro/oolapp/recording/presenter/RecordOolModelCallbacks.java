/*
 * Callbacks the model invokes when a post's remote save succeeds or fails.
 */
package com.dorroro.oolapp.recording.presenter;

import com.dorroro.oolapp.base.presenter.RecordModelCallbacks;

public interface RecordOolModelCallbacks extends RecordModelCallbacks {
    void onPostSaveSuccess();

    void onPostSaveFailure();
}
