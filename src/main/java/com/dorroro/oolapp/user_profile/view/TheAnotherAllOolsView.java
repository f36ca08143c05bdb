package com.dorroro.oolapp.user_profile.view;

import com.dorroro.oolapp.base.view.TheView;
import com.dorroro.oolapp.data.models.Post;

import java.util.List;

/**
 * Interface for view of allOols in another user profile.
 */
public interface TheAnotherAllOolsView extends TheView {
    /**
     * Same callbacks as TheAllOolsView, used for another user's posts and favourite posts.
     */
    void onUserPostsAvailable(List<Post> postsList, int userId);
    void onUserFavPostsAvailable(List<Post> postsList, int userId);
    void onUserPostsFailed();
    void onUserFavPostsFailed();
}
