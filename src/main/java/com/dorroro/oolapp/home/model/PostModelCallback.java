/*
 * Adds to the shared post-action callbacks the results of loading one post or a page of posts.
 */
package com.dorroro.oolapp.home.model;

import com.dorroro.oolapp.data.models.Post;

import java.util.List;

public interface PostModelCallback extends HomeModelCallbacks {
    void onSinglePostLoadFinished(Post post);
    void onSinglePostLoadFailed(Throwable throwable);
    /**
     * A failed page load carries no throwable, unlike a failed single-post load.
     */
    void onPostsLoadFailure();

    void onPostsLoadFinished(List<Post> posts);
}
