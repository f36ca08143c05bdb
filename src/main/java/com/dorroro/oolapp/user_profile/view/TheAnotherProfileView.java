/*
 * Methods for a screen showing another user's profile: showing the data and photo, follow and
 * unfollow requests, and result callbacks carrying the followed user's id or the load error.
 */
package com.dorroro.oolapp.user_profile.view;

import com.dorroro.oolapp.data.models.User;

/**
 * Responsible for showing another user profile
 * UI model.
 */

public interface TheAnotherProfileView {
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
