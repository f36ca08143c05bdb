package com.dorroro.oolapp.base;

import com.dorroro.oolapp.data.models.User;

/**
 * Used by activities and fragments that need to respond to unfollow user clicks
 */
public interface UnFollowUserCallbacks {

    /**
     * Called once an unfollow request for this user has completed.
     */
    void onUnFollowUserSuccess(User user);

    void onUnFollowUserFailed(Throwable throwable, User user);
}
