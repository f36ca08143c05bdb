/*
 * Declares the profile operations: reading the stored user directly, loading a user by id, and
 * following or unfollowing a given user.
 */
package com.dorroro.oolapp.user_profile.presenter;

import com.dorroro.oolapp.base.presenter.ThePresenter;
import com.dorroro.oolapp.data.models.User;

/**
 * Public interface for the presenter from MVP
 */

public interface TheUserPresenter extends ThePresenter {

    User getUserProfileInfo();
    void getUserProfileInfo(int userId);
    void followUser(User followed);
    void unFollowUser(User unfollowed);

}
