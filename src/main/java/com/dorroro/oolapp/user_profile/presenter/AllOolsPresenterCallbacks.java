package com.dorroro.oolapp.user_profile.presenter;

import com.dorroro.oolapp.data.models.Post;

/**
 * A presenter callback interface, which is used as a callback to the model that provides data
 */

public interface AllOolsPresenterCallbacks {

    /**
     * Reports one Post per call; a failure arrives with its Throwable.
     */
    void onPostsLoaded(Post post);
    void onPostsLoadFailed(Throwable throwable);

}
