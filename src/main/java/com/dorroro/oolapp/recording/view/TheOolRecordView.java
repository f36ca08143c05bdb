/*
 * Lets the presenter report save outcomes and ask the screen to fill a new Post's details.
 */
package com.dorroro.oolapp.recording.view;

import com.dorroro.oolapp.base.view.TheRecordView;
import com.dorroro.oolapp.data.models.Post;

public interface TheOolRecordView extends TheRecordView {

    void onPostSavedSuccess();

    void onPostSavedFailure();

    void populatePostDetails(Post post);

}
