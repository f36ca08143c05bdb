/*
 * Carries loaded posts, or a failure message for a single post, from the presenter to the view
 * that shows them.
 */
package com.dorroro.oolapp.home.presenter;

import com.dorroro.oolapp.data.models.Post;

import java.util.List;

public interface HomePresenterCallbacks {

    void onNewPostsAvailable(List<Post> posts);

    void onNewSinglePostAvailable(Post post);

    void onNewSinglePostFailed(String message);
}
