package com.dorroro.oolapp.user_profile.view;

import com.dorroro.oolapp.base.view.TheView;
import com.dorroro.oolapp.data.models.User;

/**
 * Responsible for showing user profile
 * UI model.
 */

public interface TheProfileView extends TheView {
    /**
     * Follow and unfollow each have a request method plus success and failure callbacks that carry
     * the followed user's id.
     */
    void showUserProfileData(User userInformation);

    void showServerConnectionFailed();

    void followUser(User user);

    void onFollowUserSuccess(int followedId);

    void onFollowUserFailure(int followedId);

    void onUserLoaded(User user);

    void onUserLoadFailed(Throwable throwable);

    void loadProfilePhoto();

    void unFollowUser(User user);

    void onUnFollowUserSuccess(int followedId);

    void onUnFollowUserFailure(int followedId);
}
