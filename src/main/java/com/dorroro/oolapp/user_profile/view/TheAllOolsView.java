/*
 * Callbacks through which the profile view gets a user's posts or favourite posts, each with the
 * user id, or a failure for each.
 */
package com.dorroro.oolapp.user_profile.view;

import com.dorroro.oolapp.base.view.TheView;
import com.dorroro.oolapp.data.models.Post;

import java.util.List;

/**
 * Interface for view of allOols in user profile.
 */
public interface TheAllOolsView extends TheView {
    void onUserPostsAvailable(List<Post> postsList, int userId);
    void onUserFavPostsAvailable(List<Post> postsList, int userId);
    void onUserPostsFailed();
    void onUserFavPostsFailed();
}
