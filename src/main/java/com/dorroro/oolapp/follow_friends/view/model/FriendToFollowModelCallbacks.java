/*
 * Callback contract through which people-loading requests report a list of celebrity users, a
 * response of users found through friends, or the failure of either.
 */
package com.dorroro.oolapp.follow_friends.view.model;

import com.dorroro.oolapp.data.models.UserDto;
import com.dorroro.oolapp.data.models.UsersResponse;

import java.util.List;

public interface FriendToFollowModelCallbacks {
    /**
     * Receives one page of celebrities as data-transfer objects; the presenter forwards this list
     * to the view without changing it.
     */
    void onCelibritiesLoaded(List<UserDto> celebrities);
    void onCelibritiesLoadingFailed(Throwable throwable);
    /**
     * Receives the whole response object rather than a bare list, so the receiver can read both
     * the users and the link for the following page.
     */
    void onFbUserssLoaded(UsersResponse usersResponse);
    void onFbUsersLoadingFailed(Throwable throwable);
}
