package com.dorroro.oolapp.user_profile;

import com.dorroro.oolapp.data.models.Post;

import java.util.List;

/**
 * Receives the results of paged post loads; each list arrives together with the id of the
 * user it was loaded for.
 */
public interface AllOolsModelCallback {
    void onPostsLoadFinished(List<Post> posts,int userId);
    /**
     * Failure path for loadPosts; favourites failures come through onFavPostsLoadFailed instead.
     */
    void onPostsLoadFailed(Throwable t);
    void onFavPostsLoadFinished(List<Post> favPosts,int userId);
    void onFavPostsLoadFailed(Throwable t);

}
