/*
 * Model contract for the profile screen: fetch a user remotely or locally, update the local copy,
 * log out, and follow or unfollow another user for the signed-in user.
 */
package com.dorroro.oolapp.user_profile.model;

import com.dorroro.oolapp.base.FollowUserCallbacks;
import com.dorroro.oolapp.base.UnFollowUserCallbacks;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.user_profile.presenter.UserPresenterCallbacks;

public interface TheUserModel {

    void loadUserData(int userToId, UserPresenterCallbacks userPresenterCallbacks);
    User loadUserDataLocally();
    void updateUserDataLocally(User user);
    void logUserOut(User user);
    void followUser(User followee, FollowUserCallbacks followUserCallbacks);
    void unFollowUser(User followee, UnFollowUserCallbacks unFollowUserCallbacks);
}
