/*
 * Same contract as AllOolsModelCallback: each paged post or favourite-post load reports a list
 * with its user id, or a failure.
 */
package com.dorroro.oolapp.user_profile;

import com.dorroro.oolapp.data.models.Post;

import java.util.List;

public interface AnotherAllOolsModelCallback {

    void onPostsLoadFinished(List<Post> posts,int userId);
    void onPostsLoadFailed(Throwable t);
    void onFavPostsLoadFinished(List<Post> favPosts,int userId);
    void onFavPostsLoadFailed(Throwable t);
}
