package com.dorroro.oolapp.base;

import com.dorroro.oolapp.data.models.User;

/**
 * Used by activities and fragments that need to respond to follow user clicks
 */
public interface FollowUserCallbacks {

    /**
     * Called once a follow request for this user has completed.
     */
    void onFollowUserSuccess(User user);

    /**
     * Receives the same user that the failed follow was attempted for.
     */
    void onFollowUserFailed(Throwable throwable, User user);
}
